/*
 * Shows one question read-only, marking whether the stored answer was right, and lets premium
 * users bookmark it. onCreate loads ads unless they are disabled, binds the views, fills the
 * question and four options from intent extras, and colours the correct option and any wrong pick.
 * Bookmark state is read through BookmarkStore over StatsDatabase, and the menu switches between
 * add and delete. Bookmark actions need either "isAdsDisabled" or "isRedeem", the second being set
 * by RedeemActivity. Otherwise they open UpgradeActivity.
 */
package info.garriren.tatabahasa;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class ReviewActivity extends AppCompatActivity {

    private FrameLayout adContainer;
    private AdView adView;
    private TextView questionView, answerView;
    private Button nextButton;
    private RadioButton radioOptionA, radioOptionB, radioOptionC, radioOptionD;
    private BookmarkStore bookmarks;
    /**
     * Both flags are read once in onCreate; a purchase made elsewhere takes effect only when the
     * activity is created again.
     */
    private boolean isRedeemed, adsDisabled;
    InterstitialAd interstitialAd;
    private String questionText, optionA, optionB, optionC, optionD, correctAnswer;
    private Toolbar toolbar;


    private AdSize computeAdSize() {
        // Ad width in dp, taken from the display width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;
        int adWidth = (int) (widthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(ReviewActivity.this, adWidth);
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

    /**
     * The shared layout has navigation buttons, but only one question is reviewed here, so both
     * are hidden.
     */
    public void bindViews() {
        questionView = findViewById(R.id.tvQuestion);
        radioOptionA = findViewById(R.id.radio0);
        radioOptionB = findViewById(R.id.radio1);
        radioOptionC = findViewById(R.id.radio2);
        radioOptionD = findViewById(R.id.radio3);
        answerView = findViewById(R.id.showanswer);
        nextButton = findViewById(R.id.btnNext);
        nextButton.setVisibility(View.GONE);
        Button prevButton = findViewById(R.id.btnPrev);
        prevButton.setVisibility(View.GONE);
    }

    @Override
    public void onBackPressed() {
        // interstitialAd is created only when ads are enabled, so the adsDisabled check also keeps
        // it from being used while null.
        if (!adsDisabled) {
            if (interstitialAd.isLoaded()) {
                interstitialAd.show();
            }
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_concept);

        SharedPreferences appPrefs = getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
        adsDisabled = appPrefs.getBoolean("isAdsDisabled", false);
        isRedeemed = appPrefs.getBoolean("isRedeem", false);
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
            loadInterstitial();
        }

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        bindViews();

        Bundle b = getIntent().getExtras();
        questionText = b.getString("question");
        optionA = b.getString("optA");
        optionB = b.getString("optB");
        optionC = b.getString("optC");
        optionD = b.getString("optD");
        correctAnswer = b.getString("answer");
        // answered is compared with the raw option strings, before any HTML rendering, so it must
        // match an option's text exactly.
        final String answered = b.getString("answered");

        questionView.setText(Html.fromHtml(questionText));
        radioOptionA.setText(Html.fromHtml(optionA));
        radioOptionB.setText(Html.fromHtml(optionB));
        radioOptionC.setText(Html.fromHtml(optionC));
        radioOptionD.setText(Html.fromHtml(optionD));

        // Prints the correct mark only when the answered text equals both one option and the
        // correct answer. If answered matches no option, for example when it is null, answerView
        // is left unchanged and only the correct option is highlighted.
        if ((optionA.equals(correctAnswer) && optionA.equals(answered)) ||
                (optionB.equals(correctAnswer) && optionB.equals(answered)) ||
                (optionC.equals(correctAnswer) && optionC.equals(answered)) ||
                (optionD.equals(correctAnswer) && optionD.equals(answered)))
            answerView.setText(Html.fromHtml("<font color='#4caf50'>Betul!</font>"));

        // The else-if chain highlights only the first option whose text equals correctAnswer, so
        // with duplicate option texts the later ones stay plain.
        if (optionA.equals(correctAnswer)) {
            radioOptionA.setBackgroundColor(Color.parseColor("#4caf50"));
        } else if (optionB.equals(correctAnswer)) {
            radioOptionB.setBackgroundColor(Color.parseColor("#4caf50"));
        } else if (optionC.equals(correctAnswer)) {
            radioOptionC.setBackgroundColor(Color.parseColor("#4caf50"));
        } else if (optionD.equals(correctAnswer)) {
            radioOptionD.setBackgroundColor(Color.parseColor("#4caf50"));
        }

        // A wrong pick gets the wrong mark and its own background; the correct option keeps the
        // colour set above, so both are visible.
        if (optionA.equals(answered) && !optionA.equals(correctAnswer)) {
            answerView.setText(Html.fromHtml("<font color='#f44336'>Salah!</font>"));
            radioOptionA.setBackgroundColor(Color.parseColor("#f44336"));
        } else if (optionB.equals(answered) && !optionB.equals(correctAnswer)) {
            answerView.setText(Html.fromHtml("<font color='#f44336'>Salah!</font>"));
            radioOptionB.setBackgroundColor(Color.parseColor("#f44336"));
        } else if (optionC.equals(answered) && !optionC.equals(correctAnswer)) {
            answerView.setText(Html.fromHtml("<font color='#f44336'>Salah!</font>"));
            radioOptionC.setBackgroundColor(Color.parseColor("#f44336"));
        } else if (optionD.equals(answered) && !optionD.equals(correctAnswer)) {
            answerView.setText(Html.fromHtml("<font color='#f44336'>Salah!</font>"));
            radioOptionD.setBackgroundColor(Color.parseColor("#f44336"));
        }

        RadioGroup radioGroup = findViewById(R.id.radioGroup1);
        // Every option is disabled so the review cannot change the recorded choice.
        for (int j = 0; j < radioGroup.getChildCount(); j++) {
            radioGroup.getChildAt(j).setEnabled(false);
        }

        StatsDatabase helper = new StatsDatabase(getBaseContext());
        // Created last in onCreate, before the options menu is built, because onCreateOptionsMenu
        // queries it.
        bookmarks = new BookmarkStore(helper);

    }

    @Override
    protected void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menuq, menu);
        MenuItem item;
        // Only one of the two items stays visible. Add is hidden for a premium user whose question
        // is already bookmarked; in every other case delete is hidden, so non-premium users only
        // see add, which leads to the upgrade screen.
        if ((adsDisabled || isRedeemed) && bookmarks.isBookmarked(questionText))
            item = menu.findItem(R.id.addbook);
        else
            item = menu.findItem(R.id.deletebook);
        item.setVisible(false);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.addbook) {

            if (adsDisabled || isRedeemed) {
                // invalidateOptionsMenu rebuilds the menu, so after adding the item switches from
                // add to delete, and back again after deleting.
                bookmarks.addBookmark(questionText, correctAnswer, optionA, optionB, optionC, optionD);
                invalidateOptionsMenu();
            } else {
                startActivity(new Intent(this, UpgradeActivity.class));
            }
        }

        if (id == R.id.deletebook) {

            if (adsDisabled || isRedeemed) {
                bookmarks.deleteBookmark(questionText);
                invalidateOptionsMenu();
            } else {
                startActivity(new Intent(this, UpgradeActivity.class));
            }
            // The delete branch returns early, while add and home continue to the superclass
            // handler.
            return true;
        }

        if (id == android.R.id.home) {
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }
}
