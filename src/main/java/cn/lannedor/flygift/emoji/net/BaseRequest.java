/*
 * Base for Volley requests whose JSON body is parsed into T with the TypeToken a subclass
 * supplies. The constructor builds the final URL once, with GET params appended. Responses are
 * decoded as UTF-8, the msession header is saved into a session id shared by all requests, and the
 * body is parsed; an ApiException becomes an error response. Errors go first to the subclass error
 * hook, then, when a handler is set, to an ErrorHandler as a Message coded from the API code or
 * the HTTP status. Subclasses must implement start, getToken and error, and receive results
 * through onSuccess.
 */
package cn.lannedor.flygift.emoji.net;

import android.net.Uri;
import android.os.Message;
import android.text.TextUtils;

import cn.lannedor.flygift.emoji.app.ErrorHandler;
import cn.lannedor.flygift.emoji.tools.JsonResponse;
import cn.lannedor.flygift.emoji.tools.Logger;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.reflect.TypeToken;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * 基础请求类
 * @param <T>
 */
public abstract class BaseRequest<T> extends Request<T> {

    /**
     * 30 s socket timeout, used with zero retries in the constructor.
     */
    private static final int MY_SOCKET_TIMEOUT_MS = 30000;

    /**
     * Static, so one session id is shared by every request. Each parsed response that carries an
     * msession header replaces it.
     */
    private static String    mSessionId   = null;
    private              Map<String, String> mParams     = null;
    private              Map<String, String> mHeader     = null;
    private              String              mUrl        = null;
    private              boolean             isCleanCache = false ;
    /**
     * Null until setErrorHandler is called; while null, deliverErrorHanlder does nothing.
     */
    private ErrorHandler mErrorHandler ;

    public BaseRequest(int method, String url, Map<String,String> params) {
        this(method,url,params,false);
    }

    /**
     * post 请求 ,不支持文件流,如需要在该方法后添加header
     */
    public BaseRequest(int method, String url, Map<String,String> params,boolean isCleanCache) {
        // Volley gets the same GET-expanded URL that getUrl returns. No ErrorListener is passed;
        // errors are handled by the deliverError override.
        super(method, generateUrl(method, url, params), null);
        this.mErrorHandler = null ;
        this.mParams = params;
        this.mUrl = generateUrl(method, url, params) ;
        this.isCleanCache = isCleanCache ;
        // start() runs inside this constructor, before the subclass's own field initializers and
        // constructor body, so it cannot rely on subclass fields.
        start();
        // With 0 retries, a timed-out request fails after a single 30 s attempt.
        setRetryPolicy(new DefaultRetryPolicy(MY_SOCKET_TIMEOUT_MS, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

    /**
     * 把错误码和错误信息发送给mErrorHandler
     */
    private void deliverErrorHanlder(VolleyError error) {
        if (mErrorHandler != null) {
            Message msg = new Message();
            // An API error sends its own code and message. An HTTP failure sends the status code
            // with the raw body bytes.
            if (error instanceof ApiException) {
                ApiException ex = (ApiException) error ;
                msg.what = ex.getErrorCode() ;
                msg.obj = ex.getMessage() ;
            }else if(error.networkResponse != null){
                msg.what = error.networkResponse.statusCode ;
                msg.obj = error.networkResponse.data ;
            }else {
                msg.what = -9123 ;  // 没有符合的错误码
                msg.obj = error.getMessage() ;
            }
            mErrorHandler.sendMessage(msg);
        }
    }

    /**
     * get 请求需要把参数拼接成完整url
     */
    private static String generateUrl(int method, String url, Map<String,String> params) {
        // Only GET puts params into the URL. Other methods leave url unchanged and send params
        // through getParams.
        if (method == Request.Method.GET) {
            if (params != null) {
                StringBuilder builder = new StringBuilder();
                if(params!=null){
                    if (url.contains("?")) {
                        builder.append("&");
                    } else {
                        builder.append("?");
                    }
                    Set<Map.Entry<String,String>> set = params.entrySet();
                    for(Map.Entry<String,String> en : set){
                        // Keys and values are URL encoded before they are appended.
                        builder.append(Uri.encode(en.getKey())+"="+Uri.encode(en.getValue())).append("&");
                    }
                    if(builder.length()>0){
                        builder.deleteCharAt(builder.length()-1);
                    }
                    if(!TextUtils.isEmpty(builder)){
                        url = url + builder ;
                    }
                }
            }
        }
        Logger.verbose("method:" + method + " url:" + url);
        return url;
    }

    public static String getSessionID() {
        return mSessionId;
    }

    /**
     * 作用</p>: 分析头部,取出session
     */
    private void paserHead(Map<String, String> headerMap) {
        if (headerMap != null) {
            Set<Map.Entry<String, String>> entrys = headerMap.entrySet();
            Iterator<Map.Entry<String, String>> it = entrys.iterator();
            while (it.hasNext()) {
                Map.Entry en = it.next();
                // Only the exact key msession matches; every other header is logged.
                if ("msession".equals(en.getKey())) {
                    mSessionId = (String) en.getValue();
                } else {
                    Logger.verbose(en.getKey() + ":" + en.getValue());
                }

            }
        }
    }

    /**
     * 做一些初始化工作
     */
    protected abstract void start();

    /**
     * 解析json用的token,返回空时不解析并报错
     */
    public abstract TypeToken<T> getToken();

    @Override
    public void deliverError(VolleyError error) {
        // Order: base delivery first, then the subclass error hook, then the ErrorHandler message.
        super.deliverError(error);
        error(error);
        deliverErrorHanlder(error);
    }

    protected abstract void error(VolleyError error);

    @Override
    protected void deliverResponse(T response) {
        // Receives the value that parseNetworkResponse produced through parser.
        onSuccess(response);
    }

    /**
     * 请求成功，response为解析后的data
     */
    protected void onSuccess(T response) {
    }

    @Override
    public Map<String, String> getHeaders() {
        Map<String, String> headerMaps = new HashMap<String, String>();
        headerMaps.put("Content-Type", "application/x-www-form-urlencoded");
        headerMaps.put("Accept", "*/*");
        if (mHeader != null) {
            Set<Map.Entry<String, String>> entrys = mHeader.entrySet();
            if (entrys != null) {
                for (Map.Entry<String, String> entry : entrys) {
                    headerMaps.put(entry.getKey(), entry.getValue());
                }
            }
        }
        return headerMaps;
    }

    @Override
    protected Map<String, String> getParams() {
        if (mParams != null) {
            StringBuilder builder = new StringBuilder();
            Set<Map.Entry<String,String>> set = mParams.entrySet();
            for(Map.Entry<String,String> e : set){
                builder.append("\t\t"+e.getKey()+":"+e.getValue()+"\n");
            }
            Logger.verbose(builder.toString());
        }
        // Logs each pair, then returns the constructor's map itself.
        return mParams;
    }

    @Override
    public String getUrl() {
        // The URL computed once in the constructor, with GET params already appended.
        return mUrl;
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        String resultStr = null;
        try {
            resultStr = new String(new String(response.data, "UTF-8"));
            // The session header is read only when UTF-8 decoding succeeds. The fallback branch
            // uses the platform charset and skips it.
            paserHead(response.headers);
        } catch (UnsupportedEncodingException e) {
            resultStr = new String(response.data);
        }
        Logger.info("respone:", resultStr.toString());
        Response<T> resp = null;
        try {
            // An ApiException from parser becomes an error response, which Volley routes to
            // deliverError. Cache headers come from this response.
            resp = Response.success(parser(resultStr), HttpHeaderParser.parseCacheHeaders(response));
        } catch (ApiException ex) {
            ex.printStackTrace();
            resp = Response.error(ex);
        }
        return resp;
    }

    protected T parser(String resultStr) throws ApiException {
        T t = null;
        // If a subclass returns null here, every response becomes an ApiException with code -9123.
        if (getToken() == null) {
            throw new ApiException(-9123, "not paser token");
        } else {
            JsonResponse<T> jr = new JsonResponse<T>(getToken().getType(),resultStr);
            t = jr.parse() ;
        }
        return t;
    }



    /**
     * 添加头部
     */
    public void putHeader(String key, String value) {
        if (mHeader == null) {
            // Created on first use. TreeMap keeps the headers sorted by key, and a repeated key
            // replaces the earlier value.
            mHeader = new TreeMap<String, String>();
        }
        mHeader.put(key, value);
    }

    public boolean isCleanCache() {
        return isCleanCache;
    }

    /**
     * 设置请求错误时的处理Handler,设置为null取消回调
     */
    public void setErrorHandler(ErrorHandler mErrorHandler) {
        this.mErrorHandler = mErrorHandler;
    }
}
