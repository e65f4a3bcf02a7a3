/*
 * Drives the settings screen under Robolectric by opening it the way a user would: EfraiEmbora is
 * started, the settings item from its menu is selected, and the intent it launches is followed to
 * AtemoriSacerdo. The SettingsFragment in that screen's container is then either walked for its
 * row titles or has a preference changed. After a change, the test reads the next alarm scheduled
 * on the shadow AlarmManager. AppTestSupport.reset runs after every test.
 */
package biblia.de.estudo.almeida.arcoirvida;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.preference.EditTextPreference;
import androidx.preference.ListPreference;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import biblia.de.estudo.almeida.AppTestSupport;
import biblia.de.estudo.almeida.EfraiEmbora;
import biblia.de.estudo.almeida.R;
import biblia.de.estudo.almeida.aquilofurto.VisoesPresen;
import settings.SettingsFragment;

/** The settings screen as the home menu opens it, and the alarm its daily verse entries arm. */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreenTest {

    @After
    public void tearDown() throws Exception {
        AppTestSupport.reset();
    }

    private AtemoriSacerdo openFromHome() {
        EfraiEmbora home = AppTestSupport.start(EfraiEmbora.class, new Intent(RuntimeEnvironment.getApplication(), EfraiEmbora.class));
        // The PopupMenu only supplies an empty Menu to inflate R.menu.chefes_saltead into, so that
        // a real MenuItem can be handed to onOptionsItemSelected.
        Menu menu = new PopupMenu(home, home.getWindow().getDecorView()).getMenu();
        home.getMenuInflater().inflate(R.menu.chefes_saltead, menu);
        home.onOptionsItemSelected(menu.findItem(R.id.menu_settings));
        Intent started = AppTestSupport.nextStarted();
        // The settings screen is started with the very intent the home screen produced, so it
        // receives whatever that intent carries.
        assertEquals(AtemoriSacerdo.class.getName(), started.getComponent().getClassName());
        return AppTestSupport.start(AtemoriSacerdo.class, started);
    }

    private SettingsFragment fragment(AtemoriSacerdo screen) {
        return (SettingsFragment) screen.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private ScheduledAlarm alarm() {
        AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        return shadowOf(alarms).getNextScheduledAlarm();
    }

    /**
     * Walks depth-first and visits a parent before its children, so titles come out in layout
     * order, including those nested inside row layouts.
     */
    private static void titles(View view, List<String> out) {
        if (view.getId() == android.R.id.title) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                titles(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    @Test
    @Config(qualifiers = "w360dp-h900dp")
    public void opensFromTheHomeMenuAndShowsItsEntries() {
        AtemoriSacerdo screen = openFromHome();
        List<String> shown = new ArrayList<>();
        titles(fragment(screen).getListView(), shown);
        assertEquals(List.of(screen.getString(R.string.pref_time), screen.getString(R.string.pref_freq),
                screen.getString(R.string.pref_perm_location_title), screen.getString(R.string.pref_perm_state_title),
                screen.getString(R.string.pref_perm_overlay_title), screen.getString(R.string.pref_about)), shown);
    }

    @Test
    public void settingTheTimeArmsTheNextDailyVerseAlarm() {
        EditTextPreference time = fragment(openFromHome()).findPreference("verTime");
        // This calls the change listener first and stores the text only if the listener accepts
        // it; setText alone would not call the listener.
        if (time.callChangeListener("07:30")) {
            time.setText("07:30");
        }

        ScheduledAlarm alarm = alarm();
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.getTriggerAtMs());
        assertEquals(7, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, at.get(Calendar.MINUTE));
        assertEquals(0, at.get(Calendar.SECOND));
        // The trigger must lie within the next day. For example, at 08:00 the next 07:30 is
        // tomorrow, 23.5 hours ahead, while at 06:00 it is 1.5 hours ahead.
        long ahead = alarm.getTriggerAtMs() - System.currentTimeMillis();
        assertTrue(ahead > 0 && ahead <= AlarmManager.INTERVAL_DAY);
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
        // getSavedIntent reads back the intent wrapped in the alarm's PendingIntent.
        Intent sent = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(VisoesPresen.class.getName(), sent.getComponent().getClassName());
        assertEquals("1", sent.getAction());
    }

    @Test
    public void aWeeklyFrequencyRepeatsEverySevenDays() {
        ListPreference freq = fragment(openFromHome()).findPreference("verFreq");
        freq.setValue("week");
        // The expected interval is 7 × 86,400,000 = 604,800,000 ms.
        assertEquals(7 * AlarmManager.INTERVAL_DAY, alarm().getIntervalMs());
    }
}
