/*
 * Scrapes one product page with Jsoup into the inherited Product fields. It reads the itemprop
 * name, price and currency, and judges availability by which purchase button the page shows. The
 * URL constructor fetches at once, while the five-argument constructor restores saved values.
 * Results are committed together when a name was found, and any exception becomes text in error.
 */
package mainpackage;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

public class LaFeltrinelli extends Product {

    public LaFeltrinelli(String u) {
      url = super.ParseUrl(u);
      store = "LaFeltrinelli";
      UpdatePrice();
    }

    public LaFeltrinelli(String n, String p, String op, String c, String u) {
      name = n;
      store = "LaFeltrinelli";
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
           rp = content.get(0).text();
        }
        //----itemprop,currency ---------
        content = doc.getElementsByAttributeValue("itemprop", "currency");
        if (content.size() > 0) {
          // The currency attribute goes before the price with a space, so "EUR" and "12,00" give
          // "EUR 12,00".
          rp = content.get(0).attr("content") + " " + rp;
        }
        //----Availability ---------
        ac = -3;
        // A btn-aggiungi element gives 1 with "Disponibile"; failing that, btn-prenota gives 0
        // with "Preordina"; otherwise the result is -1 with "Non Disponibile". These texts are
        // fixed rather than read from the page.
        content = doc.getElementsByClass("btn-aggiungi");
        if (content.isEmpty()) {
          content = doc.getElementsByClass("btn-prenota");
          if (content.isEmpty()) {
            at = "Non Disponibile";
            ac = -1;
          } else {
            at="Preordina";
            ac = 0;
          }
        } else {
          at="Disponibile";
          ac = 1;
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
