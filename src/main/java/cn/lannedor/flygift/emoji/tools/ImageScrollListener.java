/*
 * Pauses an ImageLoader while a RecyclerView is dragged or flung, each according to its flag, and
 * resumes it when scrolling stops. Scroll events are then passed on to an optional delegate.
 */
package cn.lannedor.flygift.emoji.tools;

import android.support.v7.widget.RecyclerView;

import com.nostra13.universalimageloader.core.ImageLoader;

public class ImageScrollListener extends RecyclerView.OnScrollListener {
    private ImageLoader imageLoader = null;
    private boolean pauseOnDrag = false;
    private boolean pauseOnFling = false;
    private RecyclerView.OnScrollListener delegate = null;

    public ImageScrollListener(ImageLoader imageLoader, boolean pauseOnDrag, boolean pauseOnFling) {
        this.imageLoader = imageLoader;
        this.pauseOnFling = pauseOnFling;
        this.pauseOnDrag = pauseOnDrag;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        switch (newState) {
            // Idle always resumes, whatever the flags, so a pause from either moving state ends
            // when scrolling stops.
            case RecyclerView.SCROLL_STATE_IDLE:
                if (imageLoader != null) {
                    imageLoader.resume();
                }
                break;
            case RecyclerView.SCROLL_STATE_DRAGGING:
                if (pauseOnDrag && imageLoader != null) {
                    imageLoader.pause();
                }
                break;
            case RecyclerView.SCROLL_STATE_SETTLING:
                if (pauseOnFling && imageLoader != null) {
                    imageLoader.pause();
                }
                break;
        }
        // The delegate sees each event after the loader has been paused or resumed; nothing is
        // forwarded while it is null.
        if (delegate != null) {
            delegate.onScrollStateChanged(recyclerView, newState);
        }
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        if (delegate != null) {
            delegate.onScrolled(recyclerView, dx, dy);
        }
    }
}
