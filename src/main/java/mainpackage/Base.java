/*
 * Scrapes one product page with Jsoup and copies values into the inherited Product fields. The
 * name comes from the product-main-title block, and the price and stock text from the
 * product-main-detail block. The URL constructor fetches at once, while the five-argument
 * constructor only restores saved values. Results are committed together, and any exception is
 * recorded as text in error.
 */
package mainpackage;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

public class Base extends Product {

  public Base(String u) {
    url = super.ParseUrl(u);
    store = "Base";
    UpdatePrice();
  }

  public Base(String n, String p, String op, String c, String u) {
    name = n;
    store = "Base";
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
      content = doc.getElementsByClass("product-main-title");
      // Elements.text() gives an empty string when no h1 is found, so n is then non-null and an
      // empty name is stored.
      if (!content.isEmpty()) n = content.select("h1").text();
      content = doc.getElementsByClass("product-main-detail");
      if (content.isEmpty()) {
        rp = "???";
        at = "???";
        ac = 3;
      } else {
        rp = content.select(".price").text();
        at = content.select(".stock-message").text();
        // A not-avail element takes precedence: it sets -1 and replaces the stock message.
        // Otherwise the message prefix picks 1 for "In Stock", 0 for "Pre-order" and 3 for
        // anything else.
        if (!content.select(".not-avail").isEmpty()) {
          ac = -1;
          at=content.select(".not-avail").text();
        } else if (at.startsWith("In Stock")) {
          ac = 1;
        } else if (at.startsWith("Pre-order")) {
          ac = 0;
        } else {
          ac = 3;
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
