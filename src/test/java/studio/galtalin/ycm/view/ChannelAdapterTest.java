/*
 * Fills a ChannelAdapter with three channels, B marked as removed by its owner and the others OK.
 * It then steps through the dead, live and all filters, and removes a row while the live filter is
 * on.
 */
package studio.galtalin.ycm.view;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import studio.galtalin.ycm.AppTest;
import studio.galtalin.ycm.api.model.ChannelItem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * The live / dead / all filter of the channel rows, and a row removed while a filter is on.
 */
public class ChannelAdapterTest extends AppTest {

    @Test
    public void liveDeadAllFilterAndRemovalWhileFiltered() {
        ChannelAdapter adapter = new ChannelAdapter(RuntimeEnvironment.getApplication(), null, null);
        // No filter exists yet; it is there once items have been added.
        assertNull(adapter.getFilter());
        for (String title : new String[]{"A", "B", "C"}) {
            ChannelItem item = new ChannelItem(title, "UC" + title);
            // This status text marks B dead, while "OK" keeps A and C live.
            item.setStatus(title.equals("B") ? " It was removed by its owner" : "OK");
            adapter.addItem(item);
        }
        filter(adapter, "dead", "B");
        filter(adapter, "live", "A C");
        // Position 0 is a shown row, A under the live filter. A also leaves the full list, since
        // the all filter below gives only B C.
        adapter.onItemRemoved(0);
        assertEquals("C", shown(adapter));
        filter(adapter, "all", "B C");
        filter(adapter, "dead", "B");
        // A null constraint shows every row, as all does.
        filter(adapter, null, "B C");
    }

    private static void filter(ChannelAdapter adapter, String constraint, String expected) {
        adapter.getFilter().filter(constraint);
        // Android's Filter runs away from the calling thread and publishes later, so the test
        // polls for the result.
        waitFor(() -> shown(adapter).equals(expected));
    }

    private static String shown(ChannelAdapter adapter) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            titles.add(((ChannelItem) adapter.getItem(i)).getTitle());
        }
        return String.join(" ", titles);
    }
}
