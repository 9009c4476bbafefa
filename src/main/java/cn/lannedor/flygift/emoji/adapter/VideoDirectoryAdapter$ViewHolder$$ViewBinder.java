/*
 * Binds the thumbnail, name and count views of a directory row to its holder fields by resource
 * id, failing through findRequiredView when one is missing. unbind nulls the same three fields.
 */
package cn.lannedor.flygift.emoji.adapter;

import android.view.View;

import butterknife.ButterKnife;

import cn.lannedor.flygift.emoji.R;

public class VideoDirectoryAdapter$ViewHolder$$ViewBinder<T extends VideoDirectoryAdapter.ViewHolder>
    implements ButterKnife.ViewBinder<T> {


    /**
     * Called through ButterKnife.bind in the holder's constructor, so the fields are set before
     * onBindViewHolder uses them.
     */
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {

      View view;
      view = finder.findRequiredView(source, R.id.iv_directory_thumb, "field 'ivDirectoryThumb'");
      target.ivDirectoryThumb = finder.castView(view, R.id.iv_directory_thumb, "field 'ivDirectoryThumb'");

      view = finder.findRequiredView(source, R.id.tv_directory_name, "field 'tvDirectoryName'");
      target.tvDirectoryName = finder.castView(view, R.id.tv_directory_name, "field 'tvDirectoryName'");

      view = finder.findRequiredView(source, R.id.tv_directory_num, "field 'tvDirectoryNum'");
      target.tvDirectoryNum = finder.castView(view, R.id.tv_directory_num, "field 'tvDirectoryNum'");
    }

    @Override
    public void unbind(T target) {
      target.ivDirectoryThumb = null;
      target.tvDirectoryName = null;
      target.tvDirectoryNum = null;
    }
  }
