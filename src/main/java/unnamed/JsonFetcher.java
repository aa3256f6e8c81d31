package unnamed;

import org.json.JSONObject;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

/**
 * Fetches a JSON object over HTTP.
 */
public class JsonFetcher {
    /**
     * Returns the JSONObject of a GET's body, or null when the request or the parsing fails.
     */
    public JSONObject getJson(String url) {
        try {
            InputStream in = new URL(url).openStream();
            // The "\A" delimiter reads the whole body as one token. An empty body throws, and that
            // gives null below.
            String body = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
            in.close();
            return new JSONObject(body);
        } catch (Exception e) {
            return null;
        }
    }
}
