package biblia.de.estudo.almeida.activities;

import static biblia.de.estudo.almeida.AppTestSupport.addVerse;
import static biblia.de.estudo.almeida.AppTestSupport.database;
import static biblia.de.estudo.almeida.AppTestSupport.nextStarted;
import static biblia.de.estudo.almeida.AppTestSupport.start;
import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.content.Intent;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import biblia.de.estudo.almeida.AppTestSupport;
import biblia.de.estudo.almeida.R;

/** A study note's verse link on the reading screen. */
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
        ContentValues note = new ContentValues();
        note.put("libro", 19);
        note.put("capitulo", 1);
        note.put("numero", 1);
        note.put("texto", "<a href=\"B:40 5:3\">Mateus 5:3</a>: os humildes.");
        database().getWritableDatabase().insert("comentarios", null, note);

        Intent psalm = new Intent(RuntimeEnvironment.getApplication(), ReadingActivity.class)
                .putExtra("Book", 19).putExtra("Chap", 1).putExtra("BookName", "Salmos");
        ListView verses = start(ReadingActivity.class, psalm).findViewById(R.id.reading_list);
        TextView noteView = verses.getChildAt(0).findViewById(R.id.verse_study_note);
        // The note starts with the link, so the touch lands on its first letter.
        float x = noteView.getTotalPaddingLeft() + 1;
        float y = noteView.getTotalPaddingTop() + 1;
        noteView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        noteView.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));

        Intent linked = nextStarted();
        assertEquals(3, linked.getIntExtra("Ver", 0));
        ReadingActivity matthew = start(ReadingActivity.class, linked);
        assertEquals("Mateus 5", matthew.getSupportActionBar().getTitle());
        assertEquals(2, ChaptersActivityTest.loaded(matthew.findViewById(R.id.reading_list)));
    }
}
