/*
 * Covers start-up and shutdown of the main window and what survives between runs: the saved
 * product list and the settings, plus the About and License dialogs. save() seeds the preferences
 * with products before start(), and ShopsTest also uses it. two() supplies two products listed out
 * of name order, and sortByName() sorts the table view, so the tests can tell the saved order
 * apart from the shown one. Exiting through the menu and closing the window are both awaited
 * through the inherited exits counter before the program is started again.
 */
package mainpackage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.EventQueue;
import java.awt.event.WindowEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.Date;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.UIManager;
import org.junit.Test;

/** Start, exit and close, the saved list, settings, About and License. */
public class StartTest extends Gui {

    /**
     * Writes each product under Product0, Product1 and so on, then ListSize with the count. With
     * no arguments, only ListSize 0 is written.
     */
    static void save(Product... ps) throws Exception {
        PrefsObj prefs = new PrefsObj();
        for (int i = 0; i < ps.length; i++) {
            prefs.putObject("Product" + i, ps[i]);
        }
        prefs.putInt("ListSize", ps.length);
    }

    /**
     * Beta comes first and Alpha second, so the saved order is the reverse of name order. Beta's
     * history holds two entries at 1000 and 2000 ms, the later with its current price. Its second
     * price, EUR 12, is what column 3 shows as €12.
     */
    static Product[] two() {
        Amazon b = new Amazon("Beta", "EUR 10", "EUR 12", "toys", "http://www.amazon.it/dp/B");
        b.history.put(new Date(1000), "EUR 12");
        b.history.put(new Date(2000), "EUR 10");
        return new Product[] {b, new Base("Alpha", "GBP 5", "GBP 5", null, "http://www.base.com/p/A")};
    }

    /**
     * The sort is toggled on the event thread. On a column that is not yet sorted, a
     * DefaultRowSorter such as TableRowSorter sorts ascending on the first toggle.
     */
    void sortByName() throws Exception {
        JTable t = field("jTable1");
        edt(() -> {
            t.getRowSorter().toggleSortOrder(0);
            return null;
        });
    }

    @Test
    public void startsWithAnEmptyTableWhenNothingIsSaved() throws Exception {
        start();
        opened();
        assertEquals("Timmy", frame.getTitle());
        assertEquals(0, rows());
    }

    @Test
    public void exitSavesTheListWithoutItsSortAndTheNextStartShowsIt() throws Exception {
        save(two());
        start();
        opened();
        rows(2);
        assertEquals("Beta", cell(0, 0));
        assertEquals("€10", cell(0, 2));
        assertEquals("€12", cell(0, 3));
        assertEquals("toys", cell(0, 5));
        sortByName();
        JTable t = field("jTable1");
        // With the view sorted, view row 0 is Alpha, so this edit lands in Alpha's column 5.
        edt(() -> {
            t.setValueAt("games", 0, 5);
            return null;
        });
        // exits is read before exiting so that the wait ends only on a new exit.
        int before = exits;
        click("jMenuItem1");
        waitFor(() -> exits > before ? true : null);
        start();
        opened();
        rows(2);
        // After the menu exit the list comes back in its saved order, Beta first, with the edit on
        // Alpha, now row 1, and with Beta's two history entries kept.
        assertEquals("Beta", cell(0, 0));
        assertEquals("games", cell(1, 5));
        assertEquals(2, ((Product) new PrefsObj().getObject("Product0")).history.size());
    }

    @Test
    public void closingTheWindowSavesTheListInItsSortedOrder() throws Exception {
        save(two());
        start();
        opened();
        rows(2);
        sortByName();
        int before = exits;
        // The closing event is dispatched on the event thread, as the window would receive it.
        // Unlike after the menu exit, the list then comes back in name order.
        EventQueue.invokeLater(() -> frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING)));
        waitFor(() -> exits > before ? true : null);
        start();
        opened();
        rows(2);
        assertEquals("Alpha", cell(0, 0));
        assertEquals("Beta", cell(1, 0));
    }

    @Test
    public void anUnreadableListOffersToGoOnWithAnEmptyOne() throws Exception {
        // Product0 holds a String instead of a Product while ListSize says 1, which makes the
        // start show a could not be read dialog.
        new PrefsObj().putObject("Product0", "not a product");
        NODE.putInt("ListSize", 1);
        start();
        answer("could not be read", "Continue");
        opened();
        // Continue leaves the table empty.
        assertEquals(0, rows());
    }

    @Test
    public void settingsAreSavedShownAgainAndAppliedAndCancelStoresNothing() throws Exception {
        start();
        opened();
        JSpinner row = field("jSpinner1");
        JRadioButton weekly = field("jRadioButton2");
        JCheckBox red = field("jCheckBox1");
        click("jMenuItem7");
        JOptionPane p = panel("jSettings");
        edt(() -> {
            row.setValue(44);
            red.setSelected(false);
            this.<JCheckBox>field("jCheckBox4").setSelected(true);
            this.<JCheckBox>field("jCheckBox5").setSelected(false);
            this.<JTextField>field("jTextField1").setText("mybrowser --new-tab");
            this.<JTextField>field("jTextField6").setText("/tmp/backups");
            weekly.setSelected(true);
            this.<JRadioButton>field("jRadioButton6").setSelected(true);
            this.<JComboBox>field("jComboBox3").setSelectedItem("Nimbus");
            return null;
        });
        // Each control maps to one preference key: the spinner to ROW, jCheckBox1 to RED,
        // jCheckBox4 to STARTUP, jCheckBox5 to AUTOSEND, the two text fields to WEB and BKP,
        // jRadioButton2 to WEEKLYBKP (with DAILYBKP and BIWEEKLYBKP then false), jRadioButton6 to
        // BKPCloud, and the Nimbus choice to the look-and-feel class name in THEME.
        press(p, "Save");
        assertEquals(44, NODE.getInt("ROW", 0));
        assertFalse(NODE.getBoolean("RED", true));
        assertTrue(NODE.getBoolean("STARTUP", false));
        assertFalse(NODE.getBoolean("AUTOSEND", true));
        assertEquals("mybrowser --new-tab", NODE.get("WEB", null));
        assertEquals("/tmp/backups", NODE.get("BKP", null));
        assertFalse(NODE.getBoolean("DAILYBKP", true));
        assertTrue(NODE.getBoolean("WEEKLYBKP", false));
        assertFalse(NODE.getBoolean("BIWEEKLYBKP", true));
        assertTrue(NODE.getBoolean("BKPCloud", false));
        assertEquals("javax.swing.plaf.nimbus.NimbusLookAndFeel", NODE.get("THEME", null));

        // Controls changed outside the dialog must be set back to the saved values when it opens
        // again.
        edt(() -> {
            row.setValue(30);
            weekly.setSelected(false);
            red.setSelected(true);
            return null;
        });
        click("jMenuItem7");
        p = panel("jSettings");
        assertEquals(44, row.getValue());
        assertTrue(weekly.isSelected());
        assertFalse(red.isSelected());
        // jButton1 shows a notice about leaving a field empty. The dialog is then cancelled, and
        // ROW stays 44.
        click("jButton1");
        answer("Leave empty", "OK");
        edt(() -> {
            row.setValue(60);
            return null;
        });
        press(p, "Cancel");
        assertEquals(44, NODE.getInt("ROW", 0));

        JTable t = field("jTable1");
        // Saving does not touch the table's row height, which is still 30. It becomes 44 only
        // after jMenuItem3.
        assertEquals(30, t.getRowHeight());
        click("jMenuItem3");
        waitFor(() -> t.getRowHeight() == 44 ? true : null);

        // A fresh start must apply the saved THEME.
        start();
        opened();
        assertEquals("Nimbus", UIManager.getLookAndFeel().getName());
    }

    @Test
    public void aboutOpensTheProgramPageAndLicenseShowsItsText() throws Exception {
        // browser() gives a file that receives the opened address, and the wait ends once the file
        // has content.
        File opened = browser();
        start();
        opened();
        click("jMenuItem8");
        answer("supported shops", "Program page");
        waitFor(() -> opened.length() > 0 ? true : null);
        assertEquals("http://www.pricewatch.example/Timmy.php", Files.readString(opened.toPath()).trim());
        click("jMenuItem19");
        answer("without any warranty", "OK");
    }
}
