/*
 * Starts CallingActivity with the call type, the other user's name and photo, and both user ids as
 * string extras; the public key constants let the calling screen read them back.
 */
package com.lannozo.lovelock.utility;

import android.content.Context;
import android.content.Intent;

import com.lannozo.lovelock.activity.CallingActivity;

public class Call {
    /**
     * The type value for a video call; it is the same text as UserPreference.VIDEO_CALL.
     */
    public static final String VIDEO_CALL = "VIDEO_CALL";

    public static final String TYPE = "type";
    public static final String NAME = "name";
    public static final String PHOTO = "photo";
    public static final String OTHER_USER_ID = "other_user_id";
    public static final String OWN_USER_ID = "own_user_id";

    /**
     * Opens the calling screen, which calls the other user at once.
     */
    public static void startCallingActivity(Context context, String type, String name, String photo,
                                            String otherUserId, String ownUserId) {
        // Every extra is put as a String, so null arguments arrive as null extras.
        Intent intent = new Intent(context, CallingActivity.class);
        intent.putExtra(TYPE, type);
        intent.putExtra(NAME, name);
        intent.putExtra(PHOTO, photo);
        intent.putExtra(OTHER_USER_ID, otherUserId);
        intent.putExtra(OWN_USER_ID, ownUserId);
        context.startActivity(intent);
    }
}
