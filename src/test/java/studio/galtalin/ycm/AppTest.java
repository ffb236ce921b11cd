package studio.galtalin.ycm;

import android.content.ClipboardManager;
import android.content.Context;
import android.os.Looper;

import com.squareup.picasso.PicassoProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.util.function.BooleanSupplier;

import studio.galtalin.ycm.api.model.ChannelItem;
import studio.galtalin.ycm.stubs.StandInServer;
import studio.galtalin.ycm.util.ChannelDbHelper;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the app's tests: one stand-in server (stubs/) for the whole run, with the app's settings
 * pointed at it; the first API key is one the stand-in marks as spent.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    static final StandInServer SERVER;

    static {
        try {
            SERVER = new StandInServer(new File("stubs/standin-data.json"));
            SERVER.start();
        } catch (IOException e) {
            throw new ExceptionInInitializerError(e);
        }
        System.setProperty("ycm.api.root", SERVER.baseUrl());
        System.setProperty("ycm.channel.page", SERVER.baseUrl() + "channel/");
        System.setProperty("ycm.suggest.url", SERVER.baseUrl() + "complete/");
        System.setProperty("ycm.api.keys", "spent-key,test-key");
    }

    @Before
    public void setUpPicasso() {
        Robolectric.setupContentProvider(PicassoProvider.class);
    }

    @After
    public void closeDatabase() {
        ChannelDbHelper.closeInstance();
    }

    /**
     * Stores channels as (title, id) pairs, as the add panel would.
     */
    public static void store(String... titlesAndIds) {
        for (int i = 0; i < titlesAndIds.length; i += 2) {
            ChannelDbHelper.getInstance(RuntimeEnvironment.getApplication())
                    .insertChannelInfo(new ChannelItem(titlesAndIds[i], titlesAndIds[i + 1]));
        }
    }

    /**
     * The clipboard's text, or null when it holds nothing.
     */
    public static String clipboard() {
        ClipboardManager cm = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        return cm.hasPrimaryClip() ? cm.getPrimaryClip().getItemAt(0).getText().toString() : null;
    }

    /**
     * Runs the main looper until the condition holds (background requests post their results
     * there), failing after 15 seconds.
     */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("condition not reached in time");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }
}
