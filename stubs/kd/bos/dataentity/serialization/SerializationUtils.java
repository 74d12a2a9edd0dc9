// Stand-in for the host platform's serialization helper: JSON by Gson.
package kd.bos.dataentity.serialization;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public final class SerializationUtils {

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().setDateFormat("yyyy-MM-dd HH:mm:ss").create();

    private SerializationUtils() {
    }

    public static String toJsonString(Object obj) {
        return GSON.toJson(obj);
    }
}
