/*
 * Shows the chapters of one book as a grid of numbered cells, highlights the chapter last opened
 * for that book, and opens the reading screen for a tapped chapter. onCreate reads the book
 * number, name and daily flag from the launching intent. It starts a cursor loader whose rows fill
 * the grid through a cursor adapter, and uses a run counter in shared preferences to choose
 * between a dialog and a shortcut offer. onLoadFinished hands the cursor to the adapter and
 * records the row count, which the click handler forwards to the reading screen as the chapter
 * quantity. The options menu opens other screens, toggles night mode, and launches share, feedback
 * and store actions.
 */
package biblia.de.estudo.almeida.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import adapter.HolderCursorAdapter;
import base.BaseActivity;
import biblia.de.estudo.almeida.SeguintEnquant;
import biblia.de.estudo.almeida.R;
import biblia.de.estudo.almeida.arcoirvida.AnalyticsTracker;
import biblia.de.estudo.almeida.arcoirvida.AppHelper;
import biblia.de.estudo.almeida.arcoirvida.OrienteRetri;
import biblia.de.estudo.almeida.arcoirvida.AtemoriSacerdo;
import biblia.de.estudo.almeida.cadeirexpulsa.HkuxfPortant;
import bookinfo.BookInfoHelper;

/**
 * Acts as its own loader callbacks, so the cursor for the chapter grid comes back through
 * onLoadFinished and onLoaderReset below.
 */
public class ChaptersActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor> {

    private TextView txtView;
    private GridView grid;
    private HolderCursorAdapter adapter;
    private int fontValue;
    private Context context;
    private Dialog dialog;
    /**
     * Set on each tap to the text view of the tapped cell.
     */
    private TextView selectedText ;
    /**
     * Tag of the cell most recently built in getView; cleared in onDestroy.
     */
    private HolderCursorAdapter.ViewHolder holder;
    private Integer bookNumber;
    private String bookName;
    /**
     * Read with getInt, so it is 0 when the extra is absent; a nonzero value makes a chapter tap
     * close this screen before the reading screen opens.
     */
    private Integer dailyReading;
    private int modApp;
    private SharedPreferences sharedPreferences;
    /**
     * Chapter number as a string, compared with cell text in getView and parsed to scroll the
     * grid; null when none is known.
     */
    private String lastChapter;
    /**
     * Row count of the loaded cursor; stays null until the first load finishes.
     */
    private Integer chapQuantity;
    /**
     * Set once the title has opened the book info, telling onStop and onDestroy to close it.
     */
    private boolean bookInfoShown;
    private final AnalyticsTracker sTracker = AnalyticsTracker.INSTANCE;
    private final AppHelper appHelper = AppHelper.INSTANCE;

    /**
     * Adapter mapping: the capitulo column goes into the text view csendovoTwbhs of each cell, the
     * same view the click handler reads the chapter number from.
     */
    String[] columns = new String[] { "capitulo" };
    int[] to = new int[] { R.id.csendovoTwbhs };

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.odeiam_argolas);
        context = this;
        appHelper.applyWindowStyle(this, getWindow());
        // Resets the static page index on SeguintEnquant each time this screen is created.
        SeguintEnquant.pageIndex = 0;
        ActionBar actionBar = getSupportActionBar();

        if (sTracker != null) {
            sTracker.trackScreen(this, "Chapters");
        }

        final Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        if (extras != null) {
            // getInt yields 0 for a missing key, so Book and Daily default to 0, while BookName
            // defaults to null.
            bookNumber = extras.getInt("Book");
            bookName = extras.getString("BookName");
            dailyReading = extras.getInt("Daily");
            // Loader with id 112 and callbacks 'this'.
            LoaderManager.getInstance(this).initLoader(112, null, this);
            // The adapter that onLoadFinished fills is only created further down; loader results
            // are delivered once the activity is started, after onCreate returns.
            sharedPreferences = getSharedPreferences("BiblePreferences", Context.MODE_PRIVATE);

            lastChapter = appHelper.getLastChapter(context, bookName);

            modApp = sharedPreferences.getInt("modType", AppCompatDelegate.MODE_NIGHT_NO);
            fontValue = sharedPreferences.getInt("fontSize", 0);

            // Both counters default to 0, so a first run takes neither branch below.
            int shortcutInstalled = sharedPreferences.getInt("ShorcutInstalled", 0);
            int timesOpen = sharedPreferences.getInt("numRun", 0);

            // From the second run on, show the dialog or offer the shortcut
            if (timesOpen >= 2) {
                // even runs show the dialog, odd runs may create the shortcut
                if (timesOpen % 2 == 0) {
                    // Example: numRun 2 or 4 builds the dialog here; 3 or 5 goes to the shortcut
                    // branch; 0 and 1 do neither.
                    dialog = appHelper.createDialog(context, "dial");
                } else {
                    // The shortcut is offered only when the stored ShorcutInstalled value differs
                    // from the helper's flag and the helper also allows it.
                    if (shortcutInstalled != appHelper.getShortcutFlag(context)) {
                        if (appHelper.shouldShowShortcut(context)) {
                            appHelper.createShortcut(context);
                        }
                    }
                }
            }

            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setDisplayShowHomeEnabled(true);
                actionBar.setDisplayShowTitleEnabled(false);

                // Replaces the plain title with an inflated custom view whose text view shows the
                // book name and, further down, opens book info on tap.
                LayoutInflater inflater = LayoutInflater.from(this);
                View customView = inflater.inflate(R.layout.ejazf_deixame, null);
                txtView = customView.findViewById(R.id.ledmqoCarros);
                actionBar.setCustomView(customView);
                actionBar.setDisplayShowCustomEnabled(true);
                txtView.setText(bookName);
            }

            grid = findViewById(R.id.gdhzywConcup);
            // Single choice mode lets getView mark the last chapter's position as checked.
            grid.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            // Built with a null cursor; rows appear when onLoadFinished swaps in the loaded
            // cursor, and FLAG_REGISTER_CONTENT_OBSERVER makes the adapter watch that cursor for
            // content changes.
            adapter = new HolderCursorAdapter(this, R.layout.atemor_pelejar, null, columns, to, CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER) {

                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    View view = super.getView(position, convertView, parent);
                    // Both branches set background and color because recycled views keep the
                    // previous cell's style. Example: with lastChapter "3", the cell reading 3
                    // gets the highlight drawable and white text, and every other cell gets the
                    // plain drawable and color.
                    holder = (HolderCursorAdapter.ViewHolder) view
                            .getTag();

                    if (holder != null) {
                        TextView textView = holder.textView;

                        if (textView.getText().toString().equals(lastChapter)) {
                            grid.setItemChecked(position, true);

                            textView.setBackground(ContextCompat.getDrawable(context, R.drawable.ficare_diant));

                            textView.setTextColor(getResources().getColor(android.R.color.white));
                        } else {
                            textView.setBackground(ContextCompat.getDrawable(context, R.drawable.calaivo_mocidad));

                            textView.setTextColor(getResources().getColor(R.color.harrojadAndando));
                        }
                    }
                    return view;
                }
            };

            grid.setAdapter(adapter);

            grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View headView, int position, long rowId) {
                    // The chapter number comes from the cell's text, so it follows the capitulo
                    // value shown rather than the grid position.
                    selectedText = headView.findViewById(R.id.csendovoTwbhs);
                    Integer tempChap = Integer.valueOf(selectedText.getText()
                            .toString());

                    // Styles the tapped cell at once so the choice shows before the reading screen
                    // covers this one.
                    headView.setSelected(true);
                    selectedText.setBackgroundResource(R.drawable.promess_interpr);
                    selectedText.setTextColor(getResources().getColor(android.R.color.white));

                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    // Keyed by "last" plus the book name, so each book keeps its own last chapter,
                    // stored as a string in the same form getView compares against.
                    editor.putString("last" + bookName, String.valueOf(tempChap));
                    editor.apply();

                    Intent newIntent = new Intent(ChaptersActivity.this, ReadingActivity.class);
                    newIntent.putExtra("Book", bookNumber);
                    newIntent.putExtra("Chap", tempChap);
                    // Carries the row count recorded in onLoadFinished.
                    newIntent.putExtra("ChapQuant", chapQuantity);
                    newIntent.putExtra("BookName", bookName);

                    // In daily reading mode this screen finishes before the reading screen starts,
                    // so going back from it does not return to the chapter grid.
                    if (dailyReading != 0) {
                        finish();
                    }

                    startActivity(newIntent);
                }
            });
        }

        // set the click listener of the title view
        txtView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the info view for the current book number; the flag set next makes onStop
                // and onDestroy close it.
                BookInfoHelper.instance.show(context, bookNumber);

                bookInfoShown = true;
            }
        });

        // Skipped when no last chapter is known; otherwise lastChapter must parse as an integer.
        if (lastChapter != null) {
            // Posted so the jump runs after the grid has laid out. Chapter N is at position N - 1.
            grid.post(new Runnable() {
                @Override
                public void run() {
                    grid.setSelection(Integer.parseInt(lastChapter) - 1);
                }
            });

        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Enable group dividers in the menu
        MenuCompat.setGroupDividerEnabled(menu, true);
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.chefes_saltead, menu);

        MenuItem nightMod = menu.findItem(R.id.menu_night);
        MenuItem store = menu.findItem(R.id.menu_store);
        MenuItem videos = menu.findItem(R.id.menu_video);

        // The store and video items stay visible only when the helper enables the str and vid
        // features.
        if (!appHelper.isFeatureEnabled(context, "str"))
            store.setVisible(false);

        if (!appHelper.isFeatureEnabled(context, "vid"))
            videos.setVisible(false);

        // In night mode the item shows the title for switching back.
        if (modApp == AppCompatDelegate.MODE_NIGHT_YES)
            nightMod.setTitle(getResources().getString(R.string.nconterGerac));

        return true;
    }

    @Override
    public void onDestroy() {
        // Detaches the cursor without closing it here, since the loader owns it, then clears the
        // grid and holder and closes the book info and dialog if they were opened.
        super.onDestroy();

        if (adapter != null) {
            adapter.swapCursor(null);
        }

        if (grid != null) {
            grid.setAdapter(null);
        }

        if (holder != null) {
            holder = null;
        }

        if (bookInfoShown) {
            BookInfoHelper.instance.close();
        }

        // The dialog exists only when onCreate ran with an even run count of at least 2; it is
        // dismissed and then cancelled.
        if (dialog != null) {
            dialog.dismiss();
            dialog.cancel();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Branches that only build an intent fall through to the single startActivity at the end;
        // branches that act directly return early.
        int menuItem = item.getItemId();

        Intent intent = null;
        if (menuItem == R.id.menu_fav) {
            if (sTracker != null) {
                sTracker.trackEvent(context, "Chapter menu", "Click", "Favorites");
            }
            intent = new Intent(ChaptersActivity.this, FavoritesActivity.class);
        } else if (menuItem == R.id.menu_notes) {
            if (sTracker != null) {
                sTracker.trackEvent(context, "Chapter menu", "Click", "Notes");
            }
            intent = new Intent(ChaptersActivity.this, NotesActivity.class);
        } else if (menuItem == R.id.menu_high) {
            if (sTracker != null) {
                sTracker.trackEvent(context, "Chapter menu", "Click", "Marked");
            }
            intent = new Intent(ChaptersActivity.this, HkuxfPortant.class);
        }else if (menuItem == R.id. menu_night){
            if (sTracker != null) {
                sTracker.trackEvent(context, "Chapter menu", "Click", "Night");
            }

            // Any mode other than day switches to day, and only day switches to night.
            if (modApp != AppCompatDelegate.MODE_NIGHT_NO) {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                modApp = AppCompatDelegate.MODE_NIGHT_NO;
            } else {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                modApp = AppCompatDelegate.MODE_NIGHT_YES;
            }

            // Persists the mode so the recreated activity's onCreate reads it back into modApp,
            // which onCreateOptionsMenu uses for the item title; recreate applies the new theme at
            // once.
            sharedPreferences.edit().putInt("modType", modApp).apply();
            this.recreate();

            return true;
        } else if (menuItem == R.id.menu_rateus) {
            if (sTracker != null) {
                sTracker.trackEvent(context, "Chapter menu", "Click", "Rate Us");
            }

            appHelper.openRateUs(context);
            return true;
        } else if (menuItem == R.id.menu_more) {
            if (sTracker != null) {
                sTracker.trackEvent(context, "Chapter menu", "Click", "More apps");
            }
            intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(getResources().getString(R.string.qpreciConti)));
        } else if (menuItem == R.id.menu_feedback) {
            if (sTracker != null) {
                sTracker.trackEvent(context, "Chapter menu", "Click", "Feedback");
            }
            // The message/rfc822 type narrows the chooser to apps that handle email, with the
            // recipient and a subject ending in the package name prefilled.
            Intent i = new Intent(Intent.ACTION_SEND);
            i.putExtra(Intent.EXTRA_EMAIL,
                    new String[]{getResources().getString(R.string.qolhandoEnterne)});
            i.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.aqueresOutra) + ": "
                    + getPackageName());
            i.setType("message/rfc822");
            intent = Intent.createChooser(i, getResources().getString(R.string.yamparDegra));
        } else if (menuItem == R.id.menu_settings) {
            if (sTracker != null) {
                sTracker.trackEvent(context, "Chapter menu", "Click", "Settings");
            }

            intent = new Intent(this, AtemoriSacerdo.class);
        } else if (menuItem == R.id.menu_ads) {
            if (sTracker != null) {
                sTracker.trackEvent(context, "Chapter menu", "Click", "Remove ads");
            }

            // When either of these two string resources is empty, the item is consumed without
            // opening the remove-ads screen.
            if (context.getResources().getString(R.string.dinterioAplai).equals("")
                    || context.getResources().getString(R.string.gviraraDarem).equals("")) {
                return true;
            } else {
                intent = new Intent(this, RemoveAdsActivity.class);
            }
        } else if (menuItem == R.id.menu_share) {
            if (sTracker != null) {
                sTracker.trackEvent(context, "Chapter menu", "Click", "Share app");
            }
            // The shared text is a string resource followed by a Play Store link built from this
            // app's package name, offered through a chooser.
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_SUBJECT,
                    getResources().getString(R.string.scertameFazia));
            sendIntent
                    .putExtra(
                            Intent.EXTRA_TEXT,
                            getResources().getString(R.string.hafetuoMatania)
                                    + "\n https://play.google.com/store/apps/details?id="
                                    + getApplicationContext().getPackageName());
            sendIntent.setType("text/plain");
            intent = Intent.createChooser(sendIntent,
                    getResources().getString(R.string.gherodePosicao));
        } else if (menuItem == R.id.menu_store) {
            if (sTracker != null) {
                sTracker.trackEvent(context, "Chapter menu", "Click", "Store");
            }

            appHelper.openStore(context, "str");
            return true;
        } else if (menuItem == R.id.menu_video) {
            if (sTracker != null) {
                sTracker.trackEvent(context, "Chapter menu", "Click", "Video");
            }

            appHelper.openStore(context, "vid");
            return true;
        } else if (menuItem == android.R.id.home) {
            // The up arrow behaves like the back key, then the item is still passed to the
            // superclass.
            onBackPressed();
            return super.onOptionsItemSelected(item);
        } else {
            return super.onOptionsItemSelected(item);
        }

        startActivity(intent);
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onRestart() {
        super.onRestart();
        // Each time the activity returns from being stopped it finishes and relaunches itself with
        // its original intent, so onCreate runs again and rereads the last chapter, theme and font
        // setting.
        Intent intent = getIntent();
        finish();
        startActivity(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Builds the scale from text: fontValue 0 gives "1.0f", parsed as 1.0, and fontValue 2
        // gives "1.2f", parsed as 1.2; parseFloat accepts the trailing f.
        String fontSize = "1." + fontValue + "f";

        appHelper.applyFontScale(this, getResources().getConfiguration(),
                Float.parseFloat(fontSize));
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Book info is closed each time the screen stops, not only in onDestroy.
        if (bookInfoShown) {
            BookInfoHelper.instance.close();
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // The query targets the chapters URI from the OrienteRetri singleton, with the book number
        // passed in the sort-order argument, the only argument set besides the URI.
        Uri baseUri = OrienteRetri.getInstance().chapsUri;

        String sortOrder = String.valueOf(bookNumber);
        return new CursorLoader(this, baseUri, null, null, null, sortOrder);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // swapCursor does not close the previous cursor, which stays with the loader that created
        // it; the row count is kept for the click handler.
        adapter.swapCursor(data);
        chapQuantity = data.getCount();
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        if (adapter != null) {
            // On reset the detached cursor is closed here.
            Cursor oldCursor = adapter.swapCursor(null);
            if (oldCursor != null) {
                oldCursor.close();
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

}
