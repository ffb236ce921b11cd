/*
 * Runs one ChannelDbHelper through insert, overwrite, notification update and delete. It then
 * closes and reopens the helper to check that the remaining row persists. fields() joins each
 * channel's stored figures into one space-separated string, in a fixed order: yesterday's views
 * and subscribers, today's views and subscribers, the three notify settings, and the last video
 * count.
 */
package studio.galtalin.ycm.util;

import com.google.api.client.util.DateTime;
import com.google.api.services.youtube.model.Channel;
import com.google.api.services.youtube.model.ChannelSnippet;
import com.google.api.services.youtube.model.ChannelStatistics;
import com.google.api.services.youtube.model.Thumbnail;
import com.google.api.services.youtube.model.ThumbnailDetails;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.math.BigInteger;
import java.util.Arrays;
import java.util.Collections;

import studio.galtalin.ycm.AppTest;
import studio.galtalin.ycm.api.model.ChannelItem;
import studio.galtalin.ycm.channel2.ChannelEntity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * The stored channels: a new channel's row, an entity saved over it, the targets, removal, and what
 * a reopened database still holds.
 */
public class ChannelDbHelperTest extends AppTest {

    @Test
    public void insertUpdateDeleteAndReadBack() {
        ChannelDbHelper db = ChannelDbHelper.getInstance(RuntimeEnvironment.getApplication());
        db.insertChannelInfo(new ChannelItem(new Channel().setId("UCb")
                .setSnippet(new ChannelSnippet().setTitle("B").setPublishedAt(new DateTime("2015-03-10T08:00:00Z"))
                        .setThumbnails(new ThumbnailDetails().setDefault(new Thumbnail().setUrl("b.jpg"))))
                .setStatistics(new ChannelStatistics().setViewCount(BigInteger.valueOf(1500))
                        .setSubscriberCount(BigInteger.valueOf(100)).setVideoCount(BigInteger.valueOf(7)))));
        db.insertChannelInfo(new ChannelItem("A", "UCa"));
        // Ids come back in insertion order.
        assertEquals(Arrays.asList("UCb", "UCa"), db.getAllChannelIds());
        assertEquals("B", db.getChannelName("UCb"));
        // A new channel built from API data stores its current statistics as today's figures and
        // -1 for yesterday's figures and for each notify setting. Here view count 1500 and
        // subscriber count 100 take the third and fourth places, and video count 7 comes last.
        assertEquals("-1 -1 1500 100 -1 -1 -1 7", fields(db.getChannelInfo("UCb")));

        // Saving an entity for a known id replaces its figures but keeps its name. The checks
        // below show how the arguments after the id map: yesterday views, yesterday subscribers,
        // today views, today subscribers, the three notify settings, last updated, then last video
        // count.
        db.insertChannelInfo(new ChannelEntity("UCb", "1500", "100", "1600", "120", "1", "5000", "-1", "123", "8"));
        assertEquals("1500 100 1600 120 1 5000 -1 8", fields(db.getChannelInfo("UCb")));
        assertEquals("123", db.getChannelInfo("UCb").getLastUpdated());
        assertEquals("B", db.getChannelName("UCb"));
        // The three values replace the new-video, subscriber and view settings in that order, so 1
        // 5000 -1 becomes -1 -1 900 and the other figures stay.
        db.updateNotificationSettings("UCb", new String[]{"-1", "-1", "900"});
        assertEquals("1500 100 1600 120 -1 -1 900 8", fields(db.getChannelInfo("UCb")));

        db.deleteChannel("UCb");
        assertNull(db.getChannelInfo("UCb"));
        // Closing and asking again makes the next checks read what the database kept after the
        // delete.
        ChannelDbHelper.closeInstance();
        db = ChannelDbHelper.getInstance(RuntimeEnvironment.getApplication());
        assertEquals(Collections.singletonList("UCa"), db.getAllChannelIds());
        assertEquals("A", db.getChannelName("UCa"));
    }

    private static String fields(ChannelEntity e) {
        return String.join(" ", e.getYesterdayViews(), e.getYesterdaySubscribers(), e.getTodayViews(),
                e.getTodaySubscribers(), e.getNotifyNewVideo(), e.getNotifySub(), e.getNotifyView(), e.getLastVideoCount());
    }
}
