/*
 * Fetches one product page with Jsoup, waiting up to 20 seconds, and reads the itemprop attributes
 * for name, price and availability into the inherited Product fields. The URL constructor fetches
 * immediately, while the five-argument constructor restores saved values without fetching. Values
 * are committed together only when a name was found, and any exception is stored as text in error.
 */
package mainpackage;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

public class BestBuy extends Product {

    public BestBuy(String u) {
      url = super.ParseUrl(u);
      store = "BestBuy";
      UpdatePrice();
    }

    public BestBuy(String n, String p, String op, String c, String u) {
      name = n;
      store = "BestBuy";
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
        //----itemprop,name --------
        content = doc.getElementsByAttributeValue("itemprop", "name");
        if (!content.isEmpty()) {
          // Name and price come from the content attribute, not from the element text.
          n = content.get(0).attr("content");
        }
        //----Price ---------
        content = doc.getElementsByAttributeValue("itemprop", "price");
        if (content.isEmpty()) {
          rp = "???";
        } else {
          rp = content.get(0).attr("content");
        }
        //----Availability ------
        content = doc.getElementsByAttributeValue("itemprop", "availability");
        if (content.isEmpty()) {
          ac = 3;
          at = "???";
        } else {
          at = content.get(0).attr("content");
          // The match ignores case: "InStock" gives 1 and "OutOfStock" gives -1. Any other value
          // keeps its raw text with code 3.
          if (at.equalsIgnoreCase("InStock")) {
            ac = 1;
          } else if (at.equalsIgnoreCase("OutOfStock")) {
            ac = -1;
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
