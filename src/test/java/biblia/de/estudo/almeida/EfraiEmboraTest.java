/*
 * Drives the splash and home activities under Robolectric through the AppTestSupport helpers:
 * start or controller create an activity, nextStarted returns the next intent an activity
 * launched, and idle runs pending work so the book grid's loader can deliver. Each test checks one
 * home-screen behaviour: the splash hand-off, the two tab ranges, swiping between tabs and keeping
 * the choice, the back-button exit dialog, a stored notes shortcut, and the run counter with its
 * alarm and dialogs. tearDown hands cleanup to AppTestSupport.reset after every test.
 */
package biblia.de.estudo.almeida;

import static biblia.de.estudo.almeida.AppTestSupport.controller;
import static biblia.de.estudo.almeida.AppTestSupport.idle;
import static biblia.de.estudo.almeida.AppTestSupport.nextStarted;
import static biblia.de.estudo.almeida.AppTestSupport.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import biblia.de.estudo.almeida.activities.NotesActivity;
import biblia.de.estudo.almeida.cadeirexpulsa.FartaAdmirav;

/** The splash and the home screen: tabs, swipe, exit dialog, runs and a stored shortcut. */
@RunWith(RobolectricTestRunner.class)
public class EfraiEmboraTest {

    /**
     * Used both to build explicit intents and to read the "BiblePreferences" store the home screen
     * writes to.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() throws Exception {
        AppTestSupport.reset();
    }

    private static GridView grid(EfraiEmbora home) {
        return home.findViewById(R.id.gprisoeNisso);
    }

    /** The books in the grid once its loader has delivered. */
    private static int loaded(GridView grid) {
        // The adapter is filled by a loader, so pending work must run first; counting straight
        // away could read the grid before the books arrive.
        idle();
        return grid.getAdapter().getCount();
    }

    private static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    private EfraiEmbora home(String ref) {
        // A null ref still adds the extra; the run-count test relies on "Splash" counting a run
        // while null and "Chapters" do not.
        return start(EfraiEmbora.class, new Intent(app, EfraiEmbora.class).putExtra("Ref", ref));
    }

    @Test
    public void theSplashLeadsToTheHomeScreenWithAllBooks() {
        FartaAdmirav splash = start(FartaAdmirav.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        assertTrue(splash.isFinishing());
        Intent next = nextStarted();
        assertEquals(EfraiEmbora.class.getName(), next.getComponent().getClassName());
        assertEquals("Splash", next.getStringExtra("Ref"));
        // 66 is the whole set, the sum of the two tab ranges checked below (39 + 27).
        assertEquals(66, loaded(grid(start(EfraiEmbora.class, next))));
    }

    @Test
    public void theTabsShowTheTwoRanges() {
        EfraiEmbora home = home(null);
        GridView grid = grid(home);
        home.findViewById(R.id.stijoloVolunt).performClick();
        // The first tab gives the 39-book range and the second the 27-book range.
        assertEquals(39, loaded(grid));
        home.findViewById(R.id.zexcvmCordel).performClick();
        assertEquals(27, loaded(grid));
    }

    @Test
    public void aSwipeLeftMovesToTheNextTabAndTheChoiceIsKept() {
        ActivityController<EfraiEmbora> first = controller(EfraiEmbora.class, new Intent(app, EfraiEmbora.class));
        GridView grid = grid(first.get());
        // Moving from x 600 to x 100 is a leftward swipe, which moves from the full list to the
        // 39-book tab.
        swipe(grid, 600, 100);
        assertEquals(39, loaded(grid));

        // Destroying the first screen before opening a new one shows the tab choice is stored
        // rather than held by the activity instance.
        first.pause().stop().destroy();
        GridView again = grid(home(null));
        assertEquals(39, loaded(again));
        // A rightward swipe goes back to the full list of 66.
        swipe(again, 100, 600);
        assertEquals(66, loaded(again));
    }

    private static void swipe(GridView grid, float fromX, float toX) {
        // All three events share the down time t and span 100 ms, with y fixed at 300 so the
        // gesture is purely horizontal and the move lands midway.
        long t = SystemClock.uptimeMillis();
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 300, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 300, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, toX, 300, 0));
    }

    @Test
    public void backShowsTheExitDialogWhereNoClosesItAndYesExits() {
        EfraiEmbora home = home(null);
        // Back opens the exit dialog instead of finishing the screen.
        home.onBackPressed();
        Dialog exit = ShadowDialog.getLatestDialog();
        assertTrue(exit.isShowing());
        exit.findViewById(R.id.no).performClick();
        assertFalse(exit.isShowing());
        assertFalse(home.isFinishing());

        // With no other screen alive, "yes" closes the app without the exit prompt.
        home.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
        assertTrue(home.isFinishing());
        // The default of true makes this fail if "yes" never wrote the flag at all.
        assertFalse(app.getSharedPreferences("BiblePreferences", 0).getBoolean("isRunning", true));
    }

    @Test
    public void aStoredNotesShortcutOpensTheNotesScreenOnce() {
        // The splash receives the shortcut extra and passes it on through stored preferences.
        start(FartaAdmirav.class, new Intent(app, FartaAdmirav.class).putExtra("ExtraData", "Notes"));
        ActivityController<EfraiEmbora> home = controller(EfraiEmbora.class, nextStarted());
        Intent notes = nextStarted();
        assertEquals(NotesActivity.class.getName(), notes.getComponent().getClassName());
        // Resuming again must not relaunch the notes screen, so nextStarted returns null.
        home.pause().resume();
        assertNull(nextStarted());
        // The default null separates an emptied value from a key that was never written.
        assertEquals("", app.getSharedPreferences("BiblePreferences", 0).getString("ExtraData", null));
    }

    @Test
    public void runsAreCountedFromTheSplashOnlyWithTheAlarmTheToolAndThePlayDialogs() {
        // The first splash run counts 1, schedules an alarm and shows no dialog.
        home("Splash");
        assertEquals(1, app.getSharedPreferences("BiblePreferences", 0).getInt("numRun", 0));
        assertNotNull(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm());
        assertNull(ShadowDialog.getLatestDialog());

        home("Splash");
        // The second splash run shows the tool dialog.
        assertEquals(app.getString(R.string.tool_dialog_message), message(ShadowDialog.getLatestDialog()));
        // Neither a null ref nor "Chapters" adds a run, so the third "Splash" brings numRun to 3
        // and the play dialog.
        home(null);
        home("Chapters");
        home("Splash");
        assertEquals(3, app.getSharedPreferences("BiblePreferences", 0).getInt("numRun", 0));
        assertEquals(app.getString(R.string.play_dialog_message), message(ShadowDialog.getLatestDialog()));
    }
}
