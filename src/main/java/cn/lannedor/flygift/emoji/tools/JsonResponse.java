/*
 * Decodes a JSON envelope with status, msg and data fields into type T using Gson, and turns every
 * other outcome into an ApiException. parse returns a value only for status 1 with data that
 * isDataEmpty does not reject. Status 1 with empty data, any other status, and malformed JSON or
 * missing keys all throw instead.
 */
package cn.lannedor.flygift.emoji.tools;

import android.text.TextUtils;

import cn.lannedor.flygift.emoji.net.ApiException;

import com.google.gson.GsonBuilder;

import java.lang.reflect.Modifier;
import java.lang.reflect.Type;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 数据解析
 */
public class JsonResponse<T> {

    private String json = null;
    private Type type = null;

    public JsonResponse(Type type, String json) {
        this.json = json;
        this.type = type;
    }

    public T parse() throws ApiException {
        JSONObject object = null;
        T result = null;
        try {
            object = new JSONObject(json);
            Logger.info(json);
            int ret = object.getInt("status");
            if (ret == 1) {
                // 请求成功
                if (isDataEmpty(object)) {
                    // 抛出响应异常
                    throw new ApiException(object.getInt("status"), object.getString("msg"));
                } else {
                    result = fromJson(object.getString("data"));
                }
            } else {
                // 请求失败
                throw new ApiException(object.getInt("status"), object.getString("msg"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // Code -9123 covers every JSONException in this block, including a missing status key
            // or a missing msg key on the error paths.
            throw new ApiException(-9123, e.getMessage());
        }
        return result;
    }

    public T fromJson(String json) {
        // Fields that are final, transient or static are skipped, and a fresh Gson is built on
        // every call.
        return new GsonBuilder()
                .excludeFieldsWithModifiers(Modifier.FINAL, Modifier.TRANSIENT, Modifier.STATIC)
                .create().fromJson(json, type);
    }

    /**
     * data counts as empty when it is {}, [], the text null (which getString returns for a JSON
     * null), the empty string, or absent, because a missing key throws and leaves isEmpty true.
     */
    public boolean isDataEmpty(JSONObject object) {
        boolean isEmpty = true;
        try {
            String dataStr = object.getString("data");
            if (!dataStr.equals("{}") && !dataStr.equals("[]") && !dataStr.equals("null")
                    && !TextUtils.isEmpty(dataStr)) {
                isEmpty = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isEmpty;
    }

}
