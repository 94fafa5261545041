/*
 * Shows a chat message list in six row layouts, chosen by message type (text, voice or file) and
 * by whether the sender id equals currentUser. getItemViewType maps each message to a number from
 * 0 to 5, onCreateViewHolder inflates the matching layout and tags the view with that number,
 * MyViewHolder reads the tag to look up only the widgets its layout has, and onBindViewHolder
 * fills them. Voice rows share one ExoPlayer: playPosition marks the single row that shows player
 * controls, and binding that row builds a new player. setMessages must be called before rows are
 * laid out, because getItemViewType and onBindViewHolder read the list without a null check.
 */
package com.lannozo.lovelock.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.ui.PlayerControlView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.lannozo.lovelock.R;
import com.lannozo.lovelock.customview.MessagePreviewImageView;
import com.lannozo.lovelock.database.Message;
import com.lannozo.lovelock.utility.Log;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class MessageListAdapter extends RecyclerView.Adapter<MessageListAdapter.MyViewHolder> implements Player.EventListener {

    private final String TAG = "lovelockMessageListAdapter";
    private final String currentUser;
    private Context context;
    private List<Message> messages;
    private OnItemClickListener onItemClickListener;
    private OnItemLongClickListener onItemLongClickListener;
    private OnRequestVoiceMessageDownloadListener onRequestVoiceMessageDownloadListener;
    private String lastMediaPath;
    /**
     * Adapter position of the voice row that shows player controls; -1 means no row does.
     */
    private int playPosition = -1;
    /**
     * Set to true by a tap on a play button and consumed by initializePlayer, which resets it to
     * false so later rebinds of the same row prepare the player paused.
     */
    private boolean playWhenReady = true;
    /**
     * Avatar for rows sent by the other user; while null those rows hide the avatar view. Setting
     * it refreshes no rows, so it shows from each row's next bind.
     */
    private Bitmap userPhoto;
    /**
     * The only player instance; initializePlayer and resetPlayer release it before replacing or
     * clearing it.
     */
    private SimpleExoPlayer player;

    public MessageListAdapter(Context context, String currentUser) {
        this.context = context;
        this.currentUser = currentUser;
    }

    /**
     * Refreshes the previous playing row first so it rebinds with its play button, then the new
     * row so it rebinds with controls. With playPosition 2, a tap on row 5 notifies rows 2 and 5
     * and sets playPosition to 5. A negative position only refreshes the old row and leaves
     * playPosition as it was.
     */
    public void initPlayerForPosition(int position) {
        if(this.playPosition >=0) {
            notifyItemChanged(playPosition);
        }
        if(position >=0) {
            this.playPosition = position;
            notifyItemChanged(playPosition);
        }
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        if (playWhenReady && playbackState == Player.STATE_READY) {
            Log.d(TAG, "media actually playing");
        } else if (playWhenReady) {
            Log.d(TAG, "playWhenReady");
        } else {
            Log.d(TAG, "player paused");
        }
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener onItemLongClickListener) {
        this.onItemLongClickListener = onItemLongClickListener;
    }

    public void setOnRequestVoiceMessageDownloadListener(OnRequestVoiceMessageDownloadListener onRequestVoiceMessageDownloadListener) {
        this.onRequestVoiceMessageDownloadListener = onRequestVoiceMessageDownloadListener;
    }

    public void setAvatarPhoto(Bitmap bitmap) {
        this.userPhoto = bitmap;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        switch (viewType) {
            case 0:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_messages_me, parent, false);
                break;
            case 1:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_messages_other, parent, false);
                break;
            case 2:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_messages_me_voice, parent, false);
                break;
            case 3:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_messages_other_voice, parent, false);
                break;
            case 4:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_messages_me_file, parent, false);
                break;
            case 5:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_messages_other_file, parent, false);
                break;
            default:
                throw new RuntimeException("Invalid item type." + viewType);
        }
        // The tag has to be set before the holder is built, since the MyViewHolder constructor and
        // onBindViewHolder both switch on it.
        view.setTag(viewType);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final MyViewHolder holder, final int position) {

        final Message message = messages.get(position);

        // The tag holds the boxed view type, so the cast unboxes it back to the 0 to 5 code.
        switch ((int) holder.itemView.getTag()) {
            case 0:
                // message sent by me
                holder.tvMessageBody.setText(message.body);
                break;
            case 1:
                holder.tvMessageBody.setText(message.body);
                // message sent by other
                if (userPhoto != null) {
                    holder.civUserPhoto.setVisibility(View.VISIBLE);
                    holder.civUserPhoto.setImageBitmap(userPhoto);
                } else {
                    holder.civUserPhoto.setVisibility(View.GONE);
                }
                break;
            case 2:
                // voice message sent by me
            case 3:
                // voice message sent by other
                if (holder.itemView.getTag().equals(3)) {
                    if (userPhoto != null) {
                        holder.civUserPhoto.setVisibility(View.VISIBLE);
                        holder.civUserPhoto.setImageBitmap(userPhoto);
                    } else {
                        holder.civUserPhoto.setVisibility(View.GONE);
                    }
                }
                // Cleared before parsing so a recycled row never keeps the previous message's
                // duration or size.
                holder.tvVoiceMessageExif.setVisibility(View.GONE);
                holder.tvMediaDuration.setText("");
                holder.tvMediaSize.setText("");
                if (message.meta != null && !message.meta.isEmpty()) {
                    try {
                        // If meta has no properties object, audio is null, the next call throws,
                        // and the catch below leaves both text views empty.
                        JSONObject audio = new JSONObject(message.meta).optJSONObject("properties");
                        long mediaDuration = audio.optLong("length", 0L);
                        double mediaSize = audio.optDouble("size", 0);

                        // Duration and size are written only when they are positive. Otherwise the
                        // text views stay empty.
                        if(mediaDuration > 0) {
                            // The length is read as milliseconds and formatted in UTC, so the
                            // Date's epoch offset prints as a plain duration. 95000 gives "01:35";
                            // 3700000 is over an hour and gives "01:01:40".
                            String pattern = mediaDuration > 60 * 60 * 1000 ? "HH:mm:ss" : "mm:ss";
                            DateFormat df = new SimpleDateFormat(pattern, Locale.ENGLISH);
                            df.setTimeZone(TimeZone.getTimeZone("UTC"));
                            holder.tvMediaDuration.setText(df.format(new Date(mediaDuration)));
                        }
                        if(mediaSize > 0) {
                            // The size goes into the media_size_kb string as parsed, with no unit
                            // conversion.
                            holder.tvMediaSize.setText(context.getString(R.string.media_size_kb, mediaSize));
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "error=" + e.getMessage());
                        e.printStackTrace();
                    }
                }
                // Each bind of the playing row builds a new player, releasing the one attached
                // before.
                if(position == playPosition) {
                    holder.viewVoiceExif.setVisibility(View.GONE);
                    holder.playerControlView.setVisibility(View.VISIBLE);
                    try {
                        Log.d(TAG, "position="+position+",has played="+(holder.playerControlView.getPlayer() != null));
                        initializePlayer(holder.playerControlView, message.body);
                    } catch (Exception e) {
                        holder.viewVoiceExif.setVisibility(View.GONE);
                        holder.playerControlView.setVisibility(View.VISIBLE);
                        Log.e(TAG, "error while initializing player = " + e.getMessage());
                    }
                } else {
                    holder.viewVoiceExif.setVisibility(View.VISIBLE);
                    holder.playerControlView.setVisibility(View.GONE);
                    // Detaches the shared player from a recycled control view, so it is shown only
                    // in the playing row.
                    holder.playerControlView.setPlayer(null);
                    // The listener captures the position of this bind; setting playWhenReady first
                    // makes the player that the rebind creates start playing at once.
                    holder.btnMediaInitPlayer.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            playWhenReady = true;
                            initPlayerForPosition(position);
                        }
                    });
                }
                break;
            case 4:
                //file sent by me
            case 5:
                // file sent by other
                if (holder.itemView.getTag().equals(5)) {
                    if (userPhoto != null) {
                        holder.civUserPhoto.setVisibility(View.VISIBLE);
                        holder.civUserPhoto.setImageBitmap(userPhoto);
                    } else {
                        holder.civUserPhoto.setVisibility(View.GONE);
                    }
                }
                // A load still pending for the row's earlier message must not land on this one.
                Glide.clear(holder.ivPreview);
                try {
                    // A null or malformed meta makes this throw, and the catch at the end of the
                    // case handles it.
                    JSONObject file = new JSONObject(message.meta).optJSONObject("properties");
                    String fileName = file.optString("name");
                    double fileSize = file.optDouble("size");
                    Log.d(TAG, "file name=" + fileName);
                    // The extension check is case-sensitive, so a name ending in ".JPG" falls to
                    // the last branch and shows its file name.
                    if (fileName.endsWith(".jpg") || fileName.endsWith(".jpeg") || fileName.endsWith(".png")) {
                        Log.d(TAG, "body=" + message.body);
                        // The shimmer drawable is shown as a thumbnail until the image from the
                        // body loads; the body may be a path or a URL, whatever Glide accepts.
                        Glide.with(context).load(message.body).dontAnimate().dontTransform().diskCacheStrategy(DiskCacheStrategy.ALL)
                                .priority(Priority.HIGH)
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .thumbnail(Glide.with(context).load(R.drawable.shimmer))
                                .into(holder.ivPreview);
                        holder.ivPreview.setVisibility(View.VISIBLE);
                        holder.tvFileName.setVisibility(View.GONE);
                    } else if (fileName.endsWith(".mp4") || fileName.endsWith(".mpeg")) {
                        Log.d(TAG, "body=" + message.body);
                        holder.ivPreview.setImageResource(R.drawable.video_placeholder);
                        holder.ivPreview.setVisibility(View.VISIBLE);
                        holder.tvFileName.setVisibility(View.GONE);
                    } else {
                        holder.ivPreview.setVisibility(View.GONE);
                        holder.tvFileName.setVisibility(View.VISIBLE);
                        holder.tvFileName.setText(fileName);
                    }
                    // Sizes below 1023 are shown as kilobytes; larger ones are divided by 1024 for
                    // the megabyte string, so 512 shows as 512 KB and 1536 as 1.5 MB.
                    if (fileSize <= 1024 - 1) {
                        holder.tvFileSize.setText(context.getString(R.string.media_size_kb, fileSize));
                    } else {
                        holder.tvFileSize.setText(context.getString(R.string.media_size_mb, fileSize / 1024));
                    }

                } catch (Exception e) {
                    // On a parse failure the name is cleared and the size shows as zero kilobytes.
                    holder.tvFileName.setText("");
                    holder.tvFileSize.setText(context.getString(R.string.media_size_kb, 0f));
                    e.printStackTrace();
                }
                break;
            default:
                throw new RuntimeException("Invalid item type." + holder.itemView.getTag());
        }

        // Other status values leave the status text as the recycled row last had it.
        switch (message.status) {
            case 0:
                holder.tvMessageStatus.setText(R.string.sending);
                break;
            case 1:
                holder.tvMessageStatus.setText(R.string.sent);
                break;
        }

        // A time header is shown only on the last message of each minute: it is hidden when this
        // message and the next fall in the same minute. Messages at 10:15:05 and 10:15:40 show one
        // header, above the second.
        try {
            // current chat time
            Calendar sendTime = Calendar.getInstance();

            // next chat time
            Calendar nextSendTime = Calendar.getInstance();

            Calendar now = Calendar.getInstance();

            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));

            // createdAt is read as UTC in the pattern above; a null or mismatched value throws and
            // the catch leaves the header as it was.
            sendTime.setTime(sdf.parse(message.createdAt));

            // For the last row nextSendTime stays at the current time, but the position check
            // below shows that row's header in any case.
            if (position < messages.size() - 1) {
                nextSendTime.setTime(sdf.parse(messages.get(position + 1).createdAt));
            }

            Calendar sendTimeMinute = (Calendar) sendTime.clone();
            Calendar nextSendTimeMinute = (Calendar) nextSendTime.clone();
            Calendar nowMinute = (Calendar) now.clone();
            // Seconds and milliseconds are zeroed so the comparisons work to the minute.
            sendTimeMinute.set(Calendar.MILLISECOND, 0);
            sendTimeMinute.set(Calendar.SECOND, 0);
            nextSendTimeMinute.set(Calendar.MILLISECOND, 0);
            nextSendTimeMinute.set(Calendar.SECOND, 0);
            nowMinute.set(Calendar.MILLISECOND, 0);
            nowMinute.set(Calendar.SECOND, 0);

            if (sendTimeMinute.compareTo(nextSendTimeMinute) == 0 && position != messages.size() - 1) {
                holder.tvChatTime.setVisibility(View.GONE);
            } else {
                SimpleDateFormat sendTimeFormat;

                String sendTimeStr;
                // Calendar fields and the output formats use the device's default time zone, so
                // the UTC time is shown as local time. A different year gets the full date, the
                // same month and day gets only the time (such as "3:07 PM"), and any other day in
                // the same year gets month, day and time.
                if (sendTimeMinute.get(Calendar.YEAR) != nowMinute.get(Calendar.YEAR)) {
                    sendTimeFormat = new SimpleDateFormat("MMM dd, yyyy h:mm a", Locale.ENGLISH);
                    sendTimeStr = sendTimeFormat.format(sendTime.getTime());
                } else if (sendTimeMinute.get(Calendar.MONTH) == nowMinute.get(Calendar.MONTH) && sendTimeMinute.get(Calendar.DAY_OF_MONTH) == nowMinute.get(Calendar.DAY_OF_MONTH)) {
                    sendTimeFormat = new SimpleDateFormat("h:mm a", Locale.ENGLISH);
                    sendTimeStr = sendTimeFormat.format(sendTime.getTime());
                } else {
                    sendTimeFormat = new SimpleDateFormat("MMM dd h:mm a", Locale.ENGLISH);
                    sendTimeStr = sendTimeFormat.format(sendTime.getTime());
                }

                holder.tvChatTime.setVisibility(View.VISIBLE);
                holder.tvChatTime.setText(sendTimeStr);
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
    }

    /**
     * Any URI without an http or https scheme is taken as a local file path; the check is
     * case-sensitive.
     */
    private boolean mediaDownloaded(String uri){
        return !uri.startsWith("http://") && !uri.startsWith("https://");
    }

    /**
     * Builds a player for the given body, attaches it to the control view and prepares it from the
     * start position.
     */
    private void initializePlayer(PlayerControlView playerControlView, @NonNull String uri) {
        Log.d(TAG, "initializePlayer. message=" + uri);
        // Only one player is kept: the one built for an earlier bind is released first.
        if (player != null) {
            player.release();
        }
        player = ExoPlayerFactory.newSimpleInstance(context);
        playerControlView.setPlayer(player);
        MediaSource mediaSource = mediaDownloaded(uri)?buildMediaSourceFromLocalFile(new File(uri)):buildMediaSourceFromUrl(Uri.parse(uri));
        // Resets the position to the start but keeps other player state.
        player.prepare(mediaSource, true, false);
        // The adapter listens so onPlayerStateChanged can log playback changes.
        player.addListener(this);
        player.setPlayWhenReady(playWhenReady);
        // Without this reset, a row scrolled back into view would start playing again on rebind.
        playWhenReady = false;
    }

    /**
     * Clears the playing position and releases the player. No rows are refreshed, so a visible
     * player's controls stay until its row is bound again.
     */
    public void resetPlayer() {
        this.playPosition = -1;
        if (player != null) {
            player.release();
            player = null;
        }
    }

    private MediaSource buildMediaSourceFromUrl(Uri uri) {
        // Streams remote bodies over HTTP with a fixed user-agent string.
        DataSource.Factory dataSourceFactory = new DefaultHttpDataSourceFactory("exoplayer-codelab");
        return new ExtractorMediaSource.Factory(dataSourceFactory)
                .createMediaSource(uri);
    }

    private MediaSource buildMediaSourceFromLocalFile(File file) {
        // DefaultDataSourceFactory can read the file URI built from a local path.
        DataSource.Factory dataSourceFactory = new DefaultDataSourceFactory(context, "exoplayer-codelab");
        return new ExtractorMediaSource.Factory(dataSourceFactory)
                .createMediaSource(Uri.fromFile(file));
    }

    /**
     * Fields for widgets missing from a layout stay null, and onBindViewHolder only touches the
     * fields of the row's own type.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {

        private CircleImageView civUserPhoto;
        private TextView tvMessageBody;
        private TextView tvChatTime;
        private TextView tvMessageStatus;
        private MessagePreviewImageView ivPreview;
        private TextView tvFileName;
        private TextView tvFileSize;
        private PlayerControlView playerControlView;
        private View viewVoiceExif;
        private TextView tvVoiceMessageExif;
        private ImageButton btnMediaInitPlayer;
        private TextView tvMediaDuration;
        private TextView tvMediaSize;

        MyViewHolder(View itemView) {
            super(itemView);
            // Every layout has a status view and a time header, so these two are looked up for all
            // types.
            tvMessageStatus = itemView.findViewById(R.id.tv_message_status);
            tvChatTime = itemView.findViewById(R.id.tv_header_chat_time);
            switch ((int) itemView.getTag()) {
                case 0:
                    tvMessageBody = itemView.findViewById(R.id.message_body);
                    break;
                case 1:
                    civUserPhoto = itemView.findViewById(R.id.user_photo);
                    tvMessageBody = itemView.findViewById(R.id.message_body);
                    break;
                case 2:
                case 3:
                    if(itemView.getTag().equals(3)) {
                        civUserPhoto = itemView.findViewById(R.id.user_photo);
                    }
                    playerControlView = itemView.findViewById(R.id.player_control_view);
                    viewVoiceExif = itemView.findViewById(R.id.view_voice_exif);
                    tvVoiceMessageExif = itemView.findViewById(R.id.voice_msg_exif);
                    btnMediaInitPlayer = itemView.findViewById(R.id.btn_media_play);
                    tvMediaDuration = itemView.findViewById(R.id.tv_media_duration);
                    tvMediaSize = itemView.findViewById(R.id.tv_media_size);
                    break;
                case 4:
                case 5:
                    if (itemView.getTag().equals(5)) {
                        civUserPhoto = itemView.findViewById(R.id.user_photo);
                    }
                    ivPreview = itemView.findViewById(R.id.iv_preview);
                    tvFileName = itemView.findViewById(R.id.tv_file_name);
                    tvFileSize = itemView.findViewById(R.id.tv_file_size);
                    break;
                default:
                    throw new RuntimeException("Invalid item type." + itemView.getTag());
            }

            // getAdapterPosition is read at click time, so the listener gets the row's current
            // position, which may be RecyclerView.NO_POSITION during a pending update.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickListener != null)
                        onItemClickListener.onItemClick(v, getAdapterPosition());
                }
            });

            // With no listener set it returns false, so the long click is not consumed.
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (onItemLongClickListener != null)
                        return onItemLongClickListener.onItemLongClick(v, getAdapterPosition());
                    return false;
                }
            });
        }
    }

    @Override
    public int getItemViewType(int position) {
        Log.d(TAG, "getItemViewType.message type=" + messages.get(position).type);
        boolean sentByMe = messages.get(position).senderId.equals(currentUser);
        switch (messages.get(position).type) {
            case "TEXT":
                return sentByMe ? 0 : 1;
            case "VOICE":
                return sentByMe ? 2 : 3;
            case "FILE":
                return sentByMe ? 4 : 5;
            default:
                throw new RuntimeException("message type is invalid." + messages.get(position).type);
        }
    }

    @Override
    public int getItemCount() {
        // A null list gives an empty view.
        if (messages != null) {
            return messages.size();
        }
        return 0;
    }

    /**
     * Positions outside the list, such as NO_POSITION from a click listener, return null.
     */
    public Message getMessage(int position) {
        if (position >= 0 && position < messages.size()) {
            return messages.get(position);
        }
        return null;
    }

    /**
     * Keeps the caller's list as given and redraws every row; playPosition is not reset, so it may
     * point at a different message in the new list.
     */
    public void setMessages(List<Message> messages) {
        this.messages = messages;
        notifyDataSetChanged();
    }

    /**
     * Receives the clicked row's view and its current adapter position.
     */
    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * Returning true consumes the long click, so the view does not handle it further.
     */
    public interface OnItemLongClickListener {
        boolean onItemLongClick(View view, int position);
    }

    /**
     * A request to download the voice message at the given adapter position.
     */
    public interface OnRequestVoiceMessageDownloadListener {
        void onRequestVoiceMessageDownload(int position);
    }
}
