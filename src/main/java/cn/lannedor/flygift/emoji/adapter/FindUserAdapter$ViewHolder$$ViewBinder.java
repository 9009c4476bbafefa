/*
 * Connects a FindUserAdapter.ViewHolder to the four child views of its row. bind finds each view
 * by id in the source and stores it in the matching holder field, and unbind clears the same four
 * fields. The holder's ButterKnife.bind call is what runs bind.
 */
package cn.lannedor.flygift.emoji.adapter;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.lannedor.flygift.emoji.R;
import cn.lannedor.flygift.emoji.widget.CircleImageView;

public class FindUserAdapter$ViewHolder$$ViewBinder<T extends cn.lannedor.flygift.emoji.adapter.FindUserAdapter.ViewHolder>
        implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // findRequiredView fails with an error naming the quoted field if the id is missing from
        // the row. castView then narrows the found view to the field's declared type.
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
