/*
 * Reads the book, chapter and verse from the launching intent, opens the shared database and loads
 * the chapter's verses through a CursorLoader into a list whose rows take their mark's colour and
 * show a study note when notes are on. Tapping a row stores that verse's id, number and text and
 * opens a bottom sheet. The sheet's buttons call onColorSelected, which toggles a favourite, adds
 * a note, copies, shares as text or as an image, or sets a highlight, and then restarts the loader
 * so the list shows the change. The open in onCreate is matched by the close in onDestroy.
 */
package biblia.de.estudo.almeida.activities;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.core.content.ContextCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import app.ui.BibleDatabase;
import app.ui.VerseLinkMovement;
import base.BaseActivity;
import biblia.de.estudo.almeida.R;
import biblia.de.estudo.almeida.arcoirvida.AnalyticsTracker;
import biblia.de.estudo.almeida.arcoirvida.AppHelper;
import biblia.de.estudo.almeida.arcoirvida.OrienteRetri;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import notes.NoteManager;

/**
 * Shows the verses of one chapter, with their study notes when notes are switched on, and brings
 * the list to the verse given in "Ver". A tap on a verse opens the lists' verse sheet for it.
 */
public class ReadingActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Id of the only loader; initLoader and restartLoader must use the same value so that a
     * restart replaces the chapter's cursor.
     */
    private static final int LOADER_VERSES = 0;
    // The sheet's colour buttons, in mark order 1..10.
    private static final int[] COLOR_BUTTONS = {R.id.gray, R.id.blue, R.id.pink, R.id.skyblue, R.id.marineblue,
            R.id.yellow, R.id.orange, R.id.violet, R.id.green, R.id.brown};

    /**
     * Bound pairwise with toViewIds: numero goes to verse_number and texto to verse_text; the
     * background and the study note are set by hand in getView.
     */
    private final String[] fromColumns = new String[] { "numero", "texto" };
    private final int[] toViewIds = new int[] { R.id.verse_number, R.id.verse_text };

    private BibleDatabase database;
    private ListView verseList;
    private SimpleCursorAdapter adapter;
    /**
     * Book, chapter and verse come from the intent and are 0 when an extra is absent or is not an
     * Integer.
     */
    private int book;
    private int chapter;
    private int verse;
    private boolean showNotes;
    private String bookName;

    private final AnalyticsTracker analytics = AnalyticsTracker.INSTANCE;
    private final AppHelper appHelper = AppHelper.INSTANCE;
    private BottomSheetDialog colorSheet;
    // The verse the sheet acts on, kept from the tap until a sheet button is tapped.
    private String chosenVerseId;
    private String chosenNumber;
    private String chosenText;
    /**
     * Set when a note is added, so onDestroy flushes NoteManager only when something was written.
     */
    private boolean dataChanged;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reading);

        Bundle extras = getIntent().getExtras();
        book = intExtra(extras, "Book");
        chapter = intExtra(extras, "Chap");
        verse = intExtra(extras, "Ver");
        bookName = extras != null ? extras.getString("BookName") : null;

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(bookName + " " + chapter);
        }

        showNotes = getString(R.string.slonginAvaliac).equals("1");
        database = BibleDatabase.getInstance(this);
        // Paired with database.close in onDestroy; the shared helper closes the database only when
        // every open has been matched.
        database.open();

        verseList = findViewById(R.id.reading_list);
        // Starts with no cursor; onLoadFinished swaps in the loaded one.
        adapter = new SimpleCursorAdapter(this, R.layout.reading_row, null, fromColumns, toViewIds, 0) {

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // super.getView moves the cursor to this row.
                View view = super.getView(position, convertView, parent);
                Cursor cursor = getCursor();
                TextView noteView = view.findViewById(R.id.verse_study_note);
                // A marked verse shows its mark's colour, as rows do in the lists.
                int mark = cursor.getInt(cursor.getColumnIndexOrThrow("mark"));
                // Mark 0 means unmarked and uses the plain row colour, and any other mark goes
                // through colorKeyFor to a colour; every row sets a colour, so a recycled row
                // never keeps the previous verse's background.
                view.setBackgroundColor(mark != 0 ? appHelper.getColor(ReadingActivity.this, appHelper.colorKeyFor(mark))
                        : ContextCompat.getColor(ReadingActivity.this, R.color.vcpwvmNada));

                // Stays null when notes are off, and also when the verse has no study note, since
                // getVerseNote returns null then.
                String note = null;
                if (showNotes) {
                    int number = cursor.getInt(cursor.getColumnIndexOrThrow("numero"));
                    // The note is looked up by book, chapter and verse number each time the row is
                    // bound; it is not read from the cursor.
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
        verseList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter's item id is the verse's _id.
                Cursor cursor = (Cursor) adapter.getItem(position);
                showColorSheet(String.valueOf(id), cursor.getString(cursor.getColumnIndexOrThrow("numero")),
                        cursor.getString(cursor.getColumnIndexOrThrow("texto")));
            }
        });

        // The loader runs the query and calls onLoadFinished with the result; after a
        // configuration change initLoader reuses the existing loader instead of starting a new
        // one.
        LoaderManager.getInstance(this).initLoader(LOADER_VERSES, null, this);
    }

    /**
     * Stores the verse the sheet will act on and builds a new sheet on each call, replacing the
     * reference to any earlier one.
     */
    public void showColorSheet(String verseId, String number, String text) {
        chosenVerseId = verseId;
        chosenNumber = number;
        chosenText = text;
        // Lollipop and later inflate chaga_jerus, older versions profet_morava; onColorSelected
        // depends on the button ids these layouts contain.
        int layoutRes = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                ? R.layout.chaga_jerus
                : R.layout.profet_morava;
        colorSheet = new BottomSheetDialog(this);
        colorSheet.setContentView(getLayoutInflater().inflate(layoutRes, null));
        colorSheet.show();
    }

    /** The verse sheet's onClick: closes the sheet, acts on the chosen verse and reloads the chapter. */
    public void onColorSelected(View view) {
        if (colorSheet != null) {
            colorSheet.dismiss();
            colorSheet = null;
        }
        // Root content view, used as the anchor for the messages shown below.
        ViewGroup rootView = findViewById(android.R.id.content);
        int id = view.getId();
        // Stays 0 unless the tapped view is one of the ten colour buttons; for example,
        // R.id.yellow is at index 5 and gives mark 6.
        int mark = 0;
        for (int k = 0; k < COLOR_BUTTONS.length; k++) {
            if (id == COLOR_BUTTONS[k]) {
                mark = k + 1;
            }
        }

        if (id == R.id.rapertoDesco) {
            if (analytics != null) analytics.trackEvent(this, "Chapter", "Bottom menu", "Favorites");
            // toggleFavorite returns true only when the verse is now a favourite and a row was
            // updated, so the second message also shows when the id matched no row.
            if (database.toggleFavorite(chosenVerseId)) {
                appHelper.showMessage(this, rootView, getString(R.string.fcaiarasTiver), "SHORT", 1);
            } else {
                appHelper.showMessage(this, rootView, getString(R.string.dacabeOuviu), "SHORT", 1);
            }
        } else if (id == R.id.tvestiuCofdv) {
            if (analytics != null) analytics.trackEvent(this, "Chapter", "Bottom menu", "Notes");
            // From 0: no list screen is brought back after the note is saved.
            NoteManager.INSTANCE.addNote(this, Integer.parseInt(chosenVerseId), 0);
            dataChanged = true;
        } else if (id == R.id.vsefatiaDominar) {
            if (analytics != null) analytics.trackEvent(this, "Chapter", "Menu", "Copy");
            ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
            // getSystemService may return null, and then nothing is copied and no message shows.
            if (clipboard != null) {
                clipboard.setPrimaryClip(ClipData.newPlainText(getText(R.string.app_name), chosenText));
                appHelper.showMessage(this, rootView, getString(R.string.eoihmzPerpl), "SHORT", 0);
            }
        } else if (id == R.id.pproduzPrepa) {
            if (analytics != null) analytics.trackEvent(this, "Chapter", "Menu", "Share");
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.tanatemZedequ));
            intent.putExtra(Intent.EXTRA_TEXT, appHelper.buildShareText(this, "Other", bookName,
                    String.valueOf(chapter), chosenNumber, chosenText));
            intent.setType("text/plain");
            startActivity(Intent.createChooser(intent, getString(R.string.knovilFacais)));
        } else if (id == R.id.zlancemoPecais) {
            if (analytics != null) analytics.trackEvent(this, "Chapter", "Menu", "Share as img");
            // Starts ShareImageActivity with this verse; because v_text is non-null there, that
            // screen uses these extras instead of picking a random verse.
            Intent intent = new Intent(this, ShareImageActivity.class);
            intent.putExtra("ChapQuant", database.getChapterCount(book));
            intent.putExtra("v_text", chosenText);
            intent.putExtra("b_name", bookName);
            // chosenNumber is the cursor's numero read as text, so it is parsed back to an int
            // here.
            intent.putExtra("v_number", Integer.parseInt(chosenNumber));
            intent.putExtra("c_number", chapter);
            intent.putExtra("b_id", book);
            intent.putExtra("imgBg", appHelper.getBgImage(this));
            intent.putExtra("ref", "Verses");
            intent.putExtra("from", "verse");
            // Gives each launch a different action, so intents from two taps do not compare equal
            // under Intent.filterEquals.
            intent.setAction(Long.toString(System.currentTimeMillis()));
            startActivity(intent);
        }

        // mark is non-zero only for a colour button, and the message shows only when setHighlight
        // reports that a row was updated.
        if (mark != 0 && database.setHighlight(chosenVerseId, mark)) {
            appHelper.showMessage(this, rootView, getString(R.string.uporcaoDevor), "SHORT", 3);
        }
        // Restarted after every button, copy and share included, so the list re-reads marks and
        // favourites; verse was reset to 0 on the first load, so the list keeps its position.
        LoaderManager.getInstance(this).restartLoader(LOADER_VERSES, null, this);
    }

    // ChaptersActivity puts boxed Integers (ChapQuant may be null), VerseLinkMovement puts ints.
    private static int intExtra(Bundle extras, String key) {
        // Any other type, such as a Long or a String, gives 0 instead of throwing.
        Object value = extras != null ? extras.get(key) : null;
        return value instanceof Integer ? (Integer) value : 0;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar's up arrow finishes this screen and goes back to the one below it.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (dataChanged) {
            NoteManager.INSTANCE.flush();
        }
        // Dismissing here keeps an open sheet from outliving the activity's window.
        if (colorSheet != null) {
            colorSheet.dismiss();
            colorSheet = null;
        }
        database.close(getClass().getSimpleName());
    }

    /**
     * The null projection asks the provider for its default columns; the adapter needs _id,
     * numero, texto and mark among them.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // The provider reads the chapter from the selection and the book from the sortOrder.
        return new CursorLoader(this, OrienteRetri.getInstance().versUri, null,
                String.valueOf(chapter), null, String.valueOf(book));
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // swapCursor does not close the old cursor, which the loader owns and closes itself.
        adapter.swapCursor(data);
        if (verse > 0) {
            // Verses are ordered by number from 1, so verse N is at position N - 1.
            verseList.setSelection(verse - 1);
            // Only the first load goes to it; a reload after the sheet keeps the reader's place.
            verse = 0;
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Drops the adapter's reference before the loader closes the cursor, so the list never
        // reads a closed one.
        adapter.swapCursor(null);
    }
}
