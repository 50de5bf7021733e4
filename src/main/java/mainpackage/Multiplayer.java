/*
 * Scrapes one Multiplayer product page with Jsoup into the shared Product fields. The URL
 * constructor strips the query and fetches at once, while the five-argument constructor restores
 * saved values with no network call. UpdatePrice reads the name, price and availability from the
 * page markup and commits them only when a name was found. Any exception is kept as text in error
 * instead of being thrown.
 */
package mainpackage;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

public class Multiplayer extends Product {
    
    public Multiplayer(String u) {
        super.url = ParseUrl(u);
        super.store = "Multiplayer";
        UpdatePrice();
    }

    //builds from stored values, no price update
    public Multiplayer(String n, String p, String op, String c, String u) {
        super.name = n;
        super.store = "Multiplayer";
        super.price = p;
        super.old_price = op;
        super.SetCategory(c);
        super.url = ParseUrl(u);
    }
    
    @SuppressWarnings("CallToThreadDumpStack")
    @Override
    public final void UpdatePrice(){
        // Saves the current price before fetching, so the first fetch from the URL constructor
        // leaves old_price null.
        old_price = price;
        try {
            String n = null;
            String p;
            String at;
            short ac;

            Document doc = Jsoup.connect(url).timeout(10 * 1000).get();
            Elements content = doc.getElementsByAttributeValue("itemprop", "name");
            if (!content.isEmpty()) {
                n = content.get(0).text();
            }
            content = doc.getElementsByAttributeValue("itemprop", "price");
            if (content.isEmpty()) {
                p = "???";
            } else {
                // The euro sign is prefixed to the shown text, e.g. a price element reading 19.99
                // gives €19.99.
                p = "€" + content.get(0).text();
            }
            content = doc.getElementsByClass("testo-disponibilita");
            if (content.isEmpty()) {
                ac = 3;
                at = "???";
            } else if (content.hasClass("testo-rosso")) {
                ac = -1;
                at = content.get(0).text();
            } else if (content.hasClass("testo-blu")) {
                ac = 0;
                at = content.get(0).text();
            } else {
                ac = 1;
                at = content.get(0).text();
            }

            // p is always set above, so only a missing name leaves every field unchanged; error is
            // still cleared in that case.
            if (n != null && p != null) {
                name = n.trim();
                price = p.trim();
                availCode = ac;
                availText = at.trim();
            }
            error = null;
        } catch (Exception ex) {
            String errmsg = ex.toString();
            for (StackTraceElement s : ex.getStackTrace()) {
                errmsg = errmsg + "\n" + s.toString();
            }
            error = errmsg;
        }
    }
    
}
