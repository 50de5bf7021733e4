/*
 * Scrapes one product page with Jsoup into the inherited Product fields. It reads the itemprop
 * name and price, plus the text and classes of the availability block. The URL constructor fetches
 * at once, while the five-argument constructor only restores saved values. A fetch stores results
 * only when a name was found, and turns any exception into text in error.
 */
package mainpackage;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

public class ConsolePlanet extends Product {

    public ConsolePlanet(String u) {
      url = super.ParseUrl(u);
      store = "ConsolePlanet";
      UpdatePrice();
    }

    public ConsolePlanet(String n, String p, String op, String c, String u) {
      name = n;
      store = "ConsolePlanet";
      price = p;
      old_price = op;
      super.SetCategory(c);
      url = super.ParseUrl(u);
    }

    @Override
    public final void UpdatePrice() {
      Elements content;
      short ac; //availability code
      String at; //availability text
      String rp; //raw price
      old_price = price;
      String n = null; //name
      try {
        Document doc = Jsoup.connect(url).timeout(20000).get();
        //----itemprop,name --------
        content = doc.getElementsByAttributeValue("itemprop", "name");
        if (!content.isEmpty()) {
          n = content.get(0).text();
        }
        //----itemprop,price ---------
        content = doc.getElementsByAttributeValue("itemprop", "price");
        if (content.isEmpty()) {
          rp = "???";
        } else {
          // The element text is used as the amount with EUR prefixed and no space, so "19,99"
          // becomes "EUR19,99".
          rp = "EUR" + content.get(0).text();
        }
        //----Availability ------
          content = doc.getElementsByClass("availability");
          // hasText is true if any availability element has text, but the class checks and the
          // text read use only the first one. in-stock gives 1, out-of-stock gives -1, and
          // anything else gives 3.
          if (content.hasText()) {
            if (content.get(0).hasClass("in-stock")) {
              ac = 1;
            } else if (content.get(0).hasClass("out-of-stock")) {
              ac = -1;
            } else {
              ac = 3;
            }
            at = content.get(0).text();
          } else {
            ac = 3;
            at = "???";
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
