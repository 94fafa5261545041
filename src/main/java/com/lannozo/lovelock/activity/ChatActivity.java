/*
 * Shows one conversation from the local Room database through a LiveData observer, while network
 * fetches and sends only write into that database. A text message is stored under a random key
 * with status 0, posted, and then stored again under the same key with the server's created_at and
 * status 1. Attachments and voice records go through upload, which reads the bytes on the single
 * disk thread, posts them, and then calls send with the returned URL. Every request goes through
 * request(), which adds the bearer token from Session and shows a toast on failure. Scroll state
 * drives the scroll-to-bottom button, the new-message marker and the floating day header.
 */
package com.lannozo.lovelock.activity;

import android.Manifest;
import android.arch.lifecycle.Observer;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.provider.OpenableColumns;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.devlomi.record_view.OnRecordListener;
import com.devlomi.record_view.RecordButton;
import com.devlomi.record_view.RecordView;
import com.lannozo.lovelock.R;
import com.lannozo.lovelock.activity.helper.MediaViewActivity;
import com.lannozo.lovelock.adapter.MessageListAdapter;
import com.lannozo.lovelock.database.AppDatabase;
import com.lannozo.lovelock.database.Message;
import com.lannozo.lovelock.database.MessageDao;
import com.lannozo.lovelock.sharedpreference.Session;
import com.lannozo.lovelock.sharedpreference.UserDetails;
import com.lannozo.lovelock.utility.Log;
import com.lannozo.lovelock.utility.MyVolleyRequest;
import com.lannozo.lovelock.utility.Utils;

import de.hdodenhof.circleimageview.CircleImageView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The chat with one other user (extras recipient_id and recipient_name). A message is stored as
 * sending (status 0), posted, and stored as sent (status 1); files and voice records are uploaded
 * first and sent as their URL.
 */
public class ChatActivity extends AppCompatActivity {
    private static final String TAG = "lovelockChatActivity";
    public static final String ACTION_NEW_INCOMING_MESSAGE = "com.lannozo.lovelock.action.ACTION_NEW_INCOMING_MESSAGE";
    public static final String RECIPIENT_ID = "recipient_id";
    public static final String RECIPIENT_NAME = "recipient_name";
    private static final int REQUEST_FILE = 1;
    private static final int REQUEST_RECORD_AUDIO = 2;
    // Room refuses the main thread: writes run here, one after another.
    private static final ExecutorService diskIO = Executors.newSingleThreadExecutor();

    @BindView(R.id.chat_message_recycler_view)
    RecyclerView chatMessageRecyclerView;
    @BindView(R.id.message_body)
    EditText editTextMessageBody;
    @BindView(R.id.user_photo)
    CircleImageView imageViewUserPhoto;
    @BindView(R.id.user_name)
    TextView textViewUserName;
    @BindView(R.id.pbPagination)
    ProgressBar pbPagination;
    @BindView(R.id.fab_scroll_to_bottom)
    FloatingActionButton fabScrollToBottom;
    @BindView(R.id.view_new_message)
    View vNewMessage;
    @BindView(R.id.tv_header_chat_time)
    TextView tvHeaderChatTime;
    @BindView(R.id.cv_header_chat_time)
    CardView cvHeaderChatTime;
    @BindView(R.id.view_record)
    RecordView recordView;
    @BindView(R.id.btn_record)
    RecordButton btnRecord;
    @BindView(R.id.send_btn)
    FloatingActionButton btnSend;

    private String recipientId;
    private String currentUser;
    private String photoUrl;
    private MessageListAdapter adapter;
    private LinearLayoutManager layoutManager;
    private MessageDao messageDao;
    /**
     * Number of messages in the last list the observer handled, compared with the next list to
     * tell whether rows arrived while the user was scrolled up.
     */
    private int shownCount;
    /**
     * Non-null only between a successful start in startRecording and the next stopRecording.
     */
    private MediaRecorder recorder;
    /**
     * Set by startRecording and kept after the recorder is released, so onFinish and
     * onLessThanSecond can still reach the file.
     */
    private File recordFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        ButterKnife.bind(this);

        recipientId = getIntent().getStringExtra(RECIPIENT_ID);
        textViewUserName.setText(getIntent().getStringExtra(RECIPIENT_NAME));
        // The own id is written as senderId on outgoing messages and compared against senderId to
        // tell own rows from others.
        currentUser = UserDetails.getInstance(getApplicationContext()).getId();

        adapter = new MessageListAdapter(this, currentUser);
        adapter.setOnItemClickListener(new MessageListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                openFile(adapter.getMessage(position));
            }
        });
        layoutManager = new LinearLayoutManager(this);
        chatMessageRecyclerView.setLayoutManager(layoutManager);
        chatMessageRecyclerView.setAdapter(adapter);
        chatMessageRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // The day header is visible only while a scroll is in motion and hides when
                // scrolling goes idle.
                cvHeaderChatTime.setVisibility(newState == RecyclerView.SCROLL_STATE_IDLE ? View.GONE : View.VISIBLE);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // canScrollVertically(1) is false when nothing lies below, that is, when the last
                // row is on screen.
                boolean atEnd = !recyclerView.canScrollVertically(1);
                fabScrollToBottom.setVisibility(atEnd ? View.GONE : View.VISIBLE);
                if (atEnd) {
                    vNewMessage.setVisibility(View.GONE);
                }
                // Right after the list changes, the first visible position may have no message,
                // which is why the null check follows.
                Message first = adapter.getMessage(layoutManager.findFirstVisibleItemPosition());
                if (first != null) {
                    tvHeaderChatTime.setText(day(first.createdAt));
                }
            }
        });
        fabScrollToBottom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vNewMessage.setVisibility(View.GONE);
                chatMessageRecyclerView.smoothScrollToPosition(adapter.getItemCount() - 1);
            }
        });

        btnRecord.setRecordView(recordView);
        recordView.setOnRecordListener(new OnRecordListener() {
            @Override
            public void onStart() {
                startRecording();
            }

            @Override
            public void onFinish(long recordTime) {
                // Only a record that actually stopped with sound is uploaded; its meta gets
                // "length" set to recordTime.
                if (stopRecording()) {
                    upload(Message.VOICE, recordFile.getName(), Uri.fromFile(recordFile), "length", recordTime);
                }
            }

            @Override
            public void onLessThanSecond() {
                // recorder is null when permission was missing or the recorder failed to start,
                // and in those cases there is no record to discard.
                if (recorder != null) {
                    stopRecording();
                    // A record shorter than a second is never uploaded and its cache file is
                    // removed.
                    recordFile.delete();
                }
            }
        });

        messageDao = AppDatabase.getInstance(getApplicationContext()).messageDao();
        // The observer is tied to this activity's lifecycle and runs on the main thread each time
        // the stored conversation changes, including after every store() here.
        messageDao.getConversation(currentUser, recipientId).observe(this, new Observer<List<Message>>() {
            @Override
            public void onChanged(@Nullable List<Message> messages) {
                // atEnd is measured before the new list is set, so it reflects where the user was,
                // not where the new rows put them.
                boolean atEnd = !chatMessageRecyclerView.canScrollVertically(1);
                adapter.setMessages(messages);
                if (messages.isEmpty()) {
                    return;
                }
                // Scrolled up, a new message from the other user only marks the scroll button.
                if (atEnd || messages.get(messages.size() - 1).senderId.equals(currentUser)) {
                    chatMessageRecyclerView.scrollToPosition(messages.size() - 1);
                } else if (messages.size() > shownCount) {
                    vNewMessage.setVisibility(View.VISIBLE);
                }
                // shownCount is updated on every non-empty list, whichever branch ran.
                shownCount = messages.size();
            }
        });

        // Both requests are sent at once; the conversation shows through the observer, not through
        // loadConversation's own callback.
        loadPhoto();
        loadConversation();
    }

    @Override
    protected void onDestroy() {
        // An open recorder is stopped and released, so leaving mid-record does not keep the
        // microphone.
        stopRecording();
        adapter.resetPlayer();
        super.onDestroy();
    }

    @OnClick(R.id.send_btn)
    void sendMessage() {
        // Text that is only whitespace is ignored.
        String body = editTextMessageBody.getText().toString().trim();
        if (body.isEmpty()) {
            return;
        }
        // A text message carries an empty meta; only uploads fill it.
        send(Message.TEXT, body, "");
        // The field is cleared as soon as the message is queued, because storing and posting both
        // happen asynchronously.
        editTextMessageBody.setText("");
    }

    @OnClick(R.id.btn_attach_file)
    void attachFile(View view) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        // Any MIME type may be picked; CATEGORY_OPENABLE limits the choice to content that
        // openInputStream in upload can read.
        intent.setType("*/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        startActivityForResult(intent, REQUEST_FILE);
    }

    /** The app has no profile screen of other users: their photo opens in the viewer. */
    @OnClick(R.id.user_title)
    void openUserProfile() {
        // photoUrl stays null until loadPhoto gets a non-empty URL, so a tap before then does
        // nothing.
        if (photoUrl != null) {
            openMedia("image", photoUrl);
        }
    }

    @OnClick(R.id.back_arrow_btn)
    void onBackButtonPressed() {
        onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker gives no data, and then nothing is uploaded.
        if (requestCode == REQUEST_FILE && resultCode == RESULT_OK && data != null && data.getData() != null) {
            String name = fileName(data.getData());
            // The display name is kept in meta under "name", and openFile later reads it back to
            // choose the viewer.
            upload(Message.FILE, name, data.getData(), "name", name);
        }
    }

    private void loadPhoto() {
        // With no params and no body, this is a plain GET.
        request(Request.Method.GET, "/api/users/" + recipientId + "/photo", null, null, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    String url = new JSONObject(response).getJSONObject("data").getString("url");
                    // An empty URL keeps the default image and leaves photoUrl null.
                    if (url.isEmpty()) {
                        return;
                    }
                    photoUrl = url;
                } catch (JSONException e) {
                    Log.e(TAG, "photo answer: " + e);
                    return;
                }
                // The bitmap goes to both the header and the adapter, and then the whole list
                // redraws so that incoming rows show the avatar.
                Glide.with(getApplicationContext()).load(photoUrl).asBitmap().into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                        imageViewUserPhoto.setImageBitmap(resource);
                        adapter.setAvatarPhoto(resource);
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        });
    }

    /** Fetches the conversation into the local database; the observer shows it. */
    private void loadConversation() {
        // The spinner is hidden either in the callback below or in request()'s error listener.
        pbPagination.setVisibility(View.VISIBLE);
        request(Request.Method.GET, "/api/messages/" + recipientId, null, null, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                pbPagination.setVisibility(View.GONE);
                try {
                    JSONArray data = new JSONObject(response).getJSONArray("data");
                    final Message[] messages = new Message[data.length()];
                    for (int i = 0; i < data.length(); i++) {
                        JSONObject item = data.getJSONObject(i);
                        // Every message from the server is stored as sent (status 1). Its key is
                        // the one the sender posted, so a message sent from here comes back under
                        // the same key.
                        messages[i] = new Message(item.getString("key"), item.getString("sender_id"),
                                item.getString("recipient_id"), item.getString("type"), item.getString("body"),
                                item.getString("meta"), 1, item.getString("created_at"));
                    }
                    // All rows are written in one batch on the disk thread; a parse error on any
                    // item aborts the batch, so nothing is stored.
                    store(messages);
                } catch (JSONException e) {
                    Log.e(TAG, "conversation answer: " + e);
                }
            }
        });
    }

    private void send(String type, String body, String meta) {
        // The key is created on the device and posted as "key". createdAt is the local UTC time
        // until the server's value replaces it.
        final Message message = new Message(UUID.randomUUID().toString(), currentUser, recipientId, type, body, meta, 0, now());
        // The row is stored before the post so it shows at once as sending. If the post fails, it
        // stays at status 0 and the error listener shows a toast.
        store(message);
        Map<String, String> params = new HashMap<>();
        params.put("key", message.key);
        params.put("recipient_id", recipientId);
        params.put("type", type);
        params.put("body", body);
        params.put("meta", meta);
        request(Request.Method.POST, "/api/messages", params, null, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // The same object is changed and stored again. Because diskIO has a single
                    // thread, this write always runs after the status-0 write queued earlier.
                    message.createdAt = new JSONObject(response).getJSONObject("data").getString("created_at");
                    message.status = 1;
                    store(message);
                } catch (JSONException e) {
                    Log.e(TAG, "message answer: " + e);
                }
            }
        });
    }

    /**
     * Reads the file off the main thread, uploads it and sends a message of the type whose body is
     * its URL and whose meta is {"properties": {key: value, "size": its size in KB}}.
     */
    private void upload(final String type, final String name, final Uri uri, final String key, final Object value) {
        diskIO.execute(new Runnable() {
            @Override
            public void run() {
                final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                // openInputStream may return null; the resulting NullPointerException is caught as
                // a RuntimeException and the upload is dropped.
                try (InputStream in = getContentResolver().openInputStream(uri)) {
                    byte[] buffer = new byte[8192];
                    // read returns -1 at the end of the stream, which ends the loop.
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        bytes.write(buffer, 0, n);
                    }
                } catch (IOException | RuntimeException e) {
                    Log.e(TAG, "read " + uri + ": " + e);
                    return;
                }
                // The request is queued from the disk thread, and Volley delivers its answer on
                // the main thread, so the send call below runs there. The name is URL-encoded into
                // the query.
                request(Request.Method.POST, "/api/files?name=" + Uri.encode(name), null, bytes.toByteArray(), new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            String url = new JSONObject(response).getJSONObject("data").getString("url");
                            // The size comes from the bytes actually read. Example: 5000 bytes
                            // gives 5000 / 1024.0 ≈ 4.88.
                            JSONObject properties = new JSONObject().put(key, value).put("size", bytes.size() / 1024.0);
                            // Example meta: {"properties":{"name":"a.jpg","size":4.88}}; the
                            // message body is the URL the server returned.
                            send(type, url, new JSONObject().put("properties", properties).toString());
                        } catch (JSONException e) {
                            Log.e(TAG, "upload answer: " + e);
                        }
                    }
                });
            }
        });
    }

    /** A request to the server with the user's token: a form, or the given bytes as its body. */
    private void request(int method, final String path, final Map<String, String> params,
                         final byte[] body, Response.Listener<String> listener) {
        // The token is read once, when the request is built, not when it is sent.
        final String accessToken = Session.getInstance(getApplicationContext()).getAccessToken();
        MyVolleyRequest.getInstance(this).addToRequestQueue(new StringRequest(method, getString(R.string.base_url) + path, listener,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e(TAG, path + ": " + error);
                        pbPagination.setVisibility(View.GONE);
                        // With no networkResponse, no HTTP answer arrived (no connection or a
                        // timeout); otherwise the server answered with an error status.
                        Toast.makeText(getApplicationContext(), error.networkResponse == null
                                ? R.string.could_not_connect : R.string.something_went_wrong, Toast.LENGTH_SHORT).show();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // params is null for GETs and byte uploads; it only supplies the form for message
                // posts.
                return params;
            }

            @Override
            public byte[] getBody() throws AuthFailureError {
                // When raw bytes are given they are sent as-is and params is not used.
                return body != null ? body : super.getBody();
            }

            @Override
            public String getBodyContentType() {
                // Only raw bytes are labelled octet-stream; form posts keep Volley's form content
                // type.
                return body != null ? "application/octet-stream" : super.getBodyContentType();
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put("Accept", "application/json");
                // These headers replace Volley's defaults and ask for a JSON answer, which every
                // listener here parses.
                headers.put("Authorization", "Bearer " + accessToken);
                return headers;
            }
        });
    }

    private void store(final Message... messages) {
        diskIO.execute(new Runnable() {
            @Override
            public void run() {
                messageDao.insert(messages);
            }
        });
    }

    /** A file row of a picture or a video opens in the viewer. */
    private void openFile(Message message) {
        // A null message (a position with no row) and every non-file type are ignored.
        if (message == null || !Message.FILE.equals(message.type)) {
            return;
        }
        try {
            String name = new JSONObject(message.meta).getJSONObject("properties").getString("name");
            // Matching is case-sensitive over the whole name, so "a.jpg" opens the image viewer,
            // while "a.JPG" or "a.pdf" opens nothing.
            if (name.matches(".*\\.(jpg|jpeg|png)")) {
                openMedia("image", message.body);
            } else if (name.matches(".*\\.(mp4|mpeg)")) {
                openMedia("video", message.body);
            }
        } catch (JSONException e) {
            Log.e(TAG, "file meta: " + e);
        }
    }

    private void openMedia(String type, String path) {
        Intent intent = new Intent(this, MediaViewActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("path", path);
        startActivity(intent);
    }

    private void startRecording() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            // When permission is missing, this press only asks for it and records nothing.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, REQUEST_RECORD_AUDIO);
            return;
        }
        // Records go into the cache directory, and the millisecond timestamp keeps their names
        // apart.
        recordFile = new File(getCacheDir(), "voice_" + System.currentTimeMillis() + ".m4a");
        recorder = new MediaRecorder();
        // MediaRecorder needs source, then format, then encoder and output before prepare;
        // changing this order makes the calls fail.
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        recorder.setOutputFile(recordFile.getAbsolutePath());
        try {
            recorder.prepare();
            recorder.start();
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "record: " + e);
            recorder.release();
            recorder = null;
        }
    }

    /** True when a record was made. */
    private boolean stopRecording() {
        // Returns false when nothing is recording, as in onDestroy after a record has already
        // ended.
        if (recorder == null) {
            return false;
        }
        try {
            recorder.stop();
            return true;
        } catch (RuntimeException e) {
            // Stopped before any sound was taken.
            return false;
        } finally {
            // The recorder is released whether or not stop succeeded, so a failed stop does not
            // hold the microphone.
            recorder.release();
            recorder = null;
        }
    }

    /** The file name the picker gives, else the URI's last segment. */
    private String fileName(Uri uri) {
        try (Cursor cursor = getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                // Column 0 is DISPLAY_NAME, the only column requested.
                return cursor.getString(0);
            }
        }
        // Used when the provider returns no cursor or no row.
        return uri.getLastPathSegment();
    }

    private static String now() {
        // UTC time in the same pattern as the server's created_at, which day() parses back.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date());
    }

    /** The local day of a server time, as the floating header shows it. */
    private static String day(String createdAt) {
        try {
            return new SimpleDateFormat("MMM dd, yyyy", Locale.ENGLISH)
                    .format(new Date(Utils.Time.getTimeInMillis("yyyy-MM-dd HH:mm:ss", createdAt)));
        } catch (Exception e) {
            // Any time that cannot be parsed leaves the header empty.
            return "";
        }
    }
}
