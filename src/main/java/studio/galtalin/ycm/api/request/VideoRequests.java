/*
 * Static helper that logs a masked debug line and forwards a video id and page token to
 * YouTubeSearcher.getCommentsByVideoId.
 */
package studio.galtalin.ycm.api.request;

import studio.galtalin.ycm.api.ResultCallback;
import studio.galtalin.ycm.api.YouTubeSearcher;
import studio.galtalin.ycm.util.Logger;

public class VideoRequests {
    private static String TAG = "VideoRequests";

    public static void loadComments(String videoId, String pageToken, final ResultCallback callback) {
        Logger.logDebug(TAG, "---------- api_key: [hidden]");
        YouTubeSearcher.getInstance().getCommentsByVideoId(videoId, pageToken, callback);
    }
}
