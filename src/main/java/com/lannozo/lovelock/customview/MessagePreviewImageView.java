/*
 * An AppCompatImageView with no behaviour of its own; its only constructor is the two-argument one
 * that layout inflation calls.
 */
package com.lannozo.lovelock.customview;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

/** The preview of a picture or video sent in the chat (MessageListAdapter's file rows). */
public class MessagePreviewImageView extends AppCompatImageView {
    public MessagePreviewImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
