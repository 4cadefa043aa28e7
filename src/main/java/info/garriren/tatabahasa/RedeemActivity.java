/*
 * Shows the signed-in user's point balance and lets them spend 300 or 500 points on one of two
 * rewards. On creation it reads the stored login from the "MyPrefsFile" preferences, asks the
 * backend for the balance with checkPoints, and handleCheckpointResponse enables only the options
 * the balance covers. The two radio buttons set xTraOneChosen or redeemChosen, and the submit
 * button turns that choice into a deductPoints call. handleRedeemResponse then stores a local flag
 * for the bought reward and restarts the app at MainActivity. greeting picks the backend host,
 * reward text and forum links throughout: values containing "Cikgu" take one branch and everything
 * else takes the other.
 */
package info.garriren.tatabahasa;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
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

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class RedeemActivity extends AppCompatActivity {

    private RadioButton firstRadio, secondRadio;
    private Button submitButton;
    private int points;
    private TextView pointsView, rewardView;
    private String requestUrl;
    private FrameLayout adContainer;
    private AdView adView;
    private TextView hintView;
    /**
     * The two chosen flags are set by the radio group listener and read by the submit handler and
     * handleRedeemResponse; at most one is true at a time. hasXTraOne comes from the stored
     * "xTraOne" flag and keeps the 300-point option locked once it has been bought.
     */
    private boolean xTraOneChosen, redeemChosen, hasXTraOne;
    /**
     * previousDeduct holds the server's "previousdeduct" string and stays null until a successful
     * checkpoint response; the submit handler parses it as an int.
     */
    private String previousDeduct, greeting, formUrl;
    private ProgressDialog progressDialog;
    private Toolbar toolbar;
    private RequestQueue requestQueue;

    /**
     * Sends the deduction as GET query parameters to the host chosen by greeting. Only mode is
     * URL-encoded; the other values are numeric strings built by the submit handler. The user's
     * email is what gets passed as mode.
     */
    private void deductPoints(final String id, final String mode, final String newPoints, final String deduct, final String previousDeduct) {
        if (greeting.contains("Cikgu")) {
            requestUrl = "https://forum-my.example/api/deductpoint.php?id=" + id + "&m=" + Uri.encode(mode) + "&np=" + newPoints + "&dp=" + deduct + "&pd=" + previousDeduct;
        } else {
            requestUrl = "https://www.site-main.example/api/deductpoint.php?id=" + id + "&m=" + Uri.encode(mode) + "&np=" + newPoints + "&dp=" + deduct + "&pd=" + previousDeduct;
        }
        progressDialog.setMessage("Loading...");
        // progressDialog is created at the end of onCreate, so this relies on onCreate having
        // reached the logged-in branch.
        showProgress();
        StringRequest myRequest = new StringRequest(Request.Method.GET, requestUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        hideProgress();
                        // handleRedeemResponse reads xTraOneChosen and redeemChosen to decide
                        // which flag to store, so it has to run before the flags are cleared
                        // below. Disabling both radios afterwards stops a second deduction from
                        // being sent in the same session.
                        handleRedeemResponse(response);
                        firstRadio.setEnabled(false);
                        secondRadio.setEnabled(false);
                        xTraOneChosen = false;
                        redeemChosen = false;
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On a network error the choice flags stay set and the radios stay
                        // enabled, so the user can press submit again.
                        hideProgress();
                        hintView.setVisibility(View.VISIBLE);
                        hintView.setText("Please check your Internet connection");
                        hintView.setTextColor(Color.RED);
                    }
                });
        requestQueue.add(myRequest);
    }

    /**
     * Fetches the current balance. It runs once from onCreate, and its result drives which reward
     * options become available.
     */
    private void checkPoints(final String id) {
        if (greeting.contains("Cikgu")) {
            requestUrl = "https://forum-my.example/api/checkpoint.php?id=" + id;
        } else {
            requestUrl = "https://www.site-main.example/api/checkpoint.php?id=" + id;
        }
        StringRequest myRequest = new StringRequest(Request.Method.GET, requestUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        handleCheckpointResponse(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A failed balance request leaves both radios disabled, so nothing can be
                        // redeemed until the activity is reopened.
                        pointsView.setText("Please check your Internet connection");
                        pointsView.setTextColor(Color.RED);
                    }
                });
        requestQueue.add(myRequest);
    }

    /**
     * Converts the screen width from pixels to dp for the adaptive banner. For example, 1080 px at
     * density 2.625 gives 411 dp after truncation.
     */
    private AdSize computeAdSize() {
        // Ad width in dp, taken from the display width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;
        int adWidth = (int) (widthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(RedeemActivity.this, adWidth);
    }

    private void hideProgress() {
        // Both this guard and the one in showProgress make repeated calls harmless, so the show
        // and hide calls can happen in any order.
        if (progressDialog.isShowing())
            progressDialog.dismiss();
    }

    private void loadBannerAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        AdSize adSize = computeAdSize();
        adView.setAdSize(adSize);
        adView.loadAd(adRequest);    // Start loading the ad
    }

    private void showProgress() {
        if (!progressDialog.isShowing())
            progressDialog.show();
    }

    /**
     * Expects a JSON object with "success", "point", "previousdeduct", "ms" and "zh" as strings.
     * "success" must be exactly "1"; any other value shows the logout message. A missing key or
     * non-JSON body only prints a stack trace, so the screen keeps its earlier text.
     */
    public void handleCheckpointResponse(String response) {
        try {
            JSONObject jObj = new JSONObject(response);
            String success = jObj.getString("success");
            if (success.equals("1")) {
                String point = jObj.getString("point");
                previousDeduct = jObj.getString("previousdeduct");
                String ms = jObj.getString("ms");
                String zh = jObj.getString("zh");
                pointsView.setText(point);
                if (greeting.contains("Cikgu")) {
                    // The reward label uses "ms" in the Cikgu branch and "zh" otherwise, rendered
                    // as HTML.
                    rewardView.setText(Html.fromHtml("<font color=#64B5F6><u><b>" + ms + "</b></u></font>"));
                } else {
                    rewardView.setText(Html.fromHtml("<font color=#64B5F6><u><b>" + zh + "</b></u></font>"));
                }
                // A non-numeric "point" throws NumberFormatException, which the JSONException
                // catch does not handle.
                points = Integer.parseInt(point);
                // Each threshold is checked separately. With 600 points and hasXTraOne already
                // set, the first option stays disabled and the shortage hint is written, but the
                // 500 check below still enables the second option and hides that hint again.
                if (points >= 300 && !hasXTraOne) {
                    firstRadio.setEnabled(true);
                    hintView.setVisibility(View.GONE);
                } else {
                    if (greeting.contains("Cikgu")) {
                        hintView.setText(Html.fromHtml("<font color=\"#f44336\">Mata (bonus point) anda tidak mencukupi.</font>" +
                                "<br>Sila menanya dan menjawab soalan di <font color=\"#64B5F6\"><u>eTanya</u></font> untuk mengumpul mata."));
                    } else {
                        hintView.setText(Html.fromHtml("<font color=\"#f44336\">您不够积分</font>" +
                                "<br>请到<font color=\"#64B5F6\"><u>eWenda e问答</u></font>多发问并帮人解决疑难以赚取积分"));
                    }
                    // Tapping the shortage hint opens the forum that matches greeting in an
                    // external viewer.
                    hintView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String url;
                            if (greeting.contains("Cikgu")) {
                                url = "https://forum-my.example/";
                            } else {
                                url = "https://forum-zh.example/";
                            }
                            Intent i1 = new Intent(Intent.ACTION_VIEW);
                            i1.setData(Uri.parse(url));
                            startActivity(i1);
                        }
                    });
                }
                // This check sits outside the else, so it can hide a hint that the branch above
                // has just filled in.
                if (points >= 500) {
                    secondRadio.setEnabled(true);
                    hintView.setVisibility(View.GONE);
                }
            } else {
                pointsView.setText("Error! Please logout and login again.");
                pointsView.setTextColor(Color.RED);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same success convention as the balance response. On success the choice is saved locally
     * before the dialog is shown, and ReviewActivity reads the "isRedeem" flag to unlock
     * bookmarks.
     */
    public void handleRedeemResponse(String response) {
        try {
            JSONObject jObj = new JSONObject(response);
            String success = jObj.getString("success");
            if (success.equals("1")) {
                Date date = new Date();
                Calendar c = Calendar.getInstance();
                c.setTime(date);
                SharedPreferences myPrefsFile = getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
                SharedPreferences.Editor prefsEditor = myPrefsFile.edit();
                if (xTraOneChosen) {
                    prefsEditor.putBoolean("xTraOne", true);
                } else if (redeemChosen) {
                    prefsEditor.putBoolean("isRedeem", true);
                }
                // apply() writes asynchronously, but the in-memory preferences already hold the
                // new value for the restarted activities.
                prefsEditor.apply();
                // The dialog cannot be cancelled, so leaving it requires OK, which restarts the
                // app.
                new AlertDialog.Builder(RedeemActivity.this)
                        .setMessage("Penebusan berjaya. Sila tekan OK untuk mula semula aplikasi.")
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int notused) {
                                Intent intent = new Intent(RedeemActivity.this, MainActivity.class);
                                // NEW_TASK together with CLEAR_TASK removes every activity in the
                                // task, including this one, so MainActivity starts fresh and
                                // rereads the flags.
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);
                            }
                        })
                        .setCancelable(false)
                        .create()
                        .show();
            } else {
                hintView.setVisibility(View.VISIBLE);
                hintView.setText("Error! Please logout and login again.");
                hintView.setTextColor(Color.RED);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_redeem);

        SharedPreferences appPrefs = getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
        final String email = appPrefs.getString("email", null);
        hasXTraOne = appPrefs.getBoolean("xTraOne", false);
        greeting = appPrefs.getString("qa", "Hi! Cikgu");
        // With no stored email the activity hands off to LoginActivity and finishes without
        // creating views, requestQueue or progressDialog.
        if (TextUtils.isEmpty(email)) {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
        } else {
            final String userId = appPrefs.getString("id", null);
            boolean adsDisabled = appPrefs.getBoolean("isAdsDisabled", false);
            adContainer = findViewById(R.id.adGuide);
            // When ads are disabled the container is hidden and adView stays null.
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
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            TextView emailView = findViewById(R.id.email);
            pointsView = findViewById(R.id.cpoint);
            firstRadio = findViewById(R.id.firstRadioButton);
            secondRadio = findViewById(R.id.secondRadioButton);
            hintView = findViewById(R.id.hintPoint);
            submitButton = findViewById(R.id.submitButton);
            rewardView = findViewById(R.id.reward);
            emailView.setText(email);
            // The queue must exist before checkPoints adds its request.
            requestQueue = Volley.newRequestQueue(this);
            checkPoints(userId);
            // Both options stay disabled until handleCheckpointResponse has a balance; the request
            // has only been queued at this point, so the response cannot arrive before these
            // lines.
            firstRadio.setEnabled(false);
            secondRadio.setEnabled(false);
            final RadioGroup radioGroup = findViewById(R.id.radiolay);
            radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    View radioButton = radioGroup.findViewById(checkedId);
                    // The switch uses the checked button's position in the group, not its id, so
                    // the order of the children in the layout maps position 0 to the 300-point
                    // reward and position 1 to the 500-point reward.
                    int index = radioGroup.indexOfChild(radioButton);
                    // Only the currently checked option counts as chosen
                    switch (index) {
                        case 0:
                            xTraOneChosen = true;
                            redeemChosen = false;
                            break;
                        case 1:
                            redeemChosen = true;
                            xTraOneChosen = false;
                            break;
                    }
                }
            });
            submitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The new balance and the new running deduction are computed locally. For
                    // example, with 520 points and previousDeduct "40", choosing the first option
                    // sends np=220, dp=300 and pd=-260.
                    if (xTraOneChosen) {
                        int newPoint = points - 300;
                        String newDeduct = String.valueOf(Integer.parseInt(previousDeduct) - 300);
                        deductPoints(userId, email, String.valueOf(newPoint), "300", newDeduct);
                    } else if (redeemChosen) {
                        int newPoint = points - 500;
                        String newDeduct = String.valueOf(Integer.parseInt(previousDeduct) - 500);
                        deductPoints(userId, email, String.valueOf(newPoint), "500", newDeduct);
                    } else if (points < 300) {
                        Toast.makeText(getApplicationContext(), "Mata (bonus point) anda tidak mencukupi!", Toast.LENGTH_LONG).show();
                    }
                }
            });

            // The Cikgu branch sets the eTanya title and form; every other greeting gets the
            // eWenda title and the other form.
            if (greeting.contains("Cikgu")) {
                getSupportActionBar().setTitle("eTanya");
                formUrl = "https://forms.gle/EXAMPLEFORM1";
            } else {
                getSupportActionBar().setTitle("eWenda e问答");
                formUrl = "https://forms.gle/EXAMPLEFORM2";
            }

            rewardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i1 = new Intent(Intent.ACTION_VIEW, Uri.parse(formUrl));
                    startActivity(i1);
                }
            });

            // Not cancellable, so while a deduction is in flight the user cannot dismiss the
            // dialog and resubmit.
            progressDialog = new ProgressDialog(this);
            progressDialog.setCancelable(false);

        }
    }

    @Override
    protected void onDestroy() {
        // requestQueue is null when onCreate redirected to login, hence the check. Stopping the
        // queue keeps later responses from touching views of a destroyed activity.
        if (requestQueue != null) {
            requestQueue.stop();
        }
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.redeem, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.logout) {
            // Only "email" is removed; id, flags and greeting stay stored, and the next onCreate
            // sends the user to login because email is empty.
            SharedPreferences myPrefsFile = getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
            SharedPreferences.Editor prefsEditor = myPrefsFile.edit();
            prefsEditor.remove("email");
            prefsEditor.apply();
            startActivity(new Intent(this, LoginActivity.class));
            finish();
        } else if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }
}
