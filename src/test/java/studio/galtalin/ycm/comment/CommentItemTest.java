/*
 * Builds YouTube API comment-thread objects by hand and checks how CommentItem converts them. The
 * checks cover the author name, profile image URL, original text, a relative age string, the reply
 * count and the converted replies. A thread without a replies object is also checked.
 */
package studio.galtalin.ycm.comment;

import com.google.api.client.util.DateTime;
import com.google.api.services.youtube.model.Comment;
import com.google.api.services.youtube.model.CommentSnippet;
import com.google.api.services.youtube.model.CommentThread;
import com.google.api.services.youtube.model.CommentThreadReplies;
import com.google.api.services.youtube.model.CommentThreadSnippet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** A comment thread as the details screen lists it: its text, author, age and replies. */
@RunWith(RobolectricTestRunner.class)
public class CommentItemTest {

    private static Comment comment(String author, String text, int hours) {
        // The id is set to the author name, and the display text gets a prefix, so a getter that
        // read textDisplay instead of textOriginal would fail.
        return new Comment().setId(author).setSnippet(new CommentSnippet()
                .setAuthorDisplayName(author).setAuthorProfileImageUrl("img/" + author)
                .setTextDisplay("display: " + text).setTextOriginal(text)
                .setPublishedAt(new DateTime(System.currentTimeMillis() - hours * 3600000L - 60000L)));
    }

    @Test
    public void aThreadCarriesItsRepliesAndOneWithoutHasNone() {
        CommentThread thread = new CommentThread()
                .setSnippet(new CommentThreadSnippet().setTopLevelComment(comment("Anna", "<b>Great</b>", 2)).setTotalReplyCount(1L))
                .setReplies(new CommentThreadReplies().setComments(Collections.singletonList(comment("Bao", "Thanks", 1))));
        CommentItem item = new CommentItem(thread);
        assertEquals("Anna", item.getAuthorName());
        assertEquals("img/Anna", item.getAuthorProfileUrl());
        // The original text keeps its markup, and the display prefix is absent.
        assertEquals("<b>Great</b>", item.getTextOriginal());
        assertEquals("2 hours ago", item.getPublishedAt());
        assertEquals(1, item.getTotalReplyCount());
        CommentItem reply = item.getReplies().get(0);
        assertEquals("Bao", reply.getAuthorName());
        assertEquals("Thanks", reply.getTextOriginal());
        assertEquals("1 hour ago", reply.getPublishedAt());

        CommentItem alone = new CommentItem(new CommentThread()
                .setSnippet(new CommentThreadSnippet().setTopLevelComment(comment("Carlos", "Hi", 8)).setTotalReplyCount(0L)));
        assertEquals(0, alone.getTotalReplyCount());
        // A thread with no replies object gives null replies, not an empty list.
        assertNull(alone.getReplies());
    }
}
