package studio.galtalin.ycm.api.model;

import com.google.api.services.youtube.model.Channel;

import java.math.BigInteger;

import studio.galtalin.ycm.comment.CommentInfo;
import studio.galtalin.ycm.util.AppUtils;

/**
 * Counters start at zero, and "-1" marks that no last video, comment or comment time has been
 * recorded yet.
 */
public class ChannelItem implements CommentInfo {
    String title;
    String thumbnailUrl;
    String id;
    String description; // Ngay tao
    String customUrl;
    BigInteger videoCount = new BigInteger("0");
    BigInteger viewCount;
    BigInteger subscriberCount;
    BigInteger commentCount;
    BigInteger newVideoCount;
    BigInteger newCommentCount;
    boolean notifyEnabled;
    String lastVideoId;
    String lastCommentId;
    String lastCommentTime;
    String bannerUrl;

    public ChannelItem() {
        this.title = null;
        this.id = null;
        this.description = null;
        this.customUrl = null;
        this.viewCount = null;
        this.commentCount = null;
        this.subscriberCount = null;
        this.newVideoCount = new BigInteger("0");
        this.newCommentCount = new BigInteger("0");
        this.notifyEnabled = true;
        this.videoCount = new BigInteger("0");
        this.lastVideoId = "-1";
        this.lastCommentId = "-1";
        this.lastCommentTime = "-1";
    }

    public ChannelItem(String title, String id) {
        this.title = title;
        this.id = id;
        this.description = null;
        this.customUrl = null;
        this.viewCount = null;
        this.commentCount = null;
        this.subscriberCount = null;
        this.newVideoCount = new BigInteger("0");
        this.newCommentCount = new BigInteger("0");
        this.notifyEnabled = true;
        this.videoCount = new BigInteger("0");
        this.lastVideoId = "-1";
        this.lastCommentId = "-1";
        this.lastCommentTime = "-1";
    }

    /**
     * Built from an API Channel. This path leaves notifyEnabled false, unlike the other
     * constructors, which set it true. customUrl and bannerUrl stay null.
     */
    public ChannelItem(Channel channel) {
        this.title = channel.getSnippet().getTitle();
        this.id = channel.getId();
        this.thumbnailUrl = channel.getSnippet().getThumbnails().getDefault().getUrl();
        this.subscriberCount = channel.getStatistics().getSubscriberCount();
        this.commentCount = channel.getStatistics().getCommentCount();
        this.videoCount = channel.getStatistics().getVideoCount();
        // description holds a formatted date string, not channel text.
        this.description = AppUtils.formatDate(channel.getSnippet().getPublishedAt().toString(), false);
        this.viewCount = channel.getStatistics().getViewCount();
        this.newVideoCount = new BigInteger("0");
        this.newCommentCount = new BigInteger("0");
        this.lastVideoId = "-1";
        this.lastCommentId = "-1";
        this.lastCommentTime = "-1";
    }

    @Override
    public String getTitle() {
        return this.title;
    }

    public void setNewVideoCount(BigInteger newVideoCount) {
        this.newVideoCount = newVideoCount;
    }

    public void setLastVideoId(String lastVideoId) {
        this.lastVideoId = lastVideoId;
    }

    public void setNotifyEnabled(boolean notifyEnabled) {
        this.notifyEnabled = notifyEnabled;
    }

    @Override
    public String getId() {
        return this.id;
    }

    public void setNewCommentCount(BigInteger newCommentCount) {
        this.newCommentCount = newCommentCount;
    }

    public void setLastCommentId(String lastCommentId) {
        this.lastCommentId = lastCommentId;
    }

    @Override
    public String getThumbnailUrl() {
        return this.thumbnailUrl;
    }

    public void setLastCommentTime(String lastCommentTime) {
        this.lastCommentTime = lastCommentTime;
    }

    @Override
    public BigInteger getSubscriberCount() {
        return subscriberCount;
    }

    public void setBannerUrl(String bannerUrl) {
        this.bannerUrl = bannerUrl;
    }

    public void setCustomUrl(String customUrl) {
        this.customUrl = customUrl;
    }

    /**
     * Always 0 for a channel.
     */
    @Override
    public int count() {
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
    public BigInteger getNewVideoCount() {
        return this.newVideoCount;
    }

    @Override
    public BigInteger getNewCommentCount() {
        return this.newCommentCount;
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
    public String getCustomUrl() {
        return this.customUrl;
    }

    @Override
    public boolean isNotifyEnabled() {
        return this.notifyEnabled;
    }

    @Override
    public String getLastVideoId() {
        return this.lastVideoId;
    }

    @Override
    public String getLastCommentId() {
        return this.lastCommentId;
    }

    @Override
    public String getLastCommentTime() {
        return this.lastCommentTime;
    }

    /**
     * Found channels carry the status "OK" in customUrl; any other status is the reason the API
     * did not find it.
     */
    @Override
    public boolean isDead() {
        return !"OK".equals(this.customUrl);
    }
}
