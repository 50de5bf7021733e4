package mainpackage;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Arrays;
import java.util.prefs.Preferences;

/**
 * The program's settings and saved list, kept in one java.util.prefs user node so that they
 * outlive the process.
 */
public class PrefsObj {

    /**
     * Bytes per stored piece of an object. Preferences stores byte arrays as Base64 text, which
     * must fit in MAX_VALUE_LENGTH characters.
     */
    private static final int PIECE = Preferences.MAX_VALUE_LENGTH / 4 * 3;
    private final Preferences node = Preferences.userNodeForPackage(PrefsObj.class);

    public String get(String key, String def) {
        return node.get(key, def);
    }

    public void put(String key, String value) {
        node.put(key, value);
    }

    public boolean getBoolean(String key, boolean def) {
        return node.getBoolean(key, def);
    }

    public void putBoolean(String key, boolean value) {
        node.putBoolean(key, value);
    }

    public int getInt(String key, int def) {
        return node.getInt(key, def);
    }

    public void putInt(String key, int value) {
        node.putInt(key, value);
    }

    public long getLong(String key, long def) {
        return node.getLong(key, def);
    }

    public void putLong(String key, long value) {
        node.putLong(key, value);
    }

    /**
     * Serializes o and stores it as "key.0", "key.1", ... with the number of pieces under
     * "key.pieces", written last so that a partly written object is never read back.
     */
    public void putObject(String key, Serializable o) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(o);
        }
        byte[] data = bytes.toByteArray();
        int pieces = (data.length + PIECE - 1) / PIECE;
        for (int i = 0; i < pieces; i++) {
            node.putByteArray(key + "." + i, Arrays.copyOfRange(data, i * PIECE, Math.min(data.length, (i + 1) * PIECE)));
        }
        node.putInt(key + ".pieces", pieces);
    }

    /**
     * Returns the object stored under key, or null when none was stored.
     */
    public Object getObject(String key) throws IOException, ClassNotFoundException {
        int pieces = node.getInt(key + ".pieces", -1);
        if (pieces < 0) {
            return null;
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        for (int i = 0; i < pieces; i++) {
            byte[] piece = node.getByteArray(key + "." + i, null);
            if (piece == null) {
                throw new IOException("Missing piece " + i + " of " + key);
            }
            bytes.write(piece);
        }
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()))) {
            return in.readObject();
        }
    }
}
