/*
 * Wraps a target view in a frame that takes its place in the parent and lays a hidden cover above
 * it for empty and error messages. Construction moves the target inside this frame, and initView
 * inflates the cover, which showEmpty, showError and showErrorNoRetry fill and reveal and dimiss
 * hides again. Text, icon and button visibility passed to the setters are only applied on the next
 * showEmpty. With a null target no cover is built and the show and dimiss methods do nothing.
 */
package cn.lannedor.flygift.emoji.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.lannedor.flygift.emoji.R;
import cn.lannedor.flygift.emoji.tools.DensityUtil;

/**
 * 空物体
 */
public class EmptyView extends FrameLayout {

    private View mTagetView=null;
    /**
     * -1 means no icon, in which case showEmpty hides the image instead of setting one.
     */
    private int mIconResId=-1;
    private CharSequence mText=null;
    private View mCoverView = null;
    private TextView tv_msg = null;
    private ImageView iv_img = null;
    private Button btn_try = null;
    private onRetryListener mRetryListener=null;
    private OnClickListener mEmptryListener=null;
    /**
     * Read only by showEmpty; showError always shows the button and showErrorNoRetry always hides
     * it.
     */
    private boolean isShowEmptyBtn=false;
    /**
     * Set true by every show method and false by dimiss.
     */
    private boolean isShow=false;

    public EmptyView(Context context, View targetView, CharSequence mText, int iconResId, onRetryListener retryListener) {
        super(context);
        this.mTagetView=targetView;
        // Wrapping happens before text and icon are stored, which is fine because the cover is
        // only filled when a show method runs.
        applyParams();
        this.mIconResId=iconResId;
        this.mText=mText;
        this.mRetryListener=retryListener;
    }

    /**
     * 将目标视图挂载到本视图中，并更改所有的LayoutParms
     */
    private void applyParams(){
        if(mTagetView!=null){
            ViewGroup targetViewParent=(ViewGroup) mTagetView.getParent();
            if(targetViewParent==null){
                // The frame swaps itself into the parent, so a target that has no parent yet
                // cannot be wrapped.
                throw new IllegalArgumentException("targetView parent must not be null!");
            }else{
                ViewGroup.LayoutParams params=mTagetView.getLayoutParams();
                int targetIndex=0;
                // Finds the target's slot so the frame can be inserted at the same index, keeping
                // sibling order unchanged.
                for(int i=0;i<targetViewParent.getChildCount();i++){
                    if(targetViewParent.getChildAt(i).equals(mTagetView)){
                        targetIndex=i;
                        break;
                    }
                }
                targetViewParent.removeView(mTagetView);
                addView(mTagetView,new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                // The frame takes over the target's original LayoutParams and so occupies exactly
                // the target's old space, while the target now fills the frame.
                setLayoutParams(params);
                targetViewParent.addView(this,targetIndex);
                initView();
            }
        }
    }
    /**
     * 初始化
     */
    private void initView(){
        // Inflated with no parent, so the MATCH_PARENT params given in addView below decide its
        // size.
        mCoverView = LayoutInflater.from(getContext()).inflate(R.layout.layout_load_empty, null);
        tv_msg = (TextView) mCoverView.findViewById(R.id.tv_load_empty_msg);
        iv_img = (ImageView) mCoverView.findViewById(R.id.iv_load_empty_img);
        btn_try = (Button) mCoverView.findViewById(R.id.btn_load_empty_try);
        // Added after the target, so the FrameLayout draws the cover on top of it.
        addView(mCoverView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mCoverView.setVisibility(View.GONE);
    }

    public void dimiss(){
        if(mCoverView != null){
            isShow=false;
            mCoverView.setVisibility(View.GONE);
            // Detaching the listener keeps the hidden button from firing a stale empty or retry
            // callback.
            btn_try.setOnClickListener(null);
        }
    }

    public boolean isShow(){
        return isShow;
    }

    /**
     * 设置空提示按钮文本
     */
    public void setEmptyBtn(CharSequence btnMsg){
        btn_try.setText(btnMsg);
    }

    public void setEmptyBtnVisibility(boolean btnVisibility){
        this.isShowEmptyBtn=btnVisibility;
    }


    public void setEmptyIcon(int resId){
        this.mIconResId=resId;
    }

    public void setEmptyText(CharSequence text){
        this.mText=text;
    }

    public void setOnEmptyClickListener(OnClickListener listener){
        this.mEmptryListener=listener;
    }

    /**
     * 设置下移
     */
    public void setTvImgMargintop(){
        if(iv_img != null) {
            // Swaps the cover background and makes the icon 75dp square, pushed 40dp down; it does
            // nothing until the cover has been built.
            mCoverView.setBackgroundResource(R.color.black_00);
            LinearLayout.LayoutParams para = new LinearLayout.LayoutParams(DensityUtil.dipToPx(getContext(), 75.0F), DensityUtil.dipToPx(getContext(), 75.0F));
            para.setMargins(0, DensityUtil.dipToPx(getContext(), 40.0F), 0, 0);
            iv_img.setLayoutParams(para);
        }
    }

    /**
     * 显示空
     */
    public void showEmpty() {
        if (mCoverView != null) {
            isShow = true;
            tv_msg.setText(mText);
            // An icon is set only when one was given; otherwise the image is hidden.
            if (mIconResId != -1) {
                iv_img.setImageResource(mIconResId);
            } else {
                iv_img.setVisibility(View.GONE);
            }
            mCoverView.setVisibility(View.VISIBLE);
            if(isShowEmptyBtn){
                btn_try.setVisibility(View.VISIBLE);
            }else{
                btn_try.setVisibility(View.GONE);
            }
           // The empty-click listener may be null, which leaves the button with no action.
           btn_try.setOnClickListener(mEmptryListener);
        }
    }

    /**
     * 显示错误
     */
    public void showError() {
        if (mCoverView != null) {
            isShow = true;
            tv_msg.setText(R.string.load_error);
            iv_img.setImageResource(R.drawable.ic_load_empty);
            btn_try.setVisibility(View.VISIBLE);
            btn_try.setText(R.string.try_againt_load);
            mCoverView.setVisibility(View.VISIBLE);
            // A new listener on each call forwards to the retry callback given at construction, if
            // there is one.
            btn_try.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(mRetryListener != null){
                        mRetryListener.onRetry();
                    }
                }
            });
        }
    }

    /**
     * 显示错误,无重试按钮
     */
    public void showErrorNoRetry() {
        if (mCoverView != null) {
            isShow = true;
            tv_msg.setText(R.string.load_error);
            // Only the button is hidden; any listener set by an earlier show call stays attached.
            btn_try.setVisibility(View.GONE);
            iv_img.setImageResource(R.drawable.ic_load_empty);
            mCoverView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 重试回调
     */
    public interface onRetryListener{
        /**
         * 重试
         */
        void onRetry();
    }
}
