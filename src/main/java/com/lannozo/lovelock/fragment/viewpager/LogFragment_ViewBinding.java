package com.lannozo.lovelock.fragment.viewpager;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lannozo.lovelock.R;

/**
 * Binds the log text view and sends clear-button clicks to clearLog.
 */
public class LogFragment_ViewBinding implements Unbinder {
  private LogFragment target;

  private View view2131296331;

  @UiThread
  public LogFragment_ViewBinding(final LogFragment target, View source) {
    this.target = target;

    View view;
    target.tvLogMessage = Utils.findRequiredViewAsType(source, R.id.tv_log_message, "field 'tvLogMessage'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btn_clear_log, "method 'clearLog'");
    // Kept so unbind can detach the listener from this exact view.
    view2131296331 = view;
    // Repeated clicks arriving in quick succession are dropped, so one tap deletes the file once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clearLog();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    LogFragment target = this.target;
    // Unbinding is allowed once; a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvLogMessage = null;

    // Detaching the listener drops its hidden reference to the fragment held by the button.
    view2131296331.setOnClickListener(null);
    view2131296331 = null;
  }
}
