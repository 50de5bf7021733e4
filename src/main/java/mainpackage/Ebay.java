/*
 * Tracks one auction-style listing. The title and itemprop price come from the HTML, while stock
 * and time left are pulled from key/value text embedded in the raw page source. GetValueFromJSON
 * does that string search, and UpdatePrice combines the remaining quantity with days, hours,
 * minutes and seconds into one availability line. The URL constructor fetches at once, and the
 * five-argument one restores saved values. Any exception is stored as text in error.
 */
package mainpackage;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class Ebay extends Product {

    public Ebay(String u) {
      url = super.ParseUrl(u);
      store = "Ebay";
      UpdatePrice();
    }

    public Ebay(String n, String p, String op, String c, String u) {
      name = n;
      store = "Ebay";
      price = p;
      old_price = op;
      super.SetCategory(c);
      url = super.ParseUrl(u);
    }

    /**
     * Finds "key": and returns everything up to the next comma, minus closing braces. The value
     * starts at the quote index plus 3 plus the key length, so ..."remainQty":5,... gives "5" and
     * "secondsLeft":12}, gives "12". Nothing strips quotes, so string values keep them.
     */
    private String GetValueFromJSON(String html, String valueToFind) {
      int f;
      String s;
      int i;
      i = html.indexOf("\"" + valueToFind + "\":");
      if (i > 0) {
        f = html.indexOf(",", i);
        s = html.substring(i + 3 + valueToFind.length(), f);
        return s.replaceAll("}", "");
      } else {
        return null;
      }
    }

    @Override
    public final void UpdatePrice() {
      Elements content;
      Element e;
      short ac; //availability code
      String at; //availability text
      String s; //raw json
      String rp; //raw price
      String qty; //q.ta
      String d, h, m, sec; // giorni,ore,minuti,secondi
      old_price = price;
      String n = null; //name
      try {
        Document doc = Jsoup.connect(url).timeout(10000).get();
        //----natural name --------
        e = doc.getElementById("vi-lkhdr-itmTitl");
        if (e != null) {
          n = e.text();
        }
        //----itemprop,price ---------
        content = doc.getElementsByAttributeValue("itemprop", "price");
        if (content.isEmpty()) {
          rp = "???";
        } else {
          rp = content.get(0).text();
        }
        //----Availability ------
        s = doc.html();
        qty = GetValueFromJSON(s, "remainQty");
        if (qty != null) {
          // A quantity of "0" means out of stock. Otherwise any missing time parts are skipped:
          // d=2, h=5, no minutes, sec=30 and qty=3 give "2d 5h 30s | Qty: 3".
          if (qty.equalsIgnoreCase("0")) {
            ac = -1;
            at = "Qty: 0";
          } else {
            d = GetValueFromJSON(s, "daysLeft");
            h = GetValueFromJSON(s, "hoursLeft");
            m = GetValueFromJSON(s, "minutesLeft");
            sec = GetValueFromJSON(s, "secondsLeft");
            ac = 1;
            at = ((d != null) ? d + "d " : "") + ((h != null) ? h + "h " : "") + ((m != null) ? m + "m " : "") + ((sec != null) ? sec + "s " : "") + "| Qty: " + qty;
          }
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
        for (StackTraceElement s2 : ex.getStackTrace()) {
          errmsg = errmsg + "\n" + s2.toString();
        }
        error = errmsg;
      }
    }
}
