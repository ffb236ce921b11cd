/*
 * Shows channel search results as a list, from either a paged keyword search or a single channel
 * lookup by URL. onCreate reads the keyword and mode from the arguments and sets the page token to
 * empty. onViewCreated sends the first request, and scrolling near the end asks startSearch for
 * the next page using the stored token. The loading flag is shared by both callbacks and the
 * scroll listener. It chooses the inline bar over the base class's progress display, and appending
 * over replacing the adapter. Taps and the isEnabled hook are passed to a SearchChannelListener
 * that the host sets.
 */
package studio.galtalin.ycm.channel;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import studio.galtalin.ycm.BaseFragment;
import studio.galtalin.ycm.R;
import studio.galtalin.ycm.Selectable;
import studio.galtalin.ycm.api.AuthToken;
import studio.galtalin.ycm.api.ResultCallback;
import studio.galtalin.ycm.api.model.ChannelItem;
import studio.galtalin.ycm.api.model.VideoItem;
import studio.galtalin.ycm.api.request.ChannelRequests;
import studio.galtalin.ycm.comment.CommentInfo;
import studio.galtalin.ycm.util.ApiKeys;
import studio.galtalin.ycm.util.AppUtils;
import studio.galtalin.ycm.util.Logger;
import studio.galtalin.ycm.view.EndlessScrollListener;
import studio.galtalin.ycm.view.OnItemClickListener;
import studio.galtalin.ycm.view.SearchChannelAdapter;

public class SearchChannelFragment extends BaseFragment implements Selectable, OnItemClickListener
{
    private TextView emptyText;
    private ProgressBar progressBar;
    private SearchChannelAdapter resultAdapter;
    private RecyclerView searchList;
    protected View rootView;
    private SearchChannelListener listener;
    /**
     * Empty before the first request, then the token from the last keyword response. After a URL
     * lookup it is null, which stops further requests.
     */
    private String nextPageToken;
    /**
     * Set true only by the scroll listener while a token remains, and never cleared here, so every
     * later result is appended to the adapter.
     */
    private boolean loading;
    private String searchKeyword;
    /**
     * Compared with ApiKeys.mode in startSearch to choose the request.
     */
    private int searchType;

    /**
     * Used for keyword search, which returns pages of channels, whereas channelCallback handles a
     * single lookup by URL.
     */
    ResultCallback<List<ChannelItem>> searchCallback = new ResultCallback<List<ChannelItem>>()
    {
        @Override
        public void onStart()
        {
            if (loading)
                progressBar.setVisibility(View.VISIBLE);
            else
                showProgress("Searching ...", false);
        }

        @Override
        public void onError(String error)
        {
            // Errors only hide the progress display; unlike ChannelDetailFragment, no message is
            // shown.
            if (loading)
                progressBar.setVisibility(View.GONE);
            else
                dismissProgress();
        }

        @Override
        public void onChannel(ChannelItem item)
        {
        }

        @Override
        public void onSuccess(List<ChannelItem> items, AuthToken token)
        {
            // Saved before the results are shown, so the next scroll continues from this page.
            nextPageToken = token.getToken();
            if (loading)
                progressBar.setVisibility(View.GONE);
            else
                dismissProgress();
            showResults(items);
        }

        @Override
        public void onVideo(VideoItem item)
        {
        }
    };

    ResultCallback<ChannelItem> channelCallback = new ResultCallback<ChannelItem>()
    {
        @Override
        public void onStart()
        {
            if (loading)
                progressBar.setVisibility(View.VISIBLE);
            else
                showProgress("Searching ...", false);
        }

        @Override
        public void onError(String error)
        {
            if (loading)
                progressBar.setVisibility(View.GONE);
            else
                dismissProgress();
        }

        @Override
        public void onChannel(ChannelItem item)
        {
        }

        @Override
        public void onSuccess(ChannelItem item, AuthToken token)
        {
            // A URL lookup has exactly one result page, so paging stops after it.
            nextPageToken = null;
            if (loading)
                progressBar.setVisibility(View.GONE);
            else
                dismissProgress();
            // Wraps the single channel in a list so showResults serves both callbacks; a null item
            // gives an empty list and shows the empty text.
            List<ChannelItem> result = new ArrayList<>();
            if (item != null)
                result.add(item);
            showResults(result);
        }

        @Override
        public void onVideo(VideoItem item)
        {
        }
    };

    /**
     * A null or empty list shows the empty text. The first response replaces the adapter with a
     * new one and later ones are appended, and either way the list goes to the adapter as it
     * stands.
     */
    private void showResults(List<ChannelItem> results)
    {
        emptyText.setVisibility(results == null || results.size() <= 0 ? View.VISIBLE : View.GONE);
        if (!loading)
        {
            resultAdapter = new SearchChannelAdapter(this);
            resultAdapter.setItems(results);
            searchList.setAdapter(resultAdapter);
        }
        else
            resultAdapter.addItems(results);
    }

    /**
     * A null nextPageToken means no more pages. searchType picks the request: equal to
     * ApiKeys.mode means a paged keyword search, anything else treats the keyword as a channel URL
     * and fetches that channel alone.
     */
    private void startSearch(String nextPageToken)
    {
        // The empty token set in onCreate passes this check, so the first call sends a request
        // whenever the network is available.
        if (nextPageToken != null)
        {
            if (AppUtils.isNetworkAvailable(getContext()))
            {
                Logger.logDebug(tag, "startSearch() : " + searchKeyword);
                // Only the keyword search takes the token. The URL lookup ignores it, and its
                // callback clears the token so that one result is all that loads.
                if (searchType == ApiKeys.mode)
                {
                    ChannelRequests.searchChannels(searchKeyword, nextPageToken, searchCallback);
                }
                else
                    ChannelRequests.loadChannelByUrl(searchKeyword, channelCallback);
            }
            else
                Toast.makeText(getContext(), getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
        }
        else
            Toast.makeText(getContext(), "End of the list", Toast.LENGTH_SHORT).show();
    }

    public static SearchChannelFragment newInstance(String search, int mode)
    {
        Bundle args = new Bundle();
        SearchChannelFragment fragment = new SearchChannelFragment();
        // Keys read back in the creation callback below. The mode decides which request
        // startSearch sends.
        args.putString("search_str", search);
        args.putInt("search_type", mode);
        fragment.setArguments(args);
        return fragment;
    }

    private void initViews(View v)
    {
        searchList = v.findViewById(R.id.list_channel);
        progressBar = v.findViewById(R.id.progressBar);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);
        searchList.setLayoutManager(layoutManager);
        emptyText = v.findViewById(R.id.list_search_text);
        searchList.addOnScrollListener(new EndlessScrollListener(layoutManager)
        {
            @Override
            public void onLoadMore(int current_page, int totalItemsCount)
            {
                Logger.logDebug(tag, "onLoadMore() called with: page = [" + current_page + "], totalItemsCount = [" + totalItemsCount + "], nextPageToken = [" + nextPageToken + "]");
                // With no token, the flag and bar are left alone and startSearch only shows the
                // end-of-list toast.
                if (nextPageToken != null)
                {
                    progressBar.setVisibility(View.VISIBLE);
                    loading = true;
                }
                startSearch(nextPageToken);
            }
        });
    }

    // Once the view exists, runs the first search.
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        // Uses the empty token set in onCreate, and with loading false the results replace any
        // adapter.
        loading = false;
        startSearch(nextPageToken);
    }

    @Override
    public void onItemClick(View view, Object o)
    {
        // Only CommentInfo items reach the listener; anything else, or a tap while no listener is
        // set, is dropped.
        if (listener != null)
        {
            if (o instanceof CommentInfo)
            {
                listener.onChannelSelected((CommentInfo) o);
            }
        }
    }

    public void setListener(SearchChannelListener listener)
    {
        this.listener = listener;
    }

    @Override
    public boolean isEnabled()
    {
        // Returns true when a listener took the done signal and false when none is set.
        if (listener != null)
        {
            listener.onSearchDone();
            return true;
        }

        return false;
    }

    // Inflates the fragment layout and sets up its views.
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        rootView = inflater.inflate(R.layout.fragment_search_channel, container, false);
        initViews(rootView);
        return rootView;
    }

    // Reads the search keyword and mode passed in through newInstance.
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Bundle extras = getArguments();
        // The arguments are read with no null check, so the fragment has to be created through
        // newInstance.
        searchKeyword = extras.getString("search_str");
        searchType = extras.getInt("search_type");
        nextPageToken = "";
        // A missing or empty keyword is only logged, and the search still runs with it.
        if (searchKeyword == null || searchKeyword.isEmpty())
            Logger.logDebug(tag, "keyword is null or empty");
    }

    /**
     * The host implements this to receive a chosen channel entry and the done signal sent by
     * isEnabled.
     */
    public interface SearchChannelListener
    {
        void onChannelSelected(CommentInfo item);

        void onSearchDone();
    }
}
