/*
 * Keeps the user's photo URLs in the "user_images" preferences file under keys image_1, image_2
 * and so on, numbered from one in the server's list order. All callers share one instance from
 * getInstance, which keeps the first context it was given until destroyInstance drops it. Each
 * read and write reopens the file through that context, so the object holds no copy of the URLs.
 * sync fetches the list through UserDetails.send and, when the answer parses, replaces the whole
 * file before passing the response on.
 */
package com.lannozo.lovelock.sharedpreference;

import android.content.Context;
import android.content.SharedPreferences;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.lannozo.lovelock.interfaces.RequestResult;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Singleton of the "user_images" file: the URLs of the user's photos by position, 1 the main photo.
 */
public class UserImages {
    private static final String PREFERENCE_NAME = "user_images";
    private static final String IMAGE = "image_";

    /**
     * The context from the first getInstance call; contexts passed to later calls are ignored
     * while this instance lives.
     */
    private Context mContext;

    private static UserImages userImages = null;

    private UserImages(Context context) {
        mContext = context;
    }

    /**
     * Synchronized so two threads that both see null cannot build two instances.
     */
    public static synchronized UserImages getInstance(Context context) {
        if (userImages == null) {
            userImages = new UserImages(context);
        }
        return userImages;
    }

    /**
     * Only forgets the instance; the stored file stays, and the next getInstance builds a new
     * instance on its own context.
     */
    public static void destroyInstance() {
        userImages = null;
    }

    public void clear() {
        mContext.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE).edit().clear().apply();
    }

    /** Null when no photo is stored at that position. */
    public String getImage(int position) {
        return mContext.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE).getString(IMAGE + position, null);
    }

    /** Replaces the stored URLs with the server's list of the user's photos. */
    public StringRequest sync(String accessToken, final RequestResult result) {
        return UserDetails.getInstance(mContext).send(Request.Method.GET, "/api/users/photos", null, null, accessToken, new RequestResult() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONArray photos = new JSONObject(response).getJSONArray("data");
                    SharedPreferences.Editor editor = mContext.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE).edit();
                    // Clearing first means a shorter list leaves no stale positions: four stored
                    // photos and a server list of two leave only image_1 and image_2.
                    editor.clear();
                    for (int i = 0; i < photos.length(); i++) {
                        // Position i + 1, so the server's first entry becomes image_1, the main
                        // photo.
                        editor.putString(IMAGE + (i + 1), photos.getString(i));
                    }
                    editor.apply();
                    result.onResponse(response);
                } catch (Exception e) {
                    // A parse failure happens before apply, so the stored URLs stay as they were,
                    // and the caller hears onCancel rather than onError.
                    result.onCancel();
                }
            }

            @Override
            public void onError(NetworkResponse networkResponse) {
                // Failures other than parsing are passed to the caller unchanged.
                result.onError(networkResponse);
            }

            @Override
            public void onNullParams() {
                result.onNullParams();
            }

            @Override
            public void onCancel() {
                result.onCancel();
            }
        });
    }
}
