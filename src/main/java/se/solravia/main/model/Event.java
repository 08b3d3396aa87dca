/*
 * Wraps a Parse "Event" record. Its string fields are read straight through by key, while the
 * "dateTime" field is formatted into a weekday-day-month label and an HH:mm start time, both in
 * GMT. Three boolean flags live only in Java fields, set and read through plain setters and
 * getters, and none of them is written to the Parse record.
 */
package se.solravia.main.model;

import com.parse.ParseClassName;
import com.parse.ParseObject;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

@ParseClassName("Event")
public class Event extends ParseObject {

    /**
     * Per-instance view state, held only in this object and in no Parse field.
     */
    public boolean selected;
    public boolean starred;
    public boolean archived;

    public String getTitle() {
        return getString("title");
    }

    /**
     * Day and month names come from the default locale; the GMT zone makes the shown day match the
     * stored instant's UTC day.
     */
    public String getDateLabel() {
        SimpleDateFormat sdf = new SimpleDateFormat("EEEE d MMMM");
        sdf.setTimeZone(TimeZone.getTimeZone("Etc/GMT"));
        String formatted = sdf.format(getDate("dateTime"));
        // Upper-cases only the first character, so a locale that writes weekdays in lower case
        // turns "monday" into "Monday".
        return formatted.substring(0, 1).toUpperCase() + formatted.substring(1);
    }

    public String getStartTime() {
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        sdf.setTimeZone(TimeZone.getTimeZone("Etc/GMT"));
        return sdf.format(getDate("dateTime"));
    }

    public String getLocation() {
        return getString("location");
    }

    public String getLat() {
        return getString("lat");
    }

    public String getLng() {
        return getString("lng");
    }

    public String getBring() {
        return getString("bring");
    }

    public String getFood() {
        return getString("food");
    }

    public String getDescription() {
        return getString("description");
    }

    /**
     * True only for a non-null, non-empty string; a value made only of spaces still counts as
     * present.
     */
    public boolean hasBring() {
        if (getString("bring") != null && !getString("bring").isEmpty()) {
            return true;
        } else {
            return false;
        }
    }

    public boolean hasFood() {
        if (getString("food") != null && !getString("food").isEmpty()) {
            return true;
        } else {
            return false;
        }
    }

    public void setSelected(boolean status) {
        this.selected = status;
    }

    public void setStarred(boolean status) {
        this.starred = status;
    }

    public void setArchived(boolean status) {
        this.archived = status;
    }

    public boolean isSelected() {
        return selected;
    }

    public boolean isStarred() {
        return starred;
    }

    public boolean isArchived() {
        return archived;
    }
}
