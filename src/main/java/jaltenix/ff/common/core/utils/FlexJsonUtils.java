/*
 * Parses JSON text into an org.json JSONObject through one static helper.
 */
package jaltenix.ff.common.core.utils;

import org.json.JSONObject;

public class FlexJsonUtils {

    private FlexJsonUtils() { }

    public static JSONObject getJSON(String pJson) {
        return new JSONObject(pJson);
    }
}
