/*
 * Connects a FindWeiboAdapter.ViewHolder to the avatar, name, follow button and arrow views of its
 * row. bind finds each view by id in the source and assigns it to the holder, and unbind sets
 * those four fields back to null. The holder's ButterKnife.bind call is what runs bind.
 */
package cn.lannedor.flygift.emoji.adapter;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.lannedor.flygift.emoji.R;
import cn.lannedor.flygift.emoji.widget.CircleImageView;

public class FindWeiboAdapter$ViewHolder$$ViewBinder<T extends cn.lannedor.flygift.emoji.adapter.FindWeiboAdapter.ViewHolder>
        implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final butterknife.ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // A missing id makes findRequiredView fail with an error naming the quoted field. castView
        // then narrows the view to the field's declared type.
        view = finder.findRequiredView(source, R.id.civ_user_avatar, "field 'civUserAvatar'");
        target.civUserAvatar = finder.castView(view, R.id.civ_user_avatar, "field 'civUserAvatar'");
        view = finder.findRequiredView(source, R.id.tv_user_name, "field 'tvUserName'");
        target.tvUserName = finder.castView(view, R.id.tv_user_name, "field 'tvUserName'");
        view = finder.findRequiredView(source, R.id.btn_user_care, "field 'btnUserCare'");
        target.btnUserCare = finder.castView(view, R.id.btn_user_care, "field 'btnUserCare'");
        view = finder.findRequiredView(source, R.id.iv_user_direction, "field 'ivUserDirection'");
        target.ivUserDirection = finder.castView(view, R.id.iv_user_direction, "field 'ivUserDirection'");
    }

    @Override
    public void unbind(T target) {
        target.civUserAvatar = null;
        target.tvUserName = null;
        target.btnUserCare = null;
        target.ivUserDirection = null;
    }
}
