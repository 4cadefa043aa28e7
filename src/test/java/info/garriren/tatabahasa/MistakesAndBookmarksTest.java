/*
 * Robolectric tests for the mistakes list, the bookmark menus and the bookmarks list, with results
 * read back through BookmarkStore and the list views. FIRST is the first question of the
 * kata_kerja set, and WRONG is the question that finishQuiz(1, 0, 0) gets wrong. The tests show
 * that listing mistakes works at once, while reviewing them and adding bookmarks stay locked until
 * buyAdRemoval has run.
 */
package info.garriren.tatabahasa;

import static info.garriren.tatabahasa.Screens.buyAdRemoval;
import static info.garriren.tatabahasa.Screens.finishQuiz;
import static info.garriren.tatabahasa.Screens.launch;
import static info.garriren.tatabahasa.Screens.next;
import static info.garriren.tatabahasa.Screens.text;
import static info.garriren.tatabahasa.Screens.toolbar;
import static info.garriren.tatabahasa.Screens.withLink;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MistakesAndBookmarksTest {
    private static final String FIRST = "Adik sedang ____ susu di dapur.";
    private static final String WRONG = "Yang manakah kata kerja tak transitif?";

    private static boolean bookmarked(String question) {
        // Reads the bookmarks table directly, without going through any screen.
        return new BookmarkStore(new StatsDatabase(RuntimeEnvironment.getApplication())).isBookmarked(question);
    }

    /** The first row of a list screen, as the list shows it. */
    private static View firstRow(Activity activity) {
        ListView list = activity.findViewById(R.id.lvQsAns);
        // populateItems turns the adapter's rows into child views; without it, getChildAt(0) would
        // have no row to return.
        shadowOf(list).populateItems();
        return list.getChildAt(0);
    }

    private static void assertMenuOffers(Activity activity, boolean add) {
        Menu menu = toolbar(activity).getMenu();
        // Exactly one of the two items must be visible: add while the question is not bookmarked,
        // delete while it is.
        assertEquals(add, menu.findItem(R.id.addbook).isVisible());
        assertEquals(!add, menu.findItem(R.id.deletebook).isVisible());
    }

    @Test
    public void wrongRepliesAreCountedListedAndReviewedOnceUnlocked() throws Exception {
        MistakeActivity none = launch(MistakeActivity.class);
        // With no mistakes stored, the list shows its empty view with the empty_mistake text.
        assertEquals(none.getString(R.string.empty_mistake), text(none, android.R.id.empty));
        assertEquals(View.VISIBLE, none.findViewById(android.R.id.empty).getVisibility());

        finishQuiz(1, 0, 0);
        assertEquals("Salah 1x", text(firstRow(launch(MistakeActivity.class)), R.id.mist));
        // A second run with the same wrong reply raises the count to 2 on the same single row
        // instead of adding a new row.
        finishQuiz(1, 0, 0);
        MistakeActivity mistakes = launch(MistakeActivity.class);
        View row = firstRow(mistakes);
        assertEquals(1, ((ListView) mistakes.findViewById(R.id.lvQsAns)).getAdapter().getCount());
        assertEquals("Kesalahan 1", text(row, R.id.tvQuestionsNo));
        assertEquals(WRONG, text(row, R.id.tvQuestions));
        assertEquals("Salah 2x", text(row, R.id.mist));
        // Before any purchase, tapping a mistake leads to UpgradeActivity rather than to the
        // review.
        row.findViewById(R.id.questans).performClick();
        assertEquals(UpgradeActivity.class.getName(), next(mistakes).getComponent().getClassName());

        buyAdRemoval();
        mistakes = launch(MistakeActivity.class);
        // After ad removal, the same tap opens ReviewActivity with the stored question and its
        // right answer.
        firstRow(mistakes).findViewById(R.id.questans).performClick();
        Intent review = next(mistakes);
        assertEquals(ReviewActivity.class.getName(), review.getComponent().getClassName());
        assertEquals(WRONG, review.getStringExtra("question"));
        assertEquals("tidur", review.getStringExtra("answer"));
    }

    @Test
    public void bookmarkMenusNeedUnlockThenAddAndDelete() throws Exception {
        ConceptActivity quiz = launch(next(withLink(ExcerciseActivity.class, "ques:kata_kerja")));
        assertMenuOffers(quiz, true);
        // Adding a bookmark while locked opens UpgradeActivity and stores nothing.
        shadowOf(quiz).clickMenuItem(R.id.addbook);
        assertEquals(UpgradeActivity.class.getName(), next(quiz).getComponent().getClassName());
        assertFalse(bookmarked(FIRST));

        buyAdRemoval();
        quiz = launch(next(withLink(ExcerciseActivity.class, "ques:kata_kerja")));
        // Once unlocked, each menu action shows its toast, writes the table at once and flips
        // which item is offered.
        shadowOf(quiz).clickMenuItem(R.id.addbook);
        assertEquals(quiz.getString(R.string.add_book), ShadowToast.getTextOfLatestToast());
        assertTrue(bookmarked(FIRST));
        assertMenuOffers(quiz, false);
        shadowOf(quiz).clickMenuItem(R.id.deletebook);
        assertEquals(quiz.getString(R.string.delete_book), ShadowToast.getTextOfLatestToast());
        assertFalse(bookmarked(FIRST));

        finishQuiz(1, 0, 0);
        MistakeActivity mistakes = launch(MistakeActivity.class);
        firstRow(mistakes).findViewById(R.id.questans).performClick();
        ReviewActivity review = launch(next(mistakes));
        // ReviewActivity opened from the mistakes list offers the same add and delete pair for
        // WRONG.
        assertMenuOffers(review, true);
        shadowOf(review).clickMenuItem(R.id.addbook);
        assertTrue(bookmarked(WRONG));
        assertMenuOffers(review, false);
        shadowOf(review).clickMenuItem(R.id.deletebook);
        assertFalse(bookmarked(WRONG));
    }

    @Test
    public void bookmarksListOpensReview() throws Exception {
        buyAdRemoval();
        Activity exercises = launch(ExcerciseActivity.class);
        shadowOf(exercises).clickMenuItem(R.id.bookmarked_words);
        BookActivity books = launch(next(exercises));
        // An empty bookmarks table shows the empty_book text.
        assertEquals(books.getString(R.string.empty_book), text(books, android.R.id.empty));

        // The bookmark added from the quiz appears as the first row on the next launch of the
        // list.
        ConceptActivity quiz = launch(next(withLink(ExcerciseActivity.class, "ques:kata_kerja")));
        shadowOf(quiz).clickMenuItem(R.id.addbook);
        shadowOf(exercises).clickMenuItem(R.id.bookmarked_words);
        books = launch(next(exercises));
        View row = firstRow(books);
        assertEquals(FIRST, text(row, R.id.tvQuestions));
        // Tapping the row passes the stored question, answer and options to ReviewActivity
        // unchanged; FIRST has no markup, so the listed text equals the stored text.
        shadowOf((ListView) books.findViewById(R.id.lvQsAns)).performItemClick(0);
        Intent review = next(books);
        assertEquals(ReviewActivity.class.getName(), review.getComponent().getClassName());
        assertEquals(FIRST, review.getStringExtra("question"));
        assertEquals("minum", review.getStringExtra("answer"));
        assertEquals("cantik", review.getStringExtra("optA"));
    }
}
