/*
 * Scrapes one product page with Jsoup, sending a browser-like user agent, and reads name, price
 * and availability text into the inherited Product fields. Each value is tried first from visible
 * markup and then from itemprop content attributes. The availability code is always 3 here, so
 * only the text varies. The URL constructor fetches at once, while the five-argument constructor
 * restores saved values. Results are committed together when a name was found, and any exception
 * goes to error as text.
 */
package mainpackage;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

public class Fnac extends Product {

    public Fnac(String u) {
      url = super.ParseUrl(u);
      store = "Fnac";
      UpdatePrice();
    }

    public Fnac(String n, String p, String op, String c, String u) {
      name = n;
      store = "Fnac";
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
        Document doc = Jsoup.connect(url).timeout(20000).userAgent("Mozilla/17.0").get();
        //----itemprop,name --------
        content = doc.getElementsByAttributeValue("itemprop", "name");
        if (!content.isEmpty()) {
          // If no itemprop name element has text, the first one's content attribute is used
          // instead.
          if (content.hasText()) n = content.first().text(); else n = content.first().attr("content");
        }
        //----itemprop,price ---------
        content = doc.getElementsByClass("price");
        if (content.isEmpty()) {
          content = doc.getElementsByAttributeValue("itemprop", "price");
          if (content.isEmpty()) {
             rp = "???";
          } else {
             rp = content.first().attr("content");
          }
        } else {
             rp = content.first().text();
        }
        ac = 3;
        //----Availability ------
        content = doc.getElementsByClass("avail");
        if (content.isEmpty()) {
            content = doc.getElementsByAttributeValue("itemprop", "availability");
            if (content.isEmpty()) {
              at = "???";
            } else {
              at = content.first().attr("content"); 
            }
        } else {
              at = content.first().text();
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
