/*
 * Builds a list screen of questions, shows an adaptive banner unless ads were turned off, and
 * opens a tapped row in ReviewActivity. onCreate calls loadQuestions once and keeps the result in
 * questions. It then fills one row per question, with describe supplying the third line, and the
 * tap handler reads the same list by position, so row order and list order must stay equal.
 * loadQuestions, reply and describe are the hooks that ViewAnswerActivity overrides to show a
 * finished quiz instead of the bookmarks.
 */
package info.garriren.tatabahasa;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/** Lists the bookmarked questions; a tap opens one in ReviewActivity. */
public class BookActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mistake);
        // The isAdsDisabled flag in MyPrefsFile is the one UpgradeActivity sets once ad removal is
        // paid; while it is false a banner is created and loaded into the container.
        SharedPreferences prefs = getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
        adContainer = findViewById(R.id.adView);
        if (prefs.getBoolean("isAdsDisabled", false))
            adContainer.setVisibility(View.GONE);
        else {
            adView = new AdView(this);
            adView.setAdUnitId(getString(R.string.ad_id));
            adContainer.addView(adView);
            loadAd();
        }
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ListView listView = findViewById(R.id.lvQsAns);
        TextView emptyText = findViewById(android.R.id.empty);
        listView.setEmptyView(emptyText);
        emptyText.setText(getString(R.string.empty_book));

        // questions must be set before the loop, because describe reads it by index for each row.
        questions = loadQuestions();
        ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();
        for (int i = 0; i < questions.size(); i++) {
            HashMap<String, String> row = new HashMap<String, String>();
            // Numbering is one-based for display: the question at index 0 is shown as Soalan 1.
            row.put("number", "Soalan " + (i + 1));
            // Html.fromHtml turns the stored markup into plain text for the row, while the tap
            // handler still passes the raw question string on.
            row.put("question", Html.fromHtml(questions.get(i).getQuestion()).toString());
            row.put("answer", describe(i));
            rows.add(row);
        }
        // The three keys map in order onto the three views of lists_mistake, so adding a row field
        // means extending both arrays together.
        listView.setAdapter(new SimpleAdapter(this, rows, R.layout.lists_mistake,
                new String[]{"number", "question", "answer"},
                new int[]{R.id.tvQuestionsNo, R.id.tvQuestions, R.id.mist}));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Question question = questions.get(position);
                Intent review = new Intent(BookActivity.this, ReviewActivity.class);
                review.putExtra("question", question.getQuestion());
                review.putExtra("optA", question.getOptA());
                review.putExtra("optB", question.getOptB());
                review.putExtra("optC", question.getOptC());
                review.putExtra("optD", question.getOptD());
                review.putExtra("answer", question.getAnswer());
                // For bookmarks reply gives null, so ReviewActivity gets no reply;
                // ViewAnswerActivity supplies the reply stored at the same position.
                review.putExtra("answered", reply(position));
                startActivity(review);
            }
        });
    }

    /** The questions to list. */
    protected List<Question> loadQuestions() {
        // Opens a fresh StatsDatabase helper and returns the bookmarks in the order they were
        // added, since getBookmarks sorts by rowid.
        return new BookmarkStore(new StatsDatabase(getBaseContext())).getBookmarks();
    }

    /** The reply given to the question at this position, if any. */
    protected String reply(int position) {
        return null;
    }

    /** The line shown under the question at this position. */
    protected String describe(int position) {
        return "Jawapan: " + questions.get(position).getAnswer();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private AdSize buildAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;
        // Converts the width to density-independent pixels, the unit the adaptive banner size call
        // expects; for example 1080 px at density 2.625 gives 411.43, which the cast truncates to
        // 411.
        int adWidth = (int) (widthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    /**
     * Runs only after adView has been created; the size is set before loadAd, because an AdView
     * cannot load without one.
     */
    private void loadAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        AdSize adSize = buildAdSize();
        adView.setAdSize(adSize);
        adView.loadAd(adRequest);
    }

    /**
     * Protected so that subclasses' describe can read it; it is only filled inside onCreate.
     */
    protected List<Question> questions;
    private FrameLayout adContainer;
    private AdView adView;
    private Toolbar toolbar;
}
