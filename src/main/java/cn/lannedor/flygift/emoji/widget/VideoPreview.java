/*
 * Renders the camera preview through a GLSurfaceView and, while recording is enabled, hands the
 * same frames to the shared encoder. Camera calls are posted to the view's UI thread, which queues
 * GL setup onto the render thread. There, setUpCamera creates an external texture, wraps it in a
 * SurfaceTexture and starts the preview into it. Each new camera frame requests a render, and
 * onDrawFrame latches the frame, applies any pending filter change, draws it and then drives the
 * recording state machine. An mTextureId of -1 marks that setup must run again, and stopping,
 * switching or destroying the camera resets it.
 */
package cn.lannedor.flygift.emoji.widget;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.opengl.EGL14;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;
import android.os.Handler;

import cn.lannedor.flygift.emoji.camera.CameraController;
import cn.lannedor.flygift.emoji.tools.Logger;
import cn.lannedor.flygift.emoji.tools.gles.FullScreenRenderer;
import cn.lannedor.flygift.emoji.tools.filter.FilterFactory;
import cn.lannedor.flygift.emoji.tools.filter.FilterFactory.FilterType;
import cn.lannedor.flygift.emoji.tools.init.EncoderConfig;
import cn.lannedor.flygift.emoji.tools.init.ToolsInitializer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class VideoPreview implements GLSurfaceView.Renderer {
    private final static String TAG = "Video Preview";
    private final static boolean VERBOSE = false;
    
    /**
     * Callbacks arrive through mHandler on the thread that built this object; prepareFinish means
     * the camera opened and GL setup was queued, not that a frame has been drawn.
     */
    public interface OnPrepareListener {
    	public void prepareFinish();
    	public void prepareError();
    }
    
    private CameraController mCamera = null;

    private FullScreenRenderer mFullScreen;

    /**
     * This is the texture transform from the SurfaceTexture, refreshed and reused each frame, and
     * set to identity when the surface is created.
     */
    private final float[] mSTMatrix = new float[16];
    private GLSurfaceView mGLSurfaceView = null;
    private Context mContext = null;
    /**
     * -1 means no texture exists for the current camera session: setUpCamera builds only when it
     * sees -1, and onDrawFrame skips drawing while it is -1.
     */
    private int mTextureId = -1;
    private SurfaceTexture mSurfaceTexture;
    private ToolsInitializer mVideoEncoder; // 视频编码器
    /**
     * The vertical scale keeps the preview's aspect ratio on the surface, and the same values go
     * to the encoder.
     */
    private float mMvpScaleX = 1.0f;
    private float mMvpScaleY = 1.0f;
    private int mImageWidth;	//图像宽度
    private int mImageHeight;	//图像高度
    private int mSurfaceWidth;
    private int mSurfaceHeight;
    private EncoderConfig mEncoderConfig;
    /**
     * The handler is bound to the looper of the thread that constructs this object and returns
     * listener callbacks there.
     */
    private Handler mHandler = new Handler();
    /** 滤镜类型 */
    private FilterType mNewFilterType;
    /**
     * This is the filter actually applied; changeFilter writes mNewFilterType, and onDrawFrame
     * copies it here after swapping filters on the render thread.
     */
    private FilterType mCurrentFilterType;
    
    private static final int RECORDING_OFF = 0;
    private static final int RECORDING_ON = 1;
    private static final int RECORDING_RESUMED = 2;
    /**
     * RESUMED marks a recording that was active when the GL surface was recreated, so the encoder
     * is given the new EGL context instead of being restarted.
     */
    private int mRecordingStatus;
    // 是否录制
    private boolean mRecordingEnabled;
    
    /** 有新的帧可用时请求重绘 */
    private SurfaceTexture.OnFrameAvailableListener mOnFrameAvailableListener = new SurfaceTexture.OnFrameAvailableListener() {
    	@Override
    	public void onFrameAvailable(SurfaceTexture surfaceTexture) {
    		// With RENDERMODE_WHEN_DIRTY, this request is what makes onDrawFrame run once per
    		// camera frame.
    		mGLSurfaceView.requestRender();
    	}
	};
    
	public VideoPreview(Context context, GLSurfaceView glSurface) {
		mGLSurfaceView = glSurface;
		mContext = context;
		mCamera = CameraController.getInstance();
		mRecordingStatus = RECORDING_OFF;
		mRecordingEnabled = false;
		
		// Both fields start equal, so no filter swap happens on the first frame.
		mNewFilterType = mCurrentFilterType = FilterType.Beauty;
		
		// 设置相关的opengles
		mGLSurfaceView.setEGLContextClientVersion(2);
		mGLSurfaceView.setRenderer(this);
		// Frames are drawn only on request, driven by the frame-available listener.
		mGLSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
		
		mVideoEncoder = ToolsInitializer.getInstance();
	}

	private void setUpCamera() {
		Logger.info("setUpCamera...");
        mGLSurfaceView.queueEvent(new Runnable() {
            @Override
			public void run() {
				// This check keeps a second texture from being built for the same session.
				if (mTextureId == -1) {
					Logger.info("texture id:" + mTextureId);
	                mFullScreen = new FullScreenRenderer(
	                		FilterFactory.create(mCurrentFilterType, mContext));
	                mTextureId = mFullScreen.createTexture();
	                mSurfaceTexture = new SurfaceTexture(mTextureId);
	                // 监听SurfaceTexture.onFrameAvailable
	                mSurfaceTexture.setOnFrameAvailableListener(mOnFrameAvailableListener);
	                
	                Camera.Size size = mCamera.getPreviewSize();
	                int orientation = mCamera.getCameraOrientation();
	                // For a sensor rotated 90 or 270 degrees, the upright image has the preview's
	                // axes swapped.
	                if (orientation == 90 || orientation == 270) {
	                	mImageWidth = size.height;
	                	mImageHeight = size.width;
	                }else {
	                	mImageWidth = size.width;
	                	mImageHeight = size.height;
	                }
	                
	                float mViewWidth = mSurfaceWidth;
	                // The preview is fitted to the surface width, and its height follows the image
	                // aspect. Example: a 1080x1440 surface and a 720x1280 image give a view height
	                // of 1920 and mMvpScaleY 1920/1440 ≈ 1.33, so the image extends past the top
	                // and bottom; this relies on onSurfaceChanged having stored the surface size.
	                float mViewHeight = mViewWidth / (mImageWidth * 1.0f / mImageHeight * 1.0f);
	                
	                if (mFullScreen != null) {
	                	mMvpScaleX = 1;
	                	mMvpScaleY = mViewHeight / (mSurfaceHeight * 1.0f);
	                	mFullScreen.setMvpScale(mMvpScaleX, mMvpScaleY);
	                	Logger.info("mMvpScale:" + mMvpScaleX + "/" + mMvpScaleY);
					}
	            	
	                if (mCamera != null) {
	                	// The camera streams into the new SurfaceTexture, whose frame callback
	                	// then drives rendering.
	                	mCamera.setSurfaceTexture(mSurfaceTexture);
	                	mCamera.startPreview();
					}
				}
			}
        });
    }
	
	/**
	 * This only records the request; the filter object is created on the render thread in the next
	 * onDrawFrame.
	 */
	public void changeFilter(FilterType filterType) {
		mNewFilterType = filterType;
	}

	/** 开关闪光灯 */
	public void flash(boolean isOpen) {
		if (mCamera != null) {
			mCamera.setFlashOn(isOpen);
		}
	}

	public int getCameraId() {
        return mCamera.getCameraId();
    }

	/** 获取闪光灯模式 */
	public boolean getFlashMode() {
		return mCamera.isFlashOn();
	}
	
	public Camera.Parameters getParameters() {
		return mCamera != null ? mCamera
				.getParameters() : null;
	}

	public Camera.Size getPreviewSize() {
		return mCamera != null ? mCamera
				.getPreviewSize() : null;
	}

	/** 判断是否有闪光灯 */
	public boolean hasFlash() {
		return mCamera != null ? mCamera.isFlashSupported() : false;
	}

	public boolean isRecording() {
        return mRecordingEnabled;
    }

	/** 释放SurfaceTexture及渲染器 */
    public void notifyPausing() {
    	Logger.info("notifyPasuing...");
    	// The release is queued on the render thread, and afterwards onDrawFrame returns early
    	// because mSurfaceTexture and mFullScreen are null.
    	mGLSurfaceView.queueEvent(new Runnable() {
    		@Override
    		public void run() {
		        if (mSurfaceTexture != null) {
		        	mSurfaceTexture.release();
		        	mSurfaceTexture = null;
		        }
		        if (mFullScreen != null) {
		            mFullScreen.setActive(false);
		        	mFullScreen = null;
		        }
    		}
    	});
    }

    /** 当前设备相机个数 */
	public int numberOfCamera() {
		return Camera.getNumberOfCameras();
	}

	/** 释放资源 */
	public void onDestory() {
		mGLSurfaceView.post(new Runnable() {
			
			@Override
			public void run() {
				if (mCamera != null) {
					// Resetting mTextureId makes the next setUpCamera build a fresh texture after
					// the camera is reopened.
					mTextureId = -1;
					mCamera.releaseCamera();
				}
			}
		});
	}

	@Override
	public void onDrawFrame(GL10 arg0) {
		// Frames that arrive before setup or after pausing are skipped.
		if (mSurfaceTexture == null || mFullScreen == null || mTextureId == -1) {
			return;
		}
		
		// swap texture buffers
		mSurfaceTexture.updateTexImage();
		
		// Filter swaps happen here on the render thread, at most once per frame, using the latest
		// requested type.
		if (mNewFilterType !=  mCurrentFilterType) {//更换滤镜了
			mFullScreen.setFilter(FilterFactory.create(mNewFilterType, mContext));
			mCurrentFilterType = mNewFilterType;
		}
		// mImageWidth and mImageHeight are already upright, so swapping them again gives the
		// filter the camera's own preview size: a 1280x720 preview at orientation 90 is stored as
		// 720x1280 and set as 1280x720.
		int orientation = mCamera.getCameraOrientation();
		if (orientation == 90 || orientation == 270) {
			mFullScreen.getFilter().setSize(mImageHeight, mImageWidth);
		}else {
			mFullScreen.getFilter().setSize(mImageWidth, mImageHeight);
		}
		// apply tranform matrix
		mSurfaceTexture.getTransformMatrix(mSTMatrix);
		mFullScreen.draw(mTextureId, mSTMatrix);
		
		// The encoder receives the same texture, transform and camera timestamp as the on-screen
		// draw.
		videoOnDrawFrame(mTextureId, mSTMatrix, mSurfaceTexture.getTimestamp());
	}

	/** 暂停时停止预览 */
	public void onPause() {
		resetCamera();
	}

	/** 打开相机并开始预览 */
	public void onResume(final OnPrepareListener listener) {
		// prepareFinish is posted right after setUpCamera queues its GL work, so the texture may
		// not exist yet when the listener runs; an exception from opening the camera goes to
		// prepareError instead.
		mGLSurfaceView.post(new Runnable() {
			
			@Override
			public void run() {
				try {
					if (mCamera != null) {
						mCamera.openCamera();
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

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		// These sizes are stored for setUpCamera's scale calculation, and a later size change is
		// not reflected until setup runs again.
		mSurfaceWidth = width;
		mSurfaceHeight = height;
		if (gl != null) {
			gl.glViewport(0, 0, width, height);
		}
	}

	@Override
	public void onSurfaceCreated(GL10 arg0, EGLConfig arg1) {
		// A new surface comes with a new EGL context, so if the encoder is still enabled the state
		// becomes RESUMED and the next frame rebinds it.
		Matrix.setIdentityM(mSTMatrix, 0);
		
		// 录制状态
		if (mVideoEncoder != null) {
			mRecordingEnabled = mVideoEncoder.isEnabled();
			if (mRecordingEnabled) {
				mRecordingStatus = RECORDING_RESUMED;
			}else {// 未录制时使用普通滤镜
				mRecordingStatus = RECORDING_OFF;
				mVideoEncoder.setFilterType(FilterFactory.FilterType.Normal);
			}
		}
	}
	
	/** 停止预览 */
	public void resetCamera() {
		// Stopping the preview together with resetting mTextureId means that resuming must go
		// through setUpCamera to create a new texture.
		mGLSurfaceView.post(new Runnable() {
			
			@Override
			public void run() {
				if (mCamera != null) {
					mTextureId = -1;
					mCamera.stopPreview();
				}
			}
		});
		
	}
	
	/** 设置编码配置文件 */
	public void setEncoderConfig(EncoderConfig config) {
		this.mEncoderConfig = config;
	}
	
	/** 设置录制开关 */
	public void setRecordingEnabled(boolean isEnabled) {
		this.mRecordingEnabled = isEnabled;
	}
	
	/** 设置目标的尺寸 */
	public void setTargSize(int width, int height) {
		if (mCamera != null) {
			mCamera.setTargetSize(width, height);
		}
	}
	
	/** 切换相机 */
	public void switchCamera(final OnPrepareListener listener) {
		mGLSurfaceView.post(new Runnable() {
			
			@Override
			public void run() {
				try {
					if (mCamera != null) {
						mCamera.switchCamera();
						mCamera.openCamera();
						// The id is reset after reopening so that setUpCamera rebuilds the texture
						// and SurfaceTexture for the new camera.
						mTextureId = -1;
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
	 * This runs on the render thread right after each draw, so EGL14.eglGetCurrentContext returns
	 * the renderer's context for the encoder to share.
	 */
	private void videoOnDrawFrame(int textureId, float[] texMatrix, long timeStamp) {
		// check recording status
		if (mRecordingEnabled && mEncoderConfig != null) {
			switch (mRecordingStatus) {
			// On the first enabled frame, the encoder starts with the current context and the
			// state moves to ON.
			case RECORDING_OFF:
				mEncoderConfig.setEglContext(EGL14.eglGetCurrentContext());
				mVideoEncoder.start(mEncoderConfig);
				mVideoEncoder.setTextureId(textureId);
				mVideoEncoder.setMvpScale(mMvpScaleX, mMvpScaleY);
				mRecordingStatus = RECORDING_ON;
				break;
				
			case RECORDING_RESUMED:
				mVideoEncoder.setEglContext(EGL14.eglGetCurrentContext());
				mVideoEncoder.setTextureId(textureId);
				mVideoEncoder.setMvpScale(mMvpScaleX, mMvpScaleY);
				mRecordingStatus = RECORDING_ON;
				break;
				
			case RECORDING_ON:
				mVideoEncoder.setTextureId(textureId);
				mVideoEncoder.setMvpScale(mMvpScaleX, mMvpScaleY);
				break;
				
			default:
				throw new RuntimeException("unknown status " + mRecordingStatus);
			}
		}else {// 不录制，就停止编码
			// When recording is off or no config is set, an active encoder is stopped once and the
			// state returns to OFF.
			switch (mRecordingStatus) {
			case RECORDING_ON:
			case RECORDING_RESUMED:
				mVideoEncoder.stop();
				mRecordingStatus = RECORDING_OFF;
				break;
			case RECORDING_OFF:
				break;
			default:
				throw new RuntimeException("unknown status " + mRecordingStatus);
			}
		}
		
		// onFrame is called for every drawn frame whenever an encoder instance exists, whatever
		// the recording state.
		if (mVideoEncoder != null) {
			mVideoEncoder.onFrame(texMatrix, timeStamp);
		}
	}
	
}
