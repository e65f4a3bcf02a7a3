/*
 * Checks HkuxfPortant using helpers from FavoritesActivityTest. A verse is set up with favourite,
 * or with addVerse plus database().setHighlight, and the screen is then started. choose opens a
 * row's menu and picks an item by id, then returns that item. The tests cover a yellow mark set
 * from the favourites screen showing as a SoftYellow row that can be cleared, the copy and
 * WhatsApp share texts, and the message shown for an empty list.
 */
package biblia.de.estudo.almeida.cadeirexpulsa;

import static biblia.de.estudo.almeida.AppTestSupport.addVerse;
import static biblia.de.estudo.almeida.AppTestSupport.database;
import static biblia.de.estudo.almeida.AppTestSupport.idle;
import static biblia.de.estudo.almeida.activities.FavoritesActivityTest.choose;
import static biblia.de.estudo.almeida.activities.FavoritesActivityTest.favourite;
import static biblia.de.estudo.almeida.activities.FavoritesActivityTest.menu;
import static biblia.de.estudo.almeida.activities.FavoritesActivityTest.row;
import static biblia.de.estudo.almeida.activities.FavoritesActivityTest.snackbars;
import static biblia.de.estudo.almeida.activities.FavoritesActivityTest.verseRows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.drawable.ColorDrawable;
import android.view.MenuItem;
import android.widget.ListView;

import androidx.core.content.ContextCompat;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import biblia.de.estudo.almeida.AppTestSupport;
import biblia.de.estudo.almeida.R;
import biblia.de.estudo.almeida.activities.FavoritesActivity;

/** The highlights screen. */
@RunWith(RobolectricTestRunner.class)
public class HkuxfPortantTest {

    @After
    public void tearDown() throws Exception {
        AppTestSupport.reset();
    }

    @Test
    public void markedYellowFromTheSheetShowsYellowAndClearingTheMarkRemovesIt() {
        // Book 43, chapter 3, verse 16 is what the later assertions expect to read as "João 3:16".
        favourite(43, 3, 16, "Porque Deus amou o mundo");
        FavoritesActivity favourites = AppTestSupport.start(FavoritesActivity.class, new Intent());
        // On an unmarked verse, the mark item is titled "Marcar versículo", and choosing it opens
        // the colour dialog used on the next line.
        assertEquals("Marcar versículo", choose(favourites, 1, R.id.mark).getTitle().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.yellow).performClick();
        // idle() runs before the highlights screen starts, so work queued by the click has run
        // when that screen loads.
        idle();

        HkuxfPortant screen = AppTestSupport.start(HkuxfPortant.class, new Intent());
        assertEquals(1, verseRows(screen));
        int yellow = ContextCompat.getColor(screen, R.color.SoftYellow);
        assertEquals(yellow, ((ColorDrawable) row(screen, 1).getBackground()).getColor());
        // On a marked row, the same item reads "Remover marcação". Choosing it clears the mark,
        // and the row disappears without the screen being restarted.
        assertEquals("Remover marcação", choose(screen, 1, R.id.mark).getTitle().toString());
        assertEquals(0, verseRows(screen));
    }

    @Test
    public void copyPutsTheVerseWithItsReferenceOnTheClipboard() {
        // addVerse returns the verse id, which setHighlight takes as a string.
        database().setHighlight(String.valueOf(addVerse(43, 3, 16, "Porque Deus amou o mundo")), 6);
        HkuxfPortant screen = AppTestSupport.start(HkuxfPortant.class, new Intent());
        choose(screen, 1, R.id.copy);
        ClipboardManager clipboard = (ClipboardManager) screen.getSystemService(Context.CLIPBOARD_SERVICE);
        String copied = clipboard.getPrimaryClip().getItemAt(0).getText().toString();
        // Only the start of the text is checked: reference line, newline, verse text. The copied
        // text is passed as the failure message.
        assertTrue(copied, copied.startsWith("João 3:16\nPorque Deus amou o mundo"));
    }

    @Test
    public void whatsappIsOfferedOnlyWhenInstalledAndGetsTheVerse() {
        database().setHighlight(String.valueOf(addVerse(43, 3, 16, "Porque Deus amou o mundo")), 6);
        HkuxfPortant screen = AppTestSupport.start(HkuxfPortant.class, new Intent());
        ListView items = menu(screen, 1);
        // With no WhatsApp package installed, no item in the row's menu may carry R.id.whats.
        for (int k = 0; k < items.getCount(); k++) {
            assertNotEquals(R.id.whats, ((MenuItem) items.getItemAtPosition(k)).getItemId());
        }
        PackageInfo whatsapp = new PackageInfo();
        whatsapp.packageName = "com.whatsapp";
        // Installing a package named com.whatsapp on the shadow package manager is what makes the
        // item appear.
        shadowOf(screen.getPackageManager()).installPackage(whatsapp);
        choose(screen, 1, R.id.whats);
        Intent sent = AppTestSupport.nextStarted();
        assertEquals("com.whatsapp", sent.getPackage());
        // The shared text marks the reference with asterisks, unlike the plain copied text.
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).startsWith("*João 3:16*\nPorque Deus amou o mundo"));
    }

    @Test
    public void emptyListShowsItsMessage() {
        HkuxfPortant screen = AppTestSupport.start(HkuxfPortant.class, new Intent());
        assertEquals(0, verseRows(screen));
        // With no marked verses, the list has no rows, and the empty message is shown as a
        // snackbar.
        assertTrue(snackbars(screen).contains("Nenhum versículo marcado ainda"));
    }
}
