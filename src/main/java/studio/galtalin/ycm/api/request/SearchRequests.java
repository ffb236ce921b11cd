package studio.galtalin.ycm.api.request;

import studio.galtalin.ycm.api.ResultCallback;
import studio.galtalin.ycm.api.YouTubeSearcher;
import studio.galtalin.ycm.util.Logger;

public class SearchRequests {
    private static String TAG = "SearchRequests";

    /**
     * Forwards the channel id and page token to searchVideosByChannelId.
     */
    public static void loadChannelVideos(String channelId, String pageToken, ResultCallback callback) {
        Logger.logDebug(TAG, "---------- api_key: [hidden]");
        YouTubeSearcher.getInstance().searchVideosByChannelId(channelId, pageToken, callback);
    }

    /**
     * Forwards the region code and page token to searchVideosByLocation.
     */
    public static void loadPopularVideos(String regionCode, String pageToken, ResultCallback callback) {
        Logger.logDebug(TAG, "---------- api_key: [hidden]");
        YouTubeSearcher.getInstance().searchVideosByLocation(regionCode, pageToken, callback);
    }
}
