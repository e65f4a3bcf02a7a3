/*
 * Exercises AppHelper.INSTANCE through the screens that share it: a chapter tapped on
 * ChaptersActivity and marked on the next one, night mode set on the home screen and read in the
 * chapters menu, and the copy action on FavoritesActivity. It also covers share text, the
 * colour-name tables and the stored font step. tearDown restores MODE_NIGHT_FOLLOW_SYSTEM because
 * the default night mode is process-wide static state that would otherwise reach later tests.
 */
package biblia.de.estudo.almeida.arcoirvida;

import static biblia.de.estudo.almeida.AppTestSupport.addVerse;
import static biblia.de.estudo.almeida.AppTestSupport.database;
import static biblia.de.estudo.almeida.AppTestSupport.idle;
import static biblia.de.estudo.almeida.AppTestSupport.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.content.ContextCompat;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;


import biblia.de.estudo.almeida.AppTestSupport;
import biblia.de.estudo.almeida.EfraiEmbora;
import biblia.de.estudo.almeida.R;
import biblia.de.estudo.almeida.activities.ChaptersActivity;
import biblia.de.estudo.almeida.activities.FavoritesActivity;

/** The shared helper as the screens use it: one preference store, messages, share text, colours, font scale. */
@RunWith(RobolectricTestRunner.class)
public class AppHelperTest {

    private final AppHelper helper = AppHelper.INSTANCE;
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() throws Exception {
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
        AppTestSupport.reset();
    }

    /**
     * Opens the chapter grid of book 1 under the name "Gênesis", which is the key under which the
     * last chapter is stored.
     */
    private ChaptersActivity genesis() throws Exception {
        return start(ChaptersActivity.class, new Intent(app, ChaptersActivity.class)
                .putExtra("Book", 1).putExtra("BookName", "Gênesis"));
    }

    @Test
    public void theChapterTappedIsTheOneTheNextChaptersScreenMarks() throws Exception {
        GridView grid = genesis().findViewById(R.id.gdhzywConcup);
        assertNull(helper.getLastChapter(app, "Gênesis"));
        // Position 2 is chapter "3" because positions start at 0 and chapter numbers at 1.
        grid.performItemClick(grid.getAdapter().getView(2, null, grid), 2, grid.getAdapter().getItemId(2));
        assertEquals("3", helper.getLastChapter(app, "Gênesis"));

        GridView next = genesis().findViewById(R.id.gdhzywConcup);
        // Building the view of position 2 is what lets the adapter mark the stored chapter, and
        // the grid then reports position 2 as checked.
        next.getAdapter().getView(2, null, next);
        assertEquals(2, next.getCheckedItemPosition());
    }

    @Test
    public void nightModeSetOnTheHomeScreenIsReadByTheChaptersScreen() throws Exception {
        EfraiEmbora home = start(EfraiEmbora.class, new Intent(app, EfraiEmbora.class));
        // A RoboMenuItem with only the id is enough for the home screen to switch night mode on.
        home.onOptionsItemSelected(new RoboMenuItem(R.id.menu_night));

        ChaptersActivity chapters = genesis();
        Menu menu = new PopupMenu(chapters, new View(chapters)).getMenu();
        chapters.onCreateOptionsMenu(menu);
        // Once night mode is on, the chapters menu's night item must show R.string.nconterGerac.
        assertEquals(chapters.getString(R.string.nconterGerac), menu.findItem(R.id.menu_night).getTitle().toString());
    }

    @Test
    public void copyingAVerseCopiesItsReferenceAndShowsASnackbar() throws Exception {
        long id = addVerse(43, 3, 16, "Porque Deus amou o mundo");
        database().toggleFavorite(String.valueOf(id));
        FavoritesActivity favorites = start(FavoritesActivity.class, new Intent(app, FavoritesActivity.class));
        ListView list = favorites.findViewById(R.id.nexercitAbdias);
        // The context-menu info is built by hand, holding the view of row 1, position 1 and the
        // verse's row id, because the test does no long press.
        ContextMenuInfo info = new AdapterView.AdapterContextMenuInfo(list.getAdapter().getView(1, null, list), 1, id);
        // getMenuInfo is overridden so the activity finds the verse in the item, as it would after
        // a real long press.
        RoboMenuItem copy = new RoboMenuItem(R.id.copy) {
            @Override
            public ContextMenuInfo getMenuInfo() {
                return info;
            }
        };

        assertTrue(favorites.onContextItemSelected(copy));
        idle();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        String copied = clipboard.getPrimaryClip().getItemAt(0).getText().toString();
        assertTrue(copied, copied.contains("João 3:16") && copied.contains("Porque Deus amou o mundo"));
        // The snackbar is found by the Material library's snackbar_text id in the window.
        TextView snackbar = favorites.getWindow().getDecorView().findViewById(com.google.android.material.R.id.snackbar_text);
        assertEquals(favorites.getString(R.string.eoihmzPerpl), snackbar.getText().toString());
    }

    @Test
    public void everyShareVariantCarriesBookChapterVerseAndText() {
        // "FB", "WA" and "Other" each must hold "Salmos 23:1" and the verse text.
        for (String variant : new String[] {"FB", "WA", "Other"}) {
            String text = helper.buildShareText(app, variant, "Salmos", "23", "1", "O Senhor é o meu pastor");
            assertTrue(variant + ": " + text, text.contains("Salmos 23:1") && text.contains("O Senhor é o meu pastor"));
        }
    }

    @Test
    public void colourNamesMapToMarksAndColoursAndBack() {
        String[] names = {"SoftGray", "SoftBlue", "SoftPink", "SoftSkyblue", "SoftMarineblue",
                "SoftYellow", "SoftOrange", "SoftViolet", "SoftGreen", "SoftBrown"};
        int[] colours = {R.color.SoftGray, R.color.SoftBlue, R.color.SoftPink, R.color.SoftSkyblue, R.color.SoftMarineblue,
                R.color.SoftYellow, R.color.SoftOrange, R.color.SoftViolet, R.color.SoftGreen, R.color.SoftBrown};
        // Index i maps to key i + 1, so SoftGray is 1 and SoftBrown is 10, and each key maps back
        // to its name and colour.
        for (int i = 0; i < names.length; i++) {
            assertEquals(i + 1, helper.colorKey(names[i]));
            assertEquals(names[i], helper.colorKeyFor(i + 1));
            assertEquals(ContextCompat.getColor(app, colours[i]), helper.getColor(app, names[i]));
            // A marked row must not look unmarked: the screens compare row colours to the default background.
            assertNotEquals(ContextCompat.getColor(app, R.color.vcpwvmNada), helper.getColor(app, names[i]));
        }
        // Unknown names and null give key 0, and keys outside 1 to 10, such as 0 or 11, give null.
        assertEquals(0, helper.colorKey("Red"));
        assertEquals(0, helper.colorKey(null));
        assertNull(helper.colorKeyFor(0));
        assertNull(helper.colorKeyFor(11));
    }

    @Test
    public void theStoredFontStepScalesTheScreen() throws Exception {
        // commit writes synchronously, so the step is stored before the screen starts, and step 2
        // gives a font scale of 1.2.
        helper.getPreferences(app, "AtemoriSacerdo").edit().putInt("fontSize", 2).commit();
        assertEquals(1.2f, genesis().getResources().getConfiguration().fontScale, 0.0001f);
    }
}
