/*
 * Scrapes one product page with Jsoup into the inherited Product fields, choosing between two page
 * layouts by the URL's domain. For the domain checked first, a country cookie is sent, name and
 * price come from fixed CSS classes, and availability stays unknown. Other URLs are read through
 * itemprop name, price, currency and availability, with a disabled buy button as the out-of-stock
 * fallback. The URL constructor fetches at once, and the five-argument one restores saved values.
 * Any exception becomes text in error.
 */
package mainpackage;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

public class Gamestop extends Product {

  public Gamestop(String u) {
    url = super.ParseUrl(u);
    store = "Gamestop";
    UpdatePrice();
  }

  public Gamestop(String n, String p, String op, String c, String u) {
    name = n;
    store = "Gamestop";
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
      if (url.contains("gamestop.com")) {
        Document doc = Jsoup.connect(url).timeout(20000).cookie("user_country", "US").get();
        //----natural name --------
        content = doc.getElementsByClass("grid_17");
        if (!content.isEmpty()) {
          n = content.get(0).text();
        }
        //----Price ---------
        content = doc.getElementsByClass("buy1");
        if (content.isEmpty()) {
          rp = "???";
        } else {
          rp = content.get(0).getElementsByTag("h3").text();
        }
        ac=3;
        at="???";
      } else {
        Document doc = Jsoup.connect(url).timeout(20000).get();
        //----itemprop,name --------
        content = doc.getElementsByAttributeValue("itemprop", "name");
        if (!content.isEmpty()) {
          n = content.get(0).text();
        }
        //----	itemprop,price ---------
        content = doc.getElementsByAttributeValue("itemprop", "price");
        if (content.isEmpty()) {
          rp = "???";
        } else {
          rp = content.get(0).text();
        }
        content = doc.getElementsByAttributeValue("itemprop", "currency");
        if (content.size() > 0) {
          // The currency attribute goes before the price with a space, so "EUR" and "59,99" give
          // "EUR 59,99". When no price is found, the result is "EUR ???".
          rp = content.get(0).attr("content") + " " + rp;
        }
        //----Availability ------
        content = doc.getElementsByAttributeValue("itemprop", "availability");
        if (content.isEmpty()) {
          content = doc.getElementsByClass("megaButton");
          if (content.isEmpty()) {
            at="???";
            ac=3;
          } else if (content.hasClass("buyDisabled")) {
            ac=-1;
            at="Out of Stock";
          } else {
            ac=3;
            at="???";
          }
        } else {
          // The content attribute is taken from the first element that has one and matched exactly
          // against the three known values. For those values, the element's displayed text is
          // kept.
          String s = content.attr("content");
          switch (s) {
            case "out_of_stock":
              ac=-1;
              at=content.get(0).text();
              break;
            case "preorder":
              ac=0;
              at=content.get(0).text();
              break;
            case "in_stock":
              ac=1;
              at=content.get(0).text();
              break;
            default:
              ac=3;
              at="???";
              break;
          }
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
