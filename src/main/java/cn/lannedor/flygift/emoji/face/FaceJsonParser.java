/*
 * Turns face-detection JSON replies into arrays of FrameRegion, one per face, each holding a
 * bounding box and landmark points. parseFaces reads a whole reply string with a "face" array.
 * parseLandmarks takes an already extracted array of faces. On a problem, both print a stack trace
 * and return whatever was filled in so far.
 */
package cn.lannedor.flygift.emoji.face;

import android.graphics.Point;
import android.text.TextUtils;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class FaceJsonParser {

    /**
     * Returns null for an empty string or when "ret" is nonzero. optInt gives 0 when "ret" is
     * missing, so a reply without it is parsed as a success. The array is allocated before the
     * loop, so an error in a later face leaves that slot and every one after it null.
     */
    public static FrameRegion[] parseFaces(String Json) {
        FrameRegion[] mlist = null;
        if (TextUtils.isEmpty(Json)) {
            return null;
        }
        try {
            JSONTokener tokener = new JSONTokener(Json);
            JSONObject root = new JSONObject(tokener);
            int ret = root.optInt("ret");
            if (ret == 0) {
                JSONArray faceArray = root.getJSONArray("face");
                mlist = new FrameRegion[faceArray.length()];
                for (int i = 0; i < faceArray.length(); i++) {
                    // "position" and its four edges are required; a missing one jumps to the outer
                    // catch.
                    JSONObject position = faceArray.getJSONObject(i).getJSONObject("position");
                    mlist[i] = new FrameRegion();
                    mlist[i].boundingBox.left = position.getInt("left");
                    mlist[i].boundingBox.top = position.getInt("top");
                    mlist[i].boundingBox.right = position.getInt("right");
                    mlist[i].boundingBox.bottom = position.getInt("bottom");
                    // Landmarks are optional. If "landmark" is absent, cornerPoints stays null. If
                    // one point lacks x or y, the earlier points are kept and the rest of the
                    // array stays null.
                    try {
                        JSONObject corner = faceArray.getJSONObject(i).getJSONObject("landmark");
                        int cornerNum = corner.length();
                        mlist[i].cornerPoints = new Point[cornerNum];
                        Iterator it = corner.keys();
                        // Index j is the key's place in keys() iteration, not a number read from
                        // the JSON, so code that reads fixed landmark indices depends on that
                        // order.
                        for (int j = 0; it.hasNext() && j < cornerNum; j++) {
                            JSONObject point = corner.getJSONObject((String) it.next());
                            mlist[i].cornerPoints[j] = new Point(point.getInt("x"), point
                                    .getInt("y"));
                        }
                    } catch (JSONException e) {
                        // no cornerpoints
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mlist;
    }

    /**
     * Parses the landmark points of each face of an iFlytek "result" array; null for a null
     * array. A face whose entry fails to parse, and those after it, stay null.
     */
    public static FrameRegion[] parseLandmarks(JSONArray faceArray) {
        // Unlike parseFaces, a missing "landmark" here is not caught per face, so it ends the
        // whole loop.
        FrameRegion[] mlist = null;

        if (faceArray != null) {
            try {
                mlist = new FrameRegion[faceArray.length()];
                for (int i = 0; i < faceArray.length(); i++) {

                    JSONObject corner = faceArray.getJSONObject(i).getJSONObject("landmark");
                    int cornerNum = corner.length();
                    mlist[i] = new FrameRegion();
                    mlist[i].cornerPoints = new Point[cornerNum];
                    Iterator it = corner.keys();
                    for (int j = 0; it.hasNext() && j < cornerNum; j++) {
                        JSONObject point = corner.getJSONObject((String) it.next());
                        mlist[i].cornerPoints[j] = new Point(point.getInt("x"), point
                                .getInt("y"));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return mlist;
    }

}
