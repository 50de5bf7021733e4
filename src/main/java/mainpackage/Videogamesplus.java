/*
 * Scrapes a Videogamesplus product page with Jsoup, where the first infoBoxHeading can carry both
 * the title and a stock note. The URL is stored as given, query included. The update starts from
 * the current name, so a page without a heading keeps it. The URL constructor fetches at once and
 * the five-argument one restores saved values. Exceptions are caught into error.
 */
package mainpackage;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

public class Videogamesplus extends Product {

    public Videogamesplus(String u) {
        super.url = u;
        super.store = "Videogamesplus";
        UpdatePrice();
    }

    //builds from stored values, no price update
    public Videogamesplus(String n, String p, String op, String c, String u) {
        super.name = n;
        super.store = "Videogamesplus";
        super.price = p;
        super.old_price = op;
        super.SetCategory(c);
        super.url = u;
    }

    @SuppressWarnings("CallToThreadDumpStack")
    @Override
    public final void UpdatePrice() {
        // These are starting values only. Every branch below sets the code again, and p is always
        // assigned before the commit.
        String n = this.name;
        String p = null;
        String at = "???";
        short ac = -1;

        old_price = price;
        try {
            Document doc = Jsoup.connect(url).timeout(10 * 1000).get();
            Elements content = doc.getElementsByClass("infoBoxHeading");
            if (!content.isEmpty()) {
                String aux = content.get(0).text();
                int par = aux.indexOf("(");
                    
                // par > 0 needs text before the parenthesis. For example, Game X (In stock) splits
                // into Game X and (In stock), giving 1. A note containing Preorder gives 0 and any
                // other note gives 3.
                if(par > 0){
                    //heading holds name and availability in parentheses
                    n = aux.substring(0,par);
                    at = aux.substring(par,aux.length());
                    if(at.contains("In stock"))
                            ac = 1;
                    else if(at.contains("Preorder"))
                        ac = 0;
                    else
                        ac = 3;
                }
                else{
                    n = content.get(0).text();
                    // Without a parenthesis, any Availability: text in the page body is taken as a
                    // pre-order (0), otherwise the code is 3.
                    if(doc.body().text().contains("Availability:")){
                        ac = 0;
                        at = "Pre-order";
                    }
                    else{
                        at = "???";
                        ac = 3;
                    }

                }
            } else {
                at = "???";
                ac = 3;
            }
            
            // The special-price element is preferred over the element styled at 26px.
            // Elements.text joins all matches with spaces, so several matches give one combined
            // string.
            content = doc.getElementsByClass("productSpecialPrice");
            if (!content.isEmpty()) {
                p = content.text();
            } else {
                content = doc.getElementsByAttributeValue("style", "font-size:26px;");
                if (!content.isEmpty()) {
                    p = content.text();
                } else {
                    p = "???";
                }
            }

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
