/*
 * Runs the settings screen: account, friends, help, about, feedback, update, cache cleaning and
 * logout. onCreate binds the views, wires one shared click listener and shows the app version. It
 * then starts a background scan of two cache directories. The scan adds each file's size to
 * cacheSize and the file itself to cacheFiles under the activity's monitor, and posts message 0 so
 * the main-thread handler redraws the size label. Cleaning deletes those listed files on an
 * AsyncTask under the same lock and clears the image loader's disk cache. Logout clears the stored
 * user id and the saved UserInfo rows, broadcasts a logout intent and closes the screen.
 */
package cn.lannedor.flygift.emoji.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import cn.lannedor.flygift.emoji.R;
import cn.lannedor.flygift.emoji.app.BaseActivity;
import cn.lannedor.flygift.emoji.net.BaseRequest;
import cn.lannedor.flygift.emoji.net.BaseStringRequest;
import cn.lannedor.flygift.emoji.bean.UserInfo;
import cn.lannedor.flygift.emoji.tools.CacheDirectory;
import cn.lannedor.flygift.emoji.tools.DialogUtils;
import cn.lannedor.flygift.emoji.tools.Logger;
import cn.lannedor.flygift.emoji.tools.PrefsHelper;
import cn.lannedor.flygift.emoji.tools.StateHelper;

import com.activeandroid.query.Delete;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Field names follow the view ids so the binder can assign them directly; they stay
 * package-visible because the binder writes them from outside this class.
 */
public class SettingsActivity extends BaseActivity {
    @Bind(R.id.rl_mine_account_info)
    RelativeLayout rlMineAccountInfo;
    @Bind(R.id.rl_mine_help_maker)
    RelativeLayout rlMineHelpMaker;
    @Bind(R.id.rl_mine_about)
    RelativeLayout rlMineAbout;
    @Bind(R.id.rl_feedback)
    RelativeLayout rlFeedback;
    @Bind(R.id.rl_clean_cache)
    RelativeLayout rlCleanCache;
    @Bind(R.id.btn_logout)
    Button btnLogout;
    @Bind(R.id.iv_update_version)
    TextView ivUpdateVersion;
    @Bind(R.id.rl_update)
    RelativeLayout rlUpdate;
    @Bind(R.id.tv_clean_cache_size)
    TextView tvCleanCacheSize;
    @Bind(R.id.rl_mine_find_friend)
    RelativeLayout rlMineFindFriend;
    @Bind(R.id.iv_help_maker)
    ImageView ivHelpMaker;
    @Bind(R.id.tv_about)
    TextView tvAbout;
    @Bind(R.id.iv_about)
    ImageView ivAbout;
    @Bind(R.id.tv_feedback)
    TextView tvFeedback;
    @Bind(R.id.iv_feedback)
    ImageView ivFeedback;
    @Bind(R.id.tv_update)
    TextView tvUpdate;
    @Bind(R.id.tv_clean_cache)
    TextView tvCleanCache;

    /**
     * Created in onCreate. The update row's click handler relies on it being set before the user
     * can tap.
     */
    private StateHelper updateChecker = null;
    /**
     * Stays null until the scan thread starts, and is replaced with a fresh list on each scan.
     * Writes to it during the scan and reads during deletion happen inside synchronized blocks on
     * this activity.
     */
    private List<File> cacheFiles = null;
    /**
     * A running byte total. Volatile so the main-thread handler reads the latest sum that the scan
     * thread wrote.
     */
    private volatile long cacheSize = 0;

    /**
     * Created while the activity is being built, so it runs on that thread's looper. The label is
     * therefore only touched from there, whichever thread sends the message.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    // Converts bytes to megabytes by dividing by 1024 twice. For example,
                    // 5,242,880 bytes gives 5.00 MB. Formatting uses the default locale, so the
                    // decimal mark may vary.
                    tvCleanCacheSize.setText(String.format("%.2f MB", cacheSize / 1024.0f / 1024.0f * 1.0f));
                    break;
            }
        }
    };

    // Walks the directory tree, remembering every file and adding its size to the running total.
    private void collectCacheFiles(File file){
        try {
            // If the path is not a readable directory, listFiles returns null and the length check
            // throws. The catch below ends just that branch, and the scan goes on with the
            // caller's remaining entries.
            File[] files = file.listFiles();
            if(files.length > 0){
                for(int i=0; i< files.length; i++){
                    if(!files[i].isDirectory()){
                        synchronized (SettingsActivity.this) {
                            cacheSize += files[i].length();
                            cacheFiles.add(files[i]);
                        }
                        // One message is sent per file, so the label rises step by step as the
                        // scan proceeds rather than once at the end.
                        handler.sendEmptyMessage(0);
                    } else {
                        // Subdirectories are walked depth-first. Only plain files are counted or
                        // listed, so emptied directories remain after cleaning.
                        collectCacheFiles(files[i]);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showVersionName(){
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            if(info != null){
                // Shows the package's versionName with a "v" prefix. A lookup failure leaves the
                // label's layout text unchanged.
                ivUpdateVersion.setText("v" + info.versionName);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    private void openMakeEmojiGuide(){
        // The server replies with a plain URL string. The loading indicator is shown in start and
        // hidden on either the result or the error path.
        request(new BaseStringRequest(Request.Method.GET, "http://api.example/index.php?m=emoji&a=getPlayemojiURL", null) {
            @Override
            protected void start() {
                showLoading();
            }

            protected void onResult(String result) {
                hideLoading();
                // An empty reply opens nothing. Otherwise the title and URL go to WebViewActivity
                // under the keys it reads them from.
                if(!TextUtils.isEmpty(result)){
                    Bundle data = new Bundle();
                    data.putString("webViewActivity:title", getString(R.string.how_make_emoji));
                    data.putString("webViewActivity:url", result);
                    toActivity(WebViewActivity.class, data);
                }
            }

            @Override
            protected void deliverResponse(Object response) {
                // Routes the raw response into onResult as a String, so the reply must be text.
                onResult((String) response);
            }

            @Override
            protected void error(VolleyError error) {
                hideLoading();
            }
        });
    }

    private void openAboutUs(){
        // Works the same way as the help request, except that it fetches the about-page URL and
        // uses the about title.
        request(new BaseStringRequest(Request.Method.GET, "http://api.example/index.php?m=emoji&a=getEmojius", null) {
            @Override
            protected void start() {
                showLoading();
            }

            protected void onResult(String result) {
                hideLoading();
                if(!TextUtils.isEmpty(result)){
                    Bundle data = new Bundle();
                    data.putString("webViewActivity:title", getString(R.string.about_us));
                    data.putString("webViewActivity:url", result);
                    toActivity(WebViewActivity.class, data);
                }
            }

            @Override
            protected void deliverResponse(Object response) {
                onResult((String) response);
            }

            @Override
            protected void error(VolleyError error) {
                hideLoading();
            }
        });
    }

    private void logout(){
        // All local sign-out work sits in start(), not in the response callbacks. Clearing the
        // user id, deleting every UserInfo row, the toast, the broadcast and finishing the screen
        // therefore do not depend on what the server replies. onResult and error do nothing.
        request(new BaseRequest(Request.Method.GET, "http://api.example/index.php?m=User&a=logout", null) {
            @Override
            protected void start() {
                PrefsHelper.getInstance(getApplication()).putString("user_id", "");
                new Delete().from(UserInfo.class).execute();
                DialogUtils.showToast(getActivity(), R.string.logout_success);
                // Other components listening for this action can react to the logout. finish()
                // then closes this screen.
                sendBroadcast(new Intent("cn.lannedor.flygift.emoji.weixin.logout"));
                finish();
            }

            protected void onResult(String result) {

            }

            @Override
            protected void deliverResponse(Object response) {
                onResult((String) response);
            }

            @Override
            protected void error(VolleyError error) {

            }

            @Override
            public TypeToken<String> getToken() {
                return null;
            }
        });
    }

    private void scanCacheFiles(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The list is assigned inside the worker thread, so a clean that runs before this
                // point finds it null. The app cache root is scanned first, then the image
                // loader's disk-cache directory, and both add to the same total and list.
                cacheFiles = new ArrayList<File>();
                File cacheFile = new File(CacheDirectory.getInstance().getRootPath());
                collectCacheFiles(cacheFile);
                File imageCacheFile = ImageLoader.getInstance().getDiskCache().getDirectory();
                collectCacheFiles(imageCacheFile);
            }
        }).start();
    }

    private void cleanCache(){
        deleteCacheFiles();
        // The disk-cache clear runs at once on the calling thread, while the listed files, which
        // include that directory's files if the scan reached it, are deleted in the background.
        ImageLoader.getInstance().getDiskCache().clear();
    }

    private void deleteCacheFiles(){
        // If the scan has not yet created the list, no file deletion or label reset takes place.
        // The image cache is still cleared by the caller.
        if(cacheFiles == null) return;

        new AsyncTask<Void, Void, Void>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                showLoading();
            }

            @Override
            protected Void doInBackground(Void... params) {
                // The list is shared with the scanning thread, so it is read under the same lock
                // the scan uses to add files and sizes.
                synchronized (SettingsActivity.this) {
                int total = cacheFiles.size();
                // Deleting only removes files and does not shrink the list. A second clean walks
                // the same entries again, and delete simply returns false for files already gone.
                for(int i=0; i< cacheFiles.size(); i++) {
                    cacheFiles.get(i).delete();
                    Logger.info("delete file progress:" + i + "/" + total);
                }
                cacheSize = 0;
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                hideLoading();
                // The total was reset under the lock, so a later message 0 does not show the old one.
                tvCleanCacheSize.setText("0MB");
            }
        }.execute();
    }

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // One listener serves all eight clickable views and dispatches on the view id. Ids not
            // listed here are ignored.
            switch (v.getId()){
                case R.id.rl_mine_account_info:
                    toActivity(AccountActivity.class, null);
                    break;
                case R.id.rl_mine_find_friend:
                    toActivity(FriendsActivity.class, null);
                    break;
                case R.id.rl_mine_help_maker:
                    openMakeEmojiGuide();
                    break;
                case R.id.rl_mine_about:
                    openAboutUs();
                    break;
                case R.id.rl_feedback:
                    toActivity(FeedBackActivity.class, null);
                    break;
                case R.id.rl_update:
                    updateChecker.checkUpdate(true);
                    break;
                case R.id.rl_clean_cache:
                    cleanCache();
                    break;
                case R.id.btn_logout:
                    confirmLogout();
                    break;
                default:
                    break;
            }
        }
    };

    public void confirmLogout(){
        // Only the positive button logs out. Negative or any other choice just lets the dialog
        // close with no action.
        DialogUtils.showConfirmDialog(getActivity(), 0, getString(R.string.waring), getString(R.string.confirm_logout), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        logout();
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                    default:
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        // Must follow setContentView, because binding looks the views up in the inflated layout.
        // It must also precede the listener setup below, which uses the bound fields.
        ButterKnife.bind(this);
        addToolbarSupport();
        setTitle(getString(R.string.settings));

        updateChecker = new StateHelper(this);

        rlMineAccountInfo.setOnClickListener(clickListener);
        rlMineHelpMaker.setOnClickListener(clickListener);
        rlCleanCache.setOnClickListener(clickListener);
        rlFeedback.setOnClickListener(clickListener);
        rlMineAbout.setOnClickListener(clickListener);
        btnLogout.setOnClickListener(clickListener);
        rlUpdate.setOnClickListener(clickListener);
        rlMineFindFriend.setOnClickListener(clickListener);

        showVersionName();
        // Started last, after the size label is bound, because the scan's messages write to that
        // label.
        scanCacheFiles();
    }

    @Override
    public void onStart(){
        super.onStart();
    }

    @Override
    public void onStop(){
        super.onStop();
    }
}
