/*
 * Parses a JSON object string and flattens its top level into a string map. Malformed input throws
 * JSONException.
 */
package cn.lannedor.flygift.emoji.tools;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * JSON 工具
 */
public class JsonUtils {

    /**
     * JSON 对象的第一层键值；值为对象或数组时是它的 JSON 文本
     */
    public static Map<String, String> jsonToMap(String json) throws JSONException {
        JSONObject object = new JSONObject(json);
        Map<String, String> map = new HashMap<String, String>();
        Iterator<String> keys = object.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // A JSON null maps to a Java null value, while numbers and booleans come back as their
            // text form.
            map.put(key, object.isNull(key) ? null : object.getString(key));
        }
        return map;
    }
}
