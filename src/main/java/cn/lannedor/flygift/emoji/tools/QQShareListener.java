/*
 * Receives QQ share results and only logs them; nothing is passed on to the caller.
 */
package cn.lannedor.flygift.emoji.tools;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

/**
 * QQ/QQ空间分享的结果回调（只记日志）
 */
public class QQShareListener implements IUiListener {

    @Override
    public void onComplete(Object response) {
        Logger.info("qq share complete:" + response);
    }

    @Override
    public void onError(UiError error) {
        // A null error logs the text null instead of throwing.
        Logger.error("qq share error:" + (error == null ? null : error.errorMessage));
    }

    @Override
    public void onCancel() {
        Logger.info("qq share cancel");
    }
}
