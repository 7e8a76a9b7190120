/*
 * Reads all of its inputs from the starting intent's extras and shows a decode of the saved file
 * limited by computeSize(this, 1, 1500f), that is the smaller of 1500 and the screen's longer
 * side. It offers sharing through a system chooser. The AdView is always looked up and destroyed
 * with the activity, whether or not it is loaded. The interstitial exists only when both ad flags
 * are true, and back passes it to ImageUtils.showInterstitial before the activity closes.
 */
package com.bramerel.collage.musically.grid.collage;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.bramerel.collage.musically.grid.image.ImageUtils;

import frames.wildfile.photo.stickers.R;

import java.io.File;

/**
 * The screen after a save: the saved image, the folder it is in and a share button. The banner
 * shows when should_show_ads; with show_inter_ad too, leaving asks for the interstitial.
 */
public class SaveActivity extends Activity {
    String imagePath, folder, twitterMessage;
    boolean shouldShowAds, showInterAd;
    AdView adView;
    com.google.android.gms.ads.InterstitialAd interstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_save);

        Bundle extras = getIntent().getExtras();
        // An absent key gives a null string or a false flag.
        imagePath = extras.getString("imagePath");
        folder = extras.getString("folder");
        twitterMessage = extras.getString("twitter_message");
        shouldShowAds = extras.getBoolean("should_show_ads");
        showInterAd = extras.getBoolean("show_inter_ad");

        ((ImageView) findViewById(R.id.save_image_view)).setImageBitmap(
                ImageUtils.decodeFile(imagePath, ScreenUtils.computeSize(this, 1, 1500f)));
        ((TextView) findViewById(R.id.save_folder_text)).setText(getString(R.string.editor_saved_in, folder));

        findViewById(R.id.save_share_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                share();
            }
        });

        adView = findViewById(R.id.save_ad_view);
        if (shouldShowAds) {
            // Loading starts at once, and the banner stays in the layout while it loads.
            adView.loadAd(new com.google.android.gms.ads.AdRequest.Builder().build());
            if (showInterAd) {
                // A new interstitial is made for each activity, so each save screen loads its own.
                interstitialAd = new com.google.android.gms.ads.InterstitialAd(this);
                interstitialAd.setAdUnitId(getString(R.string.interstital_ad_id));
                interstitialAd.loadAd(new com.google.android.gms.ads.AdRequest.Builder().build());
            }
        } else {
            // GONE also frees the banner's space in the layout.
            adView.setVisibility(View.GONE);
        }
    }

    void share() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        // A file Uri of the path goes to the receiving app, with the message extra as EXTRA_TEXT.
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(imagePath)));
        intent.putExtra(Intent.EXTRA_TEXT, twitterMessage);
        // The chooser asks for the receiving app every time and uses the share string as its
        // title.
        startActivity(Intent.createChooser(intent, getString(R.string.editor_share)));
    }

    @Override
    public void onBackPressed() {
        if (interstitialAd != null) {
            // super.onBackPressed runs right after this whatever showInterstitial does, so the
            // activity closes either way.
            ImageUtils.showInterstitial(interstitialAd, this, "SAVE_ACT");
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // The banner is destroyed on both branches, including when it was hidden and never loaded.
        adView.destroy();
        super.onDestroy();
    }
}
