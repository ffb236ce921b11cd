/*
 * Shows the saved channels as a list with live, dead and total counters that also act as filters.
 * When the view is created it reads every stored channel id and requests each channel's info; each
 * successful reply is merged with stored statistics, added to the adapter and counted. Adding and
 * removing channels update the same counters and the database, and clicks on live channels go to
 * the hosting activity, which must implement ChannelActionListener.
 */
package studio.galtalin.ycm.channel;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.math.BigInteger;
import java.util.ArrayList;

import studio.galtalin.ycm.BaseFragment;
import studio.galtalin.ycm.R;
import studio.galtalin.ycm.api.AuthToken;
import studio.galtalin.ycm.api.ResultCallback;
import studio.galtalin.ycm.api.model.ChannelItem;
import studio.galtalin.ycm.api.model.VideoItem;
import studio.galtalin.ycm.api.request.ChannelRequests;
import studio.galtalin.ycm.channel2.ChannelEntity;
import studio.galtalin.ycm.comment.CommentInfo;
import studio.galtalin.ycm.util.ChannelDbHelper;
import studio.galtalin.ycm.util.Logger;
import studio.galtalin.ycm.view.ChannelAdapter;
import studio.galtalin.ycm.view.OnItemClickListener;

public class ChannelManagerFragment extends BaseFragment implements OnItemClickListener, studio.galtalin.ycm.view.ChannelActionListener {
    private static final String TAG = "ChannelManagerFragment";
    protected RecyclerView channelList;
    protected View rootView;
    /**
     * Counters updated as replies arrive and items are added or removed; loadChannels zeroes them
     * first. Every path that changes them keeps totalCount equal to liveCount plus deadCount.
     */
    int liveCount;
    int deadCount;
    int totalCount;
    private TextView liveCountView;
    private TextView deadCountView;
    private TextView totalCountView;
    private ChannelAdapter channelAdapter;
    private ChannelActionListener listener;
    private ChannelDbHelper channelRepository;
    /**
     * Each counter view applies its filter; afterwards only the clicked view is marked selected.
     * Total starts selected in bindViews.
     */
    private View.OnClickListener statusClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.status_total_channel_count:
                    filterChannels(false, false);
                    break;
                case R.id.status_live_channel_count:
                    filterChannels(true, false);
                    break;
                case R.id.status_dead_channel_count:
                    filterChannels(false, true);
                    break;
            }

            liveCountView.setSelected(false);
            deadCountView.setSelected(false);
            totalCountView.setSelected(false);
            v.setSelected(true);
        }
    };

    /**
     * Maps the flags to a filter keyword: neither flag gives all, and live wins over dead.
     * Example: (false, true) filters with dead. A null filter leaves the list as it is.
     */
    private void filterChannels(boolean live, boolean dead) {
        boolean all = (!live && !dead);
        if (all) {
            if (channelAdapter.getFilter() == null) {
                return;
            }
            channelAdapter.getFilter().filter("all");
        } else if (live) {
            if (channelAdapter.getFilter() == null) {
                return;
            }
            channelAdapter.getFilter().filter("live");
        } else {
            if (channelAdapter.getFilter() == null) {
                return;
            }
            channelAdapter.getFilter().filter("dead");
        }
    }

    /**
     * Only onSuccess does work; the other callbacks are empty.
     */
    ResultCallback<ChannelItem> infoCallback = new ResultCallback<ChannelItem>() {
        @Override
        public void onChannel(ChannelItem channelItem) {

        }

        @Override
        public void onVideo(VideoItem videoItem) {

        }

        @Override
        public void onSuccess(ChannelItem channelItem, AuthToken token) {
            Logger.logDebug(TAG, "onSuccess: get info about a channel");
            // Replies may arrive after onDestroy has released the helper, so any missing piece
            // ends the callback before counting.
            if (channelAdapter == null) {
                return;
            }
            if (channelItem == null) {
                return;
            }
            if (channelRepository == null) {
                return;
            }
            BigInteger viewIncrease = BigInteger.ZERO;
            BigInteger subIncrease = BigInteger.ZERO;
            ChannelEntity entity = channelRepository.getChannelInfo(channelItem.getId());
            // A -1 in either yesterday field means no previous figures, and both increases stay
            // zero. Otherwise increase = today - yesterday: e.g. today 1500 views and yesterday
            // 1200 give 300. Stored values are parsed as BigInteger, so counts above the long
            // range still work.
            if (!entity.getYesterdayViews().equals("-1") && !entity.getYesterdaySubscribers().equals("-1")) {
                BigInteger todayViews = new BigInteger(entity.getTodayViews());
                BigInteger yesterdayViews = new BigInteger(entity.getYesterdayViews());
                viewIncrease = todayViews.subtract(yesterdayViews);
                BigInteger todaySubscribers = new BigInteger(entity.getTodaySubscribers());
                BigInteger yesterdaySubscribers = new BigInteger(entity.getYesterdaySubscribers());
                subIncrease = todaySubscribers.subtract(yesterdaySubscribers);
            }
            channelItem.setViewIncrease(viewIncrease);
            channelItem.setSubIncrease(subIncrease);
            channelItem.setLastUpdated(entity.getLastUpdated());
            channelItem.setNotifyNewVideo(entity.getNotifyNewVideo());
            channelItem.setNotifyView(entity.getNotifyView());
            channelItem.setNotifySub(entity.getNotifySub());
            // Items appear in the order replies arrive, not the order of the stored ids.
            channelAdapter.addItem(channelItem);
            boolean dead = channelItem.isDead();
            if (dead) {
                deadCount++;
            } else {
                liveCount++;
            }
            totalCount++;
            updateCounts();

        }

        @Override
        public void onError(String error) {
            Logger.logDebug(TAG, "onError: get info about a channel");
        }

        @Override
        public void onStart() {

        }
    };

    /**
     * Creates the adapter with this fragment as both click and action listener, then starts
     * loading, so each view creation reloads all channels.
     */
    private void bindViews(View rootView) {
        channelList = rootView.findViewById(R.id.channel_list);
        liveCountView = rootView.findViewById(R.id.status_live_channel_count);
        deadCountView = rootView.findViewById(R.id.status_dead_channel_count);
        totalCountView = rootView.findViewById(R.id.status_total_channel_count);
        liveCountView.setOnClickListener(statusClickListener);
        deadCountView.setOnClickListener(statusClickListener);
        totalCountView.setOnClickListener(statusClickListener);
        totalCountView.setSelected(true);
        channelAdapter = new ChannelAdapter(getContext(), this, this);
        channelList.setLayoutManager(new LinearLayoutManager(getContext()));
        channelList.setAdapter(channelAdapter);

        loadChannels();
    }

    /**
     * Zeroes the counters before any request goes out so replies count up from zero; one request
     * per stored id, also passing the stored name.
     */
    private void loadChannels() {
        ArrayList<String> channelIds = channelRepository.getAllChannelIds();
        deadCount = 0;
        liveCount = 0;
        totalCount = 0;
        for (String channelId : channelIds) {
            Logger.logDebug(TAG, "onRequest: get info about a channel " + channelId);
            ChannelRequests.loadChannelInfo(channelId, channelRepository.getChannelName(channelId), infoCallback);
        }
    }

    /**
     * Formats each count into its status string resource.
     */
    private void updateCounts() {

        liveCountView.setText(String.format(getString(R.string.live_status), liveCount));
        deadCountView.setText(String.format(getString(R.string.dead_status), deadCount));
        totalCountView.setText(String.format(getString(R.string.total_status), totalCount));

    }

    /**
     * Releases the helper before super; replies arriving later see a null repository and are
     * dropped.
     */
    @Override
    public void onDestroy() {
        Log.d("devlog", "channel Manager destroy");
        if (channelRepository != null) {
            channelRepository.closeInstance();
            channelRepository = null;
        }
        super.onDestroy();
    }

    /**
     * Reads the item before removal to know which counter to lower, deletes it from the database
     * when it has an id, then removes it from the adapter; position is the adapter position.
     */
    @Override
    public void onRemoveChannel(int position) {
        CommentInfo comment = (CommentInfo) channelAdapter.getItem(position);
        if (comment == null) {
            return;
        }
        String channel = comment.getId();
        if (comment.isDead()) {
            deadCount--;
        } else {
            liveCount--;
        }
        totalCount--;

        if (channel != null) {
            channelRepository.deleteChannel(channel);
        }
        channelAdapter.onItemRemoved(position);
        updateCounts();
    }

    @Override
    public void onRefreshChannel(int position) {

    }

    /**
     * Forwards dismissal to the host, which treats it as onSearchClosed.
     */
    @Override
    public void onDialogDismissed() {
        if (listener != null) {
            listener.onSearchClosed();
        }
    }

    /**
     * Fails at attach time if the host lacks the listener, so later calls can rely on listener
     * being the host.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if(!(context instanceof ChannelActionListener)){
            throw new RuntimeException(context
                    + " should implement "
                    + ChannelActionListener.class.getSimpleName());
        }
        listener = (ChannelActionListener) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_list_channel, container, false);
        bindViews(rootView);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Taken here, before onCreateView runs bindViews and loadChannels, which read from it.
        channelRepository = ChannelDbHelper.getInstance(getContext());
    }

    @Override
    public void onItemClick(View v, Object data) {
        Logger.logDebug(TAG, "onClicked() called with: v = [" + v + "], data = [" + data + "]");
        // Only CommentInfo payloads are forwarded, and dead channels are not opened.
        if (listener != null && data instanceof CommentInfo) {
            CommentInfo searchedChannel = (CommentInfo) data;
            if (!searchedChannel.isDead()) {
                listener.openChannelVideos(searchedChannel);
            }
        }
    }

    @Override
    public void onShowTags(String thumbnailUrl, String title, ArrayList<String> tags) {

    }

    @Override
    public void onNotifySettingsChanged(String channelId, String[] view, int pos) {
        // Stores the new settings for the channel; pos is not used.
        channelRepository.updateNotificationSettings(channelId, view);
    }

    /**
     * Only ChannelItem instances are written to the database, but any channel is added to the
     * adapter and counted as live; the counters change even when the adapter is null.
     */
    public void addChannel(CommentInfo searchedChannel) {
        Logger.logDebug(TAG, "addChannel() called with: channel = [" + searchedChannel + "]");
        if (channelRepository != null && searchedChannel instanceof ChannelItem) {
            channelRepository.insertChannelInfo((ChannelItem) searchedChannel);
        }
        if (channelAdapter != null) {
            channelAdapter.addItem(searchedChannel);
        }
        liveCount++;
        totalCount++;
        updateCounts();
    }

    /**
     * Implemented by ChannelManagerActivity, where openChannelVideos adds the detail view and
     * onSearchClosed does nothing.
     */
    public interface ChannelActionListener {
        void openChannelVideos(CommentInfo searchedChannel);

        void onSearchClosed();
    }
}
