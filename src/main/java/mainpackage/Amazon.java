/*
 * Tracks one product listing by downloading its page with Jsoup and copying the title, price and
 * stock text into fields inherited from Product. The one-argument constructor fetches at once,
 * while the five-argument one restores saved values without any network call. UpdatePrice tries
 * alternative page layouts in a fixed order and falls back to "???" when none matches. It commits
 * the results together only when a title was found, and turns any exception into text in error.
 */
package mainpackage;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class Amazon extends Product {

    public Amazon(String u) {
      url = super.ParseUrl(u);
      store = "Amazon";
      UpdatePrice();
    }

    public Amazon(String n, String p, String op, String c, String u) {
      name = n;
      store = "Amazon";
      price = p;
      old_price = op;
      super.SetCategory(c);
      url = super.ParseUrl(u);
    }

    @Override
    public final void UpdatePrice() {
      Elements content;
      Element c;
      String rp; //raw price
      short ac; //availability code
      String at; //availability text
      // The previous price is saved before the fetch, so after a failed or title-less fetch
      // old_price equals price.
      old_price = price;
      String n = null; //name
      try {
        Document doc = Jsoup.connect(url).timeout(10000).userAgent("Mozilla/17.0").get();
        // The btAsinTitle id is tried first, and the productTitle id is the fallback layout.
        c = doc.getElementById("btAsinTitle");
        if (c==null) {
          c = doc.getElementById("productTitle");
          if (c.hasText()) n = c.text();
        }
        else if (c.hasText()) n = c.text();
        // Price lookup order is class priceLarge, then id priceblock_ourprice, then id
        // priceblock_saleprice, then class offer-price. An element that exists but has no text
        // leaves "???".
        content = doc.getElementsByClass("priceLarge");
        if (content.isEmpty()) {
          rp = "???";
          c = doc.getElementById("priceblock_ourprice");
          if (c != null) {
            if (c.hasText()) rp = c.text();
          } else {
            c = doc.getElementById("priceblock_saleprice");
            if (c != null) {
              if (c.hasText()) rp = c.text();
            }
            else {
              content = doc.getElementsByClass("offer-price");
              if (!content.isEmpty()) {
                rp = content.get(0).text();
              }
            }
          }
        } else {
          rp = content.get(0).text();
        }
        at = "???";
        ac = 3;
        // Availability comes from the first matching marker: availGreen gives 1, availOrange 0,
        // availRed -1, the availability id 1 and the outOfStock id -1. When none of them is
        // present, the code is 3 with "???".
        content = doc.getElementsByClass("availGreen");
        if (content.isEmpty()) {
          content = doc.getElementsByClass("availOrange");
          if (content.isEmpty()) {
            content = doc.getElementsByClass("availRed");
            if (content.isEmpty()) {
              c = doc.getElementById("availability");
              if (c != null) {
                if (c.hasText())  {
                  ac=1;
                  at=c.text();
                }
              }
              else{         
                c = doc.getElementById("outOfStock");
                if (c != null) {
                  if (c.hasText())  {
                    ac = -1;
                    at = c.text();
                  }
                }
                else{
                  ac=3; 
                  at="???";                
                }
              }
            } else {
              ac=-1; 
              at=content.get(0).text();
            }
          } else {
            ac=0; 
            at=content.get(0).text();        
          }
        } else {
          ac=1;
          at=content.get(0).text();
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
