/*
 * Scrapes a Zavvi product page with Jsoup, always requesting it with a GBP currency switch added
 * to the stored URL. The name and price come from itemprop attributes and availability from
 * cat-button elements. The URL constructor fetches immediately, and the five-argument one restores
 * saved values. Exceptions are kept as text in error.
 */
package mainpackage;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

public class Zavvi extends Product {
    
    public Zavvi(String u) {
        super.url = ParseUrl(u);
        super.store = "Zavvi";
        UpdatePrice();
    }

    //builds from stored values, no price update
    public Zavvi(String n, String p, String op, String c, String u) {
        super.name = n;
        super.store = "Zavvi";
        super.price = p;
        super.old_price = op;
        super.SetCategory(c);
        super.url = ParseUrl(u);
    }

    @SuppressWarnings("CallToThreadDumpStack")
    @Override
    public final void UpdatePrice(){
        old_price = price;
        try {
            String n = null;
            String p;
            String at;
            short ac;

            // Both constructors strip the query, so the appended switchcurrency parameter is the
            // only one in the request.
            Document doc = Jsoup.connect(url + "?switchcurrency=GBP").timeout(10 * 1000).get();
            Elements content = doc.getElementsByAttributeValue("itemprop", "name");
            if (!content.isEmpty()) {
                n = content.get(0).text();
            }

            content = doc.getElementsByAttributeValue("itemprop", "price");
            if (content.isEmpty()) {
                p = "???";
            } else {
                p = content.get(0).text();
            }

            content = doc.getElementsByClass("cat-button");
            if (content.isEmpty()) {
                ac = 3;
                at = "???";
            } else if (content.hasClass("soldout")) {
                ac = -1;
                // Text is read from the second cat-button, or from the only one.
                at = content.get(content.size() > 1 ? 1 : 0).text();
            } else if (content.hasClass("buynow")) {
                ac = 1;
                at = content.get(content.size() > 1 ? 1 : 0).text();
            } else if (content.hasClass("preorder")) {
                ac = 0;
                at = content.get(content.size() > 1 ? 1 : 0).text();
            } else {
                ac = 3;
                at = "???";
            }

            // p is always set, so a page without an itemprop name keeps the previous values; error
            // is still cleared.
            if (n != null && p != null) {
                name = n.trim();
                price = p.trim();
                availCode = ac;
                availText = at.trim();
            }
            error = null;
        } catch (Exception ex) {
            String errmsg = ex.toString();
            for(StackTraceElement s:ex.getStackTrace())
                errmsg += "\n" + s.toString();          
            error = errmsg;
        }
    }
}
