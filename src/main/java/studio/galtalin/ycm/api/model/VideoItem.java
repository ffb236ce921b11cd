/*
 * Copies one video's title, id, thumbnail, formatted publish date, counts, tags and category from
 * an API Video, and serves them through the Video2 getters. Only note and watched change after
 * construction, through their setters. The constructor never sets durationText or channelName, so
 * they stay an empty string and null.
 */
package studio.galtalin.ycm.api.model;

import android.util.Log;

import com.google.api.services.youtube.model.Video;

import java.io.Serializable;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

import studio.galtalin.ycm.comment.Video2;
import studio.galtalin.ycm.util.AppUtils;

public class VideoItem implements Serializable, Video2 {
    String title;
    String id;
    String description;
    String durationText = "";
    String channelName;
    String thumbnailUrl;
    BigInteger viewCount;
    BigInteger dislikeCount;
    BigInteger commentCount;
    BigInteger likeCount;
    boolean recent;
    String note;
    boolean watched;
    /**
     * Never null after construction; it is empty when the API gives no tags.
     */
    ArrayList<String> tags;
    String categoryId;

    public VideoItem(Video video) {
        this.title = video.getSnippet().getTitle();
        this.id = video.getId();
        this.thumbnailUrl = video.getSnippet().getThumbnails().getDefault().getUrl();
        // Unlike ChannelItem, the publish date is formatted with the flag true, and the text lands
        // in description.
        this.description = AppUtils.formatDate(video.getSnippet().getPublishedAt().toString(), true);
        this.viewCount = video.getStatistics().getViewCount();
        this.likeCount = video.getStatistics().getLikeCount();
        this.commentCount = video.getStatistics().getCommentCount();
        this.dislikeCount = video.getStatistics().getDislikeCount();
        // Published within the last 48 hours
        this.recent = (System.currentTimeMillis() - video.getSnippet().getPublishedAt().getValue() < 172800000L);
        this.tags = new ArrayList<>();
        List<String> tags_list = video.getSnippet().getTags();
        // When the API returns null or an empty tag list, this.tags stays the empty list created
        // above. Each copied tag is also written to the debug log.
        if ((tags_list != null) && (tags_list.size() > 0)) {
            for (int i = 0; i < tags_list.size(); i++) {
                this.tags.add(tags_list.get(i));
                Log.d("devuser", "TAGS : " + tags_list.get(i));
            }
        }
        this.categoryId = video.getSnippet().getCategoryId();
    }

    @Override
    public int count() {
        // Always zero, independent of the stored counts.
        return 0;
    }

    @Override
    public String getId() {
        return this.id;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setWatched(boolean watched) {
        this.watched = watched;
    }

    @Override
    public String getTitle() {
        return this.title;
    }

    @Override
    public String getThumbnailUrl() {
        return this.thumbnailUrl;
    }

    @Override
    public String getDurationText() {
        return this.durationText;
    }

    @Override
    public String getChannelName() {
        return this.channelName;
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
    public BigInteger getLikeCount() {
        return this.likeCount;
    }

    @Override
    public BigInteger getCommentCount() {
        return this.commentCount;
    }

    @Override
    public BigInteger getDislikeCount() {
        return this.dislikeCount;
    }

    @Override
    public boolean isRecent() {
        return this.recent;
    }

    @Override
    public ArrayList<String> getTags() {
        // Returns the item's own list, so a caller that changes it also changes this VideoItem.
        return this.tags;
    }

    public String getNote() {
        return note;
    }

    public boolean isWatched() {
        return watched;
    }
}
