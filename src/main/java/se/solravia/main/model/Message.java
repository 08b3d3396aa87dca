/*
 * Exposes a Parse "Message" record's text field and its creation time, which is passed straight
 * through from ParseObject.
 */
package se.solravia.main.model;

import com.parse.ParseClassName;
import com.parse.ParseObject;

import java.util.Date;

@ParseClassName("Message")
public class Message extends ParseObject {

    public String getMessage() {
        return getString("message");
    }

    @Override
    public Date getCreatedAt() {
        return super.getCreatedAt();
    }
}
