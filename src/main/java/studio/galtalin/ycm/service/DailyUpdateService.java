/*
 * Refreshes every stored channel in the background. It reads all channel ids from ChannelDbHelper
 * and requests their current data through ChannelRequests. For each returned channel that has a
 * database row, it rolls the daily view and subscriber counts, raises milestone and new-video
 * notifications, and saves the row back. The request starts on a thread created for each start
 * command, and the success callback starts a second thread for the database work. The service
 * stops itself after an error or once every returned channel has been handled, and it appends
 * progress to a text file in external storage.
 */
package studio.galtalin.ycm.service;

import android.app.Service;
import android.content.Intent;
import android.os.Environment;
import android.os.IBinder;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.math.BigInteger;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import studio.galtalin.ycm.R;
import studio.galtalin.ycm.api.AuthToken;
import studio.galtalin.ycm.api.ResultCallback;
import studio.galtalin.ycm.api.model.ChannelItem;
import studio.galtalin.ycm.api.model.VideoItem;
import studio.galtalin.ycm.api.request.ChannelRequests;
import studio.galtalin.ycm.channel.ChannelManagerActivity;
import studio.galtalin.ycm.channel2.ChannelEntity;
import studio.galtalin.ycm.util.AppUtils;
import studio.galtalin.ycm.util.ChannelDbHelper;
import studio.galtalin.ycm.util.Logger;

public class DailyUpdateService extends Service {

    private static final String tag = DailyUpdateService.class.getSimpleName();
    /**
     * This flag is set on every start and is only logged, so after the first start of this
     * instance the log shows true.
     */
    private boolean isRunning = false;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        Logger.logDebug(tag, "onDestroy");
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.logDebug(tag, "onStartCommand");
        Logger.logDebug(tag, "isRunning " + isRunning);
        isRunning = true;
        // The database read and the network request run off the main thread, which is the thread
        // onStartCommand is called on.
        startUpdate();
        return super.onStartCommand(intent, flags, startId);
    }

    Runnable updateDbRunnable = new Runnable() {
        @Override
        public void run() {
            ArrayList<String> channelIds = ChannelDbHelper.getInstance(DailyUpdateService.this)
                    .getAllChannelIds();
            // This runnable only starts the request; stopping the service is left to the callback.
            ChannelRequests.loadChannels(channelIds, channelCallback);
            for (String id : channelIds) {
                Logger.logDebug(tag, "updateDbRunnable >>> id: " + id);
            }
        }
    };

    private void startUpdate() {
        new Thread(updateDbRunnable).start();
    }


    /**
     * Only onError and onSuccess act; the start, video and channel events are ignored.
     */
    ResultCallback<List<ChannelItem>> channelCallback = new ResultCallback<List<ChannelItem>>() {
        @Override
        public void onStart() {
        }

        @Override
        public void onVideo(VideoItem video) {

        }

        @Override
        public void onChannel(ChannelItem channel) {

        }

        @Override
        public void onError(String message) {
            Log.e(tag, "updateChannels onError: " + message);

            writeLog("updateChannels onError: " + message + "\n");
            // The service stops without touching the database, so stored counts keep their
            // previous values until the next run.
            stopSelf();
        }

        @Override
        public void onSuccess(final List<ChannelItem> channels, AuthToken token) {
            // The per-channel database reads and writes run on their own thread, away from
            // whichever thread delivers the callback.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    for (ChannelItem channelItem : channels) {
                        // Update statistics
                        ChannelEntity channelEntity = ChannelDbHelper.getInstance(DailyUpdateService.this)
                                .getChannelInfo(channelItem.getId());
                        // A channel returned by the server but with no stored row is skipped and
                        // never inserted.
                        if (channelEntity == null) {
                            continue;
                        }
                        Calendar calendar = Calendar.getInstance();
                        String dateString = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.getDefault())
                                .format(calendar.getTime());
                        writeLog(dateString + "\n");
                        writeLog(channelItem.getTitle() + "\n");

                        // Statistics roll first. The two checks then change only the notification
                        // targets and the last video count on the same entity, and the single
                        // insert below stores all of these changes.
                        updateStatistics(channelEntity, channelItem);
                        checkMilestones(channelEntity, channelItem);
                        checkNewVideo(channelEntity, channelItem);
                        writeLog("++++++++++++++++++++++++\n");
                        ChannelDbHelper.getInstance(DailyUpdateService.this).
                                insertChannelInfo(channelEntity);
                    }
                    // This is reached after the last channel, whether or not any channel was
                    // updated.
                    stopSelf();
                }
            }).start();
        }
    };

    /**
     * Moves today's counts into yesterday's and stores the server's counts as today's, at most
     * once per 24 hours per channel. Counts and the last-updated time are kept as strings, and the
     * time is in epoch milliseconds.
     */
    private void updateStatistics(ChannelEntity dbChannel, ChannelItem serverChannel) {
        Logger.logDebug(tag, "requestListener>>onSuccess>>channel: " + dbChannel.toString());
        writeLog("YESTERDAY_VIEW " + dbChannel.getYesterdayViews() + "\n");
        writeLog("YESTERDAY_SUB " + dbChannel.getYesterdaySubscribers() + "\n");
        writeLog("TODAY_VIEW " + dbChannel.getTodayViews() + "\n");
        writeLog("TODAY_SUB " + dbChannel.getTodaySubscribers() + "\n");

        if (dbChannel.getLastUpdated() != null) {
            // A non-numeric stored value makes parseLong throw NumberFormatException.
            long milliSeconds = Long.parseLong(dbChannel.getLastUpdated());
            // 24 * 60 * 60 * 1000 = 86,400,000 ms. If the last update was at 10:10 yesterday, a
            // run at 10:09 today is 23h59m later and returns unchanged, while a run at 10:11 rolls
            // the counts.
            if (System.currentTimeMillis() - milliSeconds < 24 * 60 * 60 * 1000) {
                return;
            }
            dbChannel.setYesterdayViews(dbChannel.getTodayViews());
            dbChannel.setYesterdaySubscribers(dbChannel.getTodaySubscribers());
            dbChannel.setTodayViews(serverChannel.getViewCount().toString());
            dbChannel.setTodaySubscribers(serverChannel.getSubscriberCount().toString());
            dbChannel.setLastUpdated(System.currentTimeMillis() + "");
            writeLog("checkSubAndViewIncreased  UPDATED---------------------------------\n");
        } else {
            // With no previous update time the counts roll at once, so yesterday takes whatever
            // today held before.
            dbChannel.setYesterdayViews(dbChannel.getTodayViews());
            dbChannel.setYesterdaySubscribers(dbChannel.getTodaySubscribers());
            dbChannel.setTodayViews(serverChannel.getViewCount().toString());
            dbChannel.setTodaySubscribers(serverChannel.getSubscriberCount().toString());
            dbChannel.setLastUpdated(System.currentTimeMillis() + "");
            writeLog("checkSubAndViewIncreased  UPDATED---------------------------------\n");
        }

    }

    /**
     * Notifies once when the server's subscriber or view count passes its stored target, then sets
     * that target to -1, which both checks treat as no target. The two checks run independently,
     * so one run can raise both notifications.
     */
    private void checkMilestones(ChannelEntity dbChannel, ChannelItem serverChannel) {
        String notifySub = dbChannel.getNotifySub();
        writeLog("notifySub: " + notifySub + " totalSubs: " + serverChannel.getSubscriberCount() + "\n");
        // A null or -1 target skips the check. Any other value must be a decimal integer, or the
        // BigInteger constructor throws NumberFormatException.
        if (notifySub != null && !notifySub.equalsIgnoreCase("-1")) {
            // The comparison below fires only when the count is strictly greater: with a target of
            // 1000, a count of 1000 waits and 1001 notifies.
            BigInteger targetSub = new BigInteger(notifySub);
            // check if current sub exceeds the target
            if (serverChannel.getSubscriberCount().compareTo(targetSub) == 1) {
                String notificationTitle = getString(R.string.noti_title_sub_reached);
                String notificationContent = String.format(
                        getString(R.string.noti_content_sub_reached),
                        serverChannel.getTitle(),
                        serverChannel.getSubscriberCount() + "");
                int icon = R.drawable.icon_manage_tube;
                // The subscriber, view and new-video notifications pass the ids 1, 2 and 0 to
                // AppUtils.showNotification, each along with this channel's id.
                AppUtils.showNotification(this, 1, notificationTitle,
                        notificationContent, icon, ChannelManagerActivity.class, serverChannel.getId());
                // Clearing the target is what makes the milestone fire only once; the caller's
                // insert saves the change.
                dbChannel.setNotifySub("-1");
                writeLog("checkNotifyViewSub SUB REACHED!!!!--------------------------------\n");

            }
        }


        String notifyView = dbChannel.getNotifyView();
        writeLog("notifyView: " + notifyView + " totalViews: " + serverChannel.getViewCount() + "\n");
        if (notifyView != null && !notifyView.equalsIgnoreCase("-1")) {
            // The view target follows the same rules as the subscriber target: null or -1 means
            // none, and the count must be strictly greater.
            BigInteger targetView = new BigInteger(notifyView);
            // check if current view count exceeds the target
            if (serverChannel.getViewCount().compareTo(targetView) == 1) {
                String notificationTitle = getString(R.string.noti_title_view_reached);
                String notificationContent = String.format(
                        getString(R.string.noti_content_view_reached),
                        serverChannel.getTitle(),
                        serverChannel.getViewCount() + "");
                int icon = R.drawable.icon_manage_tube;
                AppUtils.showNotification(this, 2, notificationTitle,
                        notificationContent, icon, ChannelManagerActivity.class, serverChannel.getId());
                dbChannel.setNotifyView("-1");
                writeLog("checkNotifyViewSub VIEW REACHED!!!!--------------------------------\n");
            }
        }

    }

    /**
     * Compares the last seen video count with the server's. After a notification it is set to the
     * server's video count, so each increase notifies once.
     */
    private void checkNewVideo(ChannelEntity dbChannel, ChannelItem serverChannel) {
        writeLog("current total vids: " + dbChannel.getLastVideoCount() + " new total videos: " + serverChannel.getVideoCount() + "\n");
        String currentVideoCount = dbChannel.getLastVideoCount();
        // A null stored count never notifies, and since the count is stored only after a
        // notification, it stays null here. A drop does not lower it: with 50 stored, a server
        // count of 48 or 50 changes nothing, while 51 notifies and stores 51.
        if (currentVideoCount != null &&
                serverChannel.getVideoCount().compareTo(new BigInteger(currentVideoCount)) == 1) {
            String notificationTitle = getString(R.string.noti_title_new_video);
            String notificationContent = String.format(
                    getString(R.string.noti_content_new_video),
                    serverChannel.getTitle());
            int icon = R.drawable.icon_manage_tube;
            AppUtils.showNotification(this, 0, notificationTitle,
                    notificationContent, icon, ChannelManagerActivity.class, serverChannel.getId());
            dbChannel.setLastVideoCount(serverChannel.getVideoCount() + "");
            writeLog("checkNotifyNewVideo SUB REACHED!!!!--------------------------------\n");

        }
    }

    /**
     * Appends text to YCM_log.txt in the root of external storage, opening and closing the file on
     * every call. Write failures are logged and swallowed, so they never interrupt an update run.
     * The text is written in the platform's default charset.
     */
    private void writeLog(String text) {
        try {
            File sdCard = Environment.getExternalStorageDirectory();
            File file = new File(sdCard, "YCM_log.txt");
            FileOutputStream f = new FileOutputStream(file, true);
            OutputStreamWriter myOutWriter = new OutputStreamWriter(f);
            try {
                myOutWriter.write(text);
            } finally {
                // Closing the writer flushes the text and also closes the underlying file stream.
                myOutWriter.close();
            }
        } catch (IOException e) {
            Logger.logInfo("Exception", "File write failed: " + e.toString());
        }
    }
}
