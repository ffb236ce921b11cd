package studio.galtalin.ycm.api.request;

import studio.galtalin.ycm.api.ResultCallback;
import studio.galtalin.ycm.api.YouTubeSearcher;
import studio.galtalin.ycm.util.Logger;

public class SubscriptionRequests {
    private static String TAG = "SubscriptionRequests";

    /**
     * Forwards the auth token to searchVideos.
     */
    public static void loadSubscriptions(String authToken, ResultCallback callback) {
        Logger.logDebug(TAG, "---------- api_key: [hidden]");
        YouTubeSearcher.getInstance().searchVideos(authToken, callback);
    }
}
