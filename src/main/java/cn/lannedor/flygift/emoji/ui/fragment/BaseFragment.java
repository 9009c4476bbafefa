/*
 * Base for the app's fragments. It gives subclasses the host activity as a BaseActivity and holds
 * an optional listener for count changes. It logs view creation and destruction with the concrete
 * class name. setPullRefreshEnabled and onVisible do nothing here, so subclasses override them as
 * needed.
 */
package cn.lannedor.flygift.emoji.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.lannedor.flygift.emoji.app.BaseActivity;
import cn.lannedor.flygift.emoji.tools.CountChangeListener;
import cn.lannedor.flygift.emoji.tools.Logger;

public class BaseFragment extends Fragment {
    /**
     * Stays null until setCountChangeListener is called, so callers check it before notifying.
     */
    public CountChangeListener listener=null;
    public BaseActivity getBaseActivity(){
        // The cast fails if the host is not a BaseActivity, and getActivity returns null while the
        // fragment is detached.
        return (BaseActivity) getActivity();
    }
    public void setCountChangeListener(CountChangeListener listener){
        this.listener=listener;
    }

    public void setPullRefreshEnabled(boolean enabled) {

    }

    public void onVisible() {

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.info("onCreateView..." + getClass().getCanonicalName());
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.info("onDestroy..." + getClass().getCanonicalName());
    }
}
