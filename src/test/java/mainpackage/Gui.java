package mainpackage;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.Frame;
import java.awt.Window;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.security.Permission;
import java.util.concurrent.Callable;
import java.util.prefs.Preferences;
import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.text.JTextComponent;
import org.junit.After;
import org.junit.Before;

/**
 * Drives the real window as main() builds it: menu items and buttons are clicked, dialogs are
 * found on screen and answered. Settings live in target/prefs (see the surefire argLine).
 */
public abstract class Gui {

    static final Preferences NODE = Preferences.userNodeForPackage(PrefsObj.class);
    static final File WWW = new File("target/www"), OUTBOX = new File("target/outbox"), DROPBOX = new File("target/dropbox");
    static volatile int exits;
    static Process standIn;
    static String standInVersion;
    MainJFrame frame;

    static {
        // The program's System.exit is refused, so that Exit and closing the window leave the test
        // JVM running. Everything else is allowed.
        java.security.Policy.setPolicy(new java.security.Policy() {
            @Override
            public boolean implies(java.security.ProtectionDomain domain, Permission permission) {
                return true;
            }
        });
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                for (StackTraceElement e : Thread.currentThread().getStackTrace()) {
                    if (e.getClassName().equals("java.lang.Runtime") && e.getMethodName().equals("exit") && EventQueue.isDispatchThread()) {
                        exits++;
                        throw new SecurityException("exit refused in tests");
                    }
                }
            }
        });
    }

    @Before
    public void clearSettings() throws Exception {
        NODE.clear();
        standIn("3.1");
    }

    /** Runs stubs/StandIn.java as stubs/run does, answering version to the update check. */
    static void standIn(String version) throws Exception {
        if (standIn != null && standIn.isAlive() && version.equals(standInVersion)) {
            return;
        }
        stopStandIn();
        standIn = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/StandIn.java", WWW.getPath(), OUTBOX.getPath(),
                DROPBOX.getPath(), version, "Test User").redirectErrorStream(true).redirectOutput(new File("target/standin.log")).start();
        standInVersion = version;
        Runtime.getRuntime().addShutdownHook(new Thread(standIn::destroy));
        File log = new File("target/standin.log");
        for (int i = 0; i < 300 && standIn.isAlive(); i++) {
            if (log.exists() && Files.readString(log.toPath()).contains("stand-in ready")) {
                return;
            }
            Thread.sleep(100);
        }
        throw new AssertionError("the stand-in did not start");
    }

    static void stopStandIn() throws Exception {
        if (standIn != null) {
            standIn.destroy();
            standIn.waitFor();
        }
    }

    /** Puts a page where the stand-in serves it, at http://127.0.0.1/ + path. */
    static String page(String path, String content) throws Exception {
        File f = new File(WWW, path);
        f.getParentFile().mkdirs();
        Files.writeString(f.toPath(), content);
        return "http://127.0.0.1/" + path;
    }

    /** Changes a served page in place, as a shop does when its price moves. */
    static void change(String path, String from, String to) throws Exception {
        page(path, Files.readString(new File(WWW, path).toPath()).replace(from, to));
    }

    /** A page of src/test/resources/pages with its AVAIL part filled in, served at path. */
    static String resource(String name, String path, String avail) throws Exception {
        return page(path, new String(Gui.class.getResourceAsStream("/pages/" + name).readAllBytes(), "UTF-8").replace("AVAIL", avail));
    }

    /** Adds the links through the Add dialog, with the label if one is given. */
    void add(String label, String... links) throws Exception {
        click("jMenuItem2");
        JOptionPane p = panel("jInput");
        edt(() -> {
            this.<JTextComponent>field("jTextArea1").setText(String.join("\n", links));
            this.<JCheckBox>field("jCheckBox3").setSelected(label != null);
            this.<JTextComponent>field("jTextField5").setText(label);
            return null;
        });
        press(p, "Add");
    }

    @After
    public void closeWindows() throws Exception {
        edt(() -> {
            for (Window w : Window.getWindows()) {
                w.dispose();
            }
            return null;
        });
    }

    /** Starts the program through main, as a person would, and waits for its window to show. */
    MainJFrame start() throws Exception {
        if (frame != null) {
            edt(() -> {
                frame.dispose();
                return null;
            });
        }
        MainJFrame.main(new String[0]);
        frame = waitFor(() -> {
            for (Frame f : Frame.getFrames()) {
                if (f instanceof MainJFrame && f.isShowing()) {
                    return (MainJFrame) f;
                }
            }
            return null;
        });
        return frame;
    }

    /** Waits for the window's first fill (formWindowOpened adds the shops to the bug form last). */
    void opened() throws Exception {
        waitFor(() -> this.<javax.swing.JComboBox>field("jComboBox1").getItemCount() > 0 ? true : null);
    }

    /** Waits until the wait dialog of a job has closed. */
    void idle() throws Exception {
        waitFor(() -> frame.dialog.isShowing() ? null : true);
    }

    @SuppressWarnings("unchecked")
    <T> T field(String name) throws Exception {
        Field f = MainJFrame.class.getDeclaredField(name);
        f.setAccessible(true);
        return (T) f.get(frame);
    }

    /** Clicks a menu item or button of the window without waiting for what it opens. */
    void click(String name) throws Exception {
        AbstractButton b = field(name);
        EventQueue.invokeLater(b::doClick);
    }

    static <T> T edt(Callable<T> c) throws Exception {
        if (EventQueue.isDispatchThread()) {
            return c.call();
        }
        Object[] r = new Object[1];
        Exception[] e = new Exception[1];
        EventQueue.invokeAndWait(() -> {
            try {
                r[0] = c.call();
            } catch (Exception ex) {
                e[0] = ex;
            }
        });
        if (e[0] != null) {
            throw e[0];
        }
        @SuppressWarnings("unchecked")
        T t = (T) r[0];
        return t;
    }

    static <T> T waitFor(Callable<T> c) throws Exception {
        for (int i = 0; i < 300; i++) {
            T t = edt(c);
            if (t != null) {
                return t;
            }
            Thread.sleep(100);
        }
        StringBuilder shown = new StringBuilder("timed out waiting; on screen:");
        for (Window w : Window.getWindows()) {
            JOptionPane p = w.isShowing() ? find(w, JOptionPane.class) : null;
            shown.append(p == null ? "" : " [" + p.getMessage() + "]");
        }
        throw new AssertionError(shown);
    }

    /** The message dialog on screen whose text or title contains text. */
    static JOptionPane pane(String text) throws Exception {
        return waitFor(() -> {
            for (Window w : Window.getWindows()) {
                if (w.isShowing() && w instanceof JDialog) {
                    JOptionPane p = find(w, JOptionPane.class);
                    if (p != null && (String.valueOf(p.getMessage()).contains(text) || String.valueOf(((JDialog) w).getTitle()).contains(text)
                            || (p.getMessage() instanceof Component && text.equals(((Component) p.getMessage()).getName())))) {
                        return p;
                    }
                }
            }
            return null;
        });
    }

    /** The dialog on screen that shows one of the window's own panels, such as jInput. */
    JOptionPane panel(String name) throws Exception {
        Component c = field(name);
        c.setName(name);
        return pane(name);
    }

    static void press(JOptionPane p, String button) throws Exception {
        AbstractButton b = edt(() -> {
            for (AbstractButton x : all(p, AbstractButton.class)) {
                if (button.equals(x.getText())) {
                    return x;
                }
            }
            return null;
        });
        if (b == null) {
            throw new AssertionError("no button " + button);
        }
        EventQueue.invokeLater(b::doClick);
        waitFor(() -> p.isShowing() ? null : true);
    }

    static void answer(String text, String button) throws Exception {
        press(pane(text), button);
    }

    /** Types into the first text field of an input dialog and presses OK. */
    static void input(String text, String value) throws Exception {
        JOptionPane p = pane(text);
        edt(() -> {
            find(p, JTextComponent.class).setText(value);
            return null;
        });
        press(p, "OK");
    }

    static <T> T find(Component c, Class<T> type) {
        java.util.List<T> l = all(c, type);
        return l.isEmpty() ? null : l.get(0);
    }

    static <T> java.util.List<T> all(Component c, Class<T> type) {
        java.util.List<T> l = new java.util.ArrayList<>();
        if (type.isInstance(c)) {
            l.add(type.cast(c));
        }
        if (c instanceof Container) {
            for (Component k : ((Container) c).getComponents()) {
                l.addAll(all(k, type));
            }
        }
        return l;
    }

    /** The label that a cell of the product table shows. */
    JLabel label(int row, int column) throws Exception {
        JTable t = field("jTable1");
        return edt(() -> (JLabel) t.getValueAt(row, column));
    }

    /** The text a cell of the product table shows. */
    String cell(int row, int column) throws Exception {
        JTable t = field("jTable1");
        return edt(() -> {
            Object v = t.getValueAt(row, column);
            return v instanceof JLabel ? ((JLabel) v).getText() : (String) v;
        });
    }

    int rows() throws Exception {
        JTable t = field("jTable1");
        return edt(t::getRowCount);
    }

    /** Waits until the table shows n rows. */
    void rows(int n) throws Exception {
        JTable t = field("jTable1");
        waitFor(() -> t.getRowCount() == n ? true : null);
    }

    static void paste(String text) {
        Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection(text), null);
    }

    /** A browser command for WEB that appends its arguments to the returned file. */
    static File browser() throws Exception {
        File log = new File("target/opened.txt");
        log.delete();
        File sh = new File("target/browser.sh");
        Files.writeString(sh.toPath(), "#!/bin/sh\necho \"$@\" >> " + log.getAbsolutePath() + "\n");
        sh.setExecutable(true);
        NODE.put("WEB", sh.getAbsolutePath());
        return log;
    }
}
