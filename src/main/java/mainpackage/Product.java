/*
 * Holds the state shared by every store subclass: identity, the current and previous price as
 * display strings, availability, category and the last error text. Subclasses fill the protected
 * fields in their constructors and in their UpdatePrice override. The base UpdatePrice does
 * nothing.
 */
package mainpackage;

import java.io.Serializable;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

public class Product implements Serializable{
    protected String name;
    protected String price;
    protected String old_price;    
    protected String url;
    protected String store;
    protected String availText;
    /**
     * Set by the subclasses' availability checks to -1, 0, 1 or 3, or left at -3 by the stores
     * that derive none.
     */
    protected short availCode;
    private String category;
    
    public Map<Date,String> history = new LinkedHashMap<>(0);
    
    /**
     * Null after an update that ran without an exception, otherwise the exception text followed by
     * its stack trace, one frame per line.
     */
    protected String error;
    
    public String GetError(){
        return error;
    }

    public String GetName() {
        return name;
    }

    public String GetPrice() {
        return price;
    }
    
    public String GetStore() {
        return store;
    }
    
    public String GetOldPrice() {
        return old_price;
    }

    public String GetCategory() {
        return category;
    }
    
    public String GetURL() {
        return url;
    }
    
    public String GetAvailabilityText(){
        return availText;
    }
    
    public short GetAvailabilityCode(){
        return availCode;
    }
    
    public void SetCategory(String c) {
        category = c;
    }

    public void UpdatePrice() {}

    //strips the query part of the url
    protected String ParseUrl(String url) {
        // Cuts at the first question mark, e.g. a/b?x=1 becomes a/b. A null argument throws.
        if (url.contains("?")) {
            return url.substring(0, url.indexOf("?"));
        }
        return url;
    }
}
