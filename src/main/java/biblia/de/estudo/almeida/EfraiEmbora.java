/*
 * Shows a grid of book names loaded through a CursorLoader from one of three content URIs held by
 * OrienteRetri: all books, the old list and the new list. Three tab views and left or right swipes
 * choose the list. Either way selectTab restyles the tabs, sets currentTab and schedules a scroll
 * to the saved book position, then loader 112 is restarted so onCreateLoader queries currentTab
 * and onLoadFinished hands the cursor to bookAdapter. Tapping a book saves its id and opens
 * ChaptersActivity. onCreate also reads saved settings, records permission states and counts
 * launches from the splash or intro screen to schedule an alarm and show dialogs, while onResume
 * opens any screen named in the stored ExtraData value.
 */
package biblia.de.estudo.almeida;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import androidx.core.view.MenuCompat;
import androidx.loader.app.LoaderManager;
import androidx.preference.PreferenceManager;

import biblia.de.estudo.almeida.arcoirvida.AnalyticsTracker;
import biblia.de.estudo.almeida.arcoirvida.AppHelper;
import biblia.de.estudo.almeida.arcoirvida.AtemoriSacerdo;
import biblia.de.estudo.almeida.arcoirvida.OrienteRetri;
import biblia.de.estudo.almeida.activities.FavoritesActivity;
import biblia.de.estudo.almeida.activities.ShareImageActivity;
import biblia.de.estudo.almeida.activities.RemoveAdsActivity;
import biblia.de.estudo.almeida.activities.NotesActivity;
import biblia.de.estudo.almeida.cadeirexpulsa.HkuxfPortant;
import biblia.de.estudo.almeida.activities.ChaptersActivity;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import pub.devrel.easypermissions.EasyPermissions;
import base.BaseActivity;
import app.ui.SwipeTouchListener;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import adapter.BookCursorAdapter;

import java.util.ArrayList;

public class EfraiEmbora extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor> {
    /**
     * Set in onCreate by parsing a string resource. It is the boundary that splits lastBookIndex
     * between the old and new tabs, and values below 30 also hide the ad card.
     */
    public static int lastOldTestamentBook;
    /**
     * Created in onCreate with no cursor. It receives cursors in onLoadFinished, and its cursor is
     * detached in onLoaderReset and onDestroy.
     */
    private BookCursorAdapter bookAdapter;
    private BookCursorAdapter.Callback pendingCursorTask;
    /**
     * Stored night mode under "modType". onCreate applies it, it sets the night menu item's title,
     * and the night menu item toggles it.
     */
    private int modType;
    /**
     * Stored integer that onResume appends after "1." to build the font scale factor.
     */
    private int fontSize;
    /**
     * The "lastBook" value read once in onCreate. Book taps update only the preference, so later
     * tab switches in the same activity instance still scroll with the value read at creation.
     */
    private int lastBookIndex;
    /**
     * Read from "exits", with a string resource as the default. The exit prompt is considered only
     * while it is above zero.
     */
    private int exitCount;
    /**
     * Name of a screen to open on resume, read from "ExtraData". onResume clears it once an intent
     * is built.
     */
    private String extraData;
    /**
     * "Ref" extra from the launching intent. A missing or empty value is replaced by "nulo", so
     * the later equals calls never run on null.
     */
    private String refExtra="nulo";
    private final AnalyticsTracker analytics = AnalyticsTracker.INSTANCE;
    private final AppHelper appHelper = AppHelper.INSTANCE;
    /**
     * Both host and appContext are set to this activity in onCreate and are used by the listeners,
     * the loader manager and the helper calls.
     */
    private AppCompatActivity host;
    private Context appContext;
    /**
     * When true, the Yes button of the exit dialog skips the exit prompt and closes straight away.
     */
    private boolean isPurchased;

    private TextView titleView,
            selectedBookView;
    private GridView bookGrid;
    /**
     * URI the loader queries. navigateTab compares it with == against the OrienteRetri URIs, so it
     * must hold those exact instances, as selectTab and onCreateLoader assign.
     */
    private Uri currentTab;
    private TextView secondTabView,
            firstTabView,
            thirdTabView;

    /**
     * Kept so onDestroy can dismiss any of these dialogs that is still showing.
     */
    private Dialog exitDialog,
            playDialog,
            adDialog;
    private SharedPreferences prefs;
    /**
     * Single editor taken from prefs in onCreate and reused for tab and book writes. Each put is
     * followed by apply.
     */
    private SharedPreferences.Editor prefsEditor;

    /**
     * Maps cursor column "nombre" onto text view dsiriaRecla in each grid cell. The item click
     * reads the book title back from that same view.
     */
    private final String[] columnNames = {"nombre"};
    private final int[] viewIds = {R.id.dsiriaRecla};

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // When the loader resets, the adapter gives up its cursor and that cursor is closed here.
        if (bookAdapter != null) {
            Cursor cursor = bookAdapter.swapCursor(null);

            // Ensure the cursor is closed after swapping
            if (cursor != null) {
                cursor.close();
            }
        }
    }
    
    // Switch between the book tabs with a swipe gesture
    public void navigateTab(String direction) {
        // The tabs form a cycle: all books, then old (first tab), then new (third tab), then back
        // to all books. "next" moves forward and "prev" moves back, e.g. "prev" on the old tab
        // clicks the second tab. performClick runs the tab's own listener, so animation, saving
        // and loader restart happen as on a real tap. An unknown direction, or a currentTab
        // matching none of the three URIs, does nothing.
        switch (direction) {
            case "next":
                if(currentTab == OrienteRetri.getInstance().booksUri) {
                    firstTabView.performClick();
                } else if (currentTab == OrienteRetri.getInstance().booksOldUri) {
                    thirdTabView.performClick();
                } else if (currentTab == OrienteRetri.getInstance().booksNewUri) {
                    secondTabView.performClick();
                }
                break;
            case "prev":
                if(currentTab == OrienteRetri.getInstance().booksUri) {
                    thirdTabView.performClick();
                } else if(currentTab == OrienteRetri.getInstance().booksOldUri) {
                    secondTabView.performClick();
                } else if(currentTab == OrienteRetri.getInstance().booksNewUri) {
                    firstTabView.performClick();
                }
                break;
        }
    }

    //
    // Select the activity tab before action
    //
    public void selectTab(String tab, GridView bookGrid) {
        int scrollItem;
        // Keys are the tab view id names that the click listeners save as "lastTab". Any other
        // key, including an unexpected stored value, falls into the default case and selects all
        // books. selectTab does not reload data; callers restart or init the loader afterwards.
        switch (tab) {
        case "stijoloVolunt":
            // The chosen tab gets the highlight drawable and accent text color, and the other two
            // are cleared to no background and white text.
            firstTabView.setBackgroundResource(R.drawable.destrui_resplen);
            thirdTabView.setBackgroundResource(0);
            secondTabView.setBackgroundResource(0);
            secondTabView.setTextColor(Color.WHITE);
            thirdTabView.setTextColor(Color.WHITE);
            firstTabView.setTextColor(getResources().getColor(R.color.ysortesNenhu));
            // The third tab's scroll offset subtracts lastOldTestamentBook. This tab only keeps
            // positions up to lastOldTestamentBook, and anything past it falls back to the top.
            currentTab = OrienteRetri.getInstance().booksOldUri;

            // Select list position first
            scrollItem = lastBookIndex;
            // Example: with lastOldTestamentBook 40, a lastBookIndex of 45 scrolls to the top and
            // 12 scrolls to 12.
            if ( scrollItem > EfraiEmbora.lastOldTestamentBook) {
                scrollGridTo(bookGrid,0);
            } else { scrollGridTo(bookGrid, scrollItem); }
            break;

        case "tcalatEjdru":
        default:
            secondTabView.setBackgroundResource(R.drawable.destrui_resplen);
            firstTabView.setBackgroundResource(0);
            thirdTabView.setBackgroundResource(0);
            thirdTabView.setTextColor(Color.WHITE);
            firstTabView.setTextColor(Color.WHITE);
            secondTabView.setTextColor(getResources().getColor(R.color.ysortesNenhu));
            currentTab = OrienteRetri.getInstance().booksUri;

            scrollItem = lastBookIndex;
            // The all-books list shows every book, so the saved index is used unchanged.
            scrollGridTo(bookGrid, scrollItem);
            break;

        case "zexcvmCordel":
            thirdTabView.setBackgroundResource(R.drawable.destrui_resplen);
            secondTabView.setBackgroundResource(0);
            firstTabView.setBackgroundResource(0);
            secondTabView.setTextColor(Color.WHITE);
            firstTabView.setTextColor(Color.WHITE);
            thirdTabView.setTextColor(getResources().getColor(R.color.ysortesNenhu));
            currentTab = OrienteRetri.getInstance().booksNewUri;

            // Select list position first
            if (lastBookIndex < EfraiEmbora.lastOldTestamentBook) {
                scrollGridTo(bookGrid,0);
            } else {
                // The saved index is converted to a position within the new list, e.g. boundary 40
                // and index 45 give 5. An index equal to the boundary gives 0, which scrollGridTo
                // ignores.
                scrollItem = lastBookIndex - EfraiEmbora.lastOldTestamentBook;
                scrollGridTo(bookGrid, scrollItem);
            }
            break;
        }
    }

    public void scrollGridTo(GridView bookGrid,final int scrollItem) {
        // A null grid is skipped. Otherwise the scroll is posted to run 500 ms later on the grid's
        // message queue instead of during the tab switch.
        if (null != bookGrid) {
            bookGrid.postDelayed(new Runnable() {
                   @Override
                   public void run() {
                       // The value counts from 1. For example, 5 selects grid index 4 and
                       // smooth-scrolls index 3 to the top over 120 ms. Values of 0 or below leave
                       // the grid where it is.
                       if (scrollItem > 0) {
                           bookGrid.setSelection(scrollItem - 1);
                           bookGrid.smoothScrollToPositionFromTop(scrollItem - 2, 0, 120);
                       }
                   }
               },500
            );
        }
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // A closed cursor is not swapped in, and the adapter keeps showing its previous cursor.
        if (!data.isClosed()) {
            bookAdapter.swapCursor(data);
        }
    }

    @Override
    public void onBackPressed() {
        // super is not called, so Back never closes the activity by itself. Each press builds a
        // new dialog, and exitDialog holds only the latest one. The dialog is shown only while the
        // activity is set and not finishing.
        exitDialog = new Dialog(this, R.style.popupRationaleStyle);
        exitDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        exitDialog.setCancelable(true);
        LayoutInflater inflater = LayoutInflater.from(this);
        LinearLayout exitLayout = (LinearLayout) inflater.inflate(R.layout.homens_admirad, null);
        Button exitYesButton = exitLayout.findViewById(R.id.yes);
        Button exitMoreButton = exitLayout.findViewById(R.id.more);
        Button exitNoButton = exitLayout.findViewById(R.id.no);
        ImageView crossImage = exitLayout.findViewById(R.id.cruz_de_salir);
        exitDialog.setContentView(exitLayout);
        if (null != host && !host.isFinishing()) {
            exitDialog.show();
        }

        exitYesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitDialog.dismiss();
                exitDialog.cancel();

                // The exit prompt is shown only when exitCount is positive,
                // appHelper.canShowDialog returns true, ads are not purchased and the application
                // reports more than one activity. Otherwise the app is marked as not running, and
                // finishAffinity closes every activity of this task below and including this one.
                if (exitCount > 0 && appHelper.canShowDialog(appContext) && !isPurchased
                        && ((SeguintEnquant) getApplication()).getActivityCount() > 1) {
                    appHelper.showExitPrompt(exitCount,appContext,host);
                } else {
                    appHelper.setAppRunning(getApplicationContext(), false);
                    finishAffinity();
                }
            }
        });

        exitMoreButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                exitDialog.dismiss();
                exitDialog.cancel();

                if (analytics != null) analytics.trackEvent(appContext,
                    "Exit menu", "Button", "More");

                // Opens a string-resource URI in a viewer, then closes the app the same way the
                // Yes button does.
                Intent goToMarket = new Intent(Intent.ACTION_VIEW);
                goToMarket.setData(Uri.parse(getString(R.string.qpreciConti)));
                startActivity(goToMarket);

                appHelper.setAppRunning(getApplicationContext(), false);
                finishAffinity();
            }

        });

        exitNoButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // No only hides the dialog, and the activity stays open.
                exitDialog.dismiss();
            }
        });

        crossImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (null != exitDialog ) {
                    exitDialog.dismiss();
                }
            }
        });
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before the findViewById calls below.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.respei_explica);

        appContext = this;
        host = this;

        // Helper initialisation runs only while the static flags on SeguintEnquant report it has
        // not happened yet.
        if (!SeguintEnquant.primaryInitialized) {
            appHelper.initPrimary(getApplicationContext());
        }
        
        if (!SeguintEnquant.secondaryInitialized) {
            appHelper.initSecondary(appContext.getApplicationContext());
        }
        
        appHelper.applyWindowStyle(appContext,getWindow());

        boolean locationPermissionOk;
        boolean phoneStateOk;

        secondTabView = findViewById(R.id.tcalatEjdru);
        firstTabView = findViewById(R.id.stijoloVolunt);
        thirdTabView = findViewById(R.id.zexcvmCordel);

        // The resource must hold a plain integer string, or parseInt throws during startup.
        lastOldTestamentBook = Integer.parseInt(appContext.getString(R.string.dsuperiDezoito));
        LinearLayout adCard = findViewById(R.id.hcheiramQuinhe);
        if ( lastOldTestamentBook<30 ) {
            adCard.setVisibility(View.GONE);
        }

        final SharedPreferences defaultPrefs = PreferenceManager.getDefaultSharedPreferences(this);

        // Settings come from a store that appHelper returns for this class's simple name. Each
        // read supplies its own default for a first run.
        prefs = appHelper.getPreferences(appContext, getClass().getSimpleName());
        SeguintEnquant.bibleVersion = prefs.getString("pazpsubsistTenden", "DEFAULT");
        fontSize = prefs.getInt("fontSize", 0);
        lastBookIndex = prefs.getInt("lastBook", 0);
        String lastTab = prefs.getString("lastTab", "tcalatEjdru");
        int numRun = prefs.getInt("numRun", 0);
        int isAlarm = prefs.getInt("isAlarm", 0);
        modType = prefs.getInt("modType", AppCompatDelegate.MODE_NIGHT_NO);
        // Expected in "hour:minute" form, because it is split on ':' when the alarm is scheduled.
        String verTime = defaultPrefs.getString("verTime", appHelper.getDefaultTime());

        exitCount = prefs.getInt("exits", Integer.parseInt(getString(R.string.xfugitSabei)));
        isPurchased = prefs.getBoolean("isPurchased", false);
        extraData = prefs.getString("ExtraData", "");

        locationPermissionOk = EasyPermissions.hasPermissions(
            host.getApplicationContext(), Manifest.permission.ACCESS_COARSE_LOCATION);
        phoneStateOk = EasyPermissions.hasPermissions(
            host.getApplicationContext(), Manifest.permission.READ_PHONE_STATE);
        // The && short-circuit calls canDrawOverlays only on API 23 and later, where it exists.
        // Earlier versions record false.
        final boolean overlayOk = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && (Settings.canDrawOverlays(appContext));
        // Each permission state is written to the default preferences as a boolean on every
        // creation, so the stored values follow the current grants.
        defaultPrefs.edit().putBoolean("pref_perm_location", locationPermissionOk).apply();
        defaultPrefs.edit().putBoolean("pref_perm_state", phoneStateOk).apply();
        defaultPrefs.edit().putBoolean("pref_perm_overlay", overlayOk).apply();

        // With readAgain false, this fills in missing defaults from the XML only once and never
        // overwrites values the user has set.
        PreferenceManager.setDefaultValues(this, R.xml.pref, false);

        prefsEditor = prefs.edit();
        // Applies the stored mode before the views are themed further.
        AppCompatDelegate.setDefaultNightMode(modType);

        // Get Referrer
        Bundle extras = getIntent().getExtras();
        if (extras != null && !extras.isEmpty()) {
            refExtra = extras.getString("Ref");
        }
        if (null == refExtra || refExtra.isEmpty()) { refExtra = "nulo"; }

        if (null != analytics) analytics.trackScreen(this,"Home");

        // Only launches from the splash or intro screen count as runs. Other entries, such as
        // returning with no "Ref" extra, leave numRun unchanged.
        if (refExtra.equals("Splash") || refExtra.equals("IntroActivity") ) {
            numRun++;
            prefs.edit().putInt("numRun", numRun).apply();

            // Scheduled once, when isAlarm is still 0 and the resource flag is "1". Storing
            // isAlarm 1 afterwards stops any repeat. Example: verTime "7:05" gives hour 7 and
            // minutes 5, passed on as "7:5" because parseInt drops the leading zero.
            if (isAlarm == 0 && getResources().getString(R.string.egravissPrimog).equals("1") ) { // Run only once activity
                String  str[] = verTime.split(":");
                int     iMinutes = Integer.parseInt(str[1]),
                        iHour =Integer.parseInt(str[0]);
    
                appHelper.scheduleAlarm(1, iHour+":"+iMinutes, appContext, "day", "aquilofurto.VisoesPresen", 1, "verTime");
                prefs.edit().putInt("isAlarm", 1).apply();
            }

            // Builds the dialog on even run counts from 2 onward: 2, 4, 6 and so on.
            if (numRun >= 2 && numRun % 2 == 0) {
                adDialog = appHelper.createDialog(appContext,"tool");
            }

            // Shows the play dialog only on the listed run counts, e.g. the 3rd and 5th launch but
            // not the 4th, and only when appHelper.canShowDialog returns true.
            if ((numRun == 3 || numRun == 5 || numRun == 7 || numRun == 11 || numRun == 15  ||
                 numRun == 19 || numRun == 23 || numRun == 27|| numRun == 33 || numRun == 39 || numRun == 45) &&
                 appHelper.canShowDialog(appContext) && (null != refExtra) && (null != analytics) ) {
                    playDialog = appHelper.showPlayDialog(appContext, this);
            }
        }

        final ActionBar actionBar = getSupportActionBar();

        // The custom header view is the only place titleView is assigned, and the title click
        // listener set further down uses it.
        if (actionBar != null) {
            // Show header
            final View customView = LayoutInflater.from(this).inflate(R.layout.ejazf_deixame, null);

            titleView = customView.findViewById(R.id.ledmqoCarros);

            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setCustomView(customView);
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setElevation(0);
            titleView.setText(getResources().getString(R.string.ainsensaRecolha));

        }

        bookGrid = findViewById(R.id.gprisoeNisso);
        // Single-choice mode lets the tapped cell stay marked as selected.
        bookGrid.setTextFilterEnabled(true);
        bookGrid.setChoiceMode( GridView.CHOICE_MODE_SINGLE);

        // Before setting cursor adapter
        selectTab(lastTab,bookGrid);
        // Runs after selectTab, so onCreateLoader queries the URI of the restored tab. Id 112 is
        // the same id the tab listeners restart.
        LoaderManager.getInstance(host).initLoader(112,null,this);

        // Creates a new adapter with a null Cursor.
        bookAdapter = new BookCursorAdapter(
                appContext,
                R.layout.dormiu_depois,
                null,
                columnNames,
                viewIds,
                SimpleCursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER) { };
        bookGrid.setAdapter(bookAdapter);

        //
        // Load OT or NT or Continue Tab items
        //

        secondTabView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Every tab listener follows the same order: animate, save the tab key, apply it
                // with selectTab, then restart the loader. selectTab must run before the restart
                // so onCreateLoader reads the new currentTab.
                appHelper.animateView(bookGrid, 1000);

                prefsEditor.putString("lastTab", "tcalatEjdru").apply();
                selectTab("tcalatEjdru", bookGrid);

                LoaderManager.getInstance(host).restartLoader(112, null, EfraiEmbora.this);
            }
        });

        firstTabView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                appHelper.animateView(bookGrid, 1000);
                prefsEditor.putString("lastTab", "stijoloVolunt").apply();
                selectTab("stijoloVolunt", bookGrid);

                LoaderManager.getInstance(host).restartLoader(112, null, EfraiEmbora.this);
            }
        });

        thirdTabView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            appHelper.animateView(bookGrid, 1000);
            prefsEditor.putString("lastTab", "zexcvmCordel").apply();
            selectTab("zexcvmCordel", bookGrid);

            LoaderManager.getInstance(host).restartLoader(112, null, EfraiEmbora.this);
            }
        });
        
        
        //
        // Load the passage activity - book selected
        //
  
        bookGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView parent, final View view,
                                    int position, final long id) {

                selectedBookView = view.findViewById(R.id.dsiriaRecla);
                String bookTitle = selectedBookView.getText().toString();

                // The adapter's item id, not the grid position, is saved as "lastBook" and passed
                // as "Book". The book name is taken from the cell's text view.
                prefsEditor.putInt("lastBook", (int) id);
                prefsEditor.apply();
                view.setSelected(true);

                // Go to book chapters display screen
                Intent goBooks = new Intent(EfraiEmbora.this, ChaptersActivity.class);
                goBooks.putExtra("Book", (int) id);
                goBooks.putExtra("BookName", bookTitle);
                startActivity(goBooks);
            }
        });

        // Set up the click listener for the title
        titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The play dialog opens only when the analytics instance exists, together with the
                // tracked event.
                if (analytics != null ) {
                    analytics.trackEvent(appContext,
                    "Home title", "Click", "Play");
                    playDialog = appHelper.showPlayDialog(appContext, EfraiEmbora.this);
                }
            }
        });
        
        // A right swipe moves back through the tabs and a left swipe moves forward, both through
        // navigateTab.
        bookGrid.setOnTouchListener(new SwipeTouchListener(this) {
            @Override
            public void onSwipeRight() {
                navigateTab("prev");
            }
            @Override
            public void onSwipeLeft() {
                navigateTab("next");
            }
        });

        appHelper.register(SeguintEnquant.getInstance());
    }

    //----------------------------------
    // Create option menu

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Shows dividers between menu groups defined in the inflated menu.
        MenuCompat.setGroupDividerEnabled(menu, true);

        getMenuInflater().inflate(R.menu.chefes_saltead, menu);
        final MenuItem night = menu.findItem(R.id.menu_night);

        final MenuItem store = menu.findItem(R.id.menu_store);
        final MenuItem video = menu.findItem(R.id.menu_video);

        // Store and video items stay visible only when appHelper reports the "str" or "vid"
        // feature enabled.
        if (!appHelper.isFeatureEnabled(appContext,"str")) store.setVisible(false);
        if (!appHelper.isFeatureEnabled(appContext,"vid")) video.setVisible(false);

        // In night mode the night item shows an alternative title from a string resource.
        if (modType == AppCompatDelegate.MODE_NIGHT_YES)   night.setTitle(getResources().getString(R.string.nconterGerac));

        // Return true to display menu
        return true;
    }

    //----------------------------------

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Teardown order: helper release, then the grid and adapter are detached from the cursor,
        // then the dialogs are closed.
        appHelper.release(false, this);
        extraData=null;

        // Clean up bookGrid adapter reference
        if (null != bookGrid) {
            bookGrid.setAdapter(null); 
        }
        
        // Detach the cursor from the adapter
        if (null != bookAdapter) {
            bookAdapter.swapCursor(null);
        }
        
        // Drop the callback reference
        if (null != pendingCursorTask) {
            pendingCursorTask = null;
        }

        // Dialogs still showing when the activity is destroyed would leak their windows, so each
        // existing one is dismissed.
        if ( exitDialog != null) {
            exitDialog.dismiss();
            exitDialog.cancel();
        }
        if ( playDialog != null) {
            playDialog.dismiss();
            playDialog.cancel();
        }
        if ( adDialog != null) {
            adDialog.dismiss();
            adDialog.cancel();
        }
        
        // This clears the pending shortcut in "BiblePreferences", the store that onCreate read
        // ExtraData from.
        getApplicationContext().getSharedPreferences("BiblePreferences", Context.MODE_MULTI_PROCESS)
            .edit()
            .putString("ExtraData", "")
            .apply();
    }

    @Override
    //When menu item selected
    public boolean onOptionsItemSelected(MenuItem item) {

        // Each branch either acts and returns at once, or fills newActivity, which is started at
        // the end. An unknown id is consumed without doing anything.
        Intent newActivity = null;
        final int id = item.getItemId();

        if (id == R.id.menu_fav) {
            if (null != analytics) analytics.trackEvent(appContext,
                "Home menu", "Click", "Favorites");
            newActivity = new Intent(this, FavoritesActivity.class);
        } else if (id == R.id.menu_notes) {
            if (null != analytics) analytics.trackEvent(appContext,
                "Home menu", "Click", "Notes");
            newActivity = new Intent(this, NotesActivity.class);
        } else if (id == R.id.menu_high) {
            if (null != analytics) analytics.trackEvent(appContext,
                "Home menu", "Click", "Marked");
            newActivity = new Intent(this, HkuxfPortant.class);
        } else if (id == R.id.menu_night) {
            if (null != analytics) analytics.trackEvent(appContext,
                "Home menu", "Click", "Night");
            // The toggle flips between day and night mode. Any other stored value is switched to
            // day mode first. The choice is saved and the activity recreated so the theme takes
            // effect.
            if (modType != AppCompatDelegate.MODE_NIGHT_NO) {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                modType = AppCompatDelegate.MODE_NIGHT_NO;
            } else {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                modType = AppCompatDelegate.MODE_NIGHT_YES;
            }

            // The new mode is saved so onCreate restores it after recreate.
            prefs.edit().putInt("modType", modType).apply();
            recreate();
            return true;
        } else if (id == R.id.menu_rateus) {
            if (null != analytics) analytics.trackEvent(appContext,
                "Home menu", "Click", "Rate Us");
            appHelper.openRateUs(appContext);
            return true;
        } else if (id == R.id.menu_more) {
            if (null != analytics) analytics.trackEvent(appContext,
                "Home menu", "Click", "More apps");

            // Opens the same string-resource URI as the exit dialog's More button.
            newActivity = new Intent(Intent.ACTION_VIEW);
            newActivity.setData(Uri.parse(getResources().getString(R.string.qpreciConti)));
        } else if (id == R.id.menu_feedback) {
            if (null != analytics) analytics.trackEvent(appContext,
                "Home menu", "Click", "Feedback");
            // A send intent with the address in an array, a subject made of a resource text plus
            // the package name, and the rfc822 type aimed at mail apps, wrapped in a chooser.
            final Intent i = new Intent(Intent.ACTION_SEND);
            i.putExtra(Intent.EXTRA_EMAIL,
            new String[]{getResources().getString(R.string.qolhandoEnterne)});
            i.putExtra(Intent.EXTRA_SUBJECT,
            getResources().getString(R.string.aqueresOutra) + ": " + getPackageName());
            i.setType("message/rfc822");
            newActivity = Intent.createChooser(i,
            getResources().getString(R.string.yamparDegra));
        } else if (id == R.id.menu_settings) {
            if (null != analytics) analytics.trackEvent(appContext,
                "Home menu", "Click", "Settings");

            newActivity = new Intent(this, AtemoriSacerdo.class);
        } else if (id == R.id.menu_ads) {
            if (null != analytics) analytics.trackEvent(appContext,
                "Home menu", "Click", "Remove ads");
            // Opens the remove-ads screen only when both string resources are non-empty. Otherwise
            // the tap is consumed and nothing opens.
            if (getResources().getString(R.string.dinterioAplai).equals("")) return true;

            if (getResources().getString(R.string.gviraraDarem).equals("")) return true;

            newActivity = new Intent(this, RemoveAdsActivity.class);
        } else if (id == R.id.menu_share) {
            if (null != analytics) analytics.trackEvent(appContext,
                "Home menu", "Click", "Share app");

            // Shares a resource text followed by a Play Store link built from this package name.
            final Intent i = new Intent();
            i.setAction(Intent.ACTION_SEND);
            i.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.scertameFazia));
            i.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.hafetuoMatania)
            + "\n https://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName());
            i.setType("text/plain");
            newActivity =
           Intent.createChooser(i, getResources().getString(R.string.gherodePosicao));

        } else if (id == R.id.menu_store) {
            if (null != analytics) analytics.trackEvent(appContext,
                "Home menu", "Click", "Store");
            appHelper.openStore(appContext, "str");
            return true;
        } else if (id == R.id.menu_video) {
            if (null != analytics) analytics.trackEvent(appContext,
                "Home menu", "Click", "Video");
            appHelper.openStore(appContext, "vid");
            return true;
        } else {
            return true;
        }
        
        startActivity(newActivity);
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        // finish() does not return from onResume, so the steps below still run in the same call.
        if (appHelper.shouldFinish(this)) { finish(); }
        
        // Example: fontSize 3 gives "1.3f", which parseFloat reads as 1.3. fontSize 0 gives 1.0,
        // and fontSize 12 gives 1.12.
        String scaledPercent = "1." + fontSize + "f";
        appHelper.applyFontScale(this, getResources().getConfiguration(), Float.parseFloat(scaledPercent));

        // The stored screen name selects the activity to open. A value outside the cases leaves
        // the intent null, so extraData is kept and checked again on the next resume.
        if (extraData!=null && !extraData.equals("")) {
            Intent openActivityIntent = null;

            switch (extraData) {
            case "Notes":
                openActivityIntent = new Intent(appContext, NotesActivity.class);
                break;
            case "Favorites": // Favs
                openActivityIntent = new Intent(appContext, FavoritesActivity.class);
                break;
            case "Settings":
                openActivityIntent = new Intent(appContext, AtemoriSacerdo.class);
                break;
            case "Random":
                openActivityIntent = new Intent(appContext, ShareImageActivity.class);
                break;
            case "Daily":
                openActivityIntent = new Intent(appContext, ShareImageActivity.class);
                // The list is read by position: chapter count, verse text, book number, book name,
                // verse number, chapter number, status and background. An empty list still opens
                // the screen, just without these extras.
                ArrayList<String> data = appHelper.getDailyVerse(appContext);

                if (data.size() > 0) {
                    int constrChapQuant = Integer.parseInt(data.get(0));
                    String constrVerText = data.get(1);
                    int constrBookNumber = Integer.parseInt(data.get(2));
                    String constrBookName = data.get(3);
                    int constrVerNumber = Integer.parseInt(data.get(4));
                    int constrChapNumber = Integer.parseInt(data.get(5));
                    int constrStatus = Integer.parseInt(data.get(6));
                    int constrImgBg = Integer.parseInt(data.get(7));

                    openActivityIntent.putExtra("ChapQuant", constrChapQuant);
                    openActivityIntent.putExtra("v_text", constrVerText);
                    openActivityIntent.putExtra("b_name", constrBookName);
                    openActivityIntent.putExtra("v_number", constrVerNumber);
                    openActivityIntent.putExtra("c_number", constrChapNumber);
                    openActivityIntent.putExtra("b_id", constrBookNumber);
                    openActivityIntent.putExtra("imgBg", constrImgBg);
                    openActivityIntent.putExtra("from", "daily");
                }
                break;
            }

            if( openActivityIntent != null ) {
                // The name is cleared in the field and in prefs before starting, so the next
                // resume does not open the same screen again.
                extraData=null;
                prefs.edit().putString("ExtraData","").apply();

                // NEW_TASK is added to the intent because it is started with the activity context
                // above.
                openActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(openActivityIntent);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Uses the same finish check as onResume, now at start.
        if (appHelper.shouldFinish(this)) { finish(); }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public Loader<Cursor> onCreateLoader(final int loaderId,final Bundle bundle) {
        // Falls back to the all-books URI if no tab has set currentTab yet.
        if (currentTab == null)  currentTab = OrienteRetri.getInstance().booksUri;
        // Null projection, selection and sort order query all columns of all rows in the
        // provider's default order.
        return new CursorLoader(
            host, 
            currentTab, 
            null,
            null,
            null,
            null);
    }

}
