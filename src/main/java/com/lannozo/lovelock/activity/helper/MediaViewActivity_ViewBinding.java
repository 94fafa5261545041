/*
 * Binds the two media views of MediaViewActivity to its fields, and clears them again through the
 * Unbinder contract.
 */
package com.lannozo.lovelock.activity.helper;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.exoplayer2.ui.PlayerView;
import com.lannozo.lovelock.R;
import com.lannozo.lovelock.customview.TouchImageView;

public class MediaViewActivity_ViewBinding implements Unbinder {
  private MediaViewActivity target;

  @UiThread
  public MediaViewActivity_ViewBinding(MediaViewActivity target) {
    // The one-argument form looks the views up from the activity window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MediaViewActivity_ViewBinding(MediaViewActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing from the layout or the view has a
    // different type, so a layout change fails at bind time rather than later.
    target.tivPhoto = Utils.findRequiredViewAsType(source, R.id.tiv_photo, "field 'tivPhoto'", TouchImageView.class);
    target.pvVideo = Utils.findRequiredViewAsType(source, R.id.pv_video, "field 'pvVideo'", PlayerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MediaViewActivity target = this.target;
    // A second call to unbind throws instead of quietly nulling the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tivPhoto = null;
    target.pvVideo = null;
  }
}
