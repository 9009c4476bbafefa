/*
 * Lets the signed-in user view and edit their profile: nickname, signature, region, avatar,
 * birthday and gender. Each row click opens one of three things: an editor activity for a result,
 * a choice dialog or a date picker. Each finished edit updates the cached UserInfo, saves it
 * locally, refreshes the shown text and posts the changed fields through updateUserInfo. The
 * avatar path runs gallery pick (16) then crop (8), or camera (9); saveAndUploadBitmap writes a
 * JPEG, uploads it with QiniuUploader, and uploadAvatar posts the returned key. Every request sent
 * through request marks userInfoChanged, so onDestroy broadcasts an item_change action when the
 * screen closes.
 */
package cn.lannedor.flygift.emoji.ui.activity;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.lannedor.flygift.emoji.R;
import cn.lannedor.flygift.emoji.app.BaseActivity;
import cn.lannedor.flygift.emoji.net.BaseRequest;
import cn.lannedor.flygift.emoji.net.BaseStringRequest;
import cn.lannedor.flygift.emoji.bean.UserInfo;
import cn.lannedor.flygift.emoji.tools.CacheDirectory;
import cn.lannedor.flygift.emoji.tools.DialogUtils;
import cn.lannedor.flygift.emoji.tools.ImageLoaderHelper;
import cn.lannedor.flygift.emoji.tools.ImageUtils;
import cn.lannedor.flygift.emoji.tools.Logger;
import cn.lannedor.flygift.emoji.tools.QiniuUploader;
import cn.lannedor.flygift.emoji.tools.TimeUtil;
import cn.lannedor.flygift.emoji.ui.dialog.ChoiceDialog;
import cn.lannedor.flygift.emoji.widget.CircleImageView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

/**
 * 功能：用户编辑详情Activity
 */
public class MineActivity extends BaseActivity {

    /**
     * Gallery URI set by handlePickResult and handed to startCrop; stays null until a pick returns
     * a non-null URI.
     */
    private Uri pictureUri;
    private RelativeLayout nicknameRow; //昵称修改栏目部分
    private RelativeLayout sexRow; //性别
    private RelativeLayout birthdayRow; //生日
    private RelativeLayout avatarRow; //头像
    private RelativeLayout localRow; //地区
    private RelativeLayout signatureRow; //签名
    /**
     * Loaded once in onCreate from getCurrentUser and edited in place by every handler. The sex
     * and birthday dialogs return early when it is null, but refreshViews and onAvatarUploaded
     * read it without a check.
     */
    private UserInfo userInfo = null;
    private String pendingValue = null;
    /**
     * Set by request() and read only in onDestroy to decide whether to broadcast.
     */
    private boolean userInfoChanged = false;

    private CircleImageView avatarView = null;
    private TextView nicknameView = null;
    private TextView sexView = null;
    private TextView birthdayView = null;
    private TextView signatureView = null;
    private TextView localView = null;

    /**
     * One listener serves all six rows and dispatches on view ID. Nickname (17) and signature (18)
     * both open EditTextActivity with a title and the current trimmed text. onActivityResult tells
     * the two apart only by request code and reads the edited text back under the same data key.
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Bundle bundle = new Bundle();
            switch (v.getId()) {
                case R.id.rl_mine_nickname:        //修改昵称响应
                    bundle.putString("editmarkactivity:title", getString(R.string.edit_nickname));
                    bundle.putString("editmarkactivity:data", nicknameView.getText().toString().trim());
                    toActivityForResult(EditTextActivity.class, bundle, 17);
                    break;
                case R.id.rl_mine_signature:        //修改签名响应
                    bundle.putString("editmarkactivity:title", getString(R.string.edit_signture));
                    bundle.putString("editmarkactivity:data", signatureView.getText().toString().trim());
                    toActivityForResult(EditTextActivity.class, bundle, 18);
                    break;
                case R.id.rl_main_mine_local:       //修改地址响应
                    // Region picking (19) sends an empty bundle; the result comes back as
                    // "location:province" and "location:city" extras.
                    toActivityForResult(LocationActivity.class, bundle, 19);
                    break;
                case R.id.rl_mine_avatar:           //修改头像响应
                    showAvatarDialog();
                    break;
                case R.id.rl_mine_bridthday:        //修改生日响应
                    showBirthdayDialog();
                    break;
                case R.id.rl_mine_sex:         //修改性别响应
                    showSexDialog();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine);
        addToolbarSupport();
        setTitle(getString(R.string.user_info));

        initViews();
        // When no user is signed in, refreshViews is skipped and the views keep their layout
        // defaults.
        userInfo = getCurrentUser();
        if (userInfo != null) {
            refreshViews();
        }
    }

    @Override
    protected void onDestroy() {
        /*用户信息改变刷新用户信息*/
        if (userInfoChanged) {
            // Sent when at least one request was issued during this screen's life, whether or not
            // it succeeded, so other screens can reload the user.
            sendActionBroadcast("cn.lannedor.flygift.emoji.item_change", null);
        }
        super.onDestroy();
    }

    @Override
    public void request(BaseRequest request) {
        // Flag is set before dispatch, so failed or still-pending requests also count as a change.
        userInfoChanged = true;
        super.request(request);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * 功能：初始化UI组件
     */
    private void initViews() {
		/*toolbar组件*/
        addToolbarSupport();
        // Shows the back arrow on the toolbar; its press arrives as android.R.id.home in
        // onOptionsItemSelected.
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        /*头像*/
        avatarView = (CircleImageView) findViewById(R.id.civ_mine_avatar);
        /*性别*/
        sexView= (TextView) findViewById(R.id.tv_mine_sex);
        /*生日*/
        birthdayView = (TextView) findViewById(R.id.tv_mine_bridthday);
        /*昵称*/
        nicknameView = (TextView) findViewById(R.id.tv_mine_nickname);
        /*所在地*/
        localView = (TextView) findViewById(R.id.tv_mine_local);
        /*签名*/
        signatureView = (TextView) findViewById(R.id.tv_mine_signature);
        /*昵称行*/
        nicknameRow = (RelativeLayout) findViewById(R.id.rl_mine_nickname);
        /*性别行*/
        sexRow= (RelativeLayout) findViewById(R.id.rl_mine_sex);
        /*生日行*/
        birthdayRow= (RelativeLayout) findViewById(R.id.rl_mine_bridthday);
        /*头像行*/
        avatarRow= (RelativeLayout) findViewById(R.id.rl_mine_avatar);
        /*所在地行*/
        localRow= (RelativeLayout) findViewById(R.id.rl_main_mine_local);
        /*签名行*/
        signatureRow= (RelativeLayout) findViewById(R.id.rl_mine_signature);

		/*设置监听器*/
        avatarRow.setOnClickListener(onClickListener);
        nicknameRow.setOnClickListener(onClickListener);
        birthdayRow.setOnClickListener(onClickListener);
        sexRow.setOnClickListener(onClickListener);
        localRow.setOnClickListener(onClickListener);
        signatureRow.setOnClickListener(onClickListener);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar back arrow closes this screen; the event still goes on to the superclass.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * 功能：头像更改对话框
     */
    private void showAvatarDialog() {
        // The avatar and sex dialogs share the single choiceDialog field, so any dialog still
        // showing is dismissed before it is replaced and two never stack.
        if (choiceDialog != null && choiceDialog.isShowing()) {
            choiceDialog.dismiss();
        }
        choiceDialog = new ChoiceDialog(getActivity());
        choiceDialog.setShowTitle(true);
        choiceDialog.setTitle(getString(R.string.choice_picture));
        choiceDialog.setItems(getResources().getStringArray(R.array.get_picture));
        choiceDialog.setItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 opens the gallery and any other position opens the camera, so this
                // relies on the item order of R.array.get_picture.
                if (position == 0) {
                    pickFromGallery();
                } else {
                 openCamera();
                }
            }
        });
        choiceDialog.show();
    }

    private ChoiceDialog choiceDialog = null;

    /**
     * 功能：显示性别选择对话框
     */
    private void showSexDialog(){
        if(userInfo==null){
            return;
        }
        if(choiceDialog!=null&&choiceDialog.isShowing()){
            choiceDialog.dismiss();
        }
        choiceDialog=new ChoiceDialog(getActivity());
        choiceDialog.setShowTitle(true);
        choiceDialog.setTitle(getString(R.string.choice_sex));
        choiceDialog.setItems(getResources().getStringArray(R.array.sex_items));
        choiceDialog.setItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 stores "1" and any other position stores "2"; refreshViews maps "1"
                // back to sexItems[0], so both places depend on the order of R.array.sex_items.
                if(position==0){
                    userInfo.gender = "1";
                    userInfo.save();
                }else{
                    userInfo.gender = "2";
                    userInfo.save();
                }
                // The local save and UI refresh happen before the server call, and a failed
                // request does not roll them back.
                refreshViews();
                HashMap<String , String> map = new HashMap<>();
                map.put("gender" , userInfo.gender);
                updateUserInfo(map);
            }
        });
        choiceDialog.show();
    }

    /**
     * 功能：显示生日对话框
     */
    private void showBirthdayDialog(){
        if(userInfo==null){
            return;
        }
        Calendar calendar=Calendar.getInstance();
        // Birthday is stored as a seconds string and converted to milliseconds here, e.g. "1234"
        // becomes 1234000. An empty value falls back to 0, the epoch, and a non-numeric value
        // makes Long.parseLong throw.
        long time = TextUtils.isEmpty(userInfo.birthday) ? 0 :Long.parseLong(userInfo.birthday)* 1000;
        calendar.setTimeInMillis(time);
        int year=calendar.get(Calendar.YEAR);
        int month=calendar.get(Calendar.MONTH);
        int dayOfMonth=calendar.get(Calendar.DAY_OF_MONTH);
        DatePickerDialog datePickerDialog=new DatePickerDialog(this, R.style.ThemeDialog, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // Starts from the current time and zeroes hour, minute and second. Milliseconds
                // are not reset, but the division by 1000 below drops them, so the stored value is
                // local midnight of the picked day in seconds.
                Calendar picked=Calendar.getInstance();
                picked.set(Calendar.YEAR, year);
                picked.set(Calendar.MONTH, monthOfYear);
                picked.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                picked.set(Calendar.HOUR_OF_DAY, 0);
                picked.set(Calendar.MINUTE, 0);
                picked.set(Calendar.SECOND, 0);
                userInfo.birthday = "" + picked.getTimeInMillis() / 1000;
                userInfo.save();
                refreshViews();
                HashMap<String , String> map = new HashMap<>();
                map.put("birthday" , userInfo.birthday);
                updateUserInfo(map);
            }
        }, year, month, dayOfMonth);
        // Caps the picker at the current moment, so a future birthday cannot be chosen.
        datePickerDialog.getDatePicker().setMaxDate(new Date().getTime());
        datePickerDialog.show();
    }

    /**
     * 功能：刷新UI组件
     */
    private void refreshViews(){
		/*昵称*/
        nicknameView.setText(userInfo.nickname);
		/*头像*/
        ImageLoaderHelper.displayImage2(userInfo.avatar , avatarView);
		/*生日*/
        long time = TextUtils.isEmpty(userInfo.birthday) ? 0 :Long.parseLong(userInfo.birthday)* 1000;
        // Uses the same seconds-to-milliseconds rule as showBirthdayDialog, so an empty birthday
        // displays as the epoch date.
        birthdayView.setText(TimeUtil.formatDate("yyyy-MM-dd", time));
		/*性别*/
        String[] sexItems=getResources().getStringArray(R.array.sex_items);
        // An empty gender leaves the sex text as it is; any non-empty value other than "1" shows
        // the second item.
        if(TextUtils.isEmpty(userInfo.gender)){}
        else if(userInfo.gender.equals("1")){
            sexView.setText(sexItems[0]);
        }else{
            sexView.setText(sexItems[1]);
        }
		/*签名*/
        signatureView.setText(userInfo.intro);
		/*显示所在地*/
        localView.setText(userInfo.province+"-"+userInfo.city);
    }

    /**
     * 功能：拍照
     */
    private void openCamera(){
		/*判断是否有安全卡*/
        String status= Environment.getExternalStorageState();
        // The camera is launched only when external storage is mounted; otherwise a toast explains
        // why nothing happens.
        if(status.equals(Environment.MEDIA_MOUNTED)){
            Intent intent=new Intent();
            intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            // No output URI is supplied, so the camera returns only a small thumbnail in the
            // "data" extra, which the request-9 branch reads.
            startActivityForResult(intent, 9);
        }else{
            DialogUtils.showToast(getActivity(), getString(R.string.no_sdcard));
        }
    }

    /**
     * 功能：从相册里面选取
     */
    private void pickFromGallery(){
        Intent intent=new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_PICK);
        startActivityForResult(intent, 16);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled results are ignored silently. An OK result with null data shows the "photo
        // null" toast whatever the request code was.
        if(resultCode==Activity.RESULT_OK){
            if(data==null){
                DialogUtils.showToast(this, R.string.return_photo_null);
            }else{
                // Shared by the nickname, signature and region branches; each one clears it and
                // adds only the fields it changed.
                HashMap<String , String> map = new HashMap<>();
                Bitmap bitmap = null;
                switch(requestCode){
                    // A gallery pick goes on to the crop screen, and its result comes back later
                    // as request code 8.
                    case 16:			//从相册里面选择返回
                        handlePickResult(requestCode, data);
                        break;
                    case 9:			//拍照返回
                        Bundle extras = data.getExtras();
                        if(extras!=null){
                            bitmap = extras.getParcelable("data");
                            // The camera thumbnail is first written out under "emojiTemp", then
                            // uploaded.
                            ImageUtils.saveBitmapToExternal(bitmap, "emojiTemp");
                            // The camera thumbnail is uploaded as is, without going through the
                            // crop step.
                            saveAndUploadBitmap(bitmap);
                        }
                        break;
                    case 8:				//裁剪返回
                        try {
                            // With "return-data" set, the crop screen returns the cropped bitmap
                            // in the "data" extra. Any exception while reading it is printed and
                            // the upload is skipped.
                            bitmap = data.getParcelableExtra("data");
                            if(bitmap!=null){
                                saveAndUploadBitmap(bitmap);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case 17:
                        // Reads the same key that onClickListener used to send the current text.
                        String nickname = data.getExtras().getString("editmarkactivity:data");
                        UserInfo user = userInfo;
                        if(user!=null){
                            user.nickname = nickname;
                            user.save();
                        }
                        map.clear();
                        map.put("nickname" , nickname);
                        updateUserInfo(map);
                        nicknameView.setText(nickname);
                        break;
                    case 18:
                        String intro = data.getExtras().getString("editmarkactivity:data");
                        UserInfo info = userInfo;
                        if(info!=null){
                            info.intro = intro;
                            info.save();
                        }
                        map.clear();
                        map.put("intro" , intro);
                        updateUserInfo(map);
                        signatureView.setText(intro);
                        break;
                    case 19:
                        Bundle bundle = data.getExtras();
                        String province = bundle.getString("location:province");
                        String city = bundle.getString("location:city");
                        UserInfo info2 = userInfo;
                        // Unlike the nickname and signature branches, nothing is shown or sent to
                        // the server here when userInfo is null.
                        if(info2!=null){
                            // The suffix is stripped only when the name is longer than one
                            // character, so a one-character name is never emptied. For example,
                            // "广州市" becomes "广州". replace removes every occurrence, not just a
                            // trailing one.
                            info2.city = city.length()>1 ? city.replace("市", "") : city;
                            info2.province = province.length()>1 ? province.replace("省" , "") : province;
                            info2.save();
                            localView.setText(info2.province+"-"+info2.city);
                            map.clear();
                            map.put("province", info2.province);
                            map.put("city", info2.city);
                            updateUserInfo(map);
                        }
                        break;
                }
            }
        }
    }

    private void handlePickResult(int requestCode, Intent data) {
        // Only the gallery code sets pictureUri; any other code would crop whatever URI was stored
        // last.
        if(requestCode==16){
            if(data==null){
                DialogUtils.showToast(getActivity(), R.string.select_pick_error);
                return ;
            }else{
                // The URI is kept in a field for startCrop.
                pictureUri = data.getData();
                if(pictureUri==null){
                    DialogUtils.showToast(getActivity(), R.string.select_pick_error);
                    return ;
                }
            }
        }
        // Failures while starting the crop are only logged, for example when no app handles the
        // crop action.
        try {
            startCrop(pictureUri);
        } catch (Exception e) {
            Logger.error(e.getMessage());
        }
    }

    private void saveAndUploadBitmap(Bitmap bitmap) {
        if(bitmap!=null) {
            try {
                // Writes to a temp file named by the current milliseconds, e.g. "12345.temp". A
                // failure to create the file is printed, and writing is still attempted.
                File file = new File(CacheDirectory.getInstance().getTempPath(), String.format("%d.temp", System.currentTimeMillis()));
                if (!file.getParentFile().exists()) {
                    file.getParentFile().mkdirs();
                }
                try {
                    file.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                FileOutputStream fos = new FileOutputStream(file);
                // Compressed as JPEG at quality 100; the upload reads this file, not the bitmap.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                // The loading indicator shown here is hidden in both the success and the failure
                // callback.
                showLoading();
                QiniuUploader uploader = new QiniuUploader(this);
                uploader.uploadAvatar(file.getPath(), new QiniuUploader.UploadCallback() {
                    @Override
                    public void onProgress(String name, double progress) {

                    }

                    @Override
                    public void onSuccess(final String name) {
                        // Upload callbacks are posted through runOnUiThread before touching views,
                        // since they may not arrive on the UI thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                hideLoading();
                                // Strips the storage prefix from the uploaded name, e.g.
                                // "data/upload/avatar/abc.jpg" becomes "abc.jpg", before posting
                                // it as the avatar key.
                                uploadAvatar(name.replace("data/upload/avatar/", ""));
                            }
                        });
                    }

                    @Override
                    public void onFailure() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                hideLoading();
                            }
                        });
                    }
                });


            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Runs as soon as the upload has been started. The upload works from the file
                // path, so the bitmap is not used after compress.
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }
        }
    }

    private void startCrop(Uri uri) {
        // Asks the system crop screen for a square (1:1) crop scaled to 150×150 and returned as
        // bitmap data; the result arrives as request code 8.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("scale", true);
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 150);
        intent.putExtra("outputY", 150);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, 8);
    }

    /**
     * Posts the uploaded key as the new avatar. The server response, not the key, is what
     * onAvatarUploaded stores and displays.
     */
    private void uploadAvatar(String key){
        HashMap<String , String> params = new HashMap<>();
        params.put("avatar", key);
        BaseStringRequest request = new BaseStringRequest(Request.Method.POST , "https://emoji.example/index.php?m=emoji&a=uploadUseravatar" , params){
            @Override
            protected void start() {
                showLoading();
            }

            @Override
            protected void onSuccess(String response) {
                hideLoading();
                Logger.info("response avatar:"+response);
                onAvatarUploaded(response);
            }

            @Override
            protected void error(VolleyError volleyError) {
                hideLoading();
            }
        };
        // Going through request() also sets userInfoChanged, so the avatar change triggers the
        // broadcast in onDestroy.
        request(request);
    }

    /**
     *功能：头像上传后的处理
     * @param name 头像的Key
     */
    private void onAvatarUploaded(String name){
        // The raw response string becomes both the saved avatar value and the image source.
        userInfo.avatar = name;
        userInfo.save();
        ImageLoaderHelper.displayImage2(name, avatarView);
    }

    /**
     * 功能：用户信息修改
     * @param map 参数
     */
    private void updateUserInfo(HashMap<String , String> map){
        // Shared by all text, gender, birthday and region edits; the map carries only the fields
        // just changed. The response body is not used beyond hiding the loading indicator.
        BaseRequest baseRequest = new BaseRequest<String>(Request.Method.POST, "https://emoji.example/index.php?m=User&a=setUserinfo", map) {

            @Override
            public TypeToken<String> getToken() {
                // Gives the Gson parser in BaseRequest a String type token for the response.
                return new TypeToken<String>(){};
            }

            @Override
            protected void start() {
                showLoading();
            }

            @Override
            protected void onSuccess(String response) {
                hideLoading();
            }

            @Override
            protected void error(VolleyError volleyError) {
                hideLoading();
            }
        };
        request(baseRequest);
    }
}
