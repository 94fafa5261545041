/*
 * Tests ChatActivity with user 1 signed in and chatting with user 2, "Bob", with both phones
 * signed in on the local server in setUp. open builds MainActivity with the new-message intent and
 * then builds the ChatActivity that it started, as a notification opens the chat. The tests cover
 * listing and sending messages, uploading an attachment and opening it in the viewer, and
 * MessageListAdapter's row types, binding, time headers and player handling.
 */
package com.lannozo.lovelock.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerControlView;
import com.lannozo.lovelock.R;
import com.lannozo.lovelock.TestSupport;
import com.lannozo.lovelock.activity.helper.MediaViewActivity;
import com.lannozo.lovelock.adapter.MessageListAdapter;
import com.lannozo.lovelock.database.Message;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.TimeZone;

import localserver.LocalServer;

/** The chat with user 2, opened as MainActivity opens it for a new-message notification. */
@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {
    private LocalServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.reset();
        TestSupport.signIn("5550100");
        // Signs the second phone in on the server only, so the recipient "2" exists there while
        // the app keeps user 1's session.
        server.signIn("+1", "5550101");
    }

    private static ChatActivity open() {
        Intent notification = new Intent(ChatActivity.ACTION_NEW_INCOMING_MESSAGE)
                .putExtra("recipient_id", "2").putExtra("recipient_name", "Bob");
        MainActivity main = Robolectric.buildActivity(MainActivity.class, notification).setup().get();
        // Builds the chat from the intent MainActivity started, so it gets exactly the extras
        // MainActivity passed on.
        return Robolectric.buildActivity(ChatActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    /** The row as the list, laid out in full, shows it. */
    private static View row(RecyclerView list, int position) {
        // A 4000-pixel-tall layout gives every row a view holder; findViewHolderForAdapterPosition
        // returns null for rows that are not laid out.
        list.layout(0, 0, 480, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static void assertOpens(ChatActivity from, String type, String path) {
        Intent viewer = shadowOf(from).getNextStartedActivity();
        assertEquals(MediaViewActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals(type, viewer.getStringExtra("type"));
        assertEquals(path, viewer.getStringExtra("path"));
    }

    @Test
    public void showsBothUsersMessagesAndSendsOnlyNonBlankText() throws Exception {
        // One message each way, so both the own-row and the other-row types appear.
        server.postMessage("k1", "1", "2", "TEXT", "Hello Bob", "");
        server.postMessage("k2", "2", "1", "TEXT", "Hi there", "");
        String photo = server.putFile("bob.png", new byte[]{1});
        server.addPhoto("2", photo);
        ChatActivity chat = open();
        assertEquals("Bob", chat.textViewUserName.getText().toString());

        RecyclerView list = chat.chatMessageRecyclerView;
        TestSupport.await(() -> list.getAdapter().getItemCount() == 2);
        // Type 0 is the signed-in user's text row and type 1 the other user's; an own row shows
        // "Sent" once the server has it.
        assertEquals(0, list.getAdapter().getItemViewType(0));
        assertEquals("Sent", text(row(list, 0), R.id.tv_message_status));
        assertEquals(1, list.getAdapter().getItemViewType(1));
        assertEquals("Hi there", text(row(list, 1), R.id.message_body));

        // A blank message is dropped, so the two sends add only one row and the count goes from 2
        // to 3.
        chat.editTextMessageBody.setText("  ");
        chat.sendMessage();
        chat.editTextMessageBody.setText("See you at 8");
        chat.sendMessage();
        // The field is emptied as soon as the message is sent, before the server answers.
        assertEquals("", chat.editTextMessageBody.getText().toString());
        TestSupport.await(() -> list.getAdapter().getItemCount() == 3
                && "Sent".equals(text(row(list, 2), R.id.tv_message_status)));
        // The server's conversation holds the two earlier messages plus the new one, which comes
        // third.
        assertEquals(3, server.conversation("2", "1").size());
        assertEquals("See you at 8", server.conversation("2", "1").get(2).get("body"));

        // openUserProfile is retried on each looper round until it starts an activity.
        TestSupport.await(() -> {
            chat.openUserProfile();
            return shadowOf(chat).peekNextStartedActivity() != null;
        });
        // The profile opens Bob's photo URL in the viewer as an image.
        assertOpens(chat, "image", photo);
        chat.findViewById(R.id.back_arrow_btn).performClick();
        assertTrue(chat.isFinishing());
    }

    @Test
    public void attachedFileIsUploadedAndItsRowOpensTheViewer() throws Exception {
        ChatActivity chat = open();
        chat.findViewById(R.id.btn_attach_file).performClick();
        Intent pick = shadowOf(chat).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // One nonzero byte makes the upload comparison check content, not only length; the meta's
        // size of 3 is 3072 / 1024.
        byte[] bytes = new byte[3072];
        bytes[9] = 7;
        File file = new File(chat.getCacheDir(), "beach.png");
        Files.write(file.toPath(), bytes);
        // Stands in for the picker returning a file URI to the pending request.
        shadowOf(chat).receiveResult(pick, ChatActivity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));

        RecyclerView list = chat.chatMessageRecyclerView;
        TestSupport.await(() -> list.getAdapter().getItemCount() == 1
                && "Sent".equals(text(row(list, 0), R.id.tv_message_status)));
        // The message from user 1 to user 2, as the server stored it.
        var sent = server.conversation("1", "2").get(0);
        assertEquals("FILE", sent.get("type"));
        assertEquals("{\"properties\":{\"name\":\"beach.png\",\"size\":3}}", sent.get("meta"));
        String url = (String) sent.get("body");
        // Downloads the body URL and checks that the server holds exactly the bytes written.
        assertArrayEquals(bytes, new URL(url).openStream().readAllBytes());
        row(list, 0).performClick();
        // A FILE row named beach.png opens the viewer as "image" at the uploaded URL.
        assertOpens(chat, "image", url);
    }

    @Test
    @SuppressWarnings({"rawtypes", "unchecked"})
    public void adapterBindsRowsAndRefusesAnUnknownType() {
        // A UTC default fixes the header text: "2020-03-04 10:15:50" shows as "Mar 04, 2020 10:15
        // AM".
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        try {
            ChatActivity chat = open();
            // The adapter is given "1" as the signed-in user, so rows sent by "1" are own rows.
            MessageListAdapter messages = new MessageListAdapter(chat, "1");
            RecyclerView.Adapter adapter = messages;
            messages.setMessages(Arrays.asList(
                    new Message("a", "1", "2", "TEXT", "one", "", 0, "2020-03-04 10:15:05"),
                    new Message("b", "2", "1", "VOICE", "v", "", 1, "2020-03-04 10:15:50"),
                    new Message("c", "2", "1", "IMAGE", "i", "", 1, "2020-03-04 10:18:00"),
                    new Message("d", "2", "1", "FILE", "f", null, 1, "2020-03-04 10:19:00")));
            // An own TEXT row is type 0 and another's VOICE row is type 3, while another's IMAGE
            // row throws instead of getting a type.
            assertEquals(0, adapter.getItemViewType(0));
            assertEquals(3, adapter.getItemViewType(1));
            try {
                adapter.getItemViewType(2);
                throw new AssertionError("an unknown type was accepted");
            } catch (RuntimeException e) {
                assertEquals("message type is invalid.IMAGE", e.getMessage());
            }

            RecyclerView parent = chat.chatMessageRecyclerView;
            RecyclerView.ViewHolder first = adapter.createViewHolder(parent, 0);
            adapter.bindViewHolder(first, 0);
            // The first row shows no time header, and its status 0 is shown as "Sending".
            assertEquals(View.GONE, first.itemView.findViewById(R.id.tv_header_chat_time).getVisibility());
            assertEquals("Sending", text(first.itemView, R.id.tv_message_status));
            RecyclerView.ViewHolder second = adapter.createViewHolder(parent, 3);
            adapter.bindViewHolder(second, 1);
            assertEquals("Mar 04, 2020 10:15 AM", text(second.itemView, R.id.tv_header_chat_time));

            // The playing row bound again gets a new player; the one before is released.
            messages.initPlayerForPosition(1);
            adapter.bindViewHolder(second, 1);
            Player played = ((PlayerControlView) second.itemView.findViewById(R.id.player_control_view)).getPlayer();
            adapter.bindViewHolder(second, 1);
            // The first player is released when the row is bound again, so its state drops back to
            // idle.
            assertEquals(Player.STATE_IDLE, played.getPlaybackState());
            // A file row without meta shows no name.
            RecyclerView.ViewHolder file = adapter.createViewHolder(parent, 5);
            adapter.bindViewHolder(file, 3);
            assertEquals("", text(file.itemView, R.id.tv_file_name));
        } finally {
            // Restores the default zone so later tests see the JVM's own time zone.
            TimeZone.setDefault(zone);
        }
    }
}
