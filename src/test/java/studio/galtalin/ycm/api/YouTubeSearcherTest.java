/*
 * Checks two request paths of ChannelRequests through a Recorder that keeps each channel passed to
 * onSuccess and ignores every other callback. One test shows that a key refused as spent moves
 * ApiKeys to the next key and the lookup still returns its channel. The other shows that repeating
 * a lookup is answered from the cache without a server trip.
 */
package studio.galtalin.ycm.api;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import studio.galtalin.ycm.AppTest;
import studio.galtalin.ycm.api.model.ChannelItem;
import studio.galtalin.ycm.api.model.VideoItem;
import studio.galtalin.ycm.api.request.ChannelRequests;
import studio.galtalin.ycm.api.request.ResponseCache;
import studio.galtalin.ycm.util.ApiKeys;

import static org.junit.Assert.assertEquals;

public class YouTubeSearcherTest extends AppTest {

    /**
     * onError records nothing, so a failed request shows up only as waitFor timing out.
     */
    static class Recorder implements ResultCallback<ChannelItem> {
        final List<ChannelItem> results = new ArrayList<>();

        public void onSuccess(ChannelItem result, AuthToken nextPageToken) {
            results.add(result);
        }

        public void onError(String error) {
        }

        public void onStart() {
        }

        public void onChannel(ChannelItem channel) {
        }

        public void onVideo(VideoItem video) {
        }
    }

    /**
     * Sets both fields directly, bypassing checkApiKeys, so the next request goes out with
     * "spent-key".
     */
    private static void useSpentKey() {
        ApiKeys.indexKey = 0;
        ApiKeys.apiKey = "spent-key";
    }

    @Test
    public void spentKeyMovesToTheNextKeyAndTheLookupStillSucceeds() {
        new ResponseCache();
        useSpentKey();
        Recorder recorder = new Recorder();

        ChannelRequests.loadChannelByUrl("https://www.youtube.com/user/traveldiaries", recorder);
        waitFor(() -> !recorder.results.isEmpty());

        assertEquals("Travel Diaries", recorder.results.get(0).getTitle());
        // One refusal moves indexKey from 0 to (0+1)%2 = 1, which selects "test-key".
        assertEquals(1, ApiKeys.indexKey);
        assertEquals("test-key", ApiKeys.apiKey);
    }

    @Test
    public void aRepeatedLookupIsAnsweredFromTheCacheWithoutTheServer() {
        new ResponseCache();
        Recorder first = new Recorder();
        ChannelRequests.loadChannelInfo("UCquietchannel0000000001", "Quiet Channel", first);
        waitFor(() -> !first.results.isEmpty());

        // With a spent key a trip to the server would fail and move the key on.
        useSpentKey();
        Recorder second = new Recorder();
        ChannelRequests.loadChannelInfo("UCquietchannel0000000001", "Quiet Channel", second);

        // Asserted without waitFor, so the cached answer must reach the callback before
        // loadChannelInfo returns.
        assertEquals(1, second.results.size());
        assertEquals("Quiet Channel", second.results.get(0).getTitle());
        // The key is unchanged, so the spent key never reached the server.
        assertEquals("spent-key", ApiKeys.apiKey);
    }
}
