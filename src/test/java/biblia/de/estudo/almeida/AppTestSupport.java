package biblia.de.estudo.almeida;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.AsyncTaskLoader;
import androidx.loader.content.Loader;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import app.ui.BibleDatabase;

/** What the tests share: verses they insert, screens they start, and a fresh database per test. */
public final class AppTestSupport {

    // The screens started through start() or controller(); idle() waits for their loaders.
    private static final List<FragmentActivity> screens = new ArrayList<>();

    private AppTestSupport() {
    }

    public static BibleDatabase database() {
        // The same instance the app uses, until reset() drops it.
        return BibleDatabase.getInstance(RuntimeEnvironment.getApplication());
    }

    /** Inserts a verse and returns its id. */
    public static long addVerse(int book, int chapter, int number, String text) {
        return addRow("versiculos", book, chapter, number, text);
    }

    /** A row of a verse table (versiculos, comentarios or titulos). */
    public static long addRow(String table, int book, int chapter, int number, String text) {
        ContentValues values = new ContentValues();
        values.put("libro", book);
        values.put("capitulo", chapter);
        values.put("numero", number);
        values.put("texto", text);
        // insertOrThrow throws on failure instead of returning -1.
        return database().getWritableDatabase().insertOrThrow(table, null, values);
    }

    public static <T extends Activity> T start(Class<T> screen, Intent intent) {
        return controller(screen, intent).get();
    }

    /** Sets the screen up as the system starts it; idle() waits for its loaders. */
    public static <T extends Activity> ActivityController<T> controller(Class<T> screen, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        // Only a FragmentActivity has a LoaderManager for idle() to wait on.
        if (controller.get() instanceof FragmentActivity) {
            screens.add((FragmentActivity) controller.get());
        }
        idle();
        return controller;
    }

    /**
     * Runs what the main looper has, waiting first for the queries that the started screens'
     * loaders (ids 0 and 112) run on a background thread, as they end within moments on a device,
     * and then lets 2 s pass for delayed posts; again until no query is left.
     */
    public static void idle() {
        // Drops screens from earlier tests' applications.
        screens.removeIf(screen -> screen.getApplication() != RuntimeEnvironment.getApplication());
        boolean busy = true;
        // At most 20 rounds, so a screen that keeps starting queries cannot hang a test.
        for (int round = 0; busy && round < 20; round++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (!awaitLoads()) {
                // The clock moves on only once no query is pending, so delayed posts see the
                // loaded data.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
                busy = awaitLoads();
            }
        }
    }

    private static boolean awaitLoads() {
        boolean waited = false;
        for (FragmentActivity screen : screens) {
            for (int id : new int[] {0, 112}) {
                // Destroyed screens are skipped.
                waited |= !screen.isDestroyed() && awaitLoad(LoaderManager.getInstance(screen).getLoader(id));
            }
        }
        return waited;
    }

    private static boolean awaitLoad(Loader<?> loader) {
        if (!(loader instanceof AsyncTaskLoader)) {
            return false;
        }
        try {
            // The loader's private task is null when no query is running.
            Field task = AsyncTaskLoader.class.getDeclaredField("mTask");
            task.setAccessible(true);
            Object running = task.get(loader);
            if (running == null) {
                return false;
            }
            Field future = Class.forName("androidx.loader.content.ModernAsyncTask").getDeclaredField("mFuture");
            future.setAccessible(true);
            ((Future<?>) future.get(running)).get(10, TimeUnit.SECONDS);
            return true;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    public static Intent nextStarted() {
        // Takes the next started intent off the queue; null when none is left.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * Each test has its own application: the database (one per process) is dropped, and AppCompat
     * forgets the earlier tests' screens, so that a night mode set later doesn't reach them (call in @After).
     */
    public static void reset() throws Exception {
        screens.clear();
        Field delegates = AppCompatDelegate.class.getDeclaredField("sActivityDelegates");
        delegates.setAccessible(true);
        ((Collection<?>) delegates.get(null)).clear();
        Field instance = BibleDatabase.class.getDeclaredField("instance");
        instance.setAccessible(true);
        BibleDatabase database = (BibleDatabase) instance.get(null);
        if (database != null) {
            // Closed before the reference is cleared, so the next getInstance opens a new
            // database.
            database.close();
        }
        instance.set(null, null);
    }
}
