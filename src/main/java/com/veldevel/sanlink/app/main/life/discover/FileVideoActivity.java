/*
 * Plays a video url in a full-screen VideoView. startActivity puts the url into the intent under
 * EXTRA_URL, and onCreate reads it back. It finishes at once when the url is missing or empty, and
 * otherwise starts playback with media controls.
 */
package com.veldevel.sanlink.app.main.life.discover;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.MediaController;
import android.widget.VideoView;

/**
 * Plays the video of a discover article from its url, full screen with the media controls.
 */
public class FileVideoActivity extends Activity {
    /**
     * The key that startActivity and onCreate share; both must use it for the url to arrive.
     */
    public static final String EXTRA_URL = "url";

    public static void startActivity(Context context, String url) {
        Intent intent = new Intent(context, FileVideoActivity.class);
        intent.putExtra(EXTRA_URL, url);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        VideoView videoView = new VideoView(this);
        // The view is set as the content before the url is checked, so a finished activity never
        // shows an empty layout of its own.
        setContentView(videoView);
        String url = getIntent().getStringExtra(EXTRA_URL);
        // Covers both a missing extra (null) and an empty string; either one ends the activity
        // before any player setup.
        if (TextUtils.isEmpty(url)) {
            finish();
            return;
        }
        videoView.setMediaController(new MediaController(this));
        videoView.setVideoURI(Uri.parse(url));
        videoView.start();
    }
}
