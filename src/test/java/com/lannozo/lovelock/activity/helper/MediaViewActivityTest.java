/*
 * Opens the media viewer with "type" and "path" extras and checks which of its two views it uses:
 * the zoomable image view for "image", the player view for "video", and a finished screen for
 * anything else. Files come from the test resources on disk or from TestSupport.server, which
 * returns a URL for uploaded bytes. A viewer with a player is paused, stopped and destroyed before
 * the next one is opened. The options menu shows the URL or the path.
 */
package com.lannozo.lovelock.activity.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.Player;
import com.lannozo.lovelock.R;
import com.lannozo.lovelock.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

/** The media viewer, a photo or a video from a URL or a local file, and its path in the menu. */
@RunWith(RobolectricTestRunner.class)
public class MediaViewActivityTest {
    /**
     * The test-resource clip, used by path for local files and uploaded as bytes when a URL is
     * needed.
     */
    private File clip;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        clip = new File(getClass().getResource("/clip.mp4").toURI());
    }

    /**
     * setup() runs the viewer through resume, so on return it has chosen its view and, for a
     * video, created its player.
     */
    private static ActivityController<MediaViewActivity> open(String type, String path) {
        Intent intent = new Intent(TestSupport.context(), MediaViewActivity.class)
                .putExtra("type", type).putExtra("path", path);
        return Robolectric.buildActivity(MediaViewActivity.class, intent).setup();
    }

    /** The player shows, the photo hides, and the clip (16x16 MPEG-4 video) was read and its track found. */
    private static Player playing(MediaViewActivity viewer) throws Exception {
        assertEquals(View.VISIBLE, viewer.pvVideo.getVisibility());
        assertEquals(View.GONE, viewer.tivPhoto.getVisibility());
        Player player = viewer.pvVideo.getPlayer();
        // The player prepares the media in the background, so the track groups are polled until
        // the extractor has found the video track.
        TestSupport.await(() -> player.getCurrentTrackGroups().length > 0);
        Format format = player.getCurrentTrackGroups().get(0).getFormat(0);
        // The mime type and width come from parsing the clip itself, which proves the bytes were
        // read and not only that a player exists.
        assertEquals("video/mp4v-es", format.sampleMimeType);
        assertEquals(16, format.width);
        assertTrue(player.getPlayWhenReady());
        return player;
    }

    @Test
    public void photoFromTheServerShowsInTheZoomableView() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 60 by 30 PNG gives a 2:1 shape that the check below can recognise.
        Bitmap.createBitmap(60, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        String url = TestSupport.server.putFile("photo.png", png.toByteArray());

        MediaViewActivity viewer = open("image", url).get();
        assertEquals(View.VISIBLE, viewer.tivPhoto.getVisibility());
        assertEquals(View.GONE, viewer.pvVideo.getVisibility());
        assertNull(viewer.pvVideo.getPlayer());
        // The ratio is compared instead of pixel sizes, because a decoded drawable's intrinsic
        // size may be scaled for screen density; 60 by 30 still gives a width twice the height.
        TestSupport.await(() -> viewer.tivPhoto.getDrawable() != null
                && viewer.tivPhoto.getDrawable().getIntrinsicWidth() == 2 * viewer.tivPhoto.getDrawable().getIntrinsicHeight());
    }

    @Test
    public void videoFromALocalFileAndFromTheServerIsPreparedAndReleasedOnDestroy() throws Exception {
        ActivityController<MediaViewActivity> local = open("video", clip.getPath());
        playing(local.get());
        // The first viewer is torn down before the second is built, so its player is released and
        // does not keep running during the remote check.
        local.pause().stop().destroy();

        String url = TestSupport.server.putFile("clip.mp4", Files.readAllBytes(clip.toPath()));
        ActivityController<MediaViewActivity> remote = open("video", url);
        Player player = playing(remote.get());
        remote.pause().stop().destroy();
        // The player captured before destroy reports STATE_IDLE afterwards, which is how the test
        // sees that destroy released it.
        assertEquals(Player.STATE_IDLE, player.getPlaybackState());
    }

    @Test
    public void unknownTypeClosesTheScreen() {
        // Both an unknown type and a missing one finish the screen at once, even though the path
        // is a readable file.
        assertTrue(open("audio", clip.getPath()).get().isFinishing());
        assertTrue(open(null, clip.getPath()).get().isFinishing());
    }

    @Test
    public void menuShowsTheUrlToDownloadOrTheFileLocation() throws Exception {
        String url = TestSupport.server.putFile("clip.mp4", Files.readAllBytes(clip.toPath()));
        ActivityController<MediaViewActivity> controller = open("video", url);
        MediaViewActivity remote = controller.get();
        // clickMenuItem returns true only when the activity handled the item.
        assertTrue(shadowOf(remote).clickMenuItem(R.id.option));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("File URL", shadowOf(dialog).getTitle());
        assertEquals(url, shadowOf(dialog).getMessage());
        // The positive button opens the URL with ACTION_VIEW. The start is polled with peek so
        // that getNextStartedActivity below still finds it.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.await(() -> shadowOf(remote).peekNextStartedActivity() != null);
        Intent download = shadowOf(remote).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals(Uri.parse(url), download.getData());
        controller.pause().stop().destroy();

        // A local path gives the "File Location" title with the path itself as the message, here
        // for a video file opened as an image.
        MediaViewActivity local = open("image", clip.getPath()).get();
        assertTrue(shadowOf(local).clickMenuItem(R.id.option));
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("File Location", shadowOf(dialog).getTitle());
        assertEquals(clip.getPath(), shadowOf(dialog).getMessage());
        assertFalse(local.isFinishing());
    }
}
