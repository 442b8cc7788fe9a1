package com.lanvelin.statussaver.downloadstatus.uma_activities;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.hbb20.CountryCodePicker;
import com.lanvelin.statussaver.downloadstatus.R;
import com.lanvelin.statussaver.downloadstatus.preferences.Settings2;
import com.lanvelin.statussaver.downloadstatus.preferences.SettingsStore;
import com.lanvelin.statussaver.downloadstatus.utils.AdManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class DirectWhatsChatActivity extends AppCompatActivity {
    private CountryCodePicker countryCodePicker;
    private EditText numberInput;

    private EditText messageInput;
    private AppCompatButton sendButton;
    FrameLayout adContainer;

    private ImageView clearMessageButton;


    public boolean sendAttempted = false;


    private Settings2 settings;

    private AdView bannerAd;


    /**
     * Converts the screen width from pixels to dp, truncating. Example: 1080 px at density 2.75 is
     * 392.7, which gives 392 dp for the anchored banner.
     */
    private AdSize buildAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density = outMetrics.density;

        float adWidthPixels = outMetrics.widthPixels;


        int adWidth = (int) (adWidthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    private void loadBannerAd() {
        this.bannerAd = new AdView(getApplicationContext());
        bannerAd.setAdUnitId(getString(R.string.BANNER_HOME));
        // The ad size must be set before loadAd, which is why setAdSize comes before the request
        // is loaded.
        adContainer.addView(bannerAd);

        AdRequest adRequest = new AdRequest.Builder()
                .build();

        bannerAd.setAdSize(buildAdSize());
        bannerAd.loadAd(adRequest);
        // Every callback is empty, so the listener does not change what happens with the ad.
        bannerAd.setAdListener(new AdListener() {


            @Override
            public void onAdClosed() {
            }


            @Override
            public void onAdFailedToLoad(LoadAdError error) {
            }


            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClicked() {
            }
        });
    }


    /**
     * An inner (non-static) class, so it can call the activity's sendMessage.
     */
    class SendClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            settings.isPremium();

            sendMessage();

        }
    }

    /**
     * Clears only the message; the number field keeps its text.
     */
    class ClearClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            messageInput.getText().clear();
        }
    }

    @Override
    public void onBackPressed() {
        AdManager.showInterstitialAd(getApplicationContext());
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Settings2 s = SettingsStore.getInstance(getApplicationContext()).loadSettings();
        this.settings = s;

        setTheme(s.isDarkMode() ? R.style.DarkTheme : R.style.LightTheme);
        setContentView(R.layout.directchat_activity);
        countryCodePicker = findViewById(R.id.CodePicker);
        numberInput = findViewById(R.id.number);
        messageInput = findViewById(R.id.messagetxt);
        sendButton = findViewById(R.id.send_btn);
        clearMessageButton = findViewById(R.id.removemsg);
        // Linking the number field lets getFullNumber join the selected country code with the
        // typed digits.
        countryCodePicker.registerCarrierNumberEditText(numberInput);
        adContainer = findViewById(R.id.adContainerView);


        countryCodePicker.setNumberAutoFormattingEnabled(true);

        sendButton.setOnClickListener(new SendClickListener());
        clearMessageButton.setOnClickListener(new ClearClickListener());

        this.findViewById(R.id.close).setOnClickListener(view -> onBackPressed());


        // Premium users get no banner, so bannerAd stays null; onDestroy checks for that.
        if (!settings.isPremium()) {

            loadBannerAd();
        }
    }

    /**
     * Sets sendAttempted and, when the number is empty, puts an error on that field and returns
     * without a toast. Otherwise it opens the send URI, and if no app handles the URI or encoding
     * fails, it shows a long toast.
     */
    public void sendMessage() {
        sendAttempted = true;

        // This message is the one shown if encoding fails; a missing handler replaces it with the
        // install message.
        String error = "Error while encoding your text message";
        try {
            if (TextUtils.isEmpty(numberInput.getText())) {
                numberInput.setError("Please enter number");
                return;

            }

            Intent sendIntent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("whatsapp://send/?text=" + URLEncoder.encode(messageInput.getText().toString(), "UTF-8") + "&phone=" + countryCodePicker.getFullNumber()));
            // FLAG_ACTIVITY_NEW_TASK starts the chat in its own task.
            sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            startActivity(sendIntent);
            // On success the method returns here, so the toast below is reached only through a
            // catch.
            return;

        } catch (ActivityNotFoundException e) {

            error = "Please install WhatsApp";
        } catch (UnsupportedEncodingException ignored) {
        }

        Toast.makeText(DirectWhatsChatActivity.this, error, Toast.LENGTH_LONG).show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check covers premium users, for whom no banner was made.
        if (bannerAd != null) bannerAd.destroy();
        finish();


    }

    @Override
    protected void onPause() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Any view in the window can supply the token; the number field's token is used to hide
        // the keyboard before the screen leaves the foreground.
        imm.hideSoftInputFromWindow(numberInput.getWindowToken(), 0);
        super.onPause();

    }

    @Override
    protected void onRestart() {
        super.onRestart();

    }
}
