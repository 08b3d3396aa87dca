/*
 * Read-only view of a Parse "Contact" record, mapping name, email and phone to string fields with
 * matching keys.
 */
package se.solravia.main.model;

import com.parse.ParseClassName;
import com.parse.ParseObject;

@ParseClassName("Contact")
public class Contact extends ParseObject {

    public String getName() {
        return getString("name");
    }

    public String getEmail() {
        return getString("email");
    }

    public String getPhone() {
        return getString("phone");
    }
}
