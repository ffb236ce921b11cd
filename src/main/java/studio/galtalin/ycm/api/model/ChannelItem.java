/*
 * Holds one channel's title, id, thumbnail, statistics, creation date text, lookup status and
 * notification settings, and serves them through the CommentInfo getters. Two constructors build a
 * placeholder, empty or with title and id, whose statistics stay null. The third copies snippet
 * and statistics from an API Channel. Setters fill in the increases, notification settings, status
 * and last-update text afterwards. isDead reads status, so an item whose status was never set
 * counts as dead.
 */
package studio.galtalin.ycm.api.model;

import com.google.api.services.youtube.model.Channel;

import java.math.BigInteger;

import studio.galtalin.ycm.comment.CommentInfo;
import studio.galtalin.ycm.util.AppUtils;

/**
 * Counters start at zero, and "-1" marks a notification setting that is off.
 */
public class ChannelItem implements CommentInfo {
    String title;
    String thumbnailUrl;
    String id;
    String description; // Ngay tao
    String status;
    BigInteger videoCount = BigInteger.ZERO;
    BigInteger viewCount;
    BigInteger subscriberCount;
    BigInteger commentCount;
    /**
     * viewIncrease and subIncrease start at zero in every constructor and change only through
     * their setters.
     */
    BigInteger viewIncrease;
    BigInteger subIncrease;
    boolean notifyEnabled;
    String notifyNewVideo;
    String notifySub;
    String notifyView;
    /**
     * Every constructor leaves this null; only setLastUpdated assigns it.
     */
    String lastUpdated;

    /**
     * The thumbnail and lastUpdated are left null as well, so their getters and the statistics
     * getters return null until something fills them.
     */
    public ChannelItem() {
        this.title = null;
        this.id = null;
        this.description = null;
        this.status = null;
        this.viewCount = null;
        this.commentCount = null;
        this.subscriberCount = null;
        this.viewIncrease = BigInteger.ZERO;
        this.subIncrease = BigInteger.ZERO;
        this.notifyEnabled = true;
        this.videoCount = BigInteger.ZERO;
        this.notifyNewVideo = "-1";
        this.notifySub = "-1";
        this.notifyView = "-1";
    }

    /**
     * Apart from title and id, the defaults match the no-argument constructor.
     */
    public ChannelItem(String title, String id) {
        this.title = title;
        this.id = id;
        this.description = null;
        this.status = null;
        this.viewCount = null;
        this.commentCount = null;
        this.subscriberCount = null;
        this.viewIncrease = BigInteger.ZERO;
        this.subIncrease = BigInteger.ZERO;
        this.notifyEnabled = true;
        this.videoCount = BigInteger.ZERO;
        this.notifyNewVideo = "-1";
        this.notifySub = "-1";
        this.notifyView = "-1";
    }

    /**
     * Built from an API Channel. This path leaves notifyEnabled false, unlike the other
     * constructors, which set it true. status and lastUpdated stay null.
     */
    public ChannelItem(Channel channel) {
        // The chained getters need the snippet, its default thumbnail and the statistics to be
        // present; if any link is null, the constructor throws a NullPointerException.
        this.title = channel.getSnippet().getTitle();
        this.id = channel.getId();
        this.thumbnailUrl = channel.getSnippet().getThumbnails().getDefault().getUrl();
        this.subscriberCount = channel.getStatistics().getSubscriberCount();
        this.commentCount = channel.getStatistics().getCommentCount();
        this.videoCount = channel.getStatistics().getVideoCount();
        // The publish date is turned into text by AppUtils.formatDate with the flag false and kept
        // in description, which the getter then returns.
        this.description = AppUtils.formatDate(channel.getSnippet().getPublishedAt().toString(), false);
        this.viewCount = channel.getStatistics().getViewCount();
        this.viewIncrease = BigInteger.ZERO;
        this.subIncrease = BigInteger.ZERO;
        this.notifyNewVideo = "-1";
        this.notifySub = "-1";
        this.notifyView = "-1";
    }

    @Override
    public String getTitle() {
        return this.title;
    }

    public void setViewIncrease(BigInteger viewIncrease) {
        this.viewIncrease = viewIncrease;
    }

    public void setNotifyNewVideo(String notifyNewVideo) {
        this.notifyNewVideo = notifyNewVideo;
    }

    public void setNotifyEnabled(boolean notifyEnabled) {
        this.notifyEnabled = notifyEnabled;
    }

    @Override
    public String getId() {
        return this.id;
    }

    public void setSubIncrease(BigInteger subIncrease) {
        this.subIncrease = subIncrease;
    }

    public void setNotifySub(String notifySub) {
        this.notifySub = notifySub;
    }

    @Override
    public String getThumbnailUrl() {
        return this.thumbnailUrl;
    }

    public void setNotifyView(String notifyView) {
        this.notifyView = notifyView;
    }

    @Override
    public BigInteger getSubscriberCount() {
        return subscriberCount;
    }

    public void setLastUpdated(String lastUpdated) {
        this.lastUpdated = lastUpdated;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    @Override
    public int count() {
        // A constant zero, whatever the channel's counters hold.
        return 0;
    }

    @Override
    public BigInteger getVideoCount() {
        return videoCount;
    }

    @Override
    public BigInteger getCommentCount() {
        return commentCount;
    }

    @Override
    public BigInteger getViewIncrease() {
        return this.viewIncrease;
    }

    @Override
    public BigInteger getSubIncrease() {
        return this.subIncrease;
    }

    @Override
    public String getDescription() {
        return this.description;
    }

    @Override
    public BigInteger getViewCount() {
        return this.viewCount;
    }

    @Override
    public String getStatus() {
        return this.status;
    }

    @Override
    public boolean isNotifyEnabled() {
        return this.notifyEnabled;
    }

    @Override
    public String getNotifyNewVideo() {
        return this.notifyNewVideo;
    }

    @Override
    public String getNotifySub() {
        return this.notifySub;
    }

    @Override
    public String getNotifyView() {
        return this.notifyView;
    }

    /**
     * Found channels carry the status "OK"; any other status is the reason the API did not find
     * it.
     */
    @Override
    public boolean isDead() {
        // Putting the literal first keeps a null status from throwing, so a freshly built item
        // with a null status reports dead.
        return !"OK".equals(this.status);
    }
}
