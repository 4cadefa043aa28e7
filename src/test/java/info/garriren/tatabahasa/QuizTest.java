/*
 * Checks the kata_kerja quiz from start to finish. The exercise page's link starts the quiz
 * screen. Picking an answer colours and locks the options, and Next and Prev move through the
 * three questions. The finished quiz hands its score, total, replies and set to the result screen,
 * which opens the answer list, whose rows open a review screen. A last test reads every set the
 * exercise page links straight from the question database.
 */
package info.garriren.tatabahasa;

import static info.garriren.tatabahasa.Screens.finishQuiz;
import static info.garriren.tatabahasa.Screens.launch;
import static info.garriren.tatabahasa.Screens.next;
import static info.garriren.tatabahasa.Screens.text;
import static info.garriren.tatabahasa.Screens.withLink;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.ListView;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class QuizTest {
    /**
     * Background colours expected on the right option and on a wrong pick, compared with the views
     * as packed ARGB ints.
     */
    private static final int GREEN = Color.parseColor("#4caf50");
    private static final int RED = Color.parseColor("#f44336");

    /**
     * Reads a view's solid background colour; the cast throws ClassCastException if that
     * background is not a ColorDrawable.
     */
    private static int colour(Activity activity, int id) {
        return ((ColorDrawable) activity.findViewById(id).getBackground()).getColor();
    }

    /**
     * performClick runs the view's click handling at once, as a tap would, with no touch events.
     */
    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    @Test
    public void quizLocksColoursRecordsAndPagesBack() throws Exception {
        // withLink taps the exercise page's link for the set, and launch starts the quiz activity
        // that the tap asked for.
        ConceptActivity quiz = launch(next(withLink(ExcerciseActivity.class, "ques:kata_kerja")));
        assertEquals("Soalan 1 daripada 3", text(quiz, R.id.tvNumberOfQuestions));
        // Option 1 is right for question 1, so it turns green, shows Betul! and disables the other
        // options.
        click(quiz, R.id.radio1);
        assertEquals(GREEN, colour(quiz, R.id.radio1));
        assertEquals("Betul!", text(quiz, R.id.showanswer));
        assertFalse(quiz.findViewById(R.id.radio0).isEnabled());
        // The first Next moves to question 2; the second, with nothing picked there yet, must
        // leave the count at 2.
        click(quiz, R.id.btnNext);
        click(quiz, R.id.btnNext);
        assertEquals("no choice, no move", "Soalan 2 daripada 3", text(quiz, R.id.tvNumberOfQuestions));
        // A wrong pick turns red, and the right option, radio3, turns green beside it.
        click(quiz, R.id.radio0);
        assertEquals(RED, colour(quiz, R.id.radio0));
        assertEquals(GREEN, colour(quiz, R.id.radio3));
        assertEquals("Salah!", text(quiz, R.id.showanswer));
        click(quiz, R.id.btnNext);

        // Going back shows question 2 as it was answered: its colours and its lock stay.
        click(quiz, R.id.btnPrev);
        assertEquals("Soalan 2 daripada 3", text(quiz, R.id.tvNumberOfQuestions));
        assertEquals(RED, colour(quiz, R.id.radio0));
        assertFalse(quiz.findViewById(R.id.radio3).isEnabled());
        click(quiz, R.id.btnNext);
        assertEquals("Soalan 3 daripada 3", text(quiz, R.id.tvNumberOfQuestions));
        // Question 3 has no answer yet, so its options are still enabled.
        assertTrue(quiz.findViewById(R.id.radio0).isEnabled());
        click(quiz, R.id.radio0);
        click(quiz, R.id.btnNext);

        // Next on the last answered question starts the result screen; the score of 2 counts
        // questions 1 and 3, and myAnsList holds the picked option texts in question order.
        Intent result = next(quiz);
        assertEquals(ResultActivity.class.getName(), result.getComponent().getClassName());
        assertEquals(2, result.getIntExtra("score", -1));
        assertEquals(3, result.getIntExtra("totalQs", -1));
        assertEquals(Arrays.asList("minum", "menendang", "membaca"), result.getStringArrayListExtra("myAnsList"));
        assertEquals("kata_kerja", result.getStringExtra("set"));
    }

    /**
     * Question 2 gets the right pick radio3 but is left by Prev before Next, then gets the wrong
     * pick radio0 on return; the score is still 2, from questions 1 and 3, and the bookmark store
     * holds one mistake for question 2's text.
     */
    @Test
    public void aRightPickLeftByPrevScoresNothingForTheWrongPickMadeOnReturn() throws Exception {
        ConceptActivity quiz = launch(next(withLink(ExcerciseActivity.class, "ques:kata_kerja")));
        click(quiz, R.id.radio1);
        click(quiz, R.id.btnNext);
        click(quiz, R.id.radio3);
        click(quiz, R.id.btnPrev);
        click(quiz, R.id.btnNext);
        click(quiz, R.id.radio0);
        click(quiz, R.id.btnNext);
        click(quiz, R.id.radio0);
        click(quiz, R.id.btnNext);

        assertEquals(2, next(quiz).getIntExtra("score", -1));
        assertEquals(1, new BookmarkStore(new StatsDatabase(RuntimeEnvironment.getApplication()))
                .getMistakeCount("Yang manakah kata kerja tak transitif?"));
    }

    @Test
    public void resultScoresAndOpensAnswers() throws Exception {
        // finishQuiz(1, 0, 0) picks radio1, radio0 and radio0, pressing Next after each: right,
        // wrong, right, as in the first test.
        ResultActivity result = launch(finishQuiz(1, 0, 0));
        assertEquals("Anda telah menjawab 2 daripada 3 soalan dengan betul!", text(result, R.id.tvAnsweredInfo));
        // The percentage prints with float precision: 2 of 3 gives 66.666664, the float nearest
        // 200/3.
        assertEquals("66.666664%", text(result, R.id.textResult));
        click(result, R.id.btnViewAnswer);
        Intent answers = next(result);
        assertEquals(ViewAnswerActivity.class.getName(), answers.getComponent().getClassName());
        assertEquals(Arrays.asList("minum", "menendang", "membaca"), answers.getStringArrayListExtra("myAnsList"));
        assertEquals("kata_kerja", answers.getStringExtra("set"));
        click(result, R.id.btnDone);
        assertTrue(result.isFinishing());
    }

    /** The answer list of a quiz answered right, wrong, right, as the result screen opens it. */
    private static ViewAnswerActivity answerList() throws Exception {
        ResultActivity result = launch(finishQuiz(1, 0, 0));
        click(result, R.id.btnViewAnswer);
        return launch(next(result));
    }

    @Test
    public void answerListShowsRepliesAndOpensReview() throws Exception {
        ViewAnswerActivity answers = answerList();
        ListView list = answers.findViewById(R.id.lvQsAns);
        assertEquals(3, list.getAdapter().getCount());
        // Robolectric lays out no list rows until populateItems runs; without it getChildAt(1)
        // finds no row.
        shadowOf(list).populateItems();
        // Row 1 is question 2, answered menendang where tidur was right.
        assertEquals("Jawapan anda: menendang\nJawapan betul: tidur", Screens.text(list.getChildAt(1), R.id.mist));
        // Clicking row 1 starts the review screen with the question, the right answer, the reply
        // and the options as extras; here tidur is option D.
        shadowOf(list).performItemClick(1);
        Intent review = next(answers);
        assertEquals(ReviewActivity.class.getName(), review.getComponent().getClassName());
        assertEquals("Yang manakah kata kerja tak transitif?", review.getStringExtra("question"));
        assertEquals("tidur", review.getStringExtra("answer"));
        assertEquals("menendang", review.getStringExtra("answered"));
        assertEquals("tidur", review.getStringExtra("optD"));
    }

    @Test
    public void reviewColoursTheReplyAndLocks() throws Exception {
        ViewAnswerActivity answers = answerList();
        ListView list = answers.findViewById(R.id.lvQsAns);
        // Each item click starts a new intent, and each is launched here as its own review screen.
        shadowOf(list).performItemClick(1);
        ReviewActivity wrong = launch(next(answers));
        // For the wrong reply, the right option D shows green, the picked option A shows red, and
        // the options are locked.
        assertEquals(GREEN, colour(wrong, R.id.radio3));
        assertEquals(RED, colour(wrong, R.id.radio0));
        assertEquals("Salah!", text(wrong, R.id.showanswer));
        assertFalse(wrong.findViewById(R.id.radio0).isEnabled());
        shadowOf(list).performItemClick(0);
        ReviewActivity right = launch(next(answers));
        assertEquals(GREEN, colour(right, R.id.radio1));
        assertEquals("Betul!", text(right, R.id.showanswer));
    }

    @Test
    public void everyLinkedSetHoldsQuestionsWithTheirAnswerAmongTheOptions() throws Exception {
        QuestionDatabase database = new QuestionDatabase(RuntimeEnvironment.getApplication());
        database.open();
        try (InputStream page = RuntimeEnvironment.getApplication().getAssets().open("exercise.html")) {
            // Each ques: link on the page names a set; \w+ stops at the first character that is
            // not a letter, digit or underscore, so ques:kata_kerja yields kata_kerja. A set
            // linked twice is checked twice.
            Matcher link = Pattern.compile("ques:(\\w+)").matcher(new String(page.readAllBytes(), StandardCharsets.UTF_8));
            while (link.find()) {
                List<Question> questions = database.getQuestions(link.group(1));
                // Each set needs more than one question, and countQuestions must agree with the
                // size of the list.
                assertTrue(link.group(1), questions.size() > 1);
                assertEquals(questions.size(), database.countQuestions(link.group(1)));
                for (Question q : questions) {
                    // The answer is compared as text, so it must equal one of the four options
                    // exactly.
                    List<String> options = Arrays.asList(q.getOptA(), q.getOptB(), q.getOptC(), q.getOptD());
                    assertTrue(q.getQuestion(), options.contains(q.getAnswer()));
                }
            }
        }
    }
}
