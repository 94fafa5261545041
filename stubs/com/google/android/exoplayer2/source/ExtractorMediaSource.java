package com.google.android.exoplayer2.source;

import android.net.Uri;

import com.google.android.exoplayer2.upstream.DataSource;

/**
 * Stand-in for older ExoPlayer releases' ExtractorMediaSource, which the served ExoPlayer 2.14.2 no longer
 * has: its Factory hands on to 2.14.2's ProgressiveMediaSource.Factory (a file read through the
 * extractors, from any DataSource).
 */
public final class ExtractorMediaSource {
    private ExtractorMediaSource() {
    }

    public static final class Factory {
        private final ProgressiveMediaSource.Factory factory;

        public Factory(DataSource.Factory dataSourceFactory) {
            factory = new ProgressiveMediaSource.Factory(dataSourceFactory);
        }

        /**
         * Gives a ProgressiveMediaSource typed as MediaSource, where the library's Factory
         * returned an ExtractorMediaSource.
         */
        public MediaSource createMediaSource(Uri uri) {
            return factory.createMediaSource(uri);
        }
    }
}
