/*
 * Drives the main activity into a stored channel's video list and back. tapChannel stores
 * channels, starts the activity, waits for one list row per stored pair and clicks the row showing
 * a title; detail() then finds the detail fragment by its tag. The tests cover the video rows and
 * paging, a dead channel and an empty one, the tags dialog and its clipboard copy, where a tapped
 * video opens, and back navigation online and offline. Rows are found by the text they display, so
 * the helpers rely only on what is on screen.
 */
package studio.galtalin.ycm.channel;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import studio.galtalin.ycm.AppTest;
import studio.galtalin.ycm.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A stored channel's videos, their tags dialog, opening a video and going back. */
public class ChannelVideosTest extends AppTest {
    private static final String COOKING = "UCcookingcorner000000001";
    /**
     * Set anew by each test when it starts the activity.
     */
    private ChannelManagerActivity activity;

    /** Stores the channels, starts the app and taps the row that shows title. */
    private void tapChannel(String title, String... namesAndIds) {
        store(namesAndIds);
        activity = Robolectric.setupActivity(ChannelManagerActivity.class);
        RecyclerView channels = activity.findViewById(R.id.channel_list);
        // namesAndIds holds (title, id) pairs, so four strings mean two rows.
        waitFor(() -> channels.getChildCount() == namesAndIds.length / 2);
        row(channels, title).performClick();
        // Running the main looper applies the posted fragment transaction, so detail() can find
        // the fragment.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private RecyclerView openVideos(String title, String id, int count) {
        // The title is both the stored channel name and the text used to pick the row.
        tapChannel(title, title, id);
        RecyclerView videos = detail().getView().findViewById(R.id.list_videos);
        // The adapter can be null until the first results arrive, and the rows must be laid out
        // before tests read them.
        waitFor(() -> videos.getAdapter() != null && videos.getAdapter().getItemCount() == count
                && videos.getChildCount() > 0);
        return videos;
    }

    private ChannelDetailFragment detail() {
        // Null when no fragment with that tag is added, as after back or a tap on a dead row.
        return (ChannelDetailFragment) activity.getSupportFragmentManager().findFragmentByTag("ChannelDetailFragment");
    }

    private static View row(ViewGroup list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            ArrayList<View> found = new ArrayList<>();
            // Matching is a case-insensitive substring search over each row's views, so "Brownies"
            // finds "Cooking Brownies at home". Only attached rows are searched.
            list.getChildAt(i).findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
            if (!found.isEmpty()) {
                return list.getChildAt(i);
            }
        }
        // Fails the test and names the text that no visible row showed.
        throw new AssertionError("no row shows " + text);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** A drag to the bottom, as a user's finger would do it. */
    private static void scrollToEnd(RecyclerView list) {
        // 100000 pixels overshoots any list here. Idling then runs work posted by the scroll, such
        // as a page request.
        list.scrollBy(0, 100000);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Dialog showTags(RecyclerView videos, int position) {
        // Scrolls by position times the first row's height so the target row is attached; this
        // assumes equal row heights. Otherwise findViewHolderForAdapterPosition returns null.
        videos.scrollBy(0, videos.getChildAt(0).getHeight() * position);
        videos.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.ivVideoOptions).performClick();
        // The options button opens a popup window, and show_tags is an item in its content view.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.show_tags).performClick();
        // The dialog the show_tags tap opened is the most recent one.
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void tappingALiveChannelListsItsNewestVideosAndPagesOnScroll() {
        // 20 is the size of the first page.
        RecyclerView videos = openVideos("Cooking Corner", COOKING, 20);

        View first = videos.getChildAt(0);
        assertEquals("Cooking Pasta Carbonara at home", text(first, R.id.video_name));
        assertEquals("1.2K views", text(first, R.id.video_total_views));
        assertEquals("30 likes", text(first, R.id.video_like));
        assertEquals("1 dislikes", text(first, R.id.video_dislike));
        assertEquals("0 comments", text(first, R.id.video_comment));
        // The upload date follows the dd/MM/yyyy HH:mm pattern.
        assertTrue(text(first, R.id.video_upload_date).matches("\\d\\d/\\d\\d/\\d{4} \\d\\d:\\d\\d"));
        // Only the newest video carries the new badge; the second row's badge is gone.
        assertEquals(View.VISIBLE, first.findViewById(R.id.ivIsNew).getVisibility());
        assertEquals("98K views", text(videos.getChildAt(1), R.id.video_total_views));
        assertEquals(View.GONE, videos.getChildAt(1).findViewById(R.id.ivIsNew).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.fabAdd).getVisibility());

        scrollToEnd(videos);
        // The second page adds 5 rows, for 25 in all.
        waitFor(() -> videos.getAdapter().getItemCount() == 25);
        scrollToEnd(videos);
        assertEquals("Cooking Brownies at home", text(row(videos, "Brownies"), R.id.video_name));
        // Reaching the end once more loads nothing, shows the end toast and leaves the count at
        // 25.
        assertEquals("End of the list", ShadowToast.getTextOfLatestToast());
        assertEquals(25, videos.getAdapter().getItemCount());
    }

    @Test
    public void aDeadRowOpensNothingAndAChannelWithoutVideosShowsTheEmptyText() {
        tapChannel("Gone Channel", "Gone Channel", "UCgonechannel00000000001",
                "Quiet Channel", "UCquietchannel0000000001");
        // Tapping the row of a channel the server does not know opens no detail fragment.
        assertNull(detail());

        row(activity.findViewById(R.id.channel_list), "Quiet Channel").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TextView empty = detail().getView().findViewById(R.id.list_text);
        // A channel with no videos reveals the empty text rather than rows.
        waitFor(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals(activity.getString(R.string.no_result), empty.getText().toString());
    }

    @Test
    public void showTagsOpensChipsThatCopyToTheClipboard() {
        RecyclerView videos = openVideos("Cooking Corner", COOKING, 20);

        // Position 1 is the "Chicken Curry recipe" video, which has three tags.
        Dialog dialog = showTags(videos, 1);
        ViewGroup chips = dialog.findViewById(R.id.flowLayout);
        assertEquals("Chicken Curry recipe", text(dialog.getWindow().getDecorView(), R.id.video_name));
        assertEquals(3, chips.getChildCount());
        assertEquals("chicken curry", ((TextView) chips.getChildAt(2)).getText().toString());
        dialog.findViewById(R.id.btnCopy).performClick();
        // Copy joins the tags in chip order with ", ", then closes the dialog.
        assertEquals("cooking, recipe, chicken curry", clipboard());
        assertEquals(activity.getString(R.string.tag_copied), ShadowToast.getTextOfLatestToast());
        assertFalse(dialog.isShowing());

        // A video without tags still opens the dialog, with no chips, and shows the no_tags toast.
        Dialog noTags = showTags(videos, 6);
        assertEquals(activity.getString(R.string.no_tags), ShadowToast.getTextOfLatestToast());
        assertEquals("Pancakes: quick cooking for breakfast", text(noTags.getWindow().getDecorView(), R.id.video_name));
        assertEquals(0, noTags.<ViewGroup>findViewById(R.id.flowLayout).getChildCount());
    }

    @Test
    public void tappingAVideoOpensTheYoutubeAppOrElseTheWatchPage() {
        RecyclerView videos = openVideos("Cooking Corner", COOKING, 20);

        videos.getChildAt(0).performClick();
        // Without activity checks every start is recorded, so the first tap's app intent is
        // captured as-is.
        Intent app = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, app.getAction());
        assertEquals("vnd.youtube:cookvid0001", app.getDataString());

        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.youtube.com/watch?v=cookvid0001"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "org.browser";
        browser.activityInfo.name = "org.browser.Browser";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(web, browser);
        // With checks on, starting an activity that nothing resolves throws. Only the watch page
        // has a resolver, so the recorded start shows the tap fell back to it.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        videos.getChildAt(0).performClick();
        assertEquals(web.getData(), shadowOf(activity).getNextStartedActivity().getData());
    }

    @Test
    public void backFromTheVideosReturnsToTheListWithTheAddButton() {
        openVideos("Travel Diaries", "UCtraveldiaries000000001", 3);

        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();

        // Back removes the detail fragment and brings back the list and the add button without
        // finishing the activity.
        assertNull(detail());
        assertTrue(activity.findViewById(R.id.channel_list).isShown());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fabAdd).getVisibility());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void backWhileOfflineBeforeAnyVideoArrivedReturnsToTheList() {
        store("Travel Diaries", "UCtraveldiaries000000001");
        activity = Robolectric.setupActivity(ChannelManagerActivity.class);
        RecyclerView channels = activity.findViewById(R.id.channel_list);
        waitFor(() -> channels.getChildCount() == 1);
        // With no active network the connectivity check finds null and reports offline, so the tap
        // shows the no_internet toast.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        row(channels, "Travel Diaries").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.no_internet), ShadowToast.getTextOfLatestToast());

        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        // Back still removes the detail fragment even though no video ever loaded.
        assertNull(detail());
        assertTrue(channels.isShown());
    }
}
