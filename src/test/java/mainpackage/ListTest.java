package mainpackage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import javax.swing.AbstractButton;
import javax.swing.JFileChooser;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import org.apache.commons.io.FileUtils;
import org.junit.Test;

/** The list's own jobs: the row menu, labels, tools, export and import, wish lists, backup, stop. */
public class ListTest extends Gui {

    /** A Base page for a product called name, at a link of its own. */
    static String product(String name) throws Exception {
        // Serves a page with only a title part and a price part, so each product is named after
        // its path and starts at GBP 5.00; the returned link is what add() types and what plist
        // keeps as the URL.
        return page("www.base.com/l/" + name, "<div class='product-main-title'><h1>" + name + "</h1></div>"
                + "<div class='product-main-detail'><span class='price'>GBP 5.00</span></div>");
    }

    /**
     * Sets the table selection directly on the event thread; first and last are inclusive view
     * rows, as setRowSelectionInterval takes them.
     */
    void select(int first, int last) throws Exception {
        JTable t = field("jTable1");
        edt(() -> {
            t.setRowSelectionInterval(first, last);
            return null;
        });
    }

    /** Right-clicks a row and picks an item of the menu that FillTable built. */
    void menu(int row, String item) throws Exception {
        JTable t = field("jTable1");
        edt(() -> {
            // The press is aimed 5 pixels inside the row's first cell so the table maps it to that
            // row; the button-3 mask and popup-trigger flag true make it a right click.
            Rectangle r = t.getCellRect(row, 0, true);
            t.dispatchEvent(new MouseEvent(t, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), InputEvent.BUTTON3_DOWN_MASK,
                    r.x + 5, r.y + 5, 1, true, MouseEvent.BUTTON3));
            return null;
        });
        // Items are matched by their shown text in the frame's layered pane, and only showing ones
        // count, so an item of an earlier popup that is now hidden is not picked.
        JMenuItem m = waitFor(() -> {
            for (JMenuItem i : all(frame.getLayeredPane(), JMenuItem.class)) {
                if (i.isShowing() && i.getText().equals(item)) {
                    return i;
                }
            }
            return null;
        });
        // Clicked later on the event thread so a dialog the item opens does not block the test
        // thread; callers then wait for that dialog.
        java.awt.EventQueue.invokeLater(m::doClick);
    }

    ArrayList<Product> plist() throws Exception {
        // The live list behind the table, read by reflection; its order can differ from the
        // table's view once the view is sorted.
        return field("plist");
    }

    static String clipboard() throws Exception {
        return (String) Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor);
    }

    /** Picks a file or folder in the window's file chooser once it shows. */
    void choose(File f) throws Exception {
        // The chooser is opened by a menu item clicked asynchronously, so the wait for it to show
        // must come first; approveSelection then closes it as its approve button would.
        JFileChooser c = field("jFileChooser1");
        waitFor(() -> c.isShowing() ? true : null);
        edt(() -> {
            c.setSelectedFile(f);
            c.approveSelection();
            return null;
        });
    }

    @Test
    public void updateSelectedRefreshesOnlyThoseRowsAndPriceHistoryListsTheirPrices() throws Exception {
        String a = product("a"), b = product("b");
        start();
        opened();
        add(null, a, b);
        rows(2);
        change("www.base.com/l/a", "5.00", "4.00");
        change("www.base.com/l/b", "5.00", "3.00");
        select(1, 1);
        menu(1, "Update selected");
        waitFor(() -> cell(1, 2).equals("£3.00") ? true : null);
        // idle() waits for the job's dialog to close, so row 0 is checked only after the whole
        // update has run.
        idle();
        assertEquals("£5.00", cell(0, 2));

        menu(1, "Price history");
        JOptionPane p = panel("HistoryPanel");
        JTable h = field("jTable2");
        assertEquals(2, h.getRowCount());
        assertEquals("£5.00", h.getValueAt(0, 1));
        assertEquals("£3.00", h.getValueAt(1, 1));
        press(p, "Close");
    }

    @Test
    public void openAndCopyLinkGiveTheSelectedLinks() throws Exception {
        String a = product("a"), b = product("b");
        File opened = browser();
        start();
        opened();
        add(null, a, b);
        rows(2);
        select(0, 1);
        menu(0, "Open link");
        waitFor(() -> Files.readString(opened.toPath()).equals(a + "\n" + b + "\n") ? true : null);
        menu(0, "Copy link");
        waitFor(() -> clipboard().equals(a + "\n" + b + "\n") ? true : null);
        select(1, 1);
        menu(1, "Copy link");
        waitFor(() -> clipboard().equals(b) ? true : null);
    }

    @Test
    public void setLabelAndRemoveSelectedActOnTheSelectedRows() throws Exception {
        String b = product("b"), a = product("a"), c = product("c");
        start();
        opened();
        add(null, b, a, c);
        rows(3);
        select(0, 1);
        menu(0, "Set label");
        input("Label for the selected", "fav");
        waitFor(() -> "fav".equals(cell(1, 5)) ? true : null);
        assertEquals("fav", cell(0, 5));
        assertEquals(null, cell(2, 5));
        select(0, 0);
        menu(0, "Set label");
        input("Label for the selected", "");
        waitFor(() -> "".equals(cell(0, 5)) ? true : null);
        select(1, 1);
        menu(1, "Set label");
        answer("Label for the selected", "Cancel");
        assertEquals("fav", plist().get(1).GetCategory());

        JTable t = field("jTable1");
        edt(() -> {
            // Sorting by the name column shows a first while plist still holds b first, so
            // removing view row 0 must remove a, leaving b and c.
            t.getRowSorter().toggleSortOrder(0);
            return null;
        });
        select(0, 0);
        menu(0, "Remove selected");
        answer("Remove the selected", "Yes");
        rows(2);
        assertEquals("b", cell(0, 0));
        assertEquals("c", cell(1, 0));
    }

    @Test
    public void labelsAreEditedInTheTableAndDeletedAllAtOnce() throws Exception {
        String a = product("a"), b = product("b");
        start();
        opened();
        add("old", a, b);
        rows(2);
        JTable t = field("jTable1");
        edt(() -> {
            t.editCellAt(1, 5);
            ((JTextField) t.getEditorComponent()).setText("new");
            // stopCellEditing commits the typed text; its result is returned only because edt
            // takes a Callable.
            return t.getCellEditor().stopCellEditing();
        });
        assertEquals("new", plist().get(1).GetCategory());
        click("jMenuItem6");
        answer("Delete the labels", "Yes");
        assertEquals("", plist().get(0).GetCategory());
        assertEquals("", plist().get(1).GetCategory());
    }

    @Test
    public void clearRemoveDuplicatesAndSaveOrder() throws Exception {
        String b = product("b"), a = product("a"), ab = product("ab");
        start();
        opened();
        add(null, b, a, ab, a + "?ref=1");
        rows(4);
        click("jMenuItem18");
        JOptionPane p = pane("duplicates removed");
        assertEquals("2 duplicates removed.", p.getMessage());
        press(p, "OK");
        rows(2);
        assertEquals(b, plist().get(0).GetURL());
        assertEquals(a, plist().get(1).GetURL());

        JTable t = field("jTable1");
        edt(() -> {
            // After sorting the view by name, saving the order should rewrite plist in view order,
            // a before b.
            t.getRowSorter().toggleSortOrder(0);
            return null;
        });
        click("jMenuItem12");
        answer("order was saved", "OK");
        assertEquals(a, plist().get(0).GetURL());
        assertEquals(b, plist().get(1).GetURL());

        // No keeps both rows; Yes empties the table.
        click("jMenuItem5");
        answer("Remove every product", "No");
        assertEquals(2, rows());
        click("jMenuItem5");
        answer("Remove every product", "Yes");
        rows(0);
    }

    @Test
    public void exportWritesTheListAndImportAddsItBack() throws Exception {
        String a = product("a"), b = product("b");
        File dir = new File("target/export");
        FileUtils.deleteDirectory(dir);
        dir.mkdirs();
        start();
        opened();
        add("x", a);
        rows(1);
        add(null, b);
        rows(2);
        click("jMenuItem9");
        choose(dir);
        answer("list was saved to", "OK");
        File list = new File(dir, "MyProductsList.txt");
        assertEquals(a + ";x\n" + b, Files.readString(list.toPath()));

        click("jMenuItem5");
        answer("Remove every product", "Yes");
        rows(0);
        // A link of an unsupported host is put first, so import should report it, skip it after
        // Continue and still add the two good lines with their labels.
        Files.writeString(list.toPath(), "http://127.0.0.1/www.unknown.example/p\n" + Files.readString(list.toPath()));
        click("jMenuItem10");
        choose(list);
        answer("not supported", "OK");
        answer("could not be added", "Continue");
        rows(2);
        assertEquals("x", cell(0, 5));
        assertEquals(null, cell(1, 5));
    }

    /** Imports a wish list through the given menu item, pasting its address with the paste button. */
    void wish(String item, String address) throws Exception {
        click(item);
        JOptionPane p = panel("jInputWishList");
        paste(address);
        // jButton2 pastes the clipboard into the address field; waiting for jTextField2 to fill
        // makes sure the paste landed before Import is pressed.
        click("jButton2");
        waitFor(() -> this.<JTextField>field("jTextField2").getText().isEmpty() ? null : true);
        press(p, "Import");
    }

    @Test
    public void wishListsAddEverySupportedLinkOnTheirPages() throws Exception {
        product("a");
        product("b");
        String images = page("wish/1", "<div class='productImage'><a href='/www.base.com/l/a'>A</a></div>"
                + "<div class='productImage'><a href='/www.unknown.example/x'>X</a></div>");
        String titles = page("wish/2", "<h5><a href='/www.base.com/l/b'>B</a></h5>");
        String stores = page("wish/3", "<a class='btn_visit_store' href='/www.base.com/l/a'>A</a><a class='btn_visit_store' href='/www.base.com/l/b'>B</a>");
        String none = page("wish/4", "<p>nothing here</p>");
        start();
        opened();
        wish("jMenuItem14", images);
        answer("1 products added", "OK");
        wish("jMenuItem14", titles);
        answer("1 products added", "OK");
        wish("jMenuItem15", stores);
        answer("2 products added", "OK");
        rows(4);
        wish("jMenuItem14", none);
        answer("No products were found", "OK");
        answer("0 products added", "OK");
        wish("jMenuItem15", none);
        answer("No products were found", "OK");
        answer("0 products added", "OK");

        // Import with an empty address should start no job and add no rows.
        click("jMenuItem14");
        press(panel("jInputWishList"), "Import");
        assertFalse(frame.dialog.isShowing());
        assertEquals(4, rows());
    }

    @Test
    public void localBackupAtStartWritesTheListOnceItsPeriodHasPassed() throws Exception {
        File dir = new File("target/backup");
        FileUtils.deleteDirectory(dir);
        dir.mkdirs();
        File list = new File(dir, "Timmy.txt");
        StartTest.save(StartTest.two());
        start();
        opened();
        click("jMenuItem7");
        JOptionPane p = panel("jSettings");
        click("jButton22");
        choose(dir);
        waitFor(() -> this.<JTextField>field("jTextField6").getText().equals(dir.getAbsolutePath()) ? true : null);
        this.<AbstractButton>field("jRadioButton1").doClick();
        press(p, "Save");
        assertFalse(list.exists());

        start();
        opened();
        waitFor(() -> NODE.getLong("LASTBKP", 0) > 0 ? true : null);
        assertEquals("http://www.amazon.it/dp/B;toys\nhttp://www.base.com/p/A", Files.readString(list.toPath()));
        long last = NODE.getLong("LASTBKP", 0);
        list.delete();
        start();
        opened();
        // Nothing marks the absence of a backup, so the pause gives one time to appear before
        // checking.
        Thread.sleep(1500);
        assertFalse(list.exists());
        assertEquals(last, NODE.getLong("LASTBKP", 0));

        // An empty folder with LASTBKP 0 makes the start-up backup fail with a message and leave
        // the stamp at 0.
        NODE.put("BKP", "");
        NODE.putLong("LASTBKP", 0);
        start();
        answer("automatic backup failed", "OK");
        assertEquals(0, NODE.getLong("LASTBKP", 0));
    }

    void stop() throws Exception {
        // The wait button asks for confirmation; after Yes the stopTH field must become true.
        click("WaitButton");
        answer("Stop the current job", "Yes");
        waitFor(() -> this.<Boolean>field("stopTH") ? true : null);
    }

    @Test
    public void theWaitButtonStopsARunningRefreshOrAddBeforeItsNextItem() throws Exception {
        NODE.putBoolean("AUTOSEND", false);
        String a = product("a");
        try (ServerSocket slow = new ServerSocket(0)) {
            String held = "http://127.0.0.1:" + slow.getLocalPort() + "/www.base.com/l/held";
            StartTest.save(new Base("held", "GBP 1.00", "GBP 1.00", null, held), new Base("a", "GBP 1.00", "GBP 1.00", null, a));
            start();
            opened();
            click("jMenuItem4");
            // accept returns once the refresh has connected, so the stop is asked while that
            // request is pending; leaving both try blocks closes the sockets.
            try (Socket s = slow.accept()) {
                stop();
            }
        }
        // stopTH must clear again before the rows are checked.
        waitFor(() -> this.<Boolean>field("stopTH") ? null : true);
        idle();
        assertEquals("£1.00", cell(1, 2));

        // The missing page fails first and its dialog stays open while the stop is asked, so after
        // Continue the add ends before a and only the two saved rows remain.
        add(null, "http://127.0.0.1/www.base.com/l/missing", a);
        pane("could not be added");
        stop();
        answer("could not be added", "Continue");
        waitFor(() -> this.<Boolean>field("stopTH") ? null : true);
        idle();
        assertEquals(2, rows());
    }
}
