/*
 * Connects LogFragment's log text view by id and routes clicks on the clear button to clearLog,
 * then undoes both on unbind. The button is kept in a field so that unbind can remove its
 * listener, after which the view holds no reference to the fragment. A second unbind throws,
 * because target is already null.
 */
package com.lannozo.lovelock.fragment.viewpager;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lannozo.lovelock.R;

public class LogFragment_ViewBinding implements Unbinder {
  private LogFragment target;

  private View viewBtnClearLog;

  @UiThread
  public LogFragment_ViewBinding(final LogFragment target, View source) {
    this.target = target;

    View view;
    target.tvLogMessage = Utils.findRequiredViewAsType(source, R.id.tv_log_message, "field 'tvLogMessage'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btn_clear_log, "method 'clearLog'");
    viewBtnClearLog = view;
    // A DebouncingOnClickListener ignores a burst of repeated clicks after the first, so a double
    // tap calls clearLog once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clearLog();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    LogFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvLogMessage = null;

    viewBtnClearLog.setOnClickListener(null);
    viewBtnClearLog = null;
  }
}
