/*
 * Runs DailyUpdateService over stored channels and checks the figures, targets and video counts it
 * writes back. Today's figures move to yesterday only once the last update is at least a day old.
 * A target fires a notification only when the new figure exceeds it, and a fired target is then
 * cleared to -1. A log file records the yesterday figures. Tapping a notification opens the
 * channel's videos both in a freshly started ChannelManagerActivity and in one already running.
 */
package studio.galtalin.ycm.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNotificationManager;

import java.io.File;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Set;

import studio.galtalin.ycm.AppTest;
import studio.galtalin.ycm.R;
import studio.galtalin.ycm.api.request.ResponseCache;
import studio.galtalin.ycm.channel.ChannelDetailFragment;
import studio.galtalin.ycm.channel.ChannelManagerActivity;
import studio.galtalin.ycm.channel2.ChannelEntity;
import studio.galtalin.ycm.util.ApiKeys;
import studio.galtalin.ycm.util.ChannelDbHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The daily update, its notifications and a tap on one. */
public class DailyUpdateServiceTest extends AppTest {
    static final String COOKING = "UCcookingcorner000000001", TRAVEL = "UCtraveldiaries000000001",
            QUIET = "UCquietchannel0000000001";
    /**
     * One day in milliseconds: 86,400,000.
     */
    static final long DAY = 24 * 60 * 60 * 1000L;
    private final Context app = RuntimeEnvironment.getApplication();
    private ChannelDbHelper db;

    @Before
    public void setUp() {
        new ResponseCache();
        // ApiKeys holds static fields, so the key index and key are set before every test and no
        // value carries over between tests.
        ApiKeys.indexKey = 1;
        ApiKeys.apiKey = "test-key";
        db = ChannelDbHelper.getInstance(app);
    }

    /** Stores a channel, then its figures: views, subscribers (yesterday, today), targets, age, video count. */
    private void store(String id, String title, String yViews, String ySubs, String tViews, String tSubs,
                       String subTarget, String viewTarget, long age, String videoCount) {
        // lastUpdated is computed as the app clock minus age. Example: age DAY + 3,600,000 gives a
        // row last updated 25 hours ago, and DAY - 60,000 gives one updated 23 h 59 min ago. The
        // sixth argument, "1", is the new-video setting.
        store(title, id);
        long now = Long.parseLong(db.getChannelInfo(id).getLastUpdated()); // the app's clock
        db.insertChannelInfo(new ChannelEntity(id, yViews, ySubs, tViews, tSubs, "1", subTarget, viewTarget,
                String.valueOf(now - age), videoCount));
    }

    private static void runService() {
        // startCommand(0, 1) delivers one start request, and the test waits until the service
        // stops itself, which marks the end of a run.
        DailyUpdateService service = Robolectric.buildService(DailyUpdateService.class).create().startCommand(0, 1).get();
        waitFor(() -> shadowOf(service).isStoppedBySelf());
    }

    private String row(String id) {
        ChannelEntity e = db.getChannelInfo(id);
        // Format: yesterday views/subscribers, today views/subscribers, subscriber target/view
        // target, then video count.
        return e.getYesterdayViews() + "/" + e.getYesterdaySubscribers() + " " + e.getTodayViews() + "/"
                + e.getTodaySubscribers() + " " + e.getNotifySub() + "/" + e.getNotifyView() + " " + e.getLastVideoCount();
    }

    private ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    private String notification(int id) {
        Notification n = notifications().getNotification(id);
        return n.extras.getString(Notification.EXTRA_TITLE) + ": " + n.extras.getString(Notification.EXTRA_TEXT);
    }

    @Test
    public void dailyUpdateMovesTodayToYesterdayOnceAndLogs() throws Exception {
        File log = new File(Environment.getExternalStorageDirectory(), "YCM_log.txt");
        // The old log is deleted so that what is read back comes only from this run.
        log.getParentFile().mkdirs(); // as on a device
        log.delete();
        store(COOKING, "Cooking Corner", "4700000", "123000", "4800000", "124000", "-1", "-1", DAY + 3600000, "25");
        store(TRAVEL, "Travel Diaries", "290000", "7900", "300000", "8000", "-1", "-1", DAY + 3600000, "3");
        String cookingUpdated = db.getChannelInfo(COOKING).getLastUpdated();

        runService();
        // Cooking's 25-hour-old today figures 4800000/124000 move to yesterday, and the freshly
        // fetched 4821000/125000 become today.
        assertEquals("4800000/124000 4821000/125000 -1/-1 25", row(COOKING));
        assertEquals("300000/8000 310500/8400 -1/-1 3", row(TRAVEL));
        assertNotEquals(cookingUpdated, db.getChannelInfo(COOKING).getLastUpdated());
        String text = new String(Files.readAllBytes(log.toPath()));
        assertTrue(text, text.contains("Cooking Corner\nYESTERDAY_VIEW 4700000\n"));
        assertTrue(text, text.contains("Travel Diaries\nYESTERDAY_VIEW 290000\n"));
        // No targets are set and no video count changed, so no notification is posted.
        assertEquals(0, notifications().size());

        String cooking = row(COOKING) + db.getChannelInfo(COOKING).getLastUpdated();
        String travel = row(TRAVEL) + db.getChannelInfo(TRAVEL).getLastUpdated();
        // A second run right away finds both rows updated moments ago, so nothing moves and
        // lastUpdated stays the same.
        runService();
        assertEquals(cooking, row(COOKING) + db.getChannelInfo(COOKING).getLastUpdated());
        assertEquals(travel, row(TRAVEL) + db.getChannelInfo(TRAVEL).getLastUpdated());

        // The list shows the day-over-day change from the saved figures.
        RecyclerView list = Robolectric.setupActivity(ChannelManagerActivity.class).findViewById(R.id.channel_list);
        waitFor(() -> list.getChildCount() == 2);
        Set<String> rows = new HashSet<>();
        for (int i = 0; i < 2; i++) {
            View r = list.getChildAt(i);
            rows.add(r.<TextView>findViewById(R.id.channel_name).getText() + " " + r.<TextView>findViewById(R.id.channel_view_increase).getText()
                    + " " + r.<TextView>findViewById(R.id.channel_sub_increase).getText());
        }
        // Changes: 4821000 - 4800000 = 21000 shows as 21K, 125000 - 124000 = 1000 as 1K, 310500 -
        // 300000 = 10500 as 10.5K, and 8400 - 8000 = 400 as 400. A Set is used because row order
        // is not asserted.
        assertEquals(Set.of("Cooking Corner 21K 1K", "Travel Diaries 10.5K 400"), rows);
    }

    @Test
    public void targetsFireOnlyWhenPassedAndTheShiftWaitsAFullDay() {
        runService(); // no stored channels: it stops without a change
        assertEquals(0, notifications().size());

        // Cooking: updated a full day ago, subscriber target passed, view target only reached, a new video.
        // Travel: a minute short of a day (no shift), subscriber target only reached, view target passed.
        store(COOKING, "Cooking Corner", "1", "1", "4800000", "124000", "124999", "4821000", DAY, "24");
        store(TRAVEL, "Travel Diaries", "1", "1", "300000", "8000", "8400", "310499", DAY - 60000, "3");
        store(QUIET, "Quiet Channel", "1", "1", "0", "10", "-1", "-1", DAY, "0");
        runService();

        // Cooking shifts. Its subscriber target 124999 is below 125000, so it fires and clears.
        // Its view target 4821000 equals the fetched views, so it is kept. The count going from 24
        // to 25 reports a new video.
        assertEquals("4800000/124000 4821000/125000 -1/4821000 25", row(COOKING));
        // Travel, a minute short of a day, keeps its stored yesterday and today figures. Its
        // subscriber target 8400 is only equalled and stays set, while its view target 310499 is
        // passed by 310500, fires and clears.
        assertEquals("1/1 300000/8000 8400/-1 3", row(TRAVEL));
        // Quiet has no targets. It shifts 0/10 to yesterday and gets 0/12 as today.
        assertEquals("0/10 0/12 -1/-1 0", row(QUIET));
        assertEquals(3, notifications().size());
        // Notification ids by kind: 0 for a new video, 1 for a subscriber target, 2 for a view
        // target.
        assertEquals("Subscriber target reached: Cooking Corner passed 125000 subscribers", notification(1));
        assertEquals("View target reached: Travel Diaries passed 310500 views", notification(2));
        assertEquals("New video: Cooking Corner uploaded a new video", notification(0));
    }

    @Test
    public void tappingTheNotificationOpensTheChannelsVideos() throws Exception {
        // Age 0 blocks the shift, but going from 24 to 25 videos still posts notification 0, whose
        // content intent is the tap under test.
        store(COOKING, "Cooking Corner", "1", "1", "2", "2", "-1", "-1", 0, "24");
        runService();
        Intent tap = shadowOf(notifications().getNotification(0).contentIntent).getSavedIntent();

        ChannelManagerActivity fresh = Robolectric.buildActivity(ChannelManagerActivity.class, tap).setup().get();
        assertShowsCookingVideos(fresh);

        ActivityController<ChannelManagerActivity> running = Robolectric.buildActivity(ChannelManagerActivity.class).setup();
        // A plain launch shows no detail fragment, so the later check proves the delivered intent
        // opened it. The tag string matches the simple class name used in
        // assertShowsCookingVideos.
        assertEquals(null, running.get().getSupportFragmentManager().findFragmentByTag("ChannelDetailFragment"));
        running.newIntent(tap);
        assertShowsCookingVideos(running.get());
    }

    private static void assertShowsCookingVideos(ChannelManagerActivity activity) {
        // Idling the main looper lets pending fragment transactions run, so the detail fragment is
        // added and visible before it is looked up.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Fragment detail = activity.getSupportFragmentManager().findFragmentByTag(ChannelDetailFragment.class.getSimpleName());
        assertTrue(detail.isVisible());
        assertEquals(COOKING, detail.getArguments().getString("channelId"));
        RecyclerView videos = detail.getView().findViewById(R.id.list_videos);
        // The screen must be showing Cooking's id and, once loading settles, a list of 20 videos.
        waitFor(() -> videos.getAdapter() != null && videos.getAdapter().getItemCount() == 20);
    }
}
