/*
 * Shows the score of a finished question set as a count and a percentage, and lets the user leave
 * or open ViewAnswerActivity with the answers passed along. The launching intent has to supply
 * "score", "totalQs", "myAnsList" and "set". Unless ads are disabled in preferences, a banner is
 * loaded, and an interstitial is shown when the user goes back and reloaded whenever it closes.
 */
package info.garriren.tatabahasa;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;

public class ResultActivity extends AppCompatActivity {

    ArrayList<String> myAnswers = new ArrayList<>();
    private Toolbar toolbar;
    private FrameLayout adContainer;
    private AdView adView;
    /**
     * interstitialAd stays null when ads are disabled, which onBackPressed relies on.
     */
    InterstitialAd interstitialAd;
    private String setName;

    private AdSize computeAdSize() {
        // Ad width in dp, taken from the display width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;
        // Same dp width conversion as the banner sizing elsewhere, for example 1080 px at density
        // 3 gives 360 dp.
        int adWidth = (int) (widthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(ResultActivity.this, adWidth);
    }

    private void loadBannerAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        AdSize adSize = computeAdSize();
        adView.setAdSize(adSize);
        adView.loadAd(adRequest);    // Start loading the ad
    }

    private void loadInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
    }

    @Override
    public void onBackPressed() {
        // No interstitial exists when ads are disabled
        if (interstitialAd != null) {
            interstitialAd.show();
        }
        // The interstitial is shown first and then super finishes the activity, so it appears over
        // the screen the user returns to.
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_result);

        SharedPreferences appPrefs = getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
        final boolean adsDisabled = appPrefs.getBoolean("isAdsDisabled", false);
        adContainer = findViewById(R.id.adView);
        if (adsDisabled) {
            adContainer.setVisibility(View.GONE);
        } else {
            adView = new AdView(this);
            adView.setAdUnitId(getString(R.string.ad_id));
            adContainer.addView(adView);
            loadBannerAd();

            interstitialAd = new InterstitialAd(this);
            interstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
            // Reloading on close means that a later back press again has a fresh ad requested.
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    // Load the next interstitial.
                    loadInterstitial();
                }
            });
            loadInterstitial();
        }

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        TextView info = findViewById(R.id.tvAnsweredInfo);
        TextView result = findViewById(R.id.textResult);

        // getExtras() returns null when the intent has no extras, so this screen must be launched
        // with the four keys read below.
        Bundle b = getIntent().getExtras();
        int score = b.getInt("score");
        int totalQs = b.getInt("totalQs");
        myAnswers = b.getStringArrayList("myAnsList");
        setName = b.getString("set");

        info.setText("Anda telah menjawab " + score + " daripada " + totalQs + " soalan dengan betul!");
        // The cast makes the division floating point: 7 of 9 shows "77.77778%". With totalQs 0 the
        // float division yields Infinity, or NaN when the score is also 0.
        float percentage = (float) score * 100 / totalQs;
        result.setText(percentage + "%");

        Button btnDone = findViewById(R.id.btnDone);
        btnDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        Button btnViewAnswer = findViewById(R.id.btnViewAnswer);
        btnViewAnswer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent answerIntent = new Intent(ResultActivity.this, ViewAnswerActivity.class);
                // The answer list and set name are passed on unchanged so that ViewAnswerActivity
                // sees the same data this screen received.
                answerIntent.putStringArrayListExtra("myAnsList", myAnswers);
                answerIntent.putExtra("set", setName);
                startActivity(answerIntent);
            }
        });
    }

    @Override
    protected void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
