/*
 * Broadcast receiver for the daily-verse alarm. Action "1" loads the verse of the day from
 * BibleDatabase, saves it to preferences and posts a custom notification whose tap opens
 * ShareImageActivity with the verse details. Action "2" only reschedules reminders. Before either
 * branch, reminders are rescheduled when AppHelper reports no scheduled alarms. Every version gets
 * a collapsed layout; from Lollipop an expanded layout is added, through the builder from Nougat
 * and through the bigContentView field before that.
 */
package biblia.de.estudo.almeida.aquilofurto;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.widget.RemoteViews;

import biblia.de.estudo.almeida.R;
import biblia.de.estudo.almeida.SeguintEnquant;
import biblia.de.estudo.almeida.arcoirvida.AppHelper;
import biblia.de.estudo.almeida.arcoirvida.IndignSegun;
import biblia.de.estudo.almeida.activities.ShareImageActivity;

import java.util.ArrayList;

import app.ui.BibleDatabase;

public class VisoesPresen extends BroadcastReceiver {

    /**
     * The expanded layout is built only on Lollipop and later and stays unset below that; on
     * Nougat and later it is handed to setCustomBigContentView.
     */
    private RemoteViews bigView;

    @Override
    public void onReceive(Context context, Intent intent) {

        int currentapiVersion = Build.VERSION.SDK_INT;
        Notification n = null;
        String action = intent.getAction();
        // A null or empty action ends the broadcast with nothing done, not even the reminder check
        // below.
        if (action == null || action.equals("")) return;

        AppHelper bibleApp = AppHelper.INSTANCE;
        // Reminders are restored whenever none are scheduled, whichever action arrived.
        if (!bibleApp.hasScheduledAlarms(context)) {
            bibleApp.scheduleReminders(SeguintEnquant.getInstance());
        }

        if (action.equals("1")) {

            BibleDatabase database = BibleDatabase.getInstance(context);
            database.open();
            String chapterToShow = "";
            ArrayList<String> verse;
            // The list is read by position: 0 verse number, 1 book id, 2 chapter number, 3 book
            // name, 4 verse text; an empty list skips the notification but still closes the
            // database.
            verse = database.getDailyVerse();
            String channelId = context.getResources().getString(R.string.descorFrate);

            if (verse.size() > 0) {
                String b_name = verse.get(3);
                String v_text = verse.get(4);
                // parseInt throws NumberFormatException if any of these three entries isn't
                // numeric.
                int v_number = Integer.parseInt(verse.get(0));
                int c_number = Integer.parseInt(verse.get(2));
                int b_id = Integer.parseInt(verse.get(1));
                int lastChapter = database.getChapterCount(b_id);
                // For book name "Gn", chapter 1 and verse 3, this gives Gn 1:3 followed by the
                // quoted verse text.
                chapterToShow = b_name + " " + c_number + ":" + v_number + " \"" + v_text + "\"";
                int imgBg = bibleApp.getBgImage(context);
                SharedPreferences prefs = bibleApp.getPreferences(context, this.getClass().getSimpleName());
                // Eight pipe-separated fields in this order: book id, book label, chapter, verse,
                // background image, chapter count, book name, verse text; any reader must split in
                // the same order.
                prefs.edit().putString("dailyVerse", b_id + "|" + database.getBookLabel(b_id) + "|" + c_number + "|" + v_number + "|" + imgBg + "|" + lastChapter + "|" + b_name + "|" + v_text).apply();

                Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

                Intent vers = new Intent(context, ShareImageActivity.class);
                vers.putExtra("ChapQuant", lastChapter);
                vers.putExtra("v_text", v_text);
                vers.putExtra("b_name", b_name);
                vers.putExtra("v_number", v_number);
                vers.putExtra("c_number", c_number);
                vers.putExtra("b_id", b_id);
                vers.putExtra("imgBg", imgBg);
                vers.putExtra("from", "daily");

                // A distinct action per call makes each Intent unequal to earlier ones, so an
                // older PendingIntent with its old extras is not matched and reused.
                vers.setAction(Long.toString(System.currentTimeMillis()));

                Intent dailyVerse = new Intent(context, IndignSegun.class);
                dailyVerse.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                dailyVerse.putExtra("Daily", 1);


                // The request code is the current millis cast to int, and FLAG_ONE_SHOT lets the
                // pending intent be sent only once.
                PendingIntent pVers = PendingIntent.getActivity(context, (int) System.currentTimeMillis(), vers, PendingIntent.FLAG_ONE_SHOT);
                PendingIntent pDailyVerse = PendingIntent.getActivity(context, (int) System.currentTimeMillis(), dailyVerse, PendingIntent.FLAG_ONE_SHOT);


                NotificationManager manager = (NotificationManager) context
                        .getSystemService(Context.NOTIFICATION_SERVICE);
                int layout;
                int smallIcon;
                RemoteViews remoteViews;
                // Below Lollipop a launcher icon and a plain layout are used, and no expanded view
                // is built.
                if (currentapiVersion < Build.VERSION_CODES.LOLLIPOP) {
                    smallIcon = R.drawable.ic_launcher;
                    layout = R.layout.egipc_israel;
                } else {
                    bigView = new RemoteViews(context.getPackageName(),
                            R.layout.estando_somente);
                    bigView.setTextViewText(R.id.croscwLancar, "\"" + v_text + "\"");
                    bigView.setTextViewText(R.id.mcontigFazel, b_name + " " + c_number + ":" + v_number);
                    bigView.setImageViewBitmap(R.id.pmulheMinist, bibleApp.toBitmap(bibleApp.backgroundImage(context, imgBg)));
                    smallIcon = R.drawable.vfouk_vqkwe;
                    layout = R.layout.ferilo_deuses;
                }
                // The collapsed view shows the verse with " (+)" appended, while the expanded view
                // shows it without.
                remoteViews = new RemoteViews(context.getPackageName(), layout);
                remoteViews.setTextViewText(R.id.croscwLancar, "\"" + v_text + "\" (+)");
                remoteViews.setTextViewText(R.id.mcontigFazel, b_name + " " + c_number + ":" + v_number);
                remoteViews.setImageViewBitmap(R.id.pmulheMinist, bibleApp.toBitmap(bibleApp.backgroundImage(context, imgBg)));

                String title = context.getResources().getString(R.string.ainsensaRecolha);

                Notification.Builder b = new Notification.Builder(context)
                        .setSmallIcon(smallIcon)
                        .setContentTitle(title)
                        .setContentText(chapterToShow)
                        .setAutoCancel(true)
                        .setContent(remoteViews)
                        .setPriority(Notification.PRIORITY_HIGH)
                        .setSound(alarmSound);

                // From Nougat the expanded layout goes through the builder; Lollipop and
                // Marshmallow take it through the field after build().
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    b.setCustomBigContentView(bigView);
                }

                b.setContentIntent(pVers);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // The channel uses the package name as its visible name and high importance;
                    // re-creating an existing channel on each post keeps the user's settings for
                    // it.
                    NotificationChannel chan = new NotificationChannel(channelId, context.getPackageName(), NotificationManager.IMPORTANCE_HIGH);
                    if (manager != null) {
                        manager.createNotificationChannel(chan);
                    }
                    b.setChannelId(channelId);
                }

                n = b.build();

                // Lollipop and Marshmallow get the big view through the deprecated field.
                if (currentapiVersion < Build.VERSION_CODES.N && currentapiVersion >= Build.VERSION_CODES.LOLLIPOP) {
                    n.bigContentView = bigView;
                }

                if (manager != null) {
                    // The fixed id 3010 makes each new daily verse replace the previous
                    // notification instead of stacking.
                    manager.notify(3010, n);
                }

            }
            // Closing happens on both the empty-list and the posted path, passing the context's
            // class name.
            database.close(context.getClass().getSimpleName());

        } else if (action.equals("2")) {
            // Action "2" does nothing but reschedule reminders.
            bibleApp.scheduleReminders(SeguintEnquant.getInstance());
        }
    }
}
