/*
 * Hosts the app's HTML pages from the assets folder in a WebView with a toolbar, and adds an
 * adaptive banner ad unless the "isAdsDisabled" preference is set. The preference also decides the
 * start page: index.html without ads, index_free.html with them. AppWebViewClient routes link
 * clicks to other activities, to an external viewer or back into the WebView. After every page it
 * updates the up arrow and rebuilds the menu, which shows the bookmark item only on pages whose
 * URL contains "exercise". onResume checks the preference again, so ads turned off on another
 * screen take effect here.
 */
package info.garriren.tatabahasa;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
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
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class MainActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.web);
        SharedPreferences prefs = getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
        adsDisabled = prefs.getBoolean("isAdsDisabled", false);
        // The completion callback is empty, so ad loading below goes ahead without waiting for
        // initialization.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initialization_status) {
            }
        });
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        webView = findViewById(R.id.guideView);
        // The client is set before any loadUrl call, so every later link click goes through
        // shouldOverrideUrlLoading.
        webView.setWebViewClient(new AppWebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        adContainer = findViewById(R.id.adView);
        if(adsDisabled) {
            adContainer.setVisibility(View.GONE);
            webView.loadUrl("file:///android_asset/index.html");
        } else  {
            // The AdView is created only in this branch, and loadAd is called only here.
            adView = new AdView(this);
            adView.setAdUnitId(getString(R.string.ad_id));
            adContainer.addView(adView);
            loadAd();
            webView.loadUrl("file:///android_asset/index_free.html");
        }
    }
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu, menu);
        return true;
    }
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first walks the WebView's history and falls back to the default handling only when
        // there is no earlier page.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    public boolean onOptionsItemSelected(MenuItem menuItem){
        switch (menuItem.getItemId()) {
            case android.R.id.home: {
                webView.goBack();
                break;
            }
            case R.id.about:{
                webView.loadUrl("file:///android_asset/about.html");
                break;
            }
            case R.id.bookmarked_words:{
                // Bookmarks open only when ads were disabled at creation time, and otherwise the
                // user is sent to the upgrade screen. This last case falls through to the shared
                // return.
                if(adsDisabled) {
                    Intent i = new Intent(MainActivity.this, BookActivity.class);
                    startActivity(i);
                }
                else{
                    Intent i = new Intent(MainActivity.this, UpgradeActivity.class);
                    startActivity(i);
                }
            }
        }
        return super.onOptionsItemSelected(menuItem);
    }
    public boolean onPrepareOptionsMenu(Menu menu){
        // onPageFinished calls invalidateOptionsMenu, so this check runs again after every page
        // load.
        if (!webView.getUrl().contains("exercise")){
            menu.findItem(R.id.bookmarked_words).setVisible(false);
        }
        return super.onPrepareOptionsMenu(menu);
    }
    @Override
    public void onResume(){
        super.onResume();
        SharedPreferences prefs = getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
        boolean isAdsDisabled = prefs.getBoolean("isAdsDisabled", false);
        // This also runs on the first resume right after onCreate. When ads are disabled, that
        // reloads index.html a second time.
        if(isAdsDisabled) {
            adContainer.setVisibility(View.GONE);
            webView.loadUrl("file:///android_asset/index.html");
        }
    }
    private void loadAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        AdSize adSize = buildAdSize();
        adView.setAdSize(adSize);
        adView.loadAd(adRequest);
    }
    /**
     * Converts the screen width from pixels to dp for the adaptive banner. For example, 1080 px at
     * density 2.625 gives 411.4, which is truncated to 411.
     */
    private AdSize buildAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;
        int adWidth = (int) (widthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }
    public class AppWebViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView webView, String url){
            // Both index.html and index_free.html contain "index", so either start page hides the
            // up arrow.
            if (url.contains("index")){
                getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            }
            else{
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            }
            invalidateOptionsMenu();
            super.onPageFinished(webView, url);
        }
        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            Intent intent;
            // The checks run in order, and "http" also matches "https" links. Returning true tells
            // the WebView not to load the URL itself.
            if (url.startsWith("http")) {
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            }else if (url.startsWith("exe")) {
                intent = new Intent(MainActivity.this, ExcerciseActivity.class);
            }else if (url.startsWith("ads")) {
                intent = new Intent(MainActivity.this, UpgradeActivity.class);
                intent.putExtra("item", "adsOnly");
            }
            else{
                // Any other URL is loaded into this WebView explicitly before returning false.
                webView.loadUrl(url);
                return false;
            }
            startActivity(intent);
            return true;
        }
    }
    private FrameLayout adContainer;
    private AdView adView;
    private WebView webView;
    private Toolbar toolbar;
    private boolean adsDisabled;
}
