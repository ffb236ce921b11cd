/*
 * Puts an EndlessScrollListener on a RecyclerView of 20 blank rows and records the item count of
 * each onLoadMore call. Repeated drags to the end, even with a step back between them, give a
 * single call until more rows arrive. After 5 rows are added, further drags to the end give
 * exactly one more call, with 25.
 */
package studio.galtalin.ycm.view;

import android.app.Activity;
import android.os.Looper;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import studio.galtalin.ycm.comment.Countable;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The paging rule under the video and comment lists: one request per page, however often the user
 * drags at the end while it loads. (A null token ending the paging: ChannelVideosTest.)
 */
@RunWith(RobolectricTestRunner.class)
public class EndlessScrollListenerTest {

    @Test
    public void firesOncePerPageUntilTheListGrows() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        RecyclerView list = new RecyclerView(activity);
        LinearLayoutManager manager = new LinearLayoutManager(activity);
        list.setLayoutManager(manager);
        VideoAdapter adapter = new VideoAdapter(activity, null, null);
        // Lambdas returning 0 serve as rows; only their number matters here.
        adapter.setItems(Collections.nCopies(20, (Countable) () -> 0));
        list.setAdapter(adapter);
        List<Integer> pages = new ArrayList<>();
        list.addOnScrollListener(new EndlessScrollListener(manager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                pages.add(totalItemsCount);
            }
        });
        activity.setContentView(list);
        // Lays the list out so that the rows exist before any scroll.
        shadowOf(Looper.getMainLooper()).idle();

        // 100000 pixels is far past the end; the scroll stops at the last row.
        list.scrollBy(0, 100000);
        list.scrollBy(0, -50);
        list.scrollBy(0, 100000);
        assertEquals(Collections.singletonList(20), pages);

        adapter.addItems(Collections.nCopies(5, (Countable) () -> 0));
        // The new rows must be laid out before the next drag, or the listener would not see the
        // list grow.
        shadowOf(Looper.getMainLooper()).idle();
        list.scrollBy(0, 100000);
        list.scrollBy(0, 100000);
        assertEquals(java.util.Arrays.asList(20, 25), pages);
    }
}
