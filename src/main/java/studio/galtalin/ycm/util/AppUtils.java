/*
 * Static helpers the screens and services call with a Context or Activity they pass in. They
 * convert sizes, shorten or separate counts, and turn RFC 3339 times into local dates or relative
 * spans. Others hide the keyboard, match channel addresses and check connectivity, and the rest
 * log a video, start the daily update service or post a notification that reopens an activity for
 * a channel. No state is kept between calls beyond constants.
 */
package studio.galtalin.ycm.util;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.format.DateUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.core.app.NotificationCompat;

import com.google.api.client.util.DateTime;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import studio.galtalin.ycm.comment.Video2;
import studio.galtalin.ycm.service.DailyUpdateService;

public class AppUtils {
    private static final String TAG = "AppUtils";
    private static final String NOTIFICATION_CHANNEL = "ycm_updates";
    /**
     * The index is how many times formatCount divided by 1000. Past the last entry it stops
     * dividing, so 10^15 gives "1000T".
     */
    private static final String[] COUNT_SUFFIXES = {"", "K", "M", "B", "T"};

    public static int dpToPx(Context context, int dp) {
        // Rounds to the nearest pixel: 10 dp at density 2.625 is 26.25, which gives 26.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static String formatCount(int count) {
        return formatCount(BigInteger.valueOf(count));
    }

    /**
     * Short form of a figure: 999 stays "999", 1500 gives "1.5K", 2300000 gives "2.3M". Null gives
     * "0".
     */
    public static String formatCount(BigInteger count) {
        if (count == null) {
            return "0";
        }
        BigDecimal value = new BigDecimal(count);
        int suffix = 0;
        // abs() lets negative figures shrink too. Example: 2300000 becomes 2300 and then 2.3, with
        // suffix 2, which is "M".
        while (value.abs().compareTo(BigDecimal.valueOf(1000)) >= 0 && suffix < COUNT_SUFFIXES.length - 1) {
            // Dividing by a power of ten always terminates, so this divide without a MathContext
            // cannot throw.
            value = value.divide(BigDecimal.valueOf(1000));
            suffix++;
        }
        // DOWN truncates, so 1999 gives "1.9K", not "2K". stripTrailingZeros turns 98.0 into 98,
        // and toPlainString keeps 100.0 (stripped to 1E+2) as "100K" rather than scientific
        // notation.
        return value.setScale(1, RoundingMode.DOWN).stripTrailingZeros().toPlainString() + COUNT_SUFFIXES[suffix];
    }

    /**
     * Full figure with thousands separators: 1234567 gives "1,234,567".
     */
    public static String formatWithSeparators(BigInteger count) {
        if (count == null) {
            return "0";
        }
        // Locale.US fixes the comma as the separator whatever the device locale is.
        return String.format(Locale.US, "%,d", count);
    }

    /**
     * An RFC 3339 time as a local date, with the time of day when withTime is set.
     */
    public static String formatDate(String rfc3339, boolean withTime) {
        // The parsed value is epoch milliseconds. Text that is not RFC 3339 makes the parse throw.
        long time = DateTime.parseRfc3339(rfc3339).getValue();
        String pattern = withTime ? "dd/MM/yyyy HH:mm" : "dd/MM/yyyy";
        // Formats in the device's default time zone. A new formatter per call means no
        // SimpleDateFormat instance is shared between threads.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(time));
    }

    /**
     * How long ago an RFC 3339 time was, e.g. "5 minutes ago" or "2 days ago".
     */
    public static String timeAgo(String rfc3339) {
        long time = DateTime.parseRfc3339(rfc3339).getValue();
        // A minimum resolution of one minute keeps seconds out of the text. Future times read as
        // "in ...".
        return DateUtils.getRelativeTimeSpanString(time, System.currentTimeMillis(),
                DateUtils.MINUTE_IN_MILLIS).toString();
    }

    public static void hideKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        // With no focused view there is no window token to hide from, so nothing is done.
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * A channel page address: youtube.com/channel/&lt;id&gt; or youtube.com/user/&lt;name&gt;.
     */
    public static boolean isChannelUrl(String url) {
        return url.matches("(?i)(https?://)?(www\\.|m\\.)?youtube\\.com/(channel|user)/[^/?#\\s]+/?");
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null when the device has no active network, which gives false.
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static void logVideoInfo(Video2 video) {
        Logger.logDebug(TAG, "Video: " + video.getId() + " " + video.getTitle() + " views: " + video.getViewCount());
    }

    public static void startDailyUpdate(Context context) {
        context.startService(new Intent(context, DailyUpdateService.class));
    }

    /**
     * A tap opens activityClass with "is_from_noti" true and the channel id in "extra_channe_id".
     */
    public static void showNotification(Context context, int id, String title, String text, int icon,
                                        Class<?> activityClass, String channelId) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from API 26. Creating one with the same id again just keeps the
        // existing channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(NOTIFICATION_CHANNEL, "Channel updates",
                    NotificationManager.IMPORTANCE_DEFAULT));
        }
        Intent intent = new Intent(context, activityClass);
        intent.putExtra("is_from_noti", true);
        intent.putExtra("extra_channe_id", channelId);
        // NEW_TASK lets a non-Activity context start the activity. SINGLE_TOP reuses the instance
        // already on top, which then receives the intent through onNewIntent.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // The notification id doubles as the request code, so each id gets its own PendingIntent.
        // FLAG_UPDATE_CURRENT swaps in the new extras when one with that id already exists.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, NOTIFICATION_CHANNEL)
                .setSmallIcon(icon)
                .setContentTitle(title)
                .setContentText(text)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true);
        // Notifying again with the same id replaces the earlier notification.
        manager.notify(id, builder.build());
    }
}
