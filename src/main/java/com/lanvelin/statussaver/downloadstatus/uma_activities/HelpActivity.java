/*
 * Shows two horizontal lists of help steps built from string and drawable resources, one for media
 * and one for text, along with a themed help image and two buttons that open a video link in the
 * browser. The onlyTextKey extra drops the media section; the text list is built every time. An
 * AdManager ad is shown on open and again on back press.
 */
package com.lanvelin.statussaver.downloadstatus.uma_activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.lanvelin.statussaver.downloadstatus.BaseActivity;
import com.lanvelin.statussaver.downloadstatus.IntentKeys;
import com.lanvelin.statussaver.downloadstatus.R;
import com.lanvelin.statussaver.downloadstatus.adapter.HelpAdapter;
import com.lanvelin.statussaver.downloadstatus.utils.AdManager;
import com.lanvelin.statussaver.downloadstatus.preferences.Settings2;
import com.lanvelin.statussaver.downloadstatus.preferences.SettingsStore;

import java.util.ArrayList;
import java.util.List;

public class HelpActivity extends BaseActivity {
    /**
     * Assigned in onCreate; mediaRecycler gets no adapter when the screen opens in text-only mode.
     */
    private RecyclerView mediaRecycler, textRecycler;
    private HelpAdapter mediaAdapter, textAdapter;
    private List<HelpAdapter.HelpItem> mediaItems, textItems;
    /**
     * Builds the three media steps in display order and binds them with a horizontal
     * LinearLayoutManager; RecyclerView lays out no items until a layout manager is set.
     */
    private void setupMediaHelp() {
        mediaItems = new ArrayList<>();
        mediaItems.add(new HelpAdapter.HelpItem(getString(R.string.open_wa), R.drawable.ic_wa_real, false, false));
        mediaItems.add(new HelpAdapter.HelpItem(getString(R.string.view_status), R.drawable.seen_status, false, false));
        mediaItems.add(new HelpAdapter.HelpItem(getString(R.string.back_to_app), R.drawable.logo_splash, false, false));

        mediaAdapter = new HelpAdapter(HelpActivity.this, mediaItems);
        mediaRecycler.setLayoutManager(new LinearLayoutManager(HelpActivity.this, RecyclerView.HORIZONTAL, false));
        mediaRecycler.setAdapter(mediaAdapter);
    }

    /**
     * Four text steps; the first carries no image resource (0) and a different final flag from the
     * rest, whose meaning belongs to HelpAdapter.HelpItem.
     */
    private void setupTextHelp() {
        textItems = new ArrayList<>();
        textItems.add(new HelpAdapter.HelpItem(getString(R.string.help_text_1), 0, false, true));
        textItems.add(new HelpAdapter.HelpItem(getString(R.string.open_wa), R.drawable.ic_wa_real, false, false));
        textItems.add(new HelpAdapter.HelpItem(getString(R.string.consult_text_status), R.drawable.seen_status_text, false, false));
        textItems.add(new HelpAdapter.HelpItem(getString(R.string.back_to_app_and_), R.drawable.logo_splash, false, false));

        textAdapter = new HelpAdapter(HelpActivity.this, textItems);
        textRecycler.setLayoutManager(new LinearLayoutManager(HelpActivity.this, RecyclerView.HORIZONTAL, false));
        textRecycler.setAdapter(textAdapter);
    }

    /**
     * The ad is requested before super finishes the activity; the close button calls finish()
     * directly, so closing that way shows no ad.
     */
    @Override
    public void onBackPressed() {
        AdManager.showAd(getApplicationContext());
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Settings2 settings = SettingsStore.getInstance(getApplicationContext()).loadSettings();
        setTheme(settings.isDarkMode() ? R.style.DarkTheme : R.style.LightTheme);
        setContentView(R.layout.activity_help);

        mediaRecycler = findViewById(R.id.rv1);
        textRecycler = findViewById(R.id.rv2);
        ImageView helpImage = findViewById(R.id.floating_help_im);

        findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Defaults to false, so both lists show unless the caller asks for text only.
        boolean onlyText = getIntent().getBooleanExtra(IntentKeys.onlyTextKey, false);


        // Both video buttons open the same link through ACTION_VIEW, which any browser or matching
        // app can handle.
        findViewById(R.id.tutto_video_medias).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://youtu.be/")));
            }
        });
        findViewById(R.id.tutto_video_texts).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://youtu.be/")));
            }
        });

        if (!onlyText)
            setupMediaHelp();
        else
            findViewById(R.id.media_section).setVisibility(View.GONE);

        setupTextHelp();

        int helpDrawable;
        // Picks the light or dark version of the help image so that it matches the theme chosen
        // above.
        if (!settings.isDarkMode())
            helpDrawable = R.drawable.help_floating_copying;
        else
            helpDrawable = R.drawable.help_floating_copying_dark;
        Glide.with(getApplicationContext()).load(helpDrawable).into(helpImage);

        AdManager.showAd(getApplicationContext());
    }
}
