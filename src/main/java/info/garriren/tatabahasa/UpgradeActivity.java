/*
 * Shows the offer for the requested item, starts an AppStore purchase on Buy and opens
 * RedeemActivity on Redeem. The purchase callback goes to handlePurchase, which reads the item
 * field set in onCreate. An unpaid result only shows a toast and keeps the screen open. A paid one
 * either returns RESULT_OK for item one or records ad removal in MyPrefsFile, and then finishes.
 */
package info.garriren.tatabahasa;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import appstore.AppStore;

/**
 * Sells what a locked feature needs through the app store, or sends the user to pay with forum
 * points. Item "one" is the full exercise page and ends with RESULT_OK; "adsOnly", or no item,
 * removes the ads, which also opens bookmarks and mistake reviews.
 */
public class UpgradeActivity extends AppCompatActivity {
    private String item;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upgrade);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        item = getIntent().getStringExtra("item");
        // A missing extra is treated as ad removal, so the Buy button never sends a null item.
        if (item == null) {
            item = "adsOnly";
        }
        TextView upgradeText = findViewById(R.id.upgradeText);
        // Only the exact value one gets its own text; every other item shows the ad-removal offer.
        upgradeText.setText(item.equals("one") ? R.string.upgrade_one : R.string.upgrade_ads);

        findViewById(R.id.btnBuy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppStore.purchase(item, new AppStore.PurchaseListener() {
                    @Override
                    public void onPurchased(boolean paid) {
                        handlePurchase(paid);
                    }
                });
            }
        });
        findViewById(R.id.btnRedeem).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(UpgradeActivity.this, RedeemActivity.class));
            }
        });
    }

    private void handlePurchase(boolean paid) {
        if (!paid) {
            Toast.makeText(getApplicationContext(), getString(R.string.not_paid), Toast.LENGTH_LONG).show();
            return;
        }
        if (item.equals("one")) {
            // For item one, RESULT_OK is the only signal; nothing is stored here.
            setResult(RESULT_OK);
        } else {
            // Any paid item other than one lands here. isAdsDisabled is the flag BookActivity
            // reads to hide its banner, and apply writes it in the background.
            SharedPreferences.Editor editor = getSharedPreferences("MyPrefsFile", MODE_PRIVATE).edit();
            editor.putBoolean("isAdsDisabled", true);
            editor.apply();
        }
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
