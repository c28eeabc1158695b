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

import com.dormeren.mycima.b0.AdHelper;
import com.dormeren.mycima.b0.AppConfig;
import com.google.android.exoplayer2.c1;
import com.google.android.exoplayer2.e1;
import com.google.android.exoplayer2.f1;
import com.google.android.exoplayer2.m0;
import com.google.android.exoplayer2.p1;
import com.google.android.exoplayer2.r1;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.t0;
import com.google.android.exoplayer2.trackselection.j;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.z;

import java.io.IOException;

/**
 * Shows a video from the "url" intent extra in a player view, with a banner ad placeholder and a
 * portrait/landscape fullscreen toggle.
 */
public class VideoPlayerActivity extends AppCompatActivity {

    String url;
    PlayerView playerView;
    FrameLayout exoLayout;
    ProgressBar spinner;
    boolean isFullscreen = false;
    ImageView fullscreenIcon;
    Intent intent;
    p1 player;

    AdHelper adLoader;
    RelativeLayout adPlaceholder;

    private void initPlayer() {

        // The built player is kept in the field and bound to the view, so later calls to player
        // act on what the view shows.
        p1 localPlayer = new p1.b_2(this).u();
        player = localPlayer;
        playerView.setPlayer(localPlayer);

    }


    /**
     * Flips between the 300px-high portrait layout and a landscape layout that fills the parent;
     * isFullscreen records which one is current.
     */
    private void toggleFullscreen(View v) {

        if (isFullscreen) {
            // back to portrait
            fullscreenIcon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_fullscreen));
            // clear the system UI flags
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);

            if (getSupportActionBar() != null) {
                getSupportActionBar().show();
            }

            // The orientation request may recreate the activity unless it handles configuration
            // changes itself, and recreation resets isFullscreen to false.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) playerView.getLayoutParams();
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            // This is 300 raw pixels, not dp, so the visible height differs between screen
            // densities.
            params.height = 300;
            playerView.setLayoutParams(params);
            isFullscreen = false;

        } else {
            fullscreenIcon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_fullscreen));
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

            // Back only asks for portrait and clears the flag while fullscreen; system UI, action
            // bar, icon and layout size stay as toggleFullscreen left them.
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
        // The window starts fullscreen whatever isFullscreen says, so the flag only describes the
        // player layout.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.aex);

            adPlaceholder = findViewById(R.id.fl_adplaceholder);
            adLoader = new AdHelper(VideoPlayerActivity.this, this);
            adLoader.loadAd();
            adLoader.attachAdView(adPlaceholder);

            // The ad is loaded and attached either way; it is only shown when banner ads are
            // switched on for either network.
            if (AppConfig.useBannerAds || AppConfig.useBannerFb){
                adLoader.showAdView(adPlaceholder);
            }

            intent = getIntent();
                url =  intent.getStringExtra("url");
                exoLayout = findViewById(R.id.exolayout);
                // Keeps the screen awake while this activity is in front.
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                spinner = findViewById(R.id.spinnerVideoDetails);


                playerView = findViewById(R.id.videoFullScreenPlayer);


                // playerView must be found before this runs, because initPlayer binds the player
                // to it.
                initPlayer();

                fullscreenIcon = playerView.findViewById(R.id.exo_fullscreen_icon);
                // The listener is added to the player created just above; if playUrl later builds
                // a new player, that one has no listener.
                player.T(new PlayerEventListener());

                // A null url plays nothing and no error is shown.
                playUrl(url);

                fullscreenIcon.setOnClickListener(v -> toggleFullscreen(v));

    }


    private void releasePlayer() {
        if (player != null) {
            // The field is cleared after release so playUrl can tell that it has to build a new
            // player.
            player.R0();
            player = null;
        }
    }

    void playUrl(String videoUrl) {
        if (videoUrl != null) {
            t0 mediaItem = t0.c(videoUrl);

            // This rebuilds the player only when it has been released.
            if (player == null) {
                p1 localPlayer = new p1.b_2(this).u();
                player = localPlayer;
                playerView.setPlayer(localPlayer);
            }


            player.D(mediaItem);
            player.Q0();
            player.C();

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        releasePlayer();

    }

    @Override
    protected void onPause() {
        // Runs before the super call and assumes player is not null; it is only cleared in
        // onDestroy.
        player.B();
        super.onPause();
    }

    @Override
    protected void onResume() {

        // Playback starts again only when it is not already playing, so returning to the activity
        // resumes the video.
        if (player.isPlaying()){

        }else {
            player.C();
        }

        super.onResume();
    }


    /**
     * Most callbacks pass straight to e1's helpers; only the state and error callbacks add their
     * own behaviour.
     */
    private class PlayerEventListener implements f1.a {

        @Override
        public void v(boolean isLoading) {
            e1.b(this, isLoading);
        }

        @Override
        public void l(boolean playWhenReady, int playbackState) {
            e1.j(this, playWhenReady, playbackState);
        }

        @Override
        public void W(boolean i) {
            e1.c(this, i);
        }

        @Override
        public void e(int reason) {
            e1.k(this, reason);
        }

        @Override
        public void M(boolean isPlaying, int playbackState) {
            e1.f(this, isPlaying, playbackState);
        }

        @Override
        public void R(boolean playbackSuppressed) {
            e1.a(this, playbackSuppressed);
        }

        @Override
        public void p(int playbackState) {
            e1.h(this, playbackState);
        }

        @Override
        public void F(t0 mediaItem, int reason) {
            e1.e(this, mediaItem, reason);
        }


        @Override
        public void A(int state) {
            // The state values follow the player state constants in the log tags: 1 idle, 2
            // buffering, 3 ready, 4 ended.
            switch (state) {

                case 2:
                    Log.d("statestate", "STATE_BUFFERING");
                    spinner.setVisibility(View.VISIBLE);
                    break;

                case 1:
                    Log.d("statestate", "STATE_IDLE");
                    // Idle is reported as a failure to the user, including the idle state before
                    // any media is prepared.
                    Toast.makeText(getApplicationContext(), "not working", Toast.LENGTH_SHORT).show();
                    break;

                case 3:
                    spinner.setVisibility(View.GONE);
                    Log.d("statestate", "STATE_READY");

                    break;

                case 4:
                    Toast.makeText(getApplicationContext(), "انتهى", Toast.LENGTH_SHORT).show();
                    // The activity closes when playback ends.
                    finish();

                    break;


                default:
                    break;
            }

        }


        @Override
        public void o(c1 playbackParameters) {
            e1.g(this, playbackParameters);
        }


        @Override
        public void O(TrackGroupArray trackGroups, j trackSelections) {
            e1.q(this, trackGroups, trackSelections);
        }


        /**
         * This override only logs; it does not hand the error on to e1 as the other callbacks do.
         */
        @Override
        public void s(m0 error) {
            int type = error.c;

            // 0: error in the media source
            if (type == 0) {
                IOException cause  = error.h();
                if (cause instanceof z.c_2) {
                    // An HTTP error occurred.
                    Log.d("onPlayerError","An HTTP error occurred");
                    z.c_2 httpError = (z.c_2) cause;

                    Log.d("onPlayerError",httpError.getMessage() + " "+error.getMessage());

                }
            }
        }

        @Override
        public void F0(int repeatMode) {
            e1.l(this, repeatMode);
        }

        @Override
        public void d(boolean shuffleModeEnabled) {
            e1.d(this, shuffleModeEnabled);
        }

        @Override
        public void g() {
            e1.m(this);
        }

        @Override
        public void B(boolean isPlaying) {
            e1.n(this, isPlaying);
        }

        @Override
        public void E(r1 timeline, Object manifest, int reason) {
            e1.p(this, timeline, manifest, reason);
        }

        @Override
        public void y(r1 timeline, int reason) {
            e1.o(this, timeline, reason);
        }
    }


}
