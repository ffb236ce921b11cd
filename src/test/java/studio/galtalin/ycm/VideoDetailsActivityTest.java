/*
 * Opens VideoDetailsActivity with an intent that carries a video's id, text and figures, then runs
 * the main looper until the comment list fills from the server the tests point at. The first test
 * checks the header fields, the first thread's info line, bold span and reply, and then scrolls to
 * load the second page and reach the end toast. The second checks that a video with no comments
 * and one with comments turned off both end on a visible, empty list without moving the API key.
 */
package studio.galtalin.ycm;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import studio.galtalin.ycm.util.ApiKeys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A video's figures and its comment threads with replies, 10 a page (on a phone-sized screen). */
@Config(qualifiers = "w411dp-h891dp")
public class VideoDetailsActivityTest extends AppTest {

    /**
     * The extra keys come from the app's string resources, so they follow whatever those strings
     * hold. Like and dislike counts are fixed for every call.
     */
    private static VideoDetailsActivity open(String id, String title, String about, String views, String comments) {
        android.content.Context app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, VideoDetailsActivity.class)
                .putExtra(app.getString(R.string.string_video_id), id)
                .putExtra(app.getString(R.string.string_video_name), title)
                .putExtra(app.getString(R.string.string_video_description), about)
                .putExtra(app.getString(R.string.string_thum_url), "img/" + id + ".jpg")
                .putExtra(app.getString(R.string.string_video_time), "12:34")
                .putExtra(app.getString(R.string.string_view_count), views)
                .putExtra(app.getString(R.string.string_like_count), "5750")
                .putExtra(app.getString(R.string.string_dislike_count), "255")
                .putExtra(app.getString(R.string.string_comment_count), comments);
        // setup() runs the full lifecycle up to visible. Comments arrive afterwards from
        // background requests, hence the waitFor calls.
        return Robolectric.buildActivity(VideoDetailsActivity.class, intent).setup().get();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheFiguresAndPagesOfCommentsWithTheirReplies() {
        VideoDetailsActivity activity = open("cookvid0004", "Cooking Vegetable Soup at home", "How to make vegetable soup.", "230000", "12");
        RecyclerView comments = activity.findViewById(R.id.rcvComment);
        // Waits for both the first page of 10 and laid-out rows, because getChildAt needs rows
        // that are attached.
        waitFor(() -> comments.getAdapter().getItemCount() == 10 && comments.getChildCount() > 0);

        View screen = activity.getWindow().getDecorView();
        assertEquals("Cooking Vegetable Soup at home", text(screen, R.id.title));
        assertEquals("How to make vegetable soup.", text(screen, R.id.text_des));
        assertEquals("12:34", text(screen, R.id.duration));
        assertEquals("5750", text(screen, R.id.like));
        assertEquals("255", text(screen, R.id.dislike));
        // The raw "230000" extra is shown with separators as "230,000", while like and dislike are
        // shown exactly as passed.
        assertEquals("230,000", text(screen, R.id.views));
        assertEquals("Comment: 12", text(screen, R.id.tvCommentCount));

        View first = comments.getChildAt(0);
        assertEquals("Anna · 2 hours ago", text(first, R.id.tvInfo));
        CharSequence comment = ((TextView) first.findViewById(R.id.tvComment)).getText();
        assertEquals("Great recipe, thanks!", comment.toString());
        // Exactly one StyleSpan runs over the comment text.
        assertEquals(1, ((Spanned) comment).getSpans(0, comment.length(), StyleSpan.class).length);
        ViewGroup replies = first.findViewById(R.id.lnrReply);
        assertEquals(1, replies.getChildCount());
        assertEquals("Bao · 1 hour ago", text(replies, R.id.tvReplyInfo));
        assertEquals("Thank you!", text(replies, R.id.tvReplyComment));
        // The second thread has no replies, so its reply container holds no views.
        assertEquals(0, comments.getChildAt(1).<ViewGroup>findViewById(R.id.lnrReply).getChildCount());

        // Scrolling far past the bottom asks for the next page; 12 is the video's full comment
        // count.
        comments.scrollBy(0, 100000);
        waitFor(() -> comments.getAdapter().getItemCount() == 12);
        // Scrolling to the end again shows the last comment and brings up the end-of-list toast.
        comments.scrollBy(0, 100000);
        View last = comments.getChildAt(comments.getChildCount() - 1);
        assertTrue(text(last, R.id.tvInfo).startsWith("Lena · "));
        assertEquals("First time cooking this, worked perfectly.", text(last, R.id.tvComment));
        assertEquals("End of list", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aVideoWithoutCommentsOrWithThemTurnedOffShowsAnEmptyList() {
        VideoDetailsActivity activity = open("cookvid0002", "Chicken Curry recipe", "How to make chicken curry.", "98000", "0");
        assertEquals("Comment: 0", text(activity.getWindow().getDecorView(), R.id.tvCommentCount));
        // Turned-off comments end the loading as an error of the video, the key stays.
        for (VideoDetailsActivity screen : new VideoDetailsActivity[]{activity,
                open("travvid0003", "London on a budget", "A day in London.", "23000", "0")}) {
            RecyclerView comments = screen.findViewById(R.id.rcvComment);
            // No items ever arrive here, so the wait is for the list to become visible rather than
            // for a count.
            waitFor(() -> comments.getVisibility() == View.VISIBLE);
            assertEquals(0, comments.getAdapter().getItemCount());
        }
        // The first request of the run already moved the key off "spent-key". A further refusal
        // would wrap (1+1)%2 = 0 back to "spent-key", so "test-key" shows that no key was refused
        // here.
        assertEquals("test-key", ApiKeys.apiKey);
    }
}
