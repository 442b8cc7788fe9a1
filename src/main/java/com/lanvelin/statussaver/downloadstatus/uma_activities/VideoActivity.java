package com.lanvelin.statussaver.downloadstatus.uma_activities;

import android.net.Uri;
import android.os.Bundle;
import android.view.WindowManager;

import c.a.b.b.f0;
import c.a.b.b.g;
import c.a.b.b.j;
import c.a.b.b.l0.c_2;
import c.a.b.b.o0.f_2;
import c.a.b.b.r0.k;
import c.a.b.b.y;

import com.google.android.exoplayer2.ui.PlayerView;
import com.lanvelin.statussaver.downloadstatus.BaseActivity;
import com.lanvelin.statussaver.downloadstatus.IntentKeys;
import com.lanvelin.statussaver.downloadstatus.R;
import com.lanvelin.statussaver.downloadstatus.model.StatusFile;
import com.lanvelin.statussaver.downloadstatus.saved.SavedStatusState;
import com.lanvelin.statussaver.downloadstatus.utils.AdManager;

public class VideoActivity extends BaseActivity {


    private f0 player;
    private PlayerView playerView;

    /**
     * Builds a media source from the status file's path and attaches the player to the view.
     */
    private void preparePlayer(String uriString) {
        f_2 mediaSource = new f_2(
                Uri.parse(uriString),
                new k(this, "MyExoplayer"),
                new c_2(),
                null, null
        );
        player.B(mediaSource);
        playerView.setPlayer(player);
        player.j0(true);

        // Keep the screen on only while the video is actually playing.
        player.f0(new y.a_2() {
            @Override
            public void s(boolean playWhenReady, int playbackState) {
                if (playWhenReady && playbackState == 3)
                    // Playing and ready: playback has started.
                    getWindow()
                            .addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                else
                    getWindow()
                            .clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

            }
        });

    }

    /**
     * The null check matters because onDestroy also runs when onCreate finished early without
     * building a player.
     */
    public void releasePlayer() {
        if (player != null) {
            player.F();
            player.a();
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

        // Cleared on entry, as StatusPreviewActivity does.
        SavedStatusState.needsRefresh = false;

        StatusFile videoFile = (StatusFile) getIntent().getSerializableExtra(IntentKeys.dataKey);

        // Finishing inside onCreate goes straight to onDestroy, skipping onPause, so the player is
        // never touched while null.
        if(videoFile == null){
            finish();
            return;
        }

        player = j.a(new g(this), new c.a.b.b.q0.b_2(), new c.a.b.b.e_2());

        String uriString = videoFile.getFilePath();
        preparePlayer(uriString);

        AdManager.showInterstitialAd(getApplicationContext());
    }

    @Override
    public void onDestroy() {
        releasePlayer();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        player.j0(false);
        super.onPause();
    }


}
