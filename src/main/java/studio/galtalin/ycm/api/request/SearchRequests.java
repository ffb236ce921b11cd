package studio.galtalin.ycm.api.request;

import studio.galtalin.ycm.api.ResultCallback;
import studio.galtalin.ycm.api.YouTubeSearcher;
import studio.galtalin.ycm.util.Logger;

public class SearchRequests {
    private static String TAG = "SearchRequests";

    /**
     * Forwards the token and query to searchVideosByChannelId.
     */
    public static void loadSearch(String authToken, String query, ResultCallback callback) {
        Logger.logDebug(TAG, "---------- api_key: [hidden]");
        YouTubeSearcher.getInstance().searchVideosByChannelId(authToken, query, callback);
    }

    /**
     * Forwards the latitude and longitude strings to searchVideosByLocation.
     */
    public static void loadComments(String lat, String lng, ResultCallback callback) {
        Logger.logDebug(TAG, "---------- api_key: [hidden]");
        YouTubeSearcher.getInstance().searchVideosByLocation(lat, lng, callback);
    }
}
