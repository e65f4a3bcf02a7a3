/*
 * Shows a list of verses read from the provider at highUri through a CursorLoader, with a
 * non-selectable header row above them, and lets the user act on each verse from a long-press
 * context menu and from per-row icons. The LoaderManager calls onCreateLoader, onLoadFinished and
 * onLoaderReset, which swap cursors into a VerseCursorAdapter subclass whose getView restyles
 * every row from the cursor and from BibleDatabase lookups. Context menu actions that change a
 * verse's state (favourite, mark) restart loader 112 so the list re-queries. The database is
 * opened in onCreate and closed in onDestroy, and static fields on SeguintEnquant set here are
 * read back while rows are bound.
 */
package biblia.de.estudo.almeida.cadeirexpulsa;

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
import android.os.Bundle;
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
import biblia.de.estudo.almeida.EfraiEmbora;
import biblia.de.estudo.almeida.R;
import biblia.de.estudo.almeida.SeguintEnquant;
import biblia.de.estudo.almeida.activities.FavoritesActivity;
import biblia.de.estudo.almeida.activities.NotesActivity;
import biblia.de.estudo.almeida.activities.RemoveAdsActivity;
import biblia.de.estudo.almeida.activities.ShareImageActivity;
import biblia.de.estudo.almeida.arcoirvida.AnalyticsTracker;
import biblia.de.estudo.almeida.arcoirvida.AppHelper;
import biblia.de.estudo.almeida.arcoirvida.AtemoriSacerdo;
import biblia.de.estudo.almeida.arcoirvida.OrienteRetri;
import app.ui.BibleDatabase;
import notes.NoteManager;
import com.facebook.share.widget.ShareDialog;

import com.facebook.share.model.ShareLinkContent;

/**
 * Acts as its own loader callbacks; initLoader in onCreate and every restartLoader call use the
 * same id 112, so each restart replaces the query behind the one adapter rather than starting a
 * second loader.
 */
public class HkuxfPortant extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor> {

    private ListView listView;
    private VerseCursorAdapter verseAdapter;
    private TextView toolbarTitle;
    private BibleDatabase database;
    private SharedPreferences preferences;
    public Context context;
    /**
     * Colour given to unmarked rows in getView; onCreateContextMenu compares a row's background
     * with it to tell marked rows from unmarked ones, so both places must use this same value.
     */
    private int backgroundColor;
    /**
     * List position to scroll to after creation, taken from the "Ver" extra; 0, the default when
     * the extra is absent, means no scroll.
     */
    private int selectedVerse;
    /**
     * Font size preference n, turned into the scale factor 1.n in onResume.
     */
    private int fontSize;
    private RelativeLayout loadingLayout;
    private AppCompatActivity activity;
    /**
     * Holder of the most recently bound row, overwritten on each getView call.
     */
    private VerseCursorAdapter.VerseViewHolder viewHolder;
    /**
     * Set once a note is added from the context menu so that onDestroy flushes NoteManager.
     */
    private boolean noteAdded;

    private ViewGroup rootView;
    /**
     * Shared by getView and onContextItemSelected, both of which reassign it to the adapter's
     * current cursor before reading columns from it.
     */
    private Cursor cursor;
    private final AnalyticsTracker analytics = AnalyticsTracker.INSTANCE;
    private final AppHelper helper = AppHelper.INSTANCE;
    /**
     * Content URI both queried by the loader and notified after a mark is cleared.
     */
    private final Uri highUri = OrienteRetri.getInstance().highUri;

    /**
     * Parallel to toViews: the column at index i is bound by the adapter into the view id at index
     * i, so "capitulo" lands in ver_chap and "numero" in ver_num, which getView later parses back.
     */
    String[] fromColumns = new String[]{
            "texto",
            "numero",
            "capitulo"
    };

    int[] toViews = new int[]{
            R.id.ndisselhSentad,
            R.id.ver_num,
            R.id.ver_chap
    };

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // swapCursor(null) detaches the adapter and hands back the cursor it held, which is then
        // closed here.
        if (this.verseAdapter != null) {
            Cursor oldCursor = verseAdapter.swapCursor(null);
            if (oldCursor != null) {
                oldCursor.close();
            }
        }
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor c) {

        // The overlay added in onCreate is only hidden, never removed, so it stays in the
        // hierarchy once the first result arrives.
        loadingLayout.setVisibility(View.INVISIBLE);

        verseAdapter.swapCursor(c);

        // An empty result still reaches the adapter first; the message is shown on top of the
        // empty list.
        if (c.getCount() == 0) {
            helper.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.youvireiQuem)), "LONG", 0);
        }
    }

    public void onBackPressed() {
        super.onBackPressed();

    }

    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();

        int position = info.position;

        // The clicked row's position counts the header view, hence the shift below before columns
        // such as "libro" are read.
        cursor = verseAdapter.getCursor();

        // the list has a header view, so list positions are one ahead of cursor rows
        cursor.moveToPosition(position - 1);

        if (cursor.getCount() == 0) {
            return super.onContextItemSelected(item);
        }

        if (cursor != null) {

            LinearLayout parentLay = (LinearLayout) info.targetView;
            VerseCursorAdapter.VerseViewHolder holder = (VerseCursorAdapter.VerseViewHolder) parentLay.getTag();


            TextView vNumV = holder.verseNumber;
            TextView vTextV = holder.verseText;
            TextView noteView = holder.note;
            TextView titleView = holder.heading;
            TextView vChapV = holder.chapter;
            TextView vBookV = holder.book;

            // info.id is the adapter's row id for the pressed item, used as the verse key for
            // favourite, note and mark calls.
            String verseId = String.valueOf(info.id);
            String vNum = String.valueOf(vNumV.getText());
            // The chapter view shows "12:" after binding, so stripping the colon gives "12", which
            // the share-as-image branch parses with Integer.parseInt.
            String vChap = String.valueOf(vChapV.getText()).replace(":", "");
            String vText = String.valueOf(vTextV.getText());
            String vBook = String.valueOf(vBookV.getText());
            String notesContent = String.valueOf(noteView.getText());
            String titleContent = String.valueOf(titleView.getText());

            // All three share texts are built before the action is known; each branch below uses
            // at most one of them.
            String shareTextFB = helper.buildShareText(context, "FB", vBook, vChap, vNum, vText);
            String shareTextOther = helper.buildShareText(context, "Other", vBook, vChap, vNum, vText);
            String shareTextWA = helper.buildShareText(context, "WA", vBook, vChap, vNum, vText);

            int itemId = item.getItemId();

            if (itemId == R.id.fav) {

                // toggleFavorite's boolean result only chooses which of two messages to show; the
                // list is then reloaded so the menu title and row state follow the database.
                if (this.database.toggleFavorite(verseId)) {
                    helper.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.fcaiarasTiver)), "SHORT", 1);
                } else {
                    helper.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.dacabeOuviu)), "SHORT", 1);
                }

                LoaderManager.getInstance(activity).restartLoader(112, null, this);
                return true;

            } else if (itemId == R.id.share) {
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.tanatemZedequ));
                sendIntent.putExtra(Intent.EXTRA_TEXT, shareTextOther);
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, getResources().getString(R.string.knovilFacais)));
                return true;

            } else if (itemId == R.id.whats) {

                // When the check fails nothing is sent, yet the item is still reported as handled.
                if (helper.isWhatsappInstalled(context)) {

                    // A missing target activity is caught and ignored, so the tap simply does
                    // nothing.
                    try {
                        if (analytics != null) {
                            analytics.trackEvent(context, "Chapter", "Menu", "Whatsapp");
                        }

                        Intent whatsappIntent = new Intent();
                        whatsappIntent.setAction(Intent.ACTION_SEND);
                        whatsappIntent.setPackage("com.whatsapp");
                        whatsappIntent.putExtra(Intent.EXTRA_TEXT, shareTextWA);
                        whatsappIntent.setType("text/plain");
                        startActivity(whatsappIntent);

                    } catch (ActivityNotFoundException ex) {

                    }

                }

                return true;

            } else if (itemId == R.id.face) {

                if (analytics != null) {
                    analytics.trackEvent(context, "Chapter", "Menu", "Facebook");
                }

                // The shared link is the store listing for this app's own package, with the
                // package name repeated in the referrer query.
                final String appPackageName = getPackageName();

                ShareLinkContent content = new ShareLinkContent.Builder()
                        .setQuote(shareTextFB)
                        .setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName + "&referrer=utm_source%3Dapp%26utm_medium%3Dfb%26utm_term%3D" + appPackageName))
                        .build();

                new ShareDialog(this).show(content);

                return true;
            } else if (itemId == R.id.note) {
                // The verse id must parse as an int here; addNote's result is not shown, only
                // noteAdded is recorded for onDestroy.
                NoteManager.INSTANCE.addNote(context, Integer.parseInt(verseId), 3);
                noteAdded = true;

                return true;
            } else if (itemId == R.id.copy) {
                // A null clipboard service ends the action silently, still reporting it as
                // handled; the same pattern repeats in the two copy branches below.
                ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                if (clipboard == null) {
                    return true;
                } else {

                    clipboard.setPrimaryClip(ClipData.newPlainText(getResources().getText(R.string.app_name), shareTextOther));
                    helper.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.eoihmzPerpl)), "SHORT", 0);

                    return true;
                }

            } else if (itemId == R.id.copycom) {

                // Copying comments does nothing when the note view is empty, but the item is still
                // consumed.
                if (!(notesContent.equals(""))) {
                    ClipboardManager clipboard2 = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                    if (clipboard2 == null) {
                        return true;
                    } else {

                        clipboard2.setPrimaryClip(ClipData.newPlainText(getResources().getText(R.string.app_name), notesContent));
                        helper.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.eoihmzPerpl)), "SHORT", 0);

                        return true;
                    }
                }

                return true;
            } else if (itemId == 7777) {
                ClipboardManager clipboard3 = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                if (clipboard3 == null) {
                    return true;
                } else {

                    clipboard3.setPrimaryClip(ClipData.newPlainText(getResources().getText(R.string.app_name), titleContent));
                    helper.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.eoihmzPerpl)), "SHORT", 0);

                    return true;
                }

            } else if (itemId == R.id.mark) {
                // Writing 0 matches the "mark" value that getView treats as unmarked, so the row
                // returns to the plain background after the reload.
                this.database.setHighlight(verseId, 0);

                helper.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.nfariseuSalvado)), "SHORT", 0);

                // notifyChange tells observers of highUri, such as the loader's cursor, that the
                // data changed; the explicit restart below then reloads the list straight away.
                context.getContentResolver().notifyChange(highUri, null);

                LoaderManager.getInstance(activity).restartLoader(112, null, this);
                return true;

            } else if (itemId == R.id.share_as_img) {

                if (analytics != null) {
                    analytics.trackEvent(context, "Chapter", "Menu", "Share with img");
                }

                // The book id comes from the cursor rather than the row's views, which only hold
                // the book name; the cursor was positioned at position - 1 above.
                int b_id = Integer.parseInt(cursor.getString(cursor.getColumnIndexOrThrow("libro")));

                Intent intent = new Intent(context, ShareImageActivity.class);

                intent.putExtra("ChapQuant", this.database.getChapterCount(b_id));
                intent.putExtra("v_text", vText);
                intent.putExtra("b_name", vBook);
                intent.putExtra("v_number", Integer.parseInt(vNum));
                intent.putExtra("c_number", Integer.parseInt(vChap));
                intent.putExtra("b_id", b_id);
                intent.putExtra("imgBg", helper.getBgImage(context));
                intent.putExtra("ref", "Verses");
                intent.putExtra("from", "verse");

                // Each launch gets an action string built from the current time in milliseconds.
                intent.setAction(Long.toString(System.currentTimeMillis()));

                startActivity(intent);

                return true;
            }
        }

        return super.onContextItemSelected(item);
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById call below.
        setContentView(R.layout.primoge_saira);

        context = this;
        activity = this;

        helper.applyWindowStyle(this, getWindow());

        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);

            LayoutInflater inflater = LayoutInflater.from(this);
            View customView = inflater.inflate(R.layout.ejazf_deixame, null);
            this.toolbarTitle = customView.findViewById(R.id.ledmqoCarros);

            actionBar.setCustomView(customView);
            actionBar.setDisplayShowCustomEnabled(true);
        }

        // These static fields are shared with other classes; bibleVersion is read back by getView
        // when formatting verse and book text.
        SeguintEnquant.pageIndex = 0;

        if (analytics != null) {
            analytics.trackScreen(this, "Highlighted");
        }

        // toolbarTitle is only assigned inside the action bar block above.
        this.toolbarTitle.setText(getResources().getString(R.string.dmaquinLouvar));
        this.preferences = getSharedPreferences("BiblePreferences", Context.MODE_PRIVATE);

        this.fontSize = this.preferences.getInt("fontSize", 0);
        SeguintEnquant.bibleVersion = this.preferences.getString("pazpsubsistTenden", "DEFAULT");

        // onLoadFinished uses verseAdapter and loadingLayout, both of which are assigned further
        // down in this method.
        LoaderManager.getInstance(this).initLoader(112, null, HkuxfPortant.this);
        // Same colour as the loading overlay's background set below.
        this.backgroundColor = getResources().getColor(R.color.vcpwvmNada);

        rootView = findViewById(android.R.id.content);

        Bundle extras = getIntent().getExtras();

        if (extras != null) {
            this.selectedVerse = extras.getInt("Ver");
        }

        // The shared database instance is opened here and closed in onDestroy with this class's
        // simple name.
        this.database = BibleDatabase.getInstance(context);

        this.database.open();

        this.listView = findViewById(R.id.nexercitAbdias);
        this.listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        // A full-screen overlay holding a 100 by 100 px centred spinner, placed over the content
        // root until onLoadFinished hides it.
        this.loadingLayout = new RelativeLayout(this);
        this.loadingLayout.setBackgroundColor(getResources().getColor(R.color.vcpwvmNada));
        @SuppressWarnings("deprecation") ProgressBar progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleLarge);

        ViewGroup.LayoutParams layout_top = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        progressBar.setLayoutParams(layout_top);
        progressBar.setIndeterminate(true);
        // The same progress bar also serves as the list's empty view.
        listView.setEmptyView(progressBar);

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(100, 100);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        this.loadingLayout.addView(progressBar, layoutParams);
        this.rootView.addView(this.loadingLayout);

        TextView header = new TextView(this);
        header.setText(getResources().getString(R.string.dmaquinLouvar));
        // setTextSize with no unit argument takes scaled pixels, so the header follows the font
        // scale applied in onResume.
        header.setTextSize(34);
        header.setTextColor(getResources().getColor(R.color.xdonsTardin));
        header.setPadding(helper.dpToPx(context, 15), helper.dpToPx(context, 15), 0, helper.dpToPx(context, 15));
        header.setGravity(Gravity.START);

        // A freshly built TextView has no layout params yet, so the else branch creates
        // AbsListView params, which ListView needs for header views.
        AbsListView.LayoutParams params = (AbsListView.LayoutParams) header.getLayoutParams();
        if (params != null) {
            params.width = AbsListView.LayoutParams.MATCH_PARENT;
            params.height = AbsListView.LayoutParams.WRAP_CONTENT;
        } else {
            params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
        }

        header.setLayoutParams(params);

        // Passing false makes the header non-selectable, and it shifts every list position by one
        // relative to the cursor.
        listView.addHeaderView(header, null, false);

        // The adapter starts with no cursor; onLoadFinished swaps the loader's cursor in. The flag
        // lets the adapter observe content changes on it.
        verseAdapter = new VerseCursorAdapter(this, R.layout.ficarei_antigu, null, fromColumns, toViews, CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER, 1) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // super.getView has already bound texto, numero and capitulo into the views, so
                // the reads below see fresh values for this row.
                final View row = super.getView(position, convertView, parent);
                viewHolder = (VerseViewHolder) row.getTag();
                cursor = getCursor();

                TextView vTextV = viewHolder.verseText;
                TextView vNumV = viewHolder.verseNumber;

                TextView vChapV = viewHolder.chapter;
                TextView vBookV = viewHolder.book;

                TextView noteView = viewHolder.note;

                TextView titleView = viewHolder.heading;

                ImageView overflowV = viewHolder.overflowIcon;

                ImageView fbShare = viewHolder.shareIcon;

                // The chapter is read before ":" is appended to the view below. Any later read of
                // the view's text, as in onContextItemSelected, has to strip that colon again
                // before parsing.
                final String vChap = vChapV.getText().toString();
                final String vNum = vNumV.getText().toString();
                // The formatted text is HTML; it is rendered with Html.fromHtml into the view,
                // while the share icon below uses the string before rendering.
                String verseText = helper.formatText(vTextV.getText().toString(), SeguintEnquant.bibleVersion);
                // "mark" is "0" for an unmarked verse and otherwise a number passed to
                // colorKeyFor; "bis" equal to "1" makes the verse italic.
                String markedV = cursor.getString(cursor.getColumnIndexOrThrow("mark"));
                String isItalic = cursor.getString(cursor.getColumnIndexOrThrow("bis"));

                final int b_chap = Integer.parseInt(vChap);
                final int b_verse = Integer.parseInt(vNum);
                // Both chapter and verse must be integer text and "libro" an integer string, or
                // parseInt throws while the list is drawn.
                final int b_id = Integer.parseInt(cursor.getString(cursor.getColumnIndexOrThrow("libro")));

                // The book index, not the raw book id, is the key for the note and heading lookups
                // below.
                final int fk_book_id = database.getBookIndex(b_id);

                final String b_name = helper.formatText(database.getBookName(b_id), SeguintEnquant.bibleVersion);

                vTextV.setText(Html.fromHtml(verseText));
                vBookV.setText(b_name);

                vChapV.setText(String.format("%s:", vChap));

                // Every branch sets a background colour, which keeps the ColorDrawable cast in
                // onCreateContextMenu valid for bound rows.
                if (!(markedV.equals("0"))) {

                    row.setBackgroundColor(helper.getColor(context, helper.colorKeyFor(Integer.parseInt(markedV))));

                    // In night mode, marked rows get alternate icon and text colours. In the default
                    // day mode, the colours from the last unmarked binding stay in place.
                    if (preferences.getInt("modType", AppCompatDelegate.MODE_NIGHT_NO) == AppCompatDelegate.MODE_NIGHT_YES) {
                        fbShare.setColorFilter(context.getResources().getColor(R.color.harrojadAndando));
                        overflowV.setColorFilter(context.getResources().getColor(R.color.ysortesNenhu));
                        vChapV.setTextColor(context.getResources().getColor(R.color.ysortesNenhu));
                        vNumV.setTextColor(context.getResources().getColor(R.color.ysortesNenhu));
                        vBookV.setTextColor(context.getResources().getColor(R.color.ysortesNenhu));
                    }

                } else {
                    row.setBackgroundColor(backgroundColor);
                    fbShare.setColorFilter(context.getResources().getColor(R.color.npoderemFuraras));
                    overflowV.setColorFilter(context.getResources().getColor(R.color.xdonsTardin));
                    vChapV.setTextColor(context.getResources().getColor(R.color.harrojadAndando));
                    vNumV.setTextColor(context.getResources().getColor(R.color.harrojadAndando));
                    vBookV.setTextColor(context.getResources().getColor(R.color.harrojadAndando));
                }

                vTextV.setTypeface(null, isItalic.equals("1") ? Typeface.ITALIC : Typeface.NORMAL);

                // Notes are shown only when this string resource is "1"; otherwise the view is
                // hidden and emptied so a recycled row does not keep an old note.
                if (getResources().getString(R.string.slonginAvaliac).equals("1")) {
                    String verseNote = database.getVerseNote(fk_book_id, b_chap, b_verse);
                    if (verseNote != null) {
                        noteView.setVisibility(View.VISIBLE);
                        noteView.setText(Html.fromHtml(verseNote));
                    } else {
                        noteView.setVisibility(View.GONE);
                        noteView.setText("");
                    }
                } else {
                    noteView.setVisibility(View.GONE);
                    noteView.setText("");
                }

                if (getResources().getString(R.string.bcontriBusques).equals("1")) {
                    String verseTitle = database.getVerseTitle(fk_book_id, b_chap, b_verse);
                    if (verseTitle != null) {
                        titleView.setVisibility(View.VISIBLE);
                        // Only the part before the first "|" is shown, so "Heading|more" becomes
                        // "Heading".
                        titleView.setText(verseTitle.split("\\|")[0]);
                    } else {
                        titleView.setVisibility(View.GONE);
                        titleView.setText("");
                    }
                } else {
                    titleView.setVisibility(View.GONE);
                }

                // Listeners are reattached on each bind so a recycled row captures this row's
                // book, chapter and verse.
                row.setOnClickListener(new View.OnClickListener() {

                    public void onClick(View v) {
                        helper.openChapter(context, b_name, b_chap, b_id, b_verse, HkuxfPortant.this.database.getChapterCount(b_id), 0);
                    }
                });

                // The overflow icon opens the same context menu as a long press;
                // onCreateContextMenu then builds it from this row.
                overflowV.setOnClickListener(new View.OnClickListener() {

                    public void onClick(View v) {
                        openContextMenu(v);
                    }
                });

                // The Facebook icon shares through the same dialog as the context menu's Facebook
                // item, but with the captured values of this row.
                fbShare.setOnClickListener(new View.OnClickListener() {

                    public void onClick(View v) {

                        String shareText = helper.buildShareText(context, "FB", b_name, vChap, vNum, verseText);

                        if (analytics != null) {
                            analytics.trackEvent(context, "Verse", "Menu", "Facebook");
                        }

                        final String appPackageName = getPackageName();

                        ShareLinkContent content = new ShareLinkContent.Builder()
                                .setQuote(shareText)
                                .setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName + "&referrer=utm_source%3Dapp%26utm_medium%3Dfb%26utm_term%3D" + appPackageName))
                                .build();

                        new ShareDialog(HkuxfPortant.this).show(content);
                    }
                });

                return row;
            }
        };

        this.listView.setAdapter(verseAdapter);
        registerForContextMenu(this.listView);

        this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> adapterView, View view, int i_pos, long l_id) {
                view.setSelected(true);

                LoaderManager.getInstance(activity).restartLoader(112, null, HkuxfPortant.this);
            }
        });

        if (this.selectedVerse != 0) {

            // Posting defers setSelection until the current onCreate pass has finished;
            // selectedVerse is a list position, which includes the header.
            this.listView.post(new Runnable() {
                public void run() {
                    listView.setSelection(selectedVerse);
                }
            });
        }
    }

    /**
     * Builds the menu for the pressed row from its view holder's note and heading text, then
     * adjusts item titles and visibility to that verse's state.
     */
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.temeram_espin, menu);

        MenuItem favOption = menu.findItem(R.id.fav);
        MenuItem markOption = menu.findItem(R.id.mark);
        MenuItem waOption = menu.findItem(R.id.whats);
        MenuItem noteOption = menu.findItem(R.id.note);
        MenuItem copyCom = menu.findItem(R.id.copycom);
        MenuItem listenOption = menu.findItem(R.id.listen);

        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;

        LinearLayout parentLay = (LinearLayout) info.targetView;

        VerseCursorAdapter.VerseViewHolder holder = (VerseCursorAdapter.VerseViewHolder) parentLay.getTag();

        TextView noteView = holder.note;

        TextView titleView = holder.heading;

        String vId = String.valueOf(info.id);
        String notesContent = String.valueOf(noteView.getText());
        String titleContent = String.valueOf(titleView.getText());

        // The listen item is always hidden on this screen.
        listenOption.setVisible(false);

        if (getResources().getString(R.string.slonginAvaliac).equals("0")) {
            copyCom.setVisible(false);
        }

        // Copy-comments is hidden when the note text is empty or equals the eoihmzPerpl string,
        // besides when notes are turned off above.
        if (notesContent.equals("") || notesContent.contentEquals(context.getResources().getText(R.string.eoihmzPerpl))) {
            copyCom.setVisible(false);
        }

        if (getResources().getString(R.string.bcontriBusques).equals("0")) {
            noteOption.setVisible(false);
        } else {

            // With headings on and a real heading present, the note item is retitled and an extra
            // item 7777 at order 9 is added, handled by onContextItemSelected to copy the heading.
            if (!(titleContent.equals("")) && !titleContent.contentEquals(context.getResources().getText(R.string.ehaviaConfo))) {
                noteOption.setTitle(getResources().getText(R.string.carqueAparta));
                menu.add(0, 7777, 9, context.getResources().getText(R.string.prubenJuntam));
            }
        }

        waOption.setVisible(helper.isWhatsappInstalled(context));


        if (this.database.isFavorite(vId)) {
            favOption.setTitle(getResources().getText(R.string.hfechadQueir));
        }

        // Unmarked rows carry exactly backgroundColor, so equality picks the title for marking and
        // any other colour picks the one for clearing.
        if (((ColorDrawable) parentLay.getBackground()).getColor() == backgroundColor) {
            markOption.setTitle(getResources().getText(R.string.uenvioSeman));
        } else {
            markOption.setTitle(getResources().getText(R.string.mabandoSagra));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        MenuCompat.setGroupDividerEnabled(menu, true);

        MenuInflater inflater = getMenuInflater();

        inflater.inflate(R.menu.perpetu_perdic, menu);

        MenuItem highOption = menu.findItem(R.id.menu_high);
        MenuItem storeOption = menu.findItem(R.id.menu_store);
        MenuItem videoOption = menu.findItem(R.id.menu_video);

        // Store and video items stay visible only when their feature keys "str" and "vid" are
        // enabled.
        if (!(helper.isFeatureEnabled(context, "str"))) {
            storeOption.setVisible(false);
        }

        if (!(helper.isFeatureEnabled(context, "vid"))) {
            videoOption.setVisible(false);
        }

        // menu_high is hidden on this screen in every case.
        highOption.setVisible(false);

        return true;
    }

    public void onDestroy() {
        super.onDestroy();

        // The adapter is detached from its cursor before the cursor field is considered for
        // closing.
        if (this.verseAdapter != null) {
            this.verseAdapter.swapCursor(null);
        }

        // Only a finishing screen closes it; on a recreate the loader still owns it.
        if (this.cursor != null && isFinishing()) {
            this.cursor.close();
        }

        if (this.listView != null) {
            this.listView.setAdapter(null);
        }

        if (viewHolder != null) {
            viewHolder = null;
        }

        // Pending notes are flushed only if one was added during this screen's life.
        if (noteAdded) {
            NoteManager.INSTANCE.flush();
        }

        if (database != null) {
            // Pairs with the open call in onCreate.
            database.close(activity.getClass().getSimpleName());
        }
    }

    public boolean onOptionsItemSelected(MenuItem item) {

        Intent i;
        int itemId = item.getItemId();

        if (itemId == R.id.menu_fav) {

            if (analytics != null) {
                analytics.trackEvent(context, "High menu", "Click", "Favorites");
            }

            i = new Intent(this, FavoritesActivity.class);
            startActivity(i);

            return true;
        }

        if (itemId == R.id.menu_notes) {

            if (analytics != null) {
                analytics.trackEvent(context, "High menu", "Click", "Notes");
            }

            i = new Intent(this, NotesActivity.class);
            startActivity(i);
            return true;
        }

        if (itemId == R.id.menu_feedback) {

            if (analytics != null) {
                analytics.trackEvent(context, "High menu", "Click", "Feedback");
            }

            Intent emailIntent = new Intent(Intent.ACTION_SEND);

            emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{getResources().getString(R.string.qolhandoEnterne)});
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.aqueresOutra) + ": " + getPackageName());
            emailIntent.setType("message/rfc822");
            startActivity(Intent.createChooser(emailIntent, getResources().getString(R.string.yamparDegra)));
            return true;
        }

        if (itemId == R.id.menu_settings) {

            if (analytics != null) {
                analytics.trackEvent(context, "High menu", "Click", "Settings");
            }

            i = new Intent(this, AtemoriSacerdo.class);
            startActivity(i);
            return true;
        }

        if (itemId == R.id.menu_store) {

            if (analytics != null) {
                analytics.trackEvent(context, "High menu", "Click", "Store");
            }

            helper.openStore(context, "str");

            return true;
        }

        if (itemId == R.id.menu_video) {

            if (analytics != null) {
                analytics.trackEvent(context, "High menu", "Click", "Video");
            }

            helper.openStore(context, "vid");

            return true;
        }

        if (itemId == R.id.menu_ads) {

            if (analytics != null) {
                analytics.trackEvent(context, "High menu", "Click", "Remove ads");
            }

            // The remove-ads screen opens only when both of these string resources are non-empty;
            // the item is consumed either way.
            if (!(context.getResources().getString(R.string.dinterioAplai).equals("")) && !(context.getResources().getString(R.string.gviraraDarem).equals(""))) {
                i = new Intent(this, RemoveAdsActivity.class);
                startActivity(i);

            }

            return true;
        }

        if (itemId == R.id.menu_home) {

            if (analytics != null) {
                analytics.trackEvent(context, "High menu", "Click", "Home");
            }

            i = new Intent(this, EfraiEmbora.class);
            startActivity(i);

            return true;
        }

        // The up arrow behaves like back, and the item is still passed on to the superclass.
        if (itemId == android.R.id.home) {
            onBackPressed();
            return super.onOptionsItemSelected(item);
        }

        return super.onOptionsItemSelected(item);
    }

    public void onPause() {
        super.onPause();
    }

    public void onResume() {
        super.onResume();

        // font size preference n becomes the scale factor 1.n
        String fontScale = "1." + fontSize + "f";
        helper.applyFontScale(this, getResources().getConfiguration(), Float.parseFloat(fontScale));

        // ExtraData is reset to an empty string on every resume.
        this.preferences.edit().putString("ExtraData", "").apply();
    }

    public void onStop() {
        super.onStop();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // The id argument is ignored; the query takes all columns with no selection or sort order,
        // so rows appear in the provider's order.
        return new CursorLoader(this.context, this.highUri, null, null, null, null);
    }
}
