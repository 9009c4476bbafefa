/*
 * Runs the camera preview through OpenGL ES 2.0. The camera writes frames into a SurfaceTexture
 * bound to an external texture, each new frame requests a render, and onDrawFrame draws it through
 * the current filter. Camera opening runs on the view's UI queue through post, while texture and
 * filter setup and release run on the GL thread through queueEvent; mTextureId of -1 marks that no
 * texture exists. takePhotos arms a capture with a SaveTaskManager, and saveFaceStickerPhotos and
 * savePhoto then turn preview frames into JPEG files plus CaptureTask jobs for that manager.
 */
package cn.lannedor.flygift.emoji.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.graphics.SurfaceTexture.OnFrameAvailableListener;
import android.graphics.YuvImage;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.Size;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;
import android.os.Environment;
import android.os.Handler;
import android.widget.TextView;

import cn.lannedor.flygift.emoji.bean.ThemeInfo;
import cn.lannedor.flygift.emoji.camera.CameraManager;
import cn.lannedor.flygift.emoji.camera.FrameInfo;
import cn.lannedor.flygift.emoji.face.FaceStickerRenderer;
import cn.lannedor.flygift.emoji.face.FrameRegion;
import cn.lannedor.flygift.emoji.capture.CaptureTask;
import cn.lannedor.flygift.emoji.capture.SaveTaskManager;
import cn.lannedor.flygift.emoji.tools.Logger;
import cn.lannedor.flygift.emoji.tools.filter.FilterFactory;
import cn.lannedor.flygift.emoji.tools.filter.FilterFactory.FilterType;
import cn.lannedor.flygift.emoji.tools.gles.FullScreenRenderer;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.Map;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * opengl es 2.0 预览
 * 
 */
public class CameraPreview implements Camera.ErrorCallback, GLSurfaceView.Renderer {

	private static final String TAG = "CameraPreview";
	PreviewCallbackListener callbackListener;
	private CameraManager mCamera = null; // 相机
	private SurfaceTexture mSurfaceTexture; // 预览纹理
	private FullScreenRenderer mFullScreen; // 渲染预览纹理的filter
	/**
	 * Filled from the SurfaceTexture on every drawn frame; set to identity when the surface is
	 * created.
	 */
	private float[] mSTMatrix = new float[16]; // 预览纹理矩阵
	private GLSurfaceView mGLSurfaceView = null;
	private Context mContext = null;
	/**
	 * -1 means no external texture exists: setUpCamera builds one only in that state, and
	 * onDrawFrame draws nothing.
	 */
	private int mTextureId = -1; // 预览纹理id
	private float mMvpScaleX = 1.0f;
	private float mMvpScaleY = 1.0f;
	private int mImageWidth; // 预览图片宽度
	private int mImageHeight; // 预览图片高度
	private int mSurfaceWidth;
	private int mSurfaceHeight;
	private Handler mHandler = new Handler();

	private FrameInfo mConfig = null; // 拍摄配置
	/**
	 * Set by takePhotos; cleared when the save manager finishes or the capture is cancelled.
	 */
	private boolean isTakePics = false; // 是否正在拍照

	private int mSavePosition = 0; // 拍照进度
	private SaveTaskManager mCaptureManager = null; // 拍照任务

	/**
	 * surfacetexture预览监听回调
	 */
	private OnFrameAvailableListener mOnFrameAvailableListener = new OnFrameAvailableListener() {

		@Override
		public void onFrameAvailable(SurfaceTexture texture) {
			// The render mode is when-dirty, so without this request no camera frame would ever be
			// drawn.
			mGLSurfaceView.requestRender(); // 触发渲染请求
		}
	};

	private long mLastSaveTime = 0L;
	private byte[] mFrame = null;

	/**
	 * 预览帧回调
	 */
	public interface PreviewCallbackListener {
		void onPreviewFrame(byte[] data, Camera camera);
	}

	/**
	 * 提供相应接口
	 *
	 */
	public interface OnPrepareListener {
		public void prepareFinish();

		public void prepareError();
	}

	public CameraPreview(Context context, GLSurfaceView glsv) {
		mGLSurfaceView = glsv;
		mContext = context;
		mCamera = CameraManager.getInstance();
		// Both start equal, so the first drawn frame keeps the filter built in setUpCamera rather
		// than replacing it.
		mCurrentFilterType = mNewFilterType = FilterType.Beauty;
		mGLSurfaceView.setEGLContextClientVersion(2); // opengl es 2.0
		mGLSurfaceView.setRenderer(this);
		mGLSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
	}

	/**
	 * 设置镜头
	 */
	private void setUpCamera() {
		Logger.error("setUpCamera...");
		// Runs on the GL thread, because creating the texture and the filter needs the GL context.
		mGLSurfaceView.queueEvent(new Runnable() {
			@Override
			public void run() {
				// Skips setup when a texture already exists, so a second call with no release in
				// between does nothing.
				if (mTextureId == -1) {
					Logger.info("texture id:" + mTextureId);
					mFullScreen = new FullScreenRenderer(FilterFactory.create(mCurrentFilterType, mContext));
					mTextureId = mFullScreen.createTexture(); // 外部纹理id
					mSurfaceTexture = new SurfaceTexture(mTextureId);
					mSurfaceTexture.setOnFrameAvailableListener(mOnFrameAvailableListener);
					if (mCamera != null) {
						Size pictureSize = mCamera.getPictureSize();
						if (pictureSize != null) {
							mImageWidth = pictureSize.width;
							mImageHeight = pictureSize.height;
						}
						mCamera.setErrorCallback(CameraPreview.this);
						mCamera.setSurfaceTexture(mSurfaceTexture);
						// The preview starts only after the surface texture is attached, so the
						// first frames reach the listener above.
						mCamera.startPreview();
					}
				}
			}
		});
	}

	/**
	 * Releases the preview texture and filter on the GL thread.
	 */
	private void releaseTextureOnGlThread() {
		// Queued on the GL thread ahead of the setUpCamera event that callers queue next, so the
		// old texture is cleared first and the -1 check then lets setup build a new one.
		mGLSurfaceView.queueEvent(new Runnable() {
			@Override
			public void run() {
				mTextureId = -1;
				notifyPausing();
			}
		});
	}

	/**
	 * 取消拍照
	 */
	public void cancelTakePhoto() {
		isTakePics = false;
		if (mCaptureManager != null) {
			mCaptureManager.stop();
			mCaptureManager.clearAll();
		}
	}

	private FilterType mNewFilterType;
	private FilterType mCurrentFilterType;

	public void changeFilter(FilterType type) {
		// Only records the request; onDrawFrame swaps the filter on the GL thread at the next
		// frame.
		mNewFilterType = type;
	}

	public void flash(boolean open) {
		if (mCamera != null) {
			mCamera.setTorch(open);
		}
	}

	public Camera getCamera() {
		return mCamera != null ? mCamera.getCamera() : null;
	}

	public int getCameraId() {
		return mCamera.getCameraId();
	}

	public boolean getFlashMode() {
		return mCamera.isFlashOn();
	}

	public Parameters getParameters() {
		return mCamera != null ? mCamera.getParameters() : null;
	}

	public Size getPreviewSize() {
		return mCamera != null ? mCamera.getPictureSize() : null;
	}

	public boolean hasFlash() {
		return mCamera != null ? mCamera.hasFlash() : false;
	}

	public boolean isTakePics() {
		return isTakePics;
	}

	/**
	 * Releases the SurfaceTexture and deactivates the renderer; nulling both makes onDrawFrame
	 * skip drawing until setUpCamera runs again.
	 */
	public void notifyPausing() {
		Logger.info("notifyPasuing...");
		if (mSurfaceTexture != null) {
			mSurfaceTexture.release();
			mSurfaceTexture = null;
		}

		if (mFullScreen != null) {
			// Destroy resource
			mFullScreen.setActive(false);
			mFullScreen = null;
		}
	}

	public int numberOfCamera() {
		return android.hardware.Camera.getNumberOfCameras();
	}

	public void onDestory() {
		// Marks the texture as gone before releasing the camera, so later frames are not drawn.
		mGLSurfaceView.post(new Runnable() {
			@Override
			public void run() {
				if (mCamera != null) {
					mTextureId = -1;
					mCamera.releaseCamera();
				}
			}
		});
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		// All three must be ready; a frame that arrives between release and setup is skipped.
		if (mSurfaceTexture != null && mFullScreen != null && mTextureId != -1) {
			// Latches the newest camera frame into the external texture before it is drawn.
			mSurfaceTexture.updateTexImage();

			if (mNewFilterType != mCurrentFilterType) {
				mFullScreen.setFilter(FilterFactory.create(mNewFilterType, mContext));
				mCurrentFilterType = mNewFilterType;
			}
			int rotation = mCamera.getCameraOrientation();
			// At 90 or 270 degrees the filter gets the stored width then height; otherwise the two
			// are swapped. For a 1280x720 size, 90 degrees gives 1280x720 and 0 degrees gives
			// 720x1280.
			if (rotation == 90 || rotation == 270) {
				mFullScreen.getFilter().setSize(mImageWidth, mImageHeight);
			} else {
				mFullScreen.getFilter().setSize(mImageHeight, mImageWidth);
			}

			// The SurfaceTexture's transform matrix maps the external texture's coordinates for
			// drawing.
			mSurfaceTexture.getTransformMatrix(mSTMatrix);
			mFullScreen.draw(mTextureId, mSTMatrix);
		}
	}

	@Override
	public void onError(int error, Camera camera) {
		// Recovers only while a texture exists: it reopens the camera, drops the old texture on
		// the GL thread and queues a new setup after it.
		if (mCamera != null && mTextureId != -1) {
			mCamera.open();
			releaseTextureOnGlThread();
			setUpCamera();
		}
	}

	public void onPause() {
		resetCamera();
	}

	public void onResume(final OnPrepareListener listener) {
		// Opens the camera on the UI queue and queues the GL setup, then posts prepareFinish
		// through mHandler without waiting for that setup to run; an exception while opening posts
		// prepareError instead.
		mGLSurfaceView.post(new Runnable() {
			@Override
			public void run() {
				try {
					if (mCamera != null) {
						mCamera.open();
						setUpCamera();
						mHandler.post(new Runnable() {

							@Override
							public void run() {
								if (listener != null) {
									listener.prepareFinish();
								}
							}
						});
					}
				} catch (Exception e) {
					mHandler.post(new Runnable() {

						@Override
						public void run() {
							if (listener != null) {
								listener.prepareError();
							}
						}
					});
				}
			}
		});
	}

	/**
	 * 
	 * 
	 * GLSurfaceView接口回调
	 * 
	 * 
	 */
	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		// Stored for later use; the viewport is reset to cover the whole new surface.
		mSurfaceWidth = width;
		mSurfaceHeight = height;
		Logger.error("onSurfaceChanged:width:" + mSurfaceWidth + "/height:" + mSurfaceHeight);
		if (gl != null) {
			gl.glViewport(0, 0, width, height);
		}
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		Matrix.setIdentityM(mSTMatrix, 0);
	}

	/**
	 * 重置相机
	 */
	public void resetCamera() {
		// Turns off the torch before stopping and releasing the camera, and marks the texture as
		// gone so drawing stops.
		mGLSurfaceView.post(new Runnable() {
			@Override
			public void run() {
				if (mCamera != null) {
					mTextureId = -1;
					flash(false);
					mCamera.stopAndRelease();
				}
			}
		});
	}

	/**
	 * Draws the face stickers onto a 480x480 overlay, writes the raw preview frame as a JPEG under
	 * emojiTemp in external storage, then hands the frame, overlay and file path to the save
	 * manager as one CaptureTask indexed by facedetectCount.
	 */
	public void saveFaceStickerPhotos(final Context context, final TextView time, byte[] frame,
			FrameRegion mFrameRegion, ThemeInfo currentTheme, Map<String,Bitmap> effectBitMaps, int facedetectCount) {
		if (frame == null){
			return;
		}
		Logger.info("CameraPreview", "savetime1-----" + System.currentTimeMillis());
		//覆盖特效
		boolean isFrontCamer = 1 == mCamera.getCameraId();
		Bitmap effectBitMap = Bitmap.createBitmap(480,480, Bitmap.Config.ARGB_8888);
		Canvas effectCanvas = new Canvas(effectBitMap);
		boolean typeState = FaceStickerRenderer.drawFaceStickers(effectCanvas, mFrameRegion, currentTheme, effectBitMaps, isFrontCamer);
		// Stops without writing anything when the sticker drawing reports failure.
		if (effectBitMap == null || !typeState) {  // 覆盖图绘制失败时不保存图片
			return;
		}

		Logger.info("CameraPreview", "savetime2----" + System.currentTimeMillis());

		// 生成SD卡存储路径
		File f = null;
		try {
			Camera.Parameters parameters = mCamera.getCamera().getParameters();
			Camera.Size size = parameters.getPreviewSize();
			// The frame is decoded with the camera's current preview size and format, so it has to
			// come from those same preview settings.
			YuvImage image = new YuvImage(frame, parameters.getPreviewFormat(), size.width, size.height, null);
			File filedir = new File(Environment.getExternalStorageDirectory(), "emojiTemp");
			if (!filedir.exists())
				filedir.mkdir();
			// Each file is named by the current time in milliseconds.
			String myPhotoPath = filedir + "/" + System.currentTimeMillis() + ".jpg";
			f = new File(myPhotoPath);
			FileOutputStream fos = new FileOutputStream(f);
			image.compressToJpeg(new Rect(0, 0, image.getWidth(), image.getHeight()), 100, fos);
			fos.close();
		} catch (Exception e) {
			Logger.error(e.getMessage());
		}

		Logger.info("onPreviewFrame:" + frame.length);
		// If writing the JPEG threw before f was set, the task still runs without a file, so the
		// manager still reaches its task count.
		CaptureTask task = new CaptureTask(mGLSurfaceView.getContext(), frame,
				getPreviewSize().width, getPreviewSize().height, getCameraId(), facedetectCount,
				effectBitMap, f != null ? f.getAbsolutePath() : null);

		// Without an earlier takePhotos there is no manager, so the task is built but never run.
		if (mCaptureManager != null) {
			mCaptureManager.execute(context,time,task);
		}
	}

	/**
	 * Does the same per-frame work for a list of frames, using each index as the task position
	 * and, when available, the matching animation frame of the config as the overlay.
	 */
	public void savePhoto(List<byte[]> list, Camera camera) {
		if (list == null) {
			return;
		}
		for (int i = 0; i < list.size(); i++) {
			// 生成SD卡存储路径
			File f = null;
			try {
				android.hardware.Camera.Parameters parameters = camera.getParameters();
				Camera.Size size = parameters.getPreviewSize();
				YuvImage image = new YuvImage(list.get(i), parameters.getPreviewFormat(), size.width, size.height, null);
				File filedir = new File(Environment.getExternalStorageDirectory(),
						"emojiTemp");
				if (!filedir.exists())
					filedir.mkdir();
				String myPhotoPath = filedir + "/" + System.currentTimeMillis() + ".jpg";
				f = new File(myPhotoPath);
				FileOutputStream fos = new FileOutputStream(f);
				image.compressToJpeg(new Rect(0, 0, image.getWidth(), image.getHeight()), 100, fos);
				fos.close();
			} catch (Exception e) {
				Logger.error(e.getMessage());
			}

			Logger.info("onPreviewFrame:" + list.get(i).length);
			Drawable dr = null;
			Bitmap mask = null;
			// The overlay is used only when the animation has a frame at this index and that frame
			// is a BitmapDrawable; otherwise the task gets a null mask.
			if (mConfig != null && mConfig.getAnimation() != null && mConfig.getAnimation().getNumberOfFrames() > i
					&& (dr = mConfig.getAnimation().getFrame(i)) instanceof BitmapDrawable) {
				mask = ((BitmapDrawable) dr).getBitmap();
			}
			CaptureTask task = new CaptureTask(mGLSurfaceView.getContext(), list.get(i),
					getPreviewSize().width, getPreviewSize().height, getCameraId(), i, mask, f != null ? f.getAbsolutePath() : null);

			if (mCaptureManager != null) {
				mCaptureManager.execute(task);
			}
		}
	}

	public void setParameters(Parameters parameter) {
		if (mCamera != null) {
			mCamera.setParameters(parameter);
		}
	}

	public void setPreviewCallbackListener(PreviewCallbackListener callback) {
		// Passes the listener straight to the camera manager.
		mCamera.setPreviewCallbackListener(callback);
	}

	public void setTakePics(boolean isTakePics) {
		this.isTakePics = isTakePics;
	}

	public void setTargSize(int w, int h) {
		if (mCamera != null) {
			mCamera.setPreferredSize(w, h);
		}
	}

	public void switchCamera(final OnPrepareListener listener) {
		// Switches and reopens the camera, then queues the texture release and a new setup on the
		// GL thread in that order, so the new camera gets a fresh external texture.
		mGLSurfaceView.post(new Runnable() {
			@Override
			public void run() {
				try {
					if (mCamera != null) {
						mCamera.switchCamera();
						mCamera.open();
						releaseTextureOnGlThread(); // 重置纹理id，以便创建新的外部纹理
						setUpCamera();
						mHandler.post(new Runnable() {

							@Override
							public void run() {
								if (listener != null) {
									listener.prepareFinish();
								}
							}
						});
					}
				} catch (Exception e) {
					mHandler.post(new Runnable() {

						@Override
						public void run() {
							if (listener != null) {
								listener.prepareError();
							}
						}
					});
				}
			}
		});
	}

	public void takePhotos(FrameInfo config) {
		// Ignored while a capture is running or when there is no camera.
		if (!isTakePics && mCamera != null) {
			mConfig = config;
			mSavePosition = 0;
			// Stops and clears any earlier manager, so tasks from a previous capture are not run
			// by it.
			if (mCaptureManager != null) {
				mCaptureManager.stop();
				mCaptureManager.clearAll();
			}
			mCaptureManager = new SaveTaskManager(config.getFrameIndex(), config.getFile().getPath()) {
				@Override
				public void finish(String videoPath, int size, int insertion) {
					if (mConfig != null) {
						mConfig.getCameraController().onSaveFinish(size, insertion);
					}
					isTakePics = false;
				}

				@Override
				public void waitFinish(boolean finish, int size, int insertion) {
					// Only forwards the flag to the controller; the capture stays marked as
					// running.
					if (mConfig != null) {
						mConfig.getCameraController().onWaitFinish(finish);
					}
				}
			};
			isTakePics = true;
		}
	}
}
