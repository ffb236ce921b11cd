/*
 * Covers the keyword screen and the two result screens it launches. With the switch off, a
 * non-empty keyword starts SimilarTagActivity; with it on, it starts VideoTagActivity. Results are
 * read back as chip texts from a FlowLayout, and the copy button's clipboard text joins them with
 * ", ". Other tests check the hint text, an empty result, a failing service reached by swapping
 * RetrofitClient's static Retrofit instance through reflection, and decodeUnicode.
 */
package studio.galtalin.ycm.tag;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.textfield.TextInputLayout;

import org.apmem.tools.layouts.FlowLayout;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import me.relex.circleindicator.CircleIndicator;
import retrofit2.Retrofit;
import studio.galtalin.ycm.AppTest;
import studio.galtalin.ycm.R;
import studio.galtalin.ycm.channel.ChannelManagerActivity;
import studio.galtalin.ycm.net.RetrofitClient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The keyword screen and the two result screens it opens. */
public class KeywordIdeaTest extends AppTest {

    static List<String> chips(FlowLayout layout) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < layout.getChildCount(); i++) {
            // Reads the chips in child order and assumes every child is a TextView.
            texts.add(((TextView) layout.getChildAt(i)).getText().toString());
        }
        return texts;
    }

    /** Types the keyword, sets the switch and presses search; returns the intent it started. */
    private static Intent search(KeywordIdeaActivity screen, String keyword, boolean videoTags) {
        screen.<SwitchCompat>findViewById(R.id.swSearch).setChecked(videoTags);
        screen.<EditText>findViewById(R.id.edInput).setText(keyword);
        screen.findViewById(R.id.btnSearch).performClick();
        // Returns null when the press starts no activity, as it does for an empty keyword.
        return shadowOf(screen).getNextStartedActivity();
    }

    @Test
    public void similarKeywordsFromTheMenuShowChipsAndCopyThem() {
        ChannelManagerActivity main = Robolectric.setupActivity(ChannelManagerActivity.class);
        shadowOf(main).clickMenuItem(R.id.tag_suggestion);
        Intent opened = shadowOf(main).getNextStartedActivity();
        // The keyword screen is built from the intent the menu started, so it receives whatever
        // extras the menu set.
        KeywordIdeaActivity screen = Robolectric.buildActivity(KeywordIdeaActivity.class, opened).setup().get();

        assertNull(search(screen, "", false));
        Intent next = search(screen, "cooking", false);
        assertEquals(SimilarTagActivity.class.getName(), next.getComponent().getClassName());
        SimilarTagActivity similar = Robolectric.buildActivity(SimilarTagActivity.class, next).setup().get();
        FlowLayout flow = similar.findViewById(R.id.flowLayout);
        waitFor(() -> flow.getChildCount() > 0);

        // A suggestion with a non-ASCII letter keeps that letter both in its chip and in the
        // copied text.
        assertEquals(List.of("cooking pasta", "cooking for beginners", "cooking café"), chips(flow));
        similar.findViewById(R.id.fabCopy).performClick();
        assertEquals("cooking pasta, cooking for beginners, cooking café", clipboard());
    }

    @Test
    public void videoTagsShowOnePagePerTopVideoAndCopyTheShownPage() {
        KeywordIdeaActivity screen = Robolectric.setupActivity(KeywordIdeaActivity.class);
        Intent next = search(screen, "cooking", true);
        assertEquals(VideoTagActivity.class.getName(), next.getComponent().getClassName());
        ActivityController<VideoTagActivity> controller = Robolectric.buildActivity(VideoTagActivity.class, next).setup();
        VideoTagActivity videos = controller.get();
        ViewPager pager = videos.findViewById(R.id.viewPager);
        waitFor(() -> pager.getAdapter().getCount() > 0);
        shadowOf(android.os.Looper.getMainLooper()).idle();

        List<String> titles = new ArrayList<>();
        List<List<String>> tags = new ArrayList<>();
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            // instantiateItem returns each page's fragment, giving access to its title and chips
            // without swiping to it.
            Fragment page = (Fragment) pager.getAdapter().instantiateItem(pager, i);
            titles.add(page.getView().<TextView>findViewById(R.id.tvTitle).getText().toString());
            tags.add(chips(page.getView().findViewById(R.id.flowLayout)));
        }
        assertEquals(List.of("Pancakes: quick cooking for breakfast", "Lasagna recipe", "Ramen recipe",
                "Cooking Brownies at home", "Cooking Vegetable Soup at home"), titles);
        // The first video has no tags, so its page has no chips.
        assertEquals(List.of(), tags.get(0));
        assertEquals(List.of("cooking", "recipe", "lasagna"), tags.get(1));
        // The indicator has one dot per page: five pages give five children.
        assertEquals(5, videos.<CircleIndicator>findViewById(R.id.circleIndicator).getChildCount());

        // Page index 3 is the fourth video, so copy takes that page's tags rather than the first
        // page's.
        pager.setCurrentItem(3);
        videos.findViewById(R.id.fabCopy).performClick();
        assertEquals("easy cooking, brownies", clipboard());

        // Recreated (turned, say): the copy button still copies the page that shows.
        VideoTagActivity again = controller.recreate().get();
        ViewPager shown = again.findViewById(R.id.viewPager);
        waitFor(() -> shown.getAdapter().getCount() > 0);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // After recreation the pages are rebuilt, and copy must follow the current page, here
        // index 1.
        shown.setCurrentItem(1);
        again.findViewById(R.id.fabCopy).performClick();
        assertEquals("cooking, recipe, lasagna", clipboard());
    }

    @Test
    public void hintFollowsTheSwitchAndAnUnknownKeywordShowsNoResult() {
        KeywordIdeaActivity screen = Robolectric.setupActivity(KeywordIdeaActivity.class);
        TextInputLayout input = screen.findViewById(R.id.layoutTextInput);
        SwitchCompat sw = screen.findViewById(R.id.swSearch);
        sw.setChecked(true);
        assertEquals(screen.getString(R.string.search_video_tags), input.getHint().toString());
        sw.setChecked(false);
        assertEquals(screen.getString(R.string.search_similar_keys), input.getHint().toString());

        Intent next = search(screen, "zzqx", false);
        SimilarTagActivity similar = Robolectric.buildActivity(SimilarTagActivity.class, next).setup().get();
        // The toast appears only after the response arrives, so the test waits for it instead of
        // asserting at once.
        waitFor(() -> screen.getString(R.string.no_result).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, similar.<FlowLayout>findViewById(R.id.flowLayout).getChildCount());
        similar.findViewById(R.id.fabCopy).performClick();
        // Copying with no chips shows the no-result toast again and gives no clipboard text to
        // check.
        assertEquals(screen.getString(R.string.no_result), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aFailingSuggestionServiceShowsTheErrorToast() throws Exception {
        // RetrofitClient keeps its Retrofit instance in a private static field, reached here by
        // reflection.
        Field client = RetrofitClient.class.getDeclaredField("retrofit");
        client.setAccessible(true);
        // The stand-in answers 404 outside the paths it serves.
        client.set(null, new Retrofit.Builder().baseUrl(System.getProperty("ycm.api.root") + "gone/").build());
        try {
            Intent next = search(Robolectric.setupActivity(KeywordIdeaActivity.class), "cooking", false);
            SimilarTagActivity similar = Robolectric.buildActivity(SimilarTagActivity.class, next).setup().get();
            waitFor(() -> similar.getString(R.string.error).equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            // Clears the field whatever the outcome, so the broken client does not remain for
            // later tests.
            client.set(null, null);
        }
    }

    @Test
    public void decodeUnicodeTurnsEscapesIntoCharacters() {
        // The activity is only constructed, not set up, since decodeUnicode needs no views.
        SimilarTagActivity similar = Robolectric.buildActivity(SimilarTagActivity.class).get();
        assertEquals("café Ab \\u12", similar.decodeUnicode("caf\\u00e9 \\u0041b \\u12"));
    }
}
