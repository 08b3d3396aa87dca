package se.solravia.main;

import android.app.Application;

import com.parse.Parse;
import com.parse.ParseObject;

import se.solravia.main.model.Ad;
import se.solravia.main.model.Contact;
import se.solravia.main.model.Event;
import se.solravia.main.model.ExtraInfo;
import se.solravia.main.model.Message;
import se.solravia.main.model.Song;
import se.solravia.main.model.Team;
import se.solravia.main.model.Union;
import se.solravia.main.model.User;

/**
 * Starts Parse for the whole app: registers the model subclasses, enables the local datastore the
 * screens pin their content in, and points Parse at the server named in the string resources.
 */
public class SolraviaApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();

        ParseObject.registerSubclass(Ad.class);
        ParseObject.registerSubclass(Contact.class);
        ParseObject.registerSubclass(Event.class);
        ParseObject.registerSubclass(ExtraInfo.class);
        ParseObject.registerSubclass(Message.class);
        ParseObject.registerSubclass(Song.class);
        ParseObject.registerSubclass(Team.class);
        ParseObject.registerSubclass(Union.class);
        ParseObject.registerSubclass(User.class);

        Parse.initialize(new Parse.Configuration.Builder(this)
                .applicationId(getString(R.string.parse_application_id))
                .clientKey(getString(R.string.parse_client_key))
                .server(getString(R.string.parse_server_url))
                .enableLocalDataStore()
                .build());
    }
}
