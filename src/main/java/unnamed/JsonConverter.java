package unnamed;

import com.google.gson.Gson;

import java.lang.reflect.Type;

/**
 * Converts objects to JSON and back with Gson. Null in, null out.
 */
public class JsonConverter {
    private final Gson gson = new Gson();

    public String toJson(Object object) {
        return object == null ? null : gson.toJson(object);
    }

    public <T> T fromJson(String json, Type type) {
        // Gson returns null for null json, which keeps null in, null out.
        return gson.fromJson(json, type);
    }
}
