/*
 * Shows the user's favourite verses in a list and lets them highlight, favourite, annotate, copy
 * or share each one. A cursor loader queries the favourites URI, and onLoadFinished swaps the
 * result into a custom VerseCursorAdapter whose getView styles each row from its "mark" and
 * "libro" columns. Long-pressing a row, or tapping its overflow icon, opens a context menu handled
 * by onContextItemSelected. Choosing a highlight on an unmarked row goes through showColorSheet,
 * which stores the verse details in SharedPreferences, and onColorSelected, which reads them back
 * once a swatch is tapped. Most actions that change data end by restarting the same loader, so the
 * rows are rebound with fresh data.
 */
package biblia.de.estudo.almeida.activities;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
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
import biblia.de.estudo.almeida.SeguintEnquant;
import biblia.de.estudo.almeida.EfraiEmbora;
import biblia.de.estudo.almeida.R;
import biblia.de.estudo.almeida.arcoirvida.AnalyticsTracker;
import biblia.de.estudo.almeida.arcoirvida.AppHelper;
import biblia.de.estudo.almeida.arcoirvida.OrienteRetri;
import biblia.de.estudo.almeida.arcoirvida.AtemoriSacerdo;
import biblia.de.estudo.almeida.cadeirexpulsa.HkuxfPortant;
import app.ui.BibleDatabase;
import notes.NoteManager;

import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.google.android.material.bottomsheet.BottomSheetDialog;

/**
 * Acts as its own loader callback, so onCreateLoader, onLoadFinished and onLoaderReset are all
 * driven by the LOADER_VERSES loader started in onCreate.
 */
public class FavoritesActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor> {

    private final AnalyticsTracker analytics = AnalyticsTracker.INSTANCE;
    private final AppHelper appHelper = AppHelper.INSTANCE;

    private TextView headerText;
    /**
     * Raw font-size preference read in onCreate. onResume turns it into a scale factor by placing
     * it after "1.".
     */
    private int fontSize;
    private SharedPreferences preferences;
    /**
     * Background of an unmarked row. onCreateContextMenu also compares a row's current background
     * with it to decide which title the mark option shows.
     */
    private int defaultBgColor;
    /**
     * List position taken from the "Ver" extra. It stays 0, meaning no scroll, when the extra is
     * missing.
     */
    private int scrollToVerse;
    private ListView verseList;
    private RelativeLayout loadingLayout;
    private VerseCursorAdapter cursorAdapter;
    /**
     * Shared by getView and onContextItemSelected, each of which resets it from the adapter before
     * reading columns. onDestroy closes it only when the activity is finishing.
     */
    private Cursor currentCursor;
    /**
     * Set when a note is added from this screen, so that onDestroy flushes NoteManager only when
     * something was written.
     */
    private boolean dataChanged;
    private BibleDatabase bibleDatabase;

    public Context appContext;

    private ViewGroup rootView;
    private BottomSheetDialog colorSheet;

    /**
     * Always this activity, assigned in onCreate. It owns the LoaderManager used for every restart
     * and supplies the class name passed to the database close call.
     */
    private AppCompatActivity loaderOwner;

    /**
     * Holder of the row most recently bound by getView. It is cleared in onDestroy.
     */
    private VerseCursorAdapter.VerseViewHolder lastHolder;

    /**
     * Single loader id shared by initLoader in onCreate and by every restartLoader call, so each
     * restart replaces the same favourites query.
     */
    private static final int LOADER_VERSES = 112;

    /**
     * Parallel arrays passed to the adapter: column i of fromColumns is bound into view id i of
     * toViewIds, so both must keep the same length and order.
     */
    String[] fromColumns = {"texto", "numero", "capitulo"};
    int[] toViewIds = {R.id.ndisselhSentad, R.id.ver_num, R.id.ver_chap};

    /**
     * These preference keys carry the verse waiting for a colour from showColorSheet, which writes
     * them, to onColorSelected, which reads them after the sheet closes.
     */
    private static final String PREF_PENDING_COLOR_VERSE = "ver_id_color";
    private static final String PREF_PENDING_POSITION = "ver_position_color";
    private static final String PREF_PENDING_PRIOR = "ver_prior_color";
    private static final String PREF_PENDING_VERSE = "ver_number";
    private static final String PREF_PENDING_TEXT = "ver_text";
    private static final String PREF_PENDING_BOOK_NAME = "ver_nombre_libro";
    private static final String PREF_PENDING_CHAPTER = "ver_capitulo";
    private static final String PREF_PENDING_BOOK_ID = "ver_id_libro";

    /**
     * Receives the tapped view from the colour sheet, closes the sheet, then uses the view's id to
     * pick either a highlight colour or one of the favourite, note, copy, share or share-as-image
     * actions. It acts on the verse details that showColorSheet saved in preferences rather than
     * on any argument, so it relies on showColorSheet having run first. It always ends by
     * reloading the list.
     */
    public void onColorSelected(View view) {
        if (colorSheet != null) {
            colorSheet.dismiss();
            colorSheet.cancel();
            colorSheet = null;
        }

        // Each default applies when showColorSheet never stored a value. For example, with no
        // saved verse id, pendingVerse is "1" and every action below works on verse id 1.
        String pendingVerse = preferences.getString(PREF_PENDING_COLOR_VERSE, "1");
        String pendingNumber = preferences.getString(PREF_PENDING_VERSE, "1");
        String pendingText = preferences.getString(PREF_PENDING_TEXT, "");
        String pendingBook = preferences.getString(PREF_PENDING_BOOK_NAME, "");
        int pendingPosition = preferences.getInt(PREF_PENDING_POSITION, 0);
        int pendingPrior = preferences.getInt(PREF_PENDING_PRIOR, defaultBgColor);
        int pendingChapter = preferences.getInt(PREF_PENDING_CHAPTER, 0);
        int pendingBookId = preferences.getInt(PREF_PENDING_BOOK_ID, 0);

        // The stored position is mapped back to the on-screen row, which becomes the target of the
        // colour fade further down.
        View targetChild = appHelper.findViewAtPosition(pendingPosition, verseList);
        // Built in the "Other" format with the stored chapter turned back into text. Only the
        // plain share branch uses it.
        String shareText = appHelper.buildShareText(appContext, "Other", pendingBook, String.valueOf(pendingChapter), pendingNumber, pendingText);

        int id = view.getId();
        String targetColor = null;

        // Each swatch id maps to a colour key. appHelper.colorKey and appHelper.getColor
        // convert that key into the stored id and the displayed colour.
        if (id == R.id.gray) {
            targetColor = "SoftGray";
        } else if (id == R.id.blue) {
            targetColor = "SoftBlue";
        } else if (id == R.id.pink) {
            targetColor = "SoftPink";
        } else if (id == R.id.skyblue) {
            targetColor = "SoftSkyblue";
        } else if (id == R.id.marineblue) {
            targetColor = "SoftMarineblue";
        } else if (id == R.id.yellow) {
            targetColor = "SoftYellow";
        } else if (id == R.id.orange) {
            targetColor = "SoftOrange";
        } else if (id == R.id.violet) {
            targetColor = "SoftViolet";
        } else if (id == R.id.green) {
            targetColor = "SoftGreen";
        } else if (id == R.id.brown) {
            targetColor = "SoftBrown";
        } else if (id == R.id.rapertoDesco) {
            if (analytics != null) analytics.trackEvent(appContext, "Chapter", "Bottom menu", "Favorites");
            // toggleFavorite returns a flag, and that flag picks which of the two messages is
            // shown.
            if (bibleDatabase.toggleFavorite(pendingVerse)) {
                appHelper.showMessage(appContext, rootView, String.valueOf(getResources().getText(R.string.fcaiarasTiver)), "SHORT", 1);
            } else {
                appHelper.showMessage(appContext, rootView, String.valueOf(getResources().getText(R.string.dacabeOuviu)), "SHORT", 1);
            }
        } else if (id == R.id.tvestiuCofdv) {
            if (analytics != null) analytics.trackEvent(appContext, "Chapter", "Bottom menu", "Notes");
            // The stored verse id must parse as an integer. A non-numeric value would throw
            // NumberFormatException here.
            NoteManager.INSTANCE.addNote(appContext, Integer.parseInt(pendingVerse), 1);
            dataChanged = true;
        } else if (id == R.id.vsefatiaDominar) {
            if (analytics != null) analytics.trackEvent(appContext, "Chapter", "Menu", "Copy");
            ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
            if (clipboard != null) {
                clipboard.setPrimaryClip(ClipData.newPlainText(getResources().getText(R.string.app_name), pendingText));
                appHelper.showMessage(appContext, rootView, String.valueOf(getResources().getText(R.string.eoihmzPerpl)), "SHORT", 0);
            }
        } else if (id == R.id.pproduzPrepa) {
            Intent intent;
            if (analytics != null) analytics.trackEvent(appContext, "Chapter", "Menu", "Share");
            intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.tanatemZedequ));
            intent.putExtra(Intent.EXTRA_TEXT, shareText);
            intent.setType("text/plain");
            // Wrapping the send intent in a chooser makes the user pick the target app every time
            // instead of using a saved default.
            intent = Intent.createChooser(intent, getResources().getString(R.string.knovilFacais));
            startActivity(intent);
        } else if (id == R.id.zlancemoPecais) {
            if (analytics != null) analytics.trackEvent(appContext, "Chapter", "Menu", "Share as img");
            Intent intent = new Intent(appContext, ShareImageActivity.class);
            intent.putExtra("ChapQuant", bibleDatabase.getChapterCount(pendingBookId));
            intent.putExtra("v_text", pendingText);
            intent.putExtra("b_name", pendingBook);
            // The stored verse number is parsed here, so it must also hold digits only.
            intent.putExtra("v_number", Integer.parseInt(pendingNumber));
            intent.putExtra("c_number", pendingChapter);
            intent.putExtra("b_id", pendingBookId);
            intent.putExtra("imgBg", appHelper.getBgImage(appContext));
            intent.putExtra("ref", "Verses");
            intent.putExtra("from", "verse");
            // The current time as the action gives each share-image intent a distinct action
            // string.
            intent.setAction(Long.toString(System.currentTimeMillis()));
            startActivity(intent);
        }

        // Fade in the chosen color when the mark was saved, otherwise fade back to the prior color
        if (targetColor != null) {
            // setHighlight reports whether the mark was stored. On success the row fades from its old
            // colour to the new one. Otherwise it fades back to the old colour. Both fades take
            // 300 ms.
            if (bibleDatabase.setHighlight(pendingVerse, appHelper.colorKey(targetColor))) {
                appHelper.animateColorChange(appContext, targetChild, pendingPrior, appHelper.getColor(appContext, targetColor), 300, 0);
                appHelper.showMessage(appContext, rootView, String.valueOf(getResources().getText(R.string.uporcaoDevor)), "SHORT", 3);
            } else {
                appHelper.animateColorChange(appContext, targetChild, appHelper.getColor(appContext, targetColor), pendingPrior, 300, 0);
            }
        }

        // The tapped swatch is marked selected, and the loader restarts so every row is rebound
        // with its new mark column.
        view.setSelected(true);
        LoaderManager.getInstance(loaderOwner).restartLoader(LOADER_VERSES, null, this);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        if (cursorAdapter != null) {
            // The adapter gives up the old cursor, which is then closed here because the loader no
            // longer uses it.
            Cursor oldCursor = cursorAdapter.swapCursor(null);
            if (oldCursor != null) {
                oldCursor.close();
            }
        }
    }

    // Load fav verse
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Passing null for projection, selection and sort returns whatever columns the favourites
        // provider exposes. The adapter later reads "mark", "libro", "texto", "numero" and
        // "capitulo" from them.
        Uri uri = OrienteRetri.getInstance().favsUri;
        return new CursorLoader(appContext, uri, null, null, null, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // Hides the loading overlay that onCreate placed on top of the content root, whether or
        // not data came back.
        loadingLayout.setVisibility(View.INVISIBLE);

        if (data != null) {
            // A null result leaves the previous cursor in the adapter. An empty one is still
            // swapped in, and a long message tells the user the list is empty.
            cursorAdapter.swapCursor(data);
            if (data.getCount() == 0)
                appHelper.showMessage(appContext, rootView, String.valueOf(getResources().getText(R.string.lgedaliUltimo)), "LONG", 0);
        }
    }

    /**
     * Remembers which verse is waiting for a colour and opens the sheet of swatches. The arguments
     * are written to preferences because onColorSelected only receives the tapped view and reads
     * the verse back from there.
     */
    public void showColorSheet(final String id_verse, final int position, final int prior_color, final String number, final String text, final String book_name, final int chapter_num, final int book_id) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // apply writes asynchronously, but the in-memory preferences already hold the new
                // values, so a later onColorSelected read sees them.
                SharedPreferences.Editor edit = preferences.edit();
                edit.putString(PREF_PENDING_COLOR_VERSE, id_verse);
                edit.putInt(PREF_PENDING_POSITION, position);
                edit.putInt(PREF_PENDING_PRIOR, prior_color);
                edit.putInt(PREF_PENDING_CHAPTER, chapter_num);
                edit.putInt(PREF_PENDING_BOOK_ID, book_id);
                edit.putString(PREF_PENDING_VERSE, number);
                edit.putString(PREF_PENDING_TEXT, text);
                edit.putString(PREF_PENDING_BOOK_NAME, book_name);
                edit.apply();

                // Devices at API 21 (Lollipop) or above get one sheet layout, and older ones get
                // the other.
                int layoutRes = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                        ? R.layout.chaga_jerus
                        : R.layout.profet_morava;

                View sheetView = getLayoutInflater().inflate(layoutRes, null);
                colorSheet = new BottomSheetDialog(FavoritesActivity.this);
                colorSheet.setContentView(sheetView);

                // The dialog is still built and stored in colorSheet, but it is not shown once the
                // activity is finishing. In that case onPause or onDestroy only has to dismiss an
                // unshown dialog.
                if (loaderOwner == null || loaderOwner.isFinishing()) {
                    return;
                }
                colorSheet.show();

            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    // menu item selected
    @Override
    public boolean onContextItemSelected(final MenuItem target) {
        // Handles a choice from the row context menu. It rebuilds the verse details from the row's
        // view holder and the adapter cursor, then runs the chosen action. Ids it does not handle
        // fall through to the superclass.
        final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) target.getMenuInfo();
        final int position = info.position;

        currentCursor = cursorAdapter.getCursor();
        // The list has one header view added in onCreate, so the menu position is one ahead of the
        // cursor row. For example, the first verse sits at list position 1 and cursor row 0.
        currentCursor.moveToPosition(position - 1);
        if (currentCursor != null && currentCursor.getCount() != 0) {

            final LinearLayout ll = (LinearLayout) info.targetView;
            VerseCursorAdapter.VerseViewHolder holder = (VerseCursorAdapter.VerseViewHolder) ll.getTag();
            final TextView verse_num = holder.verseNumber;
            final TextView verse_text = holder.verseText;
            final TextView verse_comment = holder.note;
            final TextView verse_heading = holder.heading;
            final TextView verse_chapter = holder.chapter;
            final TextView verse_book = holder.book;
            // The adapter row id of the pressed item serves as the verse id for the favourite,
            // note and highlight calls.
            final String id_verse = String.valueOf(info.id);
            final String verse_n = String.valueOf(verse_num.getText());
            // getView shows the chapter as "N:", so the colon is stripped before the value is
            // parsed or shared. For example, "3:" becomes "3".
            final String chapter_n = String.valueOf(verse_chapter.getText()).replace(":", "");
            final String vers = String.valueOf(verse_text.getText());
            final String book_n = String.valueOf(verse_book.getText());
            final String comment = String.valueOf(verse_comment.getText());
            final String heading = String.valueOf(verse_heading.getText());

            // The same reference is formatted three ways: "FB" for the quote in the Facebook
            // dialog, "Other" for the generic share and copy, and "WA" for WhatsApp.
            final String share_text_fb = appHelper.buildShareText(appContext, "FB", book_n, chapter_n, verse_n, vers);
            final String share_text = appHelper.buildShareText(appContext, "Other", book_n, chapter_n, verse_n, vers);
            final String share_text_wa = appHelper.buildShareText(appContext, "WA", book_n, chapter_n, verse_n, vers);

            final int id = target.getItemId();

            if (id == R.id.fav) {
                if (bibleDatabase.toggleFavorite(id_verse)) {
                    appHelper.showMessage(appContext, rootView, String.valueOf(getResources().getText(R.string.fcaiarasTiver)), "SHORT", 1);
                } else {
                    appHelper.showMessage(appContext, rootView, String.valueOf(getResources().getText(R.string.dacabeOuviu)), "SHORT", 1);
                }

                LoaderManager.getInstance(loaderOwner).restartLoader(LOADER_VERSES, null, FavoritesActivity.this);
                return true;

            } else if (id == R.id.share) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_SEND);
                intent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.tanatemZedequ));
                intent.putExtra(Intent.EXTRA_TEXT, share_text);
                intent.setType("text/plain");
                intent = Intent.createChooser(intent, getResources().getString(R.string.knovilFacais));
                startActivity(intent);

                return true;

            } else if (id == R.id.whats) {
                // The WhatsApp option is only acted on when the app is installed. A missing
                // activity is caught and ignored, and the item is reported as handled either way.
                if (appHelper.isWhatsappInstalled(appContext)) {
                    try {
                        if (analytics != null)
                            analytics.trackEvent(appContext, "Chapter", "Menu", "Whatsapp");
                        Intent whatsappIntent = new Intent();
                        whatsappIntent.setAction(Intent.ACTION_SEND);
                        whatsappIntent.setPackage("com.whatsapp");
                        whatsappIntent.putExtra(Intent.EXTRA_TEXT, share_text_wa);
                        whatsappIntent.setType("text/plain");
                        startActivity(whatsappIntent);

                    } catch (ActivityNotFoundException ex) {
                    }
                }
                return true;

            } else if (id == R.id.face) {

                if (analytics != null)
                    analytics.trackEvent(appContext, "Chapter", "Menu", "Facebook");
                // The verse goes in as the quote, and a store page for this package, carrying a
                // referrer, is the shared link.
                ShareLinkContent content = new ShareLinkContent.Builder()
                        .setQuote(share_text_fb)
                        .setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName() + "&referrer=" + "utm_source%3Dapp%26utm_medium%3Dfb%26utm_term%3D" + getPackageName()))
                        .build();
                new ShareDialog(this).show(content);

                return true;

            } else if (id == R.id.note) {
                // info.id is parsed as the verse id, and dataChanged makes onDestroy flush the
                // note manager.
                NoteManager.INSTANCE.addNote(appContext, Integer.parseInt(id_verse), 1);
                dataChanged = true;

                return true;

            } else if (id == R.id.copy) {

                ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                if (clipboard != null) {
                    clipboard.setPrimaryClip(ClipData.newPlainText(getResources().getText(R.string.app_name), share_text));

                    appHelper.showMessage(appContext, rootView, String.valueOf(getResources().getText(R.string.eoihmzPerpl)), "SHORT", 0);
                }

                return true;

            } else if (id == R.id.copycom) {
                // An empty comment copies nothing, but the item still counts as handled.
                if (!comment.equals("")) {
                    ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                    if (clipboard != null) {

                        clipboard.setPrimaryClip(ClipData.newPlainText(getResources().getText(R.string.app_name), comment));

                        appHelper.showMessage(appContext, rootView, String.valueOf(getResources().getText(R.string.eoihmzPerpl)), "SHORT", 0);
                    }
                }

                return true;

            } else if (id == 7777) {
                // Item 7777 exists only when onCreateContextMenu added it for a row with a
                // heading. It copies that heading text.
                ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                if (clipboard != null) {

                    clipboard.setPrimaryClip(ClipData.newPlainText(getResources().getText(R.string.app_name), heading));

                    appHelper.showMessage(appContext, rootView, String.valueOf(getResources().getText(R.string.eoihmzPerpl)), "SHORT", 0);
                }

                return true;

            } else if (id == R.id.mark) {

                // The row background must be a ColorDrawable, which getView sets through
                // setBackgroundColor. Its colour is the start point of the fade.
                final int prior_color = ((ColorDrawable) ll.getBackground()).getColor();
                String mark = currentCursor.getString(currentCursor.getColumnIndexOrThrow("mark"));
                int id_book = Integer.parseInt(currentCursor.getString(currentCursor.getColumnIndexOrThrow("libro")));

                // A "mark" value of "0" means unmarked, which opens the colour sheet. Any other
                // value is cleared to 0 at once, and the row fades back to the default background
                // over 300 ms.
                if (mark.equals("0")) {
                    showColorSheet(id_verse, position, prior_color, verse_n, vers, book_n, Integer.parseInt(chapter_n), id_book);
                } else {
                    bibleDatabase.setHighlight(id_verse, 0);
                    appHelper.animateColorChange(appContext, ll, prior_color, defaultBgColor, 300, 0);
                    appHelper.showMessage(appContext, rootView, String.valueOf(getResources().getText(R.string.nfariseuSalvado)), "SHORT", 3);
                }

                // Reloads after either path. When the sheet path is taken, onColorSelected
                // restarts the loader again after the colour is chosen.
                LoaderManager.getInstance(loaderOwner).restartLoader(LOADER_VERSES, null, FavoritesActivity.this);

                return true;

            } else if (id == R.id.share_as_img) {
                if (analytics != null)
                    analytics.trackEvent(appContext, "Chapter", "Menu", "Share with img");

                // The "libro" column is read as a string and parsed, then used both as the book id
                // and to look up the chapter count.
                int idBook = Integer.parseInt(currentCursor.getString(currentCursor.getColumnIndexOrThrow("libro")));
                Intent intent = new Intent(appContext, ShareImageActivity.class);
                intent.putExtra("ChapQuant", bibleDatabase.getChapterCount(idBook));
                intent.putExtra("v_text", vers);
                intent.putExtra("b_name", book_n);
                intent.putExtra("v_number", Integer.parseInt(verse_n));
                intent.putExtra("c_number", Integer.parseInt(chapter_n));
                intent.putExtra("b_id", idBook);
                intent.putExtra("imgBg", appHelper.getBgImage(appContext));
                intent.putExtra("ref", "Verses");
                intent.putExtra("from", "verse");
                intent.setAction(Long.toString(System.currentTimeMillis()));
                startActivity(intent);

                return true;
            }

        }

        return super.onContextItemSelected(target);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The action bar custom view is what sets headerText, so headerText is only assigned when
        // getSupportActionBar returns non-null.
        setContentView(R.layout.manass_servir);

        // Resets the shared pageIndex to 0 each time this screen is created.
        SeguintEnquant.pageIndex = 0;

        appContext = this;
        loaderOwner = this;

        appHelper.applyWindowStyle(this, getWindow());
        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);

            actionBar.setDisplayShowTitleEnabled(false);

            LayoutInflater mInflater = LayoutInflater.from(this);

            View mCustomView = mInflater.inflate(R.layout.ejazf_deixame, null);
            headerText = mCustomView.findViewById(R.id.ledmqoCarros);
            actionBar.setCustomView(mCustomView);
            actionBar.setDisplayShowCustomEnabled(true);

        }

        if (analytics != null) {
            analytics.trackScreen(FavoritesActivity.this, "Favorites");
        }

        headerText.setText(getResources().getString(R.string.qnoticNetanel));

        // fontSize defaults to 0 when unset, which onResume turns into a scale of 1.0. The stored
        // version string is shared through SeguintEnquant.bibleVersion and used by getView when
        // formatting text.
        preferences = getSharedPreferences("BiblePreferences", Context.MODE_PRIVATE);
        fontSize = preferences.getInt("fontSize", 0);
        SeguintEnquant.bibleVersion = preferences.getString("pazpsubsistTenden", "DEFAULT");

        // onLoadFinished uses loadingLayout and cursorAdapter, which are created further down this
        // method.
        LoaderManager.getInstance(FavoritesActivity.this).initLoader(LOADER_VERSES, null, this);

        defaultBgColor = getResources().getColor(R.color.vcpwvmNada);

        rootView = findViewById(android.R.id.content);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            scrollToVerse = extras.getInt("Ver");

        }

        bibleDatabase = BibleDatabase.getInstance(appContext);
        bibleDatabase.open();

        verseList = findViewById(R.id.nexercitAbdias);
        verseList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        // A full overlay tinted with the default background holds a centred 100×100 px spinner. It
        // is added to the content root so it covers the list until onLoadFinished hides it.
        loadingLayout = new RelativeLayout(this);
        loadingLayout.setBackgroundColor(getResources().getColor(R.color.vcpwvmNada));
        ProgressBar progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleLarge);
        progressBar.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        progressBar.setIndeterminate(true);
        // The same progress bar also serves as the list's empty view.
        verseList.setEmptyView(progressBar);

        // Must add the progress bar to the root of the layout
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(100, 100);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        loadingLayout.addView(progressBar, layoutParams);

        rootView.addView(loadingLayout);

        // The title text is added as a non-selectable header, which shifts every list position by
        // one. That offset is why onContextItemSelected subtracts 1 and why scrollToVerse counts
        // the header.
        TextView instructs = new TextView(this);
        instructs.setText(getResources().getString(R.string.qnoticNetanel));
        instructs.setTextSize(34);
        instructs.setTextColor(getResources().getColor(R.color.xdonsTardin));
        instructs.setPadding(appHelper.dpToPx(appContext, 15), appHelper.dpToPx(appContext, 15), 0, appHelper.dpToPx(appContext, 15));
        instructs.setGravity(Gravity.START);
        AbsListView.LayoutParams ll = (AbsListView.LayoutParams) instructs.getLayoutParams();
        if (ll != null) {
            ll.width = AbsListView.LayoutParams.MATCH_PARENT;
            ll.height = AbsListView.LayoutParams.WRAP_CONTENT;
        } else {
            ll = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
        }

        instructs.setLayoutParams(ll);
        verseList.addHeaderView(instructs, null, false);

        // The adapter starts with a null cursor and gets data only through swapCursor in
        // onLoadFinished. The getView override restyles each row fully every time, because
        // ListView recycles row views.
        verseList.setAdapter(cursorAdapter = new VerseCursorAdapter(this, R.layout.ficarei_antigu, null, fromColumns, toViewIds, 0, 0) {

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // super.getView has to leave the cursor on this row, because the mark and libro
                // columns are read from its current position.
                currentCursor = getCursor();
                final View view = super.getView(position, convertView, parent);

                lastHolder = (VerseCursorAdapter.VerseViewHolder) view.getTag();
                final TextView verse_text = lastHolder.verseText;
                final TextView verse_num = lastHolder.verseNumber;
                final TextView verse_num_chap = lastHolder.chapter;
                final TextView verse_book = lastHolder.book;
                final TextView verse_comment = lastHolder.note;
                final TextView verse_heading = lastHolder.heading;
                final ImageView overflow_img = lastHolder.overflowIcon;
                final ImageView share_img_fb = lastHolder.shareIcon;

                final String chapter_n = verse_num_chap.getText().toString();
                final String verse_n = verse_num.getText().toString();
                final String vers = appHelper.formatText(verse_text.getText().toString(), SeguintEnquant.bibleVersion);
                // Column values are parsed as integers, so chapter, verse, mark and libro must all
                // hold digit strings.
                String mark = currentCursor.getString(currentCursor.getColumnIndexOrThrow("mark"));

                final int idCap = Integer.parseInt(chapter_n);
                final int idVer = Integer.parseInt(verse_n);
                int idBook = Integer.parseInt(currentCursor.getString(currentCursor.getColumnIndexOrThrow("libro")));
                // Notes and titles are looked up by the index that getBookIndex returns. The
                // displayed name and the chapter count use the raw libro id.
                int id_book = bibleDatabase.getBookIndex(idBook);
                final String book_n = appHelper.formatText(bibleDatabase.getBookName(idBook), SeguintEnquant.bibleVersion);

                // Text is formatted for the active version and rendered as HTML. The chapter label
                // gets a trailing colon, which onContextItemSelected later strips.
                verse_text.setText(Html.fromHtml(vers));
                verse_book.setText(book_n);
                verse_num_chap.setText(String.format("%s:", chapter_n));

                // The mark value is the colour code. Any non-zero value goes through colorKeyFor
                // and getColor to become the row background.
                final int color = Integer.parseInt(mark);
                if (!mark.equals("0")) {
                    view.setBackgroundColor(appHelper.getColor(appContext, appHelper.colorKeyFor(color)));

                    // Night mode switches marked rows to the alternate icon and text colours. Day
                    // mode keeps the colours the view already had.
                    if (preferences.getInt("modType", AppCompatDelegate.MODE_NIGHT_NO) == AppCompatDelegate.MODE_NIGHT_YES) {

                        share_img_fb.setColorFilter(appContext.getResources().getColor(R.color.harrojadAndando));
                        overflow_img.setColorFilter(appContext.getResources().getColor(R.color.ysortesNenhu));
                        verse_num_chap.setTextColor(appContext.getResources().getColor(R.color.ysortesNenhu));
                        verse_num.setTextColor(appContext.getResources().getColor(R.color.ysortesNenhu));
                        verse_book.setTextColor(appContext.getResources().getColor(R.color.ysortesNenhu));

                    }
                } else {
                    // Unmarked rows reset every colour explicitly, so a recycled view from a
                    // marked night-mode row does not keep the alternate colours.
                    view.setBackgroundColor(defaultBgColor);
                    share_img_fb.setColorFilter(appContext.getResources().getColor(R.color.npoderemFuraras));
                    overflow_img.setColorFilter(appContext.getResources().getColor(R.color.xdonsTardin));
                    verse_num_chap.setTextColor(appContext.getResources().getColor(R.color.harrojadAndando));
                    verse_num.setTextColor(appContext.getResources().getColor(R.color.harrojadAndando));
                    verse_book.setTextColor(appContext.getResources().getColor(R.color.harrojadAndando));

                }

                String notes;
                // A note shows only when this resource flag is "1" and the database returns a
                // non-null note. Otherwise the view is hidden and emptied, so recycled rows carry
                // no stale text.
                if (getResources().getString(R.string.slonginAvaliac).equals("1") && ((notes = bibleDatabase.getVerseNote(id_book, idCap, idVer)) != null)) {

                    verse_comment.setVisibility(View.VISIBLE);
                    verse_comment.setText(Html.fromHtml(notes));
                } else {
                    verse_comment.setVisibility(View.GONE);
                    verse_comment.setText("");
                }

                String headings;
                if (getResources().getString(R.string.bcontriBusques).equals("1") && ((headings = bibleDatabase.getVerseTitle(id_book, idCap, idVer)) != null)) {

                    verse_heading.setVisibility(View.VISIBLE);
                    // Only the text before the first "|" is shown. For example, "Title|extra"
                    // displays "Title".
                    verse_heading.setText(headings.split("\\|")[0]);
                } else {
                    verse_heading.setVisibility(View.GONE);
                    verse_heading.setText("");
                }

                // Tapping a row opens its chapter at this verse, passing the raw book id and its
                // chapter count.
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        appHelper.openChapter(appContext, book_n, idCap, idBook, idVer, bibleDatabase.getChapterCount(idBook), 0);
                    }
                });

                // The overflow icon opens the same context menu that a long press opens through
                // registerForContextMenu.
                overflow_img.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        openContextMenu(view);

                    }
                });

                // Builds the Facebook share from this row's captured values at click time, using
                // the same link format as the context menu.
                share_img_fb.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String share_text = appHelper.buildShareText(appContext, "FB", book_n, chapter_n, verse_n, vers);

                        if (analytics != null)
                            analytics.trackEvent(appContext, "Verse", "Menu", "Facebook");
                        ShareLinkContent content = new ShareLinkContent.Builder()
                                .setQuote(share_text)
                                .setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName() + "&referrer=" + "utm_source%3Dapp%26utm_medium%3Dfb%26utm_term%3D" + getPackageName()))
                                .build();

                        new ShareDialog(FavoritesActivity.this).show(content);

                    }
                });

                return view;
            }

        });

        // Enables long-press context menus on the list, which feed onCreateContextMenu and
        // onContextItemSelected.
        registerForContextMenu(verseList);

        // A plain tap on a list item marks it selected and reloads the favourites.
        verseList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                view.setSelected(true);
                LoaderManager.getInstance(loaderOwner).restartLoader(LOADER_VERSES, null, FavoritesActivity.this);
            }
        });

        // The selection is posted so it runs after the list has been laid out. The index counts
        // the header view.
        if (scrollToVerse != 0) {
            verseList.post(new Runnable() {
                @Override
                public void run() {
                    verseList.setSelection(scrollToVerse);
                }
            });
        }

    }

    /**
     * Inflates the row menu, then adjusts it for the pressed row. It hides listen, shows
     * copy-comment only for a real comment, relabels note and adds item 7777 when a heading is
     * present, shows WhatsApp only when installed, and chooses the favourite and mark titles from
     * the row's current state.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {

        super.onCreateContextMenu(menu, v, menuInfo);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.temeram_espin, menu);

        MenuItem favOption = menu.findItem(R.id.fav);
        MenuItem markOption = menu.findItem(R.id.mark);
        MenuItem whats = menu.findItem(R.id.whats);
        MenuItem noteOption = menu.findItem(R.id.note);
        MenuItem copyCom = menu.findItem(R.id.copycom);
        MenuItem listenOption = menu.findItem(R.id.listen);

        // targetView must be the row LinearLayout whose tag holds the VerseViewHolder set by the
        // adapter.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        final LinearLayout ll = (LinearLayout) info.targetView;

        VerseCursorAdapter.VerseViewHolder holder = (VerseCursorAdapter.VerseViewHolder) ll.getTag();
        final TextView verse_comment = holder.note;
        final TextView verse_heading = holder.heading;

        final String id_verse = String.valueOf(info.id);
        final String comment = String.valueOf(verse_comment.getText());
        final String heading = String.valueOf(verse_heading.getText());

        // Hide listen button
        listenOption.setVisible(false);

        //Remove copy comment if not enable in config file
        if (getResources().getString(R.string.slonginAvaliac).equals("0")) {
            copyCom.setVisible(false);
        }

        // Remove it if comment is empty
        if (comment.equals("") || comment.contentEquals(appContext.getResources().getText(R.string.eoihmzPerpl))) {
            copyCom.setVisible(false);

        }

        //change the comment option to annotation if enable in config file and there is any text
        if (getResources().getString(R.string.bcontriBusques).equals("0")) {
            noteOption.setVisible(false);
        } else {
            if (!heading.equals("") && !heading.contentEquals(appContext.getResources().getText(R.string.ehaviaConfo))) {
                noteOption.setTitle(getResources().getText(R.string.carqueAparta));
                // Item 7777 is added with order 9 and is handled in onContextItemSelected, where
                // it copies the heading.
                menu.add(0, 7777, 9, appContext.getResources().getText(R.string.prubenJuntam));

            }
        }

        whats.setVisible(appHelper.isWhatsappInstalled(appContext));

        // Already-favourite verses get the alternate title on the favourite option.
        if (bibleDatabase.isFavorite(id_verse)) {
            favOption.setTitle(getResources().getText(R.string.hfechadQueir));

        }

        // A row whose background equals the default counts as unmarked. This matches how getView
        // paints rows with mark "0".
        int color = ((ColorDrawable) ll.getBackground()).getColor();
        if (color == defaultBgColor) {

            markOption.setTitle(getResources().getText(R.string.uenvioSeman));
        } else {
            markOption.setTitle(getResources().getText(R.string.mabandoSagra));

        }

    }

    // create options menu in action bar
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        MenuCompat.setGroupDividerEnabled(menu, true);
        // Store and video entries depend on feature flags. The favourites entry is always hidden
        // because this screen is already the favourites list.
        getMenuInflater().inflate(R.menu.perpetu_perdic, menu);
        MenuItem store = menu.findItem(R.id.menu_store);
        MenuItem vid = menu.findItem(R.id.menu_video);

        MenuItem fav = menu.findItem(R.id.menu_fav);

        if (!appHelper.isFeatureEnabled(appContext, "str")) {
            store.setVisible(false);
        }

        if (!appHelper.isFeatureEnabled(appContext, "vid")) {
            vid.setVisible(false);
        }
        fav.setVisible(false);

        return true;
    }

    @Override
    public void onDestroy() {
        // Teardown order matters: the cursor is detached from the adapter before it is closed, and
        // the adapter is removed from the list after that. Pending notes, the sheet and the
        // database are handled last.
        super.onDestroy();

        if (cursorAdapter != null) {
            cursorAdapter.swapCursor(null);
        }
        // Only a finishing screen closes it; on a recreate the loader still owns it.
        if (currentCursor != null && isFinishing()) {
            currentCursor.close();
        }

        if (verseList != null) {
            verseList.setAdapter(null);
        }

        if (lastHolder != null) {
            lastHolder = null;
        }

        // Notes are flushed only when this screen added one.
        if (dataChanged) {
            NoteManager.INSTANCE.flush();
        }

        if (colorSheet != null) {
            colorSheet.dismiss();
            colorSheet.cancel();
            colorSheet = null;
        }

        // The database is closed with this activity's class name, which pairs with the open call
        // made in onCreate.
        if (bibleDatabase != null) {
            String activityName = loaderOwner.getClass().getSimpleName();
            bibleDatabase.close(activityName);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each menu id is logged to analytics before its screen or store page opens. The home
        // button goes back and then also defers to the superclass.
        int id = item.getItemId();
        Intent intent;

        // presses on the action bar menu items
        if (id == R.id.menu_notes) {
            if (analytics != null)
                analytics.trackEvent(appContext, "Fav menu", "Click", "Notes");
            intent = new Intent(this, NotesActivity.class);
            this.startActivity(intent);

            return true;
        } else if (id == R.id.menu_high) {
            if (analytics != null)
                analytics.trackEvent(appContext, "Fav menu", "Click", "Marked");
            intent = new Intent(this, HkuxfPortant.class);
            this.startActivity(intent);

            return true;
        } else if (id == R.id.menu_feedback) {
            if (analytics != null)
                analytics.trackEvent(appContext, "Fav menu", "Click", "Feedback");
            Intent emailIntent = new Intent(Intent.ACTION_SEND);
            emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{getResources().getString(R.string.qolhandoEnterne)});
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.aqueresOutra) + ": " + getPackageName());
            emailIntent.setType("message/rfc822");
            Intent pickerIntent = Intent.createChooser(emailIntent, getResources().getString(R.string.yamparDegra));
            startActivity(pickerIntent);
            return true;
        } else if (id == R.id.menu_settings) {
            if (analytics != null)
                analytics.trackEvent(appContext, "Fav menu", "Click", "Settings");
            intent = new Intent(this, AtemoriSacerdo.class);
            this.startActivity(intent);

            return true;
        } else if (id == R.id.menu_store) {
            if (analytics != null)
                analytics.trackEvent(appContext, "Fav menu", "Click", "Store");
            appHelper.openStore(appContext, "str");
            return true;
        } else if (id == R.id.menu_video) {
            if (analytics != null)
                analytics.trackEvent(appContext, "Fav menu", "Click", "Video");
            appHelper.openStore(appContext, "vid");
            return true;
        } else if (id == R.id.menu_ads) {
            if (analytics != null)
                analytics.trackEvent(appContext, "Fav menu", "Click", "Remove ads");

            String ads = appContext.getResources().getString(R.string.dinterioAplai);
            String ids = appContext.getResources().getString(R.string.gviraraDarem);
            // The remove-ads screen opens only when both configuration strings are non-empty.
            // Otherwise the tap is consumed and nothing happens.
            if (ads.equals("") || ids.equals("")) {
                return true;
            }
            intent = new Intent(this, RemoveAdsActivity.class);
            this.startActivity(intent);
            return true;
        } else if (id == R.id.menu_home) {
            if (analytics != null) analytics.trackEvent(appContext, "Fav menu", "Click", "Home");
            intent = new Intent(this, EfraiEmbora.class);
            this.startActivity(intent);
            return true;
        } else if (id == android.R.id.home) {
            // action bar home button
            onBackPressed();

            return super.onOptionsItemSelected(item);
        } else {
            return super.onOptionsItemSelected(item);

        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // The sheet is dropped on pause, so a colour can only be picked while the screen stays in
        // the foreground.
        if (colorSheet != null) {
            colorSheet.dismiss();
            colorSheet.cancel();
            colorSheet = null;
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // The stored size becomes the digits after "1.". For example, 2 gives "1.2f", parsed as
        // 1.2, and 0 gives 1.0.
        String newFloat = "1." + fontSize + "f";

        appHelper.applyFontScale(this, getResources().getConfiguration(), Float.parseFloat(newFloat));
        // The "ExtraData" preference is cleared to an empty string every time this screen resumes.
        preferences.edit().putString("ExtraData", "").apply();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

}
