/*
 * Plays one video from the intent's "url" extra in an ExoPlayer inside a PlayerView, with a banner
 * ad placeholder above it. onCreate builds the player, attaches the listener and starts playback.
 * onPause, onResume and onDestroy then pause it, restart it and release it. A button inside the
 * player view switches between a fixed-height portrait player and a landscape player that fills
 * the screen. The inner listener shows a spinner while buffering, shows a toast when playback goes
 * idle, and closes the screen when the video ends.
 */
package com.dormeren.mycima;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.dormeren.mycima.ads.AdHelper;
import com.dormeren.mycima.ads.AppConfig;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.HttpDataSource;

import java.io.IOException;

public class VideoPlayerActivity extends AppCompatActivity {

    String url;
    PlayerView playerView;
    FrameLayout exoLayout;
    ProgressBar spinner;
    /**
     * Tracks which of the two layouts toggleFullscreen last applied, and tells it which way to
     * switch next.
     */
    boolean isFullscreen = false;
    ImageView fullscreenIcon;
    Intent intent;
    SimpleExoPlayer player;

    AdHelper adHelper;
    RelativeLayout adPlaceholder;

    /**
     * Must run before the listener is attached and before playUrl, because both use player.
     */
    private void initPlayer() {

        player = new SimpleExoPlayer.Builder(this).build();
        playerView.setPlayer(player);

    }


    private void toggleFullscreen(View v) {

        if (isFullscreen) {
            // back to portrait
            fullscreenIcon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_fullscreen));
            // clear the system UI flags
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);

            if (getSupportActionBar() != null) {
                getSupportActionBar().show();
            }

            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) playerView.getLayoutParams();
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            // LayoutParams sizes are in pixels, so the portrait player is 300 px tall whatever the
            // screen density.
            params.height = 300;
            playerView.setLayoutParams(params);
            isFullscreen = false;

        } else {
            fullscreenIcon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_fullscreen_exit));
            // hide the system bars
            // set LANDSCAPE

            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
            if (getSupportActionBar() != null) {
                getSupportActionBar().hide();
            }
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) playerView.getLayoutParams();
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            playerView.setLayoutParams(params);
            isFullscreen = true;
        }
    }


    //to handle back pressed by user
    @Override
    public void onBackPressed() {

            // In fullscreen, back only forces portrait and clears the flag; the icon, system UI
            // flags, action bar and player height keep their fullscreen settings. A second back
            // closes the screen.
            if (isFullscreen) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                isFullscreen = false;
            } else {
                finish();
            }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window fullscreen flag is set before setContentView and stays on for the whole
        // activity, separate from the toggle.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.aex);

            adPlaceholder = findViewById(R.id.fl_adplaceholder);
            adHelper = new AdHelper(VideoPlayerActivity.this, this);
            adHelper.initialize();
            adHelper.setupAdContainer(adPlaceholder);

            // The banner is shown only if at least one ad network is enabled.
            if (AppConfig.admobEnabled || AppConfig.fanEnabled){
                adHelper.showBanner(adPlaceholder);
            }

            intent = getIntent();
                url =  intent.getStringExtra("url");
                exoLayout = findViewById(R.id.exolayout);
                // Keeps the display awake for as long as this window is showing.
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                spinner = findViewById(R.id.spinnerVideoDetails);


                playerView = findViewById(R.id.videoFullScreenPlayer);


                initPlayer();

                fullscreenIcon = playerView.findViewById(R.id.exo_fullscreen_icon);
                // The listener drives the spinner and the toast-then-finish at the end, so it must
                // be attached before playUrl starts loading.
                player.addListener(new PlayerEventListener());

                playUrl(url);

                fullscreenIcon.setOnClickListener(v -> toggleFullscreen(v));

    }


    private void releasePlayer() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    /**
     * A null URL leaves the player idle with nothing loaded.
     */
    void playUrl(String videoUrl) {
        if (videoUrl != null) {
            MediaItem mediaItem = MediaItem.fromUri(videoUrl);

            // Rebuilds the player if releasePlayer has already set it to null.
            if (player == null) {
                player = new SimpleExoPlayer.Builder(this).build();
                playerView.setPlayer(player);
            }


            // setMediaItem replaces any current item, and prepare must come before play so that
            // loading begins.
            player.setMediaItem(mediaItem);
            player.prepare();
            player.play();

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Setting player to null after release lets playUrl tell that a new player is needed.
        releasePlayer();

    }

    @Override
    protected void onPause() {
        player.pause();
        super.onPause();
    }

    @Override
    protected void onResume() {

        // onResume also runs right after onCreate, when playback has already been started, so play
        // is called only when the player is not already playing.
        if (player.isPlaying()){

        }else {
            player.play();
        }

        super.onResume();
    }


    /**
     * Most callbacks pass straight to the interface's defaults; only the state and error callbacks add their
     * own behaviour.
     */
    private class PlayerEventListener implements Player.EventListener {

        @Override
        public void onIsLoadingChanged(boolean isLoading) {
            Player.EventListener.super.onIsLoadingChanged(isLoading);
        }

        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            Player.EventListener.super.onPlayerStateChanged(playWhenReady, playbackState);
        }

        @Override
        public void onPositionDiscontinuity(int reason) {
            Player.EventListener.super.onPositionDiscontinuity(reason);
        }

        @Override
        public void onPlayWhenReadyChanged(boolean playWhenReady, int reason) {
            Player.EventListener.super.onPlayWhenReadyChanged(playWhenReady, reason);
        }

        @Override
        public void onLoadingChanged(boolean isLoading) {
            Player.EventListener.super.onLoadingChanged(isLoading);
        }

        @Override
        public void onPlaybackSuppressionReasonChanged(int playbackSuppressionReason) {
            Player.EventListener.super.onPlaybackSuppressionReasonChanged(playbackSuppressionReason);
        }

        @Override
        public void onMediaItemTransition(MediaItem mediaItem, int reason) {
            Player.EventListener.super.onMediaItemTransition(mediaItem, reason);
        }


        @Override
        public void onPlaybackStateChanged(int state) {
            // Only these four states change the UI: the spinner shows while buffering and hides
            // when ready.
            switch (state) {

                case Player.STATE_BUFFERING:
                    Log.d("statestate", "STATE_BUFFERING");
                    spinner.setVisibility(View.VISIBLE);
                    break;

                // IDLE is also the state the player enters after an error, so the toast covers
                // failed loads as well.
                case Player.STATE_IDLE:
                    Log.d("statestate", "STATE_IDLE");
                    Toast.makeText(getApplicationContext(), "not working", Toast.LENGTH_SHORT).show();
                    break;

                case Player.STATE_READY:
                    spinner.setVisibility(View.GONE);
                    Log.d("statestate", "STATE_READY");

                    break;

                // When the video ends, a toast is shown and the screen closes.
                case Player.STATE_ENDED:
                    Toast.makeText(getApplicationContext(), "انتهى", Toast.LENGTH_SHORT).show();
                    finish();

                    break;


                default:
                    break;
            }

        }


        @Override
        public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
            Player.EventListener.super.onPlaybackParametersChanged(playbackParameters);
        }


        @Override
        public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
            Player.EventListener.super.onTracksChanged(trackGroups, trackSelections);
        }


        /**
         * This override only logs; it does not hand the error on to the default as the other callbacks do.
         */
        @Override
        public void onPlayerError(ExoPlaybackException error) {
            int type = error.type;

            // error in the media source
            if (type == ExoPlaybackException.TYPE_SOURCE) {
                // getSourceException is valid only for source errors, so the type is checked
                // before it is called; errors of any other type are dropped silently.
                IOException cause  = error.getSourceException();
                // Only HTTP status failures are logged; other source I/O errors pass without
                // output.
                if (cause instanceof HttpDataSource.InvalidResponseCodeException) {
                    // An HTTP error occurred.
                    Log.d("onPlayerError","An HTTP error occurred");
                    HttpDataSource.InvalidResponseCodeException httpError = (HttpDataSource.InvalidResponseCodeException) cause;

                    Log.d("onPlayerError",httpError.getMessage() + " "+error.getMessage());

                }
            }
        }

        @Override
        public void onRepeatModeChanged(int repeatMode) {
            Player.EventListener.super.onRepeatModeChanged(repeatMode);
        }

        @Override
        public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
            Player.EventListener.super.onShuffleModeEnabledChanged(shuffleModeEnabled);
        }

        @Override
        public void onSeekProcessed() {
            Player.EventListener.super.onSeekProcessed();
        }

        @Override
        public void onIsPlayingChanged(boolean isPlaying) {
            Player.EventListener.super.onIsPlayingChanged(isPlaying);
        }

        @Override
        public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {
            Player.EventListener.super.onTimelineChanged(timeline, manifest, reason);
        }

        @Override
        public void onTimelineChanged(Timeline timeline, int reason) {
            Player.EventListener.super.onTimelineChanged(timeline, reason);
        }
    }


}
