package mainpackage;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Window;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.security.Permission;
import java.util.concurrent.Callable;
import java.util.prefs.Preferences;
import javax.swing.AbstractButton;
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
    static volatile int exits;
    MainJFrame frame;

    static {
        // The program's System.exit is refused, so that Exit and closing the window leave the test
        // JVM running.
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

    /** Starts the program through main and waits until formWindowOpened has filled the window. */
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
        throw new AssertionError("timed out waiting");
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
