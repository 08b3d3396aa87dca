/*
 * Typed read-only accessors over a Parse "Ad" record, exposing its banner file, slot count and
 * website by field key.
 */
package se.solravia.main.model;

import com.parse.ParseClassName;
import com.parse.ParseFile;
import com.parse.ParseObject;

@ParseClassName("Ad")
public class Ad extends ParseObject {

    public ParseFile getBanner() {
        return getParseFile("banner");
    }

    public int getSlots() {
        return getNumber("slots").intValue();
    }

    public String getWebsite() {
        return getString("website");
    }
}
