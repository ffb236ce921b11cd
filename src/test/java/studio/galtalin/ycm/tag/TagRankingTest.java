/*
 * Drives the tag ranking screen under Robolectric through its country spinner. The first test
 * picks two countries in turn. After each pick it waits for the list to fill, then checks the
 * country label, the rows, the first row's tag chips and the tags that row's copy button puts on
 * the clipboard. The second test overwrites one entry of the screen's private countryCodes array
 * by reflection and picks it. It then expects an error toast, no dialog still showing and an
 * unchanged API key. waitFor and clipboard are inherited from AppTest.
 */
package studio.galtalin.ycm.tag;

import android.os.Looper;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.apmem.tools.layouts.FlowLayout;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.List;

import studio.galtalin.ycm.AppTest;
import studio.galtalin.ycm.R;
import studio.galtalin.ycm.util.ApiKeys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** The tag ranking screen and its country spinner. */
public class TagRankingTest extends AppTest {

    /** The spinner reports a pick as on a device, from its layout, and not also straight from setSelection. */
    @BeforeClass
    public static void realSpinnerSelection() {
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
    }

    /**
     * Reads the first attached row, so it throws until the list has laid out at least one child;
     * for that reason the first wait below also checks getChildCount.
     */
    private static String firstTitle(RecyclerView list) {
        return list.getChildAt(0).<TextView>findViewById(R.id.title).getText().toString();
    }

    @Test
    public void choosingCountriesListsTheirPopularVideosWithTags() {
        TagRankingActivity screen = Robolectric.setupActivity(TagRankingActivity.class);
        // Runs the work onCreate posted to the main looper, including the spinner's first
        // selection report, before the starting state is checked.
        shadowOf(Looper.getMainLooper()).idle();
        TextView selection = screen.findViewById(R.id.tv_selection);
        RecyclerView list = screen.findViewById(R.id.recycler_view);
        Spinner spinner = screen.findViewById(R.id.spinner);
        // The spinner's own first report at start is swallowed: nothing is asked for yet.
        assertEquals("Select Country", selection.getText().toString());
        assertEquals(0, list.getAdapter().getItemCount());

        spinner.setSelection(0); // what the dropdown calls when the user picks a country
        // Both counts are needed: the adapter can hold items before the RecyclerView has attached
        // any rows, and firstTitle reads an attached row.
        waitFor(() -> list.getAdapter().getItemCount() > 0 && list.getChildCount() > 0);
        assertEquals("United States", selection.getText().toString());
        assertEquals(12, list.getAdapter().getItemCount());
        assertEquals("Cooking Pasta Carbonara at home", firstTitle(list));
        FlowLayout tags = list.getChildAt(0).findViewById(R.id.flowLayout);
        assertEquals(2, tags.getChildCount());
        // The copied text is the row's tags joined by a comma and a space, in the same order as
        // its chips.
        list.getChildAt(0).findViewById(R.id.fabCopy).performClick();
        assertEquals("easy cooking, pasta carbonara", clipboard());

        spinner.setSelection(1);
        // Waits on the first title rather than the item count, because both countries give 12
        // items and the count alone would not show that the new list has arrived.
        waitFor(() -> firstTitle(list).equals("Chicken Curry recipe"));
        assertEquals(1, spinner.getSelectedItemPosition());
        assertEquals("United Kingdom", selection.getText().toString());
        assertEquals(12, list.getAdapter().getItemCount());
        list.getChildAt(0).findViewById(R.id.fabCopy).performClick();
        assertEquals("cooking, recipe, chicken curry", clipboard());
        assertEquals(List.of("cooking", "recipe", "chicken curry"),
                KeywordIdeaTest.chips(list.getChildAt(0).findViewById(R.id.flowLayout)));
    }

    @Test
    public void aRegionTheServiceRejectsEndsTheSearchWithAnErrorAndKeepsTheKey() throws Exception {
        TagRankingActivity screen = Robolectric.setupActivity(TagRankingActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        Field codes = TagRankingActivity.class.getDeclaredField("countryCodes");
        codes.setAccessible(true);
        ((String[]) codes.get(screen))[2] = "ZZ"; // a region code the API does not know

        screen.<Spinner>findViewById(R.id.spinner).setSelection(2);
        waitFor(() -> screen.getString(R.string.error).equals(ShadowToast.getTextOfLatestToast()));
        // Checked only after the toast appears, when the error path has finished and closed the
        // dialog.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("test-key", ApiKeys.apiKey);
    }
}
