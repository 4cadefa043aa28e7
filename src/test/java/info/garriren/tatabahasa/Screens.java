package info.garriren.tatabahasa;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import java.util.function.BooleanSupplier;

import appstore.AppStore;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Drives the app's screens in tests the way a user and Android would. */
final class Screens {
    private Screens() {
    }

    /** Starts the activity that an intent names, as Android would. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T launch(Intent intent) throws ClassNotFoundException {
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static <T extends Activity> T launch(Class<T> type) {
        return Robolectric.buildActivity(type, new Intent(RuntimeEnvironment.getApplication(), type)).setup().get();
    }

    static Intent next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    static String page(Activity activity) {
        return shadowOf((WebView) activity.findViewById(R.id.guideView)).getLastLoadedUrl();
    }

    /** Follows a link of the page shown, as a tap on it would. */
    static boolean tapLink(Activity activity, String url) {
        WebView webView = activity.findViewById(R.id.guideView);
        return shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, url);
    }

    static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    static Toolbar toolbar(Activity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        return activity.findViewById(R.id.toolbar);
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** Removes the ads the way a user does: the home page's "ads" link, then a paid purchase. */
    static void buyAdRemoval() throws Exception {
        buyPaid(launch(next(withLink(MainActivity.class, "ads:buang"))));
    }

    /** Buys on the upgrade screen while the store answers paid, which only a test's own call makes it do. */
    static void buyPaid(UpgradeActivity upgrade) {
        AppStore.setPaid(true);
        try {
            upgrade.findViewById(R.id.btnBuy).performClick();
        } finally {
            AppStore.setPaid(false);
        }
    }

    /** Answers the exercise page's set "kata_kerja" with the options picked, and returns what it starts. */
    static Intent finishQuiz(int... picks) throws Exception {
        ConceptActivity quiz = launch(next(withLink(ExcerciseActivity.class, "ques:kata_kerja")));
        for (int pick : picks) {
            quiz.findViewById(OPTIONS[pick]).performClick();
            quiz.findViewById(R.id.btnNext).performClick();
        }
        return next(quiz);
    }

    static final int[] OPTIONS = {R.id.radio0, R.id.radio1, R.id.radio2, R.id.radio3};

    static Activity withLink(Class<? extends Activity> type, String url) {
        Activity activity = launch(type);
        tapLink(activity, url);
        return activity;
    }
}
