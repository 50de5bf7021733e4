/*
 * Reads a store product from a JSON container API instead of HTML. UpdatePrice derives the API
 * address from the stored page URL, downloads the whole response into one string, parses it with
 * json-lib and fills the shared Product fields. The URL constructor fetches at once, and the
 * five-argument constructor only restores saved values. A failure at any step, from an unbuildable
 * address to a missing key, is caught and stored as text in error.
 */
package mainpackage;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.Date;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public class PSStore extends Product {

    public PSStore(String u) {
        super.url = ParseUrl(u);
        super.store = "PSStore";
        UpdatePrice();
    }

    //builds from stored values, no price update
    public PSStore(String n, String p, String op, String c, String u) {
        super.name = n;
        super.store = "PSStore";
        super.price = p;
        super.old_price = op;
        super.SetCategory(c);
        super.url = ParseUrl(u);
    }

    @SuppressWarnings("CallToThreadDumpStack")
    @Override
    public final void UpdatePrice() {
        String json = "";
        String link = null;
        old_price = price;
        try {
            // The cid is everything after cid=. The first dash in the URL splits a locale such as
            // en-us into the language (the two characters before it) and the country (the two
            // after it). For example, a URL containing /en-us/ and cid=ABC gives
            // container/us/en/999/ABC.
            int i = url.indexOf("cid=");
            if (i > 0) {
                String cid = url.substring(i + 4);
                i = url.indexOf("-");
                if (i > 0) {
                    String language = url.substring(i - 2, i);
                    String country = url.substring(i + 1, i + 3);
                    link = "https://store.sonyentertainmentnetwork.com/store/api/chihiro/00_09_000/container/" + country + "/" + language + "/999/" + cid;
                }
            }

            // If no cid or no dash was found, link is still null here, so building the URL throws
            // and the catch below handles it.
            URL u = new URL(link);
            URLConnection conn = u.openConnection();
            conn.setConnectTimeout(20 * 1000);
            conn.setReadTimeout(20 * 1000);

            try (BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()))) {
                String strLine;
                while ((strLine = in.readLine()) != null) {
                    json += strLine;
                }
            }

            JSONObject j = JSONObject.fromObject(json);
            String n = null;
            String p;
            String at;
            short ac = -3;

            if (j.containsKey("name")) {
                n = j.getString("name");
            }
            if (j.containsKey("default_sku")) {
                // display_price is the base price. If the first reward also has a display_price it
                // is appended after a slash, so a base of 9.99 with a reward of 4.99 becomes
                // 9.99/4.99.
                p = j.getJSONObject("default_sku").getString("display_price");

                if (j.getJSONObject("default_sku").containsKey("rewards")) {
                    JSONArray rewards = j.getJSONObject("default_sku").getJSONArray("rewards");
                    if (rewards.size() > 0 && rewards.getJSONObject(0).containsKey("display_price")) {
                        p += "/" + rewards.getJSONObject(0).getString("display_price");
                    }
                }
            } else {
                p = "???";
            }
            if (j.containsKey("release_date")) {
                at = j.getString("release_date");
                // Keeps only the date before the last T. A value with no T makes substring throw,
                // and the whole update then ends in the catch.
                at = at.substring(0, at.lastIndexOf("T"));

                //check if game has been released
                try {
                    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
                    Date t = new Date();
                    Date d = formatter.parse(at);
                    // A release date after the current time gives 0 and anything else gives 1. If
                    // parsing fails, the code stays -3 and only the message is printed.
                    if (t.before(d)) {
                        ac = 0;
                    } else {
                        ac = 1;
                    }
                } catch (Exception lx) {
                    System.out.println(lx.getMessage());
                }
                at = "Release Date: " + at;
            } else {
                at = "???";
            }

            if (n != null && p != null) {
                name = n.trim();
                price = p.trim();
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
