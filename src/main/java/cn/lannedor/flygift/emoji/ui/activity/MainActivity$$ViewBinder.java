/*
 * Binds the two MainActivity views found by resource id into the target's fields, and clears them
 * again. bind must run after the layout is set, or the required views cannot be found.
 */
package cn.lannedor.flygift.emoji.ui.activity;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import butterknife.ButterKnife;

import cn.lannedor.flygift.emoji.R;

public class MainActivity$$ViewBinder<T extends cn.lannedor.flygift.emoji.ui.activity.MainActivity> implements ButterKnife.ViewBinder<T> {
	@Override
	public void bind(final ButterKnife.Finder finder, final T target, Object source) {
		View view;
		view = (View) finder.findRequiredView(source, R.id.fl_main_toolbar, "field 'flMainToolbar'");
		target.flMainToolbar = (FrameLayout) finder.castView(view, R.id.fl_main_toolbar, "field 'flMainToolbar'");
		view = (View) finder.findRequiredView(source, R.id.btn_main_topbar, "field 'btnMainTopbar'");
		target.btnMainTopbar = (Button) finder.castView(view, R.id.btn_main_topbar, "field 'btnMainTopbar'");
	}

	@Override
	public void unbind(T target) {
		// Unbind only nulls the fields, so the target stops holding the views. Nothing is removed
		// from the layout.
		target.flMainToolbar = null;
		target.btnMainTopbar = null;
	}
}
