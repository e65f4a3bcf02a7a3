/*
 * Drives the notes screen under Robolectric. Notes are made either through the favourites screen's
 * note dialog or directly with database().setNote, and the screen's rows are then read with
 * helpers borrowed from FavoritesActivityTest. write fills and closes whichever note dialog is
 * open, and ReadingActivityTest uses it too. back takes the intent the screen starts after a save
 * or delete and hands it to the same controller, so the refreshed list and its snackbar can be
 * checked on one instance. AppTestSupport.reset runs after each test because every test writes to
 * the one database that AppTestSupport.database returns.
 */
package biblia.de.estudo.almeida.activities;

import static biblia.de.estudo.almeida.AppTestSupport.addVerse;
import static biblia.de.estudo.almeida.AppTestSupport.database;
import static biblia.de.estudo.almeida.AppTestSupport.idle;
import static biblia.de.estudo.almeida.activities.FavoritesActivityTest.choose;
import static biblia.de.estudo.almeida.activities.FavoritesActivityTest.favourite;
import static biblia.de.estudo.almeida.activities.FavoritesActivityTest.row;
import static biblia.de.estudo.almeida.activities.FavoritesActivityTest.snackbars;
import static biblia.de.estudo.almeida.activities.FavoritesActivityTest.verseRows;
import static biblia.de.estudo.almeida.activities.FavoritesActivityTest.views;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

import biblia.de.estudo.almeida.AppTestSupport;
import biblia.de.estudo.almeida.R;

/** The notes screen and the note dialog. */
@RunWith(RobolectricTestRunner.class)
public class NotesActivityTest {

    @After
    public void tearDown() throws Exception {
        AppTestSupport.reset();
    }

    /**
     * An empty intent opens the full list. Callers either take get() for the screen or keep the
     * controller, as the save and delete test does, so that newIntent reaches the same instance.
     */
    private static ActivityController<NotesActivity> open() {
        return AppTestSupport.controller(NotesActivity.class, new Intent());
    }

    /**
     * Position 1 holds the first note in every test here, so this reads a field of that note's row
     * only.
     */
    private static String text(NotesActivity screen, int id) {
        return ((TextView) row(screen, 1).findViewById(id)).getText().toString();
    }

    /** Writes in the open note dialog, presses one of its buttons and returns what the box held before. */
    static String write(String note, int button) {
        // Assumes the most recent dialog is the note dialog, so it must be called right after
        // choose opens it.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The first EditText found in the dialog's view tree is taken as the note box.
        EditText box = views(dialog.getWindow().getDecorView(), EditText.class, new ArrayList<>()).get(0);
        // Captured before overwriting, so callers can check the prefilled note, such as
        // "Confiança" in the save test.
        String before = box.getText().toString();
        box.setText(note);
        dialog.getButton(button).performClick();
        // Lets the work started by the click finish, including the database write and any started
        // intent, before the caller asserts.
        idle();
        return before;
    }

    @Test
    public void aNoteWrittenOnAVerseIsListedWithItsDate() {
        // The verse is favourited first so it appears as row 1 on the favourites screen, whose
        // note item opens the dialog.
        favourite(43, 3, 16, "Porque Deus amou o mundo");
        choose(AppTestSupport.start(FavoritesActivity.class, new Intent()), 1, R.id.note);
        write("Amor de Deus", DialogInterface.BUTTON_POSITIVE);

        NotesActivity screen = open().get();
        assertEquals(1, verseRows(screen));
        assertEquals("Porque Deus amou o mundo", text(screen, R.id.ndisselhSentad));
        assertEquals("Amor de Deus", text(screen, R.id.fpersegPastore));
        // The date must be two-digit day and month, a four-digit year, then two-digit hours and
        // minutes.
        assertTrue(text(screen, R.id.note_date).matches("\\d\\d/\\d\\d/\\d{4} \\d\\d:\\d\\d"));
    }

    @Test
    public void savingOrDeletingOnTheNotesScreenBringsItBackWithItsMessage() {
        // Of the two notes, row 1 turns out to be Salmos 23:1, as the prefilled "Confiança"
        // returned by write confirms.
        database().setNote((int) addVerse(19, 23, 1, "O Senhor é o meu pastor"), "Confiança");
        database().setNote((int) addVerse(43, 3, 16, "Porque Deus amou o mundo"), "Amor");
        ActivityController<NotesActivity> notes = open();
        choose(notes.get(), 1, R.id.note);
        assertEquals("Confiança", write("Pastor", DialogInterface.BUTTON_POSITIVE));
        // A save comes back with "From" 1, while both kinds of delete below come back with 2.
        assertEquals(1, back(notes));
        assertEquals("Pastor", text(notes.get(), R.id.fpersegPastore));
        assertTrue(snackbars(notes.get()).contains("Nota salva"));

        // The delete button, and then saving an empty note, each delete a note.
        choose(notes.get(), 1, R.id.note);
        // The neutral button deletes the note even though the box still holds text.
        write("Pastor", DialogInterface.BUTTON_NEUTRAL);
        assertEquals(2, back(notes));
        assertEquals(1, verseRows(notes.get()));
        choose(notes.get(), 1, R.id.note);
        // An empty note saved with the positive button counts as a delete: "From" is 2 and the
        // list drops to no rows.
        write("", DialogInterface.BUTTON_POSITIVE);
        assertEquals(2, back(notes));
        assertEquals(0, verseRows(notes.get()));
        assertTrue(snackbars(notes.get()).contains("Nota excluída"));
    }

    /** Hands the screen the intent that brings it back; returns its "From". */
    private static int back(ActivityController<NotesActivity> notes) {
        // A save or delete starts an intent instead of refreshing in place. Delivering it with
        // newIntent runs the screen's onNewIntent on the existing instance.
        Intent back = AppTestSupport.nextStarted();
        notes.newIntent(back);
        idle();
        // The value is 0 if the intent carries no "From" extra.
        return back.getIntExtra("From", 0);
    }

    @Test
    public void shareStartsAChooserWithTheVerse() {
        database().setNote((int) addVerse(43, 3, 16, "Porque Deus amou o mundo"), "Amor");
        NotesActivity screen = open().get();
        choose(screen, 1, R.id.share);
        Intent chooser = AppTestSupport.nextStarted();
        // The share item wraps an ACTION_SEND intent in a chooser.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The text opens with the reference line, book 43 shown as "João", then a newline and the
        // verse.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("João 3:16\nPorque Deus amou o mundo"));
    }

    @Test
    public void facebookItemStartsTheFacebookShareWithTheVerse() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET);
        database().setNote((int) addVerse(43, 3, 16, "Porque Deus amou o mundo"), "Amor");
        NotesActivity screen = open().get();
        choose(screen, 1, R.id.face);
        // This share is started for a result, so it is read here and not through nextStarted.
        Intent facebook = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals("com.facebook.FacebookActivity", facebook.getComponent().getClassName());
        // The quote and the link are nested in the "params" bundle inside the METHOD_ARGS bundle.
        Bundle shared = facebook.getBundleExtra("com.facebook.platform.protocol.METHOD_ARGS").getBundle("params");
        // The quote is the verse in double quotes, an em dash, then the reference.
        assertEquals("\"Porque Deus amou o mundo\" — João 3:16", shared.getString("quote"));
        assertTrue(shared.getString("link").startsWith("https://play.google.com/store/apps/details?id=biblia.de.estudo.almeida"));
    }

    @Test
    public void emptyListShowsItsMessage() {
        NotesActivity screen = open().get();
        assertEquals(0, verseRows(screen));
        // With no notes the screen shows the "Nenhuma nota ainda" snackbar.
        assertTrue(snackbars(screen).contains("Nenhuma nota ainda"));
    }
}
