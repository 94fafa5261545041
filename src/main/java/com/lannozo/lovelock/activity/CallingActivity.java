/*
 * Shows who the call is with, using the launching intent's extras, and starts the call through a
 * CallService created for the own user id. The end-call button tells that service to end and then
 * closes the screen. onCreate must bind the views before it fills them. The service exists only
 * once onCreate has run, and endCall relies on that.
 */
package com.lannozo.lovelock.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import callservice.CallService;

import com.bumptech.glide.Glide;
import com.lannozo.lovelock.R;
import com.lannozo.lovelock.utility.Call;
import com.lannozo.lovelock.utility.Log;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * A voice or video call to another user (Call.startCallingActivity): their photo and name, the
 * kind of call, and a button that ends the call and closes the screen.
 */
public class CallingActivity extends AppCompatActivity {
    private static final String TAG = "lovelockCallingActivity";

    @BindView(R.id.calling_user_photo)
    CircleImageView userPhoto;
    @BindView(R.id.calling_user_name)
    TextView userName;
    @BindView(R.id.call_type)
    TextView callType;

    private CallService callService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calling);
        ButterKnife.bind(this);

        Intent intent = getIntent();
        String type = intent.getStringExtra(Call.TYPE);
        String otherUserId = intent.getStringExtra(Call.OTHER_USER_ID);
        userName.setText(intent.getStringExtra(Call.NAME));
        // Any type other than Call.VIDEO_CALL, including a missing extra, is labelled as a voice
        // call.
        callType.setText(Call.VIDEO_CALL.equals(type) ? R.string.video_call : R.string.voice_call);
        // The same placeholder is shown while the photo loads and if the load fails.
        Glide.with(this)
                .load(intent.getStringExtra(Call.PHOTO))
                .dontAnimate()
                .placeholder(R.drawable.image_placeholder)
                .error(R.drawable.image_placeholder)
                .into(userPhoto);

        Log.d(TAG, type + " to " + otherUserId);
        // The service is built for the own user id from the intent, and startCall receives the
        // type as given, even when it is null.
        callService = new CallService(intent.getStringExtra(Call.OWN_USER_ID));
        callService.startCall(otherUserId, type);
    }

    @OnClick(R.id.btn_end_call)
    void endCall() {
        // callService is only assigned in onCreate, so this click handler depends on onCreate
        // having finished.
        callService.endCall();
        finish();
    }
}
