/*
 * Shows the exercise menu as local HTML pages in a WebView, loading either the full or the free
 * page depending on a stored flag. Custom link prefixes in those pages open a quiz set in
 * ConceptActivity, the upgrade screen or the mistakes screen, and http links open outside the app.
 * Buying the extra set through UpgradeActivity stores the flag and reloads the full page.
 */
package info.garriren.tatabahasa;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class ExcerciseActivity extends AppCompatActivity {
    private AdView adView;
    private FrameLayout adContainer;
    private boolean adsDisabled;
    private boolean redeemed;

    private WebView webView;
    private Toolbar toolbar;

    /**
     * Request code 1 is the "moreq" upgrade launched below; on success the full page loads now and
     * the stored flag makes later launches load it as well.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            webView.loadUrl("file:///android_asset/exercise.html");
            SharedPreferences sharedPreferences = getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean("xTraOne", true);
            editor.apply();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.web);
        SharedPreferences preferences = getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
        adsDisabled = preferences.getBoolean("isAdsDisabled", false);
        redeemed = preferences.getBoolean("isRedeem", false);
        // False by default, so the free exercise page loads until the upgrade result sets it.
        boolean xTraFlag = preferences.getBoolean("xTraOne", false);
        adContainer = findViewById(R.id.adView);

        if (adsDisabled) {
            adContainer.setVisibility(View.GONE);
        } else {
            adView = new AdView(this);
            adView.setAdUnitId(getString(R.string.ad_id));
            adContainer.addView(adView);
            loadBannerAd();
        }

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        webView =  findViewById(R.id.guideView);
        // JavaScript is enabled for the asset pages, and the client below handles their custom
        // links.
        webView.setWebViewClient(new ExerciseWebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        if (xTraFlag)
            webView.loadUrl("file:///android_asset/exercise.html");
        else
            webView.loadUrl("file:///android_asset/exercise_free.html");
    }

    private AdSize createAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        int adWidth = (int) (widthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    private void loadBannerAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        AdSize adSize = createAdSize();
        adView.setAdSize(adSize);
        // Start loading the ad in the background.
        adView.loadAd(adRequest);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu, menu);
        return true;
    }

    /**
     * About loads the about page into the same WebView; the bookmarked words item opens
     * BookActivity for unlocked users and UpgradeActivity otherwise.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent;
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        } else if (item.getItemId() == R.id.about) {
            webView.loadUrl("file:///android_asset/about.html");
        } else if (item.getItemId() == R.id.bookmarked_words) {
            if (adsDisabled || redeemed) {
                intent = new Intent(ExcerciseActivity.this, BookActivity.class);
            } else {
                intent = new Intent(ExcerciseActivity.this, UpgradeActivity.class);
            }
            startActivity(intent);
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Hides the banner if ads were disabled while this activity was in the background.
     */
    @Override
    public void onResume() {
        super.onResume();
        SharedPreferences preferences = getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
        boolean isDisabled = preferences.getBoolean("isAdsDisabled", false);
        if (isDisabled) {
            adContainer.setVisibility(View.GONE);
        }
    }

    public class ExerciseWebViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            // Pages whose URL contains "index" hide the up arrow; every other page shows it.
            if(url.contains("index")){
                getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            }else {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            }
            invalidateOptionsMenu();
            super.onPageFinished(view, url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // http and https links open in an external viewer.
            if(url.startsWith("http")){
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(intent);
                return true;
            }else if(url.startsWith("ques:")){
                // "ques:" is 5 characters, so "ques:set1" gives the set name "set1" for
                // ConceptActivity.
                String set=url.substring(5);//extract the set name after the "ques:" prefix
                Intent intent=new Intent(ExcerciseActivity.this, ConceptActivity.class);
                intent.putExtra("set",set);
                startActivity(intent);
                return true;
            }else if(url.startsWith("moreq")){
                Intent intent = new Intent(ExcerciseActivity.this, UpgradeActivity.class);
                intent.putExtra("item","one");
                startActivityForResult(intent,1);
                return true;
            }else if(url.startsWith("mistake")){
                    Intent intent = new Intent(ExcerciseActivity.this, MistakeActivity.class);
                    startActivity(intent);
                    return true;
            }
            // Any other URL is loaded into this WebView.
            view.loadUrl(url);
            return false;
        }

    }

}
