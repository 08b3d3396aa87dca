/*
 * Read-only view of a Parse "Song" record giving its name, melody and text; the name is stored
 * under the key "songname".
 */
package se.solravia.main.model;

import com.parse.ParseClassName;
import com.parse.ParseObject;

@ParseClassName("Song")
public class Song extends ParseObject {

    public String getSongName() {
        return getString("songname");
    }

    public String getMelody() {
        return getString("melody");
    }

    public String getText() {
        return getString("text");
    }
}
