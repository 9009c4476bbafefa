/*
 * Fills the four view fields of the video directory activity from its layout and clears them
 * again. For each id, bind asks the finder for the view, requiring that it exists, then casts it
 * to the field's type. The quoted field name is the label the finder uses when it reports a
 * problem. Bind must run before the activity touches these fields, and unbind reverses it.
 */
package cn.lannedor.flygift.emoji.ui.activity;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.lannedor.flygift.emoji.R;

public class VideoDirectoryActivity$$ViewBinder<T extends VideoDirectoryActivity> implements ButterKnife.ViewBinder<T> {

    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.rv_video_directory, "field 'rvVideoDirectory'");
        target.rvVideoDirectory = (RecyclerView) finder.castView(view, R.id.rv_video_directory, "field 'rvVideoDirectory'");
        view = finder.findRequiredView(source, R.id.toolbar_title, "field 'toolbarTitle'");
        target.toolbarTitle = (TextView) finder.castView(view, R.id.toolbar_title, "field 'toolbarTitle'");
        view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
        target.toolbar = (Toolbar) finder.castView(view, R.id.toolbar, "field 'toolbar'");
        view = finder.findRequiredView(source, R.id.fl_show_container, "field 'flShowContainer'");
        target.flShowContainer = (FrameLayout) finder.castView(view, R.id.fl_show_container, "field 'flShowContainer'");
    }

    @Override
    public void unbind(T target) {
        // Nulls every field that bind set, so after unbinding the activity keeps no references to
        // the layout's views.
        target.rvVideoDirectory = null;
        target.toolbarTitle = null;
        target.toolbar = null;
        target.flShowContainer = null;
    }
}
