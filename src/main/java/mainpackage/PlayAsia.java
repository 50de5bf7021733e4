/*
 * Scrapes a PlayAsia product page with Jsoup. If the page contains a script cookie challenge it
 * answers it first, then reads the name, price, currency and availability from itemprop
 * attributes. The availability code is never derived here and stays -3, so only availText
 * describes stock. The URL constructor fetches at once, the five-argument one restores saved
 * values, and any exception is stored as text in error.
 */
package mainpackage;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

public class PlayAsia extends Product {
    
    public PlayAsia(String u) {
        super.url = ParseUrl(u);
        super.store = "PlayAsia";
        UpdatePrice();
    }
        
    //builds from stored values, no price update
    public PlayAsia(String n, String p, String op, String c, String u) {
        super.name = n;
        super.store = "PlayAsia";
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
            short ac = -3;

            Document doc = Jsoup.connect(url).timeout(20*1000).get();
            //the page may ask for a cookie first; reload with it
            if(doc.toString().contains("setCookie")){
                // A fragment like setCookie('k','v'); is cut at the semicolon and split on quotes
                // into five parts: setCookie(, k, a comma, v and ). Parts 1 and 3 are therefore
                // the cookie name and value, and any other shape skips the reload. If setCookie
                // appears without the quote form, i is -1 and substring throws into the catch.
                int i = doc.toString().indexOf("setCookie('");
                int f = doc.toString().indexOf(";",i);
                String []cookies = doc.toString().substring(i, f).split("'");
                if(cookies.length == 5){
                    String c1 = cookies[1];
                    String c2 = cookies[3];
                    doc = Jsoup.connect(url).timeout(20*1000).cookie(c1, c2).get();
                }
            }
            
            Elements content = doc.getElementsByAttributeValue("itemprop", "name");
            if(!content.isEmpty())
                n = content.get(0).text();

            content = doc.getElementsByAttributeValue("itemprop", "price");
            if(content.isEmpty())
                p = "???";
            else
                p = content.get(0).text();
            
            content = doc.getElementsByAttributeValue("itemprop", "currency");
            // The currency code from the content attribute goes in front, e.g. USD and 12.99 give
            // USD 12.99.
            if(content.size() > 0)
                p = content.get(0).attr("content") + " " + p;

            content = doc.getElementsByAttributeValue("itemprop", "availability");
            if(!content.isEmpty())
                at = content.get(0).text();
            else
                at = "???";
            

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
