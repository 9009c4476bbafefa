/*
 * Request for endpoints whose result is a plain string: the token is always String, and the raw
 * Object response is narrowed to String before onSuccess(String) is called. Because the class
 * extends the raw BaseRequest, onSuccess(String) is an overload, not an override of
 * BaseRequest.onSuccess, and subclasses override this overload to receive the result.
 */
package cn.lannedor.flygift.emoji.net;

import cn.lannedor.flygift.emoji.tools.JsonResponse;

import com.google.gson.reflect.TypeToken;
import com.google.gson.JsonParseException;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用于直接请求String类型数据
 */
public abstract class BaseStringRequest extends BaseRequest {

    public BaseStringRequest(int method, String url, Map<String, String> params) {
        super(method, url, params);
    }

    public BaseStringRequest(int method, String url, Map<String, String> params, boolean isCleanCache) {
        super(method, url, params, isCleanCache);
    }

    @Override
    public TypeToken<String> getToken() {
        return new TypeToken<String>() {
        };
    }

    @Override
    protected String parser(String resultStr) throws ApiException {
        JsonResponse<String> jr = new JsonResponse<String>(getToken().getType(),resultStr);
        try {
            // A probe parse. When it throws JsonParseException, the data field is read straight
            // from the JSON object; otherwise the body is parsed again through BaseRequest.parser.
            jr.parse() ;
        } catch (JsonParseException e) {
            // 解析失败时直接取出data字段
            try {
                JSONObject object = new JSONObject(resultStr) ;
                return object.getString("data") ;
            } catch (JSONException e1) {
                // Invalid JSON or a missing data field ends in an ApiException with code -9123.
                throw new ApiException(-9123,e1.getMessage()) ;
            }
        }
        return (String) super.parser(resultStr);
    }

    @Override
    protected void deliverResponse(Object response) {
        // Overriding this means BaseRequest.deliverResponse never runs here, so only
        // onSuccess(String) is called.
        deliverResponse((String) response);
    }

    protected void deliverResponse(String response) {
        onSuccess(response);
    }

    protected void onSuccess(String response) {
    }
}
