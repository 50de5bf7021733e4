/*
 * Scrapes a ShopTo product page with Jsoup. The name, price, currency and availability are all
 * read from itemprop attributes and committed to the shared Product fields. The URL constructor
 * fetches at once, and the five-argument one restores saved values without a request. Any
 * exception is caught and its text, with the stack trace, goes into error.
 */
package mainpackage;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

public class ShopTo extends Product {
    
    public ShopTo(String u) {
        super.url = ParseUrl(u);
        super.store = "ShopTo";
        UpdatePrice();
    }

    //builds from stored values, no price update
    public ShopTo(String n, String p, String op, String c, String u) {
        super.name = n;
        super.store = "ShopTo";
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

            Document doc = Jsoup.connect(url).timeout(10 * 1000).get();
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

            // The currency content attribute is put before the price text, e.g. GBP and 39.99 give
            // GBP 39.99. Without it, the plain text stays.
            content = doc.getElementsByAttributeValue("itemprop", "currency");
            if(content.size() > 0){
                p = content.get(0).attr("content") + " " + p;
            }


            content = doc.getElementsByAttributeValue("itemprop", "availability");
            if (content.isEmpty()) {
                ac = 3;
                at = "???";
            } else {
                // Elements.attr returns the value from the first matched element that has the
                // attribute, or an empty string, so s is never null here.
                String s = content.attr("content");
                // Matching is exact and case-sensitive: Preorder gives 0, In Stock gives 1 and Out
                // Of Stock gives -1. Anything else, including an empty value, becomes 3 with ???
                // as text.
                switch(s){
                    case "Preorder":
                        ac = 0;
                        at = s;
                        break;
                    case "In Stock":
                        ac = 1;
                        at = s;
                        break;
                    case "Out Of Stock":
                        ac = -1;
                        at = s;
                        break;
                    default:
                        ac = 3;
                        at = "???";
                        break;
                }
            }

            // Since p is always assigned, the commit depends only on a name being found.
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
