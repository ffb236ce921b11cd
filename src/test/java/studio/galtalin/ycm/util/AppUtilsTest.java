/*
 * Checks the relative age text and the thousands grouping that AppUtils produces.
 */
package studio.galtalin.ycm.util;

import com.google.api.client.util.DateTime;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.math.BigInteger;

import static org.junit.Assert.assertEquals;

/** The figures and ages the video details screen shows. */
@RunWith(RobolectricTestRunner.class)
public class AppUtilsTest {

    private static String hoursAgo(long hours) {
        // Puts the time one minute past the whole hours. For example, hoursAgo(2) is 2 h 1 min
        // back, which timeAgo must still report as 2 hours.
        return new DateTime(System.currentTimeMillis() - hours * 3600000L - 60000L).toStringRfc3339();
    }

    @Test
    public void timeAgoCountsBackFromNow() {
        assertEquals("1 hour ago", AppUtils.timeAgo(hoursAgo(1)));
        assertEquals("2 hours ago", AppUtils.timeAgo(hoursAgo(2)));
    }

    @Test
    public void formatWithSeparatorsGroupsThousands() {
        assertEquals("999", AppUtils.formatWithSeparators(BigInteger.valueOf(999)));
        // Commas go every three digits from the right; 999 is too short to get one.
        assertEquals("230,000", AppUtils.formatWithSeparators(BigInteger.valueOf(230000)));
        assertEquals("1,234,567", AppUtils.formatWithSeparators(BigInteger.valueOf(1234567)));
    }
}
