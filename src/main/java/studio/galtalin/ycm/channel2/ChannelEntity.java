/*
 * Mutable holder for one channel's stored figures and notification settings, all kept as strings,
 * so any numeric use needs parsing by the caller. The single constructor sets every field.
 * channelId and notifyNewVideo have getters only, while the other eight fields can also be
 * replaced through setters.
 */
package studio.galtalin.ycm.channel2;

public class ChannelEntity {
    /**
     * Identifies the channel. With no setter, it cannot change after construction.
     */
    private String channelId;
    /**
     * Yesterday and today each hold a views value and a subscribers value as text. Nothing in this
     * class compares them or parses them.
     */
    private String yesterdayViews;
    private String yesterdaySubscribers;
    private String todayViews;
    private String todaySubscribers;
    /**
     * The three notify fields hold settings as strings, and this class gives their values no
     * meaning. notifyNewVideo is the only one of them without a setter.
     */
    private String notifyNewVideo;
    private String notifySub;
    private String notifyView;
    /**
     * lastUpdated and lastVideoCount are plain strings, and no format is enforced here.
     */
    private String lastUpdated;
    private String lastVideoCount;

    /**
     * Argument order must match the field order listed here, since all are strings and a swap is
     * not caught by the compiler.
     */
    public ChannelEntity(String channelId, String yesterdayViews, String yesterdaySubscribers, String todayViews, String todaySubscribers, String notifyNewVideo, String notifySub, String notifyView, String lastUpdated, String lastVideoCount) {
        this.channelId = channelId;
        this.yesterdayViews = yesterdayViews;
        this.yesterdaySubscribers = yesterdaySubscribers;
        this.todayViews = todayViews;
        this.todaySubscribers = todaySubscribers;
        this.notifyNewVideo = notifyNewVideo;
        this.notifySub = notifySub;
        this.notifyView = notifyView;
        this.lastUpdated = lastUpdated;
        this.lastVideoCount = lastVideoCount;
    }

    public String getNotifyNewVideo() {
        return notifyNewVideo;
    }

    /**
     * Like every setter in this class, it assigns without validation, so null or non-numeric text
     * is stored as given.
     */
    public void setNotifySub(String notifySub) {
        this.notifySub = notifySub;
    }

    public String getNotifySub() {
        return notifySub;
    }

    public void setNotifyView(String notifyView) {
        this.notifyView = notifyView;
    }

    public String getNotifyView() {
        return notifyView;
    }

    public void setYesterdayViews(String yesterdayViews) {
        this.yesterdayViews = yesterdayViews;
    }

    public String getChannelId() {
        return channelId;
    }

    public void setYesterdaySubscribers(String yesterdaySubscribers) {
        this.yesterdaySubscribers = yesterdaySubscribers;
    }

    public String getYesterdayViews() {
        return yesterdayViews;
    }

    public void setTodayViews(String todayViews) {
        this.todayViews = todayViews;
    }

    public String getYesterdaySubscribers() {
        return yesterdaySubscribers;
    }

    public void setTodaySubscribers(String todaySubscribers) {
        this.todaySubscribers = todaySubscribers;
    }

    public String getTodayViews() {
        return todayViews;
    }

    public void setLastUpdated(String lastUpdated) {
        this.lastUpdated = lastUpdated;
    }

    public String getTodaySubscribers() {
        return todaySubscribers;
    }

    public void setLastVideoCount(String lastVideoCount) {
        this.lastVideoCount = lastVideoCount;
    }

    public String getLastUpdated() {
        return lastUpdated;
    }

    public String getLastVideoCount() {
        return lastVideoCount;
    }

    /**
     * The last video count is left out of this text, and the keys use column-style names rather
     * than the field names.
     */
    @Override
    public String toString() {
        return "ChannelDbEntity{" +
                "YCM_CHANNEL_ID='" + channelId + '\'' +
                ", YCM_YESTERDAY_VIEW='" + yesterdayViews + '\'' +
                ", YCM_YESTERDAY_SUBCRIBE='" + yesterdaySubscribers + '\'' +
                ", YCM_TODAY_VIEW='" + todayViews + '\'' +
                ", YCM_TODAY_SUBCRIBE='" + todaySubscribers + '\'' +
                ", YCM_NOTIFY_NEWVIDEO='" + notifyNewVideo + '\'' +
                ", YCM_NOTIFY_SUB='" + notifySub + '\'' +
                ", YCM_NOTIFY_VIEW='" + notifyView + '\'' +
                ", YCM_LAST_UPDATED='" + lastUpdated +
                '}';
    }
}
