/*
 * Connects CallLogFragment's three annotated view fields to the views found by id under the given
 * root, and clears them again on unbind. A missing view, or one of the wrong type, makes the
 * constructor throw. unbind may run only once, since a second call finds target already null and
 * throws.
 */
package com.lannozo.lovelock.fragment.viewpager;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lannozo.lovelock.R;

public class CallLogFragment_ViewBinding implements Unbinder {
  private CallLogFragment target;

  @UiThread
  public CallLogFragment_ViewBinding(CallLogFragment target, View source) {
    this.target = target;

    target.rvCallLog = Utils.findRequiredViewAsType(source, R.id.recyclerViewMessageList, "field 'rvCallLog'", RecyclerView.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.rlNoCallLog = Utils.findRequiredView(source, R.id.rl_no_call_log, "field 'rlNoCallLog'");
  }

  @Override
  @CallSuper
  public void unbind() {
    CallLogFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rvCallLog = null;
    target.toolbar = null;
    target.rlNoCallLog = null;
  }
}
