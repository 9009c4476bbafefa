package cn.lannedor.flygift.emoji.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import cn.lannedor.flygift.emoji.R;
import cn.lannedor.flygift.emoji.adapter.FilterAdapter;
import cn.lannedor.flygift.emoji.app.BaseActivity;
import cn.lannedor.flygift.emoji.bean.PreviewInfo;
import cn.lannedor.flygift.emoji.bean.UploadEmojiInfo;
import cn.lannedor.flygift.emoji.net.BaseRequest;
import cn.lannedor.flygift.emoji.tools.CacheDirectory;
import cn.lannedor.flygift.emoji.tools.DialogUtils;
import cn.lannedor.flygift.emoji.tools.EmojiConverter;
import cn.lannedor.flygift.emoji.tools.FilterFactory;
import cn.lannedor.flygift.emoji.tools.Logger;
import cn.lannedor.flygift.emoji.tools.QiniuUploader;
import cn.lannedor.flygift.emoji.widget.StrokeTextView;
import jp.co.cyberagent.android.gpuimage.GPUImage;

/**
 * 预览刚做好的帧: 按间隔播放, 选滤镜, 保存成竖排拼图 JPEG 上传, 然后去分享(SendEmojiActivity)
 */
public class PreViewActivity extends BaseActivity {

    /** 滤镜名称, 第 i 个对应 FilterFactory.createFilter(ctx, i) */
    private static final int[] FILTER_NAMES = {R.string.filter_0, R.string.filter_1, R.string.filter_2,
            R.string.filter_3, R.string.filter_4, R.string.filter_5, R.string.filter_6, R.string.filter_7,
            R.string.filter_8, R.string.filter_9, R.string.filter_10};
    /** 拼图中每帧的最大边长, 与 GIF 的 300 一致 */
    private static final int FRAME_SIZE = 300;

    private ImageView ivPreview;
    private StrokeTextView tvPreviewText;
    private RecyclerView rvFilter;
    private Button btnSave;

    private PreviewInfo previewInfo;
    private List<Bitmap> frames = new ArrayList<>();
    private List<Bitmap> filteredFrames = frames;
    private FilterAdapter filterAdapter;
    private int filterPosition = 0;
    private boolean saving = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview);
        addToolbarSupport();
        ivPreview = (ImageView) findViewById(R.id.iv_preview);
        tvPreviewText = (StrokeTextView) findViewById(R.id.tv_preview_text);
        rvFilter = (RecyclerView) findViewById(R.id.rv_filter);
        btnSave = (Button) findViewById(R.id.btn_save);

        Bundle extras = getIntent().getExtras();
        previewInfo = extras != null ? (PreviewInfo) extras.getParcelable("preview_activity:data") : null;
        if (previewInfo == null) {
            finish();
            return;
        }
        setTitle(previewInfo.title);
        if (previewInfo.cus_txt != null && !TextUtils.isEmpty(previewInfo.cus_txt.text)) {
            tvPreviewText.setCusData(previewInfo.cus_txt);
            tvPreviewText.setVisibility(View.VISIBLE);
        } else {
            tvPreviewText.setVisibility(View.GONE);
        }

        loadFrames();
        play(frames);
        if (frames.size() > 0) {
            LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
            rvFilter.setLayoutManager(layoutManager);
            filterAdapter = new FilterAdapter(this, FILTER_NAMES,
                    Bitmap.createScaledBitmap(frames.get(0), 100, 100, true), filterClickListener);
            rvFilter.setAdapter(filterAdapter);
        }
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveAndUpload();
            }
        });
    }

    /** 读取目录中的帧(000.jpg 或 frame_i.jpg), 按编号排序 */
    private void loadFrames() {
        File[] files = new File(previewInfo.filePath).listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                return name.endsWith(".jpg");
            }
        });
        if (files == null) {
            return;
        }
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(number(a), number(b));
            }
        });
        for (File file : files) {
            Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
            if (bitmap != null) {
                if (bitmap.getWidth() > FRAME_SIZE) {
                    Bitmap scaled = Bitmap.createScaledBitmap(bitmap, FRAME_SIZE,
                            bitmap.getHeight() * FRAME_SIZE / bitmap.getWidth(), true);
                    bitmap.recycle();
                    bitmap = scaled;
                }
                frames.add(bitmap);
            }
        }
    }

    private static long number(File file) {
        String digits = file.getName().replaceAll("[^0-9]", "");
        return digits.isEmpty() ? 0 : Long.parseLong(digits);
    }

    /** 按 delay 循环播放帧 */
    private void play(List<Bitmap> list) {
        AnimationDrawable animation = new AnimationDrawable();
        for (Bitmap bitmap : list) {
            animation.addFrame(new BitmapDrawable(getResources(), bitmap), previewInfo.delay);
        }
        animation.setOneShot(false);
        ivPreview.setImageDrawable(animation);
        animation.start();
    }

    private View.OnClickListener filterClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final int position = (Integer) v.getTag();
            if (position == filterPosition || saving) {
                return;
            }
            filterPosition = position;
            filterAdapter.setSelectPosition(position);
            new AsyncTask<Void, Void, List<Bitmap>>() {
                @Override
                protected List<Bitmap> doInBackground(Void... params) {
                    if (position == 0) {
                        return frames;
                    }
                    GPUImage gpuImage = new GPUImage(getActivity());
                    gpuImage.setFilter(FilterFactory.createFilter(getActivity(), position));
                    List<Bitmap> list = new ArrayList<>();
                    for (Bitmap frame : frames) {
                        list.add(gpuImage.getBitmapWithFilterApplied(frame));
                    }
                    return list;
                }

                @Override
                protected void onPostExecute(List<Bitmap> list) {
                    if (position == filterPosition) {
                        filteredFrames = list;
                        play(list);
                    }
                }
            }.execute();
        }
    };

    /** 帧(含自定义文字)拼成竖排 JPEG, 上传后登记为新表情 */
    private void saveAndUpload() {
        if (saving || filteredFrames.isEmpty()) {
            return;
        }
        saving = true;
        showLoading();
        final List<Bitmap> list = new ArrayList<>();
        for (Bitmap frame : filteredFrames) {
            Bitmap copy = frame.copy(Bitmap.Config.ARGB_8888, true);
            drawCustomText(copy);
            list.add(copy);
        }
        new AsyncTask<Void, Void, File>() {
            @Override
            protected File doInBackground(Void... params) {
                String path = CacheDirectory.getInstance().getGifPath() + System.currentTimeMillis() + ".jpg";
                File file = EmojiConverter.stitchAndSaveJpeg(path, list, 90);
                for (Bitmap bitmap : list) {
                    bitmap.recycle();
                }
                return file;
            }

            @Override
            protected void onPostExecute(File file) {
                if (file == null || !file.exists() || file.length() == 0) {
                    onUploadFailed();
                    return;
                }
                upload(file, list.size());
            }
        }.execute();
    }

    /** 自定义文字按预览上的位置和大小画到帧上 */
    private void drawCustomText(Bitmap frame) {
        if (tvPreviewText.getVisibility() != View.VISIBLE || ivPreview.getWidth() == 0) {
            return;
        }
        Canvas canvas = new Canvas(frame);
        float scale = frame.getWidth() / (float) ivPreview.getWidth();
        canvas.scale(scale, scale);
        canvas.translate(tvPreviewText.getLeft() - ivPreview.getLeft(), tvPreviewText.getTop() - ivPreview.getTop());
        tvPreviewText.draw(canvas);
    }

    private void upload(final File file, final int frameCount) {
        new QiniuUploader(this).uploadEmoji(file.getPath(), new QiniuUploader.UploadCallback() {
            @Override
            public void onSuccess(String key) {
                addEmoji(file, key, frameCount);
            }

            @Override
            public void onFailure() {
                onUploadFailed();
            }

            @Override
            public void onProgress(String fileKey, double percent) {
            }
        });
    }

    private void onUploadFailed() {
        saving = false;
        hideLoading();
        DialogUtils.showToast(getActivity(), R.string.upload_fail);
    }

    /** 上传成功后在服务器登记表情: 标题、帧数、间隔、主题和活动 */
    private void addEmoji(final File file, String key, int frameCount) {
        HashMap<String, String> params = new HashMap<>();
        params.put("key", key);
        params.put("title", previewInfo.title);
        params.put("gif_num", String.valueOf(frameCount));
        params.put("gif_delay", String.valueOf(previewInfo.delay));
        if (!TextUtils.isEmpty(previewInfo.theme_id)) {
            params.put("theme_id", previewInfo.theme_id);
        }
        if (!TextUtils.isEmpty(previewInfo.aid)) {
            params.put("aid", previewInfo.aid);
        }
        request(new BaseRequest<UploadEmojiInfo>(Request.Method.POST, "http://api.example/index.php?m=emoji&a=addEmoji", params) {
            @Override
            public TypeToken<UploadEmojiInfo> getToken() {
                return new TypeToken<UploadEmojiInfo>() {
                };
            }

            @Override
            protected void start() {
            }

            @Override
            protected void deliverResponse(UploadEmojiInfo info) {
                saving = false;
                hideLoading();
                onEmojiAdded(file, info);
            }

            @Override
            protected void error(VolleyError error) {
                Logger.error("addEmoji: " + error);
                onUploadFailed();
            }
        });
    }

    private void onEmojiAdded(File file, UploadEmojiInfo info) {
        if (previewInfo.isNeedResult) {
            // 由评论等处打开: 做好后回到打开相机的页面
            Bundle bundle = new Bundle();
            bundle.putParcelable("data", info.emoji);
            setResult(RESULT_OK, new Intent().putExtras(bundle));
            finishEventPage();
            finish();
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("url", file.getPath());
        bundle.putInt("duration", previewInfo.delay);
        bundle.putString("title", previewInfo.title);
        bundle.putString("shareurl", info.share_url);
        toActivity(SendEmojiActivity.class, bundle);
        finish();
    }
}
