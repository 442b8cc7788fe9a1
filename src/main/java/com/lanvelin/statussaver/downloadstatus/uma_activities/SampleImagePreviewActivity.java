/*
 * Shows one image full screen: Glide loads the string from the intent's data extra into a zoomable
 * PhotoView. The request uses the application context, so it is not bound to this activity's
 * lifecycle.
 */
package com.lanvelin.statussaver.downloadstatus.uma_activities;

import android.os.Bundle;

import com.bumptech.glide.Glide;
import com.github.chrisbanes.photoview.PhotoView;
import com.lanvelin.statussaver.downloadstatus.BaseActivity;
import com.lanvelin.statussaver.downloadstatus.IntentKeys;
import com.lanvelin.statussaver.downloadstatus.R;

public class SampleImagePreviewActivity extends BaseActivity {


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sample_image_preview);

        Glide.with(getApplicationContext())
                .load(getIntent().getStringExtra(IntentKeys.dataKey))
                .into((PhotoView) findViewById(R.id.image));
    }
}
