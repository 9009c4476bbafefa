/*
 * Lets a Fragment notify a listener of a count change, passing an event object.
 */
package cn.lannedor.flygift.emoji.tools;

import android.support.v4.app.Fragment;

public interface CountChangeListener {
    public void onCountChanged(Fragment from, Object event);
}
