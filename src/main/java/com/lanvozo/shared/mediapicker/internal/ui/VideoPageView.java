/*
 * Shows a video page that starts with a poster frame and a play button, and plays the video inline
 * when tapped. bindMedia resets the page to that poster state and asks the thumbnail loader for a
 * screen-sized frame. startPlayback either resumes an already-prepared video or sets the URI and
 * starts once it is prepared. While the video plays, a main-thread ticker refreshes the progress
 * bar and time text every 500ms. stopPlayer runs on bind, completion, error and detach; it cancels
 * the ticker, releases the video and returns to the poster state.
 */
package com.lanvozo.shared.mediapicker.internal.ui;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.lanvozo.shared.mediapicker.R;

import app.picker.MediaItem;
import app.thumbnails.ThumbnailLoader;

import uiutil.TimeFormatter;

public final class VideoPageView extends FrameLayout {
    private final ImageView poster;
    private final ImageView playButton;
    private final VideoView videoView;
    private final LinearLayout controls;
    private final ImageView pauseButton;
    private final ProgressBar progressBar;
    private final TextView timeText;
    /**
     * Bound to the main looper, so the ticker's view updates run on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Reposts itself every 500ms until removeCallbacks stops it; pausing, stopping and restarting
     * each remove it first.
     */
    private final Runnable progressTicker = new Runnable() {
        @Override
        public void run() {
            updateProgress();
            handler.postDelayed(this, 500L);
        }
    };
    private MediaItem mediaItem;

    public VideoPageView(Context context) {
        this(context, null);
    }

    public VideoPageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.mp_page_video, this, true);
        poster = findViewById(R.id.mp_poster);
        playButton = findViewById(R.id.mp_play);
        videoView = findViewById(R.id.mp_video);
        controls = findViewById(R.id.mp_video_ctrl);
        pauseButton = findViewById(R.id.mp_pause);
        progressBar = findViewById(R.id.mp_progress);
        timeText = findViewById(R.id.mp_time);

        // No built-in controller is attached; the page's own pause button, progress bar and time
        // text take its place.
        videoView.setMediaController(null);
        playButton.setOnClickListener(view -> startPlayback());
        pauseButton.setOnClickListener(view -> pausePlayback());
        videoView.setOnCompletionListener(mp -> {
            stopPlayer();
            videoView.seekTo(0);
        });
        // Returning true marks the error as handled, so VideoView does not show its own error
        // dialog; the page just falls back to the poster.
        videoView.setOnErrorListener((mp, what, extra) -> {
            stopPlayer();
            return true;
        });
    }

    /**
     * Shows the play button again and stops the ticker, but leaves the controls visible with the
     * last progress value.
     */
    private void pausePlayback() {
        try {
            if (videoView.isPlaying()) {
                videoView.pause();
                playButton.setVisibility(View.VISIBLE);
                handler.removeCallbacks(progressTicker);
            }
        } catch (Exception ignored) {
            // ignore
        }
    }

    private void startPlayback() {
        if (mediaItem == null) {
            return;
        }
        try {
            // A positive duration means the video is already prepared, as after a pause, so
            // playback resumes in place without reloading the URI.
            if (videoView.getDuration() > 0) {
                videoView.start();
                playButton.setVisibility(View.GONE);
                poster.setVisibility(View.GONE);
                controls.setVisibility(View.VISIBLE);
                // Removing before posting keeps a single ticker chain, even if start is tapped
                // twice.
                handler.removeCallbacks(progressTicker);
                handler.post(progressTicker);
                return;
            }
            // A first start or a start after stopPlayer loads the URI; the views only switch once
            // the prepared callback runs.
            videoView.setVideoURI(mediaItem.toUri());
            videoView.setOnPreparedListener(mp -> {
                videoView.start();
                playButton.setVisibility(View.GONE);
                poster.setVisibility(View.GONE);
                controls.setVisibility(View.VISIBLE);
                // The bar works in thousandths of the duration; the resume path keeps this max
                // from the first preparation.
                progressBar.setMax(1000);
                handler.removeCallbacks(progressTicker);
                handler.post(progressTicker);
            });
        } catch (Exception ignored) {
            // ignore
        }
    }

    private void updateProgress() {
        try {
            int duration = videoView.getDuration();
            int current = videoView.getCurrentPosition();
            if (duration > 0) {
                // Scales position to the 0 to 1000 range: 15000ms into a 60000ms video gives 250.
                progressBar.setProgress(Math.round(current * 1000f / duration));
                timeText.setText(TimeFormatter.formatDuration(current) + " / " + TimeFormatter.formatDuration(duration));
            }
        } catch (Exception ignored) {
            // ignore
        }
    }

    public void bindMedia(MediaItem item, ThumbnailLoader thumbnailLoader) {
        stopPlayer();
        mediaItem = item;
        playButton.setVisibility(View.VISIBLE);
        poster.setVisibility(View.VISIBLE);
        controls.setVisibility(View.GONE);
        progressBar.setProgress(0);
        // Before playback the time text shows only the total length; the ticker later replaces it
        // with "current / total".
        timeText.setText(TimeFormatter.formatDuration(item.getDuration()));
        if (thumbnailLoader != null) {
            // The poster frame is requested at the full screen size in pixels.
            thumbnailLoader.displayFrame(item, getResources().getDisplayMetrics().widthPixels,
                    getResources().getDisplayMetrics().heightPixels, poster, null);
        }
    }

    public void stopPlayer() {
        handler.removeCallbacks(progressTicker);
        try {
            videoView.stopPlayback();
            videoView.setVideoURI(null);
        } catch (Exception ignored) {
            // ignore
        }
        // Before any media is bound, the views keep their inflated visibility.
        if (mediaItem != null) {
            playButton.setVisibility(View.VISIBLE);
            poster.setVisibility(View.VISIBLE);
            controls.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Releases the player and stops the ticker before the view leaves the window, so no
        // callback keeps running for a detached page.
        stopPlayer();
        super.onDetachedFromWindow();
    }
}
