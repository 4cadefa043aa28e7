/*
 * Runs a quiz over one named question set: it loads the set's questions from QuestionDatabase,
 * shows them one at a time as four radio options, marks each tap green or red at once, and adds to
 * the score when the Next button is pressed. Every answered question's chosen option text goes
 * into answers in question order, and each wrong answer is logged through BookmarkStore as a
 * mistake. questionIndex, displayedNumber, reviewing and answered together let the Prev and Next
 * buttons step back through earlier questions read-only and then return to the live one. When the
 * last question is answered, the score, question count, answers and set name go to ResultActivity.
 * Banner and interstitial ads appear unless the stored ads flag is set; bookmarking needs that
 * flag or the redeem flag, and otherwise opens UpgradeActivity.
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
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity that owns one quiz session; all its state lives in the fields below and is lost when
 * the activity finishes.
 */
public class ConceptActivity extends AppCompatActivity {
    private AdView adView;
    private FrameLayout adContainer;
    /**
     * Interstitial shown on Prev taps; it stays null when ads are disabled, which is why the Prev
     * handler tests adsDisabled before touching it.
     */
    InterstitialAd interstitialAd;
    /**
     * Either this flag or redeemed unlocks the bookmark menu actions; adsDisabled is read again in
     * onResume, redeemed only in onCreate.
     */
    private boolean adsDisabled;
    private boolean redeemed;

    /**
     * Questions of the current set in display order; answers, reviewIndex and questionIndex all
     * index into this same list.
     */
    private List<Question> questions;
    private Question currentQuestion;
    private int score = 0;
    /**
     * Index of the next question to show live, so it is one past the live question:
     * showNextQuestion increments it after showing questions.get(questionIndex).
     */
    private int questionIndex = 0;
    /**
     * Index of the question shown read-only during review; Prev and Next derive it from the
     * position of currentQuestion in questions.
     */
    private int reviewIndex;
    /**
     * One-based number of the question on screen, set by both show methods; the Next handler
     * compares it with questionIndex to find where review ends.
     */
    private int displayedNumber=0;
    /**
     * True while stepping through earlier questions; Prev sets it, and the Next handler clears it
     * once review reaches the question just before the live one.
     */
    private boolean reviewing;
    private TextView questionText;
    private TextView numberLabel ;
    private TextView feedbackLabel;
    private RadioButton optionA;
    private RadioButton optionB;
    private RadioButton optionC;
    private RadioButton optionD;
    private boolean answeredCorrectly;
    private Toolbar toolbar;
    private Button nextButton;
    private Button prevButton;
    private String setName;
    /**
     * Set by any option tap and cleared by showReviewedQuestion; because a checked radio stays
     * checked during review, this flag is what tells the Next handler a fresh answer exists.
     */
    private boolean answered;
    private BookmarkStore bookmarkStore;
    private QuestionDatabase database;
    private StatsDatabase statsDatabase;
    /**
     * Chosen option strings, one per answered question, in the order of questions; entry k belongs
     * to questions.get(k).
     */
    ArrayList<String>answers;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_concept);
        // Preferences file shared with other activities; both flags default to false, which means
        // ads show and bookmarks are locked.
        SharedPreferences preferences = getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
        adsDisabled = preferences.getBoolean("isAdsDisabled", false);
        redeemed = preferences.getBoolean("isRedeem", false);
        adContainer = findViewById(R.id.adView);

        // With ads disabled no AdView or InterstitialAd is built, so adView and interstitialAd
        // stay null.
        if(adsDisabled){
            adContainer.setVisibility(View.GONE);
        }else {
            adView = new AdView(this);
            adView.setAdUnitId(getString(R.string.ad_id));
            adContainer.addView(adView);
            loadBannerAd();

            interstitialAd = new InterstitialAd(ConceptActivity.this);
            interstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
            // Reloading on close keeps an interstitial ready for the next Prev tap.
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    loadInterstitialAd();
                }
            });
            loadInterstitialAd();
        }
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        bindViews();
        // The starting intent must carry extras with a "set" string; getExtras() returns null when
        // there are none, and this call would then throw.
        setName = getIntent().getExtras().getString("set");
        database = new QuestionDatabase(this);
        database.open();
        // The set must hold at least one question, or get(0) below throws; showNextQuestion then
        // shows it and moves questionIndex to 1.
        questions = database.getQuestions(setName);
        currentQuestion = questions.get(questionIndex);
        showNextQuestion();

        // Created after the first question is drawn; it is first used by the menu and the Next
        // handler, neither of which runs before onCreate returns.
        statsDatabase=new StatsDatabase(getBaseContext());
        bookmarkStore = new BookmarkStore(statsDatabase);

        final RadioGroup radioGroup = findViewById(R.id.radioGroup1);

        // Each option handler locks all four radios so the answer can't change, colours the
        // correct option green and, if the tapped one is wrong, colours it red; only a correct tap
        // sets answeredCorrectly.
        optionA.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                answered=true;
                for(int i=0; i<radioGroup.getChildCount();i++){
                    radioGroup.getChildAt(i).setEnabled(false);
                }

                // The checks run in A, B, C, D order and the first option whose text equals the
                // answer wins; if none matches, nothing is coloured and the feedback text stays as
                // it was, though answered is still set.
                if (currentQuestion.getOptA().equals(currentQuestion.getAnswer())) {
                    optionA.setBackgroundColor(Color.parseColor("#4caf50"));
                    feedbackLabel.setText(Html.fromHtml("<font color='#4caf50'>Betul!</font>"));
                    answeredCorrectly=true;

                } else if(currentQuestion.getOptB().equals(currentQuestion.getAnswer())){
                   optionB.setBackgroundColor(Color.parseColor("#4caf50"));
                    feedbackLabel.setText(Html.fromHtml("<font color='#f44336'>Salah!</font>"));
                    optionA.setBackgroundColor(Color.parseColor("#f44336"));
                }else if(currentQuestion.getOptC().equals(currentQuestion.getAnswer())){
                    optionC.setBackgroundColor(Color.parseColor("#4caf50"));
                    feedbackLabel.setText(Html.fromHtml("<font color='#f44336'>Salah!</font>"));
                    optionA.setBackgroundColor(Color.parseColor("#f44336"));
                }else if(currentQuestion.getOptD().equals(currentQuestion.getAnswer())){
                    optionD.setBackgroundColor(Color.parseColor("#4caf50"));
                    feedbackLabel.setText(Html.fromHtml("<font color='#f44336'>Salah!</font>"));
                    optionA.setBackgroundColor(Color.parseColor("#f44336"));
                }
            }
        });

        // Same scheme as option A, with B as the tapped option that turns red when wrong.
        optionB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                answered=true;
                for(int i=0; i<radioGroup.getChildCount();i++){
                    radioGroup.getChildAt(i).setEnabled(false);
                }

                if(currentQuestion.getOptA().equals(currentQuestion.getAnswer())){
                    optionA.setBackgroundColor(Color.parseColor("#4caf50"));
                    feedbackLabel.setText(Html.fromHtml("<font color='#f44336'>Salah!</font>"));
                    optionB.setBackgroundColor(Color.parseColor("#f44336"));
                } else if (currentQuestion.getOptB().equals(currentQuestion.getAnswer())) {
                    optionB.setBackgroundColor(Color.parseColor("#4caf50"));
                    feedbackLabel.setText(Html.fromHtml("<font color='#4caf50'>Betul!</font>"));
                    answeredCorrectly=true;

                }else if(currentQuestion.getOptC().equals(currentQuestion.getAnswer())){
                    optionC.setBackgroundColor(Color.parseColor("#4caf50"));
                    feedbackLabel.setText(Html.fromHtml("<font color='#f44336'>Salah!</font>"));
                    optionB.setBackgroundColor(Color.parseColor("#f44336"));
                }else if(currentQuestion.getOptD().equals(currentQuestion.getAnswer())){
                    optionD.setBackgroundColor(Color.parseColor("#4caf50"));
                    feedbackLabel.setText(Html.fromHtml("<font color='#f44336'>Salah!</font>"));
                    optionB.setBackgroundColor(Color.parseColor("#f44336"));
                }
            }
        });

        // Same scheme as option A, with C as the tapped option.
        optionC.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                answered=true;
                for(int i=0; i<radioGroup.getChildCount();i++){
                    radioGroup.getChildAt(i).setEnabled(false);
                }

                if(currentQuestion.getOptA().equals(currentQuestion.getAnswer())){
                    optionA.setBackgroundColor(Color.parseColor("#4caf50"));
                    feedbackLabel.setText(Html.fromHtml("<font color='#f44336'>Salah!</font>"));
                    optionC.setBackgroundColor(Color.parseColor("#f44336"));
                }else if(currentQuestion.getOptB().equals(currentQuestion.getAnswer())){
                    optionB.setBackgroundColor(Color.parseColor("#4caf50"));
                    feedbackLabel.setText(Html.fromHtml("<font color='#f44336'>Salah!</font>"));
                    optionC.setBackgroundColor(Color.parseColor("#f44336"));
                } else if (currentQuestion.getOptC().equals(currentQuestion.getAnswer())) {
                    optionC.setBackgroundColor(Color.parseColor("#4caf50"));
                    feedbackLabel.setText(Html.fromHtml("<font color='#4caf50'>Betul!</font>"));
                    answeredCorrectly=true;

                }else if(currentQuestion.getOptD().equals(currentQuestion.getAnswer())){
                    optionD.setBackgroundColor(Color.parseColor("#4caf50"));
                    feedbackLabel.setText(Html.fromHtml("<font color='#f44336'>Salah!</font>"));
                    optionC.setBackgroundColor(Color.parseColor("#f44336"));
                }
            }
        });

        // Same scheme as option A, with D as the tapped option.
        optionD.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                answered=true;
                for(int i=0; i<radioGroup.getChildCount();i++){
                    radioGroup.getChildAt(i).setEnabled(false);
                }

                if(currentQuestion.getOptA().equals(currentQuestion.getAnswer())){
                    optionA.setBackgroundColor(Color.parseColor("#4caf50"));
                    feedbackLabel.setText(Html.fromHtml("<font color='#f44336'>Salah!</font>"));
                    optionD.setBackgroundColor(Color.parseColor("#f44336"));
                }else if(currentQuestion.getOptB().equals(currentQuestion.getAnswer())){
                    optionB.setBackgroundColor(Color.parseColor("#4caf50"));
                    feedbackLabel.setText(Html.fromHtml("<font color='#f44336'>Salah!</font>"));
                    optionD.setBackgroundColor(Color.parseColor("#f44336"));
                }else if(currentQuestion.getOptC().equals(currentQuestion.getAnswer())){
                    optionC.setBackgroundColor(Color.parseColor("#4caf50"));
                    feedbackLabel.setText(Html.fromHtml("<font color='#f44336'>Salah!</font>"));
                    optionD.setBackgroundColor(Color.parseColor("#f44336"));
                } else if (currentQuestion.getOptD().equals(currentQuestion.getAnswer())) {
                    optionD.setBackgroundColor(Color.parseColor("#4caf50"));
                    feedbackLabel.setText(Html.fromHtml("<font color='#4caf50'>Betul!</font>"));
                    answeredCorrectly=true;

                }
            }
        });

        // Next has two modes: with a checked radio and answered set it records the live answer and
        // moves on; otherwise it steps forward through review or returns to the live question.
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RadioGroup radioGroup = findViewById(R.id.radioGroup1);
                RadioButton answerButton = findViewById(radioGroup.getCheckedRadioButtonId());
                if (answerButton !=null && answered) {
                    // The reply is kept as the option's own string, as the review compares it with them.
                    String[] options = {currentQuestion.getOptA(), currentQuestion.getOptB(),
                            currentQuestion.getOptC(), currentQuestion.getOptD()};
                    // indexOfChild maps the checked radio to 0 to 3, which assumes the four option
                    // radios are the group's children in A to D order.
                    answers.add(options[radioGroup.indexOfChild(answerButton)]);
                    if(answeredCorrectly){
                        // answeredCorrectly is set true only by an option click and is reset here
                        // and whenever showNextQuestion shows a question to answer.
                        score++;
                        answeredCorrectly=false;

                    }else{
                        // Mistakes are keyed by the question text; the first miss stores the full
                        // question with count 1, and later misses raise the stored count by one.
                        int mistakeCount=bookmarkStore.getMistakeCount(currentQuestion.getQuestion());
                        if(mistakeCount==0){
                            bookmarkStore.addMistake(currentQuestion.getQuestion(),currentQuestion.getAnswer(),
                                    currentQuestion.getOptA(),currentQuestion.getOptB(),currentQuestion.getOptC(),
                                    currentQuestion.getOptD(),1); //first wrong answer adds the question
                        }else{
                            bookmarkStore.updateMistakeCount(currentQuestion.getQuestion(),mistakeCount+1); //update the count
                        }
                    }
                    // With 10 questions, answering the last one leaves questionIndex at 10, so 10
                    // < 10 fails and the results screen opens.
                    if (questionIndex<database.countQuestions(setName)){
                        currentQuestion=questions.get(questionIndex);
                        showNextQuestion();
                    }else{
                        Intent intent = new Intent(ConceptActivity.this,ResultActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putInt("score", score);
                        bundle.putInt("totalQs", questions.size());
                        bundle.putStringArrayList("myAnsList",answers);
                        bundle.putString("set",setName);
                        intent.putExtras(bundle);
                        startActivity(intent);
                        finish();
                    }
                } else {
                    // Example: the live question is the 5th, so questionIndex is 5; reviewing the
                    // 4th sets displayedNumber to 4, which equals 5 - 1, so this Next ends review.
                    if (displayedNumber==questionIndex-1){
                        reviewing=false;
                    }
                    if(reviewing){
                        // Still inside review: move one question forward and show it read-only
                        // with the stored answer.
                        reviewIndex=questions.indexOf(currentQuestion)+1;//show the next question locally
                        //get that question object from the list
                        currentQuestion=questions.get(reviewIndex);
                        showReviewedQuestion();
                    }else if(displayedNumber==questionIndex-1){
                        // Steps questionIndex back to the live question's index, since
                        // showNextQuestion will increment it again; the live question is shown
                        // fresh, unanswered.
                        questionIndex--;
                        if (questionIndex<database.countQuestions(setName)) {
                            currentQuestion = questions.get(questionIndex);
                            showNextQuestion();

                        }else{
                            Intent intent = new Intent(ConceptActivity.this,ResultActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putInt("score", score);
                            bundle.putInt("totalQs", questions.size());
                            bundle.putStringArrayList("myAnsList",answers);
                            bundle.putString("set",setName);
                            intent.putExtras(bundle);
                            startActivity(intent);
                            finish();
                        }
                    }
                }
            }
        });
        // Prev moves one question back and shows it read-only; from the first question it only
        // clamps the index and changes nothing on screen.
        prevButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reviewIndex=questions.indexOf(currentQuestion)-1;//previous index
                if(reviewIndex ==-1){
                    reviewIndex =0;
                }
                currentQuestion=questions.get(reviewIndex);
                // displayedNumber 1 means the first question is on screen, so there is nothing
                // earlier to review and reviewing stays as it was.
                if(displayedNumber!=1){
                    showReviewedQuestion();
                    reviewing=true;
                }
                // A loaded interstitial is shown on every Prev tap.
                if (!adsDisabled && interstitialAd.isLoaded()) {
                    interstitialAd.show();
                }
            }
        });
    }

    /**
     * Converts the screen width from pixels to dp for an adaptive anchored banner; for example,
     * 1080 px at density 2.625 gives 411 dp after truncation.
     */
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
    /**
     * Requests a new interstitial; called once at start and again after each one closes.
     */
    private void loadInterstitialAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
    }

    /**
     * Shows questions.get(reviewIndex) read-only: options disabled, correct option green and, when
     * the stored answer differs, that option red with "Salah!".
     */
    private void showReviewedQuestion() {
        displayedNumber =reviewIndex+1; //starts from zero
        numberLabel.setText("Soalan "+ displayedNumber +
                " daripada " + questions.size());
        questionText.setText(Html.fromHtml(currentQuestion.getQuestion()));
        String opta=currentQuestion.getOptA();
        String optb=currentQuestion.getOptB();
        String optc=currentQuestion.getOptC();
        String optd=currentQuestion.getOptD();
        // userAns comes from answers at the same index; review only reaches questions before the
        // live one, all of which have a stored answer.
        String ans=currentQuestion.getAnswer();
        //get user answer
        String userAns =answers.get(reviewIndex);

        optionA.setText(Html.fromHtml(opta));
        optionB.setText(Html.fromHtml(optb));
        optionC.setText(Html.fromHtml(optc));
        optionD.setText(Html.fromHtml(optd));

        optionA.setBackgroundColor(Color.TRANSPARENT);
        optionB.setBackgroundColor(Color.TRANSPARENT);
        optionC.setBackgroundColor(Color.TRANSPARENT);
        optionD.setBackgroundColor(Color.TRANSPARENT);

        // "Betul!" appears only when the stored answer matches the correct option's text.
        if((opta.equals(ans) && opta.equals(userAns))||(optb.equals(ans) && optb.equals(userAns))||
                (optc.equals(ans) && optc.equals(userAns))||(optd.equals(ans) && optd.equals(userAns))){
            //correct color
            feedbackLabel.setText(Html.fromHtml("<font color='#4caf50'>Betul!</font>"));
        }
        // Green is painted first so that the red below, applied only to a wrong choice, never
        // hides the correct option.
        if(opta.equals(ans)){
            optionA.setBackgroundColor(Color.parseColor("#4caf50"));
        }else if(optb.equals(ans)){
            optionB.setBackgroundColor(Color.parseColor("#4caf50"));
        }else if(optc.equals(ans)){
            optionC.setBackgroundColor(Color.parseColor("#4caf50"));
        }else if (optd.equals(ans)){
            optionD.setBackgroundColor(Color.parseColor("#4caf50"));
        }
        //incorrect color
        if(opta.equals(userAns) && !opta.equals(ans)){
            feedbackLabel.setText(Html.fromHtml("<font color='#f44336'>Salah!</font>"));
            optionA.setBackgroundColor(Color.parseColor("#f44336"));

        }else if(optb.equals(userAns) && !optb.equals(ans)){
            feedbackLabel.setText(Html.fromHtml("<font color='#f44336'>Salah!</font>"));
            optionB.setBackgroundColor(Color.parseColor("#f44336"));

        }else if(optc.equals(userAns) && !optc.equals(ans)){
            feedbackLabel.setText(Html.fromHtml("<font color='#f44336'>Salah!</font>"));
            optionC.setBackgroundColor(Color.parseColor("#f44336"));

        }else if(optd.equals(userAns) && !optd.equals(ans)){
            feedbackLabel.setText(Html.fromHtml("<font color='#f44336'>Salah!</font>"));
            optionD.setBackgroundColor(Color.parseColor("#f44336"));
        }

        // All radios stay disabled so a reviewed question can't be answered again.
        RadioGroup radioGroup = findViewById(R.id.radioGroup1);
        for(int i=0; i<radioGroup.getChildCount();i++){
            radioGroup.getChildAt(i).setEnabled(false);
        }
        // Clearing answered sends the next Next tap down the review branch, even though a radio is
        // still checked.
        answered=false;
        // Rebuilds the menu so the bookmark item matches the question now shown.
        invalidateOptionsMenu();
    }

    /**
     * Shows currentQuestion as a fresh, answerable question; callers must first set
     * currentQuestion to questions.get(questionIndex).
     */
    private void showNextQuestion() {
        optionA.setChecked(false);
        optionB.setChecked(false);
        optionC.setChecked(false);
        optionD.setChecked(false);

        // displayedNumber is one-based: questionIndex 0 shows "Soalan 1".
        displayedNumber =questionIndex+1; //starts from zero
        numberLabel.setText("Soalan "+ displayedNumber +
                " daripada " + questions.size());

        questionText.setText(Html.fromHtml(currentQuestion.getQuestion()));
        optionA.setText(Html.fromHtml(currentQuestion.getOptA()));
        optionB.setText(Html.fromHtml(currentQuestion.getOptB()));
        optionC.setText(Html.fromHtml(currentQuestion.getOptC()));
        optionD.setText(Html.fromHtml(currentQuestion.getOptD()));

        RadioGroup radioGroup = findViewById(R.id.radioGroup1);
        // Clearing the check makes the Next handler see no selection until an option is tapped.
        radioGroup.clearCheck();
        for(int i=0; i<radioGroup.getChildCount();i++){
            radioGroup.getChildAt(i).setEnabled(true);
        }
        optionA.setBackgroundColor(Color.TRANSPARENT);
        optionB.setBackgroundColor(Color.TRANSPARENT);
        optionC.setBackgroundColor(Color.TRANSPARENT);
        optionD.setBackgroundColor(Color.TRANSPARENT);

        feedbackLabel.setText("");
        answeredCorrectly=false;

        // Advances to the index of the next question to fetch, so questionIndex is one past the
        // question just shown.
        questionIndex++;
    }

    /**
     * Also creates the answers list, so it exists before any Next tap adds to it.
     */
    public void bindViews(){
        numberLabel = findViewById(R.id.tvNumberOfQuestions);
        questionText = findViewById(R.id.tvQuestion);
        optionA = findViewById(R.id.radio0);
        optionB = findViewById(R.id.radio1);
        optionC = findViewById(R.id.radio2);
        optionD = findViewById(R.id.radio3);
        feedbackLabel=findViewById(R.id.showanswer);
        nextButton=findViewById(R.id.btnNext);
        prevButton=findViewById(R.id.btnPrev);
        answers=new ArrayList<>();
    }

    /**
     * The bookmark state is only looked up for unlocked users; others always see the add item,
     * which leads to UpgradeActivity.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menuq, menu);
        boolean isBookmarked=false;
        if(adsDisabled || redeemed){
            isBookmarked=bookmarkStore.isBookmarked(currentQuestion.getQuestion());
        }

        if (isBookmarked) {
            menu.findItem(R.id.addbook).setVisible(false);
        } else {
            menu.findItem(R.id.deletebook).setVisible(false);
        }
        return true;
    }

    /**
     * Home acts as Back; the bookmark items save or remove currentQuestion for unlocked users and
     * open UpgradeActivity for the rest.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent;
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;

            case R.id.addbook:
                if(adsDisabled || redeemed) {
                    bookmarkStore.addBookmark(currentQuestion.getQuestion(), currentQuestion.getAnswer(),
                            currentQuestion.getOptA(), currentQuestion.getOptB(), currentQuestion.getOptC(),
                            currentQuestion.getOptD());

                    Toast.makeText(getBaseContext(), getString(R.string.add_book), Toast.LENGTH_SHORT).show();
                    // Rebuilding the menu swaps the add item for the delete item.
                    invalidateOptionsMenu();
                }else{
                    intent = new Intent(ConceptActivity.this, UpgradeActivity.class);
                    startActivity(intent);
                }
                break;

            case R.id.deletebook:
                if(adsDisabled || redeemed) {
                    bookmarkStore.deleteBookmark(currentQuestion.getQuestion());
                    Toast.makeText(getBaseContext(), getString(R.string.delete_book), Toast.LENGTH_SHORT).show();
                    invalidateOptionsMenu();
                }else{
                    intent = new Intent(ConceptActivity.this, UpgradeActivity.class);
                    startActivity(intent);
                }
                break;
        }
        // Bookmark cases fall through to the superclass result after their break.
        return super.onOptionsItemSelected(item);
    }
    /**
     * Closes both databases opened in onCreate.
     */
    @Override
    protected void onDestroy() {
        database.close();
        statsDatabase.close();
        super.onDestroy();
    }

    /**
     * Picks up the ads flag again, for example after a purchase in UpgradeActivity, and hides the
     * banner; the menu is rebuilt so the bookmark items match.
     */
    @Override
    public void onResume() {
        super.onResume();
        SharedPreferences preferences = getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
        adsDisabled = preferences.getBoolean("isAdsDisabled", false);
        if (adsDisabled) {
            adContainer.setVisibility(View.GONE);
        }
        invalidateOptionsMenu();
    }
}
