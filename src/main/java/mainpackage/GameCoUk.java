/*
 * Scrapes one product page with Jsoup into the inherited Product fields. The h1 inside
 * productHeader gives the name, the price inside the first priceItem block gives the price, and
 * the stock block's text gives availability. The URL constructor fetches at once, while the
 * five-argument one restores saved values. Results are committed together when a name was found,
 * and any exception becomes text in error.
 */
package mainpackage;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

public class GameCoUk extends Product {

  public GameCoUk(String u) {
    url = super.ParseUrl(u);
    store = "Gamecouk";
    UpdatePrice();
  }

  public GameCoUk(String n, String p, String op, String c, String u) {
    name = n;
    store = "Gamecouk";
    price = p;
    old_price = op;
    super.SetCategory(c);
    url = super.ParseUrl(u);
  }

  @Override
  public final void UpdatePrice() {
    Elements content;
    String rp; //raw price
    short ac; //availability code
    String at; //availability text
    old_price = price;
    String n = null; //name
    try {
      Document doc = Jsoup.connect(url).timeout(10000).get();
      content = doc.getElementsByClass("productHeader");
      if (!content.isEmpty()) {
        n = content.get(0).getElementsByTag("h1").text();
      }
      content = doc.getElementsByClass("priceItem");
      if (content.isEmpty()) {
        rp = "???";
      } else {
        content = content.get(0).getElementsByClass("price");
        if (content.isEmpty()) {
          rp = "???";
        } else {
          // The word Only is removed and the remaining spaces are trimmed when stored, so "Only
          // £19.99" ends up as "£19.99".
          rp = content.get(0).text().replace("Only", "");
        }
      }
      content = doc.getElementsByClass("stock");
      if (content.isEmpty()) {
        ac = 3;
        at = "???";
      } else {
        String s = content.get(0).text();
        // Only these three exact, case-sensitive texts are recognised. Any other text is stored as
        // "???" with code 3.
        switch (s) {
          case "In stock":
            ac=1; at = s; 
            break;
          case "Preorder":
            ac=0; at = s;
            break;
          case "Out of stock":
            ac=-1; at = s;
            break;
          default:
            ac=3; at = "???";
            break;
        }
      }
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
