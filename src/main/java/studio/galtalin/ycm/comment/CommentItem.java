/*
 * Turns YouTube Data API comment objects into items ready for display. A CommentThread yields a
 * top-level item that carries the thread's reply count. When the thread includes replies, that
 * item also gets one child per reply, built through the Comment constructor. A lone Comment yields
 * an item with no replies. Publish times pass through AppUtils.timeAgo at construction, so only
 * the relative text is kept.
 */
package studio.galtalin.ycm.comment;

import com.google.api.services.youtube.model.Comment;
import com.google.api.services.youtube.model.CommentThread;

import java.util.ArrayList;
import java.util.List;

import studio.galtalin.ycm.util.AppUtils;

public class CommentItem {
    String id;
    String authorName;
    String authorProfileUrl;
    String publishedAt;
    String textDisplay;
    String textOriginal;
    long totalReplyCount;
    /**
     * Null rather than empty when there are no replies, so callers of getReplies must check for
     * null.
     */
    List<CommentItem> replies;


    /**
     * Used for replies. It goes through the six-field constructor, which leaves the reply count at
     * 0 and replies null.
     */
    public CommentItem(Comment comment) {
        this(comment.getId(),
                comment.getSnippet().getAuthorDisplayName(),
                comment.getSnippet().getAuthorProfileImageUrl(),
                AppUtils.timeAgo(comment.getSnippet().getPublishedAt().toString()),
                comment.getSnippet().getTextDisplay(),
                comment.getSnippet().getTextOriginal());
    }

    public CommentItem(CommentThread commentThread) {
        Comment topLevelComment = commentThread.getSnippet().getTopLevelComment();
        id = topLevelComment.getId();
        authorName = topLevelComment.getSnippet().getAuthorDisplayName();
        authorProfileUrl = topLevelComment.getSnippet().getAuthorProfileImageUrl();
        publishedAt = AppUtils.timeAgo(topLevelComment.getSnippet().getPublishedAt().toString());
        textDisplay = topLevelComment.getSnippet().getTextDisplay();
        textOriginal = topLevelComment.getSnippet().getTextOriginal();
        // Taken from the thread snippet, independent of how many replies are attached below.
        totalReplyCount = commentThread.getSnippet().getTotalReplyCount();
        // A missing level or an empty reply list returns early and leaves replies null.
        if (commentThread.getReplies() == null || commentThread.getReplies().getComments() == null ||
                commentThread.getReplies().getComments().size() == 0) {
            return;
        }
        replies = new ArrayList<>();
        for (Comment comment : commentThread.getReplies().getComments()) {
            CommentItem reply = new CommentItem(comment);
            replies.add(reply);
        }
    }

    public CommentItem(String id, String authorName, String authorProfileUrl, String publishedAt, String textDisplay, String textOriginal) {
        this.id = id;
        this.authorName = authorName;
        this.authorProfileUrl = authorProfileUrl;
        this.publishedAt = publishedAt;
        this.textDisplay = textDisplay;
        this.textOriginal = textOriginal;
        totalReplyCount = 0;
        replies = null;
    }

    public long getTotalReplyCount() {
        return totalReplyCount;
    }

    public List<CommentItem> getReplies() {
        return replies;
    }

    public String getAuthorName() {
        return authorName;
    }

    public String getAuthorProfileUrl() {
        return authorProfileUrl;
    }

    public String getPublishedAt() {
        return publishedAt;
    }

    public String getTextOriginal() {
        return textOriginal;
    }
}
