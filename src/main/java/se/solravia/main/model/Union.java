/*
 * Read-only view of a Parse "Union" record, returning its title, website and description as
 * strings stored under matching keys.
 */
package se.solravia.main.model;

import com.parse.ParseClassName;
import com.parse.ParseObject;

@ParseClassName("Union")
public class Union extends ParseObject {

    public String getTitle() {
        return getString("title");
    }

    public String getWebsite() {
        return getString("website");
    }

    public String getDescription() {
        return getString("description");
    }
}
