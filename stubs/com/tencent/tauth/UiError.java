// Stand-in for the QQ SDK's UiError (com.tencent.tauth, not served by any registry): an error
// answered to an IUiListener. It extends its obfuscated twin d.
package com.tencent.tauth;

public class UiError extends d {
    public final int errorCode;
    public final String errorMessage;
    public final String errorDetail;

    public UiError(int errorCode, String errorMessage, String errorDetail) {
        super(errorCode, errorMessage, errorDetail);
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
        this.errorDetail = errorDetail;
    }
}
