/*
 * Runs a desktop price watcher. Pasted or imported product links are each matched by a substring
 * of the address to a shop-specific Product subclass, which supplies name, price, old price and
 * availability; the products live in plist, are shown in jTable1 and are stored in PrefsObj when
 * the window closes. Long jobs (adding links, refreshing prices, importing wishlists, cloud upload
 * and download) run on new threads. Each shows the modal wait dialog through invokeLater, polls
 * the shared stopTH flag before every item and ends by calling FillTable, which rebuilds the table
 * model, renderers and right-click menu from plist. Lists travel as plain text with one URL per
 * line, optionally followed by ";" and a label, through export and import files, a local backup
 * folder and a Timmy.txt file in the user's Dropbox. At startup the window restores the list, asks
 * an update endpoint for the current version, may refresh every price and runs the periodic auto
 * backup.
 */
package mainpackage;

import com.dropbox.core.DbxAppInfo;
import com.dropbox.core.DbxAuthFinish;
import com.dropbox.core.DbxClient;
import com.dropbox.core.DbxEntry;
import com.dropbox.core.DbxException;
import com.dropbox.core.DbxRequestConfig;
import com.dropbox.core.DbxWebAuthNoRedirect;
import com.dropbox.core.DbxWriteMode;

import java.awt.Color;
import java.awt.Component;
import java.awt.Desktop;
import java.awt.Font;
import java.awt.HeadlessException;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.LookAndFeel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;

import org.apache.commons.io.FileUtils;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

public class MainJFrame extends javax.swing.JFrame {

    /**
     * Static so that main can read the THEME key before any frame exists. It holds every setting
     * (ROW, RED, STARTUP, AUTOSEND, WEB, BKP, DBUser, DBToken, LASTBKP, the backup interval flags
     * and BKPCloud) as well as the saved list: ListSize followed by one object per product under
     * the keys Product0, Product1 and so on.
     */
    private static final PrefsObj prefs = new PrefsObj();
    /**
     * Model order of the table: FillTable makes row i of the model from plist.get(i), and every
     * handler maps a view row back through convertRowIndexToModel to index this list.
     * SaveListOrder, duplicate removal and row removal replace the reference with a new list, so
     * code must not keep an old reference across those calls.
     */
    private ArrayList<Product> plist = new ArrayList<>(0);
    /**
     * Modal wait dialog owned by the frame; formWindowOpened makes WaitPanel its content. Because
     * it is modal, setVisible(true) blocks the thread that calls it until the dialog is hidden, so
     * the workers post both showing and hiding through invokeLater and do their own work on their
     * own thread in between.
     */
    final JDialog dialog = new JDialog(this, true);
    /**
     * Set by the wait dialog's button. Loops read it before each item and reset it when they start
     * and when they stop.
     */
    private boolean stopTH = false;
    /**
     * The table's right-click listener from the last FillTable, removed before the next one adds
     * its own.
     */
    private MouseAdapter popupListener;
    /**
     * Used for the window title, the update query, the error report subject and the about dialog
     * title.
     */
    private final String AppTitle = "Timmy";
    /**
     * Compared, ignoring case, with the whole body returned by the update endpoint; any other body
     * counts as a newer version.
     */
    private final String AppVer = "3.1";
    /**
     * Display names only, used in the about dialog, the unsupported-link warning and the bug
     * report shop combo. Links are matched separately by substring in AddNewProduct and icons are
     * picked by GetStore() in FillTable, so adding a shop means changing all three places.
     */
    public String[] supported_shops = {"Amazon", "Base.com", "BestBuy.com", "ConsolePlanet.it", "Ebay", "Fnac (.com/.pt/.be)", "Game.co.uk", "Gamestop", "GreenManGaming.com", "InMondadori.it", "LaFeltrinelli.it", "Multiplayer.com", "Pixmania", "Play-Asia.com", "PlayStation Store", "ShopTo.net", "ShiritoriFigures.it", "Steam", "Videogamesplus.ca", "Zavvi.com"};
    /**
     * Filled once by the constructor as the names joined with ", "; the warnings turn each ", "
     * into a line break to list one shop per line.
     */
    public String supported_shops_string = "";    
    /**
     * Icons are loaded relative to this class's package when the frame is created; FillTable puts
     * one of them into column 1 of each row according to the product's GetStore() key.
     */
    final ImageIcon icon_amazon = new javax.swing.ImageIcon(this.getClass().getResource("amazon.png"));
    final ImageIcon icon_zavvi = new javax.swing.ImageIcon(this.getClass().getResource("zavvi.png"));    
    final ImageIcon icon_shopto = new javax.swing.ImageIcon(this.getClass().getResource("shopto.png"));    
    final ImageIcon icon_multiplayer = new javax.swing.ImageIcon(this.getClass().getResource("multiplayer.png"));
    final ImageIcon icon_gamestop = new javax.swing.ImageIcon(this.getClass().getResource("gamestop.png"));
    final ImageIcon icon_gamecouk = new javax.swing.ImageIcon(this.getClass().getResource("gamecouk.png"));    
    final ImageIcon icon_ebay = new javax.swing.ImageIcon(this.getClass().getResource("ebay.png"));    
    final ImageIcon icon_inmondadori = new javax.swing.ImageIcon(this.getClass().getResource("inmondadori.png"));    
    final ImageIcon icon_steam = new javax.swing.ImageIcon(this.getClass().getResource("steam.png"));
    final ImageIcon icon_psstore = new javax.swing.ImageIcon(this.getClass().getResource("psstore.png"));    
    final ImageIcon icon_greenmangaming = new javax.swing.ImageIcon(this.getClass().getResource("greenmangaming.png"));    
    final ImageIcon icon_lafeltrinelli = new javax.swing.ImageIcon(this.getClass().getResource("lafeltrinelli.png"));
    final ImageIcon icon_playasia = new javax.swing.ImageIcon(this.getClass().getResource("playasia.png"));
    final ImageIcon icon_base = new javax.swing.ImageIcon(this.getClass().getResource("base.png"));
    final ImageIcon icon_consoleplanet = new javax.swing.ImageIcon(this.getClass().getResource("consoleplanet.png"));    
    final ImageIcon icon_shiritori = new javax.swing.ImageIcon(this.getClass().getResource("shiritori.png"));
    final ImageIcon icon_videogamesplus = new javax.swing.ImageIcon(this.getClass().getResource("videogamesplus.png"));
    final ImageIcon icon_bestbuy = new javax.swing.ImageIcon(this.getClass().getResource("bestbuy.png"));
    final ImageIcon icon_pixmania = new javax.swing.ImageIcon(this.getClass().getResource("pixmania.png"));
    final ImageIcon icon_fnac = new javax.swing.ImageIcon(this.getClass().getResource("fnac.png"));
    /**
     * The same bundle name is loaded again as a local variable inside initComponents; the event
     * handlers and workers all use this field.
     */
    final ResourceBundle bundle = ResourceBundle.getBundle("mainpackage/Bundle");
    
    /**
     * Reads the system clipboard as text. It returns null when the clipboard has no contents, when
     * they offer no string flavor, or when reading fails, so callers check for null before
     * appending the text.
     */
    private String Paste(){
        Clipboard c = Toolkit.getDefaultToolkit().getSystemClipboard();
        // The requestor argument is passed through to the clipboard owner; the contents can still
        // be null when the clipboard is empty.
        Transferable t = c.getContents(this);
        if (t != null) {
            try {            
                // stringFlavor yields a String, so the cast holds whenever the flavor is
                // supported; other flavors fall into the catch and give null.
                return (String) t.getTransferData(DataFlavor.stringFlavor);
            } catch (UnsupportedFlavorException | IOException e) {
                return null;
            }
        }
        return null;
    }
    
    /**
     * Returns a code the callers switch on: 0 when the server body equals AppVer ignoring case, 1
     * when the body was read completely but differs, and -1 when any exception occurs while
     * building the URL, connecting or reading. formWindowOpened only reacts to 1, while the manual
     * check in jMenuItem11 shows a message for each of the three codes.
     */
    private int CheckForUpdates(){                
        try{
            // The program parameter is AppTitle lowercased with spaces removed, so "Timmy" is sent
            // as "timmy".
            String url = "http://apps.pricewatch.example/updates.php?program=" + AppTitle.toLowerCase().replace(" ","");
            URL obj = new URL(url);
            URLConnection con = obj.openConnection();
            // A read that stalls for 5000 ms throws, which the outer catch turns into -1.
            con.setReadTimeout( 5000 );
            try (BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream()))) {
                StringBuilder response = new StringBuilder();
                String inputLine;
                // Lines are appended without separators, so a body of "3.1" followed by a newline
                // compares as "3.1".
                while ((inputLine = in.readLine()) != null) {
                    response.append(inputLine);
                }
                // Example: a body of "3.1" against AppVer "3.1" returns 0; a body of "3.2", or an
                // empty body, falls through to the final return 1.
                if (response.toString().equalsIgnoreCase(AppVer)){
                    return 0;
                }
            }
        }catch (Exception ex){
            // Any failure, network or otherwise, is reported as -1 rather than as "update
            // available".
            return -1;
        }
        // Reached only after the whole body was read and did not match AppVer.
        return 1;
    }

    /**
     * Sends a user-written bug report synchronously and returns true only when the concatenated
     * reply equals "1" ignoring case; any exception gives false. It blocks for the whole exchange,
     * which is why jMenuItem13 calls it from a worker thread.
     */
    private boolean SendBugReport(String store,String details){       
        // The report body always starts with operating system name, version and architecture and
        // Java version, vendor and specification properties, then the caller's details after a
        // blank line.
        String message = "OS specs:" +
                "\nName: " + System.getProperty("os.name") + 
                "\nVersion: " + System.getProperty("os.version") + 
                "\nArch: " + System.getProperty("os.arch") +
                "\n\nJAVA specs:" +
                "\nVersion: " + System.getProperty("java.version") + 
                "\nVendor: " + System.getProperty("java.vendor") + 
                "\nSpecs name: " + System.getProperty("java.specification.name") + 
                "\nSpecs version: " + System.getProperty("java.specification.version") + 
                "\nSpecs vendor: " + System.getProperty("java.specification.vendor") +
                "\n\nError details:\n" + details;       
        try{            
            String ret = "";
            URL url = new URL("http://apps.pricewatch.example/mail.php");
            URLConnection conn = url.openConnection();
            // Only the connect phase has a limit here: 10000 ms before the connection attempt
            // throws.
            conn.setConnectTimeout(10000);
            conn.setDoOutput(true);        
            BufferedReader rd;
            try (OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream())) {
                // Subject and message are URL-encoded as UTF-8 form fields; the subject ends with
                // the shop name chosen in the bug dialog's combo.
                wr.write("security=YOUR_SECURITY_TOKEN&oggetto=" + URLEncoder.encode("Segnalazione bug per " + store, "UTF-8") + "&messaggio=" + URLEncoder.encode(message, "UTF-8"));
                wr.flush();        
                // Opening the input stream completes the request and yields the server's reply,
                // read line by line into ret.
                rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));            
                String line;
                while ((line = rd.readLine()) != null) {
                   ret += line;
                }           
            }
            rd.close();            
            // Example: a reply of "1" gives true; "0", an empty reply or an error page gives
            // false.
            return ret.equalsIgnoreCase("1");          
        }catch (Exception e){
            // Connection, write and read failures all end here and are shown to the user as the
            // bug_error message by the caller.
            return false;
        }        
    }

    /**
     * Sends an automatic error report on a new thread and returns immediately. The reply is not
     * checked and every exception is swallowed, so callers in the import loops are never delayed
     * or interrupted by it. Callers only invoke it when the AUTOSEND preference is on (default
     * true) and AddNewProduct returned an error text other than "???".
     */
    private void SendErrorReport(final String error_details){
        Runnable r = new Runnable() {
            @Override
            public void run() {
                // Same body layout as SendBugReport: system properties first, then the link and
                // the error text supplied by the caller.
                String message = "OS specs:" +
                        "\nName: " + System.getProperty("os.name") + 
                        "\nVersion: " + System.getProperty("os.version") + 
                        "\nArch: " + System.getProperty("os.arch") +
                        "\n\nJAVA specs:" +
                        "\nVersion: " + System.getProperty("java.version") + 
                        "\nVendor: " + System.getProperty("java.vendor") + 
                        "\nSpecs name: " + System.getProperty("java.specification.name") + 
                        "\nSpecs version: " + System.getProperty("java.specification.version") + 
                        "\nSpecs vendor: " + System.getProperty("java.specification.vendor") +
                        "\n\nError details:\n" + error_details;         
                try{            
                    String ret = "";
                    URL url = new URL("http://apps.pricewatch.example/mail.php");
                    URLConnection conn = url.openConnection();
                    conn.setConnectTimeout(10000);
                    conn.setDoOutput(true);        
                    BufferedReader rd;
                    try (OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream())) {
                        // The subject is fixed to AppTitle plus a constant suffix; only the
                        // message varies per report.
                        wr.write("security=YOUR_SECURITY_TOKEN&oggetto=" + URLEncoder.encode(AppTitle + " - Segnalazione Errore", "UTF-8") + "&messaggio=" + URLEncoder.encode(message, "UTF-8"));
                        wr.flush();        
                        // Opening the reply stream is what completes the request; its content is
                        // not read.
                        rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));            
                    }
                    rd.close();                                  
                }catch (Exception e){}
            }
        };
        // One short-lived thread per report, so several failing links in one import start several
        // threads.
        Thread th = new Thread(r);
        th.start();
    }
    
    /**
     * Uploads plist as /Timmy.txt in the app's Dropbox folder using the stored DBToken. It first
     * lists the root to find an existing Timmy.txt and its revision, then uploads in add mode if
     * none was found or in update mode against that revision otherwise. It returns true when the
     * revision after the upload differs from the one found, and false on any exception, including
     * a missing or refused token.
     */
    private boolean DropboxUpload(){        
        String aux = "";

        // Same text format as export and local backup: one line per product, "url;label" when a
        // label is set and just "url" otherwise. Example: two products give "u1;Games\nu2\n".
        for (Product p : plist){
            aux += p.GetURL() + (p.GetCategory() == null ? "" : ";" + p.GetCategory()) + "\n";               
        }

        try {
            // The client identifier string and the default locale are sent with every request; the
            // locale name is taken at call time.
            DbxRequestConfig config = new DbxRequestConfig("JavaTutorial/1.0", Locale.getDefault().toString());
            // An absent token becomes "", so the calls below fail and the method returns false.
            DbxClient client = new DbxClient(config, prefs.get("DBToken",""));           
            String rev = null;
            // Only the direct children of the root are scanned, and the first entry named exactly
            // Timmy.txt supplies rev.
            DbxEntry.WithChildren listing = client.getMetadataWithChildren("/");
            for (DbxEntry child : listing.children) {
                if (child.name.equals("Timmy.txt")){
                    rev =  child.asFile().rev;
                    break;
                }
            }       
            DbxEntry.File uploadedFile;
            // With no previous file the upload is made in add mode; an existing file is updated
            // against the revision just read.
            if (rev == null){
                uploadedFile = client.uploadFile("/Timmy.txt", DbxWriteMode.add(), aux.getBytes().length, new ByteArrayInputStream(aux.getBytes()));
            }else{
                // Both calls encode aux with getBytes() twice in the same default charset, so the
                // declared length matches the bytes in the stream.
                uploadedFile = client.uploadFile("/Timmy.txt", DbxWriteMode.update(rev), aux.getBytes().length, new ByteArrayInputStream(aux.getBytes()));                
            }
            // Example: an update from revision r1 that returns r2 gives true; a first upload
            // compares the new revision with null and gives true as well.
            return !uploadedFile.rev.equals(rev);            
        } catch (Exception e) {
            // Any client error, including network failures and a rejected token, is reported to
            // the caller as false.
            return false;
        } 
    }

    /**
     * Downloads /Timmy.txt into a temporary file and hands it to importListFromFile, which appends
     * the lines to plist on its own thread. So true means the download succeeded and the import
     * was started, not that it finished; false covers an empty file or any exception.
     */
    private boolean DropboxDownload(){
        try {  
            // The temp file is removed when the JVM exits, after the import thread has had the
            // chance to read it.
            File temp = File.createTempFile("Timmy", ".tmp");
            temp.deleteOnExit();
            DbxRequestConfig config = new DbxRequestConfig("JavaTutorial/1.0", Locale.getDefault().toString());
            DbxClient client = new DbxClient(config, prefs.get("DBToken",""));
            DbxEntry.File downloadedFile;
            try (FileOutputStream outputStream = new FileOutputStream(temp)) {
                // A null revision asks for the latest version; the stream is closed before the
                // size is checked.
                downloadedFile = client.getFile("/Timmy.txt", null, outputStream);
            }
            // A zero-length file means there is nothing to import.
            if (downloadedFile.numBytes <= 0) {
                return false;
            }
            // The downloaded lines are appended to the current list, not used to replace it.
            importListFromFile(temp);
            return true;  
        } catch (Exception e) {
            return false;
        } 
    }    
    
    /**
     * Writes the list to Timmy.txt inside the BKP folder and returns false when BKP is unset,
     * empty or the write fails. Example: BKP "/home/u/bk" on a system whose separator is "/" gives
     * "/home/u/bk/Timmy.txt", overwritten on each backup.
     */
    private boolean BackupList(){
       
        // BKP is chosen with the folder button in the backup settings and saved only when the
        // settings dialog is saved.
        String path = prefs.get("BKP", null);
        if (path == null){return false;}
        if (path.equalsIgnoreCase("")) {return false;}        
        String aux = "";
        // The file name is fixed, so each backup replaces the previous one in the same folder.
        String o = path + File.separator + "Timmy.txt";
      
        for (Product p : plist) {         
            aux += p.GetURL() + (p.GetCategory() == null ? "" : ";" + p.GetCategory()) + "\n";
        }
                        
        try {
            // trim() removes the final newline; reading the file back with split("\n") gives the
            // same lines either way.
            FileUtils.writeStringToFile(new File(o), aux.trim());
            return true;
        }catch (Exception ex) {
            return false;
        }        
    }

    /**
     * Runs a backup at most once per configured interval. Only the first enabled flag counts,
     * checked in the order daily, weekly, biweekly; with none enabled nothing happens. The target
     * is Dropbox when BKPCloud is on and the local folder otherwise, and LASTBKP is updated only
     * after a successful backup, so a failed one is retried at the next start.
     */
    private void AutoBackup(){
        
        boolean continua = false;
        // LASTBKP defaults to 0, so the first check after enabling a frequency always finds the
        // interval elapsed.
        long diff = Calendar.getInstance().getTimeInMillis() - prefs.getLong("LASTBKP", 0);      
        // 86400000 ms is 24 hours. Example: a daily backup last made 30 hours ago gives diff of
        // about 108000000, which passes.
        if (prefs.getBoolean("DAILYBKP", false)){
            if (diff >= 86400000){continua=true;}
        }else if (prefs.getBoolean("WEEKLYBKP", false)){
            if (diff >= 604800000){continua=true;}
        }else if (prefs.getBoolean("BIWEEKLYBKP", false)){
            if (diff >= 1209600000){continua=true;}
        }
        // The two other thresholds are 604800000 ms (7 days) and 1209600000 ms (14 days). Example:
        // weekly with the last backup 3 days ago gives about 259200000, below the threshold, so
        // nothing runs.
        if (continua){
            // This runs on the startup thread, so the blocking upload does not hold up the window.
            if (prefs.getBoolean("BKPCloud",false)){
                if (!DropboxUpload()){
                    JOptionPane.showMessageDialog(null, bundle.getString("auto_backup_error"), bundle.getString("input_error_title"), JOptionPane.ERROR_MESSAGE);
                }else{
                    // The timestamp records when this backup finished, which starts the next
                    // interval from now.
                    prefs.putLong("LASTBKP", Calendar.getInstance().getTimeInMillis());
                    System.out.println("Autobackup ok!");
                } 
            }else{
                if (!BackupList()){
                    JOptionPane.showMessageDialog(null, bundle.getString("auto_backup_error"), bundle.getString("input_error_title"), JOptionPane.ERROR_MESSAGE);
                }else{
                    prefs.putLong("LASTBKP", Calendar.getInstance().getTimeInMillis());
                    System.out.println("Autobackup ok!");
                } 
            }            
        }
    }

    /**
     * Reads a whole text file, splits it into lines and adds each line as a product on a worker
     * thread while the wait dialog shows progress. Each line is "url" or "url;label"; only a split
     * into exactly two parts keeps the label, so "a;b;c" adds "a" with no label. The method
     * returns as soon as the thread starts, and plist and the table change afterwards.
     */
    private void importListFromFile(final File f){
        
        try{
            // Read in the platform default charset; failures to read land in the IOException
            // branch below.
            String content = FileUtils.readFileToString(f);  
            if (content != null){
                // split drops trailing empty strings, so a final newline adds no extra line, while
                // an empty file still gives one empty line that matches no shop.
                final String[] lines = content.split("\n");
                if (lines.length > 0){
                    Runnable r = new Runnable() {
                        @Override
                        public void run() {                                               
                            // Showing the modal dialog is posted to the event thread so this
                            // worker can go on to the loop without blocking.
                            SwingUtilities.invokeLater(new Runnable() {
                                public void run() {
                                    jProgressBar1.setString(bundle.getString("pbar4"));
                                    jProgressBar1.setMaximum(lines.length);
                                    jProgressBar1.setValue(0);
                                    WaitButton.setEnabled(true);
                                    dialog.setVisible(true);
                                }
                            });                               
                            // Cleared before the loop so a stop request left over from an earlier
                            // job cannot end this one at once.
                            stopTH = false;
                            for(String line : lines){  
                                // The wait dialog's button sets stopTH. The loop honours it before
                                // the next line and resets it.
                                if (stopTH){
                                    stopTH = false;
                                    break;
                                }
                                // Example: "u1;Toys" gives ["u1","Toys"] and label "Toys"; "u2"
                                // gives ["u2"] and a null label.
                                String[] pdet = line.split(";");
                                // Result "OK" means the product was added to plist; "???" means no
                                // shop matched; any other text is the Product's error or "NULL".
                                String result = AddNewProduct(pdet[0], (pdet.length == 2 ? pdet[1] : null));
                                if (!result.equals("OK")){  
                                    // Unmatched links get the list of supported shops instead of
                                    // an error report.
                                    if (result.equals("???")){
                                        JOptionPane.showMessageDialog(null, bundle.getString("import_not_supported") + "\n" + supported_shops_string.replace(", ", "\n"), bundle.getString("input_error_title"), JOptionPane.WARNING_MESSAGE);
                                    }else{
                                        // Only real fetch or parse errors are reported, and only
                                        // when AUTOSEND is on; reporting does not wait.
                                        if (prefs.getBoolean("AUTOSEND", true)){SendErrorReport("Link that gives error: " + pdet[0] + "\n\nStack trace:\n" + result);}
                                    }                                   
                                    // The dialog offers continue at index 0 and abort at index 1;
                                    // only index 1 ends the import, so closing the dialog with -1
                                    // continues with the next line.
                                    if (JOptionPane.showOptionDialog(null, bundle.getString("import_error_text") + "\n" + line, bundle.getString("input_error_title"), JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE, null, new String[] {bundle.getString("import_continue"), bundle.getString("import_abort")}, 0) == 1){
                                        break;
                                    }
                                }else{
                                    // The bar moves only for added products, so skipped lines
                                    // leave it short of its maximum.
                                    jProgressBar1.setValue(jProgressBar1.getValue() + 1);
                                }
                            }
                            // The table is rebuilt once after the loop, so products added during
                            // the loop appear together at the end.
                            FillTable();                                
                            // Hiding is posted after FillTable has run, and WaitButton is
                            // re-enabled for the next job.
                            SwingUtilities.invokeLater(new Runnable() {
                                public void run() {
                                    jProgressBar1.setString("");
                                    WaitButton.setEnabled(true);
                                    dialog.setVisible(false);
                                }
                            });
                        }
                    };
                    // One new thread per import; nothing prevents two imports from running at once
                    // over the same plist.
                    Thread th = new Thread(r);
                    th.start();
                }else{
                    JOptionPane.showMessageDialog(null, bundle.getString("import_err1_text"), bundle.getString("input_error_title"), JOptionPane.ERROR_MESSAGE);
                }
            }else{
                JOptionPane.showMessageDialog(null, bundle.getString("import_err2_text"), bundle.getString("input_error_title"), JOptionPane.ERROR_MESSAGE);
            }
        }catch (IOException | HeadlessException e){
            JOptionPane.showMessageDialog(null, bundle.getString("import_err3_text"), bundle.getString("input_error_title"), JOptionPane.ERROR_MESSAGE);
        }     
    }    
    
    private static boolean isWebLink(String url) {
        if (url == null) {return false;}
        // The ROOT locale keeps lowercasing independent of the user's language settings.
        String lower = url.toLowerCase(Locale.ROOT);
        return lower.startsWith("http://") || lower.startsWith("https://");
    }

    /**
     * Opens a web link either with the platform's handler or with the command the user set as WEB.
     * Links rejected by isWebLink are ignored, so only http and https addresses reach exec or
     * browse, and failures are swallowed or printed.
     */
    private void openInBrowser(String url) {        
        Runtime rt = Runtime.getRuntime();
        // Every caller passes a stored product URL or the authorize URL, and only web links go
        // further.
        if (!isWebLink(url)) {return;}
        // WEB is edited in the general settings; empty or absent means the platform default below.
        String cmd = prefs.get("WEB", null);
        if ((cmd == null) || (cmd.equalsIgnoreCase(""))){//if null or empty use java build-in function
            String os = System.getProperty("os.name").toLowerCase();
            try {
                // On Windows the desktop browse action is used when supported; otherwise the URL
                // handler of url.dll is run through rundll32.
                if (os.contains("win")) {
                    if (!Desktop.isDesktopSupported()) {
                        rt.exec(new String[] {"rundll32", "url.dll,FileProtocolHandler", url});
                    } else {
                        Desktop desktop = Desktop.getDesktop();
                        if (!desktop.isSupported(Desktop.Action.BROWSE)) {
                            rt.exec(new String[] {"rundll32", "url.dll,FileProtocolHandler", url});
                        } else {
                            desktop.browse(new URI(url));
                        }
                    }
                }else if (os.contains("mac")) {
                    // On macOS the open command hands the URL to the default browser.
                    rt.exec(new String[] {"open", url});
                } else {
                    // All other systems use xdg-open, so a desktop without it gets an exception
                    // that is swallowed.
                    rt.exec(new String[] {"xdg-open", url});
                }
            } catch (Exception ex) {}              
        }else{
            try{
                ArrayList<String> args = new ArrayList<>();
                // The setting is split on runs of whitespace into a program and its arguments, so
                // a program path containing spaces becomes several arguments.
                for (String part : cmd.trim().split("\\s+")) {
                    if (!part.isEmpty()) {args.add(part);}
                }
                // The URL is always the last argument. Example: WEB "firefox -new-tab" gives
                // ["firefox", "-new-tab", url]; being an array element, the URL is not split on
                // spaces.
                args.add(url);
                rt.exec(args.toArray(new String[args.size()]));
            }catch (Exception ex){System.out.println(ex.getMessage());}
        }        
    }

    /**
     * Rewrites plist in the order currently shown by the table, so a sort the user applied by
     * clicking a header becomes the stored order. Example: a view that shows model rows 2, 0, 1
     * makes plist [p2, p0, p1]. It relies on the current model having been built from the current
     * plist, one row per product.
     */
    private void SaveListOrder(){
        ArrayList<Product> paux = new ArrayList<>(0);       
        for (int i = 0; i < jTable1.getRowCount(); i++){                          
            // convertRowIndexToModel maps the view position to the model row, which is the index
            // into plist.
            Product p = plist.get(jTable1.convertRowIndexToModel(i));
            paux.add(p);
        }                
        plist.clear();
        // The sorter still refers to the old model order, so callers that go on using the table
        // call FillTable afterwards.
        plist = paux;
    }  
    
    /**
     * Picks the Product subclass by the first substring the URL contains, in the order written
     * here, and constructs it with the URL. A non-null GetName() afterwards counts as success: the
     * label is set (it may be null), the first history entry is recorded and the product is
     * appended to plist. It returns "OK", the product's error text, "NULL" when there is none, or
     * "???" when no substring matched. It does not refresh the table; callers call FillTable when
     * their loop ends.
     */
    private String AddNewProduct(String u, String et){
        // Matching is case-sensitive on the raw string, so a host written in capitals matches none
        // of these branches.
        if (u.contains("amazon.")){
            Amazon a = new Amazon(u);
            if (a.GetName() != null){
                a.SetCategory(et);
                AddToHistory(a);
                plist.add(a);
                return "OK";
            }else{
                return (a.GetError() == null ? "NULL" : a.GetError());
            }
        }else if (u.contains("base.com")){
            Base a = new Base(u);
            if (a.GetName() != null){
                a.SetCategory(et);
                AddToHistory(a);
                plist.add(a);
                return "OK";
            }else{
                return (a.GetError() == null ? "NULL" : a.GetError());
            }
        }else if (u.contains("fnac.")){
            Fnac a = new Fnac(u);           
            if (a.GetName() != null){
                a.SetCategory(et);
                AddToHistory(a);
                plist.add(a);
                return "OK";
            }else{
                return (a.GetError() == null ? "NULL" : a.GetError());
            }
        }else if (u.contains("consoleplanet.it")){
            ConsolePlanet a = new ConsolePlanet(u);
            if (a.GetName() != null){
                a.SetCategory(et);
                AddToHistory(a);
                plist.add(a);
                return "OK";
            }else{
                return (a.GetError() == null ? "NULL" : a.GetError());
            }
        }else if (u.contains("bestbuy.com")){
            BestBuy a = new BestBuy(u);
            if (a.GetName() != null){
                a.SetCategory(et);
                AddToHistory(a);
                plist.add(a);
                return "OK";
            }else{
                return (a.GetError() == null ? "NULL" : a.GetError());
            }
        }else if (u.contains("videogamesplus.ca")){
            Videogamesplus a = new Videogamesplus(u);
            if (a.GetName() != null){
                a.SetCategory(et);
                AddToHistory(a);
                plist.add(a);
                return "OK";
            }else{
                return (a.GetError() == null ? "NULL" : a.GetError());
            }
        }else if (u.contains("zavvi.")){
            Zavvi a = new Zavvi(u);
            if (a.GetName() != null){
                a.SetCategory(et);
                AddToHistory(a);
                plist.add(a);
                return "OK";
            }else{
                return (a.GetError() == null ? "NULL" : a.GetError());
            }
        }else if (u.contains("shopto.")){
            ShopTo a = new ShopTo(u);
            if (a.GetName() != null){
                a.SetCategory(et);
                AddToHistory(a);
                plist.add(a);
                return "OK";
            }else{
                return (a.GetError() == null ? "NULL" : a.GetError());
            }
        }else if (u.contains("multiplayer.com")){
            Multiplayer a = new Multiplayer(u);
            if (a.GetName() != null){
                a.SetCategory(et);
                AddToHistory(a);
                plist.add(a);
                return "OK";
            }else{
                return (a.GetError() == null ? "NULL" : a.GetError());
            }
        }else if (u.contains("gamestop.")){
            // Checked before "game.co.uk", so a link containing both substrings is handled by the
            // branch above.
            Gamestop a = new Gamestop(u);
            if (a.GetName() != null){
                a.SetCategory(et);
                AddToHistory(a);
                plist.add(a);
                return "OK";
            }else{
                return (a.GetError() == null ? "NULL" : a.GetError());
            }
        }else if (u.contains("game.co.uk")){
            GameCoUk a = new GameCoUk(u);
            if (a.GetName() != null){
                a.SetCategory(et);
                AddToHistory(a);
                plist.add(a);
                return "OK";
            }else{
                return (a.GetError() == null ? "NULL" : a.GetError());
            }
        }else if (u.contains("greenmangaming.com")){
            GreenManGaming a = new GreenManGaming(u);
            if (a.GetName() != null){
                a.SetCategory(et);
                AddToHistory(a);
                plist.add(a);
                return "OK";
            }else{
                return (a.GetError() == null ? "NULL" : a.GetError());
            }
        }else if (u.contains("ebay.")){
            Ebay a = new Ebay(u);
            if (a.GetName() != null){
                a.SetCategory(et);
                AddToHistory(a);
                plist.add(a);
                return "OK";
            }else{
                return (a.GetError() == null ? "NULL" : a.GetError());
            }
        }else if (u.contains("inmondadori.")){
            InMondadori a = new InMondadori(u);
            if (a.GetName() != null){
                a.SetCategory(et);
                AddToHistory(a);
                plist.add(a);
                return "OK";
            }else{
                return (a.GetError() == null ? "NULL" : a.GetError());
            }
        }else if (u.contains("pixmania.")){
            Pixmania a = new Pixmania(u);
            if (a.GetName() != null){
                a.SetCategory(et);
                AddToHistory(a);
                plist.add(a);
                return "OK";
            }else{
                return (a.GetError() == null ? "NULL" : a.GetError());
            }
        }else if (u.contains("shiritorifigures.it")){
            Shiritori a = new Shiritori(u);
            if (a.GetName() != null){
                a.SetCategory(et);
                AddToHistory(a);
                plist.add(a);
                return "OK";
            }else{
                return (a.GetError() == null ? "NULL" : a.GetError());
            }
        }else if (u.contains("lafeltrinelli.it")){
            LaFeltrinelli a = new LaFeltrinelli(u);
            if (a.GetName() != null){
                a.SetCategory(et);
                AddToHistory(a);
                plist.add(a);
                return "OK";
            }else{
                return (a.GetError() == null ? "NULL" : a.GetError());
            }
        }else if (u.contains("play-asia.com")){
            PlayAsia a = new PlayAsia(u);
            if (a.GetName() != null){
                a.SetCategory(et);
                AddToHistory(a);
                plist.add(a);
                return "OK";
            }else{
                return (a.GetError() == null ? "NULL" : a.GetError());
            }
        }else if (u.contains("store.steampowered.com")){
            Steam a = new Steam(u);
            if (a.GetName() != null){
                a.SetCategory(et);
                AddToHistory(a);
                plist.add(a);
                return "OK";
            }else{
                return (a.GetError() == null ? "NULL" : a.GetError());
            }
        }else if (u.contains("store.sonyentertainmentnetwork.com")){
            PSStore a = new PSStore(u);
            if (a.GetName() != null){
                a.SetCategory(et);
                AddToHistory(a);
                plist.add(a);
                return "OK";
            }else{
                return (a.GetError() == null ? "NULL" : a.GetError());
            }
        }else{
            // The sentinel "???" tells callers to show the supported-shops warning and to skip
            // automatic error reports.
            return "???";
        }
        
    }
        
    /**
     * Stores ListSize and then each product under Product0 through Product(n-1). Keys left over
     * from a longer earlier list are not removed, but LoadProductsList reads only ListSize
     * entries. A product that fails to store is reported on the console and the rest are still
     * written.
     */
    private void SaveProductsList(){
        
        // The count is written first; LoadProductsList uses it as the number of keys to read.
        prefs.putInt("ListSize", plist.size());
        for (int i=0;i<plist.size();i++){                   
            try {
                // The key index equals the plist index, so the saved order is plist's order at
                // this moment.
                prefs.putObject("Product" + i,plist.get(i));                    
            }catch (Exception ex) {
                System.out.println("ERROR! Unable to save products list: " + ex.getMessage());
            }
        }
    }
    
    /**
     * Restores the list saved by SaveProductsList, appending to plist. Any exception while reading
     * or casting an entry opens a dialog whose second button, which is also the default, exits
     * without saving; the first button continues with an empty list.
     */
    private void LoadProductsList(){
        
        // With no saved list the count defaults to 0 and nothing is read.
        int size = prefs.getInt("ListSize",0);
        try {
            for (int i=0;i<size;i++){
                plist.add((Product) prefs.getObject("Product" + i));
            }
        }catch (Exception ex) {
            // The second button reuses the exit menu item's text, and index 1 is preselected.
            if (JOptionPane.showOptionDialog(null, bundle.getString("error_loading_list"), bundle.getString("input_error_title"), JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE, null, new String[] {bundle.getString("import_continue"), bundle.getString("MainJFrame.jMenuItem1.text")}, 1) == 1){
                System.exit(0);
            }else{
                // Entries already read before the failure are discarded too, so the list starts
                // empty.
                plist.clear();
            }           
        }    
    }
    
    /**
     * Records the current price under the current time in the product's history. With no old
     * price, an entry is added only if the history is empty, so a new product gets exactly one
     * first entry. With an old price, an entry is always added. The refresh loops call this only
     * when the new price differs from the old one.
     */
    private void AddToHistory(Product p){
        // Example: a new product with old price null and empty history gets one entry; calling
        // again before any refresh adds nothing.
        if (p.GetOldPrice() == null){
            if (p.history.isEmpty()) {p.history.put(new Date(),p.GetPrice());}
        }else{
            // Example: after a refresh from "10 EUR" to "9 EUR" the loop calls here and "9 EUR" is
            // stored under the time of the call.
            p.history.put(new Date(),p.GetPrice());
        }  
    }
  
    /**
     * Creates new form MainJFrame
     */
    public MainJFrame() {
        // initComponents runs first because the calls below act on the frame and the fields it
        // creates.
        initComponents();
        setTitle(AppTitle);
        try {
            Image im = ImageIO.read(getClass().getResource("icon.png"));
            if (im!=null){
                setIconImage(im);
            }
        } catch (Exception ex) {
            System.out.println("ERROR! Unable to load the icon: " + ex.getMessage());
        }        
        // Centering happens before maximizing, so the window keeps a centered position when
        // restored from maximized.
        setLocationRelativeTo(null);
        setExtendedState(java.awt.Frame.MAXIMIZED_BOTH);
        // Joins the display names with ", "; the array must not be empty, or the substring below
        // receives a negative end.
        for (String supported_shop : supported_shops) {
            supported_shops_string += supported_shop + ", ";
        }
        // Drops the trailing ", ". Example: {"A", "B"} gives "A, B, " and then "A, B".
        supported_shops_string = supported_shops_string.substring(0,supported_shops_string.length()-2);
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        // Builds every panel up front. Only the scroll pane around jTable1 goes into the frame's
        // content pane; WaitPanel becomes the wait dialog's content, and jInput, jBug,
        // jInputWishList, jSettings, jDropbox and HistoryPanel are later passed as the message
        // component of option dialogs.
        WaitPanel = new javax.swing.JPanel();
        jProgressBar1 = new javax.swing.JProgressBar();
        WaitButton = new javax.swing.JButton();
        jFileChooser1 = new javax.swing.JFileChooser();
        jInput = new javax.swing.JPanel();
        jLabel2 = new javax.swing.JLabel();
        jScrollPane2 = new javax.swing.JScrollPane();
        jTextArea1 = new javax.swing.JTextArea();
        jCheckBox3 = new javax.swing.JCheckBox();
        jButton4 = new javax.swing.JButton();
        jTextField5 = new javax.swing.JTextField();
        jBug = new javax.swing.JPanel();
        jLabel3 = new javax.swing.JLabel();
        jComboBox1 = new javax.swing.JComboBox<String>();
        jLabel5 = new javax.swing.JLabel();
        jScrollPane3 = new javax.swing.JScrollPane();
        jTextArea2 = new javax.swing.JTextArea();
        jInputWishList = new javax.swing.JPanel();
        jLabel8 = new javax.swing.JLabel();
        jTextField2 = new javax.swing.JTextField();
        jButton2 = new javax.swing.JButton();
        jCheckBox2 = new javax.swing.JCheckBox();
        jTextField3 = new javax.swing.JTextField();
        jSettings = new javax.swing.JTabbedPane();
        jGeneralSettings = new javax.swing.JPanel();
        jLabel1 = new javax.swing.JLabel();
        jTextField1 = new javax.swing.JTextField();
        jButton1 = new javax.swing.JButton();
        jCheckBox4 = new javax.swing.JCheckBox();
        jCheckBox5 = new javax.swing.JCheckBox();
        jLabel7 = new javax.swing.JLabel();
        jComboBox3 = new javax.swing.JComboBox<String>();
        jLabel14 = new javax.swing.JLabel();
        jTableSettings = new javax.swing.JPanel();
        jCheckBox1 = new javax.swing.JCheckBox();
        jLabel6 = new javax.swing.JLabel();
        jSpinner1 = new javax.swing.JSpinner();
        jBackupSettings = new javax.swing.JPanel();
        jLabel12 = new javax.swing.JLabel();
        jTextField6 = new javax.swing.JTextField();
        jButton22 = new javax.swing.JButton();
        jLabel13 = new javax.swing.JLabel();
        jRadioButton4 = new javax.swing.JRadioButton();
        jRadioButton1 = new javax.swing.JRadioButton();
        jRadioButton2 = new javax.swing.JRadioButton();
        jRadioButton3 = new javax.swing.JRadioButton();
        jTextField9 = new javax.swing.JTextField();
        jButton27 = new javax.swing.JButton();
        jRadioButton5 = new javax.swing.JRadioButton();
        jRadioButton6 = new javax.swing.JRadioButton();
        jDropbox = new javax.swing.JPanel();
        jLabel4 = new javax.swing.JLabel();
        jButton23 = new javax.swing.JButton();
        jLabel11 = new javax.swing.JLabel();
        jButton25 = new javax.swing.JButton();
        jButton26 = new javax.swing.JButton();
        jTextField10 = new javax.swing.JTextField();
        jTextField11 = new javax.swing.JTextField();
        buttonGroup1 = new javax.swing.ButtonGroup();
        buttonGroup2 = new javax.swing.ButtonGroup();
        HistoryPanel = new javax.swing.JPanel();
        jScrollPane4 = new javax.swing.JScrollPane();
        jTable2 = new javax.swing.JTable();
        jScrollPane1 = new javax.swing.JScrollPane();
        jTable1 = new javax.swing.JTable();
        jMenuBar1 = new javax.swing.JMenuBar();
        jMenu1 = new javax.swing.JMenu();
        jMenuItem2 = new javax.swing.JMenuItem();
        jMenu3 = new javax.swing.JMenu();
        jMenuItem14 = new javax.swing.JMenuItem();
        jMenuItem15 = new javax.swing.JMenuItem();
        jSeparator6 = new javax.swing.JPopupMenu.Separator();
        jMenuItem3 = new javax.swing.JMenuItem();
        jSeparator1 = new javax.swing.JPopupMenu.Separator();
        jMenuItem9 = new javax.swing.JMenuItem();
        jMenuItem10 = new javax.swing.JMenuItem();
        jSeparator5 = new javax.swing.JPopupMenu.Separator();
        jMenu5 = new javax.swing.JMenu();
        jMenuItem16 = new javax.swing.JMenuItem();
        jMenuItem17 = new javax.swing.JMenuItem();
        jSeparator8 = new javax.swing.JPopupMenu.Separator();
        jMenuItem1 = new javax.swing.JMenuItem();
        jMenu2 = new javax.swing.JMenu();
        jMenuItem4 = new javax.swing.JMenuItem();
        jSeparator2 = new javax.swing.JPopupMenu.Separator();
        jMenuItem18 = new javax.swing.JMenuItem();
        jMenuItem6 = new javax.swing.JMenuItem();
        jMenuItem5 = new javax.swing.JMenuItem();
        jSeparator3 = new javax.swing.JPopupMenu.Separator();
        jMenuItem12 = new javax.swing.JMenuItem();
        jSeparator7 = new javax.swing.JPopupMenu.Separator();
        jMenuItem7 = new javax.swing.JMenuItem();
        jMenu4 = new javax.swing.JMenu();
        jMenuItem8 = new javax.swing.JMenuItem();
        jMenuItem19 = new javax.swing.JMenuItem();
        jSeparator4 = new javax.swing.JPopupMenu.Separator();
        jMenuItem11 = new javax.swing.JMenuItem();
        jMenuItem13 = new javax.swing.JMenuItem();

        WaitPanel.setBorder(javax.swing.BorderFactory.createEtchedBorder());

        jProgressBar1.setCursor(new java.awt.Cursor(java.awt.Cursor.DEFAULT_CURSOR));
        jProgressBar1.setStringPainted(true);

        // A local copy of the same bundle, used only for texts while the components are built.
        java.util.ResourceBundle bundle = java.util.ResourceBundle.getBundle("mainpackage/Bundle"); // NOI18N
        WaitButton.setText(bundle.getString("MainJFrame.WaitButton.text")); // NOI18N
        WaitButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                WaitButtonActionPerformed(evt);
            }
        });

        javax.swing.GroupLayout WaitPanelLayout = new javax.swing.GroupLayout(WaitPanel);
        WaitPanel.setLayout(WaitPanelLayout);
        WaitPanelLayout.setHorizontalGroup(
            WaitPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(WaitPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jProgressBar1, javax.swing.GroupLayout.DEFAULT_SIZE, 490, Short.MAX_VALUE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(WaitButton)
                .addContainerGap())
        );
        WaitPanelLayout.setVerticalGroup(
            WaitPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(WaitPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(WaitPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jProgressBar1, javax.swing.GroupLayout.PREFERRED_SIZE, 24, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(WaitButton))
                .addContainerGap())
        );

        // Each file dialog handler sets its own filter, mode and type again before showing the
        // shared chooser.
        jFileChooser1.setAcceptAllFileFilterUsed(false);

        jLabel2.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        jLabel2.setText(bundle.getString("MainJFrame.jLabel2.text")); // NOI18N

        jTextArea1.setColumns(20);
        jTextArea1.setRows(5);
        jScrollPane2.setViewportView(jTextArea1);

        jCheckBox3.setText(bundle.getString("MainJFrame.jCheckBox3.text")); // NOI18N

        jButton4.setText(bundle.getString("MainJFrame.jButton4.text")); // NOI18N
        jButton4.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButton4ActionPerformed(evt);
            }
        });

        jTextField5.setText(bundle.getString("MainJFrame.jTextField5.text")); // NOI18N

        javax.swing.GroupLayout jInputLayout = new javax.swing.GroupLayout(jInput);
        jInput.setLayout(jInputLayout);
        jInputLayout.setHorizontalGroup(
            jInputLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(jLabel2, javax.swing.GroupLayout.DEFAULT_SIZE, 561, Short.MAX_VALUE)
            .addComponent(jScrollPane2)
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, jInputLayout.createSequentialGroup()
                .addGap(0, 0, Short.MAX_VALUE)
                .addComponent(jButton4))
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, jInputLayout.createSequentialGroup()
                .addComponent(jCheckBox3)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jTextField5))
        );
        jInputLayout.setVerticalGroup(
            jInputLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jInputLayout.createSequentialGroup()
                .addComponent(jLabel2, javax.swing.GroupLayout.PREFERRED_SIZE, 30, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jScrollPane2, javax.swing.GroupLayout.PREFERRED_SIZE, 128, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jButton4)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, 6, Short.MAX_VALUE)
                .addGroup(jInputLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jCheckBox3)
                    .addComponent(jTextField5, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addGap(0, 0, 0))
        );

        jLabel3.setText(bundle.getString("MainJFrame.jLabel3.text")); // NOI18N

        jLabel5.setText(bundle.getString("MainJFrame.jLabel5.text")); // NOI18N

        jTextArea2.setColumns(20);
        jTextArea2.setRows(5);
        jScrollPane3.setViewportView(jTextArea2);

        javax.swing.GroupLayout jBugLayout = new javax.swing.GroupLayout(jBug);
        jBug.setLayout(jBugLayout);
        jBugLayout.setHorizontalGroup(
            jBugLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jBugLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jBugLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(jLabel5, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(jScrollPane3)
                    .addGroup(jBugLayout.createSequentialGroup()
                        .addComponent(jLabel3)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jComboBox1, javax.swing.GroupLayout.PREFERRED_SIZE, 252, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addGap(0, 0, Short.MAX_VALUE)))
                .addContainerGap())
        );
        jBugLayout.setVerticalGroup(
            jBugLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jBugLayout.createSequentialGroup()
                .addGap(0, 0, 0)
                .addGroup(jBugLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel3)
                    .addComponent(jComboBox1, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jLabel5)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jScrollPane3, javax.swing.GroupLayout.DEFAULT_SIZE, 194, Short.MAX_VALUE)
                .addGap(0, 0, 0))
        );

        jLabel8.setText(bundle.getString("MainJFrame.jLabel8.text")); // NOI18N

        jTextField2.setText(bundle.getString("MainJFrame.jTextField2.text")); // NOI18N

        jButton2.setText(bundle.getString("MainJFrame.jButton2.text")); // NOI18N
        jButton2.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButton2ActionPerformed(evt);
            }
        });

        jCheckBox2.setText(bundle.getString("MainJFrame.jCheckBox2.text")); // NOI18N

        jTextField3.setText(bundle.getString("MainJFrame.jTextField3.text")); // NOI18N

        javax.swing.GroupLayout jInputWishListLayout = new javax.swing.GroupLayout(jInputWishList);
        jInputWishList.setLayout(jInputWishListLayout);
        jInputWishListLayout.setHorizontalGroup(
            jInputWishListLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jInputWishListLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jInputWishListLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(jLabel8, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addGroup(jInputWishListLayout.createSequentialGroup()
                        .addComponent(jTextField2)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jButton2))
                    .addGroup(jInputWishListLayout.createSequentialGroup()
                        .addComponent(jCheckBox2)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jTextField3)))
                .addContainerGap())
        );
        jInputWishListLayout.setVerticalGroup(
            jInputWishListLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jInputWishListLayout.createSequentialGroup()
                .addGap(0, 0, 0)
                .addComponent(jLabel8)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jInputWishListLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jTextField2, javax.swing.GroupLayout.PREFERRED_SIZE, 25, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(jButton2))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jInputWishListLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING, false)
                    .addComponent(jCheckBox2, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(jTextField3))
                .addGap(0, 0, 0))
        );

        jLabel1.setText(bundle.getString("MainJFrame.jLabel1.text")); // NOI18N

        jTextField1.setText(bundle.getString("MainJFrame.jTextField1.text")); // NOI18N

        jButton1.setText(bundle.getString("MainJFrame.jButton1.text")); // NOI18N
        jButton1.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButton1ActionPerformed(evt);
            }
        });

        jCheckBox4.setText(bundle.getString("MainJFrame.jCheckBox4.text")); // NOI18N

        jCheckBox5.setSelected(true);
        jCheckBox5.setText(bundle.getString("MainJFrame.jCheckBox5.text")); // NOI18N
        jCheckBox5.setToolTipText(bundle.getString("MainJFrame.jCheckBox5.toolTipText")); // NOI18N

        jLabel7.setText(bundle.getString("MainJFrame.jLabel7.text")); // NOI18N

        jComboBox3.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                jComboBox3ItemStateChanged(evt);
            }
        });
        jComboBox3.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jComboBox3ActionPerformed(evt);
            }
        });

        jLabel14.setText(bundle.getString("MainJFrame.jLabel14.text")); // NOI18N
        jLabel14.setVerticalAlignment(javax.swing.SwingConstants.TOP);

        javax.swing.GroupLayout jGeneralSettingsLayout = new javax.swing.GroupLayout(jGeneralSettings);
        jGeneralSettings.setLayout(jGeneralSettingsLayout);
        jGeneralSettingsLayout.setHorizontalGroup(
            jGeneralSettingsLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jGeneralSettingsLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jGeneralSettingsLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(jCheckBox4, javax.swing.GroupLayout.Alignment.TRAILING, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, jGeneralSettingsLayout.createSequentialGroup()
                        .addComponent(jTextField1)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jButton1))
                    .addComponent(jCheckBox5, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addGroup(jGeneralSettingsLayout.createSequentialGroup()
                        .addComponent(jLabel7)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jComboBox3, 0, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                    .addGroup(jGeneralSettingsLayout.createSequentialGroup()
                        .addComponent(jLabel1, javax.swing.GroupLayout.PREFERRED_SIZE, 379, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addGap(0, 0, Short.MAX_VALUE))
                    .addComponent(jLabel14, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addContainerGap())
        );
        jGeneralSettingsLayout.setVerticalGroup(
            jGeneralSettingsLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jGeneralSettingsLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jLabel1)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jGeneralSettingsLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jTextField1, javax.swing.GroupLayout.PREFERRED_SIZE, 25, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(jButton1))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(jCheckBox4)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(jCheckBox5)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(jGeneralSettingsLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel7)
                    .addComponent(jComboBox3, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jLabel14, javax.swing.GroupLayout.DEFAULT_SIZE, 52, Short.MAX_VALUE)
                .addContainerGap())
        );

        jSettings.addTab(bundle.getString("MainJFrame.jGeneralSettings.TabConstraints.tabTitle"), jGeneralSettings); // NOI18N

        jCheckBox1.setText(bundle.getString("MainJFrame.jCheckBox1.text")); // NOI18N

        jLabel6.setText(bundle.getString("MainJFrame.jLabel6.text")); // NOI18N

        // Row height in pixels: starts at 30 and may be set from 20 to 100 in steps of 1; saved as
        // ROW and applied by FillTable.
        jSpinner1.setModel(new javax.swing.SpinnerNumberModel(30, 20, 100, 1));

        javax.swing.GroupLayout jTableSettingsLayout = new javax.swing.GroupLayout(jTableSettings);
        jTableSettings.setLayout(jTableSettingsLayout);
        jTableSettingsLayout.setHorizontalGroup(
            jTableSettingsLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jTableSettingsLayout.createSequentialGroup()
                .addGroup(jTableSettingsLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(jTableSettingsLayout.createSequentialGroup()
                        .addGap(9, 9, 9)
                        .addComponent(jLabel6)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jSpinner1, javax.swing.GroupLayout.PREFERRED_SIZE, 55, javax.swing.GroupLayout.PREFERRED_SIZE))
                    .addGroup(jTableSettingsLayout.createSequentialGroup()
                        .addContainerGap()
                        .addComponent(jCheckBox1)))
                .addContainerGap())
        );
        jTableSettingsLayout.setVerticalGroup(
            jTableSettingsLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jTableSettingsLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jTableSettingsLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel6)
                    .addComponent(jSpinner1, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(jCheckBox1)
                .addContainerGap(118, Short.MAX_VALUE))
        );

        jSettings.addTab(bundle.getString("MainJFrame.jTableSettings.TabConstraints.tabTitle"), jTableSettings); // NOI18N

        jLabel12.setText(bundle.getString("MainJFrame.jLabel12.text")); // NOI18N

        // Read-only; filled by the folder chooser button and saved as BKP only when the settings
        // are saved.
        jTextField6.setEditable(false);
        jTextField6.setText(bundle.getString("MainJFrame.jTextField6.text")); // NOI18N

        jButton22.setText(bundle.getString("MainJFrame.jButton22.text")); // NOI18N
        jButton22.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButton22ActionPerformed(evt);
            }
        });

        jLabel13.setText(bundle.getString("MainJFrame.jLabel13.text")); // NOI18N

        // jRadioButton4 is selected by default and has no preference of its own; when it is
        // chosen, the daily, weekly and biweekly flags are all saved false and AutoBackup does
        // nothing.
        buttonGroup1.add(jRadioButton4);
        jRadioButton4.setSelected(true);
        jRadioButton4.setText(bundle.getString("MainJFrame.jRadioButton4.text")); // NOI18N

        buttonGroup1.add(jRadioButton1);
        jRadioButton1.setText(bundle.getString("MainJFrame.jRadioButton1.text")); // NOI18N

        buttonGroup1.add(jRadioButton2);
        jRadioButton2.setText(bundle.getString("MainJFrame.jRadioButton2.text")); // NOI18N
        jRadioButton2.setToolTipText(bundle.getString("MainJFrame.jRadioButton2.toolTipText")); // NOI18N

        buttonGroup1.add(jRadioButton3);
        jRadioButton3.setText(bundle.getString("MainJFrame.jRadioButton3.text")); // NOI18N
        jRadioButton3.setToolTipText(bundle.getString("MainJFrame.jRadioButton3.toolTipText")); // NOI18N

        // Read-only; shows the Dropbox account name stored as DBUser after a successful
        // authorization.
        jTextField9.setEditable(false);
        jTextField9.setText(bundle.getString("MainJFrame.jTextField9.text")); // NOI18N

        jButton27.setText(bundle.getString("MainJFrame.jButton27.text")); // NOI18N
        jButton27.setToolTipText(bundle.getString("MainJFrame.jButton27.toolTipText")); // NOI18N
        jButton27.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButton27ActionPerformed(evt);
            }
        });

        // jRadioButton5 means the local folder and jRadioButton6 means Dropbox; only
        // jRadioButton6's state is saved, as BKPCloud.
        buttonGroup2.add(jRadioButton5);
        jRadioButton5.setSelected(true);
        jRadioButton5.setText(bundle.getString("MainJFrame.jRadioButton5.text")); // NOI18N

        buttonGroup2.add(jRadioButton6);
        jRadioButton6.setText(bundle.getString("MainJFrame.jRadioButton6.text")); // NOI18N

        javax.swing.GroupLayout jBackupSettingsLayout = new javax.swing.GroupLayout(jBackupSettings);
        jBackupSettings.setLayout(jBackupSettingsLayout);
        jBackupSettingsLayout.setHorizontalGroup(
            jBackupSettingsLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jBackupSettingsLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jBackupSettingsLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(jLabel13, javax.swing.GroupLayout.PREFERRED_SIZE, 368, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabel12, javax.swing.GroupLayout.PREFERRED_SIZE, 413, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addGroup(jBackupSettingsLayout.createSequentialGroup()
                        .addGap(12, 12, 12)
                        .addGroup(jBackupSettingsLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addComponent(jRadioButton3)
                            .addComponent(jRadioButton2)
                            .addComponent(jRadioButton4)
                            .addComponent(jRadioButton1)
                            .addGroup(jBackupSettingsLayout.createSequentialGroup()
                                .addGroup(jBackupSettingsLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
                                    .addGroup(javax.swing.GroupLayout.Alignment.LEADING, jBackupSettingsLayout.createSequentialGroup()
                                        .addComponent(jRadioButton6)
                                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                        .addComponent(jTextField9, javax.swing.GroupLayout.DEFAULT_SIZE, 277, Short.MAX_VALUE))
                                    .addGroup(jBackupSettingsLayout.createSequentialGroup()
                                        .addComponent(jRadioButton5)
                                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                        .addComponent(jTextField6)))
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addGroup(jBackupSettingsLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                    .addComponent(jButton22, javax.swing.GroupLayout.Alignment.TRAILING, javax.swing.GroupLayout.PREFERRED_SIZE, 34, javax.swing.GroupLayout.PREFERRED_SIZE)
                                    .addComponent(jButton27, javax.swing.GroupLayout.Alignment.TRAILING, javax.swing.GroupLayout.PREFERRED_SIZE, 34, javax.swing.GroupLayout.PREFERRED_SIZE))))))
                .addContainerGap())
        );
        jBackupSettingsLayout.setVerticalGroup(
            jBackupSettingsLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jBackupSettingsLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jLabel13, javax.swing.GroupLayout.PREFERRED_SIZE, 15, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jRadioButton1)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jRadioButton2)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jRadioButton3)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jRadioButton4)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(jLabel12)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jBackupSettingsLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jTextField6)
                    .addComponent(jButton22)
                    .addComponent(jRadioButton5))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jBackupSettingsLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jTextField9, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(jButton27)
                    .addComponent(jRadioButton6))
                .addContainerGap())
        );

        jSettings.addTab(bundle.getString("MainJFrame.jBackupSettings.TabConstraints.tabTitle"), jBackupSettings); // NOI18N

        jSettings.getAccessibleContext().setAccessibleDescription(bundle.getString("MainJFrame.jSettings.AccessibleContext.accessibleDescription")); // NOI18N

        jLabel4.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        jLabel4.setText(bundle.getString("MainJFrame.jLabel4.text")); // NOI18N

        jButton23.setText(bundle.getString("MainJFrame.jButton23.text")); // NOI18N
        jButton23.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButton23ActionPerformed(evt);
            }
        });

        jLabel11.setHorizontalAlignment(javax.swing.SwingConstants.LEFT);
        jLabel11.setText(bundle.getString("MainJFrame.jLabel11.text")); // NOI18N

        jButton25.setText(bundle.getString("MainJFrame.jButton25.text")); // NOI18N
        jButton25.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButton25ActionPerformed(evt);
            }
        });

        jButton26.setText(bundle.getString("MainJFrame.jButton26.text")); // NOI18N
        jButton26.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButton26ActionPerformed(evt);
            }
        });

        // Read-only; receives the authorize URL from jButton27's flow, and the copy and open
        // buttons act on its text.
        jTextField10.setEditable(false);
        jTextField10.setText(bundle.getString("MainJFrame.jTextField10.text")); // NOI18N

        // The code shown by the authorize page is pasted here and exchanged for an access token
        // when the dialog is confirmed.
        jTextField11.setText(bundle.getString("MainJFrame.jTextField11.text")); // NOI18N

        javax.swing.GroupLayout jDropboxLayout = new javax.swing.GroupLayout(jDropbox);
        jDropbox.setLayout(jDropboxLayout);
        jDropboxLayout.setHorizontalGroup(
            jDropboxLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jDropboxLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jDropboxLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(jLabel4, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(jTextField10)
                    .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, jDropboxLayout.createSequentialGroup()
                        .addComponent(jLabel11)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(jButton23)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jButton26))
                    .addGroup(jDropboxLayout.createSequentialGroup()
                        .addComponent(jTextField11)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jButton25)))
                .addContainerGap())
        );
        jDropboxLayout.setVerticalGroup(
            jDropboxLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jDropboxLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jLabel4)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jTextField10, javax.swing.GroupLayout.PREFERRED_SIZE, 19, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addGroup(jDropboxLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(jDropboxLayout.createSequentialGroup()
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(jDropboxLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                            .addComponent(jButton26)
                            .addComponent(jButton23)))
                    .addGroup(jDropboxLayout.createSequentialGroup()
                        .addGap(20, 20, 20)
                        .addComponent(jLabel11)))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jDropboxLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jTextField11, javax.swing.GroupLayout.PREFERRED_SIZE, 25, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(jButton25))
                .addContainerGap())
        );

        // jTable2 starts empty; the history popup item replaces its model each time it opens.
        jTable2.setModel(new javax.swing.table.DefaultTableModel(
            new Object [][] {

            },
            new String [] {

            }
        ));
        jScrollPane4.setViewportView(jTable2);

        javax.swing.GroupLayout HistoryPanelLayout = new javax.swing.GroupLayout(HistoryPanel);
        HistoryPanel.setLayout(HistoryPanelLayout);
        HistoryPanelLayout.setHorizontalGroup(
            HistoryPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(jScrollPane4, javax.swing.GroupLayout.DEFAULT_SIZE, 397, Short.MAX_VALUE)
        );
        HistoryPanelLayout.setVerticalGroup(
            HistoryPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(jScrollPane4, javax.swing.GroupLayout.DEFAULT_SIZE, 253, Short.MAX_VALUE)
        );

        // The windowClosing listener runs before the frame's exit, so formWindowClosing saves the
        // list before the JVM ends.
        setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);
        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowClosing(java.awt.event.WindowEvent evt) {
                formWindowClosing(evt);
            }
            public void windowOpened(java.awt.event.WindowEvent evt) {
                formWindowOpened(evt);
            }
        });

        // A placeholder model; FillTable replaces it when the window opens and after every list
        // change.
        jTable1.setModel(new javax.swing.table.DefaultTableModel(
            new Object [][] {

            },
            new String [] {
                
            }
        ));
        jTable1.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                jTable1MouseClicked(evt);
            }
        });
        jScrollPane1.setViewportView(jTable1);

        jMenu1.setText(bundle.getString("MainJFrame.jMenu1.text")); // NOI18N

        jMenuItem2.setText(bundle.getString("MainJFrame.jMenuItem2.text")); // NOI18N
        jMenuItem2.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItem2ActionPerformed(evt);
            }
        });
        jMenu1.add(jMenuItem2);

        jMenu3.setText(bundle.getString("MainJFrame.jMenu3.text")); // NOI18N

        jMenuItem14.setText(bundle.getString("MainJFrame.jMenuItem14.text")); // NOI18N
        jMenuItem14.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItem14ActionPerformed(evt);
            }
        });
        jMenu3.add(jMenuItem14);

        jMenuItem15.setText(bundle.getString("MainJFrame.jMenuItem15.text")); // NOI18N
        jMenuItem15.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItem15ActionPerformed(evt);
            }
        });
        jMenu3.add(jMenuItem15);

        jMenu1.add(jMenu3);
        jMenu1.add(jSeparator6);

        jMenuItem3.setText(bundle.getString("MainJFrame.jMenuItem3.text")); // NOI18N
        jMenuItem3.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItem3ActionPerformed(evt);
            }
        });
        jMenu1.add(jMenuItem3);
        jMenu1.add(jSeparator1);

        jMenuItem9.setText(bundle.getString("MainJFrame.jMenuItem9.text")); // NOI18N
        jMenuItem9.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItem9ActionPerformed(evt);
            }
        });
        jMenu1.add(jMenuItem9);

        jMenuItem10.setText(bundle.getString("MainJFrame.jMenuItem10.text")); // NOI18N
        jMenuItem10.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItem10ActionPerformed(evt);
            }
        });
        jMenu1.add(jMenuItem10);
        jMenu1.add(jSeparator5);

        jMenu5.setText(bundle.getString("MainJFrame.jMenu5.text")); // NOI18N

        jMenuItem16.setText(bundle.getString("MainJFrame.jMenuItem16.text")); // NOI18N
        jMenuItem16.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItem16ActionPerformed(evt);
            }
        });
        jMenu5.add(jMenuItem16);

        jMenuItem17.setText(bundle.getString("MainJFrame.jMenuItem17.text")); // NOI18N
        jMenuItem17.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItem17ActionPerformed(evt);
            }
        });
        jMenu5.add(jMenuItem17);

        jMenu1.add(jMenu5);
        jMenu1.add(jSeparator8);

        jMenuItem1.setText(bundle.getString("MainJFrame.jMenuItem1.text")); // NOI18N
        jMenuItem1.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItem1ActionPerformed(evt);
            }
        });
        jMenu1.add(jMenuItem1);

        jMenuBar1.add(jMenu1);

        jMenu2.setText(bundle.getString("MainJFrame.jMenu2.text")); // NOI18N

        // F5 refreshes all prices; with the STARTUP preference on, the startup thread triggers the
        // same item through doClick.
        jMenuItem4.setAccelerator(javax.swing.KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_F5, 0));
        jMenuItem4.setText(bundle.getString("MainJFrame.jMenuItem4.text")); // NOI18N
        jMenuItem4.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItem4ActionPerformed(evt);
            }
        });
        jMenu2.add(jMenuItem4);
        jMenu2.add(jSeparator2);

        jMenuItem18.setText(bundle.getString("MainJFrame.jMenuItem18.text")); // NOI18N
        jMenuItem18.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItem18ActionPerformed(evt);
            }
        });
        jMenu2.add(jMenuItem18);

        jMenuItem6.setText(bundle.getString("MainJFrame.jMenuItem6.text")); // NOI18N
        jMenuItem6.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItem6ActionPerformed(evt);
            }
        });
        jMenu2.add(jMenuItem6);

        jMenuItem5.setText(bundle.getString("MainJFrame.jMenuItem5.text")); // NOI18N
        jMenuItem5.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItem5ActionPerformed(evt);
            }
        });
        jMenu2.add(jMenuItem5);
        jMenu2.add(jSeparator3);

        jMenuItem12.setText(bundle.getString("MainJFrame.jMenuItem12.text")); // NOI18N
        jMenuItem12.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItem12ActionPerformed(evt);
            }
        });
        jMenu2.add(jMenuItem12);
        jMenu2.add(jSeparator7);

        jMenuItem7.setText(bundle.getString("MainJFrame.jMenuItem7.text")); // NOI18N
        jMenuItem7.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItem7ActionPerformed(evt);
            }
        });
        jMenu2.add(jMenuItem7);

        jMenuBar1.add(jMenu2);

        jMenu4.setText(bundle.getString("MainJFrame.jMenu4.text")); // NOI18N

        jMenuItem8.setText(bundle.getString("MainJFrame.jMenuItem8.text")); // NOI18N
        jMenuItem8.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItem8ActionPerformed(evt);
            }
        });
        jMenu4.add(jMenuItem8);

        jMenuItem19.setText(bundle.getString("MainJFrame.jMenuItem19.text")); // NOI18N
        jMenuItem19.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItem19ActionPerformed(evt);
            }
        });
        jMenu4.add(jMenuItem19);
        jMenu4.add(jSeparator4);

        jMenuItem11.setText(bundle.getString("MainJFrame.jMenuItem11.text")); // NOI18N
        jMenuItem11.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItem11ActionPerformed(evt);
            }
        });
        jMenu4.add(jMenuItem11);

        jMenuItem13.setText(bundle.getString("MainJFrame.jMenuItem13.text")); // NOI18N
        jMenuItem13.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItem13ActionPerformed(evt);
            }
        });
        jMenu4.add(jMenuItem13);

        jMenuBar1.add(jMenu4);

        setJMenuBar(jMenuBar1);

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(jScrollPane1, javax.swing.GroupLayout.DEFAULT_SIZE, 642, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(jScrollPane1, javax.swing.GroupLayout.DEFAULT_SIZE, 323, Short.MAX_VALUE)
        );

        // Sizes the frame to the preferred sizes before the constructor centers and maximizes it.
        pack();
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Unlike formWindowClosing, this saves plist as it stands, without first taking over the
     * table's current sort order.
     */
    private void jMenuItem1ActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jMenuItem1ActionPerformed
        SaveProductsList();
        System.exit(0);
    }//GEN-LAST:event_jMenuItem1ActionPerformed

    /**
     * Prepares the wait dialog, loads the saved list and shows it, fills the shop combo of the bug
     * dialog, then starts a thread for the startup checks. setUndecorated is allowed only before a
     * dialog is first displayed, and the dialog has not been shown at this point.
     */
    private void formWindowOpened(java.awt.event.WindowEvent evt) {//GEN-FIRST:event_formWindowOpened
        
        dialog.setTitle(bundle.getString("dialog_title"));
        dialog.setContentPane(WaitPanel);
        dialog.setSize(WaitPanel.getPreferredSize().width, WaitPanel.getPreferredSize().height);
        dialog.setLocationRelativeTo(this);        
        // Must stay before the first setVisible(true), since the dialog's decoration cannot change
        // once it is displayable.
        dialog.setUndecorated(true);
        dialog.setResizable(false);
        // Loading comes before FillTable so the first table shows the restored products.
        LoadProductsList();
        FillTable();
        // The combo holds the same display names as supported_shops, in the same order.
        for (String supported_shop : supported_shops) {
            jComboBox1.addItem(supported_shop);
        }
        // The thread keeps the network check and the backup off the event thread while the window
        // is already usable.
        Thread u = new Thread(){
            @Override
            public void run(){
                if (CheckForUpdates() == 1){
                    JOptionPane.showMessageDialog(null, bundle.getString("update_available"), bundle.getString("updates"), JOptionPane.INFORMATION_MESSAGE);
                }
                // doClick starts the refresh on its own thread and returns at once, so AutoBackup
                // below runs without waiting for prices to finish.
                if (prefs.getBoolean("STARTUP", false)){jMenuItem4.doClick();}
                // Runs after the update check has returned.
                AutoBackup();
            }
        };        
        u.start();
        
    }//GEN-LAST:event_formWindowOpened

    /**
     * Shows jInput as the message of an option dialog whose only button, index 0, adds the links;
     * closing the dialog returns -1 and nothing happens. The text area is split on newlines and
     * each line is passed as it is to AddNewProduct on a worker thread, with the optional label
     * from jCheckBox3 and jTextField5.
     */
    private void jMenuItem2ActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jMenuItem2ActionPerformed
        jTextArea1.setText("");
        jTextField5.setText("");
        jCheckBox3.setSelected(false);
        // The fields are cleared above so each add dialog starts empty.
        if (JOptionPane.showOptionDialog(null, jInput, bundle.getString("input_title"), JOptionPane.YES_NO_OPTION, JOptionPane.PLAIN_MESSAGE, null, new String[] {bundle.getString("input_add")}, 0) ==  0){
            String content = jTextArea1.getText();
            // Empty text is ignored silently; blank lines inside non-empty text match no shop and
            // bring the unsupported warning.
            if (content != null && content.length() > 0){
                final String[] lines = content.split("\n");
                if (lines.length > 0){
                    Runnable r = new Runnable() {
                        @Override
                        public void run() {                                               
                            SwingUtilities.invokeLater(new Runnable() {
                                public void run() {
                                    jProgressBar1.setString(bundle.getString("pbar4"));
                                    jProgressBar1.setMaximum(lines.length);
                                    jProgressBar1.setValue(0);
                                    WaitButton.setEnabled(true);
                                    dialog.setVisible(true);
                                }
                            });                               
                            // The label is read once, so every line of this batch gets the same
                            // label, or null when the box is unticked.
                            String et = (jCheckBox3.isSelected() ? jTextField5.getText() : null);
                            stopTH = false;
                            for(String line : lines){
                                if (stopTH){
                                    stopTH = false;
                                    break;
                                }
                                // Unlike file import, the line is not split on ";", so any label
                                // text in it stays part of the URL.
                                String result = AddNewProduct(line,et);
                                if (!result.equals("OK")){
                                    if (result.equals("???")){
                                        JOptionPane.showMessageDialog(null, bundle.getString("import_not_supported")  + "\n" + supported_shops_string.replace(", ", "\n"), bundle.getString("input_error_title"), JOptionPane.WARNING_MESSAGE);
                                    }else{
                                        if (prefs.getBoolean("AUTOSEND", true)){SendErrorReport("Link that gives error: " + line + "\n\nStack trace:\n" + result);}
                                    }                                
                                    // Abort is index 1; continue, index 0, or closing the dialog
                                    // moves on to the next line.
                                    if (JOptionPane.showOptionDialog(null, bundle.getString("import_error_text") + "\n" + line, bundle.getString("input_error_title"), JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE, null, new String[] {bundle.getString("import_continue"), bundle.getString("import_abort")}, 0) == 1){
                                        break;
                                    }
                                }else{
                                    // Advanced only for products that were added, as in
                                    // importListFromFile.
                                    jProgressBar1.setValue(jProgressBar1.getValue() + 1);
                                }
                            }
                            // Rebuilds once after the loop, which also resets any sort the user
                            // had applied.
                            FillTable();                                
                            SwingUtilities.invokeLater(new Runnable() {
                                public void run() {
                                    jProgressBar1.setString("");
                                    WaitButton.setEnabled(true);
                                    dialog.setVisible(false);
                                }
                            });
                        }
                    };
                    Thread th = new Thread(r);
                    th.start();
                }else{
                    JOptionPane.showMessageDialog(null, bundle.getString("import_err1_text"), bundle.getString("input_error_title"), JOptionPane.ERROR_MESSAGE);
                }
            }
        }
    }//GEN-LAST:event_jMenuItem2ActionPerformed

    /**
     * Left empty; the right-click menu is handled by popupListener, which FillTable installs.
     */
    private void jTable1MouseClicked(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_jTable1MouseClicked
    }//GEN-LAST:event_jTable1MouseClicked

    /**
     * Rebuilds the table from plist, which also drops the current sort and selection.
     */
    private void jMenuItem3ActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jMenuItem3ActionPerformed
        FillTable();
    }//GEN-LAST:event_jMenuItem3ActionPerformed

    /**
     * Asks for confirmation and then sets stopTH; the running loop sees it before its next item,
     * so the item already being fetched still completes. Jobs without a loop disable this button
     * while their dialog is shown.
     */
    private void WaitButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_WaitButtonActionPerformed
        if (JOptionPane.showConfirmDialog(null, bundle.getString("cancel_current"), null, JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION){
            stopTH = true;
            // The bar shows the stop message until the loop ends and the dialog is hidden.
            jProgressBar1.setString(bundle.getString("pbar_stop"));
        }
    }//GEN-LAST:event_WaitButtonActionPerformed

    /**
     * Refreshes every product on a worker thread: for each one UpdatePrice is called, and a
     * history entry is added under the rule written above it. The table is rebuilt when the loop
     * ends or is stopped.
     */
    private void jMenuItem4ActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jMenuItem4ActionPerformed
        Runnable r = new Runnable(){
          @Override
          public void run(){
            SwingUtilities.invokeLater(new Runnable() {
                  public void run() {
                    jProgressBar1.setString(bundle.getString("pbar1"));
                    jProgressBar1.setMaximum(plist.size());
                    jProgressBar1.setValue(0);
                    WaitButton.setEnabled(true);
                    dialog.setVisible(true);
                  }
              });
            stopTH = false;
            // plist.size() is read on each pass, so the bound follows the list as it is now.
            for (int i=0;i<plist.size();i++){
                if (stopTH){stopTH = false;break;}
                Product p = plist.get(i);                
                // Progress shows the name of the product about to be refreshed, and the bar value
                // is its index.
                jProgressBar1.setString(bundle.getString("pbar2") + " " + p.GetName() + "...");
                jProgressBar1.setValue(i);
                // The Product refreshes its own price; the old price compared below comes from the
                // same object.
                p.UpdatePrice();
                // A history entry is added only when there is a price and it differs from the
                // previous one.
                if (p.GetPrice() != null && !p.GetPrice().equals(p.GetOldPrice())){AddToHistory(p);}
            } 
            // Rebuilt once after the loop, so the red price marks and the new prices appear
            // together.
            FillTable();                                
            SwingUtilities.invokeLater(new Runnable() {
                  public void run() {
                    jProgressBar1.setString("");
                    WaitButton.setEnabled(true);
                    dialog.setVisible(false);
                  }
              });
          }
        };
        Thread th = new Thread(r);
        th.start();        
    }//GEN-LAST:event_jMenuItem4ActionPerformed

    /**
     * Clears plist in place after confirmation and shows the empty table; the stored list changes
     * only at the next save.
     */
    private void jMenuItem5ActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jMenuItem5ActionPerformed
        if (JOptionPane.showConfirmDialog(null, bundle.getString("sec1"), bundle.getString("sec3"), JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION){
            plist.clear();
            FillTable();        
        }        
    }//GEN-LAST:event_jMenuItem5ActionPerformed

    /**
     * Clears every label after confirmation by writing "" into column 5 of each row. Each write
     * fires the table model listener installed by FillTable, which stores "" in the matching
     * product, so no explicit loop over plist is needed.
     */
    private void jMenuItem6ActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jMenuItem6ActionPerformed
        if (JOptionPane.showConfirmDialog(null, bundle.getString("delete_labels_text"), bundle.getString("sec3"), JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION){
            for (int i=0;i<jTable1.getRowCount();i++){
               // Column 5 in the view is column 5 in the model, since FillTable forbids column
               // reordering.
               jTable1.setValueAt("", i, 5);
            }
        }
    }//GEN-LAST:event_jMenuItem6ActionPerformed

    /**
     * Loads the settings widgets from the preferences, shows jSettings with save at index 0 and
     * cancel at index 1, and writes the widgets back only on save. DBUser is shown but saved only
     * by the authorization flow, and the chosen look and feel is stored as THEME and applied by
     * main at the next start.
     */
    private void jMenuItem7ActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jMenuItem7ActionPerformed
    
        jSpinner1.setValue(prefs.getInt("ROW", 30));
        jCheckBox1.setSelected(prefs.getBoolean("RED", true));
        jCheckBox4.setSelected(prefs.getBoolean("STARTUP", false));
        jCheckBox5.setSelected(prefs.getBoolean("AUTOSEND", true));
        jTextField1.setText(prefs.get("WEB",""));  
        jTextField6.setText(prefs.get("BKP",""));  
        jTextField9.setText(prefs.get("DBUser","")); 
        jRadioButton1.setSelected(prefs.getBoolean("DAILYBKP", false));
        jRadioButton2.setSelected(prefs.getBoolean("WEEKLYBKP", false));
        jRadioButton3.setSelected(prefs.getBoolean("BIWEEKLYBKP", false));
        // The two radio buttons always show opposite states of BKPCloud.
        jRadioButton5.setSelected(!prefs.getBoolean("BKPCloud",false));
        jRadioButton6.setSelected(prefs.getBoolean("BKPCloud",false));

        LookAndFeel current = UIManager.getLookAndFeel();
        UIManager.LookAndFeelInfo[] available = UIManager.getInstalledLookAndFeels();
        // The combo is filled only on the first opening, in the same order as the installed
        // look-and-feel array, so its index later selects the matching class name.
        if (jComboBox3.getItemCount() < 1){      
            for (UIManager.LookAndFeelInfo installedLookAndFeel : available) {
                jComboBox3.addItem(installedLookAndFeel.getName());
            }
        }
        System.out.println(current.getName());
        // Preselects the look and feel now in use; the console line shows which name was matched.
        jComboBox3.setSelectedItem(current.getName());
        
        // Index 0 is save; cancel, index 1, or closing leaves every preference unchanged.
        if (JOptionPane.showOptionDialog(null, jSettings, bundle.getString("MainJFrame.jMenuItem7.text"), JOptionPane.YES_NO_OPTION, JOptionPane.PLAIN_MESSAGE, null, new String[] {bundle.getString("save"), bundle.getString("cancel")}, 0) ==  0){
            prefs.putBoolean("RED", jCheckBox1.isSelected());
            prefs.putBoolean("STARTUP", jCheckBox4.isSelected());
            prefs.put("WEB",jTextField1.getText());
            // The spinner model holds whole numbers from 20 to 100, so its text always parses as
            // an int.
            prefs.putInt("ROW", Integer.parseInt(jSpinner1.getValue().toString()));
            prefs.put("BKP",jTextField6.getText());  
            prefs.putBoolean("DAILYBKP", jRadioButton1.isSelected());
            prefs.putBoolean("WEEKLYBKP", jRadioButton2.isSelected());
            prefs.putBoolean("BIWEEKLYBKP", jRadioButton3.isSelected());
            prefs.putBoolean("BKPCloud", jRadioButton6.isSelected());
            prefs.putBoolean("AUTOSEND", jCheckBox5.isSelected());           
            // The class name, not the display name, is stored, since main passes it straight to
            // setLookAndFeel.
            prefs.put("THEME", available[jComboBox3.getSelectedIndex()].getClassName());
        }        
    }//GEN-LAST:event_jMenuItem7ActionPerformed

    /**
     * Writes the list to MyProductsList.txt inside a chosen folder, in the same format as backup
     * and upload, and reports the full path on success. An existing file of that name is
     * overwritten.
     */
    private void jMenuItem9ActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jMenuItem9ActionPerformed
    
        jFileChooser1.setDialogTitle(bundle.getString("save_dialog_title"));  
        jFileChooser1.setAcceptAllFileFilterUsed(false); 
        jFileChooser1.setDialogType(JFileChooser.SAVE_DIALOG);
        // Folders only, since the file name is fixed below.
        jFileChooser1.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        
        if (jFileChooser1.showSaveDialog(null) == JFileChooser.APPROVE_OPTION) {
            String aux = "";
            // Example: choosing "/home/u/docs" gives "/home/u/docs/MyProductsList.txt" on a system
            // whose separator is "/".
            String o = jFileChooser1.getSelectedFile() + File.separator + "MyProductsList.txt";
      
            for (Product p : plist) {         
                aux += p.GetURL() + (p.GetCategory() == null ? "" : ";" + p.GetCategory()) + "\n";
            }
                        
            try {
                // Trimmed so the file does not end with a newline; the text is written in the
                // platform default charset.
                FileUtils.writeStringToFile(new File(o), aux.trim());
                JOptionPane.showMessageDialog(null, bundle.getString("export_ok_text") + " " + o, bundle.getString("export_ok_title"), JOptionPane.INFORMATION_MESSAGE);
            }catch (IOException | HeadlessException ex) {
                JOptionPane.showMessageDialog(null, bundle.getString("export_error_text"), bundle.getString("input_error_title"), JOptionPane.ERROR_MESSAGE);
            }
        }        
    }//GEN-LAST:event_jMenuItem9ActionPerformed

    /**
     * Lets the user pick a list file and starts importing it; the import runs in the background
     * and appends to the current list.
     */
    private void jMenuItem10ActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jMenuItem10ActionPerformed
        
        jFileChooser1.setDialogTitle(bundle.getString("open_dialog_title"));  
        jFileChooser1.setAcceptAllFileFilterUsed(false);   
        jFileChooser1.setFileFilter(new FileNameExtensionFilter("Products List file (*.txt)","txt"));    
        jFileChooser1.setDialogType(JFileChooser.OPEN_DIALOG);
        // Folders can be selected as well; reading a folder fails in importListFromFile and shows
        // its read-error message.
        jFileChooser1.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
        
        if (jFileChooser1.showOpenDialog(null) == JFileChooser.APPROVE_OPTION) {
            // Only the approve result starts an import; cancel does nothing.
            importListFromFile(jFileChooser1.getSelectedFile());
        }        
    }//GEN-LAST:event_jMenuItem10ActionPerformed

    /**
     * The sort the user sees becomes the stored order before the list is saved.
     */
    private void formWindowClosing(java.awt.event.WindowEvent evt) {//GEN-FIRST:event_formWindowClosing
        SaveListOrder();
        SaveProductsList();
    }//GEN-LAST:event_formWindowClosing

    /**
     * Shows the about dialog with the icon, the number and names of supported shops and the
     * disclaimer. It has two buttons; the first, index 0 equal to YES_OPTION, opens the program's
     * web page and the second, preselected, closes the dialog.
     */
    private void jMenuItem8ActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jMenuItem8ActionPerformed
        String[] options = new String[]{bundle.getString("opt1"),bundle.getString("opt2")};
        // The HTML text is rendered by the option pane's label; the icon is referenced through the
        // resource URL of icon.png.
        switch (JOptionPane.showOptionDialog(null, "<html><body>" +
                "<center><i>" + bundle.getString("info3") + "</i><br />" +
                "<img src='" + this.getClass().getResource("icon.png") + "' /><br />" +
                bundle.getString("info1") + " Grey Fox " +
                "<br />(<a href='http://www.pricewatch.example'>http://www.pricewatch.example</a>)</center><br />" +
                "<br /><span style='color: red;'>" + supported_shops.length + " " + bundle.getString("info2") + "</span>" +
                "<p style='width: 500px;'>" + supported_shops_string + ".</p>" +
                "<br /><span style='color: red;'>Disclaimer:</span><br />" +
                "<p style='width: 500px;'>" + bundle.getString("disclaimer") + "</p>" +
                "<br /></body></html>", 
                AppTitle + " v" + AppVer, JOptionPane.DEFAULT_OPTION,
                JOptionPane.PLAIN_MESSAGE, null, options, options[1])){
            // Index 0 is the first button, which opens the page through openInBrowser.
            case JOptionPane.YES_OPTION:
                openInBrowser("http://www.pricewatch.example/Timmy.php");
                break;
            default:
                break;
        }
    }//GEN-LAST:event_jMenuItem8ActionPerformed

    /**
     * Runs the update check on a worker thread and shows the result for each code: 0 up to date, 1
     * newer version, anything else an error.
     */
    private void jMenuItem11ActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jMenuItem11ActionPerformed
        Runnable r = new Runnable(){
          @Override
          public void run(){
            SwingUtilities.invokeLater(new Runnable() {
                  public void run() {
                    jProgressBar1.setString(bundle.getString("pbar3"));
                    jProgressBar1.setMaximum(1);
                    jProgressBar1.setValue(0);
                    // Disabled because this job has no loop that could read stopTH.
                    WaitButton.setEnabled(false);
                    dialog.setVisible(true);
                  }
              });
            // The bar's maximum is 1 and it is not advanced; it only carries the message while the
            // request runs.
            switch (CheckForUpdates()){
                case 0:
                    JOptionPane.showMessageDialog(null, bundle.getString("no_updates"), bundle.getString("updates"), JOptionPane.INFORMATION_MESSAGE);
                    break;
                case 1:
                    JOptionPane.showMessageDialog(null, bundle.getString("update_available"), bundle.getString("updates"), JOptionPane.INFORMATION_MESSAGE);
                    break;
                default:
                    JOptionPane.showMessageDialog(null, bundle.getString("updates_error"), bundle.getString("updates"), JOptionPane.ERROR_MESSAGE);
                    break;
            }
            SwingUtilities.invokeLater(new Runnable() {
                  public void run() {
                    jProgressBar1.setString("");
                    WaitButton.setEnabled(true);
                    dialog.setVisible(false);
                  }
              });
          }
        };
        Thread th = new Thread(r);
        th.start();
    }//GEN-LAST:event_jMenuItem11ActionPerformed

    /**
     * Explains the WEB setting next to its text field; the value itself is saved by the settings
     * dialog.
     */
    private void jButton1ActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButton1ActionPerformed
        
        JOptionPane.showMessageDialog(null, bundle.getString("WEB_info"), bundle.getString("info_text"), JOptionPane.INFORMATION_MESSAGE);
        
    }//GEN-LAST:event_jButton1ActionPerformed

    /**
     * Makes the current sort the stored order, then rebuilds the table, which now shows plist in
     * that order without any active sort.
     */
    private void jMenuItem12ActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jMenuItem12ActionPerformed
        SaveListOrder();
        JOptionPane.showMessageDialog(null, bundle.getString("order_saved"), bundle.getString("export_ok_title"), JOptionPane.INFORMATION_MESSAGE);
        // The new model and sorter show rows in plist order, which equals the order just saved.
        FillTable();
    }//GEN-LAST:event_jMenuItem12ActionPerformed

    /**
     * Shows jBug with a single send button at index 0, then sends the report on a worker thread
     * when the text is not empty. The shop chosen in jComboBox1 goes into the subject and the text
     * area into the body.
     */
    private void jMenuItem13ActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jMenuItem13ActionPerformed
 
        if (JOptionPane.showOptionDialog(null, jBug, bundle.getString("bug_title"), JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE, null, new String[] {bundle.getString("bug_send")}, 0) == 0){
            // Empty text is refused with a message and nothing is sent.
            if (jTextArea2.getText().length()>0){
                Runnable r = new Runnable(){
                    @Override
                    public void run(){
                        SwingUtilities.invokeLater(new Runnable() {
                            public void run() {
                             jProgressBar1.setString(bundle.getString("pbar5"));
                             jProgressBar1.setMaximum(1);
                             jProgressBar1.setValue(0);
                             WaitButton.setEnabled(false);
                             dialog.setVisible(true);
                            }
                        });
                        // The bar is set to 1 in both outcomes, so it reads full while the result
                        // message is shown.
                        if (SendBugReport(jComboBox1.getSelectedItem().toString(),jTextArea2.getText())){
                            jProgressBar1.setValue(1);
                            JOptionPane.showMessageDialog(null, bundle.getString("bug_ok"), bundle.getString("bug_title"), JOptionPane.INFORMATION_MESSAGE);
                        }else{
                            jProgressBar1.setValue(1);
                            JOptionPane.showMessageDialog(null, bundle.getString("bug_error"), bundle.getString("bug_title"), JOptionPane.ERROR_MESSAGE);
                        }                    
                        SwingUtilities.invokeLater(new Runnable() {
                            public void run() {
                                jProgressBar1.setString("");
                                WaitButton.setEnabled(true);
                                dialog.setVisible(false);
                            }
                        });
                    }
                };
                Thread th = new Thread(r);
                th.start(); 
            }else{
                JOptionPane.showMessageDialog(null, bundle.getString("bug_no_text"), bundle.getString("bug_title"), JOptionPane.ERROR_MESSAGE);
            }       
        }       
       
    }//GEN-LAST:event_jMenuItem13ActionPerformed

    /**
     * Imports products from a wishlist page given in jTextField2. The page is fetched with jsoup;
     * the elements with class productImage are used, or failing those the h5 elements, and the
     * first element in each that carries an href gives the link. Each link goes to AddNewProduct
     * with the optional label, and the number added is shown at the end, including when an error
     * occurred.
     */
    private void jMenuItem14ActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jMenuItem14ActionPerformed
        
        jTextField2.setText("");
        jTextField3.setText("");
        jCheckBox2.setSelected(false);
        // Runs only on the import button, index 0, and when the URL field is not empty.
        if (JOptionPane.showOptionDialog(null, jInputWishList, bundle.getString("MainJFrame.jMenu3.text"), JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE, null, new String[] {bundle.getString("import")}, 0) == 0 && !jTextField2.getText().equalsIgnoreCase("")){
            Runnable r = new Runnable(){
                @Override
                public void run(){
                SwingUtilities.invokeLater(new Runnable() {
                      public void run() {
                        jProgressBar1.setString(bundle.getString("pbar4"));
                        jProgressBar1.setMaximum(1);
                        jProgressBar1.setValue(0);
                        WaitButton.setEnabled(true);
                        dialog.setVisible(true);
                      }
                  });
                // Counts only links that returned "OK", which is the number shown in the final
                // message.
                int linknumber = 0;
                try{
                    // A 10000 ms timeout; failure to fetch or parse goes to the catch below and
                    // shows the wishlist error.
                    Document doc = Jsoup.connect(jTextField2.getText()).timeout(10000).get();
                    // The first and preferred layout: product image blocks that wrap the product
                    // link.
                    Elements content = doc.getElementsByClass("productImage"); 
                    if (content.isEmpty()){
                        // The fallback layout: h5 headings; if neither exists an error is shown
                        // and the count below stays 0.
                        content = doc.getElementsByTag("h5"); 
                        if (content.isEmpty()){JOptionPane.showMessageDialog(null, bundle.getString("wishlistAMAZONerror"), bundle.getString("input_error_title"), JOptionPane.ERROR_MESSAGE);}
                    }                        
                    if (!content.isEmpty()){
                        jProgressBar1.setMaximum(content.size());
                        String et = (jCheckBox2.isSelected() ? jTextField3.getText() : null);
                        stopTH = false;
                        for (int i=0;i<content.size();i++){
                            if (stopTH){stopTH = false;break;}
                            jProgressBar1.setValue(i);
                            // getElementsByAttribute searches the element and its descendants, so
                            // the first match may be the element itself.
                            Elements href = content.get(i).getElementsByAttribute("href");
                            if (href.size() > 0){
                                // absUrl resolves relative links against the page address and
                                // gives "" when it cannot, which then matches no shop.
                                String link = href.get(0).absUrl("href");
                                if (link != null){
                                    // Added products take their price and name from the shop right
                                    // now, one by one, so large lists take one fetch per link.
                                    String result = AddNewProduct(link,et);
                                    if (result.equals("OK")){
                                        linknumber++;
                                    }else{
                                        if (prefs.getBoolean("AUTOSEND", true)){
                                            // Unmatched links ("???") are skipped silently here,
                                            // unlike the manual import, which warns about each.
                                            if (!result.equals("???")){SendErrorReport("Link that gives error: " + link + "\n\nStack trace:\n" + result);}
                                        }
                                    }
                                }                            
                            }
                        }                                                
                    }                                
                }catch(Exception ex){                  
                    JOptionPane.showMessageDialog(null, bundle.getString("wishlistAMAZONerror"), bundle.getString("input_error_title"), JOptionPane.ERROR_MESSAGE);
                } 
                FillTable();
                // Always shown, so a failed fetch ends with both the error and a count of 0.
                JOptionPane.showMessageDialog(null, String.valueOf(linknumber) + " " + bundle.getString("wishlistOK"));                
                SwingUtilities.invokeLater(new Runnable() {
                      public void run() {
                        jProgressBar1.setString("");
                        WaitButton.setEnabled(true);
                        dialog.setVisible(false);
                      }
                });
              }
            };
            Thread th = new Thread(r);
            th.start();
        }
        
    }//GEN-LAST:event_jMenuItem14ActionPerformed

    /**
     * Puts the clipboard text, followed by a newline, into the wishlist URL field; an empty
     * clipboard leaves the field unchanged.
     */
    private void jButton2ActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButton2ActionPerformed
        
        String text = Paste();
        if (text != null) {jTextField2.setText(text + "\n");}
        
    }//GEN-LAST:event_jButton2ActionPerformed

    /**
     * Appends the clipboard text and a newline to the link area, so several pastes produce one
     * link per line, as the add loop expects.
     */
    private void jButton4ActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButton4ActionPerformed
        
        String text = Paste();
        if (text != null) {jTextArea1.setText(jTextArea1.getText() + text + "\n");}
        
    }//GEN-LAST:event_jButton4ActionPerformed

    /**
     * The second wishlist import; it works like jMenuItem14ActionPerformed but takes links from
     * elements with class btn_visit_store and has no fallback layout.
     */
    private void jMenuItem15ActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jMenuItem15ActionPerformed

        jTextField2.setText("");
        jTextField3.setText("");
        jCheckBox2.setSelected(false);
        if (JOptionPane.showOptionDialog(null, jInputWishList, bundle.getString("MainJFrame.jMenu3.text"), JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE, null, new String[] {bundle.getString("import")}, 0) == 0 && !jTextField2.getText().equalsIgnoreCase("")){
            Runnable r = new Runnable(){
                @Override
                public void run(){
                    SwingUtilities.invokeLater(new Runnable() {
                          public void run() {
                            jProgressBar1.setString(bundle.getString("pbar4"));
                            jProgressBar1.setMaximum(1);
                            jProgressBar1.setValue(0);
                            WaitButton.setEnabled(true);
                            dialog.setVisible(true);
                          }
                      });
                    int linknumber = 0;
                    try{
                        Document doc = Jsoup.connect(jTextField2.getText()).timeout(10000).get();
                        // Only this class is tried; a page without it shows the wishlist error,
                        // and the count message then reports 0.
                        Elements content = doc.getElementsByClass("btn_visit_store"); 
                        if (!content.isEmpty()){
                            jProgressBar1.setMaximum(content.size());
                            String et = (jCheckBox2.isSelected() ? jTextField3.getText() : null);
                            stopTH = false;
                            for (int i=0;i<content.size();i++){
                                if (stopTH){stopTH = false;break;}
                                jProgressBar1.setValue(i);
                                Elements href = content.get(i).getElementsByAttribute("href");
                                if (href.size() > 0){
                                    String link = href.get(0).absUrl("href");
                                    if (link != null){
                                        String result = AddNewProduct(link,et);
                                        if (result.equals("OK")){
                                            linknumber++;
                                        }else{
                                            if (prefs.getBoolean("AUTOSEND", true)){
                                                if (!result.equals("???")){SendErrorReport("Link that gives error: " + link + "\n\nStack trace:\n" + result);} 
                                            }
                                        }
                                    }                            
                                }
                            }
                        }else{
                            // Same message as for a failed fetch, so the user cannot tell the two
                            // cases apart from it.
                            JOptionPane.showMessageDialog(null, bundle.getString("wishlistAMAZONerror"), bundle.getString("input_error_title"), JOptionPane.ERROR_MESSAGE);
                        }                               
                    }catch(Exception ex){                          
                        JOptionPane.showMessageDialog(null, bundle.getString("wishlistAMAZONerror"), bundle.getString("input_error_title"), JOptionPane.ERROR_MESSAGE);
                    } 
                    FillTable();
                    JOptionPane.showMessageDialog(null, String.valueOf(linknumber) + " " + bundle.getString("wishlistOK"));                    
                    SwingUtilities.invokeLater(new Runnable() {
                          public void run() {
                              jProgressBar1.setString("");
                              WaitButton.setEnabled(true);
                              dialog.setVisible(false);
                          }
                      });
                  }
              };
              Thread th = new Thread(r);
              th.start();
        }

    }//GEN-LAST:event_jMenuItem15ActionPerformed

    /**
     * Picks the local backup folder and shows its absolute path; the value is saved as BKP only
     * when the settings dialog is saved.
     */
    private void jButton22ActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButton22ActionPerformed
        
        jFileChooser1.setDialogTitle(bundle.getString("backup_dialog_title"));  
        jFileChooser1.setAcceptAllFileFilterUsed(false); 
        jFileChooser1.setDialogType(JFileChooser.SAVE_DIALOG);
        jFileChooser1.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        
        if (jFileChooser1.showSaveDialog(null) == JFileChooser.APPROVE_OPTION) {
            // The absolute path is what BackupList later joins with the file name.
            jTextField6.setText(jFileChooser1.getSelectedFile().getAbsolutePath());
        }        
        
    }//GEN-LAST:event_jButton22ActionPerformed

    /**
     * Runs the Dropbox authorization on a worker thread: it starts a no-redirect web flow, shows
     * the authorize URL in jDropbox, and after confirmation exchanges the code pasted into
     * jTextField11 for an access token. On success the account display name is shown and stored as
     * DBUser and the token as DBToken; a DbxException shows an error and stores nothing.
     */
    private void jButton27ActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButton27ActionPerformed
        
        Runnable r = new Runnable(){
            @Override
            public void run(){
            SwingUtilities.invokeLater(new Runnable() {
                  public void run() {
                    jProgressBar1.setString(bundle.getString("pbar7"));
                    jProgressBar1.setMaximum(1);
                    jProgressBar1.setValue(0);
                    WaitButton.setEnabled(false);
                    dialog.setVisible(true);
                  }
              });
            final String APP_KEY = "YOUR_DROPBOX_APP_KEY";
            final String APP_SECRET = "YOUR_DROPBOX_APP_SECRET";       
            // The app credentials identify the program to Dropbox; they are distinct from the
            // per-user token obtained below.
            DbxAppInfo appInfo = new DbxAppInfo(APP_KEY, APP_SECRET);
            DbxRequestConfig config = new DbxRequestConfig("JavaTutorial/1.0", Locale.getDefault().toString());
            DbxWebAuthNoRedirect webAuth = new DbxWebAuthNoRedirect(config, appInfo);            
            // start() returns the page the user must visit to approve access and obtain the code.
            String authorizeUrl = webAuth.start();
            jTextField10.setText(authorizeUrl);
            // Confirmation is index 0; closing the dialog skips the exchange and leaves the stored
            // token as it was.
            if (JOptionPane.showOptionDialog(null, jDropbox, "", JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE, null, new String[] {bundle.getString("dropbox_confirm")}, 0) == 0){
                try {
                    // finish exchanges the pasted code for the token; a wrong or reused code
                    // raises DbxException.
                    DbxAuthFinish authFinish = webAuth.finish(jTextField11.getText());                   
                    final String accessToken = authFinish.accessToken;
                    DbxClient client = new DbxClient(config, accessToken);
                    jTextField9.setText(client.getAccountInfo().displayName);
                    // DBUser and DBToken are written together, so a stored token always comes with
                    // the name shown in settings.
                    prefs.put("DBUser", client.getAccountInfo().displayName);
                    prefs.put("DBToken", accessToken);
                    JOptionPane.showMessageDialog(null, bundle.getString("dropbox_auth_ok"), bundle.getString("export_ok_title"), JOptionPane.INFORMATION_MESSAGE);                    
                } catch (DbxException ex) {
                    JOptionPane.showMessageDialog(null, bundle.getString("dropbox_auth_error"), bundle.getString("input_error_title"), JOptionPane.ERROR_MESSAGE);
                }         
            } 

            SwingUtilities.invokeLater(new Runnable() {
                  public void run() {
                    jProgressBar1.setString("");
                    WaitButton.setEnabled(true);
                    dialog.setVisible(false);
                  }
              });
          }
        };
        Thread th = new Thread(r);
        th.start();        
        
    }//GEN-LAST:event_jButton27ActionPerformed

    /**
     * Pastes the authorization code; with nothing usable on the clipboard, Paste returns null and
     * the field is set from that.
     */
    private void jButton25ActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButton25ActionPerformed
        jTextField11.setText(Paste());
    }//GEN-LAST:event_jButton25ActionPerformed

    /**
     * Copies the authorize URL so it can be opened in any browser by hand.
     */
    private void jButton26ActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButton26ActionPerformed
        try {
            Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
            clipboard.setContents(new StringSelection(jTextField10.getText()), null);
        }catch (Exception ex) {
            JOptionPane.showMessageDialog(null, bundle.getString("clipboard_error"), bundle.getString("error_title"), JOptionPane.ERROR_MESSAGE);            
        }
    }//GEN-LAST:event_jButton26ActionPerformed

    /**
     * Opens the authorize URL; openInBrowser ignores text that is not an http or https link, such
     * as an empty field.
     */
    private void jButton23ActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButton23ActionPerformed
        openInBrowser(jTextField10.getText());
    }//GEN-LAST:event_jButton23ActionPerformed

    /**
     * Downloads Timmy.txt from Dropbox and appends its links to the list. Without a stored token
     * it clears DBUser and shows an error; otherwise the download and the start of the import run
     * on a worker thread.
     */
    private void jMenuItem17ActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jMenuItem17ActionPerformed
        
        // Only an absent token is refused here; a token that is present but no longer valid fails
        // inside DropboxDownload and shows the download error.
        if (prefs.get("DBToken", null) == null){
            prefs.put("DBUser", "");
            JOptionPane.showMessageDialog(null, bundle.getString("dropbox_no_auth"), bundle.getString("input_error_title"), JOptionPane.ERROR_MESSAGE);                   
        }else{            
            Runnable r = new Runnable(){
                @Override
                public void run(){
                SwingUtilities.invokeLater(new Runnable() {
                      public void run() {
                        jProgressBar1.setString(bundle.getString("pbar6"));
                        jProgressBar1.setMaximum(1);
                        jProgressBar1.setValue(0);
                        WaitButton.setEnabled(false);
                        dialog.setVisible(true);
                      }
                  });
                  // On success the wait dialog is hidden right away while the import thread
                  // started by DropboxDownload shows its own progress.
                  if (!DropboxDownload()){
                    JOptionPane.showMessageDialog(null, bundle.getString("dropbox_download_error"), bundle.getString("input_error_title"), JOptionPane.ERROR_MESSAGE);
                  }
                  SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                          jProgressBar1.setString("");
                          WaitButton.setEnabled(true);
                          dialog.setVisible(false);
                        }
                 });
                }
            };
            Thread th = new Thread(r);
            th.start();
        }
        
    }//GEN-LAST:event_jMenuItem17ActionPerformed

    /**
     * Asks for confirmation, checks that a token is stored, and then uploads the list to Dropbox
     * on a worker thread, reporting success or failure.
     */
    private void jMenuItem16ActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jMenuItem16ActionPerformed
        
        if (JOptionPane.showConfirmDialog(null, bundle.getString("dropbox_upload_question"), "", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) == JOptionPane.YES_OPTION){
            // Same check as the download: an absent token clears DBUser and stops here.
            if (prefs.get("DBToken", null) == null){
                prefs.put("DBUser", "");
                JOptionPane.showMessageDialog(null, bundle.getString("dropbox_no_auth"), bundle.getString("input_error_title"), JOptionPane.ERROR_MESSAGE);                   
            }else{
                Runnable r = new Runnable(){
                  @Override
                  public void run(){
                    SwingUtilities.invokeLater(new Runnable() {
                          public void run() {
                            jProgressBar1.setString(bundle.getString("pbar7"));
                            jProgressBar1.setMaximum(1);
                            jProgressBar1.setValue(0);
                            WaitButton.setEnabled(false);
                            dialog.setVisible(true);
                          }
                      });
                      // DropboxUpload decides success by comparing revisions before and after the
                      // upload.
                      if (!DropboxUpload()){
                        JOptionPane.showMessageDialog(null, bundle.getString("dropbox_upload_error"), bundle.getString("input_error_title"), JOptionPane.ERROR_MESSAGE);
                      }else{
                        JOptionPane.showMessageDialog(null, bundle.getString("dropbox_upload_ok"), bundle.getString("export_ok_title"), JOptionPane.INFORMATION_MESSAGE);   
                      }
                      SwingUtilities.invokeLater(new Runnable() {
                            public void run() {
                              jProgressBar1.setString("");
                              WaitButton.setEnabled(true);
                              dialog.setVisible(false);
                            }
                     });
                  }
                };
                Thread th = new Thread(r);
                th.start();            
            }            
        }      
    }//GEN-LAST:event_jMenuItem16ActionPerformed
    
    /**
     * Removes duplicate products, where two URLs count as duplicates when either contains the
     * other, and then reports how many were removed. Entry i is marked null when any other
     * non-null entry matches it, so of each matching pair the earlier entry goes and the later
     * stays. Trace: [A, B, A2] with A2 equal to A: i=0 matches k=2 and is marked; i=1 matches
     * nothing; i=2 skips the null at k=0 and is kept, leaving [B, A2] and a count of 1.
     */
    private void jMenuItem18ActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jMenuItem18ActionPerformed
        
        ArrayList<Product> paux = new ArrayList<>(0);  
        int b = plist.size();      
        for (int i=0;i<plist.size();i++){        
            Product p1 = plist.get(i);
            for (int k=0;k<plist.size();k++){
                Product p2 = plist.get(k);
                // Substring containment also pairs URLs that only differ by a suffix, for example
                // ".../123" and ".../1234". p1 is never null here, since only index i is marked
                // during pass i.
                if ((p2 != null)&&((p1.url.contains(p2.url)||(p2.url.contains(p1.url)))&&(k != i))){
                    plist.set(i, null);
                    break;
                }
            }
        }       
        // Copies the survivors in their original order into the new list.
        for (Product plist1 : plist) {
            if (plist1 != null) {
                paux.add(plist1);
            }
        }
        plist = paux;
        // b was taken before any marking, so f is the number of entries removed.
        int f = b - plist.size();
        JOptionPane.showMessageDialog(null, f + " " + bundle.getString("Duplicate"), "", JOptionPane.INFORMATION_MESSAGE); 
        FillTable();
    }//GEN-LAST:event_jMenuItem18ActionPerformed

    private void jComboBox3ItemStateChanged(java.awt.event.ItemEvent evt) {//GEN-FIRST:event_jComboBox3ItemStateChanged
        
    }//GEN-LAST:event_jComboBox3ItemStateChanged

    private void jComboBox3ActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jComboBox3ActionPerformed

    }//GEN-LAST:event_jComboBox3ActionPerformed

    /**
     * Shows the license text from the bundle in a label 500 pixels wide.
     */
    private void jMenuItem19ActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jMenuItem19ActionPerformed
        JOptionPane.showMessageDialog(null, "<html><p style='width: 500px;'>" + bundle.getString("license") + "</p></html>", bundle.getString("MainJFrame.jMenuItem19.text"), JOptionPane.INFORMATION_MESSAGE);
    }//GEN-LAST:event_jMenuItem19ActionPerformed

    /**
     * Renders cells whose value is a JLabel by returning that label itself, made opaque and
     * coloured with the table's selection or normal background; other values get the default
     * renderer. FillTable stores these labels for the store, price and availability columns and
     * registers this class for JLabel.class.
     */
    public class LabelRenderer extends DefaultTableCellRenderer {
 
	public Component getTableCellRendererComponent(
            JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
            // The label object from the model is the component that gets painted, so each paint
            // changes the font and colours of that stored label.
            if (value instanceof JLabel) {
                JLabel label = (JLabel) value;
                Font f = label.getFont();
                // Clears only the bold bit and keeps the rest of the style. Example: BOLD|ITALIC
                // (3) becomes ITALIC (2).
                label.setFont(f.deriveFont(f.getStyle() & ~Font.BOLD));                     
                label.setOpaque(true);
                // Opaque so the background is painted, which makes selected rows look the same in
                // label and text columns.
                label.setBackground(isSelected ? table.getSelectionBackground() : table.getBackground());
                return label;
            }else{
                // Plain strings (name, old price, label) fall through to the normal text renderer.
                return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row,
                        column);
            }
	}
    }
    /**
     * Rebuilds the whole table from plist. Model row i is plist.get(i); the columns are name,
     * store icon, price, old price, availability and the editable label. It installs a new model,
     * renderers, row sorter, widths, an edit listener that writes labels back to plist and a fresh
     * right-click menu, and swaps the previous popup listener for the new one. Any sort and
     * selection in the view are lost, and the workers call it from their own threads as well as
     * from the event thread.
     */
    private void FillTable(){
        // The header keys are in the order col1, col2, col3, col4, col6, col5: the availability
        // column uses col6 and the label column col5.
        String[] columnNames = new String[] {bundle.getString("col1"),bundle.getString("col2"),bundle.getString("col3"),bundle.getString("col4"),bundle.getString("col6"),bundle.getString("col5")};
        // One row per product and six cells per row; cells left unset stay null and show blank.
        Object[][] data = new Object[(plist.size())][columnNames.length];
        for(int i=0;i<plist.size();i++){
            Product p = plist.get(i);
            JLabel lstore = new JLabel();
            // GetStore() returns a short key rather than the display name; each case puts the
            // matching icon and tooltip into column 1.
            switch (p.GetStore()) {
                case "Amazon":
                    lstore.setToolTipText("Amazon");
                    lstore.setIcon(icon_amazon);
                    lstore.setHorizontalAlignment(JLabel.CENTER);
                    data[i][1] = lstore;
                    break;
                case "Base":
                    lstore.setToolTipText("Base.com");
                    lstore.setIcon(icon_base);
                    lstore.setHorizontalAlignment(JLabel.CENTER);
                    data[i][1] = lstore;
                    break;
                case "BestBuy":
                    lstore.setToolTipText("BestBuy.com");
                    lstore.setIcon(icon_bestbuy);
                    lstore.setHorizontalAlignment(JLabel.CENTER);
                    data[i][1] = lstore;
                    break;
                case "ConsolePlanet":
                    lstore.setToolTipText("ConsolePlanet.it");
                    lstore.setIcon(icon_consoleplanet);
                    lstore.setHorizontalAlignment(JLabel.CENTER);
                    data[i][1] = lstore;
                    break;
                case "Ebay":
                    lstore.setToolTipText("Ebay");
                    lstore.setIcon(icon_ebay);
                    lstore.setHorizontalAlignment(JLabel.CENTER);
                    data[i][1] = lstore;
                    break;
                case "Fnac":
                    lstore.setToolTipText("Fnac");
                    lstore.setIcon(icon_fnac);
                    lstore.setHorizontalAlignment(JLabel.CENTER);
                    data[i][1] = lstore;
                    break;
                case "Gamestop":
                    lstore.setToolTipText("Gamestop");
                    lstore.setIcon(icon_gamestop);
                    lstore.setHorizontalAlignment(JLabel.CENTER);
                    data[i][1] = lstore;
                    break;
                case "Gamecouk":
                    lstore.setToolTipText("Game.co.uk");
                    lstore.setIcon(icon_gamecouk);
                    lstore.setHorizontalAlignment(JLabel.CENTER);
                    data[i][1] = lstore;
                    break;
                case "GreenManGaming":
                    lstore.setToolTipText("GreenManGaming.com");
                    lstore.setIcon(icon_greenmangaming);
                    lstore.setHorizontalAlignment(JLabel.CENTER);
                    data[i][1] = lstore;
                    break;
                case "InMondadori":
                    lstore.setToolTipText("InMondadori.it");
                    lstore.setIcon(icon_inmondadori);
                    lstore.setHorizontalAlignment(JLabel.CENTER);
                    data[i][1] = lstore;
                    break;
                case "LaFeltrinelli":
                    lstore.setToolTipText("LaFeltrinelli.it");
                    lstore.setIcon(icon_lafeltrinelli);
                    lstore.setHorizontalAlignment(JLabel.CENTER);
                    data[i][1] = lstore;
                    break;
                case "Multiplayer":
                    lstore.setToolTipText("Multiplayer.com");
                    lstore.setIcon(icon_multiplayer);
                    lstore.setHorizontalAlignment(JLabel.CENTER);
                    data[i][1] = lstore;
                    break;
                case "Pixmania":
                    lstore.setToolTipText("Pixmania");
                    lstore.setIcon(icon_pixmania);
                    lstore.setHorizontalAlignment(JLabel.CENTER);
                    data[i][1] = lstore;
                    break;
                case "PlayAsia":
                    lstore.setToolTipText("Play-Asia.com");
                    lstore.setIcon(icon_playasia);
                    lstore.setHorizontalAlignment(JLabel.CENTER);
                    data[i][1] = lstore;
                    break;
                case "PSStore":
                    lstore.setToolTipText("PlayStation Store");
                    lstore.setIcon(icon_psstore);
                    lstore.setHorizontalAlignment(JLabel.CENTER);
                    data[i][1] = lstore;
                    break;
                case "Shiritori":
                    lstore.setToolTipText("ShiritoriFigures.it");
                    lstore.setIcon(icon_shiritori);
                    lstore.setHorizontalAlignment(JLabel.CENTER);
                    data[i][1] = lstore;
                    break;
                case "ShopTo":
                    lstore.setToolTipText("ShopTo.net");
                    lstore.setIcon(icon_shopto);
                    lstore.setHorizontalAlignment(JLabel.CENTER);
                    data[i][1] = lstore;
                    break;
                case "Steam":
                    lstore.setToolTipText("Steam");
                    lstore.setIcon(icon_steam);
                    lstore.setHorizontalAlignment(JLabel.CENTER);
                    data[i][1] = lstore;
                    break;
                case "Videogamesplus":
                    lstore.setToolTipText("Videogamesplus.ca");
                    lstore.setIcon(icon_videogamesplus);
                    lstore.setHorizontalAlignment(JLabel.CENTER);
                    data[i][1] = lstore;
                    break;
                case "Zavvi":
                    lstore.setToolTipText("Zavvi.com");
                    lstore.setIcon(icon_zavvi);
                    lstore.setHorizontalAlignment(JLabel.CENTER);
                    data[i][1] = lstore;
                    break;
                // An unknown store key leaves column 1 null, so that row shows no icon.
                default:
                    break;
            }
            // The name is plain text in column 0, drawn by the default renderer.
            data[i][0] = p.GetName();
            
            // Currency codes become symbols and all spaces are removed. Example: "12,99 EUR"
            // becomes "12,99 €" and then "12,99€"; a null price becomes "".
            String aux = (p.GetPrice() == null ? "" : p.GetPrice().replace("EUR", "€").replace("GBP", "£").replace("USD", "$").replace(" ", ""));
            JLabel lprice = new JLabel();
            try {
                // Encodes with the default charset and decodes as UTF-8; when the default is UTF-8
                // the text comes back unchanged.
                lprice.setText(new String(aux.getBytes(), "UTF-8"));
            } catch (Exception ex){
                lprice.setText(aux);
            }
            lprice.setToolTipText(aux);
            lprice.setHorizontalAlignment(JLabel.CENTER);
            // With RED on (default on), a price that differs from the old price, ignoring case, is
            // shown in red. A null price has nothing to show.
            if (prefs.getBoolean("RED", true)){
                if (p.GetPrice() != null && !p.GetPrice().equalsIgnoreCase(p.GetOldPrice())){
                    lprice.setForeground(Color.red);
                }
            }
            // The price column holds a JLabel so it can carry the colour and tooltip set above.
            data[i][2] = lprice;
            
            // The old price gets the same currency and space rewriting but is stored as a plain
            // String for the centred renderer of column 3.
            aux = (p.GetOldPrice() == null ? "" : p.GetOldPrice().replace("EUR", "€").replace("GBP", "£").replace("USD", "$").replace(" ", ""));
            try {
                data[i][3] = new String(aux.getBytes(), "UTF-8");
            } catch (Exception ex){
                data[i][3] = aux;
            }            
                    
            JLabel lavail = new JLabel();    
            lavail.setText(p.GetAvailabilityText());
            lavail.setToolTipText(p.GetAvailabilityText());
            // Availability codes map to colours: -1 red, 0 orange (255,153,0), 1 forest green
            // (34,139,34), and any other code black.
            switch (p.GetAvailabilityCode()) {
                case -1:
                    lavail.setForeground(Color.RED);
                    break;
                case 0:
                    lavail.setForeground(new Color(255,153,0));
                    break;
                case 1:
                    lavail.setForeground(new Color(34,139,34));
                    break;
                default:
                    lavail.setForeground(Color.BLACK);
                    break;
            }
            data[i][4] = lavail;

            // A null label leaves the cell empty; the edit listener stores "" rather than null
            // when a cell is cleared.
            data[i][5] = p.GetCategory();
        }                
        // Only column 5 accepts edits, and getColumnClass declares columns 1, 2 and 4 as JLabel so
        // that JTable picks LabelRenderer for them.
        DefaultTableModel model = new DefaultTableModel(data, columnNames){              
            @Override
            public boolean isCellEditable(int row, int column) {
                // Only the label column; names, prices and availability come from the shops and
                // cannot be typed in.
                return column == 5;
            }
            @Override
            public Class getColumnClass(int column) {
                // The declared classes choose the renderer per column; column 3 keeps String and
                // gets the centred renderer set below.
                switch (column) {
                    case 1 : return JLabel.class;
                    case 2 : return JLabel.class;
                    case 4 : return JLabel.class;
                    default: return String.class;
                }
            }
        };
        // Setting a model clears the selection, so menu actions always work on rows selected after
        // this rebuild.
        jTable1.setModel(model);
        
        // Registered per class, so every column declared JLabel uses it.
        jTable1.setDefaultRenderer(JLabel.class, new LabelRenderer());   
        jTable1.getTableHeader().setReorderingAllowed(false);
        // A new sorter is created with the new model, so a sort the user had applied is dropped
        // unless SaveListOrder was called first.
        jTable1.setAutoCreateRowSorter(true);
        DefaultTableCellRenderer centerRenderer = new DefaultTableCellRenderer();
        centerRenderer.setHorizontalAlignment( JLabel.CENTER );
        // Column 3 holds plain strings, which would otherwise be drawn left-aligned.
        jTable1.getColumnModel().getColumn(3 ).setCellRenderer( centerRenderer );
        // ROW defaults to 30 pixels and is limited to 20 to 100 by the settings spinner.
        jTable1.setRowHeight(prefs.getInt("ROW", 30));
        
        jTable1.getColumnModel().getColumn(0).setPreferredWidth(550);
        jTable1.getColumnModel().getColumn(1).setMinWidth(30);
        jTable1.getColumnModel().getColumn(1).setPreferredWidth(30);
        jTable1.getColumnModel().getColumn(1).setMaxWidth(30);
        jTable1.getColumnModel().getColumn(2).setPreferredWidth(120);
        jTable1.getColumnModel().getColumn(3).setPreferredWidth(120);
        jTable1.getColumnModel().getColumn(4).setPreferredWidth(300);
        jTable1.getColumnModel().getColumn(5).setPreferredWidth(200);
        // With auto-resize off the preferred widths are kept as they are: 550+30+120+120+300+200 =
        // 1320 pixels, and a wider table scrolls sideways.
        jTable1.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        
        // Writes a changed label back into the product at the model row of the event, which equals
        // its plist index. Column 5 is the only editable column, and jMenuItem6 also writes to it
        // through setValueAt.
        jTable1.getModel().addTableModelListener(new TableModelListener(){

            @Override
            public void tableChanged(TableModelEvent evt) {
                // The event carries model coordinates, so no view-to-model conversion is needed
                // here.
                int row = evt.getFirstRow();
                int column = evt.getColumn();
                TableModel model = (TableModel) evt.getSource();
                Object data = model.getValueAt(row, column);
                // A null value is stored as "", so a cleared label is exported and saved as an
                // empty string after ";".
                plist.get(row).SetCategory(data == null ? "" : data.toString());
            }
                  
        });
        
        // A new menu per rebuild, whose actions use the plist and jTable1 current when they run.
        final JPopupMenu popupMenu = new JPopupMenu();              
        JMenuItem updateItem = new JMenuItem(bundle.getString("update_selected"));
        updateItem.addActionListener(new ActionListener(){
            @Override
            public void actionPerformed(ActionEvent e){
                // Refreshes only the selected products on a worker thread, using the same history
                // rule as the full refresh.
                Runnable r = new Runnable() {
                    @Override
                    public void run() {                                                 
                        SwingUtilities.invokeLater(new Runnable() {
                            public void run() {
                                jProgressBar1.setString(bundle.getString("pbar1"));
                                // The maximum is the number of rows selected when the dialog
                                // opens.
                                jProgressBar1.setMaximum(jTable1.getSelectedRowCount());
                                jProgressBar1.setValue(0);
                                WaitButton.setEnabled(true);
                                dialog.setVisible(true);
                            }
                        });                               
                        stopTH = false;
                        // The selection is read again on every pass, so its size and order are
                        // those at that moment.
                        for (int i=0;i<jTable1.getSelectedRowCount();i++){
                            if (stopTH){
                                stopTH = false;
                                break;
                            }
                            // View row to model row to plist index, so the right product is
                            // refreshed under any sort order.
                            Product p = plist.get(jTable1.convertRowIndexToModel(jTable1.getSelectedRows()[i]));                
                            jProgressBar1.setString(bundle.getString("pbar2") + " " + p.GetName() + "...");
                            jProgressBar1.setValue(i);
                            p.UpdatePrice();
                            if (p.GetPrice() != null && !p.GetPrice().equals(p.GetOldPrice())){AddToHistory(p);}
                        } 
                        // The rebuild at the end drops the selection and any sort.
                        FillTable();                                
                        SwingUtilities.invokeLater(new Runnable() {
                            public void run() {
                                jProgressBar1.setString("");
                                WaitButton.setEnabled(true);
                                dialog.setVisible(false);
                            }
                        });
                    }
             };
             Thread th = new Thread(r);
             th.start();
            }
        });
        popupMenu.add(updateItem);
        // Shows the price history of the lead selected row in jTable2 inside HistoryPanel: each
        // date is formatted with a long date and short time in the default locale, and each price
        // with the same currency rewriting as the main table.
        JMenuItem historyItem = new JMenuItem(bundle.getString("open_history"));
        historyItem.addActionListener(new ActionListener(){
            @Override
            public void actionPerformed(ActionEvent e){
                Product p = plist.get(jTable1.convertRowIndexToModel(jTable1.getSelectedRow()));
                String[] columnNames = new String[] {bundle.getString("hcol1"),bundle.getString("hcol2")};
                // One row per history entry; an empty history shows an empty table.
                Object[][] data = new Object[(p.history.size())][columnNames.length];
                
                // The rows follow the iteration order of the history's key set.
                Date[] d = new Date[p.history.keySet().size()];
                p.history.keySet().toArray(d);
                for(int j=0;j<d.length;j++){                    
                    // Example: a German default locale shows the date with the month written out
                    // in German.
                    data[j][0] = DateFormat.getDateTimeInstance(
                            DateFormat.LONG, DateFormat.SHORT).format(d[j]);
                    // The stored price text is rewritten only for display; the history itself
                    // keeps the original text.
                    data[j][1] = p.history.get(d[j]).replace("EUR", "€").replace("GBP", "£").replace("USD", "$").replace(" ", "");
                }
                DefaultTableModel model = new DefaultTableModel(data, columnNames){              
                    @Override
                    public boolean isCellEditable(int row, int column) {
                        return false;
                    }
                };
                // A new read-only model and sorter each time, so rows can be sorted by clicking a
                // header.
                jTable2.setModel(model);
                jTable2.setDefaultRenderer(JLabel.class, new LabelRenderer());   
                jTable2.getTableHeader().setReorderingAllowed(false);
                jTable2.setAutoCreateRowSorter(true);
                DefaultTableCellRenderer centerRenderer = new DefaultTableCellRenderer();
                centerRenderer.setHorizontalAlignment( JLabel.CENTER );
                jTable2.getColumnModel().getColumn(0).setCellRenderer( centerRenderer );
                jTable2.getColumnModel().getColumn(1).setCellRenderer( centerRenderer );
                
                // The dialog blocks until its single close button is pressed.
                JOptionPane.showOptionDialog(null, HistoryPanel, bundle.getString("history_title"), JOptionPane.YES_NO_OPTION, JOptionPane.PLAIN_MESSAGE, null, new String[] {bundle.getString("history_close")}, 0);
            }
        });
        popupMenu.add(historyItem);
        
        popupMenu.addSeparator();
        // Opens each selected product's page; URLs that are not http or https are skipped by
        // openInBrowser.
        JMenuItem openItem = new JMenuItem(bundle.getString("open_link"));
        openItem.addActionListener(new ActionListener(){
            @Override
            public void actionPerformed(ActionEvent e){
                // One browser call per selected row, in the view's selection order.
                for (int i=0;i<jTable1.getSelectedRowCount();i++){
                    Product p = plist.get(jTable1.convertRowIndexToModel(jTable1.getSelectedRows()[i]));
                    openInBrowser(p.GetURL());
                }
            }
        });
        popupMenu.add(openItem);
        // Copies the links of the selected products to the clipboard.
        JMenuItem copyItem = new JMenuItem(bundle.getString("copy_link"));
        copyItem.addActionListener(new ActionListener(){
            @Override
            public void actionPerformed(ActionEvent e){
                try {
                    Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
                    // Several rows give one URL per line with a trailing newline; a single row
                    // gives the URL alone with no newline.
                    if (jTable1.getSelectedRowCount() > 1){
                        String aux = "";
                        for (int i=0;i<jTable1.getSelectedRowCount();i++){
                            Product p = plist.get(jTable1.convertRowIndexToModel(jTable1.getSelectedRows()[i]));
                            aux += p.GetURL() + "\n";
                        }
                        clipboard.setContents(new StringSelection(aux), null);
                    }else{
                        Product p = plist.get(jTable1.convertRowIndexToModel(jTable1.getSelectedRow()));  
                        clipboard.setContents(new StringSelection(p.GetURL()), null);
                    }                
                }catch (Exception ex) {
                    JOptionPane.showMessageDialog(null, bundle.getString("clipboard_error"), bundle.getString("error_title"), JOptionPane.ERROR_MESSAGE);
                    System.out.println(ex.getMessage());
                }
            }
        });
        popupMenu.add(copyItem);
        
        popupMenu.addSeparator();
        // Asks for one label and applies it to every selected product; cancel returns null and
        // changes nothing, while an empty answer sets an empty label.
        JMenuItem setLabel = new JMenuItem(bundle.getString("label_selected"));
        setLabel.addActionListener(new ActionListener(){
            @Override
            public void actionPerformed(ActionEvent e){
                String l = JOptionPane.showInputDialog(null, bundle.getString("insert_label_text"), bundle.getString("insert_label_title"), JOptionPane.QUESTION_MESSAGE);
                // Labels are written to plist directly and then shown by rebuilding the table.
                if (l != null){
                    for (int i=0;i<jTable1.getSelectedRows().length;i++){
                        int n = jTable1.convertRowIndexToModel(jTable1.getSelectedRows()[i]);
                        plist.get(n).SetCategory(l);
                    }
                    FillTable();
                }
            }
        });
        popupMenu.add(setLabel);
        
        popupMenu.addSeparator();
        // Removes the selected products after confirmation, keeping the others in their original
        // order. Example: five products with model rows 1 and 3 selected keep rows 0, 2 and 4.
        JMenuItem removeItem = new JMenuItem(bundle.getString("remove_selected"));
        removeItem.addActionListener(new ActionListener(){
            @Override
            public void actionPerformed(ActionEvent e){
                if (JOptionPane.showConfirmDialog(null, bundle.getString("sec2"), bundle.getString("sec3"), JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION){
                    ArrayList<Product> paux = new ArrayList<>(0);  
                    ArrayList<Integer> idx = new ArrayList<>(0);
                    // Model indices are collected first, since the view order and the model order
                    // can differ under sorting.
                    for (int i=0;i<jTable1.getSelectedRows().length;i++){
                        int n = jTable1.convertRowIndexToModel(jTable1.getSelectedRows()[i]);
                        idx.add(n);
                    }
                    // idx.contains(i) checks the boxed Integer, so int i is matched by value.
                    for (int i=0;i<plist.size();i++){
                        if (idx.contains(i) == false){
                            paux.add(plist.get(i));
                        }                    
                    }
                    plist.clear();
                    // plist is replaced with the filtered list before the table is rebuilt from
                    // it.
                    plist = paux;
                    FillTable();
                }
            }
        });
        popupMenu.add(removeItem);
        // Removes the listener of the previous rebuild so right-clicking shows only the newest
        // menu; on the first call the field is null, which AWT ignores.
        jTable1.removeMouseListener(popupListener);
        // Stored in the field so the next FillTable can remove it.
        popupListener = new MouseAdapter(){
            @Override
            public void mousePressed(MouseEvent e) {
                // Reacts only to the right button; left clicks keep normal selection behaviour.
                if (e.getButton() == MouseEvent.BUTTON3){
                    try {
                        JTable source = (JTable)e.getSource();
                        // A click below the last row gives -1, setRowSelectionInterval then throws
                        // and the catch drops the click without a menu.
                        int row = source.rowAtPoint( e.getPoint() );                
                        // A right-click on an unselected row selects only that row, so the menu
                        // acts on what was clicked; a click inside an existing multi-row selection
                        // keeps it.
                        if (source.isRowSelected(row) == false){
                            source.setRowSelectionInterval(row, row);
                        }
                        popupMenu.show(e.getComponent(), e.getX(), e.getY());
                    } catch (Exception ex) {}
                }
            }
        };
        // Added once per rebuild, paired with the removal above.
        jTable1.addMouseListener(popupListener);
    }   
     
    /**
     * @param args the command line arguments
     */
    public static void main(String args[]) {
        /* Set the look and feel */
        try {
            // The look and feel must be set before any component is created, so main sets it
            // before queueing the frame; the stored THEME wins over the system default. THEME is
            // saved by the settings dialog and takes effect only at the next start.
            javax.swing.UIManager.setLookAndFeel(prefs.get("THEME", javax.swing.UIManager.getSystemLookAndFeelClassName()));
        } catch (ClassNotFoundException | InstantiationException | IllegalAccessException | UnsupportedLookAndFeelException ex) {
            // A failure is only logged, and the frame then opens with the default look and feel.
            java.util.logging.Logger.getLogger(MainJFrame.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);
        }
        
        /* Create and display the form */
        java.awt.EventQueue.invokeLater(new Runnable() {
            @Override
            public void run() {
                // The frame is built and shown on the event thread; formWindowOpened then loads
                // the list.
                new MainJFrame().setVisible(true);
            }
        });
    }

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JPanel HistoryPanel;
    /**
     * Cancel button of the wait dialog; jobs without a loop disable it and every job re-enables it
     * when it ends.
     */
    private javax.swing.JButton WaitButton;
    /**
     * Content of the modal wait dialog, set in formWindowOpened.
     */
    private javax.swing.JPanel WaitPanel;
    private javax.swing.ButtonGroup buttonGroup1;
    private javax.swing.ButtonGroup buttonGroup2;
    private javax.swing.JPanel jBackupSettings;
    private javax.swing.JPanel jBug;
    private javax.swing.JButton jButton1;
    private javax.swing.JButton jButton2;
    private javax.swing.JButton jButton22;
    private javax.swing.JButton jButton23;
    private javax.swing.JButton jButton25;
    private javax.swing.JButton jButton26;
    private javax.swing.JButton jButton27;
    private javax.swing.JButton jButton4;
    private javax.swing.JCheckBox jCheckBox1;
    private javax.swing.JCheckBox jCheckBox2;
    private javax.swing.JCheckBox jCheckBox3;
    private javax.swing.JCheckBox jCheckBox4;
    private javax.swing.JCheckBox jCheckBox5;
    private javax.swing.JComboBox<String> jComboBox1;
    /**
     * Look-and-feel names, filled on the first opening of the settings dialog in the order of the
     * installed list.
     */
    private javax.swing.JComboBox<String> jComboBox3;
    private javax.swing.JPanel jDropbox;
    private javax.swing.JFileChooser jFileChooser1;
    private javax.swing.JPanel jGeneralSettings;
    private javax.swing.JPanel jInput;
    private javax.swing.JPanel jInputWishList;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel11;
    private javax.swing.JLabel jLabel12;
    private javax.swing.JLabel jLabel13;
    private javax.swing.JLabel jLabel14;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JLabel jLabel3;
    private javax.swing.JLabel jLabel4;
    private javax.swing.JLabel jLabel5;
    private javax.swing.JLabel jLabel6;
    private javax.swing.JLabel jLabel7;
    private javax.swing.JLabel jLabel8;
    private javax.swing.JMenu jMenu1;
    private javax.swing.JMenu jMenu2;
    private javax.swing.JMenu jMenu3;
    private javax.swing.JMenu jMenu4;
    private javax.swing.JMenu jMenu5;
    private javax.swing.JMenuBar jMenuBar1;
    private javax.swing.JMenuItem jMenuItem1;
    private javax.swing.JMenuItem jMenuItem10;
    private javax.swing.JMenuItem jMenuItem11;
    private javax.swing.JMenuItem jMenuItem12;
    private javax.swing.JMenuItem jMenuItem13;
    private javax.swing.JMenuItem jMenuItem14;
    private javax.swing.JMenuItem jMenuItem15;
    private javax.swing.JMenuItem jMenuItem16;
    private javax.swing.JMenuItem jMenuItem17;
    private javax.swing.JMenuItem jMenuItem18;
    private javax.swing.JMenuItem jMenuItem19;
    private javax.swing.JMenuItem jMenuItem2;
    private javax.swing.JMenuItem jMenuItem3;
    private javax.swing.JMenuItem jMenuItem4;
    private javax.swing.JMenuItem jMenuItem5;
    private javax.swing.JMenuItem jMenuItem6;
    private javax.swing.JMenuItem jMenuItem7;
    private javax.swing.JMenuItem jMenuItem8;
    private javax.swing.JMenuItem jMenuItem9;
    /**
     * Shared progress bar of the wait dialog; each job sets its message, maximum and value before
     * showing the dialog.
     */
    private javax.swing.JProgressBar jProgressBar1;
    private javax.swing.JRadioButton jRadioButton1;
    private javax.swing.JRadioButton jRadioButton2;
    private javax.swing.JRadioButton jRadioButton3;
    private javax.swing.JRadioButton jRadioButton4;
    private javax.swing.JRadioButton jRadioButton5;
    private javax.swing.JRadioButton jRadioButton6;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JScrollPane jScrollPane2;
    private javax.swing.JScrollPane jScrollPane3;
    private javax.swing.JScrollPane jScrollPane4;
    private javax.swing.JPopupMenu.Separator jSeparator1;
    private javax.swing.JPopupMenu.Separator jSeparator2;
    private javax.swing.JPopupMenu.Separator jSeparator3;
    private javax.swing.JPopupMenu.Separator jSeparator4;
    private javax.swing.JPopupMenu.Separator jSeparator5;
    private javax.swing.JPopupMenu.Separator jSeparator6;
    private javax.swing.JPopupMenu.Separator jSeparator7;
    private javax.swing.JPopupMenu.Separator jSeparator8;
    private javax.swing.JTabbedPane jSettings;
    /**
     * Row height setting, saved as ROW.
     */
    private javax.swing.JSpinner jSpinner1;
    /**
     * Main product table, whose model FillTable rebuilds from plist after every change.
     */
    private javax.swing.JTable jTable1;
    /**
     * History table, whose model is replaced each time a product's history is opened.
     */
    private javax.swing.JTable jTable2;
    private javax.swing.JPanel jTableSettings;
    /**
     * Link input of the add dialog, one link per line.
     */
    private javax.swing.JTextArea jTextArea1;
    private javax.swing.JTextArea jTextArea2;
    private javax.swing.JTextField jTextField1;
    private javax.swing.JTextField jTextField10;
    /**
     * Holds the pasted Dropbox authorization code.
     */
    private javax.swing.JTextField jTextField11;
    /**
     * Wishlist page address, shared by both wishlist import dialogs.
     */
    private javax.swing.JTextField jTextField2;
    private javax.swing.JTextField jTextField3;
    private javax.swing.JTextField jTextField5;
    private javax.swing.JTextField jTextField6;
    private javax.swing.JTextField jTextField9;
    // End of variables declaration//GEN-END:variables
}
