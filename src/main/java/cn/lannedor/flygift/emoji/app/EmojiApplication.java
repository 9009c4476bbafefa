/*
 * Sets up process-wide services when the app starts: logging, cache directories, image loading,
 * push and statistics, a speech SDK, the FFmpeg binary and an optional crash handler. init runs
 * first and finishes on the main thread; copyDefaultDB then starts a separate thread that installs
 * the bundled database. init also creates one background HandlerThread and a main-looper Handler,
 * which the static postWorker and postUI helpers post into for the rest of the process. Two static
 * selection values, starting at -1, are shared through static getters and setters.
 */
package cn.lannedor.flygift.emoji.app;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import cn.lannedor.flygift.emoji.R;
import cn.lannedor.flygift.emoji.tools.CacheDirectory;
import cn.lannedor.flygift.emoji.tools.Logger;
import cn.lannedor.flygift.emoji.tools.init.ToolsInitializer;

import com.activeandroid.app.Application;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.LoadBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;
import com.iflytek.cloud.SpeechUtility;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.mistatistic.sdk.MiStatInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.List;

/**
 * 主Application 用于各种全局数据的初始化
 */
public class EmojiApplication extends Application {

	/**
	 * Bit count per unit, read only by getposition.
	 */
	private static final int BITS_PER_UNIT = 8;
	/**
	 * Created in init and used by every postWorker call. Stays null until onCreate has run.
	 */
	private static HandlerThread mBackgroundThread = null ;
	private static Handler mBackgroundHandler = null ;
	/**
	 * Handler on the main looper, used by postUI.
	 */
	private static Handler mUIHandler = null ;
	/**
	 * Process-wide selection state read and written through the static accessors at the end of the
	 * class. It is -1 until a setter is called.
	 */
	static int mCurrentItem=-1;
	static int mSelectPosition=-1;
	/**
	 * Passed to the logger configuration, and also gates crash handler registration in init.
	 */
	private boolean isDebug = true ;
	private boolean isDebugLeak = false ;

	@Override
	public void onCreate() {
		super.onCreate();
		init();
		// The copy runs on its own thread, so on a first launch onCreate returns before the
		// default database file exists.
		copyDefaultDB();
	}

	/**
	 * 程序初始化
	 */
	private void init() {

		// 初始化log
		Logger.setLogConfig(getApplicationName(), isDebug);
		// Must run before deleteShareFile, which reads the share and thumbnail paths from this
		// instance.
		CacheDirectory.getInstance().init(getApplicationContext());

		deleteShareFile();
		initImageLoader(getApplicationContext());
		// Push registration happens only in the main process, while the statistics setup below
		// runs in every process of the app.
		if (shouldInit()) {
			MiPushClient.registerPush(this,"YOUR_MI_APP_ID","YOUR_MI_APP_KEY");
		}
		MiStatInterface.initialize(this,"YOUR_MI_APP_ID","YOUR_MI_APP_KEY",getString(R.string.app_chanel));
		MiStatInterface.setUploadPolicy(3, 0L);
		getposition(1) ;
        // 初始化工具包
		ToolsInitializer.init(getApplicationContext());
		if (isDebugLeak) {
			com.c.a.e.a(this);
		}

		// Runnables posted through postWorker run one at a time, in posting order, on this single
		// thread. The value 8 is passed as its priority.
		mBackgroundThread = new HandlerThread("emojiApplication", 8) ;
		mBackgroundThread.start();
		mBackgroundHandler = new Handler(mBackgroundThread.getLooper()) ;
		mUIHandler = new Handler(getMainLooper()) ;

		// 初始化ffmpegBinary
		initFFmpegBinary(getApplicationContext());

		//注册appid
		SpeechUtility.createUtility(EmojiApplication.this, "appid=YOUR_IFLYTEK_APP_ID");

		// Heap limit in MiB; for example, a maxMemory of 268435456 bytes logs 256.
		Logger.info("maxMemory:", Long.toString((Runtime.getRuntime().maxMemory()/1024/1024)));


		// The crash handler is registered only while isDebug is true.
		if(isDebug){
			CrashHandler crashHandler = CrashHandler.getInstance();
			 //注册crashHandler
			crashHandler.init(this);
		}


	}

	/**
	 * 初始化ffmpeg的Binary,app初始化时执行
	 */
	private void initFFmpegBinary(Context mContext) {
		try {
			// The response handler's onFailure is empty, so a failed load goes unreported. A
			// device the library rejects raises FFmpegNotSupportedException, which is only
			// printed.
			FFmpeg.getInstance(mContext).loadBinary(
					new LoadBinaryResponseHandler() {

						@Override
						public void onFailure() {
						}
					});
		} catch (FFmpegNotSupportedException e) {
			e.printStackTrace();
		}
	}


	/**
	 * 后台工作线程
     */
	public static void  postWorker(Runnable r,long time){
		// Before init has created the handler, the runnable is dropped without notice. time is the
		// delay in milliseconds.
		if(mBackgroundHandler!=null){
			mBackgroundHandler.postDelayed(r,time);
		}
	}
	/**
	 * UI线程
     */
	public static void postUI(Runnable r,long time){
		// Same rule as postWorker: nothing is posted until init has created the main-looper
		// handler.
		if(mUIHandler!=null){
			mUIHandler.postDelayed(r,time);
		}
	}

	private static int getposition(int nr){
		return 1<<7 - nr % BITS_PER_UNIT;
	}

	public static void initImageLoader(Context context) {
		ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(
				context);
		// NORM_PRIORITY is 5, so loader threads run at priority 3.
		config.threadPriority(Thread.NORM_PRIORITY - 2);
		// Keeps a single decoded size per image in the memory cache.
		config.denyCacheImageMultipleSizesInMemory();
		config.diskCacheFileNameGenerator(new Md5FileNameGenerator());
		config.diskCacheSize(50 * 1024 * 1024); // 50 MiB
		// LIFO: the most recently queued load task is processed first.
		config.tasksProcessingOrder(QueueProcessingType.LIFO);

		// Initialize ImageLoader with configuration.
		ImageLoader.getInstance().init(config.build());
	}

	/**
	 * 获取应用名称
	 */
	private String getApplicationName() {

		// The visible app label becomes the logger's application name.
		return getPackageManager().getApplicationLabel(getApplicationInfo())
				.toString();
	}

	/**
	 * 当前进程是否为主进程,只在主进程中注册推送
     */
	private boolean shouldInit() {
		ActivityManager am = ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE));
		List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
		String mainProcessName = getPackageName();
		int myPid = android.os.Process.myPid();
		for (ActivityManager.RunningAppProcessInfo info : processInfos) {
			// A process passes only if both its pid is this one and its name equals the package
			// name. Any process of the app with a different name ends in false.
			if (info.pid == myPid && mainProcessName.equals(info.processName)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 版本号不大于15时删除旧的分享目录和缩略图目录
	 */
	private void deleteShareFile() {
		try {
			PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
			// Runs on every launch while the installed versionCode is 15 or lower. An empty path
			// is skipped, so deleteRecursive is never handed a File built from an empty string.
			if (info.versionCode <= 15) {
				String sharePath = CacheDirectory.getInstance().getSharePath();
				if(!TextUtils.isEmpty(sharePath)) {
					CacheDirectory.deleteRecursive(new File(sharePath));
				}
				String thumbPath = CacheDirectory.getInstance().getThumbPath();
				if(!TextUtils.isEmpty(thumbPath)) {
					CacheDirectory.deleteRecursive(new File(thumbPath));
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

	}

	/**
	 * 数据库不存在时,从assets拷贝默认数据库到应用的数据库目录
     */
	private void copyDefaultDB() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {

					File f = getDatabasePath("flygift.db");
					Logger.error("copy target filepath:"+f.getPath());
					// An existing file is never overwritten. The copy is written to a temporary
					// file and renamed only when complete.
					if (!f.exists()) {

						// getDatabasePath only builds the path, so the databases directory is
						// created here before the temporary file.
						f.getParentFile().mkdirs();
						File tmp = new File(f.getPath() + ".tmp");
						tmp.createNewFile();
						FileOutputStream fos = new FileOutputStream(tmp);

						InputStream is = EmojiApplication.this.getAssets().open(
								"flygift_default.db");

						byte[] buffer = new byte[1024];
						int length;
						// Each read moves at most 1024 bytes, and each chunk's length is logged.
						while ((length = is.read(buffer)) != -1) {
							fos.write(buffer, 0, length);
							Logger.info("copy dabatbases length:" + length);
						}
						fos.close();
						is.close();
						tmp.renameTo(f);
					}
				} catch (Exception e) {
					// Any failure, including a missing asset, is only printed. f stays absent, so
					// the next start tries the copy again.
					e.printStackTrace();
				}
			}
		}).start();
	}

    public static int getmCurrentItem() {
        return mCurrentItem;
    }

    public static void setmCurrentItem(int mCurrentItem) {
        EmojiApplication.mCurrentItem = mCurrentItem;
    }

    public static int getmSelectPosition() {
        return mSelectPosition;
    }

    public static void setmSelectPosition(int mSelectPosition) {
        EmojiApplication.mSelectPosition = mSelectPosition;
    }
}
