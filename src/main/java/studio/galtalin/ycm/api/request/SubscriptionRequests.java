/*
 * Static helper that logs a masked debug line and passes a keyword and its callback to
 * YouTubeSearcher.searchVideos.
 */
package studio.galtalin.ycm.api.request;

import studio.galtalin.ycm.api.ResultCallback;
import studio.galtalin.ycm.api.YouTubeSearcher;
import studio.galtalin.ycm.util.Logger;

public class SubscriptionRequests {
    private static String TAG = "SubscriptionRequests";

    /**
     * Forwards the keyword to searchVideos.
     */
    public static void searchVideos(String keyword, ResultCallback callback) {
        Logger.logDebug(TAG, "---------- api_key: [hidden]");
        YouTubeSearcher.getInstance().searchVideos(keyword, callback);
    }
}
