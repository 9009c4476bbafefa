/*
 * A comment bar that switches between a collapsed line of text and an input area showing either
 * the soft keyboard or an emoji pane, tracked by mStatus. The host must call setEmojiPane before
 * use, since the opening methods do nothing without an activity, and the pane sits in the
 * container set up in initView. activityReply opens a top-level reply and activityReply2 opens a
 * reply to a given pid. Sends and emoji picks go to the Callback, and hideReply returns everything
 * to NORMAL. The host forwards keyboard visibility through onShow and onHide, while isShowing and
 * isChangeKeyboard keep those signals from collapsing the bar during a switch or just after
 * opening.
 */
package cn.lannedor.flygift.emoji.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.lannedor.flygift.emoji.R;
import cn.lannedor.flygift.emoji.app.BaseActivity;
import cn.lannedor.flygift.emoji.tools.DensityUtil;
import cn.lannedor.flygift.emoji.tools.PrefsHelper;
import cn.lannedor.flygift.emoji.tools.Logger;
import cn.lannedor.flygift.emoji.ui.activity.EmojiKeyboard;

import com.e.a.b_2;

public class ReplyView extends LinearLayout {

	public interface Callback {
		public void showMore();

		public void sendReplyTxt(String pid, String txt);

		public void sendReplyEmoji(String pid, String drawbleName);

		public void openCamera(String pid);

		public void KeyboardStatusChange(boolean isShow);
	}

	/**
	 * NORMAL shows the collapsed bar, KEYBOARD means the soft keyboard is meant to be up, and
	 * ALBUM means the emoji pane is visible in its place.
	 */
	public enum Status {
		NORMAL, KEYBOARD, ALBUM
	}


	private FrameLayout mContianerLayout = null;
	private RelativeLayout mReplyStatusNormal = null;
	private RelativeLayout mReplyStatusActivity = null;
	private TextView mTextView;
	private LikeBtnView mLikeBtnView = null;
	private ImageView mMoreBtn = null;
	private EditText mEtReply = null;
	private ImageView mEmojiBtn = null;
	private TextView mSendBtn = null;
	private Callback mCallback = null;
	private Status mStatus = Status.NORMAL;
	/**
	 * Set by activityReply2 and cleared by activityReply; it decides whether the send button
	 * passes mPid or an empty string.
	 */
	private boolean isSencodReply = false;
	/**
	 * Target of the current reply, null for a top-level reply; the next activityReply2 compares
	 * against it to decide whether the draft survives.
	 */
	private String mPid = null;
	private String mPname = null;
	private EmojiKeyboard mEmojiKeyboard = null;
	/**
	 * When true, an empty reply opens on the emoji pane instead of the keyboard and the text field
	 * is hidden; hideReply and any emoji pick or camera action turn it off.
	 */
	private boolean isShowGuide = false;
	/**
	 * True while switching between keyboard and emoji pane, so onHide and autoHideReply ignore the
	 * keyboard going away; onShow and hideReply clear it.
	 */
	private boolean isChangeKeyboard = false;
	/**
	 * True for 300 ms after the bar opens, which blocks automatic hiding during that window.
	 */
	private boolean isShowing = false;
	private int mEmojiHeight = 0;

	private BaseActivity mActivity = null;

	public ReplyView(Context context) {
		this(context, null);
	}

	public ReplyView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ReplyView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initView();
	}

	private void hideKeyboard() {

		Logger.info("hideKeyboard");

		mEtReply.requestFocus();

		InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(mEtReply.getWindowToken(), 0);
	}

	private void initView() {
		// Inflated without a parent, so the layout root loses its XML layout parameters and gets
		// the defaults from addView below.
		View rootView = LayoutInflater.from(getContext()).inflate(R.layout.layout_reply_view, null);

		mContianerLayout = (FrameLayout) rootView.findViewById(R.id.fl_reply_emoji_contianer);
		mReplyStatusNormal = (RelativeLayout) rootView.findViewById(R.id.rl_reply_status_normal);
		mTextView = (TextView) rootView.findViewById(R.id.tv_reply_ontent);
		mReplyStatusActivity = (RelativeLayout) rootView.findViewById(R.id.rl_reply_status_activity);
		mLikeBtnView = (LikeBtnView) rootView.findViewById(R.id.reply_like_btn);
		mLikeBtnView.hideText();
		mMoreBtn = (ImageView) rootView.findViewById(R.id.btn_show_more);
		mEtReply = (EditText) rootView.findViewById(R.id.et_content);
		mEmojiBtn = (ImageView) rootView.findViewById(R.id.iv_emoji_show);
		mSendBtn = (TextView) rootView.findViewById(R.id.tv_send_reply);

		addView(rootView);

		// The emoji pane is a fixed 260 dp tall, converted to pixels for this screen.
		mEmojiHeight = DensityUtil.dipToPx(getContext(), 260);
		
		mReplyStatusNormal.setOnClickListener(mListener);
		mMoreBtn.setOnClickListener(mListener);
		mEmojiBtn.setOnClickListener(mListener);
		mSendBtn.setOnClickListener(mListener);
		mTextView.setOnClickListener(mListener);

		mEtReply.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

				Logger.info("actionId:" + actionId);

				// IME_NULL is the action id reported for the Enter key rather than an editor
				// action button, and returning false leaves default handling in place. mPid is
				// sent as is here, so a top-level reply passes null, unlike the send button, which
				// passes an empty string.
				if (actionId == EditorInfo.IME_NULL) {
					if (mCallback != null) {
						mCallback.sendReplyTxt(mPid, mEtReply.getText().toString().trim());
					}
				}

				return false;
			}
		});
		mContianerLayout.setVisibility(View.GONE);
		mContianerLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, mEmojiHeight));
	}

	private void showKeyboard() {
		Logger.info("showKeyboard");

		// showSoftInput only acts on a view that has focus, so the field is focused first.
		mEtReply.requestFocus();

		InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

		imm.showSoftInput(mEtReply, 0);
		b_2.a(mActivity,"u_qieHuanDaoWenZiPingLun");
	}

	private void toggleEmojiPane() {

		Logger.info("toggleEmojiPane");

		// Set before the keyboard hides so the resulting onHide call does not collapse the bar.
		isChangeKeyboard = true;

		if (mStatus != ReplyView.Status.ALBUM) {
			hideKeyboard();
			// The other input appears 200 ms later and mStatus changes only then, so getStatus
			// still reports the old mode during the delay.
			postDelayed(new Runnable() {
				@Override
				public void run() {
					showEmojiPane();
					mStatus = ReplyView.Status.ALBUM;
				}
			}, 200);

		} else {
			hideEmojiPane();
			postDelayed(new Runnable() {
				@Override
				public void run() {
					showKeyboard();
					mStatus = ReplyView.Status.KEYBOARD;
				}
			}, 200);
		}

	}

	public void activityReply() {

		Logger.info("activityReply:");

		String curcontent;

		if (mActivity != null) {
			if (mActivity.isLogin()) {
				isShowing = true;
				isChangeKeyboard = false;
				isSencodReply = false;
				mReplyStatusNormal.setVisibility(View.GONE);
				// Read before a draft for another pid is cleared, so the choice below between
				// emoji pane and keyboard looks at that earlier text.
				curcontent = mEtReply.getText().toString().trim();
				if (mPid != null) {
					mEtReply.setText("");
				}

				// The emoji pane comes first only when the text is empty and the guide is on;
				// isChangeKeyboard is set so a pending keyboard-hidden signal does not close the
				// pane.
				if (TextUtils.isEmpty(curcontent) && isShowGuide) {
					isChangeKeyboard = true;
					showEmojiPane();
					mStatus = Status.ALBUM;
				} else {
					showKeyboard();
					mStatus = Status.KEYBOARD;
				}

				mEtReply.setHint(R.string.write_recomment);
				// From here on the reply is top-level, so any later activityReply2 clears the
				// field.
				mPid = null;
				postDelayed(new Runnable() {
					@Override
					public void run() {
						isShowing = false;
					}
				}, 300);

				if (mCallback != null) {
					mCallback.KeyboardStatusChange(true);
				}
				
			} else {
				mActivity.toLogin();
			}
		}

	}
	
    /**
     * Opens a reply to another entry pid, hinting with pname. A draft is kept only when replying
     * to the same pid again. Without a login it only sends the user to log in.
     */
    public void activityReply2(String pid, String pname) {
		
		Logger.info("activityReply2:");
		String curcontent;
		
		if (mActivity != null && mActivity.isLogin()) {
			// Closing an open bar first also runs the reset in hideReply, which turns isShowGuide
			// off, so the guide only applies when opening from NORMAL.
			if (mStatus != Status.NORMAL) {
				hideReply();
			}

			isChangeKeyboard = false;

			isSencodReply = true;
			
			isShowing = true;
			mReplyStatusNormal.setVisibility(View.GONE);
			// Same target as last time, so the typed text is kept.
			if (mPid != null && mPid.equals(pid)) {

			} else {
				mEtReply.setText("");
			}

			curcontent = mEtReply.getText().toString().trim();

			if (TextUtils.isEmpty(curcontent) && isShowGuide) {
				isChangeKeyboard = true;
				showEmojiPane();
				mStatus = Status.ALBUM;
			} else {
				showKeyboard();
				mStatus = Status.KEYBOARD;
			}
			
			mEtReply.setHint(getResources().getString(R.string.reply) + pname);
			mPid = pid;
			mPname = pname;
			
			if (mCallback != null) {
				mCallback.KeyboardStatusChange(true);
			}
			
			postDelayed(new Runnable() {
				@Override
				public void run() {
					isShowing = false;
				}
			}, 300);
		} else if (mActivity != null) {
			mActivity.toLogin();
		}
		
	}
    
    /**
     * Hides the bar unless a keyboard/emoji switch is under way or the bar opened less than 300 ms
     * ago.
     */
    public void autoHideReply() {

		if (isChangeKeyboard) {
			return;
		}

		if (isShowing) {
			return;
		}

		hideReply();
	}

	/**
	 * Also forgets the target, so no later reply can reuse the draft.
	 */
	public void clearTxt() {
		mEtReply.setText("");
		mPid = null;
		mPname = null;
		
	}

	public LikeBtnView getLikeBtnView() {
		return mLikeBtnView;
	}

	public Status getStatus() {
		return mStatus;
	}

	public void hideEmojiPane() {
		Logger.info("hideEmojiPane");
		mEmojiBtn.setSelected(false);
		mContianerLayout.setVisibility(View.GONE);
	}

	/**
	 * Closes whichever input mStatus names, shows the collapsed bar, reports false to the callback
	 * and resets every flag. The text field becomes visible again, undoing setShowGuide, while the
	 * typed text stays.
	 */
	public void hideReply() {
		Logger.info("hideReply..."+isShowing+"/"+isChangeKeyboard);
		if (mStatus == Status.KEYBOARD) {
			hideKeyboard();
		} else if (mStatus == Status.ALBUM) {
			hideEmojiPane();
		}

		mStatus = Status.NORMAL;

		mReplyStatusNormal.setVisibility(View.VISIBLE);

		if (mCallback != null) {
			mCallback.KeyboardStatusChange(false);
		}

		isShowing = false;

		isChangeKeyboard = false;
		isShowGuide = false;
		mEtReply.setVisibility(View.VISIBLE);
	}

	public boolean isShowGuide() {
		return isShowGuide;
	}

	public boolean isShowing() {
		return isShowing;
	}

	OnClickListener mListener = new OnClickListener() {
		@Override
		public void onClick(View v) {

			switch (v.getId()) {
			case R.id.btn_show_more:
				if (mCallback != null) {
					mCallback.showMore();
				}
				break;
			case R.id.tv_send_reply:
				if (mCallback != null) {
					// A top-level reply sends an empty string as pid; mPid is used only after
					// activityReply2.
					mCallback.sendReplyTxt(isSencodReply ? mPid : "", mEtReply.getText().toString().trim());
				}
				break;
			case R.id.iv_emoji_show:
				toggleEmojiPane();
				break;
			case R.id.tv_reply_ontent:
				activityReply();
				b_2.a(getContext(), "_chuFaPingLun");
				break;

			default:
				break;
			}

		}
	};

	public void onClickXY(int x, int y) {

		if (mEmojiKeyboard != null) {
			mEmojiKeyboard.onClickXY(x, y);
		}

	}

	/**
	 * Called for the keyboard going away; it is ignored during a switch or the 300 ms after
	 * opening, and otherwise collapses the bar.
	 */
	public void onHide() {
		Logger.info("ReplyView : onHide");
		if (isChangeKeyboard) {
			return;
		}

		if (isShowing) {
			return;
		}

		autoHideReply();
		mStatus = Status.NORMAL;
	}

	/**
	 * The keyboard is up, so the emoji pane is hidden and a switch started by toggleEmojiPane
	 * counts as finished.
	 */
	public void onShow() {
		Logger.info("ReplyView : onShow");
		hideEmojiPane();
		mStatus = Status.KEYBOARD;
		isChangeKeyboard = false;
	}

	/**
	 * Each pick from the emoji keyboard is sent for the current mPid and then closes the bar.
	 */
	EmojiKeyboard.EmojiSelectListener mEmojiSelectListener = new EmojiKeyboard.EmojiSelectListener() {

		@Override
		public void openCamera() {
			if (mCallback != null) {
				mCallback.openCamera(mPid);
			}
			if(isShowGuide){
				isShowGuide = false;
			}
			hideReply();
		}

		@Override
		public void selectEmoji(String drawbleName) {
			if (mCallback != null) {
				mCallback.sendReplyEmoji(mPid, drawbleName);
			}
			if (isShowGuide) {
				// Stores a preference entry once the guide has led to a first emoji pick.
				PrefsHelper.getInstance(getContext()).putString("first_emoji_guide", "true");
				isShowGuide = false;
			}
			hideReply();
		}
	};

	public void setCallback(Callback callback) {
		mCallback = callback;
	}

	/**
	 * Must run before either opening method, since both do nothing while mActivity is null; the
	 * keyboard's view goes into the 260 dp container.
	 */
	public void setEmojiPane(BaseActivity activity, EmojiKeyboard mEmojiPane) {
		mActivity = activity;
		mEmojiKeyboard = mEmojiPane;
		mEmojiKeyboard.setEmojiSelectListener(mEmojiSelectListener);
		mContianerLayout.addView(mEmojiPane.getView());
	}

	/**
	 * The text field stays hidden until hideReply shows it again.
	 */
	public void setShowGuide(boolean isShowGuide) {
		Logger.info("setShowGuide");
		this.isShowGuide = isShowGuide;
		mEtReply.setVisibility(View.GONE);
	}

	/**
	 * Shows the pane and selects the emoji button, but does not hide the keyboard itself.
	 */
	public void showEmojiPane() {
		mContianerLayout.setVisibility(View.VISIBLE);
		mEmojiBtn.setSelected(true);
		if (mEmojiKeyboard != null) {
			mEmojiKeyboard.onShow();
		}
		//统计
		b_2.a(mActivity,"u_qieHuanDaoBiaoQingPingLun");
	}

}
