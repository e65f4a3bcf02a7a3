/*
 * Gathers the helpers that screens, receivers and the application call through the single
 * INSTANCE. They cover one shared preferences store, background image choice across bundled
 * drawables and downloaded files, share text, rating and exit dialogs, the home shortcut, and the
 * repeating reminder broadcast set through AlarmManager. Its only mutable state is a process-wide
 * Random and a lazily created request token. The isRunning flag is written by register, release
 * and the exit prompt, and read by isActive and shouldFinish. Reminders store their time and
 * frequency before the alarm is armed, and hasScheduledAlarms looks for the pending intent under
 * the same request code and intent.
 */
package biblia.de.estudo.almeida.arcoirvida;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.content.pm.ShortcutInfoCompat;
import androidx.core.content.pm.ShortcutManagerCompat;
import androidx.core.graphics.drawable.IconCompat;
import androidx.preference.PreferenceManager;

import com.google.android.material.snackbar.Snackbar;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Random;
import java.util.UUID;

import app.ui.BibleDatabase;
import biblia.de.estudo.almeida.R;
import biblia.de.estudo.almeida.SeguintEnquant;
import biblia.de.estudo.almeida.activities.ReadingActivity;
import biblia.de.estudo.almeida.cadeirexpulsa.FartaAdmirav;

/**
 * Helpers shared by the screens, the receivers and the application.
 */
public class AppHelper {
    /**
     * The constructor is private, so every caller shares this one instance.
     */
    public static final AppHelper INSTANCE = new AppHelper();

    /**
     * Completed with the package name, this gives the store page address used by buildShareText
     * and openRateUs.
     */
    private static final String PLAY_URL = "https://play.google.com/store/apps/details?id=";
    // Highlight colour names in the order of their stored mark numbers 1..10.
    private static final String[] COLOR_NAMES = {"SoftGray", "SoftBlue", "SoftPink", "SoftSkyblue",
            "SoftMarineblue", "SoftYellow", "SoftOrange", "SoftViolet", "SoftGreen", "SoftBrown"};
    /**
     * Receiver class name relative to the app package; alarmIntent prepends the package name to
     * it.
     */
    private static final String REMINDER_RECEIVER = "aquilofurto.VisoesPresen";

    /**
     * Shared by randomInt, and through it by getBgImage.
     */
    private static final Random random = new Random();
    /**
     * Created by the first getRequestToken call and kept for the life of the process; that
     * synchronized method is its only reader and writer.
     */
    private static String requestToken;

    private AppHelper() {
    }

    public void applyWindowStyle(Context ctx, Window window) {
        window.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(ctx, R.color.vcpwvmNada)));
    }

    // Every screen shares one store whatever name it asks for.
    public SharedPreferences getPreferences(Context ctx, String name) {
        return ctx.getSharedPreferences("BiblePreferences", Context.MODE_PRIVATE);
    }

    public void showMessage(Context ctx, ViewGroup root, String text, String length, int kind) {
        // Any length other than exactly "LONG", null included, gives a short snackbar, since
        // equals is called on the literal.
        Snackbar.make(root, text, "LONG".equals(length) ? Snackbar.LENGTH_LONG : Snackbar.LENGTH_SHORT).show();
    }

    /**
     * "FB" gives the quoted text and reference with no store link, "WA" puts the reference between
     * asterisks on its own line, and any other variant, null included, gives reference, text and
     * link. For example, book "João", chapter "3" and verse "16" give the reference "João 3:16".
     */
    public String buildShareText(Context ctx, String variant, String book, String chapter, String verse, String text) {
        String reference = book + " " + chapter + ":" + verse;
        String link = ctx.getString(R.string.app_name) + " " + PLAY_URL + ctx.getPackageName();
        if ("FB".equals(variant)) {
            return "\"" + text + "\" — " + reference;
        }
        if ("WA".equals(variant)) {
            return "*" + reference + "*\n" + text + "\n\n" + link;
        }
        return reference + "\n" + text + "\n\n" + link;
    }

    public boolean isWhatsappInstalled(Context ctx) {
        try {
            // getPackageInfo throws NameNotFoundException when the package is absent, and that
            // exception is the false answer.
            ctx.getPackageManager().getPackageInfo("com.whatsapp", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    // key names a string resource ("str", "vid") holding the feature's address; empty disables it.
    public boolean isFeatureEnabled(Context ctx, String key) {
        // A key with no string resource of that name makes getIdentifier return 0 and getString
        // throw, instead of returning false.
        return !stringByName(ctx, key).isEmpty();
    }

    public void openStore(Context ctx, String key) {
        // Resolves the key the same way as isFeatureEnabled, then starts a VIEW intent for that
        // address in a new task.
        openAddress(ctx, stringByName(ctx, key));
    }

    public void openRateUs(Context ctx) {
        openAddress(ctx, PLAY_URL + ctx.getPackageName());
    }

    public void applyFontScale(Activity activity, Configuration config, float scale) {
        // Mutates the passed Configuration and pushes it into the activity's Resources, so sp
        // sizes resolved after this call use the new scale.
        config.fontScale = scale;
        activity.getResources().updateConfiguration(config, activity.getResources().getDisplayMetrics());
    }

    // Backgrounds are the drawables img_1, img_2, ... plus the images saved as img_N.nomedia.
    public int getBgImage(Context ctx) {
        // Holds each candidate number once, so an image that is both bundled and downloaded is not
        // weighted twice.
        ArrayList<Integer> found = new ArrayList<>();
        // Stops at the first gap: with img_1, img_2 and img_4 bundled, only 1 and 2 are found
        // here.
        for (int n = 1; resourceExists(ctx, "img_" + n); n++) {
            found.add(n);
        }
        String[] files = ctx.getFilesDir().list();
        if (files != null) {
            for (String name : files) {
                // At most nine digits keep parseInt within int range; "img_12.nomedia" matches,
                // while "img_12.jpg" does not.
                if (name.matches("img_\\d{1,9}\\.nomedia")) {
                    // Strips the four characters of "img_" and the ".nomedia" suffix: for
                    // "img_12.nomedia" this is substring(4, 6), which gives 12.
                    int n = Integer.parseInt(name.substring(4, name.length() - ".nomedia".length()));
                    if (!found.contains(n)) {
                        found.add(n);
                    }
                }
            }
        }
        // Picks uniformly among the numbers found; when there are none it falls back to 1.
        return found.isEmpty() ? 1 : found.get(randomInt(0, found.size() - 1));
    }

    /**
     * Looks up the bundled drawable img_n first, then decodes the downloaded file img_n.nomedia,
     * and falls back to img_1 when neither exists or the file fails to decode.
     */
    public Drawable backgroundImage(Context ctx, int n) {
        int id = drawableId(ctx, "img_" + n);
        if (id != 0) {
            return ContextCompat.getDrawable(ctx, id);
        }
        Bitmap saved = BitmapFactory.decodeFile(new File(ctx.getFilesDir(), "img_" + n + ".nomedia").getPath());
        if (saved != null) {
            return new BitmapDrawable(ctx.getResources(), saved);
        }
        return ContextCompat.getDrawable(ctx, R.drawable.img_1);
    }

    public Bitmap toBitmap(Drawable d) {
        if (d instanceof BitmapDrawable) {
            return ((BitmapDrawable) d).getBitmap();
        }
        // Drawables with no intrinsic size report -1 (a ColorDrawable, for example) and are drawn
        // onto a 1×1 bitmap, because createBitmap rejects sizes of zero or less.
        int width = Math.max(1, d.getIntrinsicWidth());
        int height = Math.max(1, d.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        d.setBounds(0, 0, width, height);
        d.draw(new Canvas(bitmap));
        return bitmap;
    }

    // Colour name -> stored mark number (1..10), 0 when unknown.
    public int colorKey(String name) {
        // indexOf returns -1 for an unknown name, which becomes 0; "SoftGray" gives 1 and
        // "SoftBrown" gives 10.
        return Arrays.asList(COLOR_NAMES).indexOf(name) + 1;
    }

    // Stored mark number -> colour name, null when it is no mark.
    public String colorKeyFor(int key) {
        // Key 3 gives COLOR_NAMES[2], "SoftPink"; 0 and 11 give null.
        return key >= 1 && key <= COLOR_NAMES.length ? COLOR_NAMES[key - 1] : null;
    }

    public int getColor(Context ctx, String name) {
        // An unknown name makes getIdentifier return 0, and ContextCompat.getColor then throws
        // Resources.NotFoundException.
        return ContextCompat.getColor(ctx, ctx.getResources().getIdentifier(name, "color", ctx.getPackageName()));
    }

    public void animateColorChange(Context ctx, View row, int from, int to, int durationMs, int delayMs) {
        if (row == null) {
            return;
        }
        // ArgbEvaluator interpolates each channel separately, so from and to must be packed ARGB
        // colours, not resource ids.
        ValueAnimator animator = ValueAnimator.ofObject(new ArgbEvaluator(), from, to);
        animator.addUpdateListener(animation -> row.setBackgroundColor((Integer) animation.getAnimatedValue()));
        animator.setDuration(durationMs);
        // The change waits delayMs and then runs for durationMs, setting the row's background on
        // each frame.
        animator.setStartDelay(delayMs);
        animator.start();
    }

    // The row shown for a list position, or null when that position is scrolled out of view.
    public View findViewAtPosition(int position, ListView list) {
        // Children are indexed from the first visible position: position 12 with first visible 10
        // returns child 2.
        int index = position - list.getFirstVisiblePosition();
        if (index < 0 || index >= list.getChildCount()) {
            return null;
        }
        return list.getChildAt(index);
    }

    public int dpToPx(Context ctx, float dp) {
        // Rounds to the nearest pixel: 8 dp gives 16 px at density 2.0 and 12 px at density 1.5.
        return Math.round(dp * ctx.getResources().getDisplayMetrics().density);
    }

    // Only the "DEFAULT" edition exists in this app, so the text is returned as it is.
    public String formatText(String text, String edition) {
        return text == null ? "" : text;
    }

    public void openChapter(Context ctx, String bookName, int chapter, int book, int verse, int chapterCount, int flags) {
        Intent intent = new Intent(ctx, ReadingActivity.class);
        intent.putExtra("Book", book);
        intent.putExtra("Chap", chapter);
        intent.putExtra("Ver", verse);
        intent.putExtra("ChapQuant", chapterCount);
        intent.putExtra("BookName", bookName);
        // Starting an activity from a receiver or the application context needs
        // FLAG_ACTIVITY_NEW_TASK, otherwise startActivity throws; an activity context starts it in
        // its own task.
        if (!(ctx instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        ctx.startActivity(intent);
    }

    // The same invitation serves both keys ("tool" from home, "dial" from chapters).
    public Dialog createDialog(Context ctx, String key) {
        // The positive button opens the address held in the string qpreciConti. show() displays
        // the dialog at once, and the returned dialog lets the caller dismiss it later.
        return new AlertDialog.Builder(ctx)
                .setMessage(R.string.tool_dialog_message)
                .setPositiveButton(R.string.rate, (dialog, which) ->
                        ctx.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(ctx.getString(R.string.qpreciConti)))))
                .setNegativeButton(R.string.later, null)
                .show();
    }

    public Dialog showPlayDialog(Context ctx, Activity activity) {
        // The dialog is built on the activity because it needs an activity window. ctx only serves
        // openRateUs, which adds NEW_TASK, so any context works there.
        return new AlertDialog.Builder(activity)
                .setMessage(R.string.play_dialog_message)
                .setPositiveButton(R.string.rate, (dialog, which) -> openRateUs(ctx))
                .setNegativeButton(R.string.later, null)
                .show();
    }

    public boolean canShowDialog(Context ctx) {
        // Gives the same answer as isOnline.
        return isOnline(ctx);
    }

    // Each prompt uses up one of the remaining exits; either answer closes the app.
    public void showExitPrompt(int exitCount, Context ctx, AppCompatActivity activity) {
        // The lowered count is saved before the dialog shows, so closing it without a button (back
        // or an outside touch) still uses up an exit.
        getPreferences(ctx, "EfraiEmbora").edit().putInt("exits", exitCount - 1).apply();
        new AlertDialog.Builder(activity)
                .setMessage(R.string.exit_prompt_message)
                .setPositiveButton(R.string.rate, (dialog, which) -> {
                    openRateUs(ctx);
                    // Clearing isRunning before finishAffinity is what makes shouldFinish true for
                    // a home screen left in another task.
                    setAppRunning(ctx, false);
                    activity.finishAffinity();
                })
                .setNegativeButton(R.string.later, (dialog, which) -> {
                    setAppRunning(ctx, false);
                    activity.finishAffinity();
                })
                .show();
    }

    public void setAppRunning(Context ctx, boolean running) {
        getPreferences(ctx, null).edit().putBoolean("isRunning", running).apply();
    }

    public boolean isActive(Context ctx) {
        // isRunning reads false until register or release writes it, so shouldFinish is true
        // before then.
        return getPreferences(ctx, null).getBoolean("isRunning", false);
    }

    public void initPrimary(Context ctx) {
        // With readAgain false, the library writes the R.xml.pref defaults only the first time
        // this is ever called, so saved values are not overwritten on later starts.
        PreferenceManager.setDefaultValues(ctx, R.xml.pref, false);
        // Set only after the defaults are written, so any code that checks the flag finds them in
        // place.
        SeguintEnquant.primaryInitialized = true;
    }

    // Opening the database creates it on the first run.
    public void initSecondary(Context ctx) {
        BibleDatabase.getInstance(ctx).open();
        SeguintEnquant.secondaryInitialized = true;
    }

    public void register(SeguintEnquant app) {
        // Marks the app as running when the application registers; release writes whatever value
        // its caller passes, using the application context.
        setAppRunning(app, true);
    }

    public void animateView(View view, int durationMs) {
        // Fades from fully transparent to opaque. An AlphaAnimation changes only how the view is
        // drawn, not its alpha property.
        AlphaAnimation fadeIn = new AlphaAnimation(0f, 1f);
        fadeIn.setDuration(durationMs);
        view.startAnimation(fadeIn);
    }

    public void release(boolean running, Activity activity) {
        setAppRunning(activity.getApplicationContext(), running);
    }

    // After the exit prompt closed the app, a home screen left behind finishes too.
    public boolean shouldFinish(Activity a) {
        return !isActive(a);
    }

    /**
     * The daily verse stored by VisoesPresen as b_id|bookLabel|c|v|imgBg|lastChapter|b_name|text,
     * in the order the home screen reads: [lastChapter, text, b_id, b_name, v, c, status, imgBg].
     * Empty when nothing usable is stored.
     */
    public ArrayList<String> getDailyVerse(Context ctx) {
        ArrayList<String> verse = new ArrayList<>();
        // The whole record is one string under dailyVerse in the shared store.
        String stored = getPreferences(ctx, "VisoesPresen").getString("dailyVerse", null);
        if (stored == null) {
            return verse;
        }
        // The limit keeps a '|' inside the verse text in the last field.
        String[] f = stored.split("\\|", 8);
        // Fewer than eight fields gives an empty list instead of an index error below.
        if (f.length < 8) {
            return verse;
        }
        // For the stored "43|Jo|3|16|4|5|João|text" the list is [5, text, 43, João, 16, 3, 1, 4];
        // status is always "1".
        verse.addAll(Arrays.asList(f[5], f[7], f[0], f[6], f[3], f[2], "1", f[4]));
        return verse;
    }

    // "H:M"
    public String getDefaultTime() {
        // Reads the default time from the verTimeDefault resource through the application context,
        // so no caller context is needed.
        return SeguintEnquant.getAppContext().getString(R.string.verTimeDefault);
    }

    // {H, M}
    public String[] defaultTime() {
        // A default of "8:30" gives {"8", "30"}.
        return getDefaultTime().split(":");
    }

    /**
     * Repeats the broadcast action to the receiver (class name relative to the app package) at
     * time "H:M", daily or weekly, and saves the time under key and the frequency under verFreq.
     */
    public void scheduleAlarm(int id, String time, Context ctx, String freq, String receiver, int action, String key) {
        PreferenceManager.getDefaultSharedPreferences(ctx).edit()
                .putString(key, time)
                .putString("verFreq", freq)
                .apply();

        // The time must be "H:M" with numeric parts; otherwise parseInt throws, or index 1 is out
        // of bounds.
        String[] hourMinute = time.split(":");
        Calendar next = Calendar.getInstance();
        next.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hourMinute[0]));
        next.set(Calendar.MINUTE, Integer.parseInt(hourMinute[1]));
        next.set(Calendar.SECOND, 0);
        next.set(Calendar.MILLISECOND, 0);
        // A time that has passed today, or equals now, moves to tomorrow: at 09:15, a time of
        // "8:30" first fires at 8:30 the next day.
        if (next.getTimeInMillis() <= System.currentTimeMillis()) {
            next.add(Calendar.DAY_OF_YEAR, 1);
        }
        // Any frequency other than "week", null included, repeats daily.
        long interval = "week".equals(freq) ? 7 * AlarmManager.INTERVAL_DAY : AlarmManager.INTERVAL_DAY;

        // With the same request code and an equal intent, FLAG_UPDATE_CURRENT reuses the pending
        // intent, and AlarmManager replaces the alarm set for it, so rescheduling does not add a
        // second alarm.
        PendingIntent pending = PendingIntent.getBroadcast(ctx, id, alarmIntent(ctx, receiver, action),
                PendingIntent.FLAG_UPDATE_CURRENT | immutableFlag());
        AlarmManager alarmManager = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
        // RTC_WAKEUP fires at wall-clock time even when the device sleeps; from API 19 on,
        // setRepeating is inexact, so delivery can drift.
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, next.getTimeInMillis(), interval, pending);
    }

    public void scheduleReminders(Context app) {
        SharedPreferences defaults = PreferenceManager.getDefaultSharedPreferences(app);
        // Falls back to the resource time and a daily frequency when the settings were never
        // saved.
        String time = defaults.getString("verTime", getDefaultTime());
        String freq = defaults.getString("verFreq", "day");
        // Request code 1, action 1 and REMINDER_RECEIVER must stay the same as in
        // hasScheduledAlarms, or that check will not find this alarm.
        scheduleAlarm(1, time, app, freq, REMINDER_RECEIVER, 1, "verTime");
    }

    public boolean hasScheduledAlarms(Context ctx) {
        // FLAG_NO_CREATE returns null instead of creating a pending intent when none matches
        // request code 1 and an equal intent, so non-null means one exists.
        return PendingIntent.getBroadcast(ctx, 1, alarmIntent(ctx, REMINDER_RECEIVER, 1),
                PendingIntent.FLAG_NO_CREATE | immutableFlag()) != null;
    }

    public String getLastChapter(Context ctx, String bookName) {
        // Stored under "last" plus the book name; null when that book has no saved chapter.
        return getPreferences(ctx, null).getString("last" + bookName, null);
    }

    // The value stored under ShorcutInstalled once the shortcut was requested.
    public int getShortcutFlag(Context ctx) {
        return 1;
    }

    public boolean shouldShowShortcut(Context ctx) {
        // When this is false, requestPinShortcut would also return false and show nothing.
        return ShortcutManagerCompat.isRequestPinShortcutSupported(ctx);
    }

    public void createShortcut(Context ctx) {
        Intent launch = new Intent(ctx, FartaAdmirav.class);
        launch.setAction(Intent.ACTION_MAIN);
        // The fixed id "biblia" makes a repeat request refer to the same shortcut, which opens the
        // splash with ACTION_MAIN.
        ShortcutInfoCompat shortcut = new ShortcutInfoCompat.Builder(ctx, "biblia")
                .setShortLabel(ctx.getString(R.string.app_name))
                .setIcon(IconCompat.createWithResource(ctx, R.drawable.ic_launcher))
                .setIntent(launch)
                .build();
        // The launcher asks the user to confirm, but the marker below is written at request time
        // whether or not the user accepts.
        ShortcutManagerCompat.requestPinShortcut(ctx, shortcut, null);
        // "ShorcutInstalled" (sic) is the key ChaptersActivity reads.
        getPreferences(ctx, null).edit().putInt("ShorcutInstalled", getShortcutFlag(ctx)).apply();
    }

    @SuppressWarnings("deprecation")
    public boolean isOnline(Context ctx) {
        ConnectivityManager connectivity = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when there is no default network, which gives false.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        return network != null && network.isConnected();
    }

    // One token for the whole process.
    public synchronized String getRequestToken() {
        // Because the method is synchronized, two threads calling it first at the same time still
        // get the same token.
        if (requestToken == null) {
            requestToken = UUID.randomUUID().toString();
        }
        return requestToken;
    }

    // Uniform in [min, max].
    public int randomInt(int min, int max) {
        // nextInt needs a positive bound, so max must be at least min, else it throws
        // IllegalArgumentException; randomInt(0, 2) returns 0, 1 or 2.
        return min + random.nextInt(max - min + 1);
    }

    // A drawable of that name exists.
    public boolean resourceExists(Context ctx, String name) {
        // getIdentifier returns 0 when no drawable has that name.
        return drawableId(ctx, name) != 0;
    }

    // A file of that name exists in the app's files folder.
    public boolean fileExists(Context ctx, String name) {
        return new File(ctx.getFilesDir(), name).exists();
    }

    private int drawableId(Context ctx, String name) {
        return ctx.getResources().getIdentifier(name, "drawable", ctx.getPackageName());
    }

    private String stringByName(Context ctx, String name) {
        // Throws Resources.NotFoundException when no string resource has that name.
        return ctx.getString(ctx.getResources().getIdentifier(name, "string", ctx.getPackageName()));
    }

    private void openAddress(Context ctx, String address) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(address));
        // NEW_TASK lets this start from any context, including a receiver or the application.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ctx.startActivity(intent);
    }

    // The alarm's broadcast: action as text, receiver named relative to the app package.
    private Intent alarmIntent(Context ctx, String receiver, int action) {
        // The action is the number as text: 1 becomes "1".
        Intent intent = new Intent(String.valueOf(action));
        // "aquilofurto.VisoesPresen" becomes the package name plus ".aquilofurto.VisoesPresen";
        // the explicit component sends the broadcast only to that receiver.
        intent.setClassName(ctx, ctx.getPackageName() + "." + receiver);
        return intent;
    }

    private static int immutableFlag() {
        // FLAG_IMMUTABLE exists from API 23 and is required for apps targeting API 31 or later;
        // older versions get no extra flag.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0;
    }
}
