/*
 * Receives error messages that BaseRequest sends. For code 1000 it starts LoginActivity from the
 * stored context; every other code is only logged. It is built with the no-argument Handler
 * constructor, so it binds to the looper of the thread that creates it, and handleMessage runs
 * there.
 */
package cn.lannedor.flygift.emoji.app;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import cn.lannedor.flygift.emoji.tools.Logger;
import cn.lannedor.flygift.emoji.ui.activity.LoginActivity;

/**
 * 用于网络请求的时候出现异常的统一处理
 */
public final class ErrorHandler extends Handler {

	private Context mCxt = null ;

	public ErrorHandler(Context cxt){
		this.mCxt = cxt ;
	}

	/**
	 * 跳转登录界面
	 */
	private void toLogin(){
		Intent it = new Intent(mCxt,LoginActivity.class) ;
		mCxt.startActivity(it);
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		Logger.info("error handler msg:"+msg.what);
		// msg.what carries the API code, the HTTP status or -9123, as mapped in BaseRequest.
		switch (msg.what){
			case 1000 :
				toLogin();
				break ;
		}
	}
}
