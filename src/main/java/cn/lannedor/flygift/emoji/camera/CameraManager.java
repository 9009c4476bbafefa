/*
 * Keeps one shared wrapper around the legacy android.hardware.Camera. It picks a camera index and
 * opens it with focus, white balance, scene and NV21 preview settings. It chooses a preview size
 * near a preferred width with a 3:4 shape, and streams preview frames to a listener. The expected
 * order is open(), then setSurfaceTexture(), then startPreview(); releaseCamera() or
 * stopAndRelease() free the device. The chosen preview size is cached across opens and cleared
 * only by switchCamera(), so a switch followed by open() searches again. Camera errors arrive
 * through onError and are passed on to the registered error callback.
 */
package cn.lannedor.flygift.emoji.camera;

import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Build;
import android.view.Surface;

import cn.lannedor.flygift.emoji.tools.Logger;
import cn.lannedor.flygift.emoji.widget.CameraPreview;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class CameraManager implements Camera.ErrorCallback {

    /**
     * The minimum picture area in pixels.
     */
    private int minPreviewArea = 153600;
    /**
     * Sizes whose short-to-long side ratio is more than this away from targetAspectRatio are
     * dropped; with 0.75 that keeps ratios from 0.70 to 0.80, so 1280x960 (0.75) stays and
     * 1920x1080 (0.5625) goes.
     */
    private float aspectTolerance = 0.05f;

    /**
     * Set once under the class lock in getInstance; volatile makes the reference visible across
     * threads.
     */
    private static volatile CameraManager instance = null;

    private Camera camera = null;
    private SurfaceTexture surfaceTexture = null;
    private Camera.PreviewCallback previewCallback = null;
    private Camera.ErrorCallback errorCallback = null;
    /**
     * Compared with the shorter side of each supported size in findBestPreviewSize;
     * setPreferredSize changes it before the next size search.
     */
    private int preferredWidth = 640;
    private int preferredHeight = 480;
    /**
     * Camera index passed to Camera.open; the constructor and switchCamera only ever set it to 0
     * or 1.
     */
    private int cameraId = 0; // default value
    /**
     * Ratio of shorter to longer side, so 0.75 matches a 4:3 frame in either orientation.
     */
    private float targetAspectRatio = 0.75f;

    /**
     * Cached result of findBestPreviewSize; null until the first open() and again after
     * switchCamera().
     */
    private Camera.Size previewSize = null;
    private Camera.Size pictureSize = null;
    /**
     * Mirrors the last torch state applied through setTorch; switchCamera resets it without
     * touching the device.
     */
    private boolean flashOn = false;
    private byte[] previewBuffer = null;
    /**
     * Read on every preview frame, so it can be replaced or cleared while the preview runs.
     */
    CameraPreview.PreviewCallbackListener previewCallbackListener;


    /**
     * Singleton
     */
    private CameraManager() {
        // set the default camera id
        int cameraCount = this.getCameraCount();
        // With two or more cameras index 1 is chosen, which equals CAMERA_FACING_FRONT; otherwise
        // index 0 stays.
        if (cameraCount >= 2) {
            this.cameraId = Camera.CameraInfo.CAMERA_FACING_FRONT;  // default to 1st front cam
        }
    }

    public static CameraManager getInstance() {
        // The lock is taken on every call, so the first caller creates the instance and later
        // callers reuse it.
        synchronized (CameraManager.class) {
            if (instance == null) {
                instance = new CameraManager();
            }
        }
        return instance;
    }

    public static void setDisplayOrientation(int cameraId, android.hardware.Camera camera) {
        int nRotation = 0;
        android.hardware.Camera.CameraInfo info = new android.hardware.Camera.CameraInfo();
        android.hardware.Camera.getCameraInfo(cameraId, info);
        switch (90) {
            case Surface.ROTATION_0:
                nRotation = 0;
                break;
            case Surface.ROTATION_90:
                nRotation = 90;
                break;
            case Surface.ROTATION_180:
                nRotation = 180;
                break;
            case Surface.ROTATION_270:
                nRotation = 270;
                break;
        }

        int result;
        // Front cameras add the rotation and then invert the angle to undo the mirrored preview,
        // e.g. orientation 270 with nRotation 0 gives 270, then (360 - 270) % 360 = 90; back
        // cameras subtract it instead, so orientation 90 gives 90.
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            result = (info.orientation + nRotation) % 360;
            result = (360 - result) % 360;  // compensate the mirror
        } else {  // back-facing
            result = (info.orientation - nRotation + 360) % 360;
        }
        camera.setDisplayOrientation(result);
    }

    /**
     * Needs an open camera. Sizes are sorted largest first, and those under minPreviewArea or off
     * the target shape are dropped. It then takes the size whose short side exceeds preferredWidth
     * by the least. It falls back to the camera's current size when there is no list or no size
     * survives.
     */
    private Camera.Size findBestPreviewSize() {
        Camera.Parameters cameraParameters = camera.getParameters();
        Camera.Size defaultPreviewResolution = cameraParameters.getPreviewSize();

        List<Camera.Size> rawSupportedSizes = cameraParameters.getSupportedPreviewSizes();
        // No supported list, so keep whatever size the camera already reports.
        if (rawSupportedSizes == null) {
            return defaultPreviewResolution;
        }
        {
            StringBuilder builder = new StringBuilder();
            for (Camera.Size size : rawSupportedSizes) {
                builder.append(size.width).append('x').append(size.height).append(" ");
            }
            Logger.error("support preview size:" + builder.toString());
        }

        // sort by size, descending
        List<Camera.Size> supportedPreviewResolutions = new ArrayList<Camera.Size>(rawSupportedSizes);
        // Largest pixel count first; the search below relies on this order to stop at the first
        // size that is no improvement.
        Collections.sort(supportedPreviewResolutions, new Comparator<Camera.Size>() {
            @Override
            public int compare(Camera.Size a, Camera.Size b) {
                int aPixels = a.height * a.width;
                int bPixels = b.height * b.width;
                if (bPixels < aPixels) {
                    return -1;
                }
                if (bPixels > aPixels) {
                    return 1;
                }
                return 0;
            }
        });

        // remove resolutions that are too small
        Iterator<Camera.Size> it = supportedPreviewResolutions.iterator();
        while (it.hasNext()) {
            Camera.Size supportedPreviewResolution = it.next();
            int originPreviewWidth = supportedPreviewResolution.width;
            int originPreviewHeight = supportedPreviewResolution.height;
            int providedPixels = originPreviewWidth * originPreviewHeight;
            // A size equal to the limit is kept, so 480x320 (153600 pixels) survives and 400x300
            // does not.
            if (providedPixels < this.minPreviewArea) {
                it.remove();
            } else {
                // portrait orientation: width is the shorter side
                boolean isHorizontal = originPreviewWidth > originPreviewHeight;
                // Short side becomes width and long side height, so 640x480 and 480x640 both read
                // as 480x640 here.
                int previewWidth = isHorizontal ? originPreviewHeight : originPreviewWidth;
                int previewHeight = isHorizontal ? originPreviewWidth : originPreviewHeight;
                double aspectRatio = (double) previewWidth / (double) previewHeight;
                // remove resolutions whose aspect ratio is off the target
                if (Math.abs(aspectRatio - this.targetAspectRatio) > aspectTolerance) {
                    it.remove();
                }
            }
        }

        // get the best matching preview resolution
        if (!supportedPreviewResolutions.isEmpty()) {
            int bestIndex = -1;
            // minDiff starts at preferredWidth, so a size whose short side exceeds it by that much
            // or more is never taken as best.
            int minDiff = preferredWidth;
            for (int i = 0; i < supportedPreviewResolutions.size(); i++) {
                Camera.Size supportedPreviewResolution = supportedPreviewResolutions.get(i);
                int originPreviewWidth = supportedPreviewResolution.width;
                int originPreviewHeight = supportedPreviewResolution.height;

                boolean isHorizontal = originPreviewWidth > originPreviewHeight;

                int previewWidth = isHorizontal ? originPreviewHeight : originPreviewWidth;
                int previewHeight = isHorizontal ? originPreviewWidth : originPreviewHeight;
                if (previewWidth == this.preferredWidth && previewHeight == this.preferredHeight) {
                    return supportedPreviewResolutions.get(i);
                }
                // With preferredWidth 640 and filtered sizes 1600x1200, 1280x960, 640x480, short
                // sides 1200 and 960 give excesses 560 then 320, so index 1 becomes best; 480 is
                // below 640, so the else branch returns 1280x960.
                if ((previewWidth - this.preferredWidth) >= 0 && ((previewWidth - this.preferredWidth) < minDiff)) {
                    // Found best approximate resolution
                    bestIndex = i;
                    minDiff = (previewWidth - this.preferredWidth);
                    Logger.info("findBestPreviewResolution:" + previewWidth + "/" + previewHeight);
                } else {
                    // Once a best exists, the first size that is not an improvement ends the
                    // search and returns that best.
                    if (!(bestIndex == -1)) {
                        Logger.info("bestIndex:" + bestIndex);
                        return supportedPreviewResolutions.get(bestIndex);
                    }
                }
            }

        }
        // Reached when the loop never returns: the largest remaining size replaces the camera
        // default, and with an empty list the default is kept.
        if (!supportedPreviewResolutions.isEmpty()) {
            defaultPreviewResolution = supportedPreviewResolutions.get(0);
        }
        return defaultPreviewResolution;
    }


    public void setPreferredSize(int width, int height) {
        this.preferredWidth = width;
        this.preferredHeight = height;
    }

    public void setSurfaceTexture(SurfaceTexture surfaceTexture) {
        this.surfaceTexture = surfaceTexture;
    }


    public void setErrorCallback(Camera.ErrorCallback errorCallback) {
        this.errorCallback = errorCallback;
    }

    public void setParameters(Camera.Parameters param) {
        if (this.camera != null) {
            this.camera.setParameters(param);
        }
    }

    public void setPreviewCallbackListener(CameraPreview.PreviewCallbackListener previewCallbackListener) {
        this.previewCallbackListener = previewCallbackListener;
    }
    /**
     * Turn the torch/flash on or off.
     */
    public void setTorch(boolean on) {
        // Does nothing without an open camera; if reading parameters throws, neither the flash
        // mode nor flashOn changes.
        if (this.camera != null) {
            Camera.Parameters parameter = null;
            try {
                parameter = this.camera.getParameters();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (parameter != null) {
                if (on) {
                    parameter.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                    this.camera.setParameters(parameter);
                    this.flashOn = true;
                } else {
                    parameter.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                    this.camera.setParameters(parameter);
                    this.flashOn = false;
                }
            }
        }
    }

    /**
     * Releasing first frees any camera already held; when one was open this also clears
     * surfaceTexture, so setSurfaceTexture is needed after open().
     */
    public void open() {
        releaseCamera();
        try {
            // On failure camera stays null and all configuration below is skipped.
            this.camera = Camera.open(this.cameraId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (camera != null) {
            Camera.Parameters parameter = camera.getParameters();
            List<String> modes = parameter.getSupportedFocusModes();
            // set the focus mode
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && modes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                parameter.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            } else if (modes != null && modes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                parameter.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
            }
            setDisplayOrientation(this.cameraId, this.camera);
            // other
            parameter.setWhiteBalance(Camera.Parameters.WHITE_BALANCE_AUTO);
            List<String> sceneModes = parameter.getSupportedSceneModes();
            if (sceneModes != null && sceneModes.contains(Camera.Parameters.SCENE_MODE_AUTO)) {
                parameter.setSceneMode(Camera.Parameters.SCENE_MODE_AUTO);
            }
            parameter.setPreviewFormat(ImageFormat.NV21);
            // The size is searched once per camera and reused by later opens until switchCamera
            // clears it.
            if (this.previewSize == null) {
                this.previewSize = findBestPreviewSize();
            }
            parameter.setPreviewSize(this.previewSize.width, this.previewSize.height);
            // A rejected parameter set is only logged; the camera stays open.
            try {
                camera.setParameters(parameter);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void startPreview() {
        // Needs both an opened camera and a texture, otherwise nothing happens; previewSize is
        // read below, so open() must have run.
        if (this.camera != null && surfaceTexture != null) {
            try {
                this.camera.setPreviewTexture(surfaceTexture);
                Camera.Parameters parameter = this.camera.getParameters();
                parameter.setPreviewFormat(ImageFormat.NV21);
                // Reapplies the size open() chose, so the preview matches getPictureSize().
                parameter.setPreviewSize(this.previewSize.width, this.previewSize.height);
                this.camera.setParameters(parameter);
                // Frames arrive in NV21 and are forwarded only when a listener is set at that
                // moment.
                this.camera.setPreviewCallback(new Camera.PreviewCallback() {
                    @Override
                    public void onPreviewFrame(byte[] data, Camera camera) {
                        if (previewCallbackListener != null) {
                            previewCallbackListener.onPreviewFrame(data, camera);
                        }
                    }
                });
                // Errors reach onError below, which hands them to errorCallback.
                this.camera.setErrorCallback(this);
                this.camera.startPreview();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void releaseCamera() {
        if (this.camera != null) {
            try {
                this.camera.setPreviewCallback(null);
                this.camera.setOneShotPreviewCallback(null);
                this.camera.setPreviewTexture(null);
                this.camera.stopPreview();
                this.camera.release();
                this.camera = null;
                this.surfaceTexture = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Unlike releaseCamera, it keeps the stored surfaceTexture and does not detach it from the
     * camera, so startPreview can reuse it after the next open().
     */
    public void stopAndRelease() {
        if (this.camera != null) {
            try {
                this.camera.setPreviewCallback(null);
                this.camera.setOneShotPreviewCallback(null);
                this.camera.stopPreview();
                this.camera.release();
                this.camera = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public int getCameraCount() {
        return Camera.getNumberOfCameras();
    }

    public void switchCamera() {
        Logger.debug("before switchCamera ID :" + this.cameraId);
        // From back with two or more cameras it moves to index 1; every other case, including
        // index 1, goes to index 0.
        this.cameraId = this.cameraId == Camera.CameraInfo.CAMERA_FACING_BACK && getCameraCount() >= 2 ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
        Logger.debug("after switchCamera ID :" + this.cameraId);
        // Clearing the cached size makes the next open() search again for the new camera; the
        // camera itself is not reopened here.
        this.previewSize = null;
        this.pictureSize = null;
        flashOn = false;
    }


    public boolean isFlashOn() {
        return this.flashOn;
    }

    /**
     * Reports true when the camera lists the torch flash mode; false if no camera is open or
     * parameters cannot be read.
     */
    public boolean hasFlash() {
        boolean hasFlash = false;
        if (this.camera != null) {
            try {
                Camera.Parameters parameters = this.camera.getParameters();
                if (parameters != null && parameters.getSupportedFlashModes() != null
                        && parameters.getSupportedFlashModes().contains(Camera.Parameters.FLASH_MODE_TORCH)) {
                    hasFlash = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
                
                Logger.error("Camera.getParameters", e.toString());
            }
        }
        return hasFlash;
    }

    public int getCameraId() {
        return this.cameraId;
    }

    public Camera.Parameters getParameters() {
        return (this.camera != null) ? this.camera.getParameters() : null;
    }

    public Camera getCamera() {
        return (this.camera != null) ? this.camera : null;
    }

    /**
     * Mounting angle of the selected camera index, read without opening the camera.
     */
    public int getCameraOrientation() {
        android.hardware.Camera.CameraInfo info = new android.hardware.Camera.CameraInfo();
        android.hardware.Camera.getCameraInfo(this.cameraId, info);
        return info.orientation;
    }

    /**
     * Returns the preview size, which is null before the first open() or after switchCamera().
     */
    public Camera.Size getPictureSize() {
        return this.previewSize;
    }

    @Override
    public void onError(int error, Camera camera) {
        if (this.errorCallback != null) {
            this.errorCallback.onError(error, camera);
        }
    }
}
