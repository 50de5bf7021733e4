/*
 * Checks, store by store, how the program reads a product page and shows it in its table. shop()
 * builds one page per availability variant from a named template, adds them all in one call
 * through the inherited Gui helpers, and compares each row's store tooltip, name, shown price,
 * availability text and text colour with the expected values. COLOURS turns the expected
 * availability code into a colour, so the code string is checked only through that map. Three
 * further tests cover refreshing every row after a price change, a saved product that has no
 * price, and links that are unsupported or fail to load, answered with Continue or Abort.
 */
package mainpackage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Map;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import org.junit.Test;

/** Each store's page read through the Add dialog, refreshing, and adding's error paths. */
public class ShopsTest extends Gui {

    /**
     * Maps the availability code written in each variant to the expected foreground colour: -1
     * red, 0 an orange RGB, 1 a green RGB, and both 3 and -3 black. Because 3 and -3 share black,
     * a variant expecting one also passes with the other. A code missing from the map would give
     * null here.
     */
    static final Map<String, Color> COLOURS = Map.of("-1", Color.RED, "0", new Color(255, 153, 0), "1", new Color(34, 139, 34),
            "3", Color.BLACK, "-3", Color.BLACK);

    /**
     * Adds one page of the store for each availability variant (markup, text shown, code) and
     * checks each row: store, name, price as shown, availability text and its colour.
     */
    void shop(String page, String path, String store, String name, String price, String... variants) throws Exception {
        start();
        opened();
        // Each variant takes three strings (markup, expected text, code), so the link count is a
        // third of them, and integer division drops a trailing incomplete group. The first store
        // test passes twelve strings, which gives four links.
        String[] links = new String[variants.length / 3];
        for (int i = 0; i < links.length; i++) {
            // Appending the index gives each variant its own link, path + "0", path + "1" and so
            // on, built from the same page template with different markup.
            links[i] = resource(page, path + i, variants[3 * i]);
        }
        // null is passed where the refresh test passes a label that then appears in column 5. All
        // the links go in one call.
        add(null, links);
        rows(links.length);
        // Row i is compared with variant i, so the loop relies on the table keeping the order in
        // which the links were added.
        for (int i = 0; i < links.length; i++) {
            // Column 1 shows the store as a label whose tooltip holds the store name. Column 2
            // shows the price as formatted for display: the refresh test shows a page's GBP 19.99
            // appearing as £19.99.
            assertEquals(store, label(i, 1).getToolTipText());
            assertEquals(name, cell(i, 0));
            assertEquals(price, cell(i, 2));
            assertEquals(variants[3 * i + 1], cell(i, 4));
            // The availability text in column 4 and its label colour both come from the same
            // variant.
            assertEquals(COLOURS.get(variants[3 * i + 2]), label(i, 4).getForeground());
        }
    }

    @Test
    public void amazon() throws Exception {
        // An empty markup string leaves the page without any availability element, and the row
        // must then read ??? in black with code 3. Most stores below repeat this pattern.
        shop("amazon.html", "www.amazon.it/dp/", "Amazon", "Amazon Quest", "€29,99",
                "<span class='availGreen'>In stock.</span>", "In stock.", "1",
                "<span class='availOrange'>Ships in 2 weeks</span>", "Ships in 2 weeks", "0",
                "<span class='availRed'>Unavailable</span>", "Unavailable", "-1",
                "", "???", "3");
    }

    @Test
    public void base() throws Exception {
        // In the third variant the stock message is only a dash while a separate not-avail element
        // says Sold out, and the row must show Sold out in red. The unrecognised Call us is shown
        // as written, but in black.
        shop("base.html", "www.base.com/p/", "Base.com", "Base Racer", "£19.99",
                "<p class='stock-message'>In Stock now</p>", "In Stock now", "1",
                "<p class='stock-message'>Pre-order today</p>", "Pre-order today", "0",
                "<p class='stock-message'>-</p><p class='not-avail'>Sold out</p>", "Sold out", "-1",
                "<p class='stock-message'>Call us</p>", "Call us", "3");
    }

    @Test
    public void bestBuy() throws Exception {
        // The text is the content attribute of the itemprop availability link, shown as written.
        // PreOrder is expected in black here, not in the preorder colour.
        shop("bestbuy.html", "www.bestbuy.com/p/", "BestBuy.com", "BestBuy Blaster", "$59.99",
                "<link itemprop='availability' content='InStock'>", "InStock", "1",
                "<link itemprop='availability' content='OutOfStock'>", "OutOfStock", "-1",
                "<link itemprop='availability' content='PreOrder'>", "PreOrder", "3");
    }

    @Test
    public void consolePlanet() throws Exception {
        shop("consoleplanet.html", "www.consoleplanet.it/p/", "ConsolePlanet.it", "Planet Party", "€39,90",
                "<p class='availability in-stock'>Disponibile</p>", "Disponibile", "1",
                "<p class='availability out-of-stock'>Esaurito</p>", "Esaurito", "-1",
                "", "???", "3");
    }

    @Test
    public void ebay() throws Exception {
        // Availability comes from a JSON fragment in the page. remainQty 3 with daysLeft 2 and
        // hoursLeft 5 must read 2d 5h | Qty: 3 in green, while remainQty 0 with no time fields
        // must read Qty: 0 in red.
        shop("ebay.html", "www.ebay.co.uk/itm/", "Ebay", "Ebay Engine", "£12.50",
                "\"remainQty\":3,\"daysLeft\":2,\"hoursLeft\":5,", "2d 5h | Qty: 3", "1",
                "\"remainQty\":0,", "Qty: 0", "-1",
                "", "???", "3");
    }

    @Test
    public void fnac() throws Exception {
        // Both variants expect code 3 in black, even the one whose text means in stock.
        shop("fnac.html", "www.fnac.com/a/", "Fnac", "Fnac Fable", "€44,99",
                "<p class='avail'>En stock</p>", "En stock", "3",
                "<link itemprop='availability' content='PreOrder'>", "PreOrder", "3");
    }

    @Test
    public void gameCoUk() throws Exception {
        // Here an unrecognised stock text (Ring us) is replaced by ??? instead of being shown as
        // written.
        shop("gamecouk.html", "www.game.co.uk/p/", "Game.co.uk", "Game Glider", "£9.99",
                "<p class='stock'>In stock</p>", "In stock", "1",
                "<p class='stock'>Preorder</p>", "Preorder", "0",
                "<p class='stock'>Out of stock</p>", "Out of stock", "-1",
                "<p class='stock'>Ring us</p>", "???", "3");
    }

    @Test
    public void gamestopInBothLayouts() throws Exception {
        // The fourth variant has no availability paragraph, only a disabled buy button, and must
        // still read Out of Stock in red.
        shop("gamestop.html", "www.gamestop.it/p/", "Gamestop", "Stop Strike", "€54,98",
                "<p itemprop='availability' content='in_stock'>Disponibile</p>", "Disponibile", "1",
                "<p itemprop='availability' content='preorder'>Prenotabile</p>", "Prenotabile", "0",
                "<p itemprop='availability' content='out_of_stock'>Esaurito</p>", "Esaurito", "-1",
                "<a class='megaButton buyDisabled'>-</a>", "Out of Stock", "-1",
                "", "???", "3");
        // A second template for the same store has only the empty-markup variant, so its three
        // strings give one link, expected to read ???.
        shop("gamestopcom.html", "www.gamestop.com/p/", "Gamestop", "Stop Strike US", "$49.99", "", "???", "3");
    }

    @Test
    public void greenManGaming() throws Exception {
        // The Wishlist variant expects code -3, which COLOURS maps to black.
        shop("greenmangaming.html", "www.greenmangaming.com/s/", "GreenManGaming.com", "Green Grove", "£7.49",
                "<a class='buy-now'>Buy now</a>", "Buy now", "1",
                "<a class='buy-now'>Pre-order now</a>", "Pre-order now", "0",
                "<a class='buy-now'>Wishlist</a>", "Wishlist", "-3");
    }

    @Test
    public void inMondadori() throws Exception {
        // Both variants, including the empty one, expect -3, so even Disponibile is shown in
        // black.
        shop("inmondadori.html", "www.inmondadori.it/p/", "InMondadori.it", "Mondadori Mystery", "€12,00",
                "<p class='big'>Disponibile</p>", "Disponibile", "-3",
                "", "???", "-3");
    }

    @Test
    public void laFeltrinelli() throws Exception {
        // The shown text depends only on which button class is present, not on the button's +
        // content. With neither button, the row must read Non Disponibile in red rather than ???.
        shop("lafeltrinelli.html", "www.lafeltrinelli.it/p/", "LaFeltrinelli.it", "Feltrinelli Fiction", "€15,00",
                "<a class='btn-aggiungi'>+</a>", "Disponibile", "1",
                "<a class='btn-prenota'>+</a>", "Preordina", "0",
                "", "Non Disponibile", "-1");
    }

    @Test
    public void multiplayer() throws Exception {
        shop("multiplayer.html", "www.multiplayer.com/p/", "Multiplayer.com", "Multi Mayhem", "€69,99",
                "<p class='testo-disponibilita testo-verde'>Disponibile</p>", "Disponibile", "1",
                "<p class='testo-disponibilita testo-blu'>In arrivo</p>", "In arrivo", "0",
                "<p class='testo-disponibilita testo-rosso'>Non disponibile</p>", "Non disponibile", "-1",
                "", "???", "3");
    }

    @Test
    public void pixmania() throws Exception {
        shop("pixmania.html", "www.pixmania.it/p/", "Pixmania", "Pixel Pilot", "€19,90",
                "<div class='availability'><strong>In stock</strong></div>", "In stock", "3",
                "", "???", "3");
    }

    @Test
    public void playAsiaAfterItsCookieReload() throws Exception {
        shop("playasia.html", "www.play-asia.com/p/", "Play-Asia.com", "Asia Arcade", "$49.99",
                "<span itemprop='availability'>In stock</span>", "In stock", "-3",
                "", "???", "-3");
    }

    @Test
    public void shiritori() throws Exception {
        shop("shiritori.html", "www.shiritorifigures.it/p/", "ShiritoriFigures.it", "Shiritori Statue", "€89,00",
                "<img class='stock-status-image' title='In Stock'>", "In Stock", "1",
                "<img class='stock-status-image' title='Preordine'>", "Preordine", "0",
                "", "???", "3");
    }

    @Test
    public void shopTo() throws Exception {
        // Recognised content values keep their own text, while the unknown Soon becomes ???.
        shop("shopto.html", "www.shopto.net/p/", "ShopTo.net", "ShopTo Shooter", "£39.85",
                "<link itemprop='availability' content='In Stock'>", "In Stock", "1",
                "<link itemprop='availability' content='Preorder'>", "Preorder", "0",
                "<link itemprop='availability' content='Out Of Stock'>", "Out Of Stock", "-1",
                "<link itemprop='availability' content='Soon'>", "???", "3");
    }

    @Test
    public void steam() throws Exception {
        // The text is chosen by which purchase div is present (Available now or Preorder), not
        // taken from the div's own text. The expected price puts the euro sign after the number.
        shop("steam.html", "store.steampowered.com/app/", "Steam", "Steam Stride", "19.99€",
                "<div class='game_area_purchase_game'>Buy</div>", "Available now", "1",
                "<div class='game_area_comingsoon'>Soon</div>", "Preorder", "0",
                "", "???", "3");
    }

    @Test
    public void videogamesplus() throws Exception {
        // The text is the parenthesised tail of the heading. When the heading has none, an
        // Availability: line naming a month makes the row read Pre-order with code 0, and (Sold
        // out) stays black.
        shop("videogamesplus.html", "www.videogamesplus.ca/p/", "Videogamesplus.ca", "Vgp Venture", "$34.99",
                "<h1 class='infoBoxHeading'>Vgp Venture (In stock)</h1>", "(In stock)", "1",
                "<h1 class='infoBoxHeading'>Vgp Venture (Preorder)</h1>", "(Preorder)", "0",
                "<h1 class='infoBoxHeading'>Vgp Venture</h1><p>Availability: June</p>", "Pre-order", "0",
                "<h1 class='infoBoxHeading'>Vgp Venture (Sold out)</h1>", "(Sold out)", "3");
    }

    @Test
    public void zavvi() throws Exception {
        // Sold out must be read from two layouts: a separate soldout marker followed by a plain
        // button, and a single soldout button that carries the text itself.
        shop("zavvi.html", "www.zavvi.com/p/", "Zavvi.com", "Zavvi Zone", "£24.99",
                "<a class='cat-button buynow'></a><a class='cat-button'>Buy now</a>", "Buy now", "1",
                "<a class='cat-button preorder'></a><a class='cat-button'>Pre-order</a>", "Pre-order", "0",
                "<a class='cat-button soldout'></a><a class='cat-button'>Sold out</a>", "Sold out", "-1",
                "<a class='cat-button soldout'>Sold out</a>", "Sold out", "-1",
                "", "???", "3");
    }

    @Test
    public void refreshAllShowsAChangedPriceInRedBesideTheOldOneAndRecordsIt() throws Exception {
        // Both products use the same template and availability at different paths, so they show
        // the same price before any change.
        String avail = "<p class='stock-message'>In Stock</p>";
        String one = resource("base.html", "www.base.com/r/1", avail);
        String two = resource("base.html", "www.base.com/r/2", avail);
        start();
        opened();
        // The first argument, mine, appears afterwards in column 5 of both rows.
        add("mine", one, two);
        rows(2);
        assertEquals("mine", cell(0, 5));
        assertEquals("mine", cell(1, 5));
        // Only the first page's price text changes, from GBP 19.99 to GBP 14.99, so the second row
        // serves as the control.
        change("www.base.com/r/1", "GBP 19.99", "GBP 14.99");
        // jMenuItem4 starts the refresh of all rows. The lambda returns null until row 0 shows the
        // new price and true once it does, the form every waitFor call here uses.
        click("jMenuItem4");
        waitFor(() -> cell(0, 2).equals("£14.99") ? true : null);
        // After the refresh, column 3 keeps the previous price and column 2 shows the new one in
        // red. The unchanged row shows the same price in both columns and is not red.
        assertEquals("£19.99", cell(0, 3));
        assertEquals(Color.RED, label(0, 2).getForeground());
        assertEquals("£19.99", cell(1, 2));
        assertEquals("£19.99", cell(1, 3));
        assertNotEquals(Color.RED, label(1, 2).getForeground());
        // The changed product's history has two entries and the unchanged one a single entry, so a
        // refresh that finds the same price adds nothing.
        ArrayList<Product> plist = field("plist");
        assertEquals(2, plist.get(0).history.size());
        assertEquals(1, plist.get(1).history.size());
    }

    @Test
    public void aSavedProductWithoutAPriceIsListedAndRefreshAllFinishesOnIt() throws Exception {
        // Every field but the name and the link is null, and no resource was made for the link.
        StartTest.save(new Base("Base Racer", null, null, null, "http://127.0.0.1/www.base.com/r/missing"));
        start();
        opened();
        rows(1);
        // A missing price shows as an empty cell rather than stopping the start.
        assertEquals("", cell(0, 2));
        JTable t = field("jTable1");
        // The model is read on the event thread before refreshing. The wait ends when the table
        // holds a different model object, which marks that the refresh replaced it.
        Object model = edt(t::getModel);
        click("jMenuItem4");
        waitFor(() -> t.getModel() != model ? true : null);
        idle();
        // The product whose link could not be read is still listed after the refresh.
        assertEquals("Base Racer", cell(0, 0));
    }

    @Test
    public void unsupportedAndFailingLinksGoThroughContinueOrAbort() throws Exception {
        // AUTOSEND is switched off in the preferences before start. The settings test shows that
        // this key is the one behind jCheckBox5.
        NODE.putBoolean("AUTOSEND", false);
        // Empty availability markup is enough here, since only whether the link loads matters.
        String base = resource("base.html", "www.base.com/e/1", "");
        start();
        opened();
        add(null, "http://127.0.0.1/www.unknown.example/p/1", base);
        // The notice for the unknown host lists the supported stores one per line and must end
        // with these two store names.
        assertTrue(String.valueOf(pane("not supported").getMessage()).endsWith("\nVideogamesplus.ca\nZavvi.com"));
        answer("not supported", "OK");
        // After OK, a second dialog about links that could not be added is answered Abort. The
        // table then stays empty, although the second link was valid.
        answer("could not be added", "Abort");
        idle();
        assertEquals(0, rows());

        // The same two outcomes are tried through the input panel. jMenuItem2 opens it, the pasted
        // text holds the missing link and the valid one on separate lines, and the wait ends once
        // jTextArea1 is no longer empty after jButton4.
        click("jMenuItem2");
        JOptionPane p = panel("jInput");
        paste("http://127.0.0.1/www.base.com/e/missing\n" + base);
        click("jButton4");
        waitFor(() -> this.<JTextArea>field("jTextArea1").getText().isEmpty() ? null : true);
        press(p, "Add");
        // Continue keeps the link that loaded: one row whose product URL equals the valid link.
        answer("could not be added", "Continue");
        rows(1);
        assertEquals(base, this.<ArrayList<Product>>field("plist").get(0).GetURL());
    }
}
