/*
 * Scrapes a Pixmania product page with Jsoup. The name comes from the pageTitle element, the price
 * from the itemprop price element, and the availability text from the strong tag inside the
 * availability block. The URL constructor fetches at once and the five-argument one only restores
 * saved values. Exceptions are caught and kept as text in error.
 */
package mainpackage;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

public class Pixmania extends Product {
    
    public Pixmania(String u) {
        super.url = ParseUrl(u);
        super.store = "Pixmania";
        UpdatePrice();
    }

    //builds from stored values, no price update
    public Pixmania(String n, String p, String op, String c, String u) {
        super.name = n;
        super.store = "Pixmania";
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

            Document doc = Jsoup.connect(url).timeout(20*1000).get();
            Elements content = doc.getElementsByClass("pageTitle");
            if(!content.isEmpty())
                n = content.first().text();

            content = doc.getElementsByAttributeValue("itemprop", "price");
            // The price text is used as shown, with no currency added.
            if(content.isEmpty())
                p = "???";
            else
                p = content.first().text();

            content = doc.getElementsByClass("availability");
            if(content.isEmpty()) {
                at = "???";
                ac = 3;
            }
            else {
                // Both branches give code 3, so only the text tells availability. If the block has
                // no strong tag, first() returns null and the resulting exception ends in the
                // catch.
                at = content.first().getElementsByTag("strong").first().text();
                ac = 3;
            }

            // p is always set, so only a missing name skips the commit; error is cleared either
            // way.
            if(n != null && p != null){                
                name = n.trim();
                price = p.trim();
                availCode = ac;
                availText = at.trim();                
            }
            error = null;
        }
        catch (Exception ex) {
            String errmsg = ex.toString();
            for(StackTraceElement s:ex.getStackTrace())
                errmsg += "\n" + s.toString();          
            error = errmsg;
        }
    }
    
}
