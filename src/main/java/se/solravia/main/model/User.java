/*
 * Extends the Parse user record with read-only accessors for per-user branding and feature
 * switches. Colour, text and link settings come back as raw strings and pictures as ParseFile
 * handles. Each section of the app has a boolean switch paired with an optional display name read
 * from a field named in the form customXName. The overridden id, username and update-time getters
 * only delegate to ParseUser.
 */
package se.solravia.main.model;

import com.parse.ParseClassName;
import com.parse.ParseFile;
import com.parse.ParseUser;

import java.util.Date;

/**
 * Binds this subclass to Parse's built-in user class, so user queries and the current user can be
 * returned as this type.
 */
@ParseClassName("_User")
public class User extends ParseUser {

    @Override
    public String getObjectId() {
        return super.getObjectId();
    }

    @Override
    public String getUsername() {
        return super.getUsername();
    }

    public String getName() {
        return getString("name");
    }

    /**
     * Returns a file handle, not its bytes; the data still has to be fetched through the file.
     */
    public ParseFile getBackgroundPicture() {
        return getParseFile("backgroundPicture");
    }

    /**
     * Colour values are returned exactly as stored, with no parsing or validation here.
     */
    public String getBackgroundColor() {
        return getString("backgroundColor");
    }

    public String getPrimaryColor() {
        return getString("primaryColor");
    }

    public String getSecondaryColor() {
        return getString("secondaryColor");
    }

    public String getTextBox() {
        return getString("textBox");
    }

    public ParseFile getLogoPicture() {
        return getParseFile("logoPicture");
    }

    public String getHotline() {
        return getString("hotline");
    }

    public String getWebsite() {
        return getString("website");
    }

    public String getEvaluation() {
        return getString("evaluation");
    }

    @Override
    public Date getUpdatedAt() {
        return super.getUpdatedAt();
    }

    /**
     * Feature switches are read through getBoolean, which gives false when the field is absent.
     */
    public boolean hasCalendar() {
        return getBoolean("hasCalendar");
    }

    public boolean hasMessages() {
        return getBoolean("hasMessages");
    }

    public boolean hasCup() {
        return getBoolean("hasCup");
    }

    public boolean hasSongbook() {
        return getBoolean("hasSongbook");
    }

    public boolean hasWebpage() {
        return getBoolean("hasWebpage");
    }

    public boolean hasContacts() {
        return getBoolean("hasContacts");
    }

    public boolean hasUnions() {
        return getBoolean("hasUnions");
    }

    public boolean hasExtraInfo() {
        return getBoolean("hasExtraInfo");
    }

    /**
     * Reads the key "ads", not "hasAds" as the naming of the other switches would suggest.
     */
    public boolean hasAds() {
        return getBoolean("ads");
    }

    /**
     * Each custom name is returned as stored; no fallback to a default label is applied here.
     */
    public String getCustomCalendarName() {
        return getString("customCalendarName");
    }

    public String getCustomMessagesName() {
        return getString("customMessagesName");
    }

    public String getCustomCupName() {
        return getString("customCupName");
    }

    public String getCustomSongbookName() {
        return getString("customSongbookName");
    }

    public String getCustomWebpageName() {
        return getString("customWebpageName");
    }

    public String getCustomContactsName() {
        return getString("customContactsName");
    }

    public String getCustomUnionsName() {
        return getString("customUnionsName");
    }

    public String getCustomExtraInfoName() {
        return getString("customExtraInfoName");
    }
}
