/*
 * Receives results coming back from the WeChat SDK: each incoming intent is handed to the IWXAPI,
 * which calls onReq or onResp on this same object. onResp turns the response code into a toast,
 * sends an auth-code broadcast and a share-done broadcast on success, and then finishes the
 * activity.
 */
package cn.lannedor.flygift.emoji.ui.activity.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import cn.lannedor.flygift.emoji.R;
import cn.lannedor.flygift.emoji.tools.DialogUtils;
import cn.lannedor.flygift.emoji.tools.Logger;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

	private IWXAPI wxApi = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WEIXIN_APP_ID", true);
		wxApi.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent keeps getIntent in step with the latest delivery, because an activity that is
		// already running receives new intents here instead of in onCreate.
		setIntent(intent);
		wxApi.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
		Logger.info("req : " + req.getType());
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}

	@Override
	public void onResp(BaseResp resp) {
		Logger.info("resp:" + resp.getType() + " code :" + resp.errCode);
		// Only ERR_OK with a SendAuth.Resp carrying a non-empty code sends the package-restricted
		// auth broadcast. The share broadcast and the success toast follow on every ERR_OK, auth
		// or not. Codes other than the three handled fall through with no toast.
		String weixinCode = "";
		switch (resp.errCode) {
			case BaseResp.ErrCode.ERR_AUTH_DENIED:// 用户拒绝授权
				DialogUtils.showToast(getApplicationContext(), R.string.errcode_deny);
				break;
			case BaseResp.ErrCode.ERR_OK:// 成功
				if (resp instanceof SendAuth.Resp) {
					weixinCode = ((SendAuth.Resp) resp).code;
				}
				if(!TextUtils.isEmpty(weixinCode)){
					Intent intent = new Intent("cn.lannedor.feili.emoji.weixin");
					intent.setPackage(getPackageName());
					intent.putExtra("code", weixinCode);
					sendBroadcast(intent);
				}
				Intent intent = new Intent("cn.lannedor.flygift.emoji.weixin_share");
				sendBroadcast(intent);
				DialogUtils.showToast(getApplicationContext(), R.string.errcode_success);
				break;
			case BaseResp.ErrCode.ERR_USER_CANCEL: //取消
				DialogUtils.showToast(getApplicationContext(), R.string.errcode_cancel);
				break;
		}
		finish();
	}
}
