/*
 * Looks up the fragment's web view by id when binding and assigns it to the target's webview
 * field. Unbinding clears that field so the target stops referring to a view from a layout that is
 * gone.
 */
package cn.lannedor.flygift.emoji.ui.fragment;

import android.view.View;
import android.webkit.WebView;

import butterknife.ButterKnife;

import cn.lannedor.flygift.emoji.R;

public class ActivityFragment$$ViewBinder<T extends ActivityFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.webview, "field 'webview'");
    target.webview = finder.castView(view, R.id.webview, "field 'webview'");
  }

  @Override public void unbind(T target) {
    target.webview = null;
  }
}
