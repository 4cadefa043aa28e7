/*
 * Robolectric tests for the home and exercise screens: which asset page each loads, where their
 * links and menu items lead, and how buying the full page or ad removal changes them. The Screens
 * helpers launch activities, tap WebView links and read the next started intent. ShadowWebView
 * keeps no history of its own, so the tests push the entries a real WebView would record.
 */
package info.garriren.tatabahasa;

import static info.garriren.tatabahasa.Screens.launch;
import static info.garriren.tatabahasa.Screens.next;
import static info.garriren.tatabahasa.Screens.page;
import static info.garriren.tatabahasa.Screens.tapLink;
import static info.garriren.tatabahasa.Screens.toolbar;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    private static final String ASSETS = "file:///android_asset/";

    @Test
    public void homeShowsFreePageWithBannerAboutBackAndUp() {
        MainActivity home = launch(MainActivity.class);
        WebView webView = home.findViewById(R.id.guideView);
        // Without any purchase, the home screen loads index_free.html and places an AdView inside
        // the banner container.
        assertEquals(ASSETS + "index_free.html", webView.getUrl());
        FrameLayout banner = home.findViewById(R.id.adView);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertTrue(banner.getChildAt(0) instanceof AdView);

        // the page loads and history that a real WebView would report
        ShadowWebView web = shadowOf(webView);
        web.performSuccessfulPageLoadClientCallbacks();
        web.pushEntryToHistory(ASSETS + "index_free.html");
        // The About menu item loads about.html and turns on the Up arrow.
        shadowOf(home).clickMenuItem(R.id.about);
        web.pushEntryToHistory(ASSETS + "about.html");
        assertEquals(ASSETS + "about.html", webView.getUrl());
        assertTrue(upShown(home));
        // Back steps the WebView to the previously pushed entry instead of leaving the screen.
        home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(ASSETS + "index_free.html", webView.getUrl());
        // Tapping the home page link hides the Up arrow again.
        tapLink(home, ASSETS + "index.html");
        assertFalse(upShown(home));
    }

    private static boolean upShown(AppCompatActivity activity) {
        // Idling runs pending main-looper work, so the action bar options read here are current.
        shadowOf(Looper.getMainLooper()).idle();
        return (activity.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0;
    }

    @Test
    public void homeLinksOpenScreensBrowserOrPage() {
        MainActivity home = launch(MainActivity.class);
        // App schemes such as exe: and ads: are handled by starting screens, with the ads link
        // asking UpgradeActivity for adsOnly. Web links go to ACTION_VIEW, and an asset link
        // returns false so that the WebView loads it itself.
        assertTrue(tapLink(home, "exe:latihan"));
        assertEquals(ExcerciseActivity.class.getName(), next(home).getComponent().getClassName());
        assertTrue(tapLink(home, "ads:buang"));
        Intent upgrade = next(home);
        assertEquals(UpgradeActivity.class.getName(), upgrade.getComponent().getClassName());
        assertEquals("adsOnly", upgrade.getStringExtra("item"));
        assertTrue(tapLink(home, "https://example.org/"));
        assertEquals(Intent.ACTION_VIEW, next(home).getAction());
        assertFalse(tapLink(home, ASSETS + "about.html"));
        assertEquals(ASSETS + "about.html", page(home));
    }

    @Test
    public void exercisesOpenSetsMistakesAndUnlockFullPage() throws Exception {
        ExcerciseActivity exercises = launch(ExcerciseActivity.class);
        assertEquals(ASSETS + "exercise_free.html", page(exercises));
        tapLink(exercises, "ques:kata_kerja");
        Intent quiz = next(exercises);
        assertEquals(ConceptActivity.class.getName(), quiz.getComponent().getClassName());
        assertEquals("kata_kerja", quiz.getStringExtra("set"));
        // Without a purchase the mistakes link still opens MistakeActivity, but the bookmarks menu
        // leads to UpgradeActivity.
        tapLink(exercises, "mistake:senarai");
        assertEquals(MistakeActivity.class.getName(), next(exercises).getComponent().getClassName());
        shadowOf(exercises).clickMenuItem(R.id.bookmarked_words);
        assertEquals(UpgradeActivity.class.getName(), next(exercises).getComponent().getClassName());

        tapLink(exercises, "moreq:semua");
        // The full-page link starts UpgradeActivity for a result, with request code 1 and item
        // one.
        IntentForResult more = shadowOf(exercises).getNextStartedActivityForResult();
        assertEquals(1, more.requestCode);
        assertEquals("one", more.intent.getStringExtra("item"));
        UpgradeActivity upgrade = launch(more.intent);
        upgrade.findViewById(R.id.btnBuy).performClick();
        // Clicking Buy on its own leaves the screen open, because the purchase counts as unpaid.
        assertFalse("unpaid: nothing unlocks", upgrade.isFinishing());
        Screens.buyPaid(upgrade);
        assertTrue(upgrade.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(upgrade).getResultCode());
        // Delivering RESULT_OK switches the open screen to exercise.html, and a new launch shows
        // it too, so the unlock outlives the screen.
        shadowOf(exercises).receiveResult(more.intent, Activity.RESULT_OK, null);
        assertEquals(ASSETS + "exercise.html", page(exercises));
        assertEquals(ASSETS + "exercise.html", page(launch(ExcerciseActivity.class)));
    }

    @Test
    public void bookmarksMenuOpensBookmarksOnceAdsAreRemoved() throws Exception {
        // After ad removal, the exercise screen hides its banner and its bookmarks menu opens
        // BookActivity.
        Screens.buyAdRemoval();
        ExcerciseActivity exercises = launch(ExcerciseActivity.class);
        assertEquals(View.GONE, exercises.findViewById(R.id.adView).getVisibility());
        toolbar(exercises);
        shadowOf(exercises).clickMenuItem(R.id.bookmarked_words);
        assertEquals(BookActivity.class.getName(), next(exercises).getComponent().getClassName());
    }
}
