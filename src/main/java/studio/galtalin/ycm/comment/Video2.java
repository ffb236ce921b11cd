/*
 * Read-only accessors for one video's id, text fields, BigInteger counts, a recency flag and tags;
 * AppUtils.logVideoInfo reads the id, title and view count.
 */
package studio.galtalin.ycm.comment;

import java.math.BigInteger;
import java.util.ArrayList;

/**
 * Read-only view of a video as the lists show it.
 */
public interface Video2 extends Countable {
    String getId();

    String getTitle();

    String getThumbnailUrl();

    String getDurationText();

    String getChannelName();

    String getDescription();

    BigInteger getViewCount();

    BigInteger getLikeCount();

    BigInteger getCommentCount();

    BigInteger getDislikeCount();

    boolean isRecent();

    ArrayList<String> getTags();
}
