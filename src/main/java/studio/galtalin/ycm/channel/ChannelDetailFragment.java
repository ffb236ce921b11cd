/*
 * Shows a channel's videos as a paged list and can open a dialog listing a video's tags. The
 * channel id comes from the arguments bundle in onCreate. Once the view exists, a first request
 * with an empty page token goes to SearchRequests. Scrolling near the end then asks for the next
 * page, using the token the last response returned. The shared loading flag chooses two things:
 * the inline progress bar or the base class's progress display, and whether results replace the
 * adapter or are appended to it. Taps on videos and the isEnabled hook are passed to a
 * ChannelDetailListener that the host sets.
 */
package studio.galtalin.ycm.channel;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import org.apmem.tools.layouts.FlowLayout;

import studio.galtalin.ycm.BaseFragment;
import studio.galtalin.ycm.R;
import studio.galtalin.ycm.Selectable;
import studio.galtalin.ycm.api.AuthToken;
import studio.galtalin.ycm.api.ResultCallback;
import studio.galtalin.ycm.api.model.ChannelItem;
import studio.galtalin.ycm.api.model.VideoItem;
import studio.galtalin.ycm.api.request.SearchRequests;
import studio.galtalin.ycm.comment.Video2;
import studio.galtalin.ycm.util.AppUtils;
import studio.galtalin.ycm.util.Logger;
import studio.galtalin.ycm.view.ChannelActionListener;
import studio.galtalin.ycm.view.EndlessScrollListener;
import studio.galtalin.ycm.view.OnItemClickListener;
import studio.galtalin.ycm.view.VideoAdapter;

public class ChannelDetailFragment extends BaseFragment implements Selectable, OnItemClickListener, ChannelActionListener
{
    private VideoAdapter videoAdapter;
    protected RecyclerView videoList;
    protected View rootView;
    private String channelId;
    private TextView emptyText;
    private ProgressBar progressBar;
    private ChannelDetailListener listener;
    /**
     * Rebuilt for each response, so it holds only the latest page, not the whole list shown.
     */
    private List<Video2> videos;
    /**
     * Empty before the first request, then whatever token the last response carried; null is read
     * as no further pages.
     */
    private String nextPageToken;
    /**
     * False for the first page and set true once a scroll asks for another page. Nothing here sets
     * it back, so every response after that goes through the append path.
     */
    private boolean loading;

    /**
     * Receives the results of SearchRequests.loadChannelVideos; only onStart, onError and
     * onSuccess act, and the channel and single-video hooks are empty.
     */
    ResultCallback<List<VideoItem>> videoCallback = new ResultCallback<List<VideoItem>>()
    {
        @Override
        public void onStart()
        {
            // Later pages show the small inline bar, while the first load uses the base class's
            // progress display with the searching text.
            if (loading)
            {
                progressBar.setVisibility(View.VISIBLE);
            }
            else
            {
                showProgress(getContext().getString(R.string.searching), false);
            }
        }

        @Override
        public void onError(String error)
        {
            if (loading)
            {
                progressBar.setVisibility(View.GONE);
            }
            else
            {
                dismissProgress();
            }
            // String.valueOf turns a null error into the text "null" rather than passing null to
            // makeText.
            Toast.makeText(getActivity(), String.valueOf(error), Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onChannel(ChannelItem item)
        {
        }

        @Override
        public void onSuccess(List<VideoItem> items, AuthToken token)
        {
            // Saved before the results are shown, so the next scroll continues from this page.
            nextPageToken = token.getToken();
            if (loading)
            {
                progressBar.setVisibility(View.GONE);
            }
            else
            {
                dismissProgress();
            }
            showVideos(items);
        }

        @Override
        public void onVideo(VideoItem item)
        {
        }
    };

    /**
     * A null list changes nothing, and an empty one shows the empty text. Each VideoItem is added
     * to a new Video2 list, so VideoItem must be a Video2 type for this to compile.
     */
    private void showVideos(List<VideoItem> results)
    {
        if (results != null)
        {
            emptyText.setVisibility(results.size() > 0 ? View.GONE : View.VISIBLE);
            videos = new ArrayList<>();
            for (VideoItem item : results)
            {
                videos.add(item);
            }
            // For the first page, a new adapter replaces whatever the list showed, with this
            // fragment as both its click and channel-action listener. Later pages are appended to
            // the adapter built for that first page.
            if (!loading)
            {
                videoAdapter = new VideoAdapter(getContext(), this, this);
                videoAdapter.setItems(videos);
                videoList.setAdapter(videoAdapter);
            }
            else
            {
                videoAdapter.addItems(videos);
            }
        }
    }

    /**
     * onCreate reads the id back under the "channelId" key, so the fragment needs these arguments
     * to load anything.
     */
    public static ChannelDetailFragment newInstance(String id)
    {
        Bundle args = new Bundle();
        ChannelDetailFragment fragment = new ChannelDetailFragment();
        args.putString("channelId", id);
        fragment.setArguments(args);
        return fragment;
    }

    private void initViews(View v)
    {
        progressBar = v.findViewById(R.id.progressBar);
        videoList = v.findViewById(R.id.list_videos);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        videoList.setLayoutManager(layoutManager);
        emptyText = v.findViewById(R.id.list_text);
        // EndlessScrollListener calls onLoadMore as the user nears the end of the list.
        videoList.addOnScrollListener(new EndlessScrollListener(layoutManager)
        {
            @Override
            public void onLoadMore(int current_page, int totalItemsCount)
            {
                Logger.logDebug(tag, "onLoadMore() called with: page = [" + current_page + "], totalItemsCount = [" + totalItemsCount + "], nextPageToken = [" + nextPageToken + "]");
                // With no token, the bar and flag stay as they are and loadVideos only shows the
                // end-of-list toast.
                if (nextPageToken != null)
                {
                    progressBar.setVisibility(View.VISIBLE);
                    loading = true;
                }
                loadVideos(nextPageToken);
            }
        });
    }

    /**
     * The parameter shadows the field. A null token means the list has ended. A missing or empty
     * channel id sends no request and shows no message.
     */
    private void loadVideos(String nextPageToken)
    {
        if (nextPageToken != null)
        {
            if (AppUtils.isNetworkAvailable(getContext()))
            {
                if (channelId != null && !channelId.isEmpty())
                {
                    SearchRequests.loadChannelVideos(channelId, nextPageToken, videoCallback);
                }
            }
            else
            {
                Toast.makeText(getContext(), getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
            }
        }
        else
        {
            Toast.makeText(getContext(), "End of the list", Toast.LENGTH_SHORT).show();
        }
    }

    // Once the view exists, loads the first page of the channel's videos.
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        // An empty string rather than null, so loadVideos passes its null check and asks for the
        // first page.
        nextPageToken = "";
        loading = false;
        loadVideos(nextPageToken);
    }

    @Override
    public void onNotifySettingsChanged(String s, String[] strings, int i)
    {

    }

    /**
     * Builds a dialog with the title, the thumbnail, each tag as a chip in a FlowLayout, and
     * buttons to copy the comma-joined tags or cancel.
     */
    @Override
    public void onShowTags(String thumbnail, String title, ArrayList<String> tags)
    {
        // With no tags the toast appears, but the dialog still opens with no chips and an empty
        // copy string.
        if (tags == null || tags.size() == 0)
            Toast.makeText(getContext(), getString(R.string.no_tags), Toast.LENGTH_SHORT).show();
        Context wrapper = getContext();
        final Dialog dialog = new Dialog(wrapper);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_show_tags);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int width = displayMetrics.widthPixels;
        int height = displayMetrics.heightPixels;
        // The dialog spans the full screen width, and its height follows its content.
        dialog.getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT); //set layout width and height

        ScrollView scrollView = dialog.findViewById(R.id.scrollView);
        // The tag area is capped at 60% of screen height: on a screen 2000 pixels tall that is
        // 1200 pixels, and further tags scroll.
        scrollView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                (int) ((double) height * 0.6)));
        FlowLayout flowLayout = dialog.findViewById(R.id.flowLayout);

        final StringBuilder sb = new StringBuilder();
        // Converts dp to pixels: at density 2.0, the margin and horizontal padding come to 20 px
        // and the vertical padding to 10 px.
        int widthMargin = (int) (getResources().getDisplayMetrics().density * 10.0F);
        int heightPadding = (int) (getResources().getDisplayMetrics().density * 5.0F);
        int widthPadding = (int) (getResources().getDisplayMetrics().density * 10.0F);
        for (int i = 0; tags != null && i < tags.size(); i++)
        {
            String data = tags.get(i);
            TextView textView = new TextView(getContext());
            FlowLayout.LayoutParams lp = new FlowLayout.LayoutParams(FlowLayout.LayoutParams.WRAP_CONTENT, FlowLayout.LayoutParams.WRAP_CONTENT);
            lp.setMargins(0, widthMargin, widthMargin, 0);
            textView.setPadding(widthPadding, heightPadding, widthPadding, heightPadding);
            textView.setBackgroundColor(Color.BLUE);
            textView.setTextColor(Color.WHITE);
            textView.setText(data);
            textView.setLayoutParams(lp);
            textView.setBackgroundResource(R.drawable.tag_shape);
            flowLayout.addView(textView);
            // A separator follows every tag except the last, so tags a, b and c give "a, b, c".
            if (i != tags.size() - 1 && tags.size() != 1)
            {
                sb.append(data).append(", ");
            }
            else
                sb.append(data);
        }

        TextView videoName = dialog.findViewById(R.id.video_name);
        videoName.setText(title);

        ImageView imageView = dialog.findViewById(R.id.thumbnail);
        // Picasso loads the thumbnail asynchronously and shows error_image if loading fails.
        Picasso.get().load(thumbnail).error(R.drawable.error_image).into(imageView);

        TextView btnCopy = dialog.findViewById(R.id.btnCopy);
        btnCopy.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Puts the joined tag text on the clipboard under the label VIDEO_TAGS, then
                // closes the dialog.
                ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("VIDEO_TAGS", sb.toString());
                Logger.logDebug(tag, "Video tags: " + sb.toString());
                clipboard.setPrimaryClip(clip);
                Toast.makeText(getContext(), getString(R.string.tag_copied), Toast.LENGTH_SHORT).show();
                dialog.dismiss();
            }
        });
        TextView btnCancel = dialog.findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                dialog.dismiss();
            }
        });
        dialog.show();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
        {

            @Override
            public void onDismiss(DialogInterface dialog)
            {

            }
        });
    }

    @Override
    public void onRemoveChannel(int position)
    {

    }

    /**
     * Only Video2 items reach the listener; other objects, and taps while no listener is set, are
     * ignored.
     */
    @Override
    public void onItemClick(View view, Object o)
    {
        if (listener != null)
        {
            if (o instanceof Video2)
            {
                listener.onVideoSelected((Video2) o);
            }
        }
    }

    @Override
    public void onRefreshChannel(int position)
    {

    }

    @Override
    public void onDialogDismissed()
    {

    }

    public void setListener(ChannelDetailListener listener)
    {
        this.listener = listener;
    }

    /**
     * Closes any adapter popup while the fragment is attached, then hands off to the listener's
     * onDone. Returns true when a listener took it and false when none is set.
     */
    @Override
    public boolean isEnabled()
    {
        if (isAdded() && videoAdapter != null)
            videoAdapter.dismissPopup();
        if (listener != null)
        {
            listener.onDone();
            return true;
        }

        return false;
    }

    // Inflates the fragment layout and sets up its views.
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        rootView = inflater.inflate(R.layout.fragment_channel_detail, container, false);
        initViews(rootView);
        return rootView;
    }

    // Reads the channel id passed in through newInstance.
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Bundle extras = getArguments();
        if (extras != null)
        {
            channelId = extras.getString("channelId");
        }

    }

    /**
     * The host implements this to receive a chosen video and the done signal sent by isEnabled.
     */
    public interface ChannelDetailListener
    {
        void onVideoSelected(Video2 item);

        void onDone();
    }
}
