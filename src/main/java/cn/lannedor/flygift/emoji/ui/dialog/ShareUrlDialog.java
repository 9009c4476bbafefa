/*
 * Bottom-anchored dialog that shares one ShareInfo (title, text, url, image) through five targets
 * chosen by grid position. The constructor creates wxApi and tencentApi. onCreate binds the views,
 * sizes the window, creates weiboApi and weiboShareHandler, and only then attaches the grid
 * listener. Positions 0, 2 and 4 first load shareInfo.shareimg as a small bitmap and share inside
 * the loader callback; positions 1 and 3 pass the image URL straight on. When shouldReport is set,
 * picks after the first also send a share report for videoId through baseActivity.
 */
package cn.lannedor.flygift.emoji.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import cn.lannedor.flygift.emoji.R;
import cn.lannedor.flygift.emoji.adapter.ShareGridAdapter;
import cn.lannedor.flygift.emoji.app.BaseActivity;
import cn.lannedor.flygift.emoji.app.Constant;
import cn.lannedor.flygift.emoji.bean.ShareInfo;
import cn.lannedor.flygift.emoji.net.BaseStringRequest;
import cn.lannedor.flygift.emoji.tools.ImageLoaderHelper;
import cn.lannedor.flygift.emoji.tools.JsonUtils;
import cn.lannedor.flygift.emoji.tools.QQShareListener;
import cn.lannedor.flygift.emoji.tools.ShareHelper;
import cn.lannedor.flygift.emoji.tools.DialogUtils;
import cn.lannedor.flygift.emoji.tools.weibo.WeiboShareHelper;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.e.a.b_2;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.sina.weibo.sdk.api.a.e;
import com.sina.weibo.sdk.api.a.f;
import com.sina.weibo.sdk.api.a.m;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.c;

import java.util.HashMap;

import org.json.JSONException;

public class ShareUrlDialog extends Dialog implements e.a_2{

	private  c tencentApi = null;
	private  IWXAPI wxApi = null;
	private  Activity activity = null;
	private f weiboApi = null;
	private WeiboShareHelper weiboShareHandler = null;
	private ShareInfo shareInfo = null;
	private boolean shouldReport;
	private int videoId;
	private BaseActivity baseActivity;

	@Bind(R.id.gridview_share)
	GridView gridviewShare;
	
	@Bind(R.id.tv_share_cancel)
	TextView tvShareCancel;
	
	@Bind(R.id.ll_share_container)
	LinearLayout llShareContainer;
	
	/**
	 * shareInfo is read on every pick, so it must be non-null by the time the grid is tapped.
	 * weiboApi is not created here but in onCreate.
	 */
	public ShareUrlDialog(Activity activity, ShareInfo shareInfo, boolean shouldReport, int videoId, BaseActivity baseActivity) {
		super(activity,R.style.Mydialog);
		this.activity = activity;
		wxApi = WXAPIFactory.createWXAPI(activity, "YOUR_WECHAT_APP_ID"); 
		tencentApi = c.a("YOUR_QQ_APP_ID", activity);
		this.shareInfo = shareInfo;
		this.shouldReport = shouldReport;
		this.videoId = videoId;
		this.baseActivity = baseActivity;
	}

	/**
	 * Grid positions map to targets by index only, so the order of Constant.SHARE.TITLE and ICONS
	 * given to the adapter must match these cases. Positions above 4 do nothing.
	 */
	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		// set after the first pick; later picks report the share
		private boolean itemClicked;

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			// The first pick only sets the flag. For example, with shouldReport true, picking 0
			// and then 1 sends exactly one report, on the second pick.
			if(itemClicked && shouldReport){
				reportVideoShare();
			}
			itemClicked = true;
			switch (arg2) {
			case 0:
				b_2.a(activity,"shareWechat");
				loadShareImage(new SimpleImageLoadingListener(){
					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						super.onLoadingComplete(imageUri, view, loadedImage);
						ShareHelper.shareWebpageToSession(wxApi, shareInfo.sharetitle, shareInfo.shareinfo, shareInfo.url, loadedImage);
					}
				});
				break;
			case 1:
				b_2.a(activity,"shareQQ");
				// No bitmap is loaded for this target; the image URL goes to ShareHelper as it is,
				// with a fresh QQShareListener for each share.
				ShareHelper.shareToQq(tencentApi, activity, shareInfo.sharetitle, shareInfo.shareinfo, shareInfo.url, shareInfo.shareimg, new QQShareListener());
				break;
			case 2:
				b_2.a(activity,"shareWFC");
				loadShareImage(new SimpleImageLoadingListener(){
					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						super.onLoadingComplete(imageUri, view, loadedImage);
						ShareHelper.shareWebpageToTimeline(wxApi, shareInfo.sharetitle, shareInfo.shareinfo, shareInfo.url, loadedImage);
					}
				});
				break;
			case 3:
				b_2.a(activity,"shareQQS");
				ShareHelper.shareToQzone(tencentApi, activity, shareInfo.sharetitle, shareInfo.shareinfo, shareInfo.url, shareInfo.shareimg, new QQShareListener());
				break;
			case 4:
				b_2.a(activity,"shareWeibo");
				loadShareImage(new SimpleImageLoadingListener(){
					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						super.onLoadingComplete(imageUri, view, loadedImage);
						// weiboShareHandler is assigned in onCreate before the grid listener is
						// attached, so it is already set whenever this callback runs.
						weiboShareHandler.share(shareInfo.sharetitle, shareInfo.shareinfo, shareInfo.url, loadedImage);
					}
				});
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Issues a GET through baseActivity.request with the video id under the key vid. The response
	 * is passed to JsonUtils.jsonToMap, and a JSONException is printed, never rethrown.
	 */
	private void reportVideoShare() {
		HashMap<String,String> params = new HashMap<String,String>();
		params.put("vid",String.valueOf(videoId));
		baseActivity.request(new BaseStringRequest(Request.Method.GET,
				"http://api.example/index.php?m=vedio&a=share", params) {
			@Override
			protected void start() {
			}

			protected void handleResponse(String response) {
				try {
					JsonUtils.jsonToMap(response.toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			protected void deliverResponse(Object response) {
				handleResponse((String) response);
			}

			@Override
			protected void error(VolleyError error) {
				error.toString();
				Log.i("xxx", error.toString());
			}

			@Override
			public com.google.gson.reflect.TypeToken getToken() {
				return new com.google.gson.reflect.TypeToken<String>(){};
			}
		});
	}

	/**
	 * Asks the shared ImageLoader for shareInfo.shareimg using integer in-sample subsampling.
	 * Callers override only onLoadingComplete, so a failed or cancelled load shares nothing.
	 */
	private void loadShareImage(SimpleImageLoadingListener simpleImageLoadingListener){
		ImageSize targetSize = new ImageSize(100, 100); // result Bitmap will be fit to this size
		ImageLoader.getInstance().loadImage(shareInfo.shareimg, targetSize, ImageLoaderHelper.buildDisplayOptions(ImageScaleType.IN_SAMPLE_INT), simpleImageLoadingListener);
	}

	/**
	 * Switches on field b of the callback argument: 0 shows the success toast, 1 the cancel toast,
	 * 2 the failure toast, and any other value shows nothing.
	 */
	@Override
	public void a(com.sina.weibo.sdk.api.a.c arg0) {
		switch (arg0.b) {
		case 0:
			DialogUtils.showToast(activity, R.string.share_success);
			break;
		case 1:
			DialogUtils.showToast(activity, R.string.share_cancel);
			break;
		case 2:
			DialogUtils.showToast(activity, R.string.share_fail);
			break;
		}
	}
	
	/**
	 * Any exception from the framework dismiss is printed and swallowed, so callers never see it
	 * fail. show below does the same.
	 */
	@Override
	public void dismiss() {
		try {
			super.dismiss();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void show() {
		try {
			super.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Gravity BOTTOM with full width pins the content to the bottom edge. setLayout runs before
	 * setAttributes, so lp is the last thing applied to the window.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_share_url);
		ButterKnife.bind(this);
		setCanceledOnTouchOutside(true);	
		WindowManager.LayoutParams lp = this.getWindow().getAttributes();
		lp.width=WindowManager.LayoutParams.MATCH_PARENT;
		lp.height=WindowManager.LayoutParams.WRAP_CONTENT;
		lp.gravity=Gravity.BOTTOM;
		this.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
		this.getWindow().setAttributes(lp);
		tvShareCancel.setOnClickListener(cancelClickListener);
		// Any touch on the container dismisses the dialog. Returning false leaves the event
		// unconsumed, so it still reaches other handlers.
		llShareContainer.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				dismiss();
				return false;
			}
		});
		// These must exist before the grid listener is attached below, since position 4 calls
		// weiboShareHandler.
		weiboApi = m.a(activity, "YOUR_WEIBO_APP_KEY");
		weiboApi.a();
		weiboShareHandler = new WeiboShareHelper(activity, weiboApi);
		gridviewShare.setAdapter(new ShareGridAdapter(activity,Constant.SHARE.TITLE,Constant.SHARE.ICONS));
		gridviewShare.setOnItemClickListener(itemClickListener);
	}
	
	/**
	 * Only the cancel text view dismisses. Because this listener is a field, it is already
	 * initialised when onCreate attaches it.
	 */
	View.OnClickListener cancelClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tv_share_cancel:
				dismiss();
				break;
			default:
				break;
			}
		}
	};
	
}
