/*
 * Binds the single Weibo button to btnBandWeibo and sends its clicks through a debouncing listener
 * to target.onClick, so rapid repeat taps are ignored. unbind clears only the field and leaves the
 * listener on the view.
 */
package cn.lannedor.flygift.emoji.ui.activity;

import android.view.View;
import android.widget.Button;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.lannedor.flygift.emoji.R;

public class BandWeiboActivity$$ViewBinder<T extends BandWeiboActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.btn_band_weibo, "field 'btnBandWeibo' and method 'onClick'");
    target.btnBandWeibo = finder.castView(view, R.id.btn_band_weibo, "field 'btnBandWeibo'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override public void unbind(T target) {
    target.btnBandWeibo = null;
  }
}
