/*
 * Runs a two-page introduction screen whose ViewPager shows page images inside a phone-frame
 * image, while scrolling drives animations around it. onCreate inflates and binds the views,
 * computes dip-based distances and then wires everything in initViews. A posted task measures the
 * laid-out views once and stores their start and end positions in fields. The page listener reads
 * those fields on every scroll event to fade and slide texts, move the background and resize
 * ivImage through updateImageLayout. The button stores a preference flag, opens MainActivity and
 * closes this screen.
 */
package cn.lannedor.flygift.emoji.ui.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import cn.lannedor.flygift.emoji.R;
import cn.lannedor.flygift.emoji.adapter.NewHelpAdapter;
import cn.lannedor.flygift.emoji.tools.DensityUtil;
import cn.lannedor.flygift.emoji.tools.Logger;
import cn.lannedor.flygift.emoji.tools.PrefsHelper;

import java.util.ArrayList;
import java.util.List;

public class NewHelpActivity extends Activity {
    @Bind(R.id.iv_phone)
    ImageView ivPhone;
    @Bind(R.id.view_pager)
    ViewPager viewPager;
    @Bind(R.id.iv_message)
    ImageView ivMessage;
    @Bind(R.id.btn_help_open_now)
    Button btnHelpOpenNow;
    @Bind(R.id.iv_bg)
    ImageView ivBg;
    @Bind(R.id.iv_image)
    ImageView ivImage;
    @Bind(R.id.iv_template)
    ImageView ivTemplate;
    @Bind(R.id.tv_big_green1)
    TextView tvBigGreen1;
    @Bind(R.id.tv_small_wt1)
    TextView tvSmallWt1;
    @Bind(R.id.tv_big_green2)
    TextView tvBigGreen2;
    @Bind(R.id.tv_small_wt2)
    TextView tvSmallWt2;
    @Bind(R.id.lay_content)
    RelativeLayout layContent;
    /**
     * These are filled only in initDimens and in the task posted from initViews, so the measured
     * ones read zero until the first layout pass completes.
     */
    float imageWidth, imageHeight, messageWidth, messageHeight, imageStartX, imageStartY2, messageX, messageY, imageShrinkRange, imageShiftX, imageShiftY, bgScrollRange, topOffset, bottomOffset, textOffset, slideDistance;
    private float imageStartY, bgStartX, bigGreen1Top, smallWt1Top, bigGreen2Top, smallWt2Top, imageLeft;
    /**
     * The page the pager last settled on; it is set only when a scroll reports a zero offset, and
     * it picks which branch of the scroll animation runs.
     */
    private int currentPage = 0;
    private boolean started = false;
    private int[] pageImages = {R.drawable.v2_linkpage_page1, R.drawable.v2_linkpage_page2};
    private static float density = 0;
    private List<ImageView> pageViews = new ArrayList<ImageView>();

    @TargetApi(Build.VERSION_CODES.M)
    private void initViews() {
        // Fixes the content layout's width to the display width, pinned to the parent's left edge.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(getWindowManager().getDefaultDisplay().getWidth(), RelativeLayout.LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        layContent.setLayoutParams(layoutParams);
        for (int img : pageImages){
            // Each page image is 215 by 383 dp and cropped to fill; the list follows the order of
            // pageImages and becomes the adapter's page order.
            RelativeLayout.LayoutParams paramsForPage = new RelativeLayout.LayoutParams(DensityUtil.dipToPx(this, 215), DensityUtil.dipToPx(this, 383));
            ImageView page = new ImageView(getApplicationContext());
            page.setScaleType(ImageView.ScaleType.CENTER_CROP);
            page.setLayoutParams(paramsForPage);
            page.setImageResource(img);
            pageViews.add(page);
        }

        // The second page's texts and the button start fully transparent, matching the settled
        // state of page 0.
        tvBigGreen2.setAlpha(0);
        tvSmallWt2.setAlpha(0);
        btnHelpOpenNow.setAlpha(0);

        if (ViewConfiguration.get(this).hasPermanentMenuKey()) {
        }

        viewPager.setSelected(true);
        viewPager.setAdapter(new NewHelpAdapter(pageViews));
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                Logger.error("---", "-------------->>>>>onPageScrolled>>> position = " + position + ">>>positionOffset = " + positionOffset + ">>>positionOffsetPixels = " + positionOffsetPixels);

                // Both values being zero means the pager is at rest exactly on a page, so every
                // view is snapped to that page's end state instead of being interpolated.
                if (positionOffset == 0 && positionOffsetPixels == 0) {
                    currentPage = position;

                    if (position == 0) {
                        ivBg.setX(0);
                        ivMessage.setAlpha(0f);
                        btnHelpOpenNow.setAlpha(0f);
                        ivTemplate.setAlpha(1f);

                        tvBigGreen1.setAlpha(1f);
                        tvSmallWt1.setAlpha(1f);
                        tvBigGreen2.setAlpha(0f);
                        tvSmallWt2.setAlpha(0f);

                        ivImage.setX((float) (imageStartX + 0.5));
                        ivImage.setY(imageStartY2);

                        tvBigGreen1.setY(bigGreen1Top);
                        tvSmallWt1.setY(smallWt1Top);

                        tvBigGreen2.setY(bigGreen1Top);
                        tvSmallWt2.setY(smallWt1Top);
                    } else {
                        // Page 1's end state: the background is shifted left by the whole
                        // bgScrollRange, and the image is placed at the message view's left edge,
                        // raised by the message width, which is where updateImageLayout puts it at
                        // offset 1.
                        ivBg.setX(0 - bgScrollRange);
                        ivMessage.setAlpha(1f);
                        btnHelpOpenNow.setAlpha(1f);
                        ivTemplate.setAlpha(0f);

                        tvBigGreen1.setAlpha(0f);
                        tvSmallWt1.setAlpha(0f);
                        tvBigGreen2.setAlpha(1f);
                        tvSmallWt2.setAlpha(1f);

                        ivImage.setX(messageX);
                        ivImage.setY(messageY - messageWidth);

                        tvBigGreen1.setY(bigGreen1Top);
                        tvSmallWt1.setY(smallWt1Top);

                        tvBigGreen2.setY(bigGreen1Top);
                        tvSmallWt2.setY(smallWt1Top);
                    }

                } else {
                    // While dragging between the two pages, ViewPager reports position 0 with an
                    // offset from 0 toward 1. currentPage still holds the page the drag started
                    // from, so case 0 handles forward swipes and case 1 handles backward ones,
                    // both reading the same offset.
                    updateImageLayout(positionOffset);

                    switch (currentPage) {
                        case 0:
                            ivMessage.setAlpha(positionOffset);
                            ivTemplate.setAlpha(1 - positionOffset);

                            ivBg.setX(-bgScrollRange * positionOffset);

                            // Example at offset 0.1: the first texts get alpha 0.8 and move down
                            // by 0.2 of slideDistance; past 0.2 they are hidden outright. At
                            // offset 0.75 the second texts get alpha 0.75 and sit half a
                            // slideDistance above their laid-out top, and the button's alpha is
                            // 0.5.
                            if (positionOffset < 0.5) {
                                tvBigGreen1.setAlpha(1 - (positionOffset * 2));
                                tvSmallWt1.setAlpha(1 - (positionOffset * 2));

                                tvBigGreen1.setY(bigGreen1Top + slideDistance * positionOffset * 2);
                                tvSmallWt1.setY(smallWt1Top + slideDistance * positionOffset * 2);

                                tvBigGreen2.setAlpha(0f);
                                tvSmallWt2.setAlpha(0f);
                                btnHelpOpenNow.setAlpha(0f);

                                if (positionOffset > 0.2) {
                                    tvBigGreen1.setAlpha(0f);
                                    tvSmallWt1.setAlpha(0f);
                                }
                            } else {
                                tvBigGreen2.setAlpha(positionOffset);
                                tvSmallWt2.setAlpha(positionOffset);

                                tvBigGreen2.setY(bigGreen2Top - slideDistance + slideDistance * (float) (positionOffset - 0.5) * 2);
                                tvSmallWt2.setY(smallWt2Top - slideDistance + slideDistance * (float) (positionOffset - 0.5) * 2);

                                btnHelpOpenNow.setAlpha((float) (positionOffset - 0.5) * 2);
                            }

                            break;

                        case 1:
                            ivTemplate.setAlpha(1 - positionOffset);
                            ivMessage.setAlpha(positionOffset);

                            ivBg.setX(-bgScrollRange * positionOffset);

                            // Going back from page 1 the offset falls from 1, and the second texts
                            // stay visible only above 0.8: at 0.9 their alpha is 0.8 and they sit
                            // 0.2 of slideDistance below their top. At 0.5 or below, the first
                            // texts return, reaching their laid-out top and alpha 1 as the offset
                            // reaches 0.
                            if (positionOffset > 0.5) {
                                tvBigGreen2.setAlpha((float) ((positionOffset - 0.5) * 2));
                                tvSmallWt2.setAlpha((float) ((positionOffset - 0.5) * 2));

                                tvBigGreen2.setY(bigGreen2Top + slideDistance * (1 - positionOffset) * 2);
                                tvSmallWt2.setY(smallWt2Top + slideDistance * (1 - positionOffset) * 2);

                                tvBigGreen1.setAlpha(0f);
                                tvSmallWt1.setAlpha(0f);

                                btnHelpOpenNow.setAlpha((float) (positionOffset - 0.5) * 2);

                                if (positionOffset < 0.8) {
                                    tvBigGreen2.setAlpha(0f);
                                    tvSmallWt2.setAlpha(0f);
                                }
                            }
                            else{
                                btnHelpOpenNow.setAlpha(0f);

                                tvBigGreen1.setAlpha(1 - positionOffset);
                                tvSmallWt1.setAlpha(1 - positionOffset);

                                tvBigGreen1.setY(bigGreen1Top - slideDistance + (float)(0.5 - positionOffset) * slideDistance * 2);
                                tvSmallWt1.setY(smallWt1Top - slideDistance + (float)(0.5 - positionOffset) * slideDistance * 2);
                            }
                            break;
                    }
                }
            }

            @Override
            public void onPageSelected(int position) {
                Logger.error("---", "-------------->>>>>onPageSelected>>> state = " + position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                Logger.error("---", "-------------->>>>>onPageScrollStateChanged>>> state = " + state);
            }
        });

        btnHelpOpenNow.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Acts only while the button is VISIBLE. It saves "true" under the stored key,
                // opens MainActivity, and finishes this activity so the back key does not return
                // to it.
                if (btnHelpOpenNow.getVisibility() == View.VISIBLE){
                    PrefsHelper.getInstance(NewHelpActivity.this).putString("first_luancher", "true");

                    Intent intent = new Intent(NewHelpActivity.this, MainActivity.class);
                    startActivity(intent);
                    NewHelpActivity.this.finish();
                }
            }
        });

        // Posting to the button delays this until after the first layout, when getLeft, getTop and
        // the view sizes hold real values.
        btnHelpOpenNow.post(new Runnable() {
            @Override
            public void run() {
                // Pads the pager so its pages fit the screen area of the phone image: 6 dp in from
                // its left and right edges, 38 dp below its top, and a bottom padding equal to the
                // display height below it.
                viewPager.setPadding(ivPhone.getLeft() + DensityUtil.dipToPx(NewHelpActivity.this, 6), ivPhone.getTop() + DensityUtil.dipToPx(NewHelpActivity.this, 38), ivPhone.getLeft() + DensityUtil.dipToPx(NewHelpActivity.this, 6), getWindowManager().getDefaultDisplay().getHeight() - ivPhone.getBottom());

                bigGreen1Top = tvBigGreen1.getTop();
                smallWt1Top = tvSmallWt1.getTop();
                bigGreen2Top = tvBigGreen2.getTop();
                smallWt2Top = tvSmallWt2.getTop();

                imageLeft = ivImage.getLeft();
                imageStartY = ivImage.getTop();

                bgStartX = ivBg.getX();

                imageWidth = ivImage.getWidth();
                imageHeight = ivImage.getHeight();
                imageStartX = ivImage.getLeft();
                imageStartY2 = ivImage.getTop();

                messageWidth = ivMessage.getWidth();
                messageHeight = ivMessage.getHeight();
                messageX = ivMessage.getLeft();
                messageY = ivMessage.getTop();

                // Start-to-end deltas for updateImageLayout: the width shrinks from the image
                // width to the message width, and the top-left corner moves from the image's
                // position to the message position raised by the message width.
                imageShrinkRange = imageWidth - messageWidth;
                imageShiftX = messageX - imageStartX;
                imageShiftY = messageY - imageStartY2 - messageWidth;

            }
        });
    }

    private void initDimens() {
        // How far, in pixels, the background slides left between page 0 and page 1: 540 dp minus
        // the display width.
        bgScrollRange = DensityUtil.dipToPx(this, 540) - getWindowManager().getDefaultDisplay().getWidth();
        topOffset = DensityUtil.dipToPx(this, 44);
        bottomOffset = DensityUtil.dipToPx(this, 112);
        textOffset = DensityUtil.dipToPx(this, 108);
        slideDistance = DensityUtil.dipToPx(this, 30);
    }

    /**
     * Linearly interpolates a square size and top-left margins for ivImage between its start and
     * end states. Example: with imageWidth 300, messageWidth 100 and offset 0.5, the view becomes
     * 200 by 200 pixels, halfway between the two positions.
     */
    public void updateImageLayout(float offset){
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int)(imageWidth - imageShrinkRange * offset), (int)(imageWidth - imageShrinkRange * offset));
        params.setMargins((int)(imageStartX + imageShiftX * offset), (int)(imageStartY2 + imageShiftY * offset), 0, 0);
        ivImage.setLayoutParams(params);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters. Views must be inflated before ButterKnife.bind, and both bind and
        // initDimens must run before initViews, which reads the bound fields and whose listener
        // uses bgScrollRange and slideDistance.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_new_help);
        ButterKnife.bind(this);
        initDimens();
        initViews();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

}
