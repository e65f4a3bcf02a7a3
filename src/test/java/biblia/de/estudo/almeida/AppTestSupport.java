package biblia.de.estudo.almeida;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;

import app.ui.BibleDatabase;

/** What the tests share: verses they insert, screens they start, and a fresh database per test. */
public final class AppTestSupport {

    private AppTestSupport() {
    }

    public static BibleDatabase database() {
        return BibleDatabase.getInstance(RuntimeEnvironment.getApplication());
    }

    /** Inserts a verse and returns its id. */
    public static long addVerse(int book, int chapter, int number, String text) {
        ContentValues values = new ContentValues();
        values.put("libro", book);
        values.put("capitulo", chapter);
        values.put("numero", number);
        values.put("texto", text);
        return database().getWritableDatabase().insertOrThrow("versiculos", null, values);
    }

    public static <T extends Activity> T start(Class<T> screen, Intent intent) {
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        idle();
        return activity;
    }

    /** Runs what the main looper has, including loaders and delayed posts. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    public static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** The database is one per process; each test's application gets its own (call in @After). */
    public static void resetDatabase() throws Exception {
        Field instance = BibleDatabase.class.getDeclaredField("instance");
        instance.setAccessible(true);
        BibleDatabase database = (BibleDatabase) instance.get(null);
        if (database != null) {
            database.close();
        }
        instance.set(null, null);
    }
}
