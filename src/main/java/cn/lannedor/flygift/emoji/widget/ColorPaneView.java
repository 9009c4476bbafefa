/*
 * Lays out up to nine color swatches in two centered rows, five on top and four below, and reports
 * which one is tapped. setColors turns each color string into a ColorView whose image carries its
 * position as its view id. The shared click listener reads that id back, maps it to a row and
 * index through getColorViewAt, marks that swatch selected and then passes position and color to
 * the OnColorChoiceListener.
 */
package cn.lannedor.flygift.emoji.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.lannedor.flygift.emoji.R;
import cn.lannedor.flygift.emoji.tools.DensityUtil;
import cn.lannedor.flygift.emoji.tools.Logger;

/**
 * 双排颜色选择器
 */
public class ColorPaneView extends LinearLayout {

    /**
     * Color strings in swatch order; the index decides both row and drawable, and the field stays
     * null until setColors, which setSelection needs to have run first.
     */
    private String[] mColors = null;
    private LinearLayout line1Layout = null;//第一行颜色容器
    private LinearLayout line2Layout = null;//第二行颜色容器
    private OnColorChoiceListener mColorChoiceListener = null;
    /**
     * One selector drawable per position, nine in all; a swatch's position indexes this array
     * directly, so the color list may hold at most nine entries.
     */
    private int[] IMG={R.drawable.selector_color_pane_1,R.drawable.selector_color_pane_2,R.drawable.selector_color_pane_3,
            R.drawable.selector_color_pane_4,R.drawable.selector_color_pane_5,R.drawable.selector_color_pane_6,
            R.drawable.selector_color_pane_7,R.drawable.selector_color_pane_8,R.drawable.selector_color_pane_9};

    public ColorPaneView(Context context) {
        this(context, null);
    }

    public ColorPaneView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ColorPaneView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setGravity(Gravity.CENTER);
        setOrientation(LinearLayout.VERTICAL);
        line1Layout = new LinearLayout(getContext());
        line1Layout.setOrientation(LinearLayout.HORIZONTAL);
        line1Layout.setGravity(Gravity.CENTER);
        // Each swatch gets weight 1, so with a sum of 5 each takes one fifth of the row width even
        // when the row holds fewer swatches.
        line1Layout.setWeightSum(5);//第一行5个颜色
        line2Layout = new LinearLayout(getContext());
        line2Layout.setOrientation(LinearLayout.HORIZONTAL);
        line2Layout.setGravity(Gravity.CENTER);
        // With a sum of 4 each of the second row's swatches takes a quarter of its width, which
        // the 20dp side margins below narrow further.
        line2Layout.setWeightSum(4);//第二行4个颜色
        // Both rows are 60dp tall and hold 40dp swatches, leaving vertical room around each.
        LinearLayout.LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, DensityUtil.dipToPx(getContext(),60));
        addView(line1Layout, params);
        // A fresh params object is needed because the margins set next must apply to the second
        // row only.
        params = new LayoutParams(LayoutParams.MATCH_PARENT, DensityUtil.dipToPx(getContext(),60));
        final int padding=DensityUtil.dipToPx(getContext(),20);
        params.setMargins(padding,0,padding,0);
        addView(line2Layout, params);
    }

    /**
     * 添加颜色
     */
    private void addColorItem(String color,int position){
        // Color.parseColor throws IllegalArgumentException for a string it cannot parse, so one
        // bad entry stops the rows from being filled.
        ColorView colorView = new ColorView(getContext(), Color.parseColor(color), position);
        int colorSize=DensityUtil.dipToPx(getContext(),40);
        LinearLayout.LayoutParams params = new LayoutParams(0, colorSize);
        params.weight=1;
        params.gravity=Gravity.CENTER;
        colorView.setOnClickListener(listener);
        // Positions 0 to 4 go into the first row and 5 onward into the second, e.g. position 7
        // becomes child 2 of line two; getColorViewAt relies on this same split.
        if(position<5){
            line1Layout.addView(colorView,params);
        }else{
            line2Layout.addView(colorView,params);
        }
    }

    /**
     * 添加颜色到容器中
     */
    private void addItems(){
        if(mColors != null){
            // Both rows are emptied first so a second setColors replaces the swatches instead of
            // appending to them.
            line1Layout.removeAllViews();
            line2Layout.removeAllViews();
            for (int i=0;i<mColors.length;i++ ) {
                addColorItem(mColors[i], i);
            }
        }
    }
    /**
     * 获取指定位置的颜色条目对象
     */
    public ColorView getColorViewAt(int position){
        // Reverses the split in addColorItem: position 3 reads child 3 of row one, position 6
        // reads child 1 of row two; a position with no child yields null, which callers check.
        return (ColorView) (position<=4 ? line1Layout.getChildAt(position) :line2Layout.getChildAt(position-5));
    }

    View.OnClickListener listener=new OnClickListener() {
        @Override
        public void onClick(View v) {
            // The id is the swatch position, set on the ColorView's inner image, which is where
            // this listener is attached.
            int position=v.getId();
            Logger.info("click position:"+position);
            ColorView colorView=getColorViewAt(position);
            // Selection is updated before the callback runs, so the listener sees the tapped
            // swatch already marked.
            setSelection(position);
            if(colorView != null && mColorChoiceListener!=null){
                mColorChoiceListener.onColorChoice(position,colorView.getColor());
            }
        }
    };

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if(getChildCount()==0 && mColors!=null){
            addItems();
        }
    }

    public void setColorChoiceListener(OnColorChoiceListener mColorChoiceListener) {
        this.mColorChoiceListener = mColorChoiceListener;
    }

    /**
     * 设置颜色列表
     */
    public void setColors(String[] colors){
        // The array is kept by reference, not copied, and the rows are rebuilt at once.
        this.mColors=colors;
        addItems();
    }

    /**
     * 设置选中
     */
    public void setSelection(int position){
        // Walks every position so only the given one ends up selected; a position outside the list
        // clears them all.
        for(int i=0;i<mColors.length;i++){
            ColorView colorView=getColorViewAt(i);
            if(i==position){
                if(colorView != null){
                    colorView.setSelected(true);
                }
            }else{
                if(colorView != null){
                    colorView.setSelected(false);
                }
            }
        }
    }

    /**
     * 颜色选择器
     */
    public class ColorView extends LinearLayout{

        /**
         * Holds the ARGB int from Color.parseColor, which is what the choice listener receives.
         */
        private int mColor=0x000000;
        private ImageView mImageView=null;

        public ColorView(Context context,int color,int position) {
            super(context);
            setGravity(Gravity.CENTER);
            mColor=color;
            mImageView=new ImageView(getContext());
            mImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            mImageView.setImageResource(IMG[position]);
            // The position doubles as the image's id so the shared click handler can tell swatches
            // apart.
            mImageView.setId(position);
            final int size=DensityUtil.dipToPx(getContext(),40);
            LinearLayout.LayoutParams params = new LayoutParams(size, size);
            params.gravity=Gravity.CENTER;
            addView(mImageView,params);
            Logger.info("ColorView :"+mColor);
        }

        public int getColor() {
            return mColor;
        }


        /**
         * 设置点击事件
         */
        @Override
        public void setOnClickListener(View.OnClickListener listener){
            // Clicks are taken on the inner image, whose id is the position, rather than on this
            // wrapper.
            mImageView.setOnClickListener(listener);
        }
        /**
         * 设置是否选中
         */
        public void setSelectStatus(boolean isSelected){
            // Sets the selected state on the image, whose drawable comes from the IMG selector for
            // this position.
            mImageView.setSelected(isSelected);
        }
    }

    /**
     * 颜色选中回调
     */
    public interface OnColorChoiceListener{
        /**
         * 颜色选中回调
         */
        void onColorChoice(int position,int color);
    }

}
