package studio.galtalin.ycm.comment;

import java.math.BigInteger;

/**
 * Read-only view of a comment with counts as BigInteger so large values do not overflow.
 */
public interface CommentInfo extends Countable {
    String getAuthorName();

    String getId();

    String getAuthorProfileUrl();

    BigInteger getLikeCount();

    int getIndex();

    BigInteger getViewCount();

    BigInteger getDurationSeconds();

    BigInteger getPublishedTime();

    String getThumbnailUrl();

    BigInteger getReplyTotal();

    String getVideoTitle();

    boolean isPinned();

    String getDescription();

    String getChannelUrl();

    String getLanguage();
}
