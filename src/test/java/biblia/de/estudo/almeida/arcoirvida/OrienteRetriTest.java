/*
 * Queries the URIs of OrienteRetri through the app's ContentResolver, as the screens do, and reads
 * one named column from each result. Books and chapters come from data already in the database,
 * while verses, favourites, highlights and notes are added in each test with addVerse and
 * BibleDatabase calls. The arguments go in unusual slots: for chapters the book is passed as
 * sortOrder, and for verses the chapter is passed as selection and the book as sortOrder.
 */
package biblia.de.estudo.almeida.arcoirvida;

import static biblia.de.estudo.almeida.AppTestSupport.addVerse;
import static biblia.de.estudo.almeida.AppTestSupport.database;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import app.ui.BibleDatabase;
import biblia.de.estudo.almeida.AppTestSupport;

/** The provider as the screens call it, over the database it is joined to. */
@RunWith(RobolectricTestRunner.class)
public class OrienteRetriTest {

    private final OrienteRetri uris = OrienteRetri.getInstance();
    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    @After
    public void tearDown() throws Exception {
        AppTestSupport.reset();
    }

    private List<String> column(Uri uri, String selection, String sortOrder, String name) {
        List<String> values = new ArrayList<>();
        // Try-with-resources closes the cursor, and getColumnIndexOrThrow fails the test if the
        // column is missing.
        try (Cursor cursor = resolver.query(uri, null, selection, null, sortOrder)) {
            while (cursor.moveToNext()) {
                values.add(cursor.getString(cursor.getColumnIndexOrThrow(name)));
            }
        }
        return values;
    }

    @Test
    public void booksAreSplitIntoTheTwoRanges() {
        List<String> all = column(uris.booksUri, null, null, "nombre");
        List<String> old = column(uris.booksOldUri, null, null, "nombre");
        List<String> later = column(uris.booksNewUri, null, null, "nombre");
        // All 66 books split into 39 in booksOldUri and 27 in booksNewUri, and each list keeps
        // canonical order.
        assertEquals(66, all.size());
        assertEquals(39, old.size());
        assertEquals(27, later.size());
        assertEquals("Gênesis", old.get(0));
        assertEquals("Malaquias", old.get(38));
        assertEquals("Mateus", later.get(0));
        assertEquals("Apocalipse", later.get(26));
    }

    @Test
    public void chaptersComeFromTheBooksChapterCount() {
        // The book goes in sortOrder: book 1 lists 50 chapters, ending at "50".
        List<String> chapters = column(uris.chapsUri, null, "1", "capitulo");
        assertEquals(50, chapters.size());
        assertEquals("50", chapters.get(49));
        // A book with no verse text still lists its chapters.
        assertEquals(150, column(uris.chapsUri, null, "19", "capitulo").size());
    }

    @Test
    public void versesOfAChapterInTheirOrder() {
        // The verses are added out of order on purpose, and the result must come back sorted as
        // "3", "4", with chapter 6 left out.
        addVerse(40, 5, 4, "Bem-aventurados os que choram");
        addVerse(40, 5, 3, "Bem-aventurados os pobres de espírito");
        addVerse(40, 6, 1, "Guardai-vos");
        assertEquals(List.of("3", "4"), column(uris.versUri, "5", "40", "numero"));
    }

    @Test
    public void favouritesFollowTheToggle() {
        BibleDatabase db = database();
        String first = String.valueOf(addVerse(40, 5, 3, "primeiro"));
        String second = String.valueOf(addVerse(40, 5, 4, "segundo"));
        // toggleFavorite returns true when it adds a favourite and false when it removes one.
        assertTrue(db.toggleFavorite(first));
        assertTrue(db.toggleFavorite(second));
        // Favourites are listed in the order of their verses, "primeiro" then "segundo".
        assertEquals(List.of("primeiro", "segundo"), column(uris.favsUri, null, null, "texto"));

        assertEquals(false, db.toggleFavorite(first));
        assertEquals(List.of("segundo"), column(uris.favsUri, null, null, "texto"));
        assertTrue(db.isFavorite(second));
    }

    @Test
    public void highlightsCarryTheirMarkAndAClearedMarkLeaves() {
        BibleDatabase db = database();
        String id = String.valueOf(addVerse(43, 3, 16, "Porque Deus amou o mundo"));
        // Mark 6 is stored as given, and setting 0 removes the verse from the highlights.
        assertTrue(db.setHighlight(id, 6));
        assertEquals(List.of("6"), column(uris.highUri, null, null, "mark"));
        db.setHighlight(id, 0);
        assertEquals(List.of(), column(uris.highUri, null, null, "mark"));
    }

    @Test
    public void aVerseWithANoteIsInTheNotes() {
        int id = (int) addVerse(19, 23, 1, "O Senhor é o meu pastor");
        addVerse(19, 23, 2, "Deitar-me faz");
        database().setNote(id, "Salmo de confiança");
        assertEquals(List.of("Salmo de confiança"), column(uris.notsUri, null, null, "notas"));
        // The single note also carries a "date" value.
        assertEquals(1, column(uris.notsUri, null, null, "date").size());
    }

    @Test
    public void dailyVerseIsAVerseThatExistsOrNothing() {
        BibleDatabase db = database();
        db.getWritableDatabase().delete("versiculos", null, null);
        // With no verses the daily verse is an empty list, not null.
        assertTrue(db.getDailyVerse().isEmpty());

        addVerse(43, 3, 16, "Porque Deus amou o mundo");
        // The list holds the verse number, the book number, the chapter, the book name and the
        // text, in that order.
        assertEquals(List.of("16", "43", "3", "João", "Porque Deus amou o mundo"), db.getDailyVerse());
    }
}
