/*
 * Wraps one android.hardware.Camera in a single shared instance: it picks a camera id, opens the
 * camera with focus, scene, rotation and size parameters, and runs the preview onto a
 * SurfaceTexture. openCamera first releases any open camera. It then chooses the preview and
 * picture sizes once and caches them in fields until switchCamera clears them, so a new target
 * size or facing takes effect on the next open. Because releaseCamera also drops the texture,
 * callers must call openCamera, then setSurfaceTexture, then startPreview. Flash state is mirrored
 * in a field, so isFlashOn answers without querying the camera.
 */
package cn.lannedor.flygift.emoji.camera;

import android.annotation.SuppressLint;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.Size;
import android.os.Build;

import cn.lannedor.flygift.emoji.tools.Logger;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * Handles the camera and all its operation.
 *
 */
@SuppressWarnings("deprecation")
public class CameraController {

    /**
     * Minimum preview size
     */
    private int minPixels = 240 * 640;

    /**
     * Target aspect tolerance
     */
    private float aspectTolerance = 0.05f;

    /**
     * Null while no camera is open; openCamera sets it, releaseCamera clears it, and the public
     * methods check it before use.
     */
    private Camera camera = null;
    private volatile static CameraController instance = null;
    private SurfaceTexture surfaceTexture = null;
    private Camera.PreviewCallback previewCallback = null;
    /**
     * Default target is portrait, 480 wide by 640 tall; the size searches compare targetWidth
     * against the shorter side of each candidate.
     */
    private int targetWidth = 480;
    private int targetHeight = 640;
    /**
     * Holds a CameraInfo facing constant, which openCamera and getCameraOrientation pass straight
     * on as the camera id.
     */
    private int cameraId = CameraInfo.CAMERA_FACING_BACK;
    /**
     * Compared with shorter side over longer side of each candidate; 0.75 equals the default
     * 480/640, and setTargetSize does not change it.
     */
    private float targetRatio = 0.75f;
    /**
     * Null means openCamera must choose the size again; switchCamera resets both sizes to null.
     */
    private Size previewSize = null;
    private Size pictureSize = null;
    private boolean flashOn = false;

    private CameraController() {
        super();
        // With a front camera besides the back one, the front-facing id is chosen first.
        int cameraCount = getCameraCount();
        if (cameraCount >= 2) {
            cameraId = CameraInfo.CAMERA_FACING_FRONT;
        }
    }

    /**
     * Locks the class on every call, so exactly one instance is created and every caller gets that
     * same one.
     */
    public static CameraController getInstance() {
        synchronized (CameraController.class) {
            if (instance == null) {
                instance = new CameraController();
            }
        }
        return instance;
    }

    /**
     * 摄像头成像旋转方向处理
     */
    @SuppressLint("NewApi")
    private void applyRotation(Camera.Parameters parameters,
                               Camera camera) {
        // On SDK 8 and later the preview display is turned 90 degrees; older versions only set the
        // picture rotation in parameters, which takes effect when openCamera later calls
        // setParameters.
        if (Build.VERSION.SDK_INT >= 8) {
            setDisplayOrientation(camera, 90);
        } else {
            parameters.setRotation(90);
        }
    }

    /**
     * Calls setDisplayOrientation through reflection.
     */
    private void setDisplayOrientation(Camera camera, int rotate) {
        Method downPolymorphic;
        try {
            // Any failure in lookup or invocation is caught and only logged, so the preview is
            // then left unrotated and openCamera still continues.
            downPolymorphic = camera.getClass().getMethod(
                    "setDisplayOrientation", int.class);
            if (downPolymorphic != null) {
                downPolymorphic.invoke(camera, rotate);
            }
        } catch (Exception e) {
            Logger.error("Came_e", "图像出错");
        }
    }

    /**
     * Returns the camera's current preview size when no list is reported; otherwise it sorts,
     * filters by area and aspect, then searches by width.
     */
    private Size findBestPreviewSize() {
        Camera.Parameters parameters = camera.getParameters();
        Size defaultSize = parameters.getPreviewSize();
        List<Size> rawSupportedSizes = parameters.getSupportedPreviewSizes();
        if (rawSupportedSizes == null) {
            return defaultSize;
        }
        StringBuilder sb = new StringBuilder();
        for (Size size : rawSupportedSizes) {
            sb.append(size.width).append('x').append(size.height).append(" ");
        }
        Logger.error("support preview size:" + sb.toString());
        List<Size> supportedPreviewSizes = new ArrayList<Size>(
                rawSupportedSizes);
        // Sorts largest pixel count first, so later entries have smaller or equal area.
        Collections.sort(supportedPreviewSizes, new Comparator<Size>() {
            public int compareSizes(Camera.Size a, Camera.Size b) {
                long aPixels = a.height * a.width;
                long bPixels = b.height * b.width;
                if (bPixels < aPixels) {
                    return -1;
                }
                if (bPixels > aPixels) {
                    return 1;
                }
                return 0;
            }

            @Override
            public int compare(Size o1, Size o2) {
                return compareSizes(o1, o2);
            }
        });
        Iterator<Size> it = supportedPreviewSizes.iterator();
        while (it.hasNext()) {
            Size supportedPreviewSize = it.next();
            int realWidth = supportedPreviewSize.width;
            int realHeight = supportedPreviewSize.height;
            // minPixels is 153600, so 640x480 (307200) stays and 320x240 (76800) is dropped; only
            // the preview search applies this limit.
            if (realWidth * realHeight < minPixels) {
                it.remove();
                continue;
            }

            boolean isCandidatePortrait = realWidth < realHeight;
            int maybeFlippedWidth = isCandidatePortrait ? realWidth : realHeight;
            int maybeFlippedHeight = isCandidatePortrait ? realHeight : realWidth;

            // The ratio is always the shorter over the longer side: 1280x720 gives 0.5625, off by
            // 0.1875 and removed, while 800x600 gives 0.75 and stays.
            double aspectRatio = (double) maybeFlippedWidth / (double) maybeFlippedHeight;
            double distortion = Math.abs(aspectRatio - this.targetRatio);
            if (distortion > aspectTolerance) {
                it.remove();
            }
        }
        // Pick the closest size that is not narrower than the target width
        if (!supportedPreviewSizes.isEmpty()) {
            int targetWidth = this.targetWidth;
            // Starting at targetWidth means a candidate whose short side exceeds the target by
            // targetWidth or more never becomes the best.
            int smallestDiff = targetWidth;
            int bestPosition = -1;
            for (int i = 0; i < supportedPreviewSizes.size(); i++) {
                Camera.Size supportedSize = supportedPreviewSizes.get(i);
                boolean isCandidatePortrait = supportedSize.width > supportedSize.height;
                int realWidth = isCandidatePortrait ? supportedSize.height : supportedSize.width;
                int realHeight = isCandidatePortrait ? supportedSize.width : supportedSize.height;
                if (realWidth == targetWidth && realHeight == targetHeight) {
                    return supportedPreviewSizes.get(i);
                }
                int diff = realWidth - targetWidth;
                // Trace with target 480x640 and list 1600x1200, 1280x960, 800x600, 640x480: diffs
                // 720 and 480 are not below 480, 800x600 gives 120 and becomes best, then 640x480
                // matches exactly and is returned.
                if (diff >= 0 && diff < smallestDiff) {
                    smallestDiff = diff;
                    bestPosition = i;
                    Logger.info("findBestPreviewResolution:" + realWidth + "/" + realHeight);
                } else if (bestPosition != -1) {
                    Logger.info("bestIndex:" + bestPosition);
                    return supportedPreviewSizes.get(bestPosition);
                }
            }
        }
        // Reached when the search loop ends without returning; the first, largest remaining size
        // is used, otherwise the camera's current size.
        if (!supportedPreviewSizes.isEmpty()) {
            defaultSize = supportedPreviewSizes.get(0);
        }
        return defaultSize;
    }

    /**
     * Same steps as the preview search except that there is no minimum-area filter and the
     * fallback is the smallest remaining size.
     */
    private Size findBestPictureSize() {
        Camera.Parameters parameters = camera.getParameters();
        List<Size> rawSupportedSizes = parameters.getSupportedPictureSizes();
        StringBuilder sb = new StringBuilder();
        for (Size size : rawSupportedSizes) {
            sb.append(size.width).append('x').append(size.height).append(" ");
        }
        Logger.error("support picture size:" + sb.toString());
        Size defaultSize = parameters.getPictureSize();

        List<Size> supportedPictureSizes = new ArrayList<Size>(
                rawSupportedSizes);
        Collections.sort(supportedPictureSizes, new Comparator<Size>() {
            public int compareSizes(Camera.Size a, Camera.Size b) {
                long aPixels = a.height * a.width;
                long bPixels = b.height * b.width;
                if (bPixels < aPixels) {
                    return -1;
                }
                if (bPixels > aPixels) {
                    return 1;
                }
                return 0;
            }

            @Override
            public int compare(Size o1, Size o2) {
                return compareSizes(o1, o2);
            }
        });

        Iterator<Size> it = supportedPictureSizes.iterator();
        while (it.hasNext()) {
            Size supportedPreviewSize = it.next();
            int realWidth = supportedPreviewSize.width;
            int realHeight = supportedPreviewSize.height;

            // Orientation is normalised the same way, so the ratio is shorter side over longer
            // side.
            boolean isCandidatePortrait = realWidth > realHeight;
            int maybeFlippedWidth = isCandidatePortrait ? realHeight : realWidth;
            int maybeFlippedHeight = isCandidatePortrait ? realWidth : realHeight;

            double aspectRatio = (double) maybeFlippedWidth
                    / (double) maybeFlippedHeight;
            double distortion = Math.abs(aspectRatio - this.targetRatio);
            if (distortion > aspectTolerance) {
                it.remove();
            }
        }
        // This width search runs over the filtered, sorted list.
        if (!supportedPictureSizes.isEmpty()) {
            int targetWidth = this.targetWidth;
            int smallestDiff = targetWidth;
            int bestPosition = -1;
            for (int i = 0; i < supportedPictureSizes.size(); i++) {
                Camera.Size supportedSize = supportedPictureSizes.get(i);
                boolean isCandidatePortrait = supportedSize.width > supportedSize.height;
                int realWidth = isCandidatePortrait ? supportedSize.height : supportedSize.width;
                int realHeight = isCandidatePortrait ? supportedSize.width : supportedSize.height;
                if (realWidth == targetWidth && realHeight == targetHeight) {
                    return supportedPictureSizes.get(i);
                }
                int diff = realWidth - targetWidth;
                if (diff >= 0 && diff < smallestDiff) {
                    smallestDiff = diff;
                    bestPosition = i;
                    Logger.info("findBestPictureResolution:" + realWidth + "/" + realHeight);
                } else if (bestPosition != -1) {
                    Logger.info("bestIndex:" + bestPosition);
                    return supportedPictureSizes.get(bestPosition);
                }
            }
        }
        if (!supportedPictureSizes.isEmpty()) {
            // After the descending sort, the last entry is the smallest remaining size.
            defaultSize = supportedPictureSizes.get(supportedPictureSizes.size() - 1);
        }
        return defaultSize;
    }

    /**
     * Only stores the values; cached sizes are reused by openCamera until switchCamera clears
     * them.
     */
    public void setTargetSize(int width, int height) {
        this.targetWidth = width;
        this.targetHeight = height;
    }

    /**
     * Cleared by releaseCamera, so it must be set after openCamera and before startPreview.
     */
    public void setSurfaceTexture(SurfaceTexture sufaceTexture) {
        this.surfaceTexture = sufaceTexture;
    }

    /**
     * Does nothing, and leaves the flag unchanged, when no camera is open.
     */
    public void setFlashOn(boolean flashOn) {
        if (camera != null && camera.getParameters() != null) {
            Camera.Parameters parameters = camera.getParameters();
            if (flashOn) {
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                camera.setParameters(parameters);
                this.flashOn = true;
            } else {
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                camera.setParameters(parameters);
                this.flashOn = false;
            }
        }
    }

    /**
     * Releasing first means calling this twice reopens the camera rather than holding two handles.
     */
    public void openCamera() {
        releaseCamera();
        camera = Camera.open(cameraId);
        if (camera != null && camera.getParameters() != null) {
            Camera.Parameters parameters = camera.getParameters();
            List<String> focusModes = parameters.getSupportedFocusModes();
            // Continuous-picture focus needs SDK 14; auto focus is set otherwise when supported.
            if (Build.VERSION.SDK_INT >= 14 && focusModes.
                    contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            } else if (focusModes != null
                    && focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
            }
            List<String> sceneModes = parameters.getSupportedSceneModes();
            if (sceneModes != null && sceneModes.contains(Camera.Parameters.SCENE_MODE_ACTION)) {
                parameters.setSceneMode(Camera.Parameters.SCENE_MODE_ACTION);
            }

            applyRotation(parameters, camera);
            // Cached sizes from an earlier open are reused; only switchCamera forces a new search.
            if (previewSize == null) {
                previewSize = findBestPreviewSize();
            }
            if (pictureSize == null) {
                pictureSize = findBestPictureSize();
            }
            Logger.info("targetSize:" + targetWidth + "/" + targetHeight);
            Logger.info("pictureSize:" + pictureSize.width + "/" + pictureSize.height);
            Logger.info("previewSize:" + previewSize.width + "/" + previewSize.height);
            parameters.setPictureSize(pictureSize.width, pictureSize.height);
            parameters.setPreviewSize(previewSize.width, previewSize.height);
            // A failing setParameters is caught and printed; the camera stays open and the sizes
            // stay cached.
            try {
                camera.setParameters(parameters);

                String liveFacts = null;
                int[] rate = new int[2];
                Size tmpPreviewSize = parameters.getPreviewSize();
                // Range values are fps times 1000, so 15000 and 30000 log "@[15.0 - 30.0] fps";
                // both are read from the local parameters object.
                parameters.getPreviewFpsRange(rate);
                liveFacts = tmpPreviewSize.width + "x" + tmpPreviewSize.height;
                if (rate[0] == rate[1]) {
                    liveFacts = liveFacts + " @" + (rate[0] / 1000.0) + "fps";
                } else {
                    liveFacts = liveFacts + " @[" + (rate[0] / 1000.0) + " - " + (rate[1] / 1000.0) + "] fps";
                }
                Logger.error("previewFacts:" + liveFacts);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void startPreview() {
        // Silently does nothing without an open camera or a texture; both callbacks are installed
        // before the preview starts.
        if (camera != null && surfaceTexture != null) {
            try {
                camera.setPreviewTexture(surfaceTexture);
                camera.setPreviewCallback(previewCallback);
                camera.setOneShotPreviewCallback(previewCallback);
                camera.startPreview();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void releaseCamera() {
        if (camera != null) {
            try {
                // Callbacks and texture are detached before stop and release; if any step throws,
                // the camera and texture fields keep their values.
                camera.setPreviewCallback(null);
                camera.setOneShotPreviewCallback(null);
                camera.setPreviewTexture(null);
                camera.stopPreview();
                camera.release();
                camera = null;
                surfaceTexture = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Keeps the camera and texture, so startPreview can restart the preview without reopening.
     */
    public void stopPreview() {
        if (camera != null) {
            try {
                camera.setPreviewCallback(null);
                camera.setOneShotPreviewCallback(null);
                camera.stopPreview();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public int getCameraCount() {
        return Camera.getNumberOfCameras();
    }

    /**
     * Toggles between back and front, staying on back when fewer than two cameras exist. The
     * camera is not reopened here, so a later openCamera uses the new id and searches sizes again.
     */
    public void switchCamera() {
        int cid = cameraId;
        Logger.info("before switchCamera ID :" + cid);
        if (cid == CameraInfo.CAMERA_FACING_BACK) {
            int cameraCount = getCameraCount();
            if (cameraCount < 2) {
                cid = CameraInfo.CAMERA_FACING_BACK;
            } else {
                cid = CameraInfo.CAMERA_FACING_FRONT;
            }
        } else {
            cid = CameraInfo.CAMERA_FACING_BACK;
        }
        cameraId = cid;
        Logger.info("after switchCamera ID :" + cid);
        previewSize = null;
        pictureSize = null;
        // Only the recorded flag is reset; the torch itself is not touched here.
        flashOn = false;
    }

    public boolean isFlashOn() {
        return flashOn;
    }

    public boolean isFlashSupported() {
        // True when the reported flash mode list includes torch.
        if (camera != null && camera.getParameters() != null
                && null != camera.getParameters().getSupportedFlashModes()
                && camera.getParameters().getSupportedFlashModes()
                        .contains(Camera.Parameters.FLASH_MODE_TORCH)) {
            return true;
        }
        return false;
    }

    public int getCameraId() {
        return cameraId;
    }

    /**
     * Null when no camera is open; otherwise the camera's current parameters.
     */
    public Parameters getParameters() {
        if (camera != null && camera.getParameters() != null) {
            return camera.getParameters();
        }
        return null;
    }

    /**
     * Reads the sensor orientation in degrees for the current id without needing an open camera.
     */
    public int getCameraOrientation() {
        CameraInfo info = new CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        return info.orientation;
    }

    /**
     * Null before the first openCamera and after switchCamera.
     */
    public Size getPreviewSize() {
        return previewSize;
    }
}
