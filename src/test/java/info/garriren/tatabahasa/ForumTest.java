/*
 * Robolectric tests for signing in to the forum and spending its points on unlocks. They run
 * against a ForumServer that is started before each test with one account whose id is 101. logIn
 * and signedIn drive LoginActivity and wait for its asynchronous reply, and redeem waits for the
 * unlock flag written to MyPrefsFile, so the assertions only run once the background work has
 * finished.
 */
package info.garriren.tatabahasa;

import static info.garriren.tatabahasa.Screens.launch;
import static info.garriren.tatabahasa.Screens.next;
import static info.garriren.tatabahasa.Screens.text;
import static info.garriren.tatabahasa.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import forum.ForumServer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ForumTest {
    private static final String EMAIL = "guru@contoh.my";
    private ForumServer forum;

    @Before
    public void startForum() throws Exception {
        // The account is added before routeHosts is called, and the server is stopped after each
        // test, so every test gets its own fresh server.
        forum = new ForumServer();
        forum.addAccount(EMAIL, "rahsia123", "101", "Baucar buku RM10", "书券10令吉");
        forum.routeHosts();
    }

    @After
    public void stopForum() {
        forum.stop();
    }

    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
    }

    private static void logIn(LoginActivity login, String email, String password, String toast) throws Exception {
        ((EditText) login.findViewById(R.id.email)).setText(email);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        // Clearing earlier toasts ensures the latest toast comes from this click. The wait ends on
        // either a toast or a started screen; a successful login shows no toast, so its expected
        // text is null.
        ShadowToast.reset();
        login.findViewById(R.id.btnLogin).performClick();
        waitFor(() -> ShadowToast.shownToastCount() > 0 || shadowOf(login).peekNextStartedActivity() != null);
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void loginSwitchesCommunityChecksAnswersAndOpensPages() throws Exception {
        LoginActivity login = launch(LoginActivity.class);
        // The community label moves on at each press and the choice is stored under qa: eTanya,
        // then eWenda e问答, then Hi! Cikgu.
        assertEquals("eTanya", text(login, R.id.qa));
        login.findViewById(R.id.btnChange).performClick();
        assertEquals("eWenda e问答", text(login, R.id.qa));
        assertEquals("eWenda e问答", prefs().getString("qa", null));
        login.findViewById(R.id.btnChange).performClick();
        assertEquals("Hi! Cikgu", prefs().getString("qa", null));

        // An empty password, a wrong password and an unknown email each give their own toast. The
        // right pair then starts RedeemActivity and stores the email and the id.
        logIn(login, EMAIL, "", login.getString(R.string.enter));
        logIn(login, EMAIL, "salah", login.getString(R.string.incorrect));
        logIn(login, "tiada@contoh.my", "rahsia123", login.getString(R.string.notfound));
        logIn(login, EMAIL, "rahsia123", null);
        assertEquals(RedeemActivity.class.getName(), next(login).getComponent().getClassName());
        assertEquals(EMAIL, prefs().getString("email", null));
        assertEquals("101", prefs().getString("id", null));

        login.findViewById(R.id.btnLinkToRegisterScreen).performClick();
        assertEquals(Uri.parse("https://teacher-qa.example/register"), next(login).getData());
        login.findViewById(R.id.btnLinkToForget).performClick();
        assertEquals(Uri.parse("https://teacher-qa.example/forgot"), next(login).getData());
        // With the server stopped, the same valid login reports a connection problem.
        forum.stop();
        logIn(login, EMAIL, "rahsia123", login.getString(R.string.checkconnection));
    }

    /** Signs in through LoginActivity and opens the RedeemActivity that it starts, once the points show. */
    private static RedeemActivity signedIn(String points) throws Exception {
        LoginActivity login = launch(LoginActivity.class);
        logIn(login, EMAIL, "rahsia123", null);
        RedeemActivity redeem = launch(next(login));
        // Points arrive after the screen opens, so the wait polls the cpoint text before
        // returning.
        waitFor(() -> points.equals(text(redeem, R.id.cpoint)));
        assertEquals(points, text(redeem, R.id.cpoint));
        return redeem;
    }

    private static void redeem(RedeemActivity redeem, int option, String flag) throws Exception {
        assertTrue(redeem.findViewById(option).isEnabled());
        redeem.findViewById(option).performClick();
        redeem.findViewById(R.id.submitButton).performClick();
        // The flag appears asynchronously, so the test waits for it instead of checking at once.
        waitFor(() -> prefs().getBoolean(flag, false));
        assertTrue(flag, prefs().getBoolean(flag, false));
    }

    @Test
    public void redeemShowsPointsAndSpendsThemOnUnlocks() throws Exception {
        // Opening RedeemActivity while signed out sends the user to LoginActivity.
        Activity nobody = launch(RedeemActivity.class);
        assertEquals(LoginActivity.class.getName(), next(nobody).getComponent().getClassName());

        // With 0 points, the hint linking to the forum is shown, submitting gives the
        // not-enough-points toast, and the first option stays disabled.
        RedeemActivity poor = signedIn("0");
        assertEquals(EMAIL, text(poor, R.id.email));
        assertEquals("Baucar buku RM10", text(poor, R.id.reward));
        assertEquals(View.VISIBLE, poor.findViewById(R.id.hintPoint).getVisibility());
        poor.findViewById(R.id.hintPoint).performClick();
        assertEquals(Uri.parse("https://forum-my.example/"), next(poor).getData());
        poor.findViewById(R.id.submitButton).performClick();
        assertEquals("Mata (bonus point) anda tidak mencukupi!", ShadowToast.getTextOfLatestToast());
        assertFalse(poor.findViewById(R.id.firstRadioButton).isEnabled());

        forum.givePoints("101", 300);
        RedeemActivity rich = signedIn("300");
        // 300 points buy the first option, set xTraOne and are all spent; confirming the dialog
        // then restarts MainActivity with a cleared task.
        redeem(rich, R.id.firstRadioButton, "xTraOne");
        assertEquals(0, forum.points("101"));
        AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
        done.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling runs whatever the dialog click posted to the main looper before the next started
        // intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent restart = next(rich);
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);

        forum.givePoints("101", 500);
        // 500 points buy the second option and set isRedeem, after which the exercise screen shows
        // the full page and its bookmarks menu opens BookActivity.
        redeem(signedIn("500"), R.id.secondRadioButton, "isRedeem");
        assertEquals(0, forum.points("101"));
        Activity exercises = launch(ExcerciseActivity.class);
        assertEquals("file:///android_asset/exercise.html", Screens.page(exercises));
        shadowOf(exercises).clickMenuItem(R.id.bookmarked_words);
        assertEquals(BookActivity.class.getName(), next(exercises).getComponent().getClassName());

        // Logging out clears the stored email and returns to LoginActivity.
        shadowOf(rich).clickMenuItem(R.id.logout);
        assertNull(prefs().getString("email", null));
        assertEquals(LoginActivity.class.getName(), next(rich).getComponent().getClassName());
    }
}
