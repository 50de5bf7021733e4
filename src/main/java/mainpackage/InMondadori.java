/*
 * Scrapes one product page with Jsoup into the inherited Product fields. The first h1 gives the
 * name, the new-price element the price, and a lone big-class element the availability text. The
 * availability code stays -3 on every fetch. The URL constructor fetches at once, the
 * five-argument one restores saved values, and any exception becomes text in error.
 */
package mainpackage;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

public class InMondadori extends Product {

    public InMondadori(String u) {
      url = super.ParseUrl(u);
      store = "InMondadori";
      UpdatePrice();
    }

    public InMondadori(String n, String p, String op, String c, String u) {
      name = n;
      store = "InMondadori";
      price = p;
      old_price = op;
      super.SetCategory(c);
      url = super.ParseUrl(u);
    }

    @Override
    public final void UpdatePrice() {
      Elements content;
      String rp; //raw price
      short ac = -3; //availability code
      String at; //availability text
      old_price = price;
      String n = null; //name
      try {
        Document doc = Jsoup.connect(url).timeout(10000).get();
        content = doc.getElementsByTag("h1");
        if (!content.isEmpty()) {
          n = content.get(0).text();
        }
        content = doc.getElementsByClass("new-price");
        if (content.isEmpty()) {
          rp = "???";
        } else {
          // Euro signs, whether literal or as entity text, are replaced by a leading EUR, so
          // "€12,90" becomes "EUR12,90".
          rp = "EUR"+content.get(0).text().replace("\u20AC","").replace("&euro;","");
        }
        at = "???";
        content = doc.getElementsByClass("big");
        // Availability text is read only when exactly one big element exists; otherwise "???" is
        // kept.
        if (content.size()==1) 
          at = content.get(0).text();
        if (n != null && rp != null) {
          name = n.trim();
          price = rp.trim();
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
