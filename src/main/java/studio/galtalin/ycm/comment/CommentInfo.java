package studio.galtalin.ycm.comment;

import java.math.BigInteger;

/**
 * Read-only view of a channel row with counts as BigInteger so large values do not overflow.
 */
public interface CommentInfo extends Countable {
    String getTitle();

    String getId();

    String getThumbnailUrl();

    BigInteger getSubscriberCount();

    BigInteger getVideoCount();

    BigInteger getCommentCount();

    BigInteger getViewIncrease();

    BigInteger getSubIncrease();

    String getDescription();

    BigInteger getViewCount();

    String getStatus();

    boolean isNotifyEnabled();

    String getNotifyNewVideo();

    String getNotifySub();

    String getNotifyView();

    boolean isDead();
}
