/*
 * Static entry points for channel lookups: a keyword search with a page token, a lookup by channel
 * URL, a batch by id list, and one channel's info by id and name. Each writes a debug line with
 * the key masked, then passes its arguments and callback unchanged to the shared YouTubeSearcher
 * instance.
 */
package studio.galtalin.ycm.api.request;

import java.util.List;

import studio.galtalin.ycm.api.ResultCallback;
import studio.galtalin.ycm.api.YouTubeSearcher;
import studio.galtalin.ycm.util.Logger;

public class ChannelRequests {
    private static String TAG = "ChannelRequests";

    public static void searchChannels(String keyword, String pageToken, ResultCallback callback) {
        Logger.logDebug(TAG, "---------- api_key: [hidden]");
        YouTubeSearcher.getInstance().searchChannelsByKey(keyword, pageToken, callback);
    }

    public static void loadChannelByUrl(String channelUrl, ResultCallback callback) {
        Logger.logDebug(TAG, "---------- api_key: [hidden]");
        YouTubeSearcher.getInstance().searchChannelByUrl(channelUrl, callback);
    }

    public static void loadChannels(List<String> listChannelId, ResultCallback callback) {
        Logger.logDebug(TAG, "---------- api_key: [hidden]");
        YouTubeSearcher.getInstance().searchMultiChannels(listChannelId, callback);
    }

    public static void loadChannelInfo(String channelId, String channelName, ResultCallback callback) {
        Logger.logDebug(TAG, "---------- api_key: [hidden]");
        YouTubeSearcher.getInstance().getChannelInfoById(channelId, channelName, callback);
    }
}
