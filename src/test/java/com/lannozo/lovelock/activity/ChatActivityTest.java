package com.lannozo.lovelock.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.lannozo.lovelock.R;
import com.lannozo.lovelock.TestSupport;
import com.lannozo.lovelock.activity.helper.MediaViewActivity;
import com.lannozo.lovelock.adapter.MessageListAdapter;
import com.lannozo.lovelock.database.Message;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;
import java.util.TimeZone;

import localserver.LocalServer;

/** J8: the chat with user 2 (Bob), opened as MainActivity opens it for a new-message notification. */
@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {
    private LocalServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.reset();
        TestSupport.signIn("5550100");
        server.signIn("+1", "5550101");
    }

    private static ChatActivity open() {
        Intent notification = new Intent(ChatActivity.ACTION_NEW_INCOMING_MESSAGE)
                .putExtra("recipient_id", "2").putExtra("recipient_name", "Bob");
        MainActivity main = Robolectric.buildActivity(MainActivity.class, notification).setup().get();
        return Robolectric.buildActivity(ChatActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    /** The list laid out in full; the row at the position as it shows. */
    private static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static void assertOpens(Activity from, String type, String path) {
        Intent viewer = shadowOf(from).getNextStartedActivity();
        assertEquals(MediaViewActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals(type, viewer.getStringExtra("type"));
        assertEquals(path, viewer.getStringExtra("path"));
    }

    @Test
    public void opensTheConversationOfBothUsers() throws Exception {
        server.postMessage("k1", "1", "2", "TEXT", "Hello Bob", "");
        server.postMessage("k2", "2", "1", "TEXT", "Hi there", "");
        server.setPhoto("2", "http://127.0.0.1:8642/files/p/bob.png");
        ChatActivity chat = open();
        assertEquals("Bob", chat.textViewUserName.getText().toString());
        assertEquals(View.VISIBLE, chat.pbPagination.getVisibility());

        RecyclerView list = chat.chatMessageRecyclerView;
        TestSupport.await(() -> list.getAdapter().getItemCount() == 2);
        assertEquals(View.GONE, chat.pbPagination.getVisibility());
        assertEquals(0, list.getAdapter().getItemViewType(0));
        assertEquals("Hello Bob", text(row(list, 0), R.id.message_body));
        assertEquals("Sent", text(row(list, 0), R.id.tv_message_status));
        assertEquals(1, list.getAdapter().getItemViewType(1));
        assertEquals("Hi there", text(row(list, 1), R.id.message_body));

        TestSupport.await(() -> {
            chat.openUserProfile();
            return shadowOf(chat).peekNextStartedActivity() != null;
        });
        assertOpens(chat, "image", "http://127.0.0.1:8642/files/p/bob.png");
        chat.findViewById(R.id.back_arrow_btn).performClick();
        assertTrue(chat.isFinishing());
    }

    @Test
    public void sendingStoresPostsAndMarksSentAndBlankSendsNothing() throws Exception {
        ChatActivity chat = open();
        chat.editTextMessageBody.setText("  ");
        chat.btnSend.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        chat.editTextMessageBody.setText("See you at 8");
        chat.btnSend.performClick();
        assertEquals("", chat.editTextMessageBody.getText().toString());

        RecyclerView list = chat.chatMessageRecyclerView;
        TestSupport.await(() -> list.getAdapter().getItemCount() == 1
                && "Sent".equals(text(row(list, 0), R.id.tv_message_status)));
        assertEquals("See you at 8", text(row(list, 0), R.id.message_body));
        assertEquals(1, server.conversation("2", "1").size());
        assertEquals("See you at 8", server.conversation("2", "1").get(0).get("body"));
    }

    @Test
    public void attachedFileIsUploadedAndItsRowOpensTheViewer() throws Exception {
        ChatActivity chat = open();
        chat.findViewById(R.id.btn_attach_file).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(chat).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        byte[] bytes = new byte[3072];
        Arrays.fill(bytes, (byte) 7);
        File file = new File(chat.getCacheDir(), "beach.png");
        Files.write(file.toPath(), bytes);
        shadowOf(chat).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));

        RecyclerView list = chat.chatMessageRecyclerView;
        TestSupport.await(() -> list.getAdapter().getItemCount() == 1
                && "Sent".equals(text(row(list, 0), R.id.tv_message_status)));
        Map<String, Object> sent = server.conversation("1", "2").get(0);
        assertEquals("FILE", sent.get("type"));
        JSONObject properties = new JSONObject((String) sent.get("meta")).getJSONObject("properties");
        assertEquals("beach.png", properties.getString("name"));
        assertEquals(3.0, properties.getDouble("size"), 0);
        String url = (String) sent.get("body");
        try (InputStream in = new URL(url).openStream()) {
            assertArrayEquals(bytes, in.readAllBytes());
        }
        assertEquals(4, list.getAdapter().getItemViewType(0));
        assertEquals("3.0 KB", text(row(list, 0), R.id.tv_file_size));
        row(list, 0).performClick();
        assertOpens(chat, "image", url);
    }

    @Test
    @SuppressWarnings({"rawtypes", "unchecked"})
    public void adapterShowsTimeHeadersAndStatusAndRefusesAnUnknownType() {
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        try {
            ChatActivity chat = open();
            MessageListAdapter messages = new MessageListAdapter(chat, "1");
            RecyclerView.Adapter adapter = messages;
            messages.setMessages(Arrays.asList(
                    new Message("a", "1", "2", "TEXT", "one", "", 0, "2020-03-04 10:15:05"),
                    new Message("b", "2", "1", "VOICE", "http://x/v.m4a", "", 1, "2020-03-04 10:15:50"),
                    new Message("c", "1", "2", "FILE", "http://x/f.pdf", "", 1, "2020-03-04 10:17:00"),
                    new Message("d", "2", "1", "IMAGE", "http://x/i.png", "", 1, "2020-03-04 10:18:00")));
            assertEquals(0, adapter.getItemViewType(0));
            assertEquals(3, adapter.getItemViewType(1));
            assertEquals(4, adapter.getItemViewType(2));
            try {
                adapter.getItemViewType(3);
                throw new AssertionError("an unknown type was accepted");
            } catch (RuntimeException e) {
                assertEquals("message type is invalid.IMAGE", e.getMessage());
            }

            RecyclerView parent = chat.chatMessageRecyclerView;
            RecyclerView.ViewHolder first = adapter.createViewHolder(parent, 0);
            adapter.bindViewHolder(first, 0);
            assertEquals(View.GONE, first.itemView.findViewById(R.id.tv_header_chat_time).getVisibility());
            assertEquals("Sending", text(first.itemView, R.id.tv_message_status));
            RecyclerView.ViewHolder second = adapter.createViewHolder(parent, 3);
            adapter.bindViewHolder(second, 1);
            assertEquals("Mar 04, 2020 10:15 AM", text(second.itemView, R.id.tv_header_chat_time));
        } finally {
            TimeZone.setDefault(zone);
        }
    }
}
