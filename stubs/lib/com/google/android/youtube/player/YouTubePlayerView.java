package com.google.android.youtube.player;

// Stand-in for the YouTube Android Player API (YouTubeAndroidPlayerApi.jar, not served by any
// registry): only the members the app calls. The real view binds to the YouTube app's player
// service; there is none here, so initialize() reports SERVICE_MISSING to the listener.

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class YouTubePlayerView extends FrameLayout implements YouTubePlayer.Provider {

    public YouTubePlayerView(Context context) {
        super(context);
    }

    public YouTubePlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void initialize(String developerKey, YouTubePlayer.OnInitializedListener listener) {
        listener.onInitializationFailure(this, YouTubeInitializationResult.SERVICE_MISSING);
    }
}
