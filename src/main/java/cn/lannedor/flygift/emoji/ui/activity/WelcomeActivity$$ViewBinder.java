/*
 * Connects WelcomeActivity's two text fields to the views with ids tv_flygift and
 * tv_welcome_copyright in the activity's layout, and clears both fields again on unbind.
 */
package cn.lannedor.flygift.emoji.ui.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.lannedor.flygift.emoji.R;

public class WelcomeActivity$$ViewBinder<T extends WelcomeActivity> implements ButterKnife.ViewBinder<T> {
    /**
     * Each lookup uses findRequiredView, which fails with the quoted field description when the id
     * is absent, so the layout must contain both ids.
     */
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.tv_flygift, "field 'tvFlygift'");
        target.tvFlygift = finder.castView(view, R.id.tv_flygift, "field 'tvFlygift'");
        view = finder.findRequiredView(source, R.id.tv_welcome_copyright, "field 'tvWelcomeCopyright'");
        target.tvWelcomeCopyright = finder.castView(view, R.id.tv_welcome_copyright, "field 'tvWelcomeCopyright'");
    }

    @Override
    public void unbind(T target) {
        target.tvFlygift = null;
        target.tvWelcomeCopyright = null;
    }
}
