/*
 * Starts the main activity with no channels stored and checks that it opens on the add panel, with
 * the search field showing the channel-URL hint, and not on the channel list. The check runs after
 * printing a one-line summary of the main screen's title, panels, hint, switch and buttons.
 */
package studio.galtalin.ycm;

import android.view.View;
import android.widget.AutoCompleteTextView;

import androidx.appcompat.widget.SwitchCompat;

import com.google.android.material.textfield.TextInputLayout;

import org.junit.Test;
import org.robolectric.Robolectric;

import studio.galtalin.ycm.channel.ChannelManagerActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The app's start on an empty database. Also the README's start command: it prints what the
 * main screen holds.
 */
public class AppStartTest extends AppTest {

    @Test
    public void emptyDatabaseOpensOnTheAddPanel() {
        // setupActivity drives the activity through create, start, resume and visible, so isShown
        // reflects the real layout.
        ChannelManagerActivity activity = Robolectric.setupActivity(ChannelManagerActivity.class);

        View addPanel = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_add_channel).getView();
        View list = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_channel_manager).getView();
        AutoCompleteTextView input = activity.findViewById(R.id.search_channel_by_name);
        TextInputLayout inputLayout = activity.findViewById(R.id.layoutTextInput);
        SwitchCompat searchSwitch = activity.findViewById(R.id.swSearch);
        // The print runs before the assertions, so the summary still appears when one of them
        // fails.
        System.out.println("Main screen: " + activity.getSupportActionBar().getTitle()
                + " | add panel shown: " + addPanel.isShown() + " | list shown: " + list.isShown()
                + " | field hint: " + inputLayout.getHint() + " | switch: " + searchSwitch.getText()
                + " | buttons: " + activity.<android.widget.Button>findViewById(R.id.add_channel_search).getText()
                + ", " + activity.<android.widget.Button>findViewById(R.id.import_csv).getText());

        assertTrue(addPanel.isShown());
        assertFalse(list.isShown());
        assertTrue(input.isShown());
        assertEquals(activity.getString(R.string.hint_search_by_channel_url), inputLayout.getHint().toString());
        // The floating add button stays hidden while the add panel is on screen.
        assertEquals(View.GONE, activity.findViewById(R.id.fabAdd).getVisibility());
    }
}
