/*
 * Drives the channel manager screen through Robolectric the way a user would. The tests seed
 * stored channels, search by URL, add and remove rows, filter by the counters, set notification
 * targets, press back and follow the menu. Results are read from three places: the rendered
 * RecyclerView rows, the toasts and dialogs Robolectric records, and the ChannelDbHelper
 * singleton, so most tests check both the screen and what was saved. Before reading children, the
 * helpers lay the channel list out at a fixed 1080×1920 size, because a RecyclerView has no child
 * rows until it is measured and laid out. store, waitFor and clipboard are inherited from AppTest.
 */
package studio.galtalin.ycm.channel;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import studio.galtalin.ycm.AppTest;
import studio.galtalin.ycm.R;
import studio.galtalin.ycm.channel2.ChannelEntity;
import studio.galtalin.ycm.tag.KeywordIdeaActivity;
import studio.galtalin.ycm.util.ChannelDbHelper;

import static android.view.View.MeasureSpec.EXACTLY;
import static android.view.View.MeasureSpec.makeMeasureSpec;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The channel list screen as a user drives it, with the stand-in behind it.
 */
public class ChannelsTest extends AppTest {
    /**
     * Fixed channel ids that the expected titles and figures below are keyed to. GONE is the one
     * whose row renders as removed.
     */
    static final String COOKING = "UCcookingcorner000000001";
    static final String TRAVEL = "UCtraveldiaries000000001";
    static final String QUIET = "UCquietchannel0000000001";
    static final String GONE = "UCgonechannel00000000001";

    @Test
    public void startShowsStoredChannelsWithFiguresAndCounters() {
        // Storing a live channel and a removed one shows both row forms at once. startWithRows
        // returns only after two rows have rendered.
        ChannelManagerActivity a = startWithRows(2, "Cooking Corner", COOKING, "Gone Channel", GONE);

        View live = row(a, "Cooking Corner");
        assertEquals("25 videos | 4.8M views | 125K subscribers | 10/03/2015", text(live, R.id.channel_total_videos)
                + " | " + text(live, R.id.channel_total_views) + " | " + text(live, R.id.channel_total_sub)
                + " | " + text(live, R.id.channel_join_date));
        // A live row keeps its error panel hidden. A removed row shows the panel, and its title
        // sits in R.id.name instead (see title).
        assertEquals(View.GONE, live.findViewById(R.id.layout_error_msg).getVisibility());
        View dead = row(a, "Gone Channel");
        assertEquals(View.VISIBLE, dead.findViewById(R.id.layout_error_msg).getVisibility());
        // The leading space is part of the shown text, so this exact comparison depends on it.
        assertEquals(" It was removed by its owner", text(dead, R.id.error_message));
        // One live row plus one removed row gives a live count of 1, a dead count of 1 and a total
        // of 2.
        assertEquals("Live: 1 Dead: 1 Total: 2", counters(a));
        assertTrue(a.findViewById(R.id.channel_list).isShown());
        assertEquals(View.VISIBLE, a.findViewById(R.id.fabAdd).getVisibility());
    }

    @Test
    public void addByChannelOrUserUrl() {
        ChannelManagerActivity a = start();
        // A blank query is ignored: no toast appears and no search fragment is added. Text that is
        // not a URL raises the invalid-URL toast instead.
        search(a, "   ");
        assertNull(searchScreen(a));
        assertNull(ShadowToast.getLatestToast());
        search(a, "hello");
        assertEquals(a.getString(R.string.input_valid_url), ShadowToast.getTextOfLatestToast());
        assertNull(searchScreen(a));

        // A /channel/ URL and a scheme-less /user/ URL both resolve to a single result, which is
        // added through addFromSearch.
        addFromSearch(a, "https://www.youtube.com/channel/" + TRAVEL, "Travel Diaries | " + TRAVEL);
        assertEquals(Arrays.asList("Travel Diaries"), titles(a));
        assertEquals("Live: 1 Dead: 0 Total: 1", counters(a));
        // After an add, the search input panel hides and the list shows again, so fabAdd must be
        // pressed to reopen the panel for the second add.
        assertFalse(a.findViewById(R.id.search_channel_by_name).isShown());
        assertTrue(a.findViewById(R.id.channel_list).isShown());

        a.findViewById(R.id.fabAdd).performClick();
        addFromSearch(a, "youtube.com/user/cookingcorner", "Cooking Corner | " + COOKING);
        assertEquals(Arrays.asList("Travel Diaries", "Cooking Corner"), titles(a));
        assertEquals("Live: 2 Dead: 0 Total: 2", counters(a));
        // Stored ids come back in the order the channels were added.
        assertEquals(Arrays.asList(TRAVEL, COOKING), db().getAllChannelIds());
    }

    @Test
    public void countersFilterLiveDeadAndAll() {
        ChannelManagerActivity a = startWithRows(2, "Cooking Corner", COOKING, "Gone Channel", GONE);
        // Each counter acts as a filter on the list. waitFor is used instead of a direct assert,
        // so a list that updates after the click still passes.
        a.findViewById(R.id.status_dead_channel_count).performClick();
        waitFor(() -> titles(a).equals(Arrays.asList("Gone Channel")));
        a.findViewById(R.id.status_live_channel_count).performClick();
        waitFor(() -> titles(a).equals(Arrays.asList("Cooking Corner")));
        a.findViewById(R.id.status_total_channel_count).performClick();
        waitFor(() -> titles(a).size() == 2);
    }

    @Test
    public void removingTheLastOfThreeRemovesThatRow() {
        ChannelManagerActivity a = startWithRows(3, "Cooking Corner", COOKING, "Travel Diaries", TRAVEL,
                "Quiet Channel", QUIET);
        // The test does not assume which title renders third; it reads that title from the screen
        // and derives the expected remaining ids from it.
        List<String> before = titles(a);
        rowOption(rows(a).get(2), R.id.renove_channel);

        assertEquals(before.subList(0, 2), titles(a));
        assertEquals("Live: 2 Dead: 0 Total: 2", counters(a));
        List<String> kept = new ArrayList<>(Arrays.asList(COOKING, TRAVEL, QUIET));
        // indexOf maps the removed title to its position in the id list, and remove(int) drops
        // that position. Example: if the third row shows Quiet Channel, indexOf gives 2 and kept
        // becomes [COOKING, TRAVEL].
        kept.remove(Arrays.asList("Cooking Corner", "Travel Diaries", "Quiet Channel").indexOf(before.get(2)));
        assertEquals(kept, db().getAllChannelIds());

        // A fresh activity reloads from storage, which proves the removal was saved and not only
        // hidden on screen.
        ChannelManagerActivity again = start();
        waitFor(() -> rows(again).size() == 2);
        assertFalse(titles(again).contains(before.get(2)));
    }

    @Test
    public void notificationTargetsAreSavedAndShownByTheBell() {
        ChannelManagerActivity a = startWithRows(1, "Cooking Corner", COOKING);
        View bell = rows(a).get(0).findViewById(R.id.notify_img);
        // The bell stays hidden until some notification target is set for the channel.
        assertEquals(View.GONE, bell.getVisibility());
        Dialog d = openNotifyDialog(a);
        // The dialog shows the raw counts with thousands separators, unlike the abbreviated
        // figures on the row.
        assertEquals("Cooking Corner | 125,000 | 4,821,000", text(d, R.id.channel_name) + " | "
                + text(d, R.id.real_sub) + " | " + text(d, R.id.real_view));
        d.findViewById(R.id.cbSub).performClick();
        ((EditText) d.findViewById(R.id.edt_sub)).setText("5000");
        d.findViewById(R.id.ok).performClick();

        assertFalse(d.isShowing());
        // targets() reads new-video, subscriber and view targets in that order. The value -1 marks
        // a target that is not set, so only the subscriber target of 5000 was saved.
        assertEquals("-1 5000 -1", targets());
        assertEquals(View.VISIBLE, rows(a).get(0).findViewById(R.id.notify_img).getVisibility());

        d = openNotifyDialog(a);
        // Reopening the dialog restores the saved target into the checkbox and the text field.
        assertTrue(((CheckBox) d.findViewById(R.id.cbSub)).isChecked());
        assertEquals("5000", text(d, R.id.edt_sub));
        assertFalse(((CheckBox) d.findViewById(R.id.cbView)).isChecked());
        // Ticking the view box without typing a number leaves the view target at -1.
        d.findViewById(R.id.cbView).performClick();
        d.findViewById(R.id.ok).performClick();
        assertEquals("-1 5000 -1", targets());
    }

    /** ChannelManagerFragment takes today - yesterday; the row shows its size with a red down or green up arrow. */
    @Test
    public void dayOverDayChangeWithItsArrow() {
        // The insert after store supplies the figures the Cooking row then shows. The
        // ChannelEntity arguments run: yesterday views and subscribers, today views and
        // subscribers, the three targets, last update and video count.
        store("Cooking Corner", COOKING, "Travel Diaries", TRAVEL);
        db().insertChannelInfo(new ChannelEntity(COOKING, "1200", "250", "1500", "100", "-1", "-1", "-1", "0", "25"));
        ChannelManagerActivity a = start();
        waitFor(() -> rows(a).size() == 2);

        View cooking = row(a, "Cooking Corner");
        // Views go from 1200 to 1500, a change of +300 with an up arrow. Subscribers go from 250
        // to 100, a change of -150, shown as 150 with a down arrow.
        assertChange(cooking, R.id.channel_view_increase, "300", R.drawable.ic_arrow_drop_up);
        assertChange(cooking, R.id.channel_sub_increase, "150", R.drawable.ic_arrow_drop_down);
        // "-1" for yesterday (a channel added today): no change, shown as 0 going up.
        assertChange(row(a, "Travel Diaries"), R.id.channel_sub_increase, "0", R.drawable.ic_arrow_drop_up);
    }

    @Test
    public void backFromSearchReturnsToListOrAddPanel() {
        // With no stored channels, back from search returns to the add panel and keeps the
        // activity open. With channels, back from search or from the add panel returns to the
        // list, and only a further back finishes the activity.
        ChannelManagerActivity empty = start();
        search(empty, "https://www.youtube.com/channel/" + TRAVEL);
        assertTrue(searchScreen(empty).isVisible());
        empty.onBackPressed();
        idle();
        assertNull(searchScreen(empty));
        assertTrue(empty.findViewById(R.id.search_channel_by_name).isShown());
        assertFalse(empty.isFinishing());

        ChannelManagerActivity a = startWithRows(1, "Cooking Corner", COOKING);
        a.findViewById(R.id.fabAdd).performClick();
        search(a, "https://www.youtube.com/channel/" + TRAVEL);
        a.onBackPressed();
        idle();
        assertNull(searchScreen(a));
        assertTrue(a.findViewById(R.id.channel_list).isShown());
        a.findViewById(R.id.fabAdd).performClick();
        idle();
        a.onBackPressed();
        idle();
        assertTrue(a.findViewById(R.id.channel_list).isShown());
        assertFalse(a.isFinishing());
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }

    @Test
    public void menuAndInstallProDialogStartTheirIntents() {
        ChannelManagerActivity a = start();
        // Each menu() call clicks one item and takes the next started intent, so every assertion
        // pairs one item with the intent it fired.
        assertEquals("market://details?id=com.tubepro.creatorlite", menu(a, R.id.tube_creator).getDataString());
        assertEquals("market://details?id=studio.galtalin.ycm", menu(a, R.id.action_rate).getDataString());
        assertEquals("https://privacy.example/policy/", menu(a, R.id.action_privacy).getDataString());
        assertEquals(KeywordIdeaActivity.class.getName(), menu(a, R.id.tag_suggestion).getComponent().getClassName());
        shadowOf(a).clickMenuItem(R.id.action_about);
        // The about item starts no activity; it opens a dialog, and the check reads that dialog's
        // message.
        assertEquals(a.getString(R.string.about_mess), text(ShadowDialog.getLatestDialog(), android.R.id.message));

        assertEquals("market://details?id=studio.galtalin.ycmpro", installPro(a, R.id.agree).getDataString());
        assertEquals("vnd.youtube:8e363s04FlY", installPro(a, R.id.watch).getDataString());
        // The dismiss button closes the dialog without starting anything, so installPro returns
        // null.
        assertNull(installPro(a, R.id.dismiss));
    }

    /**
     * getNextStartedActivity takes the intent off Robolectric's queue, so a later call sees only
     * newer starts. It returns null when nothing was started.
     */
    private static Intent menu(ChannelManagerActivity a, int id) {
        shadowOf(a).clickMenuItem(id);
        return shadowOf(a).getNextStartedActivity();
    }

    /**
     * The install dialog is opened by the import_csv view. Whichever button is pressed, the dialog
     * must close, and any intent it starts must be an ACTION_VIEW.
     */
    private static Intent installPro(ChannelManagerActivity a, int button) {
        a.findViewById(R.id.import_csv).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        d.findViewById(button).performClick();
        assertFalse(d.isShowing());
        Intent started = shadowOf(a).getNextStartedActivity();
        assertTrue(started == null || Intent.ACTION_VIEW.equals(started.getAction()));
        return started;
    }

    private static void assertChange(View row, int id, String text, int arrow) {
        TextView view = row.findViewById(id);
        assertEquals(text, view.getText().toString());
        // getCompoundDrawables()[0] is the left drawable, and the shadow's resource id tells which
        // arrow drawable was set there.
        assertEquals(arrow, shadowOf(view.getCompoundDrawables()[0]).getCreatedFromResId());
    }

    private static Dialog openNotifyDialog(ChannelManagerActivity a) {
        // The notification dialog opens from the row popup's refresh_channel item, and the latest
        // dialog Robolectric recorded is taken to be that one.
        rowOption(rows(a).get(0), R.id.refresh_channel);
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        return d;
    }

    private static void rowOption(View row, int item) {
        // The options button opens a popup window, and the item is looked up inside that popup's
        // content view, not inside the row.
        row.findViewById(R.id.channel_options).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(item).performClick();
        idle();
    }

    private static String targets() {
        // Targets are read straight from storage, so the check covers what was saved rather than
        // what the dialog displays.
        ChannelEntity e = db().getChannelInfo(COOKING);
        return e.getNotifyNewVideo() + " " + e.getNotifySub() + " " + e.getNotifyView();
    }

    private static void addFromSearch(ChannelManagerActivity a, String url, String found) {
        search(a, url);
        RecyclerView results = a.findViewById(R.id.list_channel);
        // The results list is laid out on every poll, because a RecyclerView creates no child rows
        // until it is laid out.
        waitFor(() -> layout(results).getChildCount() == 1);
        View result = results.getChildAt(0);
        assertEquals(found, text(result, R.id.video_name) + " | " + text(result, R.id.video_id));
        result.findViewById(R.id.search_channel_add).performClick();
        idle();
        // A successful add also closes the search fragment.
        assertNull(searchScreen(a));
    }

    private static void search(ChannelManagerActivity a, String query) {
        ((TextView) a.findViewById(R.id.search_channel_by_name)).setText(query);
        // idle after the click lets work posted by the search settle before callers assert.
        a.findViewById(R.id.add_channel_search).performClick();
        idle();
    }

    private static Fragment searchScreen(ChannelManagerActivity a) {
        // Returns null when no fragment is added under the simple-name tag, which is how the tests
        // check that search is closed.
        return a.getSupportFragmentManager().findFragmentByTag(SearchChannelFragment.class.getSimpleName());
    }

    private static ChannelDbHelper db() {
        return ChannelDbHelper.getInstance(RuntimeEnvironment.getApplication());
    }

    /**
     * setup() takes the activity through create, start and resume, so its views exist and are
     * visible when this returns.
     */
    private static ChannelManagerActivity start() {
        ActivityController<ChannelManagerActivity> c = Robolectric.buildActivity(ChannelManagerActivity.class);
        return c.setup().get();
    }

    /**
     * titlesAndIds alternates title and id. They must be stored before start so the activity loads
     * them, and the method waits until exactly count rows are shown.
     */
    private static ChannelManagerActivity startWithRows(int count, String... titlesAndIds) {
        store(titlesAndIds);
        ChannelManagerActivity a = start();
        waitFor(() -> rows(a).size() == count);
        return a;
    }

    private static void idle() {
        // A waitFor whose condition holds at once, called after clicks and before the next
        // assertion.
        waitFor(() -> true);
    }

    private static RecyclerView layout(RecyclerView list) {
        // Exact measure specs give the list a fixed screen size. Only rows that fit within its
        // 1920-pixel height become children.
        list.measure(makeMeasureSpec(1080, EXACTLY), makeMeasureSpec(1920, EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    /**
     * Lists only the rows attached as children after layout, in on-screen order.
     */
    static List<View> rows(ChannelManagerActivity a) {
        RecyclerView list = layout(a.findViewById(R.id.channel_list));
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(list.getChildAt(i));
        }
        return rows;
    }

    private static String title(View row) {
        // Removed channels show their title in R.id.name and live channels in R.id.channel_name,
        // so the error panel's visibility decides which field to read.
        boolean dead = row.findViewById(R.id.layout_error_msg).getVisibility() == View.VISIBLE;
        return text(row, dead ? R.id.name : R.id.channel_name);
    }

    static List<String> titles(ChannelManagerActivity a) {
        List<String> titles = new ArrayList<>();
        for (View row : rows(a)) {
            titles.add(title(row));
        }
        return titles;
    }

    private static View row(ChannelManagerActivity a, String title) {
        for (View row : rows(a)) {
            if (title(row).equals(title)) {
                return row;
            }
        }
        // The failure lists every title that did render, so a missing row is easy to diagnose.
        throw new AssertionError("no row " + title + " in " + titles(a));
    }

    private static String counters(ChannelManagerActivity a) {
        return text(a, R.id.status_live_channel_count) + " " + text(a, R.id.status_dead_channel_count)
                + " " + text(a, R.id.status_total_channel_count);
    }

    /**
     * parent may be a View, a Dialog or the activity; any other type fails the cast. The view
     * found must be a TextView.
     */
    private static String text(Object parent, int id) {
        View v = parent instanceof View ? ((View) parent).findViewById(id)
                : parent instanceof Dialog ? ((Dialog) parent).findViewById(id)
                : ((ChannelManagerActivity) parent).findViewById(id);
        return ((TextView) v).getText().toString();
    }
}
