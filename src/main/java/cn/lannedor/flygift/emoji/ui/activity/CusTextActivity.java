/*
 * Lets the user type a short custom text and style it with a font and a color, then hands the
 * result back as a CustxtInfo to the activity that started it. An incoming CustxtInfo under the
 * key "custext:data" is read in onCreate and applied to the StrokeEditText. The confirm button,
 * the IME done action, a touch on the content area and the back key all go through submitText,
 * which writes a new CustxtInfo under the same key and finishes with RESULT_OK. The bottom bar
 * switches between keyboard, font list and color pane through the mode field and updateMode, while
 * a global layout listener tracks whether the soft keyboard is up and keeps mode in step with it.
 * A recommend button fetches a suggested text over the network and puts it into the editor.
 */
package cn.lannedor.flygift.emoji.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import cn.lannedor.flygift.emoji.R;
import cn.lannedor.flygift.emoji.adapter.FrontAdapter;
import cn.lannedor.flygift.emoji.app.BaseActivity;
import cn.lannedor.flygift.emoji.app.Constant;
import cn.lannedor.flygift.emoji.net.BaseStringRequest;
import cn.lannedor.flygift.emoji.bean.CustxtInfo;
import cn.lannedor.flygift.emoji.tools.DensityUtil;
import cn.lannedor.flygift.emoji.tools.Logger;
import cn.lannedor.flygift.emoji.widget.ColorPaneView;
import cn.lannedor.flygift.emoji.widget.StrokeEditText;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.e.a.b_2;

import jp.wasabeef.blurry.Blurry;

/**
 * The mode values are: 0 for keyboard closed with no tool selected, 1 for keyboard, 2 for font
 * list and 3 for color pane. colorPosition indexes Constant.TEXT.COLORS and COLORS_BOUND, and
 * frontPosition indexes Constant.TEXT.FRONT; these two indices are what submitText returns.
 */
public class CusTextActivity extends BaseActivity{

    @Bind(R.id.fl_btn_recommend)        FrameLayout flBtnRecommend;
    @Bind(R.id.rl_custxt_content)       RelativeLayout rlCustxtContent;
    @Bind(R.id.ll_custxt_bottom)        LinearLayout llCustxtBottom;
    @Bind(R.id.iv_custxt_recommend)     ImageView ivCustxtRecommend;
    @Bind(R.id.et_custxt_content)       StrokeEditText etCustxtContent;
    @Bind(R.id.tv_custxt_length)        TextView tvCustxtLength;
    @Bind(R.id.image_view_keybord)      ImageView imageViewKeybord;
    @Bind(R.id.image_view_front)        ImageView imageViewFront;
    @Bind(R.id.image_view_color)        ImageView imageViewColor;
    @Bind(R.id.iv_custxt_confirm)       ImageView ivCustxtConfirm;
    @Bind(R.id.list_view_front)         ListView listViewFront;
    @Bind(R.id.color_pane_view)         ColorPaneView colorPaneView;
    @Bind(R.id.frame_layout_custxt)     FrameLayout frameLayoutCustxt;
    @Bind(R.id.ll_custxt_bg)            RelativeLayout llCustxtBg;

    /** 编辑状态 */
    private int mode = 1;
    /** 键盘高度 */
    private int keyboardHeight = 0;
    /** 键盘是否显示 */
    private boolean keyboardShown = false;
    /** 字体 Adapter */
    private FrontAdapter frontAdapter = null;
    /** 字数只是文案 */
    private String lengthHint = null;
    /** Intent传过来的 CustxtInfo */
    private CustxtInfo custxtInfo = null;
    /** 当前颜色 */
    private int colorPosition = 0;
    /** 当前字体 */
    private int frontPosition = 0;

    /**
     * Created while the activity is constructed on the main thread, so the runnables posted by
     * showFrontPanel and showColorPanel touch views on the UI thread.
     */
    private Handler handler = new Handler();

    /**
     * Selecting a row makes it the current font: position indexes Constant.TEXT.FRONT and is
     * stored in frontPosition for submitText. Here the typeface is loaded from assets
     * synchronously on the UI thread, unlike in loadTypeface. Clicks are ignored until
     * initFrontList has created the adapter.
     */
    AdapterView.OnItemClickListener frontItemListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (frontAdapter != null) {
                frontPosition = position;
                frontAdapter.setSelectPosition(position);
                etCustxtContent.setTypeface(Typeface.createFromAsset(getAssets(), Constant.TEXT.FRONT[position]));
            }
        }
    };

    /**
     * The pane reports an index and the fill color; the stroke color is taken from COLORS_BOUND at
     * the same index, so COLORS and COLORS_BOUND must stay the same length and in the same order.
     * Only the index is kept for the result.
     */
    ColorPaneView.OnColorChoiceListener colorChoiceListener = new ColorPaneView.OnColorChoiceListener() {
        @Override
        public void onColorChoice(int position, int color) {
            colorPosition = position;
            etCustxtContent.setTextColor(color);
            etCustxtContent.setStrokeColor(Color.parseColor(Constant.TEXT.COLORS_BOUND[position]));
        }
    };

    /**
     * Shared by the five bar and header buttons. The three tool icons only set mode and leave the
     * work to updateMode, so icon selection, keyboard and panels are switched in one place.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.image_view_keybord:
                    mode = 1;
                    updateMode();
                    break;
                case R.id.image_view_front:
                    mode = 2;
                    updateMode();
                    break;
                case R.id.image_view_color:
                    mode = 3;
                    updateMode();
                    break;
                case R.id.iv_custxt_confirm:
                    submitText();
                    break;
                case R.id.fl_btn_recommend:
                    requestRecommend();
                    b_2.a(getActivity(), "u_TuiJianAnniuAction");
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawable(null);
        setContentView(R.layout.activity_custext);
        ButterKnife.bind(this);
        readIntentData();
        lengthHint = getString(R.string.you_can_input_some_lenght);
        // Runs after every layout pass. Once the gap between the screen height and the bottom of
        // llCustxtBg exceeds 128 dp, that gap is taken as the keyboard height. For example, a 1920
        // px screen with the view ending at 1200 px gives 720 px, which is above 384 px at density
        // 3, so the keyboard counts as shown and keyboardHeight becomes 720. Both callbacks act
        // only on a change of state, so repeated layouts do not repeat the mode switch.
        llCustxtBg.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // 根据布局底部与屏幕高度的差值判断软键盘是否弹出
                if (getScreenHeight() - llCustxtBg.getBottom() > DensityUtil.dipToPx(CusTextActivity.this, 128)) {
                    Logger.info("keybroad show...");
                    keyboardHeight = getScreenHeight() - llCustxtBg.getBottom();
                    onKeyboardShown();
                } else {
                    onKeyboardHidden();
                    Logger.info("keybroad hide...");
                }
            }
        });
        etCustxtContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // lengthHint is a format string with one integer placeholder. The count is 15
                // minus the raw, untrimmed length, so 4 typed characters show 11. This also runs
                // when applyCustxtInfo or handleResponse call setText.
                tvCustxtLength.setText(String.format(lengthHint, 15 - s.length()));
            }
        });
        etCustxtContent.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                Logger.info("actionId:" + actionId);

                // Returning false leaves the default handling of the action in place, but
                // submitText has already called finish by then.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    submitText();
                }

                return false;
            }
        });
        // Any touch on the content area, including a lone down event, submits and finishes.
        // Returning true consumes the event so that nothing below reacts.
        rlCustxtContent.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Logger.info("llcustxt bg touch");
                submitText();
                return true;
            }
        });
        // Blurs the content area (radius 25, sampling 2). A failure is only logged so that it
        // cannot break onCreate.
        try {
            int round = 25;
            int size = 2;
            Blurry.with(getActivity()).radius(round).sampling(size).onto(rlCustxtContent);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The pane is filled from Constant.TEXT.COLORS, so the positions it reports index that
        // array.
        colorPaneView.setColors(Constant.TEXT.COLORS);
        colorPaneView.setColorChoiceListener(colorChoiceListener);
        listViewFront.setOnItemClickListener(frontItemListener);
        imageViewColor.setOnClickListener(clickListener);
        imageViewFront.setOnClickListener(clickListener);
        imageViewKeybord.setOnClickListener(clickListener);
        ivCustxtConfirm.setOnClickListener(clickListener);
        flBtnRecommend.setOnClickListener(clickListener);
        // The font adapter must exist before applyCustxtInfo so that it can mark the restored
        // selection. lengthHint, set above, is also needed there because String.format is called
        // with it.
        initFrontList();
        applyCustxtInfo();
    }

    @Override
    protected void onResume() {
        super.onResume();
        initFrontList();
        // Mode 0 or 1 means the keyboard is the active tool, so it is raised again on return; with
        // the font or color panel open the keyboard stays down. initFrontList here only refreshes
        // the adapter, since onCreate already created it.
        if (mode == 1 || mode == 0) {
            showKeyboard();
        }
    }

    /**
     * Back does not call super. It always returns RESULT_OK with the current text, color and font,
     * the same as the confirm button.
     */
    @Override
    public void onBackPressed() {
        submitText();
    }

    /**
     * Creates the adapter over Constant.TEXT.FRONT and attaches it on the first call; later calls
     * only ask the list to redraw.
     */
    private void initFrontList() {
        if (frontAdapter == null){
            frontAdapter = new FrontAdapter(getActivity(), Constant.TEXT.FRONT);
            listViewFront.setAdapter(frontAdapter);
        } else {
            frontAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Loads a font file from assets off the UI thread. The editor is first reset to the default
     * typeface in onPreExecute, and the loaded typeface is applied in onPostExecute, in each case
     * only while etCustxtContent is still set.
     */
    private void loadTypeface(final String fontPath) {
        new AsyncTask<String, Void, Typeface>(){
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                if (etCustxtContent != null) {
                    etCustxtContent.setTypeface(null);
                }
            }

            @Override
            protected Typeface doInBackground(String... params) {
                return Typeface.createFromAsset(getAssets(), fontPath);
            }

            @Override
            protected void onPostExecute(Typeface font) {
                super.onPostExecute(font);
                if (etCustxtContent != null) {
                    etCustxtContent.setTypeface(font);
                }
            }
        }.execute(fontPath);
    }

    /** 提交自定义文字 */
    private void submitText(){
        // The text is trimmed, so leading and trailing spaces are not returned. The key matches
        // readIntentData, so the caller can pass this result back in to edit it again.
        Bundle bundle = new Bundle();
        String content = etCustxtContent.getText().toString().trim();
        bundle.putParcelable("custext:data", new CustxtInfo(content, colorPosition, frontPosition));
        setResult(RESULT_OK, new Intent().putExtras(bundle));
        finish();
    }

    /** 读取intent传入的参数 */
    private void readIntentData(){
        // With no extras, custxtInfo stays null and applyCustxtInfo falls back to the first color
        // and the first font.
        Bundle bundle = getIntent().getExtras();
        if (bundle == null) return;
        custxtInfo = bundle.getParcelable("custext:data");
    }

    /** 应用自定义文字参数 */
    private void applyCustxtInfo() {
        // Positions from the incoming CustxtInfo index COLORS, COLORS_BOUND and FRONT directly, so
        // they must lie within those arrays. setText fires the TextWatcher first with the
        // untrimmed length; the explicit update below then uses the trimmed length. For example, "
        // hi" first shows 11 and then 13.
        if (custxtInfo != null) {
            etCustxtContent.setText(custxtInfo.text);
            etCustxtContent.setSelection(etCustxtContent.getText().length());
            etCustxtContent.setTextColor(Color.parseColor(Constant.TEXT.COLORS[custxtInfo.color_position]));
            etCustxtContent.setStrokeColor(Color.parseColor(Constant.TEXT.COLORS_BOUND[custxtInfo.color_position]));
            loadTypeface(Constant.TEXT.FRONT[custxtInfo.front_position]);
            colorPosition = custxtInfo.color_position;
            frontPosition = custxtInfo.front_position;
            if (frontAdapter != null) {
                frontAdapter.setSelectPosition(custxtInfo.front_position);
            }
            if (colorPaneView != null) {
                colorPaneView.setSelection(custxtInfo.color_position);
            }
            tvCustxtLength.setText(String.format(lengthHint, 15 - etCustxtContent.getText().toString().trim().length()));
        } else {
            // 设置默认颜色
            etCustxtContent.setTextColor(Color.parseColor(Constant.TEXT.COLORS[0]));
            etCustxtContent.setStrokeColor(Color.parseColor(Constant.TEXT.COLORS_BOUND[0]));
            loadTypeface(Constant.TEXT.FRONT[0]);
            if (frontAdapter != null) {
                frontAdapter.setSelectPosition(0);
            }
            if (colorPaneView != null) {
                colorPaneView.setSelection(0);
            }
            tvCustxtLength.setText(String.format(lengthHint, 15));
        }
    }

    /**
     * Acts only on the change from hidden to shown. updateMode runs before keyboardShown is set,
     * so the guard in showKeyboard still passes and the font/color frame is hidden as the keyboard
     * comes up.
     */
    private void onKeyboardShown(){
        if (!keyboardShown){
            mode = 1;
            updateMode();
            keyboardShown = true;
        }

    }

    /**
     * When the keyboard goes away, mode is cleared to 0 only if the keyboard tool was active. If
     * the keyboard closed because the user chose the font or color tool, mode 2 or 3 is kept so
     * that panel stays open.
     */
    private void onKeyboardHidden(){
        if (keyboardShown){
            keyboardShown = false;
            if (mode == 1){
                mode = 0;
                updateMode();
            }

        }
    }

    /**
     * Each mode selects exactly one of the three tool icons, or none in mode 0, and brings up its
     * input: the keyboard for 1, the font list for 2 and the color pane for 3. Modes 2 and 3 hide
     * the keyboard first and show their panel after a delay.
     */
    private void updateMode() {
        switch (mode) {
            // 键盘收起，均未选中
            case 0:
                imageViewKeybord.setSelected(false);
                imageViewFront.setSelected(false);
                imageViewColor.setSelected(false);
                hideKeyboard();
                break;
            // 选择键盘
            case 1:
                imageViewKeybord.setSelected(true);
                imageViewFront.setSelected(false);
                imageViewColor.setSelected(false);
                showKeyboard();
                b_2.a(getActivity(), "u_xuanZheWeZiShuRuMoShi");
                break;
            // 选择字体
            case 2:
                imageViewKeybord.setSelected(false);
                imageViewFront.setSelected(true);
                imageViewColor.setSelected(false);
                hideKeyboard();
                showFrontPanel();
                b_2.a(getActivity(), "u_QieHuanZiTiXuanZhe");
                break;
            // 选择颜色
            case 3:
                imageViewKeybord.setSelected(false);
                imageViewFront.setSelected(false);
                imageViewColor.setSelected(true);
                hideKeyboard();
                showColorPanel();
                b_2.a(getActivity(), "u_QieHuanYanSheXuanZhe");
                break;
        }
    }

    /**
     * Does nothing while the keyboard is already detected as shown. Otherwise it hides the panel
     * frame and requests the keyboard for the editor with SHOW_FORCED.
     */
    private void showKeyboard(){
        if (!keyboardShown) {
            frameLayoutCustxt.setVisibility(View.GONE);
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            inputMethodManager.showSoftInput(etCustxtContent, InputMethodManager.SHOW_FORCED);
        }
    }

    private void hideKeyboard(){
        InputMethodManager inputManager = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(etCustxtContent.getWindowToken(), 0);
    }

    /**
     * The frame becomes visible 200 ms after updateMode has asked for the keyboard to hide. The
     * current trimmed text is passed to the adapter each time the list opens.
     */
    private void showFrontPanel(){
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                frameLayoutCustxt.setVisibility(View.VISIBLE);
                listViewFront.setVisibility(View.VISIBLE);
                colorPaneView.setVisibility(View.GONE);
                if (frontAdapter != null) {
                    frontAdapter.setText(etCustxtContent.getText().toString().trim());
                }
            }
        }, 200);
    }

    /**
     * The same delayed switch as showFrontPanel, but it shows the color pane instead of the font
     * list inside the shared frame.
     */
    private void showColorPanel(){
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                frameLayoutCustxt.setVisibility(View.VISIBLE);
                listViewFront.setVisibility(View.GONE);
                colorPaneView.setVisibility(View.VISIBLE);
            }
        }, 200);
    }

    /**
     * start swaps the recommend icon for a progress drawable, and error restores the icon. On
     * success the response is cast to String and passed to handleResponse. The request object is
     * handed to the request method inherited from BaseActivity.
     */
    private void requestRecommend(){
        request(new BaseStringRequest(
            Request.Method.GET,
            "http://api.example/index.php?m=emoji&a=getWord",
            null
        ) {
            @Override
            protected void deliverResponse(Object response) {
                handleResponse((String) response);
            }

            @Override
            protected void error(VolleyError error) {
                ivCustxtRecommend.setImageResource(R.drawable.btn_recommend);
            }

            @Override
            protected void start() {
                ivCustxtRecommend.setImageResource(R.drawable.shape_recommend_progress);
            }
        });
    }

    /**
     * Waits 800 ms before restoring the icon and replacing the text, so the progress drawable
     * stays up for at least that long after the response. setText also updates the length hint.
     * The cursor goes to the trimmed length, which for a reply ending in spaces places it before
     * those spaces.
     */
    private void handleResponse(final String text) {
        ivCustxtConfirm.postDelayed(new Runnable() {
            @Override
            public void run() {
                ivCustxtRecommend.setImageResource(R.drawable.btn_recommend);
                etCustxtContent.setText(text);
                etCustxtContent.setSelection(etCustxtContent.getText().toString().trim().length());
            }
        }, 800);

    }
}
