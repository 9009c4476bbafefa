/*
 * Uploads local image files to Qiniu storage in two steps. An upload method derives a storage key
 * from a folder, the current month and the file name, then posts that key to the app server to get
 * an upload token. On a non-empty token it hands file, key and token to uploadFile. The
 * constructor builds the UploadManager with a file-based resume recorder in the temp cache
 * directory. Results, progress and failures reach the caller only through UploadCallback.
 */
package cn.lannedor.flygift.emoji.tools;

import android.text.TextUtils;

import cn.lannedor.flygift.emoji.app.BaseActivity;
import cn.lannedor.flygift.emoji.net.BaseStringRequest;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.KeyGenerator;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;
import com.qiniu.android.storage.persistent.FileRecorder;
import com.qiniu.android.utils.UrlSafeBase64;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class QiniuUploader {
    private static QiniuUploader instance = null;
    private BaseActivity activity = null;
    private UploadManager uploadManager = null;
    /**
     * Callers receive the storage key on success and a bare failure signal for token or upload
     * errors. Progress arrives as the key plus the percent value reported by the upload SDK.
     */
    public interface UploadCallback{
        void onSuccess(String key);
        void onFailure();
        void onProgress(String fileKey,double percent);
    }

    /**
     * The activity is kept so token requests can be sent through its request method, so it must be
     * non-null for either upload method.
     */
    public QiniuUploader(BaseActivity activity){
        this.activity = activity;
        // 实例化一个按文件记录的持久化类
        FileRecorder fileRecorder = null;

        String cacheDirectory = CacheDirectory.getInstance().getTempPath();

        try {
            fileRecorder = new FileRecorder(cacheDirectory);
            KeyGenerator keyGen = new KeyGenerator() {
                @Override
                public String gen(String key, File file) {
                    // 用 key、文件路径和修改时间生成断点记录文件名
                    String saveKey =  System.currentTimeMillis() + ".progress";
                    // The record name hashes the key, absolute path and last-modified time, so a
                    // changed file gets a new record instead of resuming a stale one. If hashing
                    // throws, the timestamp-based name set above is kept.
                    try {
                        saveKey = UrlSafeBase64.encodeToString(
                                Sha1Util.sha1(key
                                        + ":" + file.getAbsolutePath()
                                        + ":" + file.lastModified())) + ".progress";
                    } catch (NoSuchAlgorithmException e) {
                        Logger.error("QiniuLab",e.getMessage());
                    } catch (UnsupportedEncodingException e) {
                        Logger.error("QiniuLab",e.getMessage());
                    }
                    return saveKey;
                }
            };
            // Chunks are 256 KiB (262144 bytes) and the put threshold is 10 MiB (10485760 bytes);
            // the connect and response timeouts are 10 and 60.
            Configuration config = new Configuration.Builder()
                    .recorder(fileRecorder,keyGen)
                    .chunkSize(256 * 1024)
                    .putThreshhold(10 * 1024 * 1024)
                    .connectTimeout(10)
                    .responseTimeout(60).build();
            uploadManager = new UploadManager(config);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Formats the current date as yyyy_MM in the default locale, giving one key folder per
     * calendar month.
     */
    private String monthFolder(){
        SimpleDateFormat df = new SimpleDateFormat("yyyy_MM");
        Date date = new Date();
        return df.format(date);
    }

    /**
     * Keeps the file's base name and extension and places it under the folder plus the month
     * folder. For example, folder data/upload/avatar/ and file photo.png give
     * data/upload/avatar/<yyyy_MM>/photo.png.
     */
    private String buildKey(String folder,File file){
        String keyName = file.getName();
        String extName = null;
        int index = keyName.lastIndexOf(".");
        if(index>0){
            extName = keyName.substring(index,keyName.length());
            keyName = keyName.substring(0,index);
        }
        if(".jpg".equals(extName)){
            extName = ".jpg";
        }
        Logger.info("type:"+extName);
        return folder +  monthFolder()+ "/" + keyName + extName;
    }

    public void uploadAvatar(final String filePath,final UploadCallback callback){
        // The key is fixed before the token request and sent as its key parameter. The same key is
        // later used for the upload, so token and upload refer to one object.
        final String key = buildKey("data/upload/avatar/",new File(filePath));
        TreeMap<String,String> treeMap = new TreeMap<>();
        treeMap.put("key",key);
        BaseStringRequest tokenRequest = new BaseStringRequest(Request.Method.POST,"http://emoji.example/index.php?m=qiniu&a=getUploadToken",treeMap) {
            @Override
            protected void start() {

            }

            @Override
            protected void deliverResponse(Object response) {
                // The response is cast straight to String and taken as the whole token.
                String token = (String) response;
                handleToken(token);
            }

            @Override
            protected void error(VolleyError error) {
                if(callback!=null){
                    callback.onFailure();
                }
            }

            protected void handleToken(String token){
                // An empty or null token ends the flow here: no upload starts and the callback is
                // not told.
                if(!TextUtils.isEmpty(token)) {
                    uploadFile(filePath, key, token, "image/jpeg",callback);
                }

            }
        };
        activity.request(tokenRequest);
    }

    public void uploadFile(String filePath,String key,String token,String mimeType,final UploadCallback callback){
        UpProgressHandler progressHandler = new UpProgressHandler() {
            @Override
            public void progress(String key, double percent) {
                Logger.info("key:" + key + " progress:" + percent);
                if(callback!=null){
                    callback.onProgress(key,percent);
                }
            }
        };

        // The caller's mime type and the progress relay go into the upload options; the other
        // arguments are fixed.
        UploadOptions uploadOptions = new UploadOptions(null,mimeType, true, progressHandler,null);

        File file = new File(filePath);

        uploadManager.put(file,key,token,new UpCompletionHandler() {
            @Override
            public void complete(String key, ResponseInfo info, JSONObject response) {
                System.out.println(key+",\r\n "+info.toString()+",\r\n "+response);
                // On success the response fields are only logged. A JSONException there is
                // printed, and onSuccess still fires with the key given to the completion handler.
                if(info.isOK()){
                    try {
                        String fileKey = response.getString("key");
                        String fileHash = response.getString("hash");
                        String fileMime = response.getString("mimeType");
                        Logger.info("File Key: " + fileKey);
                        Logger.info("File Hash: " + fileHash);
                        Logger.info("File Mime:" + fileMime);
                        Logger.info("--------------------------------");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if(callback!=null){
                        callback.onSuccess(key);
                    }
                }else{
                    if(callback!=null){
                        callback.onFailure();
                    }
                }
            }
        },uploadOptions);

    }


    public void uploadEmoji(final String filePath,final UploadCallback callback){
        Logger.info("upload filePath:" + filePath);
        final String key = buildKey("data/upload/emoji/",new File(filePath));
        TreeMap<String,String> treeMap = new TreeMap<>();
        treeMap.put("key",key);
        BaseStringRequest tokenRequest = new BaseStringRequest(Request.Method.POST,"http://emoji.example/index.php?m=qiniu&a=getUploadToken",treeMap) {
            @Override
            protected void start() {

            }

            @Override
            protected void deliverResponse(Object response) {
                String token = (String) response;
                handleToken(token);
            }

            @Override
            protected void error(VolleyError error) {
                if(callback!=null){
                    callback.onFailure();
                }
            }

            protected void handleToken(String token){
                if(!TextUtils.isEmpty(token)) {
                    // Same flow as uploadAvatar, except for the emoji folder and the image/jpg
                    // mime type.
                    uploadFile(filePath,key,token,"image/jpg",callback);
                }

            }
        };
        activity.request(tokenRequest);
    }
}
