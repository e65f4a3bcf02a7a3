/*
 * Checks the home menu items that lead out of the app by filling a Menu through
 * onCreateOptionsMenu, selecting an item with onOptionsItemSelected and reading the intent the
 * activity then started. setUp builds a fresh home screen and menu for each test. select first
 * asserts the item is visible, so a hidden item fails the test instead of quietly starting
 * nothing.
 */
package biblia.de.estudo.almeida;

import static biblia.de.estudo.almeida.AppTestSupport.nextStarted;
import static biblia.de.estudo.almeida.AppTestSupport.start;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.Menu;
import android.widget.PopupMenu;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The home menu's items that lead out of the app start the intents their code builds. */
@RunWith(RobolectricTestRunner.class)
public class HomeLinksTest {

    private EfraiEmbora home;
    private Menu menu;

    @Before
    public void setUp() {
        home = start(EfraiEmbora.class, new Intent().putExtra("Ref", "Splash"));
        // The PopupMenu serves only as a source of an empty Menu, anchored on the content view.
        menu = new PopupMenu(home, home.findViewById(android.R.id.content)).getMenu();
        home.onCreateOptionsMenu(menu);
    }

    @After
    public void tearDown() throws Exception {
        AppTestSupport.reset();
    }

    private Intent select(int item) {
        assertTrue(menu.findItem(item).isVisible());
        home.onOptionsItemSelected(menu.findItem(item));
        return nextStarted();
    }

    private void assertView(String address, Intent intent) {
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(address, intent.getDataString());
    }

    @Test
    public void storeItemsOpenTheirAddresses() {
        // The rate-us address is built from the app's own package name.
        assertView("https://play.google.com/store/apps/details?id=" + home.getPackageName(), select(R.id.menu_rateus));
        assertView(home.getString(R.string.qpreciConti), select(R.id.menu_more));
        assertView(home.getString(R.string.str), select(R.id.menu_store));
        assertView(home.getString(R.string.vid), select(R.id.menu_video));
    }

    @Test
    public void feedbackAndShareOfferAChooser() {
        Intent feedback = select(R.id.menu_feedback);
        // Feedback is wrapped in a chooser; the mail intent itself sits in its EXTRA_INTENT.
        assertEquals(Intent.ACTION_CHOOSER, feedback.getAction());
        Intent mail = feedback.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        // message/rfc822 limits the chooser to mail apps, and EXTRA_EMAIL carries exactly one
        // recipient.
        assertEquals("message/rfc822", mail.getType());
        assertArrayEquals(new String[] {home.getString(R.string.qolhandoEnterne)}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));

        Intent share = select(R.id.menu_share);
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        Intent text = share.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, text.getAction());
        assertEquals("text/plain", text.getType());
        // Only the suffix is checked, so any wording before the store link is free to change.
        assertTrue(text.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=" + home.getPackageName()));
    }
}
