package com.google.android.youtube.player;

// Stand-in for the YouTube Android Player API (YouTubeAndroidPlayerApi.jar, not served by any
// registry): only the members the app calls. The base activity of screens holding a
// YouTubePlayerView; here a plain Activity.

import android.app.Activity;

public class YouTubeBaseActivity extends Activity {
}
