/*
 * Plays one video file, passed as a StatusFile in the intent, full screen with ExoPlayer. onCreate
 * builds the player, and preparePlayer wires a progressive media source for the file path,
 * attaches the player to the view and starts playback. The screen is kept awake only while the
 * video plays. Playback pauses in onPause and the player is released in onDestroy;
 * AdManager.showInterstitialAd is called on open and on back.
 */
package com.lanvelin.statussaver.downloadstatus.uma_activities;

import android.net.Uri;
import android.os.Bundle;
import android.view.WindowManager;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.lanvelin.statussaver.downloadstatus.BaseActivity;
import com.lanvelin.statussaver.downloadstatus.IntentKeys;
import com.lanvelin.statussaver.downloadstatus.R;
import com.lanvelin.statussaver.downloadstatus.model.StatusFile;
import com.lanvelin.statussaver.downloadstatus.saved.SavedFragment;
import com.lanvelin.statussaver.downloadstatus.utils.AdManager;

public class VideoActivity extends BaseActivity {


    private SimpleExoPlayer player;
    private PlayerView playerView;

    /**
     * The file path is parsed into a Uri for the source, and playWhenReady makes playback begin on
     * its own as soon as the media is ready.
     */
    private void preparePlayer(String uriString) {
        MediaSource mediaSource = new ProgressiveMediaSource.Factory(
                new DefaultDataSourceFactory(this, "MyExoplayer")
        ).createMediaSource(MediaItem.fromUri(Uri.parse(uriString)));
        player.setMediaSource(mediaSource);
        player.prepare();
        playerView.setPlayer(player);
        player.setPlayWhenReady(true);

        // Keep the screen on only while the video is actually playing.
        player.addListener(new Player.Listener() {
            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                // Any other state, such as paused, buffering or ended, clears the flag so the
                // screen may turn off.
                if (playWhenReady && playbackState == Player.STATE_READY)
                    // Playing and ready: playback has started.
                    getWindow()
                            .addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                else
                    getWindow()
                            .clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

            }
        });

    }

    public void releasePlayer() {
        // player stays null when onCreate finishes early for a missing file, hence the check.
        if (player != null) {
            player.stop();
            player.release();
        }
    }

    @Override
    public void onBackPressed() {
        AdManager.showInterstitialAd(getApplicationContext());
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video);

        playerView = findViewById(R.id.player_view);

        SavedFragment.shouldRefresh = false;

        StatusFile videoFile = (StatusFile) getIntent().getSerializableExtra(IntentKeys.dataKey);

        // No file to play: close before a player is built.
        if(videoFile == null){
            finish();
            return;
        }

        player = new SimpleExoPlayer.Builder(this).build();

        preparePlayer(videoFile.getFilePath());

        AdManager.showInterstitialAd(getApplicationContext());
    }

    @Override
    public void onDestroy() {
        releasePlayer();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        // Only pauses; the media stays prepared, and playback does not restart by itself on
        // return.
        player.setPlayWhenReady(false);
        super.onPause();
    }


}
