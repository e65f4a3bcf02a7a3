/*
 * Walks from the home grid to a book's chapters and from a chapter to its reading screen, checking
 * each intent's extras and the counts the loaders deliver. It also checks that a chapter is marked
 * on return from reading, covers the book-info dialog opened from the title, and tests how even
 * and odd run counts choose between the tool dialog and a pinned shortcut. loaded and tap are
 * package-level helpers: loaded idles before counting because lists fill asynchronously, and tap
 * clicks a position and returns the intent it started.
 */
package biblia.de.estudo.almeida.activities;

import static biblia.de.estudo.almeida.AppTestSupport.addVerse;
import static biblia.de.estudo.almeida.AppTestSupport.controller;
import static biblia.de.estudo.almeida.AppTestSupport.database;
import static biblia.de.estudo.almeida.AppTestSupport.idle;
import static biblia.de.estudo.almeida.AppTestSupport.nextStarted;
import static biblia.de.estudo.almeida.AppTestSupport.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ShortcutManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import biblia.de.estudo.almeida.AppTestSupport;
import biblia.de.estudo.almeida.EfraiEmbora;
import biblia.de.estudo.almeida.R;

/** From a book to its chapters, a chapter to its verses, and the book info. */
@RunWith(RobolectricTestRunner.class)
public class ChaptersActivityTest {

    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Book 1 with its name, reused as the starting intent in several tests.
     */
    private final Intent genesis = new Intent(app, ChaptersActivity.class).putExtra("Book", 1).putExtra("BookName", "Gênesis");

    @After
    public void tearDown() throws Exception {
        AppTestSupport.reset();
    }

    /** The items in the list once its loader has delivered. */
    static int loaded(AdapterView<?> list) {
        idle();
        return list.getAdapter().getCount();
    }

    static Intent tap(AdapterView<?> list, int position) {
        // getChildAt indexes the visible children, which matches the adapter position only while
        // the list is scrolled to the top, as it is for position 0 here.
        list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
        return nextStarted();
    }

    private static GridView chapters(ChaptersActivity screen) {
        return screen.findViewById(R.id.gdhzywConcup);
    }

    @Test
    public void tappingTheFirstBookShowsItsFiftyChapters() {
        GridView books = start(EfraiEmbora.class, new Intent(app, EfraiEmbora.class)).findViewById(R.id.gprisoeNisso);
        Intent chosen = tap(books, 0);
        assertEquals(ChaptersActivity.class.getName(), chosen.getComponent().getClassName());
        assertEquals(1, chosen.getIntExtra("Book", 0));
        assertEquals("Gênesis", chosen.getStringExtra("BookName"));
        // Genesis has 50 chapters.
        assertEquals(50, loaded(chapters(start(ChaptersActivity.class, chosen))));
    }

    @Test
    public void tappingChapterOneOpensTheReadingScreenWithItsVerses() {
        database().getWritableDatabase().delete("versiculos", null, null);
        // Verse 2 is inserted before verse 1 so the check on the first row shows the list is
        // ordered by verse number.
        addVerse(1, 1, 2, "E a terra era sem forma e vazia");
        addVerse(1, 1, 1, "No princípio criou Deus os céus e a terra");
        GridView grid = chapters(start(ChaptersActivity.class, genesis));
        Intent reading = tap(grid, 0);
        assertEquals(ReadingActivity.class.getName(), reading.getComponent().getClassName());
        // The reading intent carries the book's chapter count, 50.
        assertEquals(50, reading.getIntExtra("ChapQuant", 0));

        ReadingActivity screen = start(ReadingActivity.class, reading);
        ListView verses = screen.findViewById(R.id.reading_list);
        assertEquals(2, loaded(verses));
        // The title joins the book name and the chapter number.
        assertEquals("Gênesis 1", screen.getSupportActionBar().getTitle());
        assertEquals("1", ((TextView) verses.getChildAt(0).findViewById(R.id.verse_number)).getText().toString());
        assertEquals("No princípio criou Deus os céus e a terra",
                ((TextView) verses.getChildAt(0).findViewById(R.id.verse_text)).getText().toString());
    }

    @Test
    public void backFromReadingShowsTheLastChapterMarked() {
        ActivityController<ChaptersActivity> first = controller(ChaptersActivity.class, genesis);
        tap(chapters(first.get()), 0);
        // On restart after reading, the chapter screen finishes itself and starts a fresh copy,
        // which the next intent opens.
        first.pause().stop().restart();
        assertTrue(first.get().isFinishing());

        GridView grid = chapters(start(ChaptersActivity.class, nextStarted()));
        assertTrue(grid.isItemChecked(0));
        // getCreatedFromResId shows the marked chapter uses the ficare_diant drawable.
        assertEquals(R.drawable.ficare_diant, shadowOf(grid.getChildAt(0).getBackground()).getCreatedFromResId());
        assertFalse(grid.isItemChecked(1));
    }

    @Test
    public void theBookTitleShowsTheBookInfo() {
        ChaptersActivity screen = start(ChaptersActivity.class, genesis);
        screen.getSupportActionBar().getCustomView().findViewById(R.id.ledmqoCarros).performClick();
        Dialog info = ShadowDialog.getLatestDialog();
        assertTrue(info.isShowing());
        assertEquals("Gênesis", ((TextView) info.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        // Genesis gets its chapter count, a blank line, then a description; Exodus below shows
        // only "40 capítulos".
        assertTrue(message(info).startsWith("50 capítulos\n\nGênesis é o livro das origens"));

        start(ChaptersActivity.class, new Intent(genesis).putExtra("Book", 2).putExtra("BookName", "Êxodo"))
                .getSupportActionBar().getCustomView().findViewById(R.id.ledmqoCarros).performClick();
        assertEquals("40 capítulos", message(ShadowDialog.getLatestDialog()));
    }

    @Test
    public void evenRunsShowTheDialogAndOddRunsOfferTheShortcut() {
        SharedPreferences prefs = app.getSharedPreferences("BiblePreferences", 0);
        // commit writes at once, so the screen reads 2, an even run, which shows the tool dialog
        // and pins no shortcut.
        prefs.edit().putInt("numRun", 2).commit();
        start(ChaptersActivity.class, genesis);
        assertEquals(app.getString(R.string.tool_dialog_message), message(ShadowDialog.getLatestDialog()));
        ShortcutManager shortcuts = app.getSystemService(ShortcutManager.class);
        assertEquals(0, shortcuts.getPinnedShortcuts().size());

        // The odd run 3 pins one shortcut and records it under the key spelled "ShorcutInstalled".
        prefs.edit().putInt("numRun", 3).commit();
        start(ChaptersActivity.class, genesis);
        assertEquals(1, shortcuts.getPinnedShortcuts().size());
        assertEquals(1, prefs.getInt("ShorcutInstalled", 0));
    }

    private static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }
}
