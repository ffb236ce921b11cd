/*
 * Hosts the channel screens in one activity: a list fragment and an add-channel panel, both found
 * by container id, are swapped by show and hide, while search-result and channel-detail fragments
 * are added on top under their class-name tags. Callbacks from those fragments drive the flow: a
 * search adds the result fragment, a chosen channel is stored through the list fragment, and a
 * finished search or closed detail restores either the list or the add panel depending on whether
 * the database holds any channel. currentFragment records which fragment a newly added one must
 * hide. onCreate also starts the daily update, arms a one-shot alarm, and opens a channel's detail
 * view when launched from a notification, as onNewIntent does for later taps.
 */
package studio.galtalin.ycm.channel;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import studio.galtalin.ycm.BaseActivity;
import studio.galtalin.ycm.R;
import studio.galtalin.ycm.Selectable;
import studio.galtalin.ycm.comment.CommentInfo;
import studio.galtalin.ycm.comment.Video2;
import studio.galtalin.ycm.receiver.AlarmReceiver;
import studio.galtalin.ycm.tag.KeywordIdeaActivity;
import studio.galtalin.ycm.util.AppUtils;
import studio.galtalin.ycm.util.ChannelDbHelper;
import studio.galtalin.ycm.util.Logger;

public class ChannelManagerActivity extends BaseActivity implements
        AddChannelFragment.ChannelSearchListener, ChannelManagerFragment.ChannelActionListener, ChannelDetailFragment.ChannelDetailListener, SearchChannelFragment.SearchChannelListener {
    /**
     * Set to this activity in onCreate and cleared in onDestroy; the dialogs and the package-name
     * lookup in rateApp read it, so they must run between those two calls.
     */
    private Context context;

    boolean isPaused = false;
    private boolean isReady = false;
    private FragmentManager fragmentManager;
    /**
     * The fragment the activity treats as on screen; each newly added fragment hides it.
     * setAddChannelPanelVisible and onSearch assign it, but adding a detail fragment does not.
     */
    private Fragment currentFragment = null;
    /**
     * Shared database helper taken in onCreate; hasChannels reads it, so it must be assigned
     * before the first setAddChannelPanelVisible(!hasChannels()) call, and it is released in
     * onDestroy.
     */
    private ChannelDbHelper channelRepository;
    /**
     * Read from shared preferences in onCreate; both flags default to false when the key is
     * absent.
     */
    private boolean showVote = false;
    private boolean showOtherApp = false;

    /**
     * Arms a single wake-up broadcast to AlarmReceiver 15 minutes after the current clock time (15
     * * 60 * 1000 = 900000 ms).
     */
    private void scheduleAlarm(Context context) {
        AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        Intent intent = new Intent(context, AlarmReceiver.class);
        // Request code 100 with the same intent matches the PendingIntent of any earlier call, so
        // the cancel below removes that alarm and repeated calls leave one pending alarm.
        PendingIntent alarmIntent = PendingIntent.getBroadcast(context, 100, intent, 0);
        Calendar calendar = Calendar.getInstance();
        Long time = calendar.getTimeInMillis() + 15 * 60 * 1000L;
        SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.getDefault());

        // The logged string is the moment of scheduling taken from the calendar; the fire time is
        // held in time.
        String strDate = formatter.format(calendar.getTime());
        Logger.logDebug(tag, "Set ic_alarm date: " + strDate);

        alarmMgr.cancel(alarmIntent);
        // From API 19 on, set may be deferred by the system, so setExact is used there; below that
        // level set keeps the requested time.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            alarmMgr.setExact(AlarmManager.RTC_WAKEUP, time, alarmIntent);
        } else {
            alarmMgr.set(AlarmManager.RTC_WAKEUP, time, alarmIntent);
        }
    }

    /**
     * Adds a detail fragment for the channel over the current one unless a detail fragment already
     * exists under its tag, so a second notification tap while one is open does nothing. The add
     * button is hidden; onDone restores it through setAddChannelPanelVisible.
     */
    private void showChannelVideos(String channelId) {
        boolean channelShowing = fragmentManager.findFragmentByTag(ChannelDetailFragment.class.getSimpleName()) != null;

        if (!channelShowing) {
            ChannelDetailFragment fragment = ChannelDetailFragment.newInstance(channelId);
            fragment.setListener(this);

            FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.add(R.id.channel_manager_content, fragment, ChannelDetailFragment.class.getSimpleName());

            if (currentFragment != null) {
                ft.hide(currentFragment);
            }
            ft.commit();
            findViewById(R.id.fabAdd).setVisibility(View.GONE);

        }
    }

    /**
     * Toggles panel and list in one transaction: true shows the panel and hides the list and the
     * add button, false does the reverse, and whichever is shown becomes currentFragment. Both are
     * looked up by container id, so the layout from setContentView must be in place.
     */
    private void setAddChannelPanelVisible(boolean visible) {
        FragmentTransaction ft = fragmentManager.beginTransaction();
        Fragment fragment = fragmentManager.findFragmentById(R.id.fragment_add_channel);
        if (fragment != null && fragment instanceof AddChannelFragment) {
            ((AddChannelFragment) fragment).setListener(this);
            if (visible) {
                currentFragment = fragment;
                ft.show(fragment);
            } else {
                ft.hide(fragment);
            }
        }
        findViewById(R.id.fabAdd).setVisibility(visible ? View.GONE : View.VISIBLE);

        // The list is toggled opposite to the panel in the same transaction.
        fragment = fragmentManager.findFragmentById(R.id.fragment_channel_manager);
        if (visible) {
            ft.hide(fragment);
        } else {
            currentFragment = fragment;
            ft.show(fragment);
        }

        ft.commit();
    }

    /**
     * Tries the YouTube app's vnd.youtube scheme first and, when no activity handles it, opens the
     * web watch page for the same id.
     */
    private void openYoutubeVideo(String youtubeId) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:" + youtubeId));
        Intent intentW = new Intent(Intent.ACTION_VIEW,
                Uri.parse("http://www.youtube.com/watch?v=" + youtubeId));
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException ex) {
            startActivity(intentW);
        }
    }

    /**
     * Delegates to the list fragment, which stores the channel and updates its adapter and
     * counters; the instanceof check is also false when no fragment is found.
     */
    private void addChannel(CommentInfo selectedChannel) {
        Fragment fragment = fragmentManager.findFragmentById(R.id.fragment_channel_manager);
        if (fragment instanceof ChannelManagerFragment) {
            ((ChannelManagerFragment) fragment).addChannel(selectedChannel);
        }
    }

    /**
     * True when the database holds at least one channel id; this decides between showing the list
     * and the add panel.
     */
    private boolean hasChannels() {
        return channelRepository.getAllChannelIds().size() > 0;
    }
    /**
     * Opens a store listing through the market scheme and, when no store app handles it, the same
     * listing on the Play Store website.
     */
    private void openTubeProPage() {
        Uri uri = Uri.parse("market://details?id=com.tubepro.creatorlite");
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        // These flags launch the store outside this activity's history, so returning leaves this
        // screen as it was.
        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                Intent.FLAG_ACTIVITY_MULTIPLE_TASK |
                Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        try {
            startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=com.tubepro.creatorlite")));
        }
    }

    /**
     * Same market-then-web fallback as openTubeProPage, pointed at this app's own package name.
     */
    private void rateApp() {
        Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                Intent.FLAG_ACTIVITY_MULTIPLE_TASK |
                Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        Logger.logDebug(tag, "package Name  :" + context.getPackageName());
        try {
            startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=" + context.getPackageName())));
        }
    }

    private void showAboutDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("About Deverloper");
        builder.setMessage(context.getResources().getString(R.string.about_mess));
        final Dialog dialog = builder.create();
        // Touching outside the dialog dismisses it.
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     * The buttons are wired after show(); each one dismisses the same dialog.
     */
    private void showInstallProDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        View dialogView = inflater.inflate(R.layout.dialog_install_pro, null);
        Button agree = dialogView.findViewById(R.id.agree);
        Button cancel = dialogView.findViewById(R.id.dismiss);
        Button watch = dialogView.findViewById(R.id.watch);
        builder.setView(dialogView);
        final Dialog dialog = builder.create();
        dialog.show();
        agree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Agree opens the pro package in the store with the market-then-web fallback, then
                // dismisses the dialog.
                Uri uri = Uri.parse("market://details?id=studio.galtalin.ycmpro");
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                        Intent.FLAG_ACTIVITY_MULTIPLE_TASK |
                        Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                try {
                    startActivity(goToMarket);
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/details?id=studio.galtalin.ycmpro")));

                }
                dialog.dismiss();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        watch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Watch dismisses first, then opens a fixed video id with the same app-then-web
                // fallback as openYoutubeVideo.
                dialog.dismiss();
                String urlYoutube = "8e363s04FlY";

                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:" + urlYoutube));
                Intent intentW = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("http://www.youtube.com/watch?v=" + urlYoutube));
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException ex) {
                    startActivity(intentW);
                }
            }
        });
    }

    /**
     * An import request from the add panel only leads to the install-pro dialog.
     */
    @Override
    public void onImportRequested() {
        showInstallProDialog();
    }

    /**
     * Adds a result fragment for the query over the current one; if one already exists under its
     * tag, the new query is dropped. The result fragment becomes currentFragment, so a detail
     * opened from the results hides it.
     */
    @Override
    public void onSearch(String query, int searchType) {
        boolean searching = fragmentManager.findFragmentByTag(SearchChannelFragment.class.getSimpleName()) != null;
        if(!searching){
            SearchChannelFragment fragment = SearchChannelFragment.newInstance(query, searchType);
            fragment.setListener(this);

            FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.add(R.id.channel_manager_content, fragment, SearchChannelFragment.class.getSimpleName());
            if (currentFragment != null) {
                ft.hide(currentFragment);
            }
            ft.commit();

            currentFragment = fragment;
        }
    }

    /**
     * Order matters: the channel is stored first so hasChannels sees it. Example: with an empty
     * database and the panel shown, selecting a ChannelItem stores it, hasChannels turns true, the
     * panel hides and the list shows, then the result fragment is removed.
     */
    @Override
    public void onChannelSelected(CommentInfo selectedChannel) {
        Logger.logDebug(tag, "onChannelSelected() called with: channel = [" + selectedChannel + "]");
        addChannel(selectedChannel);
        boolean hasChannels = hasChannels();
        setAddChannelPanelVisible(!hasChannels);

        Fragment fragment = fragmentManager.findFragmentByTag(SearchChannelFragment.class.getSimpleName());
        if (fragment != null) {
            fragmentManager.beginTransaction().remove(fragment).commit();
        }
    }

    @Override
    public void onVideoSelected(Video2 selectedVideo) {
        AppUtils.logVideoInfo(selectedVideo);
        openYoutubeVideo(selectedVideo.getId());
    }

    /**
     * Same guarded add as showChannelVideos, used when a channel is clicked in the list.
     */
    @Override
    public void openChannelVideos(CommentInfo searchedChannel) {
        boolean channelShowing = fragmentManager.findFragmentByTag(ChannelDetailFragment.class.getSimpleName()) != null;

        if (!channelShowing) {
            ChannelDetailFragment fragment = ChannelDetailFragment.newInstance(searchedChannel.getId());
            fragment.setListener(this);

            FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.add(R.id.channel_manager_content, fragment, ChannelDetailFragment.class.getSimpleName());
            if (currentFragment != null) {
                ft.hide(currentFragment);
            }
            ft.commit();
            findViewById(R.id.fabAdd).setVisibility(View.GONE);
        }
    }

    /**
     * Back is resolved in steps: search and detail fragments that are Selectable report through
     * isEnabled whether they took the press; then, if channels exist and the add panel is visible,
     * the panel closes and nothing else happens; otherwise the activity finishes unless a fragment
     * took the press.
     */
    @Override
    public void onBackPressed() {
        boolean handled = false;
        Fragment fragment = fragmentManager.findFragmentByTag(SearchChannelFragment.class.getSimpleName());
        if (fragment != null && fragment instanceof Selectable){
            // The |= keeps handled true once either fragment reports it. Example: search returns
            // false and detail returns true, so handled ends true and finish is skipped.
            handled |= ((Selectable) fragment).isEnabled();
        }
        fragment = fragmentManager.findFragmentByTag(ChannelDetailFragment.class.getSimpleName());
        if (fragment != null && fragment instanceof Selectable){
            handled |= ((Selectable) fragment).isEnabled();
        }
        fragment = fragmentManager.findFragmentById(R.id.fragment_add_channel);

        boolean hasChannels = hasChannels();
        // With no stored channels, a visible panel is not closed here and the press falls through
        // to the handled check.
        if (hasChannels && fragment.isVisible()) {
            setAddChannelPanelVisible(false);
            return;
        }

        if (!handled) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_channel_manager);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setupToolbar(toolbar);
        context = this;
        // Assigned before hasChannels below, which reads from it.
        channelRepository = ChannelDbHelper.getInstance(context);
        showVote = this.getSharedPreferences("show_vote", 0).getBoolean("show_vote", false);
        showOtherApp = getSharedPreferences(context.getString(R.string.pref_show_other_app), MODE_PRIVATE).getBoolean(context.getString(R.string.str_show_other_app), false);
        fragmentManager = getSupportFragmentManager();
        boolean hasChannels = hasChannels();
        // An empty database opens the add panel; otherwise the list is shown.
        setAddChannelPanelVisible(!hasChannels);


        FloatingActionButton fab = findViewById(R.id.fabAdd);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setAddChannelPanelVisible(true);
            }
        });
        // Runs on every creation; scheduleAlarm cancels its previous alarm, so recreation re-arms
        // rather than duplicates it.
        AppUtils.startDailyUpdate(this);
        scheduleAlarm(this);

        // Opened from a notification: show the videos of the notified channel
        final Intent intent = getIntent();
        boolean isFromNotify = intent.getBooleanExtra("is_from_noti", false);
        if (isFromNotify) {
            String channelId = intent.getStringExtra("extra_channe_id");
            // A missing or empty id is ignored, leaving the list or panel chosen above.
            if (!TextUtils.isEmpty(channelId)) {
                showChannelVideos(channelId);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_channel_manager, menu);
        return super.onCreateOptionsMenu(menu);
    }



    @Override
    protected void onDestroy() {

        // Releases the database helper taken in onCreate and clears the context field, so neither
        // is used after this point.
        super.onDestroy();
        Log.d("devlog", "destroy activity");
        if (channelRepository != null) {
            channelRepository.closeInstance();
            channelRepository = null;
        }
        if(context != null){
            context = null;
        }

    }


    /**
     * Handles a notification tap while the activity already exists, reading the same extras as
     * onCreate; getIntent is not replaced here.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        boolean isFromNotify = intent.getBooleanExtra("is_from_noti", false);
        if (isFromNotify) {
            String channelId = intent.getStringExtra("extra_channe_id");
            if (!TextUtils.isEmpty(channelId)) {
                showChannelVideos(channelId);
            }
        }
    }

    /**
     * Every id, including ones not matched below, is reported as consumed. Privacy opens a web
     * page in a browser and tag suggestion starts KeywordIdeaActivity.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.tube_creator) {
            openTubeProPage();
            return true;
        }
        if(id == R.id.action_about){
            showAboutDialog();
            return true;
        }
        if(id == R.id.action_rate){
            rateApp();
            return true;
        }
        if(id == R.id.action_privacy){
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://privacy.example/policy/"));
            startActivity(browserIntent);
        }
        if(id == R.id.tag_suggestion){
            Intent suggestion = new Intent(this, KeywordIdeaActivity.class);
            startActivity(suggestion);
        }
        return true;
    }

    /**
     * Removes the result fragment, then chooses list or panel by whether any channel is stored,
     * matching the end of onChannelSelected.
     */
    @Override
    public void onSearchDone() {
        Logger.logDebug(tag, "onSearchDone() called");
        Fragment fragment = fragmentManager.findFragmentByTag(SearchChannelFragment.class.getSimpleName());
        if (fragment != null) {
            fragmentManager.beginTransaction().remove(fragment).commit();
        }

        boolean hasChannels = hasChannels();
        setAddChannelPanelVisible(!hasChannels);
    }

    /**
     * Does nothing; ChannelManagerFragment calls it when one of its dialogs is dismissed.
     */
    @Override
    public void onSearchClosed() {

    }

    /**
     * Called when the detail screen closes; it restores the same list or add-panel state as
     * onSearchDone.
     */
    @Override
    public void onDone() {
        Logger.logDebug(tag, "onDone() called");
        Fragment fragment = fragmentManager.findFragmentByTag(ChannelDetailFragment.class.getSimpleName());
        if (fragment != null) {
            // Removing the detail fragment before the toggle lets the list or panel it hid come
            // back into view.
            fragmentManager.beginTransaction().remove(fragment).commit();
        }

        boolean hasChannels = hasChannels();
        setAddChannelPanelVisible(!hasChannels);
    }
}
