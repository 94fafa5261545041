/*
 * Shows one photo or video full screen, chosen by the "type" and "path" intent extras that
 * onCreate reads. An image path goes to Glide, which loads it into the zoomable image view. A
 * video path goes to initializePlayer, which starts an ExoPlayer from a network source or a
 * local-file source, depending on whether the path starts with "http". The options menu shows the
 * same path in a dialog, and onDestroy releases the player created for videos.
 */
package com.lannozo.lovelock.activity.helper;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.lannozo.lovelock.R;
import com.lannozo.lovelock.customview.TouchImageView;
import com.lannozo.lovelock.utility.Log;

import java.io.File;

public class MediaViewActivity extends AppCompatActivity {
    private static final String TAG = "lovelockMediaViewActivity";

    /**
     * Filled by ButterKnife.bind in onCreate; for a given type only one of the two views is made
     * visible and the other is hidden.
     */
    @BindView(R.id.tiv_photo)
    TouchImageView tivPhoto;
    @BindView(R.id.pv_video)
    PlayerView pvVideo;

    /**
     * Set in onCreate from the intent and read again by initializePlayer and by the options menu,
     * so it is assigned before either of them runs.
     */
    private String path;
    /**
     * Stays null when an image is shown, which is why onDestroy checks it before stopping and
     * releasing.
     */
    private SimpleExoPlayer player;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_media_view);
        ButterKnife.bind(this);

        String type=getIntent().getStringExtra("type");
        path=getIntent().getStringExtra("path");
        Log.d(TAG, "type="+type);
        Log.d(TAG, "path="+path);

        // Any type other than "image" or "video" closes the activity at once, including a missing
        // extra; calling equals on the literal keeps a null type from throwing.
        if("image".equals(type)){
            // The shimmer drawable is shown as a thumbnail while the full image loads, and
            // DiskCacheStrategy.ALL keeps both the source and the decoded result in the disk
            // cache.
            Glide.with(this)
                    .load(path)
                    .dontAnimate()
                    .dontTransform()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .priority(Priority.HIGH)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .thumbnail(Glide.with(this).load(R.drawable.shimmer))
                    .into(tivPhoto);
            tivPhoto.setVisibility(View.VISIBLE);
            pvVideo.setVisibility(View.GONE);
        }else if("video".equals(type)){
            initializePlayer();
            tivPhoto.setVisibility(View.GONE);
            pvVideo.setVisibility(View.VISIBLE);
        }else{
            finish();
        }
    }

    private void initializePlayer() {
        Log.d(TAG, "initializePlayer");
        // The player is attached to the view before it is prepared, so the view's controls and
        // surface drive this instance.
        player = ExoPlayerFactory.newSimpleInstance(this);

        pvVideo.setPlayer(player);

        MediaSource mediaSource;

        // The prefix test also matches "https" URLs; anything else is treated as a filesystem
        // path, so "/sdcard/x.mp4" becomes a file URI.
        if(path.startsWith("http")){
            Uri uri=Uri.parse(path);
            mediaSource = buildMediaSourceFromUrl(uri);
        }else{
            File file=new File(path);
            mediaSource = buildMediaSourceFromLocalFile(file);
        }
        // resetPosition true starts playback from the beginning and resetState false keeps other
        // player state; playWhenReady then starts playing as soon as enough media is buffered.
        player.prepare(mediaSource, true, false);
        player.setPlayWhenReady(true);
    }

    private MediaSource buildMediaSourceFromUrl(Uri uri) {
        // The string is passed as the HTTP user agent, and the extractor source works out the
        // container format from the stream itself.
        DefaultHttpDataSourceFactory dataSourceFactory = new DefaultHttpDataSourceFactory("exoplayer-codelab");
        return new ExtractorMediaSource.Factory(dataSourceFactory).createMediaSource(uri);
    }

    private MediaSource buildMediaSourceFromLocalFile(File file) {
        // DefaultDataSourceFactory handles file URIs as well as network ones, so wrapping the File
        // with Uri.fromFile is enough here.
        DataSource.Factory dataSourceFactory = new DefaultDataSourceFactory(this, "exoplayer-codelab");
        Uri uri=Uri.fromFile(file);
        return new ExtractorMediaSource.Factory(dataSourceFactory).createMediaSource(uri);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_media_view, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.option) {
            // Remote media gets a Download button that hands the URL to any app that handles
            // ACTION_VIEW for it; local media only shows its path with a single Dismiss button.
            if(path.startsWith("http")) {
                new AlertDialog.Builder(this)
                        .setTitle("File URL")
                        .setMessage(path)
                        .setPositiveButton("Download", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent=new Intent(Intent.ACTION_VIEW);
                                intent.setData(Uri.parse(path));
                                startActivity(intent);
                            }
                        })
                        .setNegativeButton("Dismiss", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .show();
            }else {
                new AlertDialog.Builder(this)
                        .setTitle("File Location")
                        .setMessage(path)
                        .setPositiveButton("Dismiss", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .show();
            }
            // Returning true marks the item as handled; any other item falls through to the
            // superclass.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        // Stopping and then releasing frees the decoder and network resources, and after release
        // the player cannot be used again, which fits an activity that is being destroyed.
        if(player != null) {
            player.stop();
            player.release();
        }
        super.onDestroy();
    }
}
