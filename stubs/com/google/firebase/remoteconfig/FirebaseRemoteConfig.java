// Stand-in for Firebase Remote Config, which can't be had here: it fetches the parameters as one
// JSON object of string values ({"key":"value",...}) from the place named by the system property
// remoteconfig.source, either a file path or an http:// URL on 127.0.0.1 or localhost. The fetch
// runs on the caller's thread and the returned Task is already complete.
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/** Remote parameters of the app, fetched and activated together. */
public class FirebaseRemoteConfig {

    /** The system property naming where the parameters are fetched from. */
    public static final String SOURCE_PROPERTY = "remoteconfig.source";

    private static final int TIMEOUT_MILLIS = 10000;

    private static FirebaseRemoteConfig instance;

    private Map<String, String> activeValues = new HashMap<>();

    private FirebaseRemoteConfig() {
    }

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            instance = new FirebaseRemoteConfig();
        }
        return instance;
    }

    /**
     * Fetches the parameters and makes them the active ones. The task gives true when the
     * activated values differ from those active before. It fails, leaving the active values as
     * they were, when the source is not set, can't be read or is not a JSON object.
     */
    public Task<Boolean> fetchAndActivate() {
        String source = System.getProperty(SOURCE_PROPERTY);
        if (source == null || source.isEmpty()) {
            return Tasks.forException(new IOException("No source set: the system property " + SOURCE_PROPERTY + " is not set"));
        }
        Map<String, String> fetched;
        try {
            fetched = parse(read(source), source);
        } catch (IOException e) {
            return Tasks.forException(e);
        }
        boolean changed = !fetched.equals(activeValues);
        activeValues = fetched;
        return Tasks.forResult(changed);
    }

    /** The active value of key, or "" when it has none. */
    public String getString(String key) {
        String value = activeValues.get(key);
        return value == null ? "" : value;
    }

    private static String read(String source) throws IOException {
        if (!source.contains("://")) {
            try (InputStream in = new FileInputStream(source)) {
                return readAll(in);
            } catch (IOException e) {
                throw new IOException("Can't read " + source + ": " + e.getMessage(), e);
            }
        }
        URL url = new URL(source);
        String host = url.getHost();
        if (!url.getProtocol().equals("http") || !(host.equals("127.0.0.1") || host.equals("localhost"))) {
            throw new IOException("Unsupported source " + source + ": only a file path or an http:// URL on 127.0.0.1 or localhost");
        }
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            int status = connection.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + status);
            }
            try (InputStream in = connection.getInputStream()) {
                return readAll(in);
            }
        } catch (IOException e) {
            throw new IOException("Can't read " + source + ": " + e, e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    /** Each member of the object, its value as a string. */
    private static Map<String, String> parse(String text, String source) throws IOException {
        try {
            JSONObject json = new JSONObject(text);
            Map<String, String> values = new HashMap<>();
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                values.put(key, json.getString(key));
            }
            return values;
        } catch (JSONException e) {
            throw new IOException(source + " does not hold a JSON object: " + e.getMessage(), e);
        }
    }
}
