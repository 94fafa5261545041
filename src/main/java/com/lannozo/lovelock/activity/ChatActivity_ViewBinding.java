/*
 * Generated ButterKnife binder for the chat screen. The constructor resolves the message list,
 * input box, user photo and name, pagination spinner, scroll-to-bottom button, new-message view,
 * header time label and its card, record view, record button and send button by id. It then
 * attaches debouncing click listeners that call sendMessage, openUserProfile, onBackButtonPressed
 * and attachFile on the activity. The four clickable views are held in their own fields, so unbind
 * can remove their listeners after nulling the activity's view fields. A second unbind throws
 * IllegalStateException.
 */
package com.lannozo.lovelock.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.devlomi.record_view.RecordButton;
import com.devlomi.record_view.RecordView;
import com.lannozo.lovelock.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class ChatActivity_ViewBinding implements Unbinder {
  private ChatActivity target;

  /**
   * These four views carry click listeners and are kept only so unbind can detach them.
   */
  private View viewUserTitle;

  private View viewSendBtn;

  private View viewBackArrowBtn;

  private View viewBtnAttachFile;

  @UiThread
  public ChatActivity_ViewBinding(ChatActivity target) {
    // Uses the window's decor view as the lookup root, so the activity's content view must already
    // be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ChatActivity_ViewBinding(final ChatActivity target, View source) {
    this.target = target;

    View view;
    target.chatMessageRecyclerView = Utils.findRequiredViewAsType(source, R.id.chat_message_recycler_view, "field 'chatMessageRecyclerView'", RecyclerView.class);
    target.editTextMessageBody = Utils.findRequiredViewAsType(source, R.id.message_body, "field 'editTextMessageBody'", EditText.class);
    target.imageViewUserPhoto = Utils.findRequiredViewAsType(source, R.id.user_photo, "field 'imageViewUserPhoto'", CircleImageView.class);
    target.textViewUserName = Utils.findRequiredViewAsType(source, R.id.user_name, "field 'textViewUserName'", TextView.class);
    target.pbPagination = Utils.findRequiredViewAsType(source, R.id.pbPagination, "field 'pbPagination'", ProgressBar.class);
    target.fabScrollToBottom = Utils.findRequiredViewAsType(source, R.id.fab_scroll_to_bottom, "field 'fabScrollToBottom'", FloatingActionButton.class);
    // Bound as a plain View with no type check, so any view type is accepted for this id.
    target.vNewMessage = Utils.findRequiredView(source, R.id.view_new_message, "field 'vNewMessage'");
    target.tvHeaderChatTime = Utils.findRequiredViewAsType(source, R.id.tv_header_chat_time, "field 'tvHeaderChatTime'", TextView.class);
    target.cvHeaderChatTime = Utils.findRequiredViewAsType(source, R.id.cv_header_chat_time, "field 'cvHeaderChatTime'", CardView.class);
    target.recordView = Utils.findRequiredViewAsType(source, R.id.view_record, "field 'recordView'", RecordView.class);
    target.btnRecord = Utils.findRequiredViewAsType(source, R.id.btn_record, "field 'btnRecord'", RecordButton.class);
    // The send button is both a field and a click target, and castView checks that it is a
    // FloatingActionButton.
    view = Utils.findRequiredView(source, R.id.send_btn, "field 'btnSend' and method 'sendMessage'");
    target.btnSend = Utils.castView(view, R.id.send_btn, "field 'btnSend'", FloatingActionButton.class);
    viewSendBtn = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.sendMessage();
      }
    });
    // The user title, back arrow and attach-file views are click targets only and are never stored
    // on the activity.
    view = Utils.findRequiredView(source, R.id.user_title, "method 'openUserProfile'");
    viewUserTitle = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.openUserProfile();
      }
    });
    view = Utils.findRequiredView(source, R.id.back_arrow_btn, "method 'onBackButtonPressed'");
    viewBackArrowBtn = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onBackButtonPressed();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_attach_file, "method 'attachFile'");
    viewBtnAttachFile = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // attachFile receives the clicked view, unlike the other three handlers, which take no
        // arguments.
        target.attachFile(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ChatActivity target = this.target;
    // Clearing target right after this check means a repeated unbind fails here instead of
    // touching already-cleared views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.chatMessageRecyclerView = null;
    target.editTextMessageBody = null;
    target.imageViewUserPhoto = null;
    target.textViewUserName = null;
    target.pbPagination = null;
    target.fabScrollToBottom = null;
    target.vNewMessage = null;
    target.tvHeaderChatTime = null;
    target.cvHeaderChatTime = null;
    target.recordView = null;
    target.btnRecord = null;
    target.btnSend = null;

    // Listeners are removed through the saved views, because btnSend was just nulled and the other
    // three views were never stored on the activity.
    viewSendBtn.setOnClickListener(null);
    viewSendBtn = null;
    viewUserTitle.setOnClickListener(null);
    viewUserTitle = null;
    viewBackArrowBtn.setOnClickListener(null);
    viewBackArrowBtn = null;
    viewBtnAttachFile.setOnClickListener(null);
    viewBtnAttachFile = null;
  }
}
