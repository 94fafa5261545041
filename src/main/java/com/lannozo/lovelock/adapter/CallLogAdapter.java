/*
 * Backs a RecyclerView list of call log entries, with one row per CallLog. onBindViewHolder fills
 * a recycled row: the caller's photo through Glide, cropped around the face when the bitmap is not
 * square, then the name, the call date as a relative time, a divider on every row except the last,
 * and icons for the call type and status. setCallLogs replaces the whole list and redraws it. Taps
 * on the photo, on the row and on the call button are passed, with the adapter position, to a
 * single optional OnItemClickListener.
 */
package com.lannozo.lovelock.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bikcrum.facedetectioncrop.FaceDetectionCrop;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.lannozo.lovelock.R;
import com.lannozo.lovelock.adapter.objects.CallLog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class CallLogAdapter extends RecyclerView.Adapter<CallLogAdapter.MyViewHolder> {

    private final String TAG = "lovelockCallLogAdapter";
    private Context context;
    /**
     * Can be replaced as a whole through setCallLogs; getItemCount treats null as an empty list.
     */
    private List<CallLog> callLogs;
    private final String userId;

    private OnItemClickListener onItemClickListener;




    public CallLogAdapter(Context context, ArrayList<CallLog> callLogs, String userId) {
        this.context = context;
        this.callLogs = callLogs;
        this.userId = userId;
    }

    /**
     * There is no bounds check, so position must be valid for the current list, such as one
     * received in a listener callback.
     */
    public CallLog getItem(int position) {
        return callLogs.get(position);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener){
        this.onItemClickListener=onItemClickListener;
    }

    /**
     * notifyDataSetChanged rebinds every visible row, since no per-item difference is worked out.
     */
    public void setCallLogs(List<CallLog> callLogs) {
        this.callLogs = callLogs;
        notifyDataSetChanged();
    }

    @Override
    @NonNull
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View itemView = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.view_call_log, viewGroup, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull final MyViewHolder holder, int position) {
        final CallLog callLog = callLogs.get(position);

        // The placeholder and the error image are the same drawable, so a missing or failed photo
        // looks like an empty one. asBitmap is needed so the custom target receives a Bitmap whose
        // size it can check and crop.
        Glide.with(context)
                .load(callLog.photo)
                .asBitmap()
                .dontAnimate()
                .dontTransform()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .priority(Priority.HIGH)
                .placeholder(R.drawable.image_placeholder)
                .error(R.drawable.image_placeholder)
                .into(new BitmapImageViewTarget(holder.userPhoto) {
                    @Override
                    protected void setResource(Bitmap resource) {
                        super.setResource(resource);

                        // A 200x300 bitmap, for example, is first shown as it is by
                        // super.setResource and then replaced by the face-cropped version; a
                        // square bitmap is left unchanged.
                        if (resource.getWidth() != resource.getHeight()) {
                            //need to crop
                            Log.i(TAG, "resource is not square");
                            FaceDetectionCrop faceDetectionCrop = FaceDetectionCrop.initialize(context, resource);
                            Bitmap croppedResource = faceDetectionCrop.getFaceCroppedBitmap();
                            holder.userPhoto.setImageBitmap(croppedResource);
                        } else {
                            Log.i(TAG, "resource is already square");
                        }
                    }

                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                        super.onResourceReady(resource, glideAnimation);
                    }

                    @Override
                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                        super.onLoadFailed(e, errorDrawable);
                    }
                });

        holder.userNameText.setText(callLog.name);

        //show call date relative to now
        try {
            // The stored date is parsed as UTC; parsed in the device zone instead, a phone at
            // UTC+2 would place every call two hours earlier than it happened.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
            simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            Date apiDate = simpleDateFormat.parse(callLog.date);
            // A minimum resolution of 0 lets the text go down to seconds, and FORMAT_ABBREV_ALL
            // shortens the unit names.
            CharSequence relativeTimeString = DateUtils.getRelativeTimeSpanString(apiDate.getTime(),
                    System.currentTimeMillis(), 0, DateUtils.FORMAT_ABBREV_ALL);
            holder.callDate.setText(relativeTimeString);
            holder.callDate.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
            holder.callDate.setVisibility(View.GONE);
        }

        // With five entries, only position 4 hides its divider; the else branch is needed because
        // a recycled last row can come back at another position.
        if (position == callLogs.size() - 1) {
            holder.dividerView.setVisibility(View.GONE);
        } else {
            holder.dividerView.setVisibility(View.VISIBLE);
        }

        // Only these two type strings change the call button's icon.
        if ("VIDEO_CALL".equals(callLog.type)) {
            holder.btnCall.setImageResource(R.drawable.ic_video_call_dark);
        } else if ("VOICE_CALL".equals(callLog.type)) {
            holder.btnCall.setImageResource(R.drawable.ic_voice_call_dark);
        }

        // Without a known status, the date has no leading icon.
        holder.callDate.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        // Switching on a null string would throw, so a null status returns here with the date icon
        // already cleared.
        if(callLog.status == null) return;

        switch (callLog.status) {
            // Rejected and accepted calls share the received icon, and any status outside these
            // four cases keeps the cleared date.
            case "REJECTED":
            case "ACCEPTED":
                holder.callDate.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_call_received, 0, 0, 0);
                break;
            case "MISSED":
                holder.callDate.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_call_missed, 0, 0, 0);
                break;
            case "REQUESTED":
                holder.callDate.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_call_made, 0, 0, 0);
                break;
        }
    }

    @Override
    public int getItemCount() {
        return callLogs == null ? 0 : callLogs.size();
    }

    /**
     * An inner, non-static class, so its click handlers can read the adapter's listener field.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {

        private ImageView userPhoto;
        private TextView userNameText;
        private TextView callDate;
        private View dividerView;
        private ImageButton btnCall;

        MyViewHolder(View itemView) {
            super(itemView);
            userPhoto = itemView.findViewById(R.id.user_photo);
            userNameText = itemView.findViewById(R.id.user_name);
            callDate = itemView.findViewById(R.id.call_date);
            dividerView = itemView.findViewById(R.id.divider);
            btnCall = itemView.findViewById(R.id.btn_call);
            // Each handler reads the position at click time with getAdapterPosition, so a row that
            // has moved since binding reports its current index; during removal this can be
            // NO_POSITION, which is passed on unchanged.
            userPhoto.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(onItemClickListener!=null){
                        onItemClickListener.onProfileClick(v,getAdapterPosition());
                    }
                }
            });
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(onItemClickListener!=null){
                        onItemClickListener.onItemClick(v,getAdapterPosition());
                    }
                }
            });
            btnCall.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(onItemClickListener!=null){
                        onItemClickListener.onCallButtonClicked(v,getAdapterPosition());
                    }
                }
            });
        }
    }

    /**
     * Implemented by the screen that owns the list; pos is an adapter position that getItem can
     * take.
     */
    public interface OnItemClickListener{
        void onProfileClick(View v, int pos);
        void onItemClick(View v, int pos);
        void onCallButtonClicked(View v, int pos);
    }
}
