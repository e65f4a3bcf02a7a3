/*
 * Shows a list of verses loaded through a CursorLoader from the content URI that OrienteRetri
 * exposes as notsUri, with each row offering chapter navigation, sharing, highlighting, favorites
 * and notes. onCreate builds the action bar, a loading overlay and a non-selectable header row,
 * then attaches an anonymous VerseCursorAdapter whose getView finishes each row from the cursor
 * and the database. Loader 112 delivers the cursor, and it is restarted after favorite, mark and
 * sheet actions so the rows match the database. The mark menu item can open a bottom sheet built
 * by showColorSheet, which stores the verse in SharedPreferences for onColorSelected to read back
 * when a sheet button is tapped. The database opened in onCreate is closed in onDestroy.
 */
package biblia.de.estudo.almeida.activities;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.view.MenuCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import adapters.VerseCursorAdapter;
import base.BaseActivity;
import app.ui.BibleDatabase;
import notes.NoteManager;
import com.facebook.share.widget.ShareDialog;

import biblia.de.estudo.almeida.SeguintEnquant;
import biblia.de.estudo.almeida.EfraiEmbora;
import biblia.de.estudo.almeida.R;
import biblia.de.estudo.almeida.arcoirvida.AnalyticsTracker;
import biblia.de.estudo.almeida.arcoirvida.AppHelper;
import biblia.de.estudo.almeida.arcoirvida.OrienteRetri;
import biblia.de.estudo.almeida.arcoirvida.AtemoriSacerdo;
import biblia.de.estudo.almeida.cadeirexpulsa.HkuxfPortant;

import com.facebook.share.model.ShareLinkContent;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.lang.ref.WeakReference;

/**
 * The activity is its own LoaderCallbacks, so it creates the cursor for loader 112 and hands each
 * result to cursorAdapter.
 */
public class NotesActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor> {
    /**
     * Both singletons are read once at construction; each analytics call below is guarded by a
     * null check.
     */
    private final AnalyticsTracker analytics = AnalyticsTracker.INSTANCE;
    private final AppHelper helper = AppHelper.INSTANCE;
    /**
     * Created in onCreate with no cursor. It receives its cursor in onLoadFinished and gives it up
     * in onLoaderReset and onDestroy.
     */
    private VerseCursorAdapter cursorAdapter;
    /**
     * Set when a note is added from the context menu or the sheet; onDestroy calls
     * NoteManager.flush only when it is true.
     */
    private boolean needsRefresh;
    /**
     * Assigned to this activity in onCreate and used as the Context for every helper, database and
     * resource call.
     */
    public Context context;
    /**
     * Background color of an unhighlighted row. onCreateContextMenu compares a row's background
     * with it to pick the mark item's title, and onColorSelected uses it as the fallback prior
     * color.
     */
    private int defaultColor;
    private BibleDatabase database;
    /**
     * Refreshed from the adapter in getView and in onContextItemSelected. onDestroy closes it only
     * when the activity is finishing.
     */
    private Cursor currentCursor;
    /**
     * The "BiblePreferences" store holds the font size, the version key, the night mode setting
     * and the ver_* keys that carry a verse from showColorSheet to onColorSelected.
     */
    private SharedPreferences prefs;
    private ViewGroup rootView;
    /**
     * Taken from the "Ver" extra. getInt yields 0 when the extra is missing, and 0 means no
     * initial scroll.
     */
    private int startVerse;
    /**
     * Read once in onCreate and turned into a scale factor in onResume, where it becomes the
     * digits after "1.".
     */
    private int fontSize;
    /**
     * Posts pendingToast with a delay from onNewIntent; onPause and onDestroy remove it.
     */
    private final Handler handler = new WeakActivityHandler(this);
    private Runnable pendingToast;
    /**
     * The sheet shown by showColorSheet. onPause, onDestroy and onColorSelected dismiss it and set
     * it back to null.
     */
    private BottomSheetDialog bottomSheet;
    /**
     * Refers to this same activity. It serves as the LoaderManager owner, for the finishing check
     * before the sheet is shown, and for the class name passed to database.close.
     */
    private AppCompatActivity host;
    private TextView headerText;
    private RelativeLayout loadingLayout;
    /**
     * Overwritten with the view holder of whichever row getView built most recently, and cleared
     * in onDestroy.
     */
    private VerseCursorAdapter.VerseViewHolder selectedHolder;
    /**
     * Paired with toViewIds by index: "texto" binds to R.id.ndisselhSentad, "numero" to
     * R.id.ver_num, "capitulo" to R.id.ver_chap, and so on. Both arrays must keep the same length
     * and order.
     */
    String[] fromColumns = {"texto", "numero", "capitulo", "notas", "date"};
    int[] toViewIds = {R.id.ndisselhSentad, R.id.ver_num, R.id.ver_chap, R.id.fpersegPastore, R.id.note_date};
    private ListView verseList;

    /**
     * Sets up the screen in a fixed order. The action bar view supplies headerText before it is
     * used, the loader is started, the overlay and header row are added, and then the adapter is
     * attached and an optional scroll is queued.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.coracao_manifes);
        this.context = this;
        this.host = this;
        AppHelper.INSTANCE.applyWindowStyle(this, getWindow());
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
            View customView = LayoutInflater.from(this).inflate(R.layout.ejazf_deixame, null);
            this.headerText = customView.findViewById(R.id.ledmqoCarros);
            actionBar.setCustomView(customView);
            actionBar.setDisplayShowCustomEnabled(true);
        }
        // Resets the shared static SeguintEnquant.pageIndex to 0 each time this screen is created.
        SeguintEnquant.pageIndex = 0;
        if (this.analytics != null) {
            this.analytics.trackScreen(this, "Notes");
        }
        // headerText is assigned only inside the action bar branch above, so this line needs
        // getSupportActionBar to have returned a bar.
        this.headerText.setText(getResources().getString(R.string.ogederatBacias));
        this.prefs = getSharedPreferences("BiblePreferences", Context.MODE_PRIVATE);
        // A missing key gives 0, which onResume turns into the ratio "1.0f", a scale of 1.0.
        this.fontSize = this.prefs.getInt("fontSize", 0);
        // The stored version string, or "DEFAULT" when it is missing, is kept in a static field
        // and passed to formatText for every verse text and book name.
        SeguintEnquant.bibleVersion = this.prefs.getString("pazpsubsistTenden", "DEFAULT");
        // Loader id 112 with no arguments. Every restartLoader call in this class uses the same
        // id, so a restart replaces this query.
        LoaderManager.getInstance(this).initLoader(112, null, this);
        // The overlay below uses the same color, so while loading it blends with the unhighlighted
        // rows.
        this.defaultColor = getResources().getColor(R.color.vcpwvmNada);
        this.rootView = findViewById(android.R.id.content);
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        if (extras != null) {
            this.startVerse = extras.getInt("Ver");
        }
        // The shared database instance is opened here. onDestroy closes it, passing this class's
        // simple name.
        this.database = BibleDatabase.getInstance(this.context);
        this.database.open();
        this.verseList = findViewById(R.id.nexercitAbdias);
        // Only one row stays selected at a time.
        this.verseList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // Full-screen overlay that holds the spinner until the first cursor arrives.
        this.loadingLayout = new RelativeLayout(this);
        this.loadingLayout.setBackgroundColor(getResources().getColor(R.color.vcpwvmNada));
        ProgressBar progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleLarge);
        // These params are replaced by the 100 by 100 pixel centered params when the bar is added
        // to the overlay.
        progressBar.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        progressBar.setIndeterminate(true);
        // The progress bar serves as the list's empty view while the cursor is null, and is also
        // placed centered inside the loading overlay; that overlay is hidden in
        // onLoadFinished.
        this.verseList.setEmptyView(progressBar);
        // Sized in raw pixels, not dp, and centered in the overlay.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(100, 100);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        this.loadingLayout.addView(progressBar, lp);
        // Added on top of the activity's content root, so it covers the list until onLoadFinished
        // hides it.
        this.rootView.addView(this.loadingLayout);
        // Builds a title row for the list: the same title string as the action bar, at 34sp, with
        // 15dp padding on the start, top and bottom.
        TextView headerTextView = new TextView(this);
        headerTextView.setText(getResources().getString(R.string.ogederatBacias));
        headerTextView.setTextSize(34.0f);
        headerTextView.setTextColor(getResources().getColor(R.color.xdonsTardin));
        headerTextView.setPadding(this.helper.dpToPx(this.context, 15.0f), this.helper.dpToPx(this.context, 15.0f), 0, this.helper.dpToPx(this.context, 15.0f));
        headerTextView.setGravity(Gravity.START);
        // A newly constructed TextView has no layout params, so the else branch runs. ListView
        // header rows need AbsListView.LayoutParams.
        AbsListView.LayoutParams params = (AbsListView.LayoutParams) headerTextView.getLayoutParams();
        if (params != null) {
            params.width = AbsListView.LayoutParams.MATCH_PARENT;
            params.height = AbsListView.LayoutParams.WRAP_CONTENT;
        } else {
            params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
        }
        headerTextView.setLayoutParams(params);
        // Added as non-selectable. Because of it, list positions run one ahead of cursor rows:
        // list position 1 is cursor row 0.
        this.verseList.addHeaderView(headerTextView, null, false);
        // The flags and the list type are passed through to VerseCursorAdapter unchanged; the row
        // layout must supply every id in toViewIds, in the same order as fromColumns.
        this.cursorAdapter = new VerseCursorAdapter(this, R.layout.pergunt_sacrif, null, this.fromColumns, this.toViewIds, CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER, 2) {
            // Lets the superclass bind the mapped columns, then reads the bound text back from the
            // holder's views. It also reads the "mark", "bis" and "libro" columns from the cursor,
            // then sets colors, the note and title lines, and the three click listeners for this
            // row.
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                NotesActivity.this.currentCursor = getCursor();
                View row = super.getView(position, convertView, parent);
                NotesActivity.this.selectedHolder = (VerseCursorAdapter.VerseViewHolder) row.getTag();
                TextView txtVerseText = NotesActivity.this.selectedHolder.verseText;
                TextView txtVerseNumber = NotesActivity.this.selectedHolder.verseNumber;
                TextView txtChapterNumber = NotesActivity.this.selectedHolder.chapter;
                TextView txtBookName = NotesActivity.this.selectedHolder.book;
                TextView txtVerseNote = NotesActivity.this.selectedHolder.note;
                TextView txtVerseRef = NotesActivity.this.selectedHolder.heading;
                ImageView imgMenu = NotesActivity.this.selectedHolder.overflowIcon;
                ImageView imgShare = NotesActivity.this.selectedHolder.shareIcon;
                // The raw chapter text is captured before the ":" suffix is added below. For
                // example, "3" is parsed as chapter 3 and then displayed as "3:".
                final String chapterText = txtChapterNumber.getText().toString();
                final String verseNumber = txtVerseNumber.getText().toString();
                final String verseText = NotesActivity.this.helper.formatText(txtVerseText.getText().toString(), SeguintEnquant.bibleVersion);
                // getColumnIndexOrThrow throws IllegalArgumentException if the loader's cursor
                // lacks "mark", "bis" or "libro".
                final String verseMark = NotesActivity.this.currentCursor.getString(NotesActivity.this.currentCursor.getColumnIndexOrThrow("mark"));
                final String verseBis = NotesActivity.this.currentCursor.getString(NotesActivity.this.currentCursor.getColumnIndexOrThrow("bis"));
                // parseInt throws NumberFormatException unless the bound chapter and verse texts
                // are plain integers.
                final int currentChapter = Integer.parseInt(chapterText);
                final int currentVerse = Integer.parseInt(verseNumber);
                // "libro" is the book id used for the name, chapter count and navigation.
                // getBookIndex maps it to the position used for the note and title lookups.
                final int bookId = Integer.parseInt(NotesActivity.this.currentCursor.getString(NotesActivity.this.currentCursor.getColumnIndexOrThrow("libro")));
                int bookPos = NotesActivity.this.database.getBookIndex(bookId);
                final String bookName = NotesActivity.this.helper.formatText(NotesActivity.this.database.getBookName(bookId), SeguintEnquant.bibleVersion);
                txtVerseText.setText(Html.fromHtml(verseText));
                txtBookName.setText(bookName);
                txtChapterNumber.setText(String.format("%s:", chapterText));
                // A mark of "0" means no highlight. Any other value is parsed and mapped through
                // colorKeyFor to a color; for example, "3" colors the row with
                // helper.getColor(context, colorKeyFor(3)).
                if (!verseMark.equals("0")) {
                    row.setBackgroundColor(NotesActivity.this.helper.getColor(NotesActivity.this.context, NotesActivity.this.helper.colorKeyFor(Integer.parseInt(verseMark))));
                    // Night mode switches the icons and labels to the contrasting colors on a
                    // highlighted row; in day mode the colors left from a recycled row stay as
                    // they were.
                    if (NotesActivity.this.prefs.getInt("modType", AppCompatDelegate.MODE_NIGHT_NO) == AppCompatDelegate.MODE_NIGHT_YES) {
                        imgShare.setColorFilter(NotesActivity.this.context.getResources().getColor(R.color.harrojadAndando));
                        imgMenu.setColorFilter(NotesActivity.this.context.getResources().getColor(R.color.ysortesNenhu));
                        txtChapterNumber.setTextColor(NotesActivity.this.context.getResources().getColor(R.color.ysortesNenhu));
                        txtVerseNumber.setTextColor(NotesActivity.this.context.getResources().getColor(R.color.ysortesNenhu));
                        txtBookName.setTextColor(NotesActivity.this.context.getResources().getColor(R.color.ysortesNenhu));
                    }
                } else {
                    // Unhighlighted rows reset the background, both icon tints and all three label
                    // colors, so a recycled view does not keep a highlighted row's colors.
                    row.setBackgroundColor(NotesActivity.this.defaultColor);
                    imgShare.setColorFilter(NotesActivity.this.context.getResources().getColor(R.color.npoderemFuraras));
                    imgMenu.setColorFilter(NotesActivity.this.context.getResources().getColor(R.color.xdonsTardin));
                    txtChapterNumber.setTextColor(NotesActivity.this.context.getResources().getColor(R.color.harrojadAndando));
                    txtVerseNumber.setTextColor(NotesActivity.this.context.getResources().getColor(R.color.harrojadAndando));
                    txtBookName.setTextColor(NotesActivity.this.context.getResources().getColor(R.color.harrojadAndando));
                }
                // bis "1" shows the verse in italics; every other value in the normal style.
                txtVerseText.setTypeface(null, verseBis.equals("1") ? Typeface.ITALIC : Typeface.NORMAL);
                // When this resource string is "1", the database note for the verse is shown; any
                // other value hides the note line.
                String notesResult = NotesActivity.this.getResources().getString(R.string.slonginAvaliac);
                if (notesResult.equals("1")) {
                    // A null result hides the view and empties it, so a recycled row shows no
                    // stale note.
                    String versenote = NotesActivity.this.database.getVerseNote(bookPos, currentChapter, currentVerse);
                    if (versenote != null) {
                        txtVerseNote.setVisibility(View.VISIBLE);
                        txtVerseNote.setText(Html.fromHtml(versenote));
                    } else {
                        txtVerseNote.setVisibility(View.GONE);
                        txtVerseNote.setText("");
                    }
                } else {
                    txtVerseNote.setVisibility(View.GONE);
                    txtVerseNote.setText("");
                }
                // When this resource string is "1", the verse title from the database is looked up
                // for this row.
                String loadGCrossRef = NotesActivity.this.getResources().getString(R.string.bcontriBusques);
                if (loadGCrossRef.equals("1")) {
                    String crossref = NotesActivity.this.database.getVerseTitle(bookPos, currentChapter, currentVerse);
                    if (crossref != null) {
                        txtVerseRef.setVisibility(View.VISIBLE);
                        // Only the text before the first "|" is shown, wrapped in quotes:
                        // "Title|extra" displays as "Title" in quotes. The pipe is escaped because
                        // split takes a regex.
                        txtVerseRef.setText(String.format("\"%s\"", crossref.split("\\|")[0]));
                    } else {
                        txtVerseRef.setVisibility(View.GONE);
                        txtVerseRef.setText("");
                    }
                } else {
                    txtVerseRef.setVisibility(View.GONE);
                }
                // Tapping anywhere on the row opens the chapter at this verse, passing the book
                // name, chapter, book id, verse, the book's chapter count and 0.
                row.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NotesActivity.this.helper.openChapter(NotesActivity.this.context, bookName, currentChapter, bookId, currentVerse, NotesActivity.this.database.getChapterCount(bookId), 0);
                    }
                });
                imgMenu.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Opens the activity's context menu from the overflow icon, which is
                        // handled by onCreateContextMenu and onContextItemSelected like a long
                        // press.
                        NotesActivity.this.openContextMenu(view);
                    }
                });
                imgShare.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Uses the "FB" text style and the formatted verse text captured when the
                        // row was bound, not the text at tap time.
                        String fbShare = NotesActivity.this.helper.buildShareText(NotesActivity.this.context, "FB", bookName, chapterText, verseNumber, verseText);
                        if (NotesActivity.this.analytics != null) {
                            NotesActivity.this.analytics.trackEvent(NotesActivity.this.context, "Verse", "Menu", "Facebook");
                        }
                        // The quote goes with a store link built from this app's package name,
                        // which appears both as the listing id and in the referrer term.
                        ShareLinkContent shareLinkContent = new ShareLinkContent.Builder().setQuote(fbShare).setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id=" + NotesActivity.this.getPackageName() + "&referrer=utm_source%3Dapp%26utm_medium%3Dfb%26utm_term%3D" + NotesActivity.this.getPackageName())).build();
                        new ShareDialog(NotesActivity.this).show(shareLinkContent);
                    }
                });
                return row;
            }
        };
        this.verseList.setAdapter(this.cursorAdapter);
        // Registering the list makes a long press on any row raise onCreateContextMenu with an
        // AdapterContextMenuInfo.
        registerForContextMenu(this.verseList);
        this.verseList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Marks the tapped row view as selected, which pairs with the single-choice mode
                // set above.
                view.setSelected(true);
            }
        });
        // Posted so the selection runs after the list is laid out. The position counts the header
        // row, so startVerse 5 selects list position 5, which is cursor row 4.
        if (this.startVerse != 0) {
            this.verseList.post(new Runnable() {
                @Override
                public void run() {
                    NotesActivity.this.verseList.setSelection(NotesActivity.this.startVerse);
                }
            });
        }
    }

    /**
     * Builds the row menu from the long-pressed row. Items are hidden or renamed from the row's
     * bound note and title text, the resource flags, whether the messaging app is installed, the
     * favorite state, and the row's background color.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.temeram_espin, menu);
        MenuItem menuItemFav = menu.findItem(R.id.fav);
        MenuItem menuItemMark = menu.findItem(R.id.mark);
        MenuItem menuItemShareWA = menu.findItem(R.id.whats);
        MenuItem menuItemNote = menu.findItem(R.id.note);
        MenuItem menuItemVerseNote = menu.findItem(R.id.copycom);
        MenuItem menuItemSpeak = menu.findItem(R.id.listen);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        // Requires the row root to be a LinearLayout whose tag is the VerseViewHolder that the
        // adapter stored.
        LinearLayout targetView = (LinearLayout) info.targetView;
        VerseCursorAdapter.VerseViewHolder verseViewHolder = (VerseCursorAdapter.VerseViewHolder) targetView.getTag();
        TextView txtVerseNote = verseViewHolder.note;
        TextView txtCrossRef = verseViewHolder.heading;
        // info.id is the adapter's row id. This class uses it as the verse's unique id for
        // favorites, highlights and notes.
        String verseIdText = String.valueOf(info.id);
        String verseNoteText = String.valueOf(txtVerseNote.getText());
        String verseRefText = String.valueOf(txtCrossRef.getText());
        // The listen item is hidden in every case on this screen.
        menuItemSpeak.setVisible(false);
        String verseNotes = getResources().getString(R.string.slonginAvaliac);
        if (verseNotes.equals("0")) {
            menuItemVerseNote.setVisible(false);
        }
        // The note-copy item is hidden when the note text is empty or equals the text of
        // R.string.eoihmzPerpl.
        if (verseNoteText.equals("") || verseNoteText.contentEquals(this.context.getResources().getText(R.string.eoihmzPerpl))) {
            menuItemVerseNote.setVisible(false);
        }
        // With the title flag "0", the note item is hidden. Otherwise, a row showing a title
        // renames the note item and adds a copy-title item with id 7777 at order 9.
        String loadGCrossRef = getResources().getString(R.string.bcontriBusques);
        if (loadGCrossRef.equals("0")) {
            menuItemNote.setVisible(false);
        } else if (!verseRefText.equals("")) {
            menuItemNote.setTitle(getResources().getText(R.string.carqueAparta));
            // Item for copying the cross reference, handled as 7777 in onContextItemSelected
            menu.add(0, 7777, 9, this.context.getResources().getText(R.string.prubenJuntam));
        }
        // The share item is visible only when helper.isWhatsappInstalled reports the app is
        // present.
        menuItemShareWA.setVisible(this.helper.isWhatsappInstalled(this.context));
        // A verse already stored as a favorite gets the alternate favorite title.
        if (this.database.isFavorite(verseIdText)) {
            menuItemFav.setTitle(getResources().getText(R.string.hfechadQueir));
        }
        // getView sets every row's background with setBackgroundColor, which yields a
        // ColorDrawable. A row exactly at defaultColor counts as unmarked and gets one title; any
        // other color gets the other title.
        int color = ((ColorDrawable) targetView.getBackground()).getColor();
        if (color == this.defaultColor) {
            menuItemMark.setTitle(getResources().getText(R.string.uenvioSeman));
        } else {
            menuItemMark.setTitle(getResources().getText(R.string.mabandoSagra));
        }
    }

    /**
     * Reads the verse from the row's holder text and builds the "FB", "Other" and "WA" share texts
     * up front, then dispatches on the item id. Favorite and mark changes restart loader 112 so
     * the rows reflect the database.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        int position = info.position;
        this.currentCursor = this.cursorAdapter.getCursor();
        // The list has a header view, so list positions are one ahead of cursor rows
        this.currentCursor.moveToPosition(position - 1);
        // An empty cursor skips every handler below and falls through to the superclass.
        if (this.currentCursor.getCount() != 0 && this.currentCursor != null) {
            LinearLayout targetView = (LinearLayout) info.targetView;
            VerseCursorAdapter.VerseViewHolder verseViewHolder = (VerseCursorAdapter.VerseViewHolder) targetView.getTag();
            TextView txtVerseTV = verseViewHolder.verseNumber;
            TextView txtVerseText = verseViewHolder.verseText;
            TextView txtVerseNote = verseViewHolder.note;
            TextView txtCrossRef = verseViewHolder.heading;
            TextView txtChapterText = verseViewHolder.chapter;
            TextView txtVerseBook = verseViewHolder.book;
            // The same row id used by onCreateContextMenu serves as the verse key for the database
            // calls below.
            String verseIdText = String.valueOf(info.id);
            String verseTVText = String.valueOf(txtVerseTV.getText());
            // Strips the ":" that getView appended, so "3:" becomes "3" for the share texts and
            // parseInt.
            String chapterText = String.valueOf(txtChapterText.getText()).replace(":", "");
            String verseShareText = String.valueOf(txtVerseText.getText());
            String verseBookText = String.valueOf(txtVerseBook.getText());
            String verseNoteText = String.valueOf(txtVerseNote.getText());
            String verseRefText = String.valueOf(txtCrossRef.getText());
            String shareFB = this.helper.buildShareText(this.context, "FB", verseBookText, chapterText, verseTVText, verseShareText);
            String shareIT = this.helper.buildShareText(this.context, "Other", verseBookText, chapterText, verseTVText, verseShareText);
            String shareWA = this.helper.buildShareText(this.context, "WA", verseBookText, chapterText, verseTVText, verseShareText);
            int itemId = item.getItemId();
            // Copies the title text shown on the row, then shows the R.string.eoihmzPerpl message.
            if (itemId == 7777) {
                ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                if (clipboard != null) {
                    clipboard.setPrimaryClip(ClipData.newPlainText(getResources().getText(R.string.app_name), verseRefText));
                    this.helper.showMessage(this.context, this.rootView, String.valueOf(getResources().getText(R.string.eoihmzPerpl)), "SHORT", 0);
                }
                return true;
            }
            if (itemId == R.id.copy) {
                ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                if (clipboard != null) {
                    // Copies the "Other" share text, not the bare verse.
                    clipboard.setPrimaryClip(ClipData.newPlainText(getResources().getText(R.string.app_name), shareIT));
                    this.helper.showMessage(this.context, this.rootView, String.valueOf(getResources().getText(R.string.eoihmzPerpl)), "SHORT", 0);
                }
                return true;
            }
            if (itemId == R.id.copycom) {
                // An empty note copies nothing, but the item still counts as handled.
                if (!verseNoteText.equals("")) {
                    ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                    if (clipboard != null) {
                        clipboard.setPrimaryClip(ClipData.newPlainText(getResources().getText(R.string.app_name), verseNoteText));
                        this.helper.showMessage(this.context, this.rootView, String.valueOf(getResources().getText(R.string.eoihmzPerpl)), "SHORT", 0);
                    }
                }
                return true;
            }
            if (itemId == R.id.fav) {
                // toggleFavorite returning true shows R.string.fcaiarasTiver; false shows
                // R.string.dacabeOuviu.
                if (this.database.toggleFavorite(verseIdText)) {
                    this.helper.showMessage(this.context, this.rootView, String.valueOf(getResources().getText(R.string.fcaiarasTiver)), "SHORT", 1);
                } else {
                    this.helper.showMessage(this.context, this.rootView, String.valueOf(getResources().getText(R.string.dacabeOuviu)), "SHORT", 1);
                }
                LoaderManager.getInstance(this.host).restartLoader(112, null, this);
                return true;
            }
            if (itemId == R.id.face) {
                if (this.analytics != null) {
                    this.analytics.trackEvent(this.context, "Chapter", "Menu", "Facebook");
                }
                ShareLinkContent shareLinkContent = new ShareLinkContent.Builder().setQuote(shareFB).setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName() + "&referrer=utm_source%3Dapp%26utm_medium%3Dfb%26utm_term%3D" + getPackageName())).build();
                new ShareDialog(this).show(shareLinkContent);
                return true;
            }
            // An unmarked verse opens the color sheet with the list position (header included),
            // the row's current background and its book id. A marked verse has its highlight set
            // to 0 and the row animated back to defaultColor over 300 ms.
            if (itemId == R.id.mark) {
                int color = ((ColorDrawable) targetView.getBackground()).getColor();
                String verseMark = this.currentCursor.getString(this.currentCursor.getColumnIndexOrThrow("mark"));
                int bookId = Integer.parseInt(this.currentCursor.getString(this.currentCursor.getColumnIndexOrThrow("libro")));
                if (verseMark.equals("0")) {
                    showColorSheet(verseIdText, position, color, verseTVText, verseShareText, verseBookText, Integer.parseInt(chapterText), bookId);
                } else {
                    this.database.setHighlight(verseIdText, 0);
                    this.helper.animateColorChange(this.context, targetView, color, this.defaultColor, 300, 0);
                    this.helper.showMessage(this.context, this.rootView, String.valueOf(getResources().getText(R.string.nfariseuSalvado)), "SHORT", 3);
                }
                // Runs in both branches, including right after the sheet opens and before a color
                // is picked.
                LoaderManager.getInstance(this.host).restartLoader(112, null, this);
                return true;
            }
            if (itemId == R.id.note) {
                // Adds a note for the verse id with mode 2 and sets needsRefresh so onDestroy
                // flushes NoteManager.
                NoteManager.INSTANCE.addNote(this.context, Integer.parseInt(verseIdText), 2);
                this.needsRefresh = true;
                return true;
            }
            if (itemId == R.id.share) {
                // Plain-text send intent with a subject, offered through a chooser so the user
                // picks the target app.
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.tanatemZedequ));
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareIT);
                shareIntent.setType("text/plain");
                startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.knovilFacais)));
                return true;
            }
            if (itemId == R.id.share_as_img) {
                if (this.analytics != null) {
                    this.analytics.trackEvent(this.context, "Chapter", "Menu", "Share with img");
                }
                // The book id comes from the cursor row moved to above, not from the displayed
                // book name.
                int bookId = Integer.parseInt(this.currentCursor.getString(this.currentCursor.getColumnIndexOrThrow("libro")));
                Intent intent = new Intent(this.context, ShareImageActivity.class);
                intent.putExtra("ChapQuant", this.database.getChapterCount(bookId));
                intent.putExtra("v_text", verseShareText);
                intent.putExtra("b_name", verseBookText);
                intent.putExtra("v_number", Integer.parseInt(verseTVText));
                intent.putExtra("c_number", Integer.parseInt(chapterText));
                intent.putExtra("b_id", bookId);
                intent.putExtra("imgBg", this.helper.getBgImage(this.context));
                intent.putExtra("ref", "Verses");
                intent.putExtra("from", "verse");
                // A time-based action makes each intent differ from the previous one under
                // Intent.filterEquals.
                intent.setAction(Long.toString(System.currentTimeMillis()));
                startActivity(intent);
                return true;
            }
            if (itemId == R.id.whats) {
                if (this.helper.isWhatsappInstalled(this.context)) {
                    try {
                        if (this.analytics != null) {
                            this.analytics.trackEvent(this.context, "Chapter", "Menu", "Whatsapp");
                        }
                        Intent waIntent = new Intent();
                        waIntent.setAction(Intent.ACTION_SEND);
                        // Restricting the intent to one package means startActivity throws
                        // ActivityNotFoundException when that package cannot take it. The catch
                        // below absorbs that.
                        waIntent.setPackage("com.whatsapp");
                        waIntent.putExtra(Intent.EXTRA_TEXT, shareWA);
                        waIntent.setType("text/plain");
                        startActivity(waIntent);
                    } catch (ActivityNotFoundException entEx) {
                        // No activity available to handle the WhatsApp intent
                    }
                }
                return true;
            }
        }
        // Reached for an empty cursor and for any item id not handled above.
        return super.onContextItemSelected(item);
    }

    /**
     * Shows the options menu with group dividers. The store and video items appear only when their
     * "str" and "vid" features are enabled, and the notes item is hidden on this screen.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuCompat.setGroupDividerEnabled(menu, true);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.perpetu_perdic, menu);
        MenuItem notes = menu.findItem(R.id.menu_notes);
        MenuItem store = menu.findItem(R.id.menu_store);
        MenuItem video = menu.findItem(R.id.menu_video);
        if (!this.helper.isFeatureEnabled(this.context, "str")) {
            store.setVisible(false);
        }
        if (!this.helper.isFeatureEnabled(this.context, "vid")) {
            video.setVisible(false);
        }
        notes.setVisible(false);
        return true;
    }

    /**
     * Tears down in order: cancel the delayed message, detach the cursor, close it if finishing,
     * drop the adapter, flush notes if one was added, dismiss the sheet, then close the database.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (this.handler != null && this.pendingToast != null) {
            this.handler.removeCallbacks(this.pendingToast);
        }
        if (this.cursorAdapter != null) {
            // Detaches the cursor so the adapter stops reading it once the loader releases it.
            this.cursorAdapter.swapCursor(null);
        }
        // Only a finishing screen closes it; on a recreate the loader still owns it.
        if (this.currentCursor != null && isFinishing()) {
            this.currentCursor.close();
        }
        if (this.verseList != null) {
            this.verseList.setAdapter(null);
        }
        if (this.selectedHolder != null) {
            this.selectedHolder = null;
        }
        // Flushes only when a note was added during this screen's life.
        if (this.needsRefresh) {
            NoteManager.INSTANCE.flush();
        }
        if (this.bottomSheet != null) {
            this.bottomSheet.dismiss();
            this.bottomSheet.cancel();
            this.bottomSheet = null;
        }
        if (this.database != null) {
            // Passes the class's simple name, "NotesActivity", to the database close call.
            this.database.close(this.host.getClass().getSimpleName());
        }
    }

    /**
     * Handles a relaunch of this activity. A nonzero "From" extra reloads the list and posts a
     * long message 300 ms later. From 1 shows R.string.rchamadoEntrara, and any other nonzero
     * value, such as 2, shows R.string.ldetrasSubimos. With no extras or From 0, nothing happens.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so later getIntent calls see this one.
        setIntent(intent);
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            int from = bundle.getInt("From");
            if (from != 0) {
                LoaderManager.getInstance(this.host).restartLoader(112, null, this);
                final int messageRes = from == 1 ? R.string.rchamadoEntrara : R.string.ldetrasSubimos;
                this.pendingToast = new Runnable() {
                    @Override
                    public void run() {
                        NotesActivity.this.helper.showMessage(NotesActivity.this.context, NotesActivity.this.rootView, String.valueOf(NotesActivity.this.getResources().getText(messageRes)), "LONG", 0);
                    }
                };
                // The runnable is kept in pendingToast so onPause and onDestroy can remove it
                // before it runs.
                this.handler.postDelayed(this.pendingToast, 300L);
                return;
            }
            return;
        }
    }

    /**
     * Each item logs a "Note menu" click and then opens its screen or store page. The remove-ads
     * screen opens only when both of its resource strings are non-empty, and the up button goes
     * back through onBackPressed.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.menu_ads) {
            if (this.analytics != null) {
                this.analytics.trackEvent(this.context, "Note menu", "Click", "Remove ads");
            }
            String publicKey = this.context.getResources().getString(R.string.dinterioAplai);
            String merchantId = this.context.getResources().getString(R.string.gviraraDarem);
            // When either resource string is empty, the tap is consumed without opening anything.
            if (publicKey.equals("") || merchantId.equals("")) {
                return true;
            }
            Intent intent = new Intent(this, RemoveAdsActivity.class);
            startActivity(intent);
            return true;
        }
        if (itemId == R.id.menu_fav) {
            if (this.analytics != null) {
                this.analytics.trackEvent(this.context, "Note menu", "Click", "Favorites");
            }
            Intent intent = new Intent(this, FavoritesActivity.class);
            startActivity(intent);
            return true;
        }
        if (itemId == R.id.menu_feedback) {
            if (this.analytics != null) {
                this.analytics.trackEvent(this.context, "Note menu", "Click", "Feedback");
            }
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_EMAIL, new String[]{getResources().getString(R.string.qolhandoEnterne)});
            intent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.aqueresOutra) + ": " + getPackageName());
            // message/rfc822 limits the chooser to apps that handle email.
            intent.setType("message/rfc822");
            startActivity(Intent.createChooser(intent, getResources().getString(R.string.yamparDegra)));
            return true;
        }
        if (itemId == R.id.menu_high) {
            if (this.analytics != null) {
                this.analytics.trackEvent(this.context, "Note menu", "Click", "Marked");
            }
            Intent intent = new Intent(this, HkuxfPortant.class);
            startActivity(intent);
            return true;
        }
        if (itemId == R.id.menu_home) {
            if (this.analytics != null) {
                this.analytics.trackEvent(this.context, "Note menu", "Click", "Home");
            }
            Intent intent = new Intent(this, EfraiEmbora.class);
            startActivity(intent);
            return true;
        }
        if (itemId == R.id.menu_settings) {
            if (this.analytics != null) {
                this.analytics.trackEvent(this.context, "Note menu", "Click", "Settings");
            }
            Intent intent = new Intent(this, AtemoriSacerdo.class);
            startActivity(intent);
            return true;
        }
        if (itemId == R.id.menu_store) {
            if (this.analytics != null) {
                this.analytics.trackEvent(this.context, "Note menu", "Click", "Store");
            }
            // helper.openStore opens a store page selected by the same "str" key used to show this
            // item.
            this.helper.openStore(this.context, "str");
            return true;
        }
        if (itemId == R.id.menu_video) {
            if (this.analytics != null) {
                this.analytics.trackEvent(this.context, "Note menu", "Click", "Video");
            }
            this.helper.openStore(this.context, "vid");
            return true;
        }
        if (itemId == android.R.id.home) {
            onBackPressed();
            return super.onOptionsItemSelected(item);
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Cancels the delayed message and closes the color sheet. The ver_* preference values it
     * relied on stay stored.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (this.handler != null && this.pendingToast != null) {
            this.handler.removeCallbacks(this.pendingToast);
        }
        if (this.bottomSheet != null) {
            this.bottomSheet.dismiss();
            this.bottomSheet.cancel();
            this.bottomSheet = null;
        }
    }

    /**
     * Builds the font ratio as text: fontSize 2 gives "1.2f", which is 1.2, and fontSize 15 gives
     * "1.15f", which is 1.15. Float.parseFloat accepts the trailing f. It then clears "ExtraData"
     * on every resume.
     */
    @Override
    public void onResume() {
        super.onResume();
        String ratio = "1." + this.fontSize + "f";
        this.helper.applyFontScale(this, getResources().getConfiguration(), Float.parseFloat(ratio));
        this.prefs.edit().putString("ExtraData", "").apply();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Stores the verse's id, list position, prior color, chapter, book id, number, text and book
     * name under ver_* keys, because the sheet buttons reach onColorSelected with only the clicked
     * view. Then it inflates and shows the sheet on the UI thread.
     */
    public void showColorSheet(final String vUniqueId, final int vPos, final int vColor, final String verseNumber, final String verseText, final String bookName, final int vChapIndex, final int vBookIndex) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SharedPreferences.Editor pre = NotesActivity.this.prefs.edit();
                pre.putString("ver_id_color", vUniqueId);
                pre.putInt("ver_position_color", vPos);
                pre.putInt("ver_prior_color", vColor);
                pre.putInt("ver_capitulo", vChapIndex);
                pre.putInt("ver_id_libro", vBookIndex);
                pre.putString("ver_number", verseNumber);
                pre.putString("ver_text", verseText);
                pre.putString("ver_nombre_libro", bookName);
                pre.apply();
                // Devices at Lollipop or later get one sheet layout and older ones another.
                int layoutToInflate = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? R.layout.chaga_jerus : R.layout.profet_morava;
                View v = NotesActivity.this.getLayoutInflater().inflate(layoutToInflate, null);
                NotesActivity.this.bottomSheet = new BottomSheetDialog(NotesActivity.this);
                NotesActivity.this.bottomSheet.setContentView(v);
                // The sheet is shown only while the activity is not finishing. The preferences are
                // written before this check either way.
                if (NotesActivity.this.host != null && !NotesActivity.this.host.isFinishing()) {
                    NotesActivity.this.bottomSheet.show();
                }
            }
        });
    }

    // Handles a click on one of the color or action buttons of the verse sheet
    public void onColorSelected(View v) {
        // Closes the sheet before acting, so each button works once per sheet.
        if (this.bottomSheet != null) {
            this.bottomSheet.dismiss();
            this.bottomSheet.cancel();
            this.bottomSheet = null;
        }
        // Defaults apply when a key is missing: id "1", verse "1", empty texts, position, chapter
        // and book 0, and defaultColor as the prior color.
        String vUniqueId = this.prefs.getString("ver_id_color", "1");
        String verseNumber = this.prefs.getString("ver_number", "1");
        String verseText = this.prefs.getString("ver_text", "");
        String bookName = this.prefs.getString("ver_nombre_libro", "");
        int vPos = this.prefs.getInt("ver_position_color", 0);
        int vColorPrior = this.prefs.getInt("ver_prior_color", this.defaultColor);
        int vChapIndex = this.prefs.getInt("ver_capitulo", 0);
        int vBookIndex = this.prefs.getInt("ver_id_libro", 0);
        // vPos is the list position saved from the context menu, header included, so it identifies
        // the same on-screen row.
        View verseRowView = this.helper.findViewAtPosition(vPos, this.verseList);
        // Uses the "Other" style, with the chapter number turned back into text.
        String verseShare = this.helper.buildShareText(this.context, "Other", bookName, String.valueOf(vChapIndex), verseNumber, verseText);
        // Each of the ten color buttons calls setHighlight with that color's key. True animates
        // the row from its prior color to the new one over 300 ms and shows R.string.uporcaoDevor.
        // False animates from the new color back to the prior one.
        if (v.getId() == R.id.gray) {
            if (this.database.setHighlight(vUniqueId, this.helper.colorKey("SoftGray"))) {
                this.helper.animateColorChange(this.context, verseRowView, vColorPrior, this.helper.getColor(this.context, "SoftGray"), 300, 0);
                this.helper.showMessage(this.context, this.rootView, String.valueOf(getResources().getText(R.string.uporcaoDevor)), "SHORT", 3);
            } else {
                this.helper.animateColorChange(this.context, verseRowView, this.helper.getColor(this.context, "SoftGray"), vColorPrior, 300, 0);
            }
        } else if (v.getId() == R.id.blue) {
            if (this.database.setHighlight(vUniqueId, this.helper.colorKey("SoftBlue"))) {
                this.helper.animateColorChange(this.context, verseRowView, vColorPrior, this.helper.getColor(this.context, "SoftBlue"), 300, 0);
                this.helper.showMessage(this.context, this.rootView, String.valueOf(getResources().getText(R.string.uporcaoDevor)), "SHORT", 3);
            } else {
                this.helper.animateColorChange(this.context, verseRowView, this.helper.getColor(this.context, "SoftBlue"), vColorPrior, 300, 0);
            }
        } else if (v.getId() == R.id.pink) {
            if (this.database.setHighlight(vUniqueId, this.helper.colorKey("SoftPink"))) {
                this.helper.animateColorChange(this.context, verseRowView, vColorPrior, this.helper.getColor(this.context, "SoftPink"), 300, 0);
                this.helper.showMessage(this.context, this.rootView, String.valueOf(getResources().getText(R.string.uporcaoDevor)), "SHORT", 3);
            } else {
                this.helper.animateColorChange(this.context, verseRowView, this.helper.getColor(this.context, "SoftPink"), vColorPrior, 300, 0);
            }
        } else if (v.getId() == R.id.skyblue) {
            if (this.database.setHighlight(vUniqueId, this.helper.colorKey("SoftSkyblue"))) {
                this.helper.animateColorChange(this.context, verseRowView, vColorPrior, this.helper.getColor(this.context, "SoftSkyblue"), 300, 0);
                this.helper.showMessage(this.context, this.rootView, String.valueOf(getResources().getText(R.string.uporcaoDevor)), "SHORT", 3);
            } else {
                this.helper.animateColorChange(this.context, verseRowView, this.helper.getColor(this.context, "SoftSkyblue"), vColorPrior, 300, 0);
            }
        } else if (v.getId() == R.id.marineblue) {
            if (this.database.setHighlight(vUniqueId, this.helper.colorKey("SoftMarineblue"))) {
                this.helper.animateColorChange(this.context, verseRowView, vColorPrior, this.helper.getColor(this.context, "SoftMarineblue"), 300, 0);
                this.helper.showMessage(this.context, this.rootView, String.valueOf(getResources().getText(R.string.uporcaoDevor)), "SHORT", 3);
            } else {
                this.helper.animateColorChange(this.context, verseRowView, this.helper.getColor(this.context, "SoftMarineblue"), vColorPrior, 300, 0);
            }
        } else if (v.getId() == R.id.yellow) {
            if (this.database.setHighlight(vUniqueId, this.helper.colorKey("SoftYellow"))) {
                this.helper.animateColorChange(this.context, verseRowView, vColorPrior, this.helper.getColor(this.context, "SoftYellow"), 300, 0);
                this.helper.showMessage(this.context, this.rootView, String.valueOf(getResources().getText(R.string.uporcaoDevor)), "SHORT", 3);
            } else {
                this.helper.animateColorChange(this.context, verseRowView, this.helper.getColor(this.context, "SoftYellow"), vColorPrior, 300, 0);
            }
        } else if (v.getId() == R.id.orange) {
            if (this.database.setHighlight(vUniqueId, this.helper.colorKey("SoftOrange"))) {
                this.helper.animateColorChange(this.context, verseRowView, vColorPrior, this.helper.getColor(this.context, "SoftOrange"), 300, 0);
                this.helper.showMessage(this.context, this.rootView, String.valueOf(getResources().getText(R.string.uporcaoDevor)), "SHORT", 3);
            } else {
                this.helper.animateColorChange(this.context, verseRowView, this.helper.getColor(this.context, "SoftOrange"), vColorPrior, 300, 0);
            }
        } else if (v.getId() == R.id.violet) {
            if (this.database.setHighlight(vUniqueId, this.helper.colorKey("SoftViolet"))) {
                this.helper.animateColorChange(this.context, verseRowView, vColorPrior, this.helper.getColor(this.context, "SoftViolet"), 300, 0);
                this.helper.showMessage(this.context, this.rootView, String.valueOf(getResources().getText(R.string.uporcaoDevor)), "SHORT", 3);
            } else {
                this.helper.animateColorChange(this.context, verseRowView, this.helper.getColor(this.context, "SoftViolet"), vColorPrior, 300, 0);
            }
        } else if (v.getId() == R.id.green) {
            if (this.database.setHighlight(vUniqueId, this.helper.colorKey("SoftGreen"))) {
                this.helper.animateColorChange(this.context, verseRowView, vColorPrior, this.helper.getColor(this.context, "SoftGreen"), 300, 0);
                this.helper.showMessage(this.context, this.rootView, String.valueOf(getResources().getText(R.string.uporcaoDevor)), "SHORT", 3);
            } else {
                this.helper.animateColorChange(this.context, verseRowView, this.helper.getColor(this.context, "SoftGreen"), vColorPrior, 300, 0);
            }
        } else if (v.getId() == R.id.brown) {
            if (this.database.setHighlight(vUniqueId, this.helper.colorKey("SoftBrown"))) {
                this.helper.animateColorChange(this.context, verseRowView, vColorPrior, this.helper.getColor(this.context, "SoftBrown"), 300, 0);
                this.helper.showMessage(this.context, this.rootView, String.valueOf(getResources().getText(R.string.uporcaoDevor)), "SHORT", 3);
            } else {
                this.helper.animateColorChange(this.context, verseRowView, this.helper.getColor(this.context, "SoftBrown"), vColorPrior, 300, 0);
            }
        } else if (v.getId() == R.id.rapertoDesco) {
            if (this.analytics != null) {
                this.analytics.trackEvent(this.context, "Chapter", "Bottom menu", "Favorites");
            }
            if (this.database.toggleFavorite(vUniqueId)) {
                this.helper.showMessage(this.context, this.rootView, String.valueOf(getResources().getText(R.string.fcaiarasTiver)), "SHORT", 1);
            } else {
                this.helper.showMessage(this.context, this.rootView, String.valueOf(getResources().getText(R.string.dacabeOuviu)), "SHORT", 1);
            }
        } else if (v.getId() == R.id.tvestiuCofdv) {
            if (this.analytics != null) {
                this.analytics.trackEvent(this.context, "Chapter", "Bottom menu", "Notes");
            }
            // Same note call as the context menu, keyed by the stored verse id with mode 2.
            NoteManager.INSTANCE.addNote(this.context, Integer.parseInt(vUniqueId), 2);
            this.needsRefresh = true;
        } else if (v.getId() == R.id.vsefatiaDominar) {
            if (this.analytics != null) {
                this.analytics.trackEvent(this.context, "Chapter", "Menu", "Copy");
            }
            ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
            if (clipboard != null) {
                // Copies the bare stored verse text, not a formatted share text.
                clipboard.setPrimaryClip(ClipData.newPlainText(getResources().getText(R.string.app_name), verseText));
                this.helper.showMessage(this.context, this.rootView, String.valueOf(getResources().getText(R.string.eoihmzPerpl)), "SHORT", 0);
            }
        } else if (v.getId() == R.id.pproduzPrepa) {
            if (this.analytics != null) {
                this.analytics.trackEvent(this.context, "Chapter", "Menu", "Share");
            }
            Intent s_chapterIntent = new Intent();
            s_chapterIntent.setAction(Intent.ACTION_SEND);
            s_chapterIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.tanatemZedequ));
            // Shares the "Other" formatted text built above from the stored values.
            s_chapterIntent.putExtra(Intent.EXTRA_TEXT, verseShare);
            s_chapterIntent.setType("text/plain");
            startActivity(Intent.createChooser(s_chapterIntent, getResources().getString(R.string.knovilFacais)));
        } else if (v.getId() == R.id.zlancemoPecais) {
            if (this.analytics != null) {
                this.analytics.trackEvent(this.context, "Chapter", "Menu", "Share as img");
            }
            Intent s_img_chapterIntent = new Intent(this.context, ShareImageActivity.class);
            // vBookIndex holds the book id read from the cursor's "libro" column, so the chapter
            // count and "b_id" refer to the same book.
            s_img_chapterIntent.putExtra("ChapQuant", this.database.getChapterCount(vBookIndex));
            s_img_chapterIntent.putExtra("v_text", verseText);
            s_img_chapterIntent.putExtra("b_name", bookName);
            s_img_chapterIntent.putExtra("v_number", Integer.parseInt(verseNumber));
            s_img_chapterIntent.putExtra("c_number", vChapIndex);
            s_img_chapterIntent.putExtra("b_id", vBookIndex);
            s_img_chapterIntent.putExtra("imgBg", this.helper.getBgImage(this.context));
            s_img_chapterIntent.putExtra("ref", "Verses");
            s_img_chapterIntent.putExtra("from", "verse");
            s_img_chapterIntent.setAction(Long.toString(System.currentTimeMillis()));
            startActivity(s_img_chapterIntent);
        }
        // Runs for every button, including copy and share, so the list reloads after each sheet
        // action.
        v.setSelected(true);
        LoaderManager.getInstance(this.host).restartLoader(112, null, this);
    }

    /**
     * Ignores id and args. It queries the notsUri URI with no projection, selection or sort order,
     * so every column the provider returns is available.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Uri verseUri = OrienteRetri.getInstance().notsUri;
        return new CursorLoader(this.context, verseUri, null, null, null, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // The overlay keeps its space but is no longer drawn.
        this.loadingLayout.setVisibility(View.INVISIBLE);
        // Hands the new cursor to the adapter, which redraws the rows through getView.
        this.cursorAdapter.swapCursor(data);
        // An empty result shows R.string.lromperDaque as a long message.
        if (data.getCount() == 0) {
            this.helper.showMessage(this.context, this.rootView, String.valueOf(getResources().getText(R.string.lromperDaque)), "LONG", 0);
        }
    }

    /**
     * Detaches the adapter's cursor and closes whatever cursor it returns.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        if (this.cursorAdapter != null) {
            Cursor oldCursor = this.cursorAdapter.swapCursor(null);
            if (oldCursor != null) {
                oldCursor.close();
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Uses the no-argument Handler constructor, so it posts to the looper of the thread that
     * builds the activity: the main thread for an Activity.
     */
    private static class WeakActivityHandler extends Handler {
        public WeakActivityHandler(NotesActivity activity) {
            new WeakReference<>(activity);
        }
    }
}
