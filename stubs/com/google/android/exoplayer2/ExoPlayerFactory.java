package com.google.android.exoplayer2;

import android.content.Context;

/**
 * Stand-in for older ExoPlayer releases' ExoPlayerFactory, which the served ExoPlayer 2.14.2 no longer has:
 * hands on to 2.14.2's SimpleExoPlayer.Builder.
 */
public final class ExoPlayerFactory {
    private ExoPlayerFactory() {
    }

    public static SimpleExoPlayer newSimpleInstance(Context context) {
        return new SimpleExoPlayer.Builder(context).build();
    }
}
