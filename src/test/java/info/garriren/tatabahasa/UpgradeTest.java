/*
 * Tests the upgrade screen. A purchase the store answers unpaid shows a toast and keeps the screen
 * open, and the home page stays on its free page. A paid purchase closes the screen, and a home
 * screen launched afterwards loads its full page with the ad banner gone. A second test checks
 * that the redeem button starts the redeem screen.
 */
package info.garriren.tatabahasa;

import static info.garriren.tatabahasa.Screens.launch;
import static info.garriren.tatabahasa.Screens.next;
import static info.garriren.tatabahasa.Screens.page;
import static info.garriren.tatabahasa.Screens.text;
import static info.garriren.tatabahasa.Screens.withLink;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UpgradeTest {

    @Test
    public void buyingRemovesAdsOnlyWhenPaid() throws Exception {
        // Tapping the home page's ads:buang link starts the upgrade screen, which is launched from
        // that intent.
        UpgradeActivity upgrade = launch(next(withLink(MainActivity.class, "ads:buang")));
        assertEquals(upgrade.getString(R.string.upgrade_ads), text(upgrade, R.id.upgradeText));
        // The store answers unpaid unless a test sets it, so this purchase fails.
        upgrade.findViewById(R.id.btnBuy).performClick();
        assertEquals(upgrade.getString(R.string.not_paid), ShadowToast.getTextOfLatestToast());
        assertFalse(upgrade.isFinishing());
        assertEquals("file:///android_asset/index_free.html", page(launch(MainActivity.class)));

        // buyPaid makes the store answer paid only for this one click, then sets it back to
        // unpaid.
        Screens.buyPaid(upgrade);
        assertTrue(upgrade.isFinishing());
        // A new home screen shows the purchase, so it is kept beyond the upgrade activity that
        // made it.
        MainActivity home = launch(MainActivity.class);
        assertEquals("file:///android_asset/index.html", page(home));
        assertEquals(View.GONE, home.findViewById(R.id.adView).getVisibility());
    }

    @Test
    public void redeemButtonOpensRedeem() throws Exception {
        UpgradeActivity upgrade = launch(UpgradeActivity.class);
        upgrade.findViewById(R.id.btnRedeem).performClick();
        assertEquals(RedeemActivity.class.getName(), next(upgrade).getComponent().getClassName());
    }
}
