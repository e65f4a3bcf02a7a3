/*
 * Opens RemoveAdsActivity the way a user would, through the home screen's options menu. It then
 * presses buy and checks both the status text and the "isPurchased" flag in the "EfraiEmbora"
 * preferences. BillingClient.setPaidForTests decides whether the purchase answers paid. tearDown
 * sets it back to false so that a paid answer cannot carry into the next test.
 */
package biblia.de.estudo.almeida.activities;

import static biblia.de.estudo.almeida.AppTestSupport.nextStarted;
import static biblia.de.estudo.almeida.AppTestSupport.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.Menu;
import android.widget.PopupMenu;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import biblia.de.estudo.almeida.AppTestSupport;
import biblia.de.estudo.almeida.EfraiEmbora;
import biblia.de.estudo.almeida.R;
import biblia.de.estudo.almeida.arcoirvida.AppHelper;
import billing.BillingClient;

/** The remove-ads item of the home menu and the purchase on its screen, through the billing stand-in. */
@RunWith(RobolectricTestRunner.class)
public class RemoveAdsActivityTest {

    @After
    public void tearDown() throws Exception {
        BillingClient.setPaidForTests(false);
        AppTestSupport.reset();
    }

    private RemoveAdsActivity openFromHome() {
        EfraiEmbora home = start(EfraiEmbora.class, new Intent().putExtra("Ref", "Splash"));
        // A PopupMenu supplies a real Menu for the home screen to inflate its items into.
        Menu menu = new PopupMenu(home, home.findViewById(android.R.id.content)).getMenu();
        home.onCreateOptionsMenu(menu);
        home.onOptionsItemSelected(menu.findItem(R.id.menu_ads));
        // Checks that the item started RemoveAdsActivity, then starts the screen with that same
        // intent.
        Intent intent = nextStarted();
        assertEquals(RemoveAdsActivity.class.getName(), intent.getComponent().getClassName());
        return start(RemoveAdsActivity.class, intent);
    }

    private String buy(RemoveAdsActivity screen) {
        screen.findViewById(R.id.remove_ads_buy).performClick();
        // The status is read right after the click, so the purchase answer is expected to arrive
        // synchronously.
        return ((TextView) screen.findViewById(R.id.remove_ads_status)).getText().toString();
    }

    private boolean purchased(RemoveAdsActivity screen) {
        // Reads the "EfraiEmbora" store through AppHelper, the store in which the home screen
        // expects the flag.
        SharedPreferences prefs = AppHelper.INSTANCE.getPreferences(screen, "EfraiEmbora");
        return prefs.getBoolean("isPurchased", false);
    }

    @Test
    public void theMenuItemOpensTheScreenWhosePurchaseAnswersUnpaid() {
        RemoveAdsActivity screen = openFromHome();
        assertEquals(screen.getString(R.string.remove_ads_offer),
                ((TextView) screen.findViewById(R.id.remove_ads_status)).getText().toString());
        // An unpaid answer shows purchase_not_completed and leaves the flag false.
        assertEquals(screen.getString(R.string.purchase_not_completed), buy(screen));
        assertFalse(purchased(screen));
    }

    @Test
    public void aPaidAnswerIsRecordedForTheHomeScreen() {
        BillingClient.setPaidForTests(true);
        RemoveAdsActivity screen = openFromHome();
        assertEquals(screen.getString(R.string.purchase_done), buy(screen));
        assertTrue(purchased(screen));
    }
}
