/*
 * Reads a Parse "Team" record's name and numeric score, with the score narrowed to an int through
 * intValue.
 */
package se.solravia.main.model;

import com.parse.ParseClassName;
import com.parse.ParseObject;

@ParseClassName("Team")
public class Team extends ParseObject {

    public String getTeamName() {
        return getString("teamname");
    }

    public int getScore() {
        return getNumber("score").intValue();
    }

}
