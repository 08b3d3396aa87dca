package se.solravia.main;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.parse.Parse;

import org.json.JSONObject;
import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the tests: puts rows into the local Parse Server with the master key, and drives
 * activities as the app joins them, idling the main looper until the background callbacks have run.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    /** Parse keeps its state in statics that outlive the test's application: start it anew. */
    @After
    public void resetParse() throws Exception {
        Method destroy = Parse.class.getDeclaredMethod("destroy");
        destroy.setAccessible(true);
        destroy.invoke(null);
    }

    static final String SERVER = "http://127.0.0.1:1337/parse/";

    /** Sends one REST request with the master key and returns the answer. */
    public static JSONObject request(String method, String path, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(SERVER + path).openConnection();
        c.setRequestMethod(method);
        c.setRequestProperty("X-Parse-Application-Id", "solravia-app");
        c.setRequestProperty("X-Parse-Master-Key", "solravia-master");
        c.setRequestProperty("Content-Type", "application/json");
        if (body != null) {
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.getBytes("UTF-8"));
            }
        }
        InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
        String text = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        if (c.getResponseCode() >= 400) throw new AssertionError(path + ": " + text);
        return new JSONObject(text);
    }

    /** Creates a row of the class and returns its object id. */
    public static String create(String className, String json) throws Exception {
        return request("POST", "classes/" + className, json).getString("objectId");
    }

    /** Creates an organizer (app "jonkoping", readable by all) with a fresh username. */
    public static String organizer(String suffix, String json) throws Exception {
        String username = "org-" + UUID.randomUUID().toString().substring(0, 8) + suffix;
        JSONObject user = new JSONObject(json);
        user.put("username", username).put("password", "pw").put("app", "jonkoping")
                .put("ACL", new JSONObject("{\"*\":{\"read\":true}}"));
        if (!user.has("name")) user.put("name", username);
        create("_User", user.toString());
        return username;
    }

    /** Switches the app's network off and returns the one it had. */
    public static NetworkInfo goOffline() {
        return useNetwork(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
    }

    /** Gives the app this network and returns the one it had. */
    public static NetworkInfo useNetwork(NetworkInfo network) {
        ConnectivityManager connectivity =
                RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        NetworkInfo had = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(network);
        return had;
    }

    /** Idles the main looper until the condition holds, failing after 20 s. */
    public static <T> T await(Callable<T> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            T value = condition.call();
            if (value != null && !Boolean.FALSE.equals(value)) return value;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            Thread.sleep(50);
        }
    }

    /** Waits for the activity to start another one and brings that one up. */
    @SuppressWarnings("unchecked")
    public static <A extends Activity> A next(final Activity from) throws Exception {
        Intent intent = await(new Callable<Intent>() {
            public Intent call() {
                return shadowOf(from).getNextStartedActivity();
            }
        });
        Class<A> cls = (Class<A>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }
}
