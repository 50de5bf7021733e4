/*
 * Scrapes a Shiritori product page with Jsoup. The first h1 is the name, the price comes from a
 * single product-info block, and availability comes from the title of a single stock-status image.
 * The URL constructor fetches immediately, and the five-argument one restores saved values without
 * fetching. Exceptions are kept as text in error.
 */
package mainpackage;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

public class Shiritori extends Product {
    
    public Shiritori(String u) {
        super.url = ParseUrl(u);
        super.store = "Shiritori";
        UpdatePrice();
    }

    //builds from stored values, no price update
    public Shiritori(String n, String p, String op, String c, String u) {
        super.name = n;
        super.store = "Shiritori";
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
            Elements content = doc.getElementsByTag("h1");
            if (content.size() > 0) {
                n = content.get(0).text();
            }

            // The price stays ??? unless there is exactly one product-info block and it contains a
            // price element.
            p = "???";
            content = doc.getElementsByClass("product-info");
            
            if(content.size() == 1){
                Elements e = content.get(0).getElementsByClass("price");
                if (!e.isEmpty()) {
                    // A price-new element is taken in place of the plain price when present.
                    // Otherwise the price element's own text without the Prezzo: label is used,
                    // e.g. Prezzo: 29,90 becomes 29,90 after trimming.
                    if(content.get(0).getElementsByClass("price-new").isEmpty()){
                        p = e.get(0).ownText().replace("Prezzo:", "");
                    }
                    else{
                        p = content.get(0).getElementsByClass("price-new").text();
                    }
                }
            }            

            content = doc.getElementsByClass("stock-status-image");
            if(content.size() == 1){
                at = content.get(0).attr("title");
                // A title starting with In Stock gives 1 and any other title gives 0. No image, or
                // more than one, gives 3 and ???.
                if(at.startsWith("In Stock")){
                    ac = 1;
                }else{
                    ac = 0;
                }
            }
            else{
                ac = 3;
                at = "???";
            }

            // p is never null here, so a missing h1 alone keeps the old values; error is cleared
            // regardless.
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
