/*
 * Covers two home-screen behaviours that depend on stored state. The night test selects the night
 * item twice through a controller; each toggle recreates the activity, so the new instance is read
 * from home.get(). It then checks AppCompatDelegate's default mode, the configuration's night
 * bits, the window background colour, the stored modType and the item's new title. The daily test
 * leaves a single verse in the table and sends the "1" broadcast to VisoesPresen. With the stored
 * ExtraData set to "Daily", it expects the home screen to open ShareImageActivity showing that
 * verse and its reference.
 */
package biblia.de.estudo.almeida;

import static biblia.de.estudo.almeida.AppTestSupport.addVerse;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import android.app.Application;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.view.Menu;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import biblia.de.estudo.almeida.activities.ShareImageActivity;
import biblia.de.estudo.almeida.aquilofurto.VisoesPresen;
import biblia.de.estudo.almeida.arcoirvida.AppHelper;

/** The home screen's night item and its stored "Daily" shortcut. */
@RunWith(RobolectricTestRunner.class)
public class HomeNightAndDailyTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() throws Exception {
        AppTestSupport.reset();
    }

    private static Menu menu(EfraiEmbora home) {
        Menu menu = new PopupMenu(home, home.getWindow().getDecorView()).getMenu();
        home.onCreateOptionsMenu(menu);
        return menu;
    }

    private static int night(EfraiEmbora home) {
        // The mask keeps only the night bits, since uiMode also holds the UI type.
        return home.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
    }

    private static int background(EfraiEmbora home) {
        // Assumes the decor background is a plain colour; any other drawable makes the cast throw.
        return ((ColorDrawable) home.getWindow().getDecorView().getBackground()).getColor();
    }

    @Test
    public void theNightItemTurnsTheHomeScreenDarkAndBack() {
        ActivityController<EfraiEmbora> home = AppTestSupport.controller(EfraiEmbora.class, new Intent(app, EfraiEmbora.class));
        EfraiEmbora day = home.get();
        day.onOptionsItemSelected(menu(day).findItem(R.id.menu_night));
        // Recreation is posted, so it only happens once pending work runs.
        AppTestSupport.idle();

        // A different instance proves the screen was recreated.
        assertNotSame(day, home.get());
        // 0xFF121212 is an opaque dark grey; after switching back it must be opaque white,
        // 0xFFFFFFFF.
        assertEquals(0xFF121212, background(home.get()));
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        assertEquals(Configuration.UI_MODE_NIGHT_YES, night(home.get()));
        // The choice is stored as modType 2 in the "EfraiEmbora" preferences.
        assertEquals(2, AppHelper.INSTANCE.getPreferences(app, "EfraiEmbora").getInt("modType", 0));
        // The item's title switches to the nconterGerac string while night mode is on.
        assertEquals(app.getString(R.string.nconterGerac), menu(home.get()).findItem(R.id.menu_night).getTitle().toString());

        home.get().onOptionsItemSelected(menu(home.get()).findItem(R.id.menu_night));
        AppTestSupport.idle();
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode());
        assertEquals(Configuration.UI_MODE_NIGHT_NO, night(home.get()));
        assertEquals(0xFFFFFFFF, background(home.get()));
    }

    @Test
    public void theStoredDailyOpensTheStoredDailyVerse() {
        // Clearing the table leaves the inserted verse as the only candidate for the daily pick.
        AppTestSupport.database().getWritableDatabase().delete("versiculos", null, null);
        // A '|' in the text must not split the stored verse.
        addVerse(40, 11, 28, "Vinde a mim | todos os que estais cansados");
        // Action "1" sent explicitly to VisoesPresen; idle lets the receiver store its verse
        // before the home screen starts.
        app.sendBroadcast(new Intent("1").setClass(app, VisoesPresen.class));
        AppTestSupport.idle();
        AppHelper.INSTANCE.getPreferences(app, "FartaAdmirav").edit().putString("ExtraData", "Daily").apply();

        AppTestSupport.start(EfraiEmbora.class, new Intent(app, EfraiEmbora.class));
        ShareImageActivity screen = AppTestSupport.start(ShareImageActivity.class, AppTestSupport.nextStarted());
        assertEquals("Vinde a mim | todos os que estais cansados", ((TextView) screen.findViewById(R.id.share_text)).getText().toString());
        // Book 40, chapter 11, verse 28 is shown as "Mateus 11:28".
        assertEquals("Mateus 11:28", ((TextView) screen.findViewById(R.id.share_ref)).getText().toString());
    }
}
