/*
 * Groups a bounding box, an inner box and optional corner points; toString prints only the
 * bounding box.
 */
package cn.lannedor.flygift.emoji.face;

import android.graphics.Point;
import android.graphics.Rect;

public class FrameRegion {
	public Rect boundingBox = new Rect(); //脸框
	public Rect innerBox = new Rect();

	public Point[] cornerPoints;

	@Override
	public String toString() {
		return boundingBox.toString();
	}
	
}
