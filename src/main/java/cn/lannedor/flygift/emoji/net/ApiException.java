/*
 * VolleyError carrying a numeric API code alongside its message. BaseRequest copies that code into
 * the what field of the message it sends to an ErrorHandler.
 */
package cn.lannedor.flygift.emoji.net;

import com.android.volley.VolleyError;

/**
 * 用于接口返回异常
 */
public class ApiException extends VolleyError {

    /**
     * Stays -1 when the no-argument constructor is used.
     */
    private int errorCode = -1 ;

    public ApiException() {
        super();
    }

    public ApiException(int errorCode,String msg){
        super(msg);
        this.errorCode = errorCode ;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
