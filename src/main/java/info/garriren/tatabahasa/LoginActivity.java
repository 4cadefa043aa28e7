/*
 * Shows a login form that can switch between two question-and-answer services and signs the user
 * in to the one currently chosen. The choice is a string kept under "qa" in the "MyPrefsFile"
 * preferences. A string containing "Cikgu" selects one set of server addresses, and any other
 * value selects the second set. The login, register and forgot buttons all use that same choice.
 * login() reads the fields, shows a blocking dialog and posts the credentials through a Volley
 * queue. handleResponse() then reads the JSON reply, and on success it saves the email and user id
 * to the same preferences and hands over to RedeemActivity.
 */
package info.garriren.tatabahasa;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.content.ContextCompat;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class LoginActivity extends AppCompatActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // This is the same preference file that handleResponse writes email and id into. The
        // default "Hi! Cikgu" means a first launch starts in the mode whose string contains
        // "Cikgu".
        SharedPreferences prefs = getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
        qaMode = prefs.getString("qa","Hi! Cikgu");
        qaText = findViewById(R.id.qa);
        emailField = findViewById(R.id.email);
        passwordField = findViewById(R.id.password);
        changeButton = findViewById(R.id.btnChange);
        Button loginButton = findViewById(R.id.btnLogin);
        Button registerButton = findViewById(R.id.btnLinkToRegisterScreen);
        Button forgetButton = findViewById(R.id.btnLinkToForget);
        // The dialog cannot be cancelled by the user, so it stays up until a Volley callback calls
        // hideProgress.
        progressDialog = new ProgressDialog(LoginActivity.this);
        progressDialog.setCancelable(false);
        // A single CustomTabsIntent is built once here and reused by both link buttons.
        urlLauncherBuilder = new CustomTabsIntent.Builder();
        urlLauncherBuilder.setShowTitle(true);
        urlLauncherBuilder.setToolbarColor(ContextCompat.getColor(LoginActivity.this, R.color.colorPrimary));
        urlLauncher = urlLauncherBuilder.build();
        requestQueue = Volley.newRequestQueue(this);
        qaText.setText(qaMode);
        // In the "Cikgu" mode the label shows "eTanya" instead of the stored string, and in either
        // mode the button names the other mode it would switch to.
        if (qaMode.contains("Cikgu")){
            qaText.setText("eTanya");
            changeButton.setText(getString(R.string.change)+" eWenda e问答");
        }
        else{
            changeButton.setText(getString(R.string.change)+" eTanya");
        }
        changeButton.setOnClickListener(new View.OnClickListener() {
            //Switch QA mode
            public void onClick(View v) {
                if (qaMode.contains("Cikgu")) {
                    qaMode = "eWenda e问答";
                    changeButton.setText(getString(R.string.change) + " eTanya");
                    qaText.setText(qaMode);
                } else {
                    qaMode = "Hi! Cikgu";
                    changeButton.setText(getString(R.string.change) + " eWenda e问答");
                    qaText.setText("eTanya");
                }
                // apply() writes asynchronously, so the next launch starts in whichever mode was
                // picked last.
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("qa", qaMode);
                editor.apply();
            }
        });
        loginButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String email = emailField.getText().toString().trim();
                String password = passwordField.getText().toString().trim();
                // trim() makes input that is only whitespace count as empty. This check only
                // decides whether to call login(), which reads both fields again itself.
                if (!email.isEmpty() && !password.isEmpty()) {
                    login();
                }
                else {
                    Toast.makeText(getApplicationContext(),getString(R.string.enter), Toast.LENGTH_LONG).show();
                }
                // The keyboard is hidden whether or not a login was started.
                try {
                    InputMethodManager inputManager = (InputMethodManager)
                            getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                } catch (Exception e) {
                    // no focused view to hide the keyboard from
                }
            }
        });
        registerButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // This uses the same contains("Cikgu") test as login(), so registration, reset and
                // verification always target the same service.
                if (qaMode.contains("Cikgu")) {
                    urlLauncher.launchUrl(LoginActivity.this, Uri.parse("https://teacher-qa.example/register"));
                }else {
                    urlLauncher.launchUrl(LoginActivity.this, Uri.parse("https://qa.main-site.example/register"));
                }
            }
        });
        forgetButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (qaMode.contains("Cikgu")) {
                    urlLauncher.launchUrl(LoginActivity.this, Uri.parse("https://teacher-qa.example/forgot"));
                }else {
                    urlLauncher.launchUrl(LoginActivity.this, Uri.parse("https://qa.main-site.example/forgot"));
                }
            }
        });
    }
    /**
     * The guard keeps repeated calls harmless, so a second call while the dialog is visible does
     * not show it again.
     */
    private void showProgress() {
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }
    private void hideProgress() {
        // The guard keeps hideProgress from dismissing a dialog that was never shown.
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
    //Attempt login
    private void login() {
        // The email is kept in a field because handleResponse saves it after the asynchronous
        // reply arrives. A second login started before the first reply overwrites it.
        email = emailField.getText().toString().trim();
        // The password stays local and final so that the anonymous getParams override can capture
        // it.
        final String password = passwordField.getText().toString().trim();
        String url;
        if (qaMode.contains("Cikgu")) {
            url = "https://teacher-qa.example/api/verify.php";
        }else {
            url = "https://www.main-site.example/api/verify.php";
        }
        // The message must be set before showProgress so it appears when the dialog opens.
        progressDialog.setMessage("Loading...");
        showProgress();

        StringRequest req = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Both listeners hide the dialog first, so it closes on success, on a
                        // server error and on a network failure alike.
                        hideProgress();
                        handleResponse(response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideProgress();
                Toast.makeText(LoginActivity.this.getApplicationContext(), getString(R.string.checkconnection), Toast.LENGTH_LONG).show();
            }
        }) {
            //The email and password go in the form body, not the URL
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // The values go under the keys "m" and "p". getParams is called when Volley builds
                // the body, so it reads the email field as it stands at that moment.
                params.put("m", email);
                params.put("p", password);
                return params;
            }
        };

        requestQueue.add(req);
    }

    @Override
    protected void onDestroy() {
        // Stopping the queue halts its dispatcher threads, so no queued request is processed after
        // the activity is gone.
        requestQueue.stop();
        super.onDestroy();
    }

    //Handle login response
    public void handleResponse(String response){
        // The "success" value is compared as a string. "1" means logged in, "2" and "0" show their
        // own messages, and any other value shows nothing. A reply that is not JSON, or that has
        // no "success" key, throws JSONException and falls through to the connection message.
        try{
            JSONObject jo=new JSONObject(response);
            String result=jo.getString("success");
            if(result.equals("1")){
                // A missing "userid" also throws here, before anything is saved.
                String uid=jo.getString("userid");
                SharedPreferences sharedPreferences = getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
                SharedPreferences.Editor myEdit = sharedPreferences.edit();
                myEdit.putString("email", email);
                myEdit.putString("id", uid);
                myEdit.apply();
                Intent iRedeem = new Intent(LoginActivity.this,RedeemActivity.class);
                startActivity(iRedeem);
                // finish() takes the login screen off the back stack, so pressing back from
                // RedeemActivity does not return to it.
                finish();
            }else if (result.equals("2")){
                Toast.makeText(getApplicationContext(),getString(R.string.incorrect),Toast.LENGTH_LONG).show();
            }else if (result.equals("0")){
                Toast.makeText(getApplicationContext(),getString(R.string.notfound),Toast.LENGTH_LONG).show();
            }
        }catch(JSONException e){
            e.printStackTrace();
            Toast.makeText(getApplicationContext(),getString(R.string.checkconnection),Toast.LENGTH_LONG).show();
        }
    }
    private TextView qaText;
    /**
     * This holds either the stored preference string or one of the two literals set by the switch
     * button. Every branch only tests whether it contains "Cikgu".
     */
    private String qaMode;
    private EditText emailField;
    private ProgressDialog progressDialog;
    private String email;
    private EditText passwordField;
    CustomTabsIntent urlLauncher;
    CustomTabsIntent.Builder urlLauncherBuilder;
    private Button changeButton;
    private RequestQueue requestQueue;
}
