/*
 * Turns a double tap on one view into a jump to the top of a scrolling view, a callback, or both.
 * Each constructor installs its own touch listener on the touch target, replacing any listener it
 * had. That listener feeds every event into a GestureDetector whose listener acts only while
 * double taps are enabled.
 */
package cn.lannedor.flygift.emoji.tools;

import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ScrollView;

public class DoubleTapScroller {
    private View touchTarget = null;
    private GestureDetector gestureDetector = null;
    private View scrollTarget = null;
    private boolean doubleTapEnabled = true;
    private DoubleTapListener listener = null;

    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // The detector's result is returned as-is; when it is false, the view's own touch
            // handling still gets the event.
            return gestureDetector.onTouchEvent(event);
        }
    };

    public  interface DoubleTapListener{
        void onDoubleTapAction();
    }

    public DoubleTapScroller(View touchTarget,View scrollTarget){
        this.touchTarget = touchTarget;
        this.scrollTarget = scrollTarget;
        gestureDetector = new GestureDetector(new GestureListener());
        this.touchTarget.setOnTouchListener(touchListener);
    }

    public DoubleTapScroller(View touchTarget,DoubleTapListener listener){
        this.touchTarget = touchTarget;
        gestureDetector = new GestureDetector(new GestureListener());
        this.listener = listener;
        this.touchTarget.setOnTouchListener(touchListener);
    }


    private class GestureListener extends GestureDetector.SimpleOnGestureListener{
        @Override
        public boolean onDoubleTap(MotionEvent e) {

            // Once disableDoubleTap runs this stays false, since nothing here sets it back.
            if(doubleTapEnabled) {
                if (scrollTarget != null) {
                    // Only these three types are scrolled; any other scroll target stays where it
                    // is and only the listener runs.
                    if (scrollTarget instanceof ScrollView) {
                        scrollTarget.scrollTo(0, 0);
                    } else if (scrollTarget instanceof AbsListView) {
                        ((AbsListView) scrollTarget).setSelection(0);
                    } else if (scrollTarget instanceof RecyclerView) {
                        ((RecyclerView) scrollTarget).scrollToPosition(0);
                    }
                }

                if(listener!=null){
                    listener.onDoubleTapAction();
                }
            }
            // SimpleOnGestureListener's default returns false, so the double tap is not reported
            // as consumed.
            return super.onDoubleTap(e);
        }

    }

    public void disableDoubleTap(){
        doubleTapEnabled =false;
    }

}
