/*
 * Scrapes one product page with Jsoup into the inherited Product fields: name from prod_det, price
 * from curPrice, and availability from the buy-now button's text. The URL constructor fetches at
 * once, while the five-argument constructor restores saved values. Results are stored together
 * when a name was found, and any exception becomes text in error.
 */
package mainpackage;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

public class GreenManGaming extends Product {

  public GreenManGaming(String u) {
    url = super.ParseUrl(u);
    store = "GreenManGaming";
    UpdatePrice();
  }

  public GreenManGaming(String n, String p, String op, String c, String u) {
    name = n;
    store = "GreenManGaming";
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
    // Saved before the fetch, so a failed update leaves old_price equal to price.
    old_price = price;
    String n = null; //name
    try {
      Document doc = Jsoup.connect(url).timeout(20000).get();
      //---natural name -----
      content = doc.getElementsByClass("prod_det");
      if (!content.isEmpty()) {
        n = content.get(0).text();
      }
      content = doc.getElementsByClass("curPrice");
      if (content.isEmpty()) {
        rp = "???";
      } else {
        rp = content.get(0).text();
      }
      content = doc.getElementsByClass("buy-now");
      if (content.isEmpty()) {
        at = "???";
        ac=-3;
      } else {
        at = content.get(0).text();
        // Button text starting with "Pre" gives 0 and text starting with "Buy" gives 1. A missing
        // button or any other text gives -3.
        if (at.startsWith("Pre")) {
          ac=0;
        } else if (at.startsWith("Buy")) {
          ac=1;
        } else {
          ac=-3;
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
