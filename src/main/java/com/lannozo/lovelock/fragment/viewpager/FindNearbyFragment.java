/*
 * Shows the user's profile photo in a circular image over a running ripple animation. newInstance
 * stores the photo URL and gender as arguments, onCreate reads them back, and onCreateView binds
 * the views and loads the photo through updatePhoto. The load uses a gender-based placeholder and
 * error image, and a non-square bitmap is replaced by a face-centred crop. update lets the host
 * reload the photo from the stored user images once the fragment exists.
 */
package com.lannozo.lovelock.fragment.viewpager;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bikcrum.facedetectioncrop.FaceDetectionCrop;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.skyfishjy.library.RippleBackground;
import com.lannozo.lovelock.R;
import com.lannozo.lovelock.sharedpreference.UserImages;
import com.lannozo.lovelock.utility.Log;

import de.hdodenhof.circleimageview.CircleImageView;

public class FindNearbyFragment extends Fragment {
    @BindView(R.id.my_photo)
    CircleImageView profilePhoto;

    @BindView(R.id.find_people_info)
    TextView findPeopleInfo;

    private String profilePhotoUrl;
    private String gender;
    private CircleImageView foundPeople;
    private Activity activity;
    private static final int REQUEST_PERMISSIONS_REQUEST_CODE = 34;
    private SharedPreferences preferences;
    private boolean mRequestingLocationUpdates = false;
    /**
     * Bound to the looper of the thread that constructs the fragment; onDestroy drops anything
     * queued on it.
     */
    private Handler handler = new Handler();
    private String TAG = "lovelockFindNearbyFragment";

    /**
     * The keys written here must match the ones read in onCreate; a null gender later falls back
     * to the male placeholder.
     */
    public static FindNearbyFragment newInstance(String mainProfilePhoto, String gender) {
        Bundle args = new Bundle();
        FindNearbyFragment fragment = new FindNearbyFragment();
        args.putString("gender", gender);
        args.putString("main_profile_photo", mainProfilePhoto);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (Activity) context;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Arguments are absent when the fragment is built without newInstance, leaving both fields
        // null, so updatePhoto later picks the male placeholder.
        if (getArguments() != null) {
            Bundle argument = getArguments();
            profilePhotoUrl = argument.getString("main_profile_photo");
            gender = argument.getString("gender");
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_find_nearby, container, false);
        ButterKnife.bind(this, rootView);

        updatePhoto();

        // Found by id rather than bound, and started once each time the view is created.
        RippleBackground rippleAnimation = rootView.findViewById(R.id.ripple_view);
        rippleAnimation.startRippleAnimation();

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Passing null removes every pending callback and message on this handler, so none of them
        // runs after the fragment is destroyed.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Reads image slot 1 from the stored user images and reloads it, reusing the gender from the
     * arguments and the profilePhoto view bound in onCreateView.
     */
    public void update() {
        profilePhotoUrl = UserImages.getInstance(activity).getImage(1);
        updatePhoto();
    }

    private void updatePhoto() {
        Log.d(TAG, "update photo is called, activityInstance is null? " +
                (activity == null));
        // Before attach there is no activity to scope the Glide request to, so the load is
        // skipped; a later update call retries it.
        if (activity == null) {
            return;
        }
        // dontTransform keeps Glide from cropping or scaling, so the bitmap reaches setResource in
        // its source shape and the square check there sees the real proportions.
        Glide.with(activity)
                .load(profilePhotoUrl)
                .asBitmap()
                .dontAnimate()
                .dontTransform()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .priority(Priority.HIGH)
                .placeholder("FEMALE".equals(gender) ? R.drawable.female_placeholder
                        : R.drawable.male_placeholder)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .error("FEMALE".equals(gender) ? R.drawable.female_placeholder
                        : R.drawable.male_placeholder)
                .into(new BitmapImageViewTarget(profilePhoto) {
                    @Override
                    protected void setResource(Bitmap resource) {
                        super.setResource(resource);
                        if (resource.getWidth() != resource.getHeight()) {
                            Log.i(TAG, "resource is not square");
                            FaceDetectionCrop faceDetectionCrop = FaceDetectionCrop.initialize(getActivity(), resource);
                            profilePhoto.setImageBitmap(faceDetectionCrop.getFaceCroppedBitmap());
                        } else {
                            Log.i(TAG, "resource is already square");
                        }
                    }

                    @Override
                    public void onResourceReady(Bitmap resource,
                                                GlideAnimation<? super Bitmap> glideAnimation) {
                        super.onResourceReady(resource, glideAnimation);
                    }

                    @Override
                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                        super.onLoadFailed(e, errorDrawable);
                    }
                });
    }

}
