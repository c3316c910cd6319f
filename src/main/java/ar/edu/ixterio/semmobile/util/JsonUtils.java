package ar.edu.ixterio.semmobile.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/**
 * The one Gson of the app: the SEM service's answers, saved state and stored preferences.
 */
public final class JsonUtils {

    private static final Gson GSON = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();

    private JsonUtils() {
    }

    public static Gson gson() {
        return GSON;
    }
}
