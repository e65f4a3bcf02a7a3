/*
 * Follows the daily verse from AppHelper.scheduleReminders to the alarm's PendingIntent, the
 * notification that firing it posts, and the ShareImageActivity that tapping the notification
 * opens. Broadcasts go through the receivers as the manifest routes them. Boot, a time change and
 * a VisoesPresen action "2" must each leave an alarm armed whose intent carries action "1" for
 * VisoesPresen. armed reads that next alarm from the shadow AlarmManager.
 */
package biblia.de.estudo.almeida.aquilofurto;

import static biblia.de.estudo.almeida.AppTestSupport.addVerse;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.util.Calendar;
import java.util.List;

import biblia.de.estudo.almeida.AppTestSupport;
import biblia.de.estudo.almeida.R;
import biblia.de.estudo.almeida.activities.ShareImageActivity;
import biblia.de.estudo.almeida.arcoirvida.AppHelper;

/** The daily verse alarm, its notification and the receivers that re-arm it, as the manifest joins them. */
@RunWith(RobolectricTestRunner.class)
public class DailyVerseTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
    private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    @After
    public void tearDown() throws Exception {
        AppTestSupport.reset();
    }

    /**
     * sendBroadcast only queues the delivery, and idle runs the receivers before the caller
     * asserts.
     */
    private void broadcast(Intent intent) {
        app.sendBroadcast(intent);
        AppTestSupport.idle();
    }

    /**
     * Fails if no alarm is scheduled, and otherwise returns the intent saved in the next alarm's
     * PendingIntent.
     */
    private Intent armed() {
        ScheduledAlarm alarm = shadowOf(alarms).peekNextScheduledAlarm();
        assertNotNull(alarm);
        return shadowOf(alarm.operation).getSavedIntent();
    }

    @Test
    public void theAlarmPostsAVerseWhoseTapOpensItOverABackground() throws Exception {
        // Only the two verses added next remain, so the verse that is picked must be one of them.
        AppTestSupport.database().getWritableDatabase().delete("versiculos", null, null);
        addVerse(43, 3, 16, "Porque Deus amou o mundo");
        addVerse(19, 23, 1, "O Senhor é o meu pastor");
        AppHelper.INSTANCE.scheduleReminders(app);
        // The alarm is fired by hand by sending its PendingIntent.
        shadowOf(alarms).peekNextScheduledAlarm().operation.send();
        AppTestSupport.idle();

        List<Notification> posted = shadowOf(notifications).getAllNotifications();
        assertEquals(1, posted.size());
        String shown = posted.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString();
        // Either verse is accepted because the test does not fix which one is picked, and the
        // shown text is the failure message.
        assertTrue(shown, shown.equals("João 3:16 \"Porque Deus amou o mundo\"")
                || shown.equals("Salmos 23:1 \"O Senhor é o meu pastor\""));

        // Sending the content intent is the tap, and the activity it starts is then built from
        // nextStarted.
        posted.get(0).contentIntent.send();
        ShareImageActivity screen = AppTestSupport.start(ShareImageActivity.class, AppTestSupport.nextStarted());
        String text = ((TextView) screen.findViewById(R.id.share_text)).getText().toString();
        String ref = ((TextView) screen.findViewById(R.id.share_ref)).getText().toString();
        // Reference plus the quoted text rebuilds the notification line, for example João 3:16
        // "Porque Deus amou o mundo".
        assertEquals(shown, ref + " \"" + text + "\"");
        assertNotNull(((ImageView) screen.findViewById(R.id.share_bg)).getDrawable());
    }

    @Test
    public void bootReArmsTheAlarmAtTheSavedTime() {
        // "verTime" is an hour:minute string, here 6:15.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("verTime", "6:15").apply();
        broadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));

        Intent sent = armed();
        assertEquals(VisoesPresen.class.getName(), sent.getComponent().getClassName());
        assertEquals("1", sent.getAction());
        Calendar at = Calendar.getInstance();
        // The trigger time, read in the local calendar, must fall at 06:15.
        at.setTimeInMillis(shadowOf(alarms).peekNextScheduledAlarm().getTriggerAtMs());
        assertEquals(6, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(15, at.get(Calendar.MINUTE));
    }

    @Test
    public void actionTwoATimeChangeAndAnEmptyDatabaseOnlyReArm() {
        AppTestSupport.database().getWritableDatabase().delete("versiculos", null, null);
        broadcast(new Intent("2").setClass(app, VisoesPresen.class));
        assertEquals("1", armed().getAction());

        // The alarm is cancelled so the re-arm after the time change is seen on its own.
        alarms.cancel(shadowOf(alarms).peekNextScheduledAlarm().operation);
        assertNull(shadowOf(alarms).peekNextScheduledAlarm());
        broadcast(new Intent(Intent.ACTION_TIME_CHANGED));
        assertEquals("1", armed().getAction());

        // With no verses, action "1" and an intent with no action post nothing and store no
        // "dailyVerse".
        broadcast(new Intent("1").setClass(app, VisoesPresen.class));
        broadcast(new Intent().setClass(app, VisoesPresen.class));
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
        assertNull(AppHelper.INSTANCE.getPreferences(app, "VisoesPresen").getString("dailyVerse", null));
    }
}
