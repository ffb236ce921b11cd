/*
 * Checks that setItems replaces the video adapter's rows while addItems appends a page after them.
 */
package studio.galtalin.ycm.view;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import studio.galtalin.ycm.comment.Countable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

/** The video list's pages: a later page goes after the shown videos, a first page replaces them. */
@RunWith(RobolectricTestRunner.class)
public class VideoAdapterTest {

    @Test
    public void addItemsAppendsAPageAndSetItemsReplacesTheList() {
        // Three separate lambda expressions give three distinct objects, so assertSame can tell
        // them apart.
        Countable a = () -> 0, b = () -> 0, c = () -> 0;
        VideoAdapter adapter = new VideoAdapter(RuntimeEnvironment.getApplication(), null, null);

        adapter.setItems(Arrays.asList(a, b));
        adapter.addItems(Arrays.asList(c));
        assertEquals(3, adapter.getItemCount());
        assertSame(a, adapter.getItem(0));
        assertSame(c, adapter.getItem(2));

        adapter.setItems(Arrays.asList(c));
        assertEquals(1, adapter.getItemCount());
        assertSame(c, adapter.getItem(0));
    }
}
