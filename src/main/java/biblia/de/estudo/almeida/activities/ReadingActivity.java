package biblia.de.estudo.almeida.activities;

import android.database.Cursor;
import android.os.Bundle;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import app.ui.BibleDatabase;
import app.ui.VerseLinkMovement;
import base.BaseActivity;
import biblia.de.estudo.almeida.R;
import biblia.de.estudo.almeida.arcoirvida.OrienteRetri;

/**
 * Shows the verses of one chapter, with their study notes when notes are switched on, and brings
 * the list to the verse given in "Ver".
 */
public class ReadingActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor> {

    private static final int LOADER_VERSES = 0;

    private final String[] fromColumns = new String[] { "numero", "texto" };
    private final int[] toViewIds = new int[] { R.id.verse_number, R.id.verse_text };

    private BibleDatabase database;
    private ListView verseList;
    private SimpleCursorAdapter adapter;
    private int book;
    private int chapter;
    private int verse;
    private boolean showNotes;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reading);

        Bundle extras = getIntent().getExtras();
        book = intExtra(extras, "Book");
        chapter = intExtra(extras, "Chap");
        verse = intExtra(extras, "Ver");
        String bookName = extras != null ? extras.getString("BookName") : null;

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(bookName + " " + chapter);
        }

        showNotes = getString(R.string.slonginAvaliac).equals("1");
        database = BibleDatabase.getInstance(this);
        database.open();

        verseList = findViewById(R.id.reading_list);
        adapter = new SimpleCursorAdapter(this, R.layout.reading_row, null, fromColumns, toViewIds, 0) {

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // super.getView moves the cursor to this row.
                View view = super.getView(position, convertView, parent);
                TextView noteView = view.findViewById(R.id.verse_study_note);

                String note = null;
                if (showNotes) {
                    Cursor cursor = getCursor();
                    int number = cursor.getInt(cursor.getColumnIndexOrThrow("numero"));
                    note = database.getVerseNote(book, chapter, number);
                }

                if (note != null) {
                    noteView.setVisibility(View.VISIBLE);
                    noteView.setText(Html.fromHtml(note));
                    // A "B..." link in the note opens the chapter it names.
                    noteView.setMovementMethod(VerseLinkMovement.getInstance());
                } else {
                    // Cleared too, so a recycled row keeps no stale note.
                    noteView.setVisibility(View.GONE);
                    noteView.setText("");
                }
                return view;
            }
        };
        verseList.setAdapter(adapter);

        LoaderManager.getInstance(this).initLoader(LOADER_VERSES, null, this);
    }

    // ChaptersActivity puts boxed Integers (ChapQuant may be null), VerseLinkMovement puts ints.
    private static int intExtra(Bundle extras, String key) {
        Object value = extras != null ? extras.get(key) : null;
        return value instanceof Integer ? (Integer) value : 0;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        database.close(getClass().getSimpleName());
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // The provider reads the chapter from the selection and the book from the sortOrder.
        return new CursorLoader(this, OrienteRetri.getInstance().versUri, null,
                String.valueOf(chapter), null, String.valueOf(book));
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        adapter.swapCursor(data);
        if (verse > 0) {
            // Verses are ordered by number from 1, so verse N is at position N - 1.
            verseList.setSelection(verse - 1);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        adapter.swapCursor(null);
    }
}
