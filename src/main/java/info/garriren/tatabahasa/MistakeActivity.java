/*
 * Lists the questions the user answered wrongly, read through BookmarkStore.getMistakes() from a
 * StatsDatabase. Each Question becomes a row map holding its question text, answer and hint, and
 * MistakeAdapter renders those maps. Tapping a row opens ReviewActivity with the question and its
 * four options, but only when ads are disabled or "isRedeem" is set, and otherwise opens
 * UpgradeActivity. A banner ad is added as on the main screen unless "isAdsDisabled" is true.
 * onResume re-reads that flag, so it can hide the banner and unlock review later.
 */
package info.garriren.tatabahasa;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MistakeActivity extends AppCompatActivity {
    /**
     * These are the map keys shared by the row builder in onCreate and by getView.
     */
    public static String QUESTIONS_KEY = "questions";
    public static String ANSWER_KEY = "canswer";
    public static String MISTAKE_KEY = "mistake";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mistake);
        SharedPreferences prefs = getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
        // init the Banner Ads
        adsDisabled = prefs.getBoolean("isAdsDisabled", false);
        // isRedeem is read only once, while adsDisabled is refreshed in onResume. The two together
        // decide whether a tap opens the review screen.
        redeemed = prefs.getBoolean("isRedeem", false);
        adContainer = findViewById(R.id.adView);
        if(adsDisabled)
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
        listView = findViewById(R.id.lvQsAns);
        // The ListView shows this text instead of rows whenever the adapter is empty.
        TextView emptyText = findViewById(android.R.id.empty);
        listView.setEmptyView(emptyText);
        emptyText.setText(getString(R.string.empty_mistake));
        StatsDatabase sdb = new StatsDatabase(this.getBaseContext());
        repository = new BookmarkStore(sdb);

        // Rows are added in the same order as mistakes, so an index into rows also indexes the
        // matching Question. The click handler relies on this.
        mistakes =  repository.getMistakes();
        for (int i = 0; i < mistakes.size(); i++) {
            currentQuestion = mistakes.get(i);
            // A fresh map is needed on each pass. Reusing one map would make every row point to
            // the last question.
            row = new HashMap<String, Object>();
            row.put(QUESTIONS_KEY, currentQuestion.getQuestion());
            row.put(ANSWER_KEY, currentQuestion.getAnswer());
            // The hint is stored under MISTAKE_KEY and is shown between the "Salah " prefix and an
            // "x" suffix in each row.
            row.put(MISTAKE_KEY, currentQuestion.getHint());
            rows.add(row);
        }
        adapter = new MistakeAdapter(MistakeActivity.this, R.layout.lists_mistake, rows);
        listView.setAdapter(adapter);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            onBackPressed();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }

    }

    @Override
    public void onResume(){
        super.onResume();
        SharedPreferences prefs = getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
        adsDisabled = prefs.getBoolean("isAdsDisabled", false);
        if(adsDisabled)
            adContainer.setVisibility(View.GONE);
    }
    private class MistakeAdapter extends ArrayAdapter<HashMap<String, Object>> {
        ViewHolder holder;
        LayoutInflater inflater;

        public MistakeAdapter (Context c, int rowResourceId, ArrayList<HashMap<String, Object>> data) {
            super(c, rowResourceId, data);
            inflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        /**
         * Views are recycled, so a row is inflated and its holder built only when rowView is null.
         * Otherwise the holder is taken back from the view's tag.
         */
        public View getView(final int position, View rowView, ViewGroup parent) {
            if (rowView == null) {
                rowView = inflater.inflate(R.layout.lists_mistake, null);
                holder = new ViewHolder();
                holder.container = rowView.findViewById(R.id.questans);
                holder.numberText = rowView.findViewById(R.id.tvQuestionsNo);
                holder.questionText = rowView.findViewById(R.id.tvQuestions);
                holder.mistakeText = rowView.findViewById(R.id.mist);
                rowView.setTag(holder);
            } else
                holder = (ViewHolder) rowView.getTag();
            // The listener is attached again on every call because a recycled view can now stand
            // for a different position.
            holder.container.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Intent nextScreen;

                    // adsDisabled is read at click time, so a value refreshed in onResume applies
                    // immediately. This branch also changes the shared currentQuestion field.
                    if (adsDisabled || redeemed ){
                        currentQuestion = mistakes.get(position);
                        nextScreen = new Intent(MistakeActivity.this, ReviewActivity.class);
                        Bundle extras = new Bundle();
                        extras.putString("question", currentQuestion.getQuestion());
                        extras.putString("optA", currentQuestion.getOptA());
                        extras.putString("optB", currentQuestion.getOptB());
                        extras.putString("optC", currentQuestion.getOptC());
                        extras.putString("optD", currentQuestion.getOptD());
                        extras.putString("answer", currentQuestion.getAnswer());
                        nextScreen.putExtras(extras);
                    }
                    else
                        nextScreen = new Intent(MistakeActivity.this, UpgradeActivity.class);
                    startActivity(nextScreen);
                }
            });
            // The position is zero-based, so 1 is added to number the rows from 1.
            holder.numberText.setText("Kesalahan " + String.valueOf(position + 1));
            // Html.fromHtml renders any markup stored in the question text.
            holder.questionText.setText(Html.fromHtml(rows.get(position).get(QUESTIONS_KEY).toString()));
            holder.mistakeText.setText("Salah " + rows.get(position).get(MISTAKE_KEY).toString() + "x");
            return rowView;
        }

        private class ViewHolder {
            TextView questionText, numberText, mistakeText;
            LinearLayout container;
        }
    }
    private AdSize buildAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;
        // The width is converted from pixels to dp, so 1440 px at density 3.5 gives 411 after
        // truncation.
        int adWidth = (int) (widthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }
    private void loadAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        AdSize adSize = buildAdSize();
        adView.setAdSize(adSize);
        adView.loadAd(adRequest);
    }
    private FrameLayout adContainer;
    private AdView adView;
    private ListView listView;
    private MistakeAdapter adapter;
    private BookmarkStore repository;
    private Question currentQuestion;
    private List<Question> mistakes;
    /**
     * The adapter is built over this same list, so both the adapter and getView's lookups read
     * from it.
     */
    ArrayList<HashMap<String, Object>> rows = new ArrayList<HashMap<String, Object>>();
    HashMap<String, Object> row = new HashMap<String, Object>();
    private Toolbar toolbar;
    private boolean adsDisabled, redeemed;
}
