package mainpackage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.text.JTextComponent;
import org.apache.commons.io.FileUtils;
import org.jsoup.Jsoup;
import org.junit.Test;

/** The jobs that talk to outside servers, here the stand-in: updates, reports, PlayStation Store, Dropbox. */
public class ServersTest extends Gui {

    static List<String> reports() throws Exception {
        List<String> l = new ArrayList<>();
        // listFiles gives null when OUTBOX is missing, as right after deleteDirectory, and that
        // counts as no reports.
        File[] files = OUTBOX.listFiles();
        for (File f : files == null ? new File[0] : files) {
            l.add(Files.readString(f.toPath()));
        }
        return l;
    }

    @Test
    public void checkForUpdatesComparesTheServersVersion() throws Exception {
        start();
        opened();
        click("jMenuItem11");
        answer("latest version", "OK");
        standIn("3.2");
        click("jMenuItem11");
        answer("new version is available", "OK");
        stopStandIn();
        click("jMenuItem11");
        answer("update check failed", "OK");
        standIn("3.2");
        start();
        answer("new version is available", "OK");
    }

    @Test
    public void aBugReportReachesTheOutboxAndAnEmptyOneIsNotSent() throws Exception {
        FileUtils.deleteDirectory(OUTBOX);
        start();
        opened();
        click("jMenuItem13");
        JOptionPane p = panel("jBug");
        edt(() -> {
            this.<JComboBox>field("jComboBox1").setSelectedItem("Steam");
            this.<JTextComponent>field("jTextArea2").setText("Prices & names are wrong");
            return null;
        });
        press(p, "Send");
        answer("report was sent", "OK");
        assertEquals(1, reports().size());
        assertTrue(reports().get(0).startsWith("Subject: Segnalazione bug per Steam"));
        assertTrue(reports().get(0).endsWith("Error details:\nPrices & names are wrong"));

        click("jMenuItem13");
        p = panel("jBug");
        edt(() -> {
            this.<JTextComponent>field("jTextArea2").setText("");
            return null;
        });
        press(p, "Send");
        answer("describe the problem", "OK");
        assertEquals(1, reports().size());
    }

    @Test
    public void aFailedAddSendsAnErrorReportOnlyWithAutosendOn() throws Exception {
        FileUtils.deleteDirectory(OUTBOX);
        start();
        opened();
        String link = "http://127.0.0.1/www.amazon.it/dp/MISSING";
        add(null, link);
        answer("could not be added", "Continue");
        waitFor(() -> reports().size() == 1 ? true : null);
        assertTrue(reports().get(0).contains("Link that gives error: " + link));

        NODE.putBoolean("AUTOSEND", false);
        add(null, link);
        answer("could not be added", "Continue");
        Thread.sleep(1500);
        assertEquals(1, reports().size());
        assertEquals(0, rows());
    }

    @Test
    public void playStationStoreProductsComeFromItsJsonApi() throws Exception {
        String json = "{\"name\": \"Star Drifter\", \"default_sku\": {\"display_price\": \"£59.99\", \"rewards\": [{\"display_price\": \"£49.99\"}]},"
                + " \"release_date\": \"%sT00:00:00Z\"}";
        String api = "store/api/chihiro/00_09_000/container/gb/en/999/EP0001-TEST";
        page(api, String.format(json, "2099-05-01"));
        start();
        opened();
        add(null, "https://store.sonyentertainmentnetwork.com/#!/en-gb/games/cid=EP0001-TEST");
        rows(1);
        assertEquals("Star Drifter", cell(0, 0));
        assertEquals("£59.99/£49.99", cell(0, 2));
        assertEquals("Release Date: 2099-05-01", cell(0, 4));
        assertEquals(new Color(255, 153, 0), label(0, 4).getForeground());

        page(api, String.format(json, "2001-05-01"));
        click("jMenuItem4");
        waitFor(() -> cell(0, 4).equals("Release Date: 2001-05-01") ? true : null);
        assertEquals(new Color(34, 139, 34), label(0, 4).getForeground());

        // A store link with no cid cannot be added, so the table keeps its one row.
        NODE.putBoolean("AUTOSEND", false);
        add(null, "https://store.sonyentertainmentnetwork.com/#!/en-gb/games/");
        answer("could not be added", "Continue");
        rows(1);
    }

    /** Authorises through the settings' Dropbox dialog, as a person would with the copy and paste buttons. */
    void authorise(String code) throws Exception {
        click("jMenuItem7");
        JOptionPane settings = panel("jSettings");
        click("jButton27");
        JOptionPane p = panel("jDropbox");
        // browser() is set up before jButton23 so the authorisation address the program opens
        // lands in the file, where it is compared with the shown field.
        File opened = browser();
        click("jButton23");
        waitFor(() -> opened.length() > 0 ? true : null);
        String url = Files.readString(opened.toPath()).trim();
        assertEquals(url, this.<JTextField>field("jTextField10").getText());
        String given = Jsoup.connect(url).get().select("code").text();
        paste(code == null ? given : code);
        click("jButton25");
        waitFor(() -> this.<JTextField>field("jTextField11").getText().isEmpty() ? null : true);
        press(p, "Confirm");
        answer(code == null ? "Dropbox is authorised" : "authorisation failed", "OK");
        press(settings, "Cancel");
    }

    @Test
    public void dropboxAuthorisesUploadsAndDownloadsTheList() throws Exception {
        FileUtils.deleteDirectory(DROPBOX);
        String base = resource("base.html", "www.base.com/p/1", "");
        start();
        opened();
        click("jMenuItem16");
        answer("Upload the list", "Yes");
        answer("not authorised", "OK");
        click("jMenuItem17");
        answer("not authorised", "OK");

        authorise("not-a-code");
        assertEquals(null, NODE.get("DBToken", null));
        authorise(null);
        assertNotEquals(null, NODE.get("DBToken", null));
        assertEquals("Test User", NODE.get("DBUser", null));
        assertEquals("Test User", this.<JTextField>field("jTextField9").getText());

        add("racing", base);
        rows(1);
        click("jMenuItem16");
        answer("Upload the list", "Yes");
        answer("uploaded to Dropbox", "OK");
        File list = new File(DROPBOX, "Timmy.txt");
        assertEquals(base + ";racing\n", Files.readString(list.toPath()));
        add(null, base + "?second");
        rows(2);
        click("jMenuItem16");
        answer("Upload the list", "Yes");
        answer("uploaded to Dropbox", "OK");
        assertEquals(base + ";racing\n" + base + "\n", Files.readString(list.toPath()));
        assertEquals(1, DROPBOX.list().length);

        click("jMenuItem5");
        answer("Remove every product", "Yes");
        rows(0);
        click("jMenuItem17");
        rows(2);
        assertEquals("Base Racer", cell(0, 0));
        assertEquals("racing", cell(0, 5));
        assertEquals(null, cell(1, 5));
    }

    @Test
    public void theCloudBackupAtStartWritesTheListWhenItsPeriodIsDue() throws Exception {
        FileUtils.deleteDirectory(DROPBOX);
        String base = resource("base.html", "www.base.com/p/1", "");
        start();
        opened();
        authorise(null);
        add(null, base);
        rows(1);
        click("jMenuItem1");
        waitFor(() -> NODE.getInt("ListSize", 0) == 1 ? true : null);
        NODE.putBoolean("BKPCloud", true);
        NODE.putBoolean("WEEKLYBKP", true);
        // 8 × 24 × 3600 × 1000 = 691,200,000 ms, eight days back, one day past a weekly period.
        NODE.putLong("LASTBKP", System.currentTimeMillis() - 8L * 24 * 3600 * 1000);
        long before = System.currentTimeMillis();
        stopStandIn();
        standIn("3.1");
        start();
        opened();
        File list = new File(DROPBOX, "Timmy.txt");
        waitFor(() -> NODE.getLong("LASTBKP", 0) >= before ? true : null);
        assertEquals(base + "\n", Files.readString(list.toPath()));
    }
}
