/*
 * Checks two paths out of ReadingActivity: a link inside a verse's study note that opens another
 * chapter, and the sheet that opens on tapping a verse, whose buttons favourite, highlight and
 * annotate that verse. Each result is read back on another screen started over the same database:
 * FavoritesActivity, HkuxfPortant or NotesActivity. The note is typed through
 * NotesActivityTest.write.
 */
package biblia.de.estudo.almeida.activities;

import static biblia.de.estudo.almeida.AppTestSupport.addVerse;
import static biblia.de.estudo.almeida.AppTestSupport.database;
import static biblia.de.estudo.almeida.AppTestSupport.nextStarted;
import static biblia.de.estudo.almeida.AppTestSupport.idle;
import static biblia.de.estudo.almeida.AppTestSupport.start;
import static biblia.de.estudo.almeida.activities.ChaptersActivityTest.tap;
import static biblia.de.estudo.almeida.activities.FavoritesActivityTest.holder;
import static biblia.de.estudo.almeida.activities.FavoritesActivityTest.snackbars;
import static biblia.de.estudo.almeida.activities.FavoritesActivityTest.verseRows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import biblia.de.estudo.almeida.AppTestSupport;
import biblia.de.estudo.almeida.EfraiEmbora;
import biblia.de.estudo.almeida.R;
import biblia.de.estudo.almeida.cadeirexpulsa.HkuxfPortant;

/** The reading screen: a study note's verse link, and the verse sheet. */
@RunWith(RobolectricTestRunner.class)
public class ReadingActivityTest {

    @After
    public void tearDown() throws Exception {
        AppTestSupport.reset();
    }

    @Test
    public void aLinkInAStudyNoteOpensTheLinkedChapter() {
        addVerse(19, 1, 1, "Bem-aventurado o homem");
        addVerse(40, 5, 2, "E, abrindo a sua boca, os ensinava");
        addVerse(40, 5, 3, "Bem-aventurados os pobres de espírito");
        // Adds a "comentarios" row for Salmos 1:1 whose link target "B:40 5:3" names book 40,
        // chapter 5, verse 3.
        AppTestSupport.addRow("comentarios", 19, 1, 1, "<a href=\"B:40 5:3\">Mateus 5:3</a>: os humildes.");

        // The Book, Chap and BookName extras pick the chapter that is shown, here Salmos 1.
        Intent psalm = new Intent(RuntimeEnvironment.getApplication(), ReadingActivity.class)
                .putExtra("Book", 19).putExtra("Chap", 1).putExtra("BookName", "Salmos");
        ListView verses = start(ReadingActivity.class, psalm).findViewById(R.id.reading_list);
        TextView noteView = verses.getChildAt(0).findViewById(R.id.verse_study_note);
        // The note starts with the link, so the touch lands on its first letter.
        float x = noteView.getTotalPaddingLeft() + 1;
        float y = noteView.getTotalPaddingTop() + 1;
        // A down event and an up event at the same point make one click on the link span under
        // that point.
        noteView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        noteView.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));

        Intent linked = nextStarted();
        // The started intent carries the linked verse, 3, under "Ver".
        assertEquals(3, linked.getIntExtra("Ver", 0));
        ReadingActivity matthew = start(ReadingActivity.class, linked);
        // The title is the book name and the chapter, and book 40 reads "Mateus".
        assertEquals("Mateus 5", matthew.getSupportActionBar().getTitle());
        // Only 5:2 and 5:3 were added to Mateus 5, so the chapter loads two verses.
        assertEquals(2, ChaptersActivityTest.loaded(matthew.findViewById(R.id.reading_list)));
    }

    /** Taps the verse, then the button on the sheet that opens. */
    private static void sheet(ListView verses, int position, int button) {
        // Clicking the row with its own view and id opens the sheet. getChildAt needs the row to
        // be laid out, so positions must be on screen.
        verses.performItemClick(verses.getChildAt(position), position, verses.getItemIdAtPosition(position));
        // Button ids are looked up in the latest dialog, which is the sheet just opened.
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
        idle();
    }

    @Test
    public void theVerseSheetFavouritesMarksAndAnnotatesTheTappedVerse() {
        // With every verse removed, Genesis 1 holds only the two verses added below.
        database().getWritableDatabase().delete("versiculos", null, null);
        addVerse(1, 1, 1, "No princípio criou Deus os céus e a terra");
        addVerse(1, 1, 2, "E a terra era sem forma e vazia");
        // The screen is reached through the home book grid and the chapters grid with intents
        // built by tap: position 0 then 0 gives Genesis 1.
        GridView books = start(EfraiEmbora.class, new Intent()).findViewById(R.id.gprisoeNisso);
        GridView chapters = start(ChaptersActivity.class, tap(books, 0)).findViewById(R.id.gdhzywConcup);
        ReadingActivity screen = start(ReadingActivity.class, tap(chapters, 0));
        ListView verses = screen.findViewById(R.id.reading_list);

        // Position 1 is the second verse. rapertoDesco toggles the favourite, so the first tap
        // adds it and the second removes it with the "Removido dos favoritos" snackbar.
        sheet(verses, 1, R.id.rapertoDesco);
        FavoritesActivity favourites = start(FavoritesActivity.class, new Intent());
        assertEquals(1, verseRows(favourites));
        assertEquals("E a terra era sem forma e vazia", holder(favourites, 1).verseText.getText().toString());
        sheet(verses, 1, R.id.rapertoDesco);
        assertTrue(snackbars(screen).contains("Removido dos favoritos"));
        assertEquals(0, verseRows(start(FavoritesActivity.class, new Intent())));

        // The blue button must repaint the row with SoftBlue at once and add one row to the
        // HkuxfPortant list.
        sheet(verses, 0, R.id.blue);
        int blue = ContextCompat.getColor(screen, R.color.SoftBlue);
        assertEquals(blue, ((ColorDrawable) verses.getChildAt(0).getBackground()).getColor());
        assertEquals(1, verseRows(start(HkuxfPortant.class, new Intent())));

        // tvestiuCofdv opens the note dialog that write then fills and saves.
        sheet(verses, 0, R.id.tvestiuCofdv);
        NotesActivityTest.write("Criação", DialogInterface.BUTTON_POSITIVE);
        NotesActivity notes = start(NotesActivity.class, new Intent());
        assertEquals(1, verseRows(notes));
        assertEquals("Criação", ((TextView) FavoritesActivityTest.row(notes, 1).findViewById(R.id.fpersegPastore)).getText().toString());
    }
}
