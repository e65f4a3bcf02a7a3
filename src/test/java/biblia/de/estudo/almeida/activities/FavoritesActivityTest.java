/*
 * Public static helpers for the verse list, followed by tests of the favourites screen. favourite
 * inserts a verse and toggles it into the favourites. row, holder and verseRows read the
 * nexercitAbdias list, whose position 0 is a header, so verse rows start at 1. menu and choose
 * open a row's overflow dialog and click an item by id, and snackbars walks the window's view tree
 * to collect snackbar texts. The tests check row order and text, removal, the reading intent, the
 * redraw after recreation, a recycled row's title on all three list screens, and the empty-list
 * message.
 */
package biblia.de.estudo.almeida.activities;

import static biblia.de.estudo.almeida.AppTestSupport.addVerse;
import static biblia.de.estudo.almeida.AppTestSupport.database;
import static biblia.de.estudo.almeida.AppTestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import adapters.VerseCursorAdapter.VerseViewHolder;
import biblia.de.estudo.almeida.AppTestSupport;
import biblia.de.estudo.almeida.R;
import biblia.de.estudo.almeida.cadeirexpulsa.HkuxfPortant;

/** The favourites screen and the verse menu that all three lists share. */
@RunWith(RobolectricTestRunner.class)
public class FavoritesActivityTest {

    @After
    public void tearDown() throws Exception {
        AppTestSupport.reset();
    }

    public static long favourite(int book, int chapter, int number, String text) {
        // The returned id is what setNote and setHighlight take later.
        long id = addVerse(book, chapter, number, text);
        database().toggleFavorite(String.valueOf(id));
        return id;
    }

    /** Row i of the list (1 is the first verse; 0 is the header). */
    public static View row(Activity screen, int i) {
        return ((ListView) screen.findViewById(R.id.nexercitAbdias)).getChildAt(i);
    }

    public static VerseViewHolder holder(Activity screen, int i) {
        return (VerseViewHolder) row(screen, i).getTag();
    }

    public static int verseRows(Activity screen) {
        // Minus one for the header, so an empty list counts 0.
        return ((ListView) screen.findViewById(R.id.nexercitAbdias)).getAdapter().getCount() - 1;
    }

    /** The items of the row's menu, opened with its overflow icon. */
    public static ListView menu(Activity screen, int i) {
        holder(screen, i).overflowIcon.performClick();
        // The newest dialog is the row's menu; its list holds the offered MenuItem objects.
        return ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
    }

    /** Picks the item from the row's menu; returns it as it was offered. */
    public static MenuItem choose(Activity screen, int i, int itemId) {
        ListView items = menu(screen, i);
        for (int k = 0; k < items.getCount(); k++) {
            MenuItem item = (MenuItem) items.getItemAtPosition(k);
            if (item.getItemId() == itemId) {
                // No view is passed to the click; idle then lets the list reload after the action.
                items.performItemClick(null, k, 0);
                idle();
                return item;
            }
        }
        // Fails the test when the menu lacks the item instead of returning null.
        throw new AssertionError("item not offered: " + itemId);
    }

    /**
     * Depth-first walk that checks the root itself before its children and adds each match to
     * found, which is returned for chaining.
     */
    public static <T extends View> List<T> views(View root, Class<T> type, List<T> found) {
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        }
        // A view that is not a ViewGroup fails the loop condition at once and so adds no children.
        for (int k = 0; root instanceof ViewGroup && k < ((ViewGroup) root).getChildCount(); k++) {
            views(((ViewGroup) root).getChildAt(k), type, found);
        }
        return found;
    }

    public static List<String> snackbars(Activity screen) {
        List<String> texts = new ArrayList<>();
        for (TextView view : views(screen.getWindow().getDecorView(), TextView.class, new ArrayList<>())) {
            if (view.getId() == com.google.android.material.R.id.snackbar_text) {
                texts.add(view.getText().toString());
            }
        }
        return texts;
    }

    private static String shown(VerseViewHolder h) {
        // No colon is added here, so "23:1" comes from the chapter and verse-number views
        // together.
        return h.book.getText() + " " + h.chapter.getText() + h.verseNumber.getText() + " " + h.verseText.getText();
    }

    @Test
    public void twoFavouritesShowWithBookChapterAndText() {
        favourite(43, 3, 16, "Porque Deus amou o mundo");
        favourite(19, 23, 1, "O Senhor é o meu pastor");
        FavoritesActivity screen = AppTestSupport.start(FavoritesActivity.class, new Intent());
        assertEquals(2, verseRows(screen));
        // Salmos (book 19) comes first although added second, since rows follow book order.
        assertEquals("Salmos 23:1 O Senhor é o meu pastor", shown(holder(screen, 1)));
        assertEquals("João 3:16 Porque Deus amou o mundo", shown(holder(screen, 2)));
    }

    @Test
    public void removeFromFavouritesLeavesOne() {
        favourite(43, 3, 16, "Porque Deus amou o mundo");
        favourite(19, 23, 1, "O Senhor é o meu pastor");
        FavoritesActivity screen = AppTestSupport.start(FavoritesActivity.class, new Intent());
        // The item's title is read as it was offered, before the click removes the verse.
        assertEquals("Remover dos favoritos", choose(screen, 1, R.id.fav).getTitle().toString());
        assertEquals(1, verseRows(screen));
        assertEquals("João 3:16 Porque Deus amou o mundo", shown(holder(screen, 1)));
    }

    @Test
    public void rowTapOpensTheReadingScreenAtThatVerse() {
        favourite(43, 3, 16, "Porque Deus amou o mundo");
        FavoritesActivity screen = AppTestSupport.start(FavoritesActivity.class, new Intent());
        // Tapping the row itself, not its menu, opens the reading screen at book, chapter and
        // verse.
        row(screen, 1).performClick();
        Intent reading = AppTestSupport.nextStarted();
        assertEquals(ReadingActivity.class.getName(), reading.getComponent().getClassName());
        assertEquals(43, reading.getIntExtra("Book", 0));
        assertEquals(3, reading.getIntExtra("Chap", 0));
        assertEquals(16, reading.getIntExtra("Ver", 0));
    }

    @Test
    public void theThreeListsShowTheirRowAgainWhenRecreated() {
        long id = favourite(43, 3, 16, "Porque Deus amou o mundo");
        // A note and a highlight on the same verse let each of the three screens list it.
        database().setNote((int) id, "Amor");
        database().setHighlight(String.valueOf(id), 6);
        for (Class<? extends Activity> list : Arrays.asList(FavoritesActivity.class, NotesActivity.class, HkuxfPortant.class)) {
            ActivityController<? extends Activity> screen = AppTestSupport.controller(list, new Intent());
            // The row must come back after recreation once the loader delivers again.
            screen.recreate();
            idle();
            assertEquals(list.getSimpleName(), "Porque Deus amou o mundo", holder(screen.get(), 1).verseText.getText().toString());
        }
    }

    @Test
    public void aRecycledRowOfAVerseWithoutATitleKeepsNoOtherTitle() {
        long titled = favourite(19, 23, 1, "O Senhor é o meu pastor");
        long plain = favourite(43, 3, 16, "Porque Deus amou o mundo");
        // Only Psalm 23:1 has a title row.
        AppTestSupport.addRow("titulos", 19, 23, 1, "Salmo de Davi");
        for (long id : new long[] {titled, plain}) {
            database().setNote((int) id, "Nota");
            database().setHighlight(String.valueOf(id), 6);
        }
        for (Class<? extends Activity> list : Arrays.asList(FavoritesActivity.class, NotesActivity.class, HkuxfPortant.class)) {
            ListView rows = AppTestSupport.start(list, new Intent()).findViewById(R.id.nexercitAbdias);
            View row = rows.getAdapter().getView(1, null, rows);
            // Row order may differ between screens, so the untitled verse is at 2 if position 1
            // shows a heading, otherwise at 1.
            int untitled = ((VerseViewHolder) row.getTag()).heading.getVisibility() == View.VISIBLE ? 2 : 1;
            // 3 - untitled picks the titled position, e.g. untitled 2 gives 1; that row is then
            // reused for the untitled verse.
            row = rows.getAdapter().getView(3 - untitled, null, rows);
            rows.getAdapter().getView(untitled, row, rows);
            // The reused row must clear the heading text rather than keep the earlier title.
            assertEquals(list.getSimpleName(), "", ((VerseViewHolder) row.getTag()).heading.getText().toString());
        }
    }

    @Test
    public void emptyListShowsItsMessage() {
        FavoritesActivity screen = AppTestSupport.start(FavoritesActivity.class, new Intent());
        assertEquals(0, verseRows(screen));
        // An empty list shows its message in a snackbar, not as a list row.
        assertTrue(snackbars(screen).contains("Nenhum favorito ainda"));
    }
}
