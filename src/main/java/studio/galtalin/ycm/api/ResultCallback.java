/*
 * Receives a request's start, a result with the next page token, an error text, or single channel
 * and video items.
 */
package studio.galtalin.ycm.api;

import studio.galtalin.ycm.api.model.ChannelItem;
import studio.galtalin.ycm.api.model.VideoItem;

public interface ResultCallback<T> {
    void onSuccess(T result, AuthToken nextPageToken);
    void onError(String error);
    void onStart();
    void onChannel(ChannelItem channel);
    void onVideo(VideoItem video);
}
