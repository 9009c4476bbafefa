/*
 * Fills the thumbnail image and duration text fields of a VideoAdapter row holder, looking each
 * view up by resource id and casting it to the field's type. unbind sets both fields back to null.
 */
package cn.lannedor.flygift.emoji.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.lannedor.flygift.emoji.R;

public class VideoAdapter$ViewHolder$$ViewBinder<T extends VideoAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // Both lookups are required, so the row layout must contain both ids for binding to
        // succeed.
        view = finder.findRequiredView(source, R.id.iv_video_thumb, "field 'ivVideoThumb'");
        target.ivVideoThumb = finder.castView(view, R.id.iv_video_thumb, "field 'ivVideoThumb'");
        view = finder.findRequiredView(source, R.id.tv_video_time, "field 'tvVideoTime'");
        target.tvVideoTime = finder.castView(view, R.id.tv_video_time, "field 'tvVideoTime'");
    }

    @Override public void unbind(T target) {
        target.ivVideoThumb = null;
        target.tvVideoTime = null;
    }
}
