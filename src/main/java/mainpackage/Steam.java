/*
 * Scrapes a Steam store page with Jsoup, sending a cookie with the request. The name, the
 * machine-readable price and the currency come from itemprop attributes, and availability from
 * which page sections exist. The URL constructor fetches at once and the five-argument one
 * restores saved values. Exceptions are caught into error.
 */
package mainpackage;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

public class Steam extends Product {

    public Steam(String u) {
        super.url = ParseUrl(u);
        super.store = "Steam";
        UpdatePrice();
    }

    //builds from stored values, no price update
    public Steam(String n, String p, String op, String c, String u) {
        super.name = n;
        super.store = "Steam";
        super.price = p;
        super.old_price = op;
        super.SetCategory(c);
        super.url = ParseUrl(u);
    }

    @SuppressWarnings("CallToThreadDumpStack")
    @Override
    public final void UpdatePrice() {
        old_price = price;
        try {
            String n = null;
            String p;
            String at;
            short ac;

            //birthtime cookie passes the age check
            Document doc = Jsoup.connect(url).cookie("birthtime", "28801").timeout(20 * 1000).get();
            Elements content = doc.getElementsByAttributeValue("itemprop", "name");
            if (!content.isEmpty()) {
                n = content.first().text();
            }
            content = doc.getElementsByAttributeValue("itemprop", "price");
            if (content.isEmpty()) {
                p = "???";
            } else {
                // Uses the content attribute instead of the shown text.
                p = content.first().attr("content");
            }

            content = doc.getElementsByAttributeValue("itemprop", "priceCurrency");
            if (!content.isEmpty()) {
                // The currency is appended after the amount, e.g. 19.99 and EUR give 19.99 EUR.
                // With no price element this yields ??? followed by the currency.
                p += " " + content.first().attr("content");
            }

            // A coming-soon section takes precedence and gives 0. Otherwise a purchase section
            // gives 1, and neither gives 3.
            content = doc.getElementsByClass("game_area_comingsoon");
            if (content.isEmpty()) {
                content = doc.getElementsByClass("game_area_purchase_game");
                if (content.isEmpty()) {
                    at = "???";
                    ac = 3;
                } else {
                    at = "Available now";
                    ac = 1;
                }
            } else {
                at = "Preorder";
                ac = 0;
            }

            // p is never null, so the fields change only when a name element exists.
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
