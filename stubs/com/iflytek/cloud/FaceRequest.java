// Stand-in for iFlytek's face cloud FaceRequest (not served by any registry). Plain: instead of
// the cloud it finds faces with Android's own android.media.FaceDetector, on a worker thread, and
// answers on the main thread with the cloud's JSON form: {"sst", "ret": 0, "face": [{"position":
// {left, top, right, bottom}}]} (no landmarks), then onCompleted(null); an image it cannot read
// ends with onCompleted(error). sst is the "sst" parameter, "detect" unless set.
package com.iflytek.cloud;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.media.FaceDetector;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class FaceRequest {
    private static final int MAX_FACES = 5;
    private final Map<String, String> params = new HashMap<String, String>();
    private final Handler handler = new Handler(Looper.getMainLooper());

    public FaceRequest(Context context) {
    }

    public boolean setParameter(String key, String value) {
        params.put(key, value);
        return true;
    }

    public int sendRequest(final byte[] image, final RequestListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final byte[] answer;
                try {
                    answer = detect(image).getBytes("UTF-8");
                } catch (final Exception e) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onCompleted(new SpeechError(10118, String.valueOf(e.getMessage())));
                        }
                    });
                    return;
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onBufferReceived(answer);
                        listener.onCompleted(null);
                    }
                });
            }
        }, "FaceRequest").start();
        return 0;
    }

    private String detect(byte[] image) throws Exception {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        Bitmap decoded = BitmapFactory.decodeByteArray(image, 0, image.length, options);
        if (decoded == null) {
            throw new IllegalArgumentException("image could not be decoded");
        }
        // FaceDetector needs an even width and an RGB_565 bitmap
        Bitmap bitmap = Bitmap.createBitmap(decoded, 0, 0, decoded.getWidth() & ~1, decoded.getHeight());
        if (bitmap.getConfig() != Bitmap.Config.RGB_565) {
            bitmap = bitmap.copy(Bitmap.Config.RGB_565, false);
        }
        FaceDetector.Face[] faces = new FaceDetector.Face[MAX_FACES];
        int found = new FaceDetector(bitmap.getWidth(), bitmap.getHeight(), MAX_FACES).findFaces(bitmap, faces);
        JSONArray list = new JSONArray();
        PointF mid = new PointF();
        for (int i = 0; i < found; i++) {
            faces[i].getMidPoint(mid);
            float d = faces[i].eyesDistance();
            JSONObject position = new JSONObject();
            // The box is estimated from the eye midpoint and the eye distance d, not measured as
            // the cloud measures it: with eyes centred at (100, 80) and d = 40, left 60, top 40,
            // right 140, bottom 80 + 60 = 140, each clamped to the bitmap's edges.
            position.put("left", Math.max(0, Math.round(mid.x - d)));
            position.put("top", Math.max(0, Math.round(mid.y - d)));
            position.put("right", Math.min(bitmap.getWidth(), Math.round(mid.x + d)));
            position.put("bottom", Math.min(bitmap.getHeight(), Math.round(mid.y + 1.5f * d)));
            list.put(new JSONObject().put("position", position));
        }
        String sst = params.containsKey("sst") ? params.get("sst") : "detect";
        return new JSONObject().put("sst", sst).put("ret", 0).put("face", list).toString();
    }
}
