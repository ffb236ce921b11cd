/*
 * Wraps YouTube Data API calls for channels, videos and comment threads behind one lazily created
 * shared instance. Each network request runs in an AsyncTask that reports to a weakly held
 * ResultCallback. Most public methods first look in a ResponseCache under a method name, key and
 * page token, and reply at once on a hit. On a miss they start a task whose doInBackground queries
 * the API and, on success, writes that same cache entry. Several kinds of task are kept one per
 * field and cancelled before a new one starts. Certain API errors (mostly 403, 400 or a
 * daily-limit message) make onPostExecute start a fresh copy of the task with the same input, and
 * the id-based channel lookups give channels with no API item a status scraped from the public
 * channel page.
 */
package studio.galtalin.ycm.api;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.google.api.client.googleapis.json.GoogleJsonResponseException;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpRequestInitializer;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.jackson2.JacksonFactory;
import com.google.api.services.youtube.YouTube;
import com.google.api.services.youtube.model.Channel;
import com.google.api.services.youtube.model.CommentThread;
import com.google.api.services.youtube.model.CommentThreadListResponse;
import com.google.api.services.youtube.model.SearchListResponse;
import com.google.api.services.youtube.model.SearchResult;
import com.google.api.services.youtube.model.Video;
import com.google.api.services.youtube.model.VideoListResponse;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;
import org.json.JSONObject;

import studio.galtalin.ycm.api.model.ChannelItem;
import studio.galtalin.ycm.api.model.VideoItem;
import studio.galtalin.ycm.api.request.ResponseCache;
import studio.galtalin.ycm.comment.CommentItem;
import studio.galtalin.ycm.util.ApiKeys;
import studio.galtalin.ycm.util.Logger;

public class YouTubeSearcher {

    /**
     * Created on the first getInstance call and then reused, so every caller shares the task
     * fields below and the set of in-flight tasks they hold.
     */
    private static YouTubeSearcher instance;
    private static final String logTag = "YouTubeSearcher";

    /**
     * Built once in the constructor and used from worker threads by every task; each request
     * object made from it carries its own key, id and page settings.
     */
    private YouTube youtubeClient;
    /**
     * Each of these five fields holds the latest task of one kind, and starting a new task of that
     * kind cancels the one stored here. Retries started from onPostExecute are not stored, so a
     * later cancel does not reach them.
     */
    private SearchVideosTask searchTask;
    private ChannelVideosTask channelVideosTask;
    private CommentThreadsTask commentsTask;
    private ChannelsByIdsTask channelsTask;
    private MostPopularVideosTask popularVideosTask;


    /**
     * A public method reads under the same method-name string that its task writes, such as
     * searchVideoByChannelId, so the two strings must stay equal for cache hits to occur.
     */
    private ResponseCache resultCache;

    /**
     * Define a global instance of a HTTP transport and JSON factory.
     */
    private static final HttpTransport httpTransport = new NetHttpTransport();
    private static final JsonFactory jsonFactory = new JacksonFactory();

    private YouTubeSearcher() {
        // The root URL comes from the ycm.api.root system property and falls back to the library's
        // default when that property is unset.
        youtubeClient = new YouTube.Builder(httpTransport, jsonFactory,
                new HttpRequestInitializer() {
                    @Override
                    public void initialize(HttpRequest httpRequest) throws IOException {
                        // Applies a 10 second connect limit to every request this client makes;
                        // the read timeout is not set here, so it stays at the transport's
                        // default.
                        httpRequest.setConnectTimeout(10000);
                    }
                }).setRootUrl(System.getProperty("ycm.api.root", YouTube.DEFAULT_ROOT_URL)).build();

        resultCache = new ResponseCache();
    }

    // Loads the channel page and returns the text after the first '.' of its alert box, if any.
    private String scrapeChannelAlert(String channelID) {
        // Returned unchanged when the page cannot be fetched, because the catch leaves document
        // null and every later branch returns result.
        String result = "unknow";
        Document document = null;
        try {
            // The page address is the ycm.channel.page system property, or the public channel path
            // by default, followed by the id. It is fetched with a desktop browser user agent and
            // a 5 second timeout.
            document = Jsoup.connect(System.getProperty("ycm.channel.page", "https://www.youtube.com/channel/") + channelID)
                    .userAgent("Mozilla/5.0 (Windows NT 6.1; Win64; x64; rv:25.0) Gecko/20100101 Firefox/25.0")
                    .referrer("http://www.google.com").timeout(5000).get();

        } catch (IOException e) {
            document = null;
            e.printStackTrace();
        }
        if (document != null) {
            // Matches only divs whose class attribute is exactly yt-alert-content. Jsoup returns
            // an empty Elements rather than null when nothing matches, so the null check does not
            // fire and a page with no alert yields empty text.
            Elements channelAlert = document.select("div[class=yt-alert-content]");
            if (channelAlert != null) {
                result = channelAlert.text();
                // Splitting on literal dots keeps only the second piece. For example, "Gone.
                // Closed by owner. More" gives " Closed by owner" with its leading space. Text
                // with no dot, including the empty text of a page without an alert, is returned
                // whole.
                String[] arrayS = result.split("\\.");
                if (arrayS != null && arrayS.length > 1) {
                    Logger.logDebug(logTag, "style  :" + arrayS[1]);
                    return arrayS[1];
                } else {
                    return result;
                }
            } else {
                return result;
            }
        } else {
            return result;
        }
    }

    /**
     * Synchronized so two threads calling at once cannot build two clients; the constructor does
     * no network work, so the lock is held only briefly.
     */
    public static synchronized YouTubeSearcher getInstance() {
        if (instance == null)
            instance = new YouTubeSearcher();
        return instance;
    }

    /**
     * On a cache hit the listener gets onSuccess synchronously on the caller's thread, with no
     * onStart call. On a miss a ChannelInfoTask runs on the thread pool, in parallel with others,
     * and is not kept in a field, so nothing here cancels it. channelName is used only when the
     * API returns no channel.
     */
    public void getChannelInfoById(String channelId, String channelName, ResultCallback<ChannelItem> requestListener) {
        JSONObject cachedObject = resultCache.getCached("getChannelInfoById", channelId, "");

        // A hit needs both the data and the token entries to be present. An entry that is missing
        // either one falls through to a network fetch, as does data that Gson parses to null.
        if (cachedObject != null && !cachedObject.isNull("key_result_data") &&
                !cachedObject.isNull("key_result_token")) {

            Gson gson = new Gson();
            ChannelItem result = gson.fromJson(cachedObject.optString("key_result_data"),
                    ChannelItem.class);
            // The cached page tokens are restored with the data and handed to onSuccess alongside
            // it.
            AuthToken infoToken = gson.fromJson(cachedObject.optString("key_result_token"), AuthToken.class);

            if (result != null) {
                requestListener.onSuccess(result, infoToken);
                return;
            }
        }

        new ChannelInfoTask(requestListener, channelName).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, channelId);
    }

    /**
     * The whole URL string is the cache key, so two spellings of the same channel URL are cached
     * separately. As in getChannelInfoById, the task runs untracked on the thread pool.
     */
    public void searchChannelByUrl(String url, ResultCallback<ChannelItem> requestListener) {
        JSONObject cachedObject = resultCache.getCached("searchChannelByURL", url, "");

        if (cachedObject != null && !cachedObject.isNull("key_result_data") &&
                !cachedObject.isNull("key_result_token")) {

            Gson gson = new Gson();
            ChannelItem result = gson.fromJson(cachedObject.optString("key_result_data"),
                    ChannelItem.class);
            AuthToken infoToken = gson.fromJson(cachedObject.optString("key_result_token"), AuthToken.class);

            if (result != null) {
                requestListener.onSuccess(result, infoToken);
                return;
            }
        }

        new ChannelByUrlTask(requestListener).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
    }

    /**
     * Ids are joined with no separator to form the cache key, which matches how ChannelsByIdsTask
     * builds the key it writes. Order matters, and ["ab","c"] and ["a","bc"] both give "abc".
     */
    public void searchMultiChannels(List<String> channelIds, ResultCallback<List<ChannelItem>> requestListener) {
        Logger.logDebug(logTag, "searchMultiChannels");
        StringBuilder stringBuilder = new StringBuilder();
        for (String s: channelIds) stringBuilder.append(s);

        JSONObject cachedObject = resultCache.getCached("searchMultiChannels", stringBuilder.toString(), "");

        if (cachedObject != null && !cachedObject.isNull("key_result_data") &&
                !cachedObject.isNull("key_result_token")) {

            Gson gson = new Gson();
            List<ChannelItem> result = gson.fromJson(cachedObject.optString("key_result_data"),
                    new TypeToken<List<ChannelItem>>(){}.getType());
            AuthToken infoToken = gson.fromJson(cachedObject.optString("key_result_token"), AuthToken.class);

            if (result != null) {
                requestListener.onSuccess(result, infoToken);
                return;
            }
        }

        // Reached only on a cache miss. A hit returns before this point, so any earlier task keeps
        // running and can still deliver its own result afterwards.
        if (channelsTask != null) {
            channelsTask.cancel(true);
            channelsTask = null;
        }

        channelsTask = new ChannelsByIdsTask(requestListener);
        // execute uses AsyncTask's serial executor, so this task queues behind other execute calls
        // instead of using the thread pool; AsyncTask requires this call to be made on the main
        // thread.
        channelsTask.execute(channelIds);
    }

    /**
     * Cached per query and page token, so each page of results is a separate entry. These tasks
     * run untracked on the thread pool, so overlapping searches all report to their own listeners.
     */
    public void searchChannelsByKey(String key, String pageToken, ResultCallback<List<ChannelItem>> requestListener) {
        Logger.logDebug(logTag, "searchChannelByKey");
        JSONObject cachedObject = resultCache.getCached("searchChannelByKey", key, pageToken);

        if (cachedObject != null && !cachedObject.isNull("key_result_data") &&
                !cachedObject.isNull("key_result_token")) {

            Gson gson = new Gson();
            List<ChannelItem> result = gson.fromJson(cachedObject.optString("key_result_data"),
                    new TypeToken<List<ChannelItem>>() {
                    }.getType());
            AuthToken infoToken = gson.fromJson(cachedObject.optString("key_result_token"), AuthToken.class);

            if (result != null) {
                requestListener.onSuccess(result, infoToken);
                return;
            }
        }


        new SearchChannelsTask(requestListener, pageToken).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, key);
    }


    /**
     * No cache step and no page token, so every call goes to the network. The previous search is
     * cancelled first; if it has not finished yet, AsyncTask calls onCancelled instead of
     * onPostExecute, so its listener gets no result.
     */
    public void searchVideos(final String keyword, final ResultCallback requestListener) {
        Logger.logDebug(logTag, "searchVideos");
        if (searchTask != null) {
            searchTask.cancel(true);
            searchTask = null;
        }

        searchTask = new SearchVideosTask(requestListener);
        searchTask.execute(keyword);
    }


    /**
     * The page token is part of the cache key, so page two of a channel is fetched and cached
     * separately from page one.
     */
    public void searchVideosByChannelId(String channelId, String pageToken, ResultCallback<List<VideoItem>> callback) {
        Logger.logDebug(logTag, "searchVideoByChannelId");
        JSONObject cachedObject = resultCache.getCached("searchVideoByChannelId", channelId, pageToken);

        if (cachedObject != null && !cachedObject.isNull("key_result_data") &&
                !cachedObject.isNull("key_result_token")) {

            Gson gson = new Gson();
            List<VideoItem> result = gson.fromJson(cachedObject.optString("key_result_data"),
                    new TypeToken<List<VideoItem>>() {
                    }.getType());
            AuthToken infoToken = gson.fromJson(cachedObject.optString("key_result_token"), AuthToken.class);

            if (result != null) {
                callback.onSuccess(result, infoToken);
                return;
            }
        }

        if (channelVideosTask != null) {
            channelVideosTask.cancel(true);
            channelVideosTask = null;
        }
        channelVideosTask = new ChannelVideosTask(callback, pageToken);
        channelVideosTask.execute(channelId);
    }

    /**
     * location is passed through as the region code for the most-popular chart. On a cache miss
     * the previous chart task is cancelled, as with the other tracked tasks.
     */
    public void searchVideosByLocation(String location, String pageToken, ResultCallback<List<VideoItem>> callback) {
        Logger.logDebug("dev.ytc", "searchVideoByLocation");
        JSONObject cachedObject = resultCache.getCached("searchVideoByLocation", location, pageToken);

        if (cachedObject != null && !cachedObject.isNull("key_result_data") &&
                !cachedObject.isNull("key_result_token")) {

            Gson gson = new Gson();
            List<VideoItem> result = gson.fromJson(cachedObject.optString("key_result_data"),
                    new TypeToken<List<VideoItem>>() {
                    }.getType());
            AuthToken infoToken = gson.fromJson(cachedObject.optString("key_result_token"), AuthToken.class);

            if (result != null) {
                callback.onSuccess(result, infoToken);
                return;
            }
        }

        if (popularVideosTask != null) {
            popularVideosTask.cancel(true);
            popularVideosTask = null;
        }
        popularVideosTask = new MostPopularVideosTask(callback,pageToken);
        popularVideosTask.execute(location);
    }

    /**
     * Comments come ten threads per page. The cached token carries only a next-page token, because
     * CommentThreadsTask stores null in the previous slot.
     */
    public void getCommentsByVideoId(String videoId, String pageToken, ResultCallback requestListener) {
        Logger.logDebug(logTag, "getCommentByVideoId");
        JSONObject cachedObject = resultCache.getCached("getCommentByVideoId", videoId, pageToken);

        if (cachedObject != null && !cachedObject.isNull("key_result_data") &&
                !cachedObject.isNull("key_result_token")) {

            Gson gson = new Gson();
            List<CommentItem> result = gson.fromJson(cachedObject.optString("key_result_data"),
                    new TypeToken<List<CommentItem>>(){}.getType());
            AuthToken infoToken = gson.fromJson(cachedObject.optString("key_result_token"), AuthToken.class);

            if (result != null) {
                requestListener.onSuccess(result, infoToken);
                return;
            }
        }

        if (commentsTask != null) {
            commentsTask.cancel(true);
            commentsTask = null;
        }

        commentsTask = new CommentThreadsTask(requestListener, pageToken);
        commentsTask.execute(videoId);
    }

    /**
     * Searches channels by text, one page of up to 20 at a time, and then fetches details for each
     * hit. Each item is streamed to onChannel as it is built, and the full list goes to onSuccess
     * with the page tokens.
     */
    private class SearchChannelsTask extends AsyncTask<String, ChannelItem, List<ChannelItem>> {
        private String searchQuery;
        /**
         * Held weakly so a task that outlives its screen does not keep the listener alive; once
         * the listener is collected, every callback below is skipped silently.
         */
        WeakReference<ResultCallback<List<ChannelItem>>> listenerRef;
        String pageToken;
        /**
         * Set only after a successful search response; if the search fails it stays null.
         */
        AuthToken pageInfo;
        /**
         * Holds either an IOException message or the literal "Daily Limit Exceeded", which
         * onPostExecute compares against to decide whether to retry.
         */
        String errorMessage;

        public SearchChannelsTask(ResultCallback<List<ChannelItem>> requestListener, String pageToken) {
            listenerRef = new WeakReference<>(requestListener);
            this.pageToken = pageToken;
        }

        /**
         * errorMessage is reset before the early return so that onPostExecute can call equals() on
         * it even when no listener remains. onStart() is called here, at the start of the work.
         */
        @Override
        protected void onPreExecute() {
            errorMessage = "";
            if (listenerRef.get() == null) return;
            listenerRef.get().onStart();
            super.onPreExecute();
        }

        @Override
        protected List<ChannelItem> doInBackground(String... params) {
            // A task cancelled before its work begins returns at once; cancellation is not checked
            // again during the requests below.
            if (isCancelled()) return null;

            searchQuery = params[0];
            // An empty query returns null while errorMessage is still empty, so the listener
            // receives onError with an empty string.
            if (TextUtils.isEmpty(searchQuery)) {
                return null;
            }
            try {
                // Construct the YouTube.Search.List query
                YouTube.Search.List search = youtubeClient.search().list("id, snippet");
                search.setKey(ApiKeys.apiKey);
                search.setQ(searchQuery);
                search.setType("channel");
                search.setMaxResults(20L);

                // An empty token asks for the first page; a token taken from an earlier pageInfo
                // asks for the page after or before that one.
                if (!TextUtils.isEmpty(pageToken))
                    search.setPageToken(pageToken);

                SearchListResponse searchResponse = search.execute();

                // Both tokens from the response are kept, so a caller can request the neighbouring
                // page in either direction.
                pageInfo = new AuthToken(searchResponse.getPrevPageToken(), searchResponse.getNextPageToken());

                List<SearchResult> searchResultList = searchResponse.getItems();

                List<ChannelItem> results = new ArrayList<>();
                // One request object is reused for every hit, with its id reset on each pass. A
                // page of 20 results therefore costs up to 21 API calls, made one after another.
                YouTube.Channels.List channel = youtubeClient.channels().list("id, snippet, statistics");

                for (SearchResult ok : searchResultList) {
                    channel.setKey(ApiKeys.apiKey);
                    channel.setId(ok.getId().getChannelId());
                    List<Channel> channelList = channel.execute().getItems();

                    for (Channel e : channelList) {
                        // A NullPointerException while building or logging one channel drops only
                        // that channel, and the loop continues with the rest.
                        try {

                            ChannelItem ci = new ChannelItem(e);
                            ci.setStatus("OK");
                            results.add(ci);
                            // publishProgress makes onProgressUpdate pass this item to onChannel
                            // on the main thread while later items are still being fetched.
                            publishProgress(ci);
                            Logger.logDebug(logTag, "SearchChannelTask>>>" + "Title: " + ci.getTitle() + "\n Status: " + ci.getStatus());
                        } catch (NullPointerException en) {
                            en.printStackTrace();
                        }
                    }
                }
                // Written under searchChannelByKey with the page token, which matches the lookup
                // in searchChannelsByKey.
                resultCache.putCached("searchChannelByKey", searchQuery, pageToken, pageInfo, results);

                return results;
            } catch (GoogleJsonResponseException e) {
                // A 403, a 400 or a daily-limit message marks the task for retry. The current key
                // goes to ApiKeys.checkApiKeys first, and the retry reads ApiKeys.apiKey again
                // when it builds its requests. Any other API error leaves errorMessage empty,
                // which ends in onError with an empty string.
                if (e.getDetails().getCode() == 403 || e.getDetails().getCode() == 400 || e.getDetails().getMessage().contains("Daily Limit Exceeded")) {
                    Log.d("ytc", "key error : " + e.getDetails().getMessage());
                    ApiKeys.checkApiKeys(ApiKeys.apiKey);
                    errorMessage = "Daily Limit Exceeded";
                }
                e.printStackTrace();

            } catch (IOException e) {
                errorMessage = e.getMessage();
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(List<ChannelItem> channelItems) {
            ResultCallback<List<ChannelItem>> requestListener = listenerRef.get();

            if (requestListener == null) {
                Logger.logDebug(logTag, "onPostExecute>> requestListener NULL");
                return;
            }

            // A null list means failure. With the retry marker, a new task with the same query and
            // page token starts on the thread pool, and the listener hears nothing until that task
            // ends; the new task's onPreExecute calls onStart again.
            if (channelItems == null) {
                if (errorMessage.equals("Daily Limit Exceeded")) {
                    new SearchChannelsTask(requestListener, pageToken)
                            .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, searchQuery);
                } else {
                    requestListener.onError(errorMessage);
                }
            } else {
                requestListener.onSuccess(channelItems, pageInfo);
            }

            super.onPostExecute(channelItems);
        }

        @Override
        protected void onProgressUpdate(ChannelItem... values) {
            ResultCallback<List<ChannelItem>> requestListener = listenerRef.get();
            if (requestListener == null) return;

            // Only the first value is forwarded, which matches the single item passed to each
            // publishProgress call above.
            requestListener.onChannel(values[0]);
            super.onProgressUpdate(values);
        }
    }

    /**
     * Looks up the five most viewed videos for a keyword and then fetches each one's details.
     * Results are neither cached nor streamed, and pageInfo is never assigned, so onSuccess always
     * receives a null token.
     */
    private class SearchVideosTask extends AsyncTask<String, Void, List<VideoItem>> {
        private String searchQuery;
        WeakReference<ResultCallback<List<VideoItem>>> listenerRef;
        AuthToken pageInfo;
        String errorMessage;

        public SearchVideosTask(ResultCallback<List<VideoItem>> requestListener) {
            listenerRef = new WeakReference<>(requestListener);
        }

        @Override
        protected void onPreExecute() {
            errorMessage = "";
            if (listenerRef.get() == null) return;
            listenerRef.get().onStart();
            super.onPreExecute();
        }

        /**
         * Background task to call YouTube Data API without blocking the UI thread.
         */

        @Override
        protected List<VideoItem> doInBackground(String... params) {
            if (isCancelled()) return null;

            searchQuery = params[0];
            if (TextUtils.isEmpty(searchQuery)) {
                return null;
            }
            try {
                // Construct the YouTube.Search.List query
                YouTube.Search.List search = youtubeClient.search().list("id, snippet");
                search.setKey(ApiKeys.apiKey);
                search.setQ(searchQuery);
                search.setType("video");
                // Five results ordered by view count. No page token is ever set, so only the first
                // page can be reached.
                search.setMaxResults(5L);
                search.setOrder("viewCount");
                List<SearchResult> searchResultList = search.execute().getItems();

                List<VideoItem> results = new ArrayList<>();
                // Reused for each hit with a new id, which costs one extra call per result, up to
                // five.
                YouTube.Videos.List video = youtubeClient.videos().list("id, snippet, statistics");

                for (SearchResult ok : searchResultList) {
                    video.setKey(ApiKeys.apiKey);
                    video.setId(ok.getId().getVideoId());
                    List<Video> videoList = video.execute().getItems();

                    for (Video v : videoList) {
                        try {
                            VideoItem vi = new VideoItem(v);
                            results.add(vi);
                            Logger.logDebug(logTag, "GetTagVideosTask>>>" + "Title: " + vi.getTitle());
                        } catch (NullPointerException en) {
                            en.printStackTrace();
                        }
                    }
                }

                return results;
            } catch (GoogleJsonResponseException e) {

                if (e.getDetails().getCode() == 403 || e.getDetails().getCode() == 400 || e.getDetails().getMessage().contains("Daily Limit Exceeded")) {
                    Log.d("ytc", "key error : " + e.getDetails().getMessage());
                    ApiKeys.checkApiKeys(ApiKeys.apiKey);
                    errorMessage = "Daily Limit Exceeded";
                }
                e.printStackTrace();

            } catch (IOException e) {
                e.printStackTrace();
                errorMessage = e.getMessage();
                Log.e(logTag, e.toString());
            }

            return null;
        }

        @Override
        protected void onPostExecute(List<VideoItem> videos) {
            ResultCallback<List<VideoItem>> requestListener = listenerRef.get();

            if (requestListener == null) {
                Log.d(logTag, "onPostExecute>> requestListener NULL");
                return;
            }

            if (videos == null) {
                // Retries reuse the listener but are not stored in searchTask, so a later
                // searchVideos call cannot cancel them.
                if (errorMessage.equals("Daily Limit Exceeded")) {
                    new SearchVideosTask(requestListener)
                            .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, searchQuery);
                } else {
                    requestListener.onError(errorMessage);
                }
            } else {
                requestListener.onSuccess(videos, pageInfo);
            }

            super.onPostExecute(videos);
        }
    }

    /**
     * Loads one page of up to ten comment threads for a video, with their replies. It wraps them
     * into CommentItems and caches them with a next-page token only.
     */
    private class CommentThreadsTask extends AsyncTask<String, Void, List<CommentItem>> {
        private String videoId;
        WeakReference<ResultCallback<List<CommentItem>>> listenerRef;
        String pageToken;

        AuthToken pageInfo;
        String errorMessage;

        public CommentThreadsTask(ResultCallback<List<CommentItem>> requestListener, String pageToken) {
            listenerRef = new WeakReference<>(requestListener);
            this.pageToken = pageToken;
        }

        @Override
        protected void onPreExecute() {
            errorMessage = "";
            if (listenerRef.get() == null) return;
            listenerRef.get().onStart();
            super.onPreExecute();
        }

        /**
         * Background task to call YouTube Data API without blocking the UI thread.
         */

        @Override
        protected List<CommentItem> doInBackground(String... params) {
            if (isCancelled()) return null;

            videoId = params[0];
            if (TextUtils.isEmpty(videoId)) {
                return null;
            }
            try {
                // Construct the YouTube.CommentThreads.List query
                YouTube.CommentThreads.List search = youtubeClient.commentThreads().list("id, snippet, replies");

                search.setVideoId(videoId);
                search.setKey(ApiKeys.apiKey);
                search.setMaxResults(10L);

                if (!TextUtils.isEmpty(pageToken))
                    search.setPageToken(pageToken);

                CommentThreadListResponse searchResponse = search.execute();

                // Only the next token is kept and the previous slot is null, so paging through
                // this result goes forward only.
                pageInfo = new AuthToken(null, searchResponse.getNextPageToken());

                List<CommentThread> searchResultList = searchResponse.getItems();

                // Logs each thread's top-level text for debugging and leaves the list unchanged.
                for (CommentThread ok : searchResultList) {
                    Log.d(logTag, "Comment thread: " + ok.getSnippet().getTopLevelComment().getSnippet().getTextDisplay());
                }

                List<CommentItem> results = wrapComments(searchResultList);
                resultCache.putCached("getCommentByVideoId", videoId, pageToken, pageInfo, results);

                return results;
            } catch (GoogleJsonResponseException e) {
                // A 403 whose first error reason is commentsDisabled is left out of the retry
                // rule. A video with comments turned off therefore gets onError with an empty
                // message instead of a retry.
                if ((e.getDetails().getCode() == 403 && !"commentsDisabled".equals(e.getDetails().getErrors().get(0).getReason())) || e.getDetails().getCode() == 400 || e.getDetails().getMessage().contains("Daily Limit Exceeded")) {
                    Log.d("ytc", "key error : " + e.getDetails().getMessage());
                    ApiKeys.checkApiKeys(ApiKeys.apiKey);
                    errorMessage = "Daily Limit Exceeded";
                }
                e.printStackTrace();

            } catch (IOException e) {
                e.printStackTrace();
                errorMessage = e.getMessage();
                Log.e(logTag, e.toString());
            }

            return null;
        }

        @Override
        protected void onPostExecute(List<CommentItem> results) {
            ResultCallback<List<CommentItem>> requestListener = listenerRef.get();

            if (requestListener == null) {
                Log.d(logTag, "onPostExecute>> requestListener NULL");
                return;
            }

            if (results == null) {
                if (errorMessage.equals("Daily Limit Exceeded")) {
                    new CommentThreadsTask(requestListener, pageToken)
                            .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, videoId);
                } else {
                    requestListener.onError(errorMessage);
                }
            } else {
                requestListener.onSuccess(results, pageInfo);
            }

            super.onPostExecute(results);
        }
    }

    /**
     * Fetches each channel id with its own request, in list order, and collects the results; a
     * failure on one id does not stop the others.
     */
    private class ChannelsByIdsTask extends AsyncTask<List<String>, ChannelItem, List<ChannelItem>> {
        private List<String> channelIds;
        WeakReference<ResultCallback<List<ChannelItem>>> listenerRef;
        String errorMessage;
        public ChannelsByIdsTask(ResultCallback<List<ChannelItem>> requestListener) {
            listenerRef = new WeakReference<>(requestListener);
        }

        @Override
        protected void onPreExecute() {
            errorMessage = "";
            ResultCallback<List<ChannelItem>> requestListener = listenerRef.get();
            if (requestListener == null) return;
            requestListener.onStart();

            super.onPreExecute();
        }

        /**
         * Background task to call YouTube Data API without blocking the UI thread.
         */

        @Override
        protected List<ChannelItem> doInBackground(List<String>... params) {
            if (isCancelled()) return null;

            // Kept in a field so a retry in onPostExecute can be started with the same list.
            channelIds = params[0];

            // A null or empty list returns null. This and a cancelled task are the only ways to
            // get a null result, because the loop below always returns a list.
            if (channelIds == null || channelIds.size() == 0)
                return null;

            List<ChannelItem> results = new ArrayList<>();
            StringBuilder stringBuilder = new StringBuilder();

            // Each id is appended to the key before its request, so the key covers every id even
            // when some requests throw, and it equals the key searchMultiChannels reads.
            for (String id : channelIds) {
                stringBuilder.append(id);

                try {
                    // Construct the YouTube.Channels.List query
                    YouTube.Channels.List channel = youtubeClient.channels().list("id, snippet, statistics");
                    channel.setKey(ApiKeys.apiKey);
                    channel.setId(id);

                    List<Channel> channelList = channel.execute().getItems();

                    // The first returned channel is used, marked OK and streamed to onChannel.
                    if(channelList != null && channelList.size() > 0){

                        ChannelItem ci = new ChannelItem(channelList.get(0));
                        ci.setStatus("OK");

                        publishProgress(ci);
                        results.add(ci);
                    }else{
                        // When the API has no item for the id, a blank ChannelItem with a scraped
                        // status and notifications turned on is added. It is not streamed, so it
                        // reaches the listener only in the final list, and the id is not set on it
                        // here.
                        ChannelItem ci = new ChannelItem();
                        ci.setStatus(scrapeChannelAlert(id));
                        ci.setNotifyEnabled(true);
                        results.add(ci);
                    }

                } catch (GoogleJsonResponseException e) {
                    if (e.getDetails().getCode() == 403 || e.getDetails().getCode() == 400 || e.getDetails().getMessage().contains("Daily Limit Exceeded")) {
                        Log.d("ytc", "key error : " + e.getDetails().getMessage());

                        ApiKeys.checkApiKeys(ApiKeys.apiKey);
                        errorMessage = "Daily Limit Exceeded";
                    }
                    e.printStackTrace();

                } catch (IOException e) {
                    errorMessage = e.getMessage();
                    e.printStackTrace();
                }

            }

            // Cached only when at least one item was gathered, and always with a null token.
            if (results.size() > 0) {
                resultCache.putCached("searchMultiChannels", stringBuilder.toString(), "", null, results);
            }

            return results;
        }

        @Override
        protected void onPostExecute(List<ChannelItem> results) {
            ResultCallback<List<ChannelItem>> requestListener = listenerRef.get();

            if (requestListener == null) {
                Logger.logDebug(logTag, "onPostExecute>> requestListener NULL");
                return;
            }

            // A quota error on every id still leaves an empty, non-null list, which goes to
            // onSuccess below. A null here comes only from a null or empty input list, so it
            // arrives with an empty errorMessage and ends in onError with an empty string.
            if (results == null) {
                if (errorMessage.equals("Daily Limit Exceeded")) {
                    new ChannelsByIdsTask(requestListener).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, channelIds);
                } else {
                    requestListener.onError(errorMessage);
                }
            } else {
                requestListener.onSuccess(results, null);
            }

            super.onPostExecute(results);
        }

        @Override
        protected void onProgressUpdate(ChannelItem... values) {

            ResultCallback<List<ChannelItem>> requestListener = listenerRef.get();
            if (requestListener == null) return;

            requestListener.onChannel(values[0]);
            super.onProgressUpdate(values);
        }
    }

    /**
     * Lists a channel's videos newest first, 20 per page, and then fetches each video's details.
     * Each item is streamed to onVideo, and the page is cached with both page tokens.
     */
    private class ChannelVideosTask extends AsyncTask<String, VideoItem, List<VideoItem>> {
        private String channelId;
        WeakReference<ResultCallback<List<VideoItem>>> listenerRef;
        String pageToken;
        AuthToken pageInfo;
        String errorMessage;

        public ChannelVideosTask(ResultCallback<List<VideoItem>> requestListener, String pageToken) {
            listenerRef = new WeakReference<>(requestListener);
            this.pageToken = pageToken;
        }

        @Override
        protected void onPreExecute() {
            errorMessage = "";

            ResultCallback<List<VideoItem>> requestListener = listenerRef.get();
            if (requestListener == null) return;

            requestListener.onStart();
            super.onPreExecute();
        }

        /**
         * Background task to call YouTube Data API without blocking the UI thread.
         */

        @Override
        protected List<VideoItem> doInBackground(String... params) {
            if (isCancelled()) return null;

            channelId = params[0];
            if (TextUtils.isEmpty(channelId)) {
                return null;
            }
            try {
                // Construct the YouTube.Search.List query
                YouTube.Search.List search = youtubeClient.search().list("id, snippet");
                search.setKey(ApiKeys.apiKey);
                search.setChannelId(channelId);
                search.setType("video");
                search.setMaxResults(20L);
                search.setOrder("date");

                if (!TextUtils.isEmpty(pageToken))
                    search.setPageToken(pageToken);

                SearchListResponse searchResponse = search.execute();
                List<SearchResult> searchResultList = searchResponse.getItems();

                pageInfo = new AuthToken(searchResponse.getPrevPageToken(), searchResponse.getNextPageToken());

                List<VideoItem> results = new ArrayList<>();
                YouTube.Videos.List video = youtubeClient.videos().list("id, snippet, statistics");
                for (SearchResult ok : searchResultList) {
                    video.setKey(ApiKeys.apiKey);
                    video.setId(ok.getId().getVideoId());
                    List<Video> videoList = video.execute().getItems();
                    for (Video v : videoList) {
                        VideoItem vi = new VideoItem(v);
                        // Every item from this path gets the fixed note "(Only in Pro)" and is
                        // marked unwatched before it is streamed and cached.
                        vi.setNote("(Only in Pro)");
                        vi.setWatched(false);
                        results.add(vi);
                        publishProgress(vi);
                        Logger.logDebug(logTag, "VideoByChannelID>>> " + "Title: " + vi.getTitle()
                                + "\n Network name: " + vi.getNote()
                                + "\n Enable Ads? " + vi.isWatched()
                                + "\n View count: " + vi.getViewCount().toString()
                                + "\n D: " + vi.getChannelName());
                    }
                }

                // Stored under searchVideoByChannelId, the same name searchVideosByChannelId
                // reads.
                resultCache.putCached("searchVideoByChannelId", channelId, pageToken, pageInfo, results);

                return results;
            } catch (GoogleJsonResponseException e) {
                if (e.getDetails().getCode() == 403 || e.getDetails().getCode() == 400 || e.getDetails().getMessage().contains("Daily Limit Exceeded")) {
                    Log.d("ytc", "key error : " + e.getDetails().getMessage());
                    ApiKeys.checkApiKeys(ApiKeys.apiKey);
                    errorMessage = "Daily Limit Exceeded";
                }
                e.printStackTrace();

            } catch (IOException e) {
                errorMessage = e.getMessage();
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(List<VideoItem> results) {
            ResultCallback<List<VideoItem>> requestListener = listenerRef.get();

            if (requestListener == null) {
                Logger.logDebug(logTag, "onPostExecute>> requestListener NULL");
                return;
            }

            if (results == null) {
                if (errorMessage.equals("Daily Limit Exceeded")) {
                    new ChannelVideosTask(requestListener, pageToken)
                            .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, channelId);
                } else {
                    requestListener.onError(errorMessage);
                }
            } else {
                requestListener.onSuccess(results, pageInfo);
            }

            super.onPostExecute(results);
        }

        @Override
        protected void onProgressUpdate(VideoItem... values) {
            ResultCallback<List<VideoItem>> requestListener = listenerRef.get();
            if (requestListener == null) return;

            requestListener.onVideo(values[0]);
            super.onProgressUpdate(values);
        }
    }

    /**
     * Converts threads to CommentItems one to one, keeping their order; an empty list gives an
     * empty list.
     */
    private List<CommentItem> wrapComments(List<CommentThread> threads) {
        List<CommentItem> results = new ArrayList<>();
        for (CommentThread entity : threads) {
            results.add(new CommentItem(entity));
        }

        return results;
    }

    /**
     * Fetches one channel by id. A found channel is cached under getChannelInfoById with status
     * OK. A missing one gets a placeholder built from the passed name and id with a scraped
     * status; it is returned but not cached, so each later call fetches and scrapes again.
     */
    private class ChannelInfoTask extends AsyncTask<String, Void, ChannelItem> {
        String channelId;
        WeakReference<ResultCallback<ChannelItem>> listenerRef;
        String errorMessage;
        String channelName;

        public ChannelInfoTask(ResultCallback<ChannelItem> requestListener, String channelName) {
            listenerRef = new WeakReference<>(requestListener);
            this.channelName = channelName;
        }

        @Override
        protected void onPreExecute() {
            errorMessage = "";

            ResultCallback<ChannelItem> requestListener = listenerRef.get();
            if (requestListener == null) return;

            requestListener.onStart();
            super.onPreExecute();
        }

        /**
         * Background task to call YouTube Data API without blocking the UI thread.
         */

        @Override
        protected ChannelItem doInBackground(String... params) {

            // Stored before the cancel check so that onPostExecute can start a retry with the same
            // id.
            channelId = params[0];

            if (isCancelled()) return null;

            if (TextUtils.isEmpty(channelId)) {
                return null;
            }
            try {
                // Construct the YouTube.Channels.List query
                YouTube.Channels.List channel = youtubeClient.channels().list("id, snippet, statistics");
                channel.setKey(ApiKeys.apiKey);
                channel.setId(channelId);

                List<Channel> channelList = channel.execute().getItems();

                if (channelList != null && channelList.size() > 0) {
                    ChannelItem ci = new ChannelItem(channelList.get(0));
                    ci.setStatus("OK");

                    resultCache.putCached("getChannelInfoById", channelId, "", null, ci);
                    return ci;

                } else {
                    ChannelItem ci = new ChannelItem(channelName, channelId);
                    ci.setStatus(scrapeChannelAlert(channelId));
                    ci.setNotifyEnabled(true);

                    return ci;
                }
            } catch (GoogleJsonResponseException e) {
                if (e.getDetails().getCode() == 403 || e.getDetails().getCode() == 400 || e.getDetails().getMessage().contains("Daily Limit Exceeded")) {
                    Log.d("ytc", "key error : " + e.getDetails().getMessage());
                    ApiKeys.checkApiKeys(ApiKeys.apiKey);
                    errorMessage = "Daily Limit Exceeded";

                }
                e.printStackTrace();

            } catch (IOException e) {
                errorMessage = e.getMessage();
                e.printStackTrace();
            }


            return null;
        }

        @Override
        protected void onPostExecute(ChannelItem result) {
            ResultCallback<ChannelItem> requestListener = listenerRef.get();

            if (requestListener == null) {
                Logger.logDebug(logTag, "onPostExecute>> requestListener NULL");
                return;
            }

            if (result == null) {
                // The retry passes the same channelName, so a placeholder built on a later attempt
                // keeps the caller's name.
                if (errorMessage.equals("Daily Limit Exceeded")) {
                    new ChannelInfoTask(requestListener, channelName)
                            .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, channelId);
                } else {
                    requestListener.onError(errorMessage);
                }
            } else {
                requestListener.onSuccess(result, null);
            }

            super.onPostExecute(result);
        }

    }

    /**
     * Resolves a channel from a pasted URL, using its last path segment as either a username or a
     * channel id. A URL that matches no channel ends in onError with an empty message.
     */
    private class ChannelByUrlTask extends AsyncTask<String, Void, ChannelItem> {
        String channelUrl;
        WeakReference<ResultCallback<ChannelItem>> listenerRef;
        String errorMessage;

        public ChannelByUrlTask(ResultCallback<ChannelItem> requestListener) {
            listenerRef = new WeakReference<>(requestListener);
        }

        @Override
        protected void onPreExecute() {
            errorMessage = "";

            ResultCallback<ChannelItem> requestListener = listenerRef.get();
            if (requestListener == null) return;

            requestListener.onStart();
            super.onPreExecute();
        }

        /**
         * Background task to call YouTube Data API without blocking the UI thread.
         */

        @Override
        protected ChannelItem doInBackground(String... params) {
            channelUrl = params[0];
            // Java's split drops trailing empty strings, so a channel URL with or without a final
            // slash gives the same last part, such as UCabc. An empty URL gives a single empty
            // part, which the check below catches.
            String[] channelPart = channelUrl.split("/");
            String keyword = channelPart[channelPart.length - 1];

            if (isCancelled()) return null;

            if (TextUtils.isEmpty(channelUrl)) {
                return null;
            }
            try {
                // Construct the YouTube.Channels.List query
                YouTube.Channels.List channel = youtubeClient.channels().list("id, snippet, statistics");
                channel.setKey(ApiKeys.apiKey);

                // Only URLs containing /user/ are looked up by username; any other path shape is
                // sent to the API as a channel id.
                if (channelUrl.contains("/user/")) {
                    channel.setForUsername(keyword);
                } else {
                    channel.setId(keyword);
                }


                List<Channel> channelList = channel.execute().getItems();

                if (channelList != null && channelList.size() > 0) {
                    ChannelItem ci = new ChannelItem(channelList.get(0));
                    ci.setStatus("OK");

                    // Cached under the full URL, which matches searchChannelByUrl's lookup.
                    resultCache.putCached("searchChannelByURL", channelUrl, "", null, ci);
                    return ci;

                } else {
                    return null;
                }
            } catch (GoogleJsonResponseException e) {
                if (e.getDetails().getCode() == 403 || e.getDetails().getCode() == 400 || e.getDetails().getMessage().contains("Daily Limit Exceeded")) {
                    Log.d("ytc", "key error : " + e.getDetails().getMessage());
                    ApiKeys.checkApiKeys(ApiKeys.apiKey);
                    errorMessage = "Daily Limit Exceeded";

                }
                e.printStackTrace();

            } catch (IOException e) {
                errorMessage = e.getMessage();
                e.printStackTrace();
            }


            return null;
        }

        @Override
        protected void onPostExecute(ChannelItem result) {
            ResultCallback<ChannelItem> requestListener = listenerRef.get();

            if (requestListener == null) {
                Logger.logDebug(logTag, "onPostExecute>> requestListener NULL");
                return;
            }

            if (result == null) {
                if (errorMessage.equals("Daily Limit Exceeded")) {
                    new ChannelByUrlTask(requestListener)
                            .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, channelUrl);
                } else {
                    requestListener.onError(errorMessage);
                }
            } else {
                requestListener.onSuccess(result, null);
            }

            super.onPostExecute(result);
        }

    }

    /**
     * Loads one page of up to 20 most-popular videos for a region code and fetches each video
     * again by id. The page is cached with both page tokens.
     */
    private class MostPopularVideosTask extends AsyncTask<String,VideoItem, List<VideoItem>> {
         AuthToken pageInfo;
         String errorMessage;

        private String regionCode;
        WeakReference<ResultCallback<List<VideoItem>>> listenerRef;
        String pageToken;
        MostPopularVideosTask(ResultCallback<List<VideoItem>> listener,String pageToken){
            listenerRef = new WeakReference<>(listener);
            this.pageToken = pageToken;
        }

        protected List<VideoItem> doInBackground(String... params) {

            if(isCancelled()) return null;

            regionCode = params[0];
            if(TextUtils.isEmpty(regionCode)){
                return null;
            }

            try {
                // Construct the most popular YouTube.Videos.List query
                HashMap<String, String> parameters = new HashMap<>();
                parameters.put("part", "snippet,statistics");
                parameters.put("chart", "mostPopular");
                parameters.put("regionCode", regionCode);
                parameters.put("videoCategoryId", "");

                // The chart request asks only for snippet and statistics; the per-video request
                // below adds the id part.
                YouTube.Videos.List videosListMostPopularRequest = youtubeClient.videos().list(parameters.get("part").toString());
                if (parameters.containsKey("chart") && parameters.get("chart") != "") {

                    videosListMostPopularRequest.setChart(parameters.get("chart").toString());
                }
                if (parameters.containsKey("regionCode") && parameters.get("regionCode") != "") {

                    videosListMostPopularRequest.setRegionCode(parameters.get("regionCode").toString());
                }

                if (parameters.containsKey("videoCategoryId") && parameters.get("videoCategoryId") != "") {
                    videosListMostPopularRequest.setVideoCategoryId(parameters.get("videoCategoryId").toString());
                }
                if (!TextUtils.isEmpty(pageToken))
                    videosListMostPopularRequest.setPageToken(pageToken);

                videosListMostPopularRequest.setKey(ApiKeys.apiKey);
                videosListMostPopularRequest.setMaxResults(20L);

                VideoListResponse searchResponse = videosListMostPopularRequest.execute();
                List<Video> searchResultList = searchResponse.getItems();

                pageInfo = new AuthToken(searchResponse.getPrevPageToken(), searchResponse.getNextPageToken());

                List<VideoItem> results = new ArrayList<>();

                // A second request is made for each chart entry, reusing one request object, so a
                // page of 20 costs up to 21 calls.
                YouTube.Videos.List video = youtubeClient.videos().list("id, snippet, statistics");
                for (Video ok : searchResultList) {
                    video.setKey(ApiKeys.apiKey);
                    video.setId(ok.getId());
                    List<Video> videoList = video.execute().getItems();
                    for (Video v : videoList) {
                        VideoItem vi = new VideoItem(v);
                        // Progress is published here, but onProgressUpdate below only calls super,
                        // so items are not streamed to the listener and arrive only through
                        // onSuccess.
                        publishProgress(vi);
                        results.add(vi);
                    }
                }

                resultCache.putCached("searchVideoByLocation", regionCode, pageToken, pageInfo, results);

                return results;
            } catch (GoogleJsonResponseException e) {
                // Unlike most tasks here, a 400 on its own is not a retry case; it ends in onError
                // with an empty message.
                if (e.getDetails().getCode() == 403 || e.getDetails().getMessage().contains("Daily Limit Exceeded")) {
                    Log.d("ytc", "key error : " + e.getDetails().getMessage());
                    ApiKeys.checkApiKeys(ApiKeys.apiKey);
                    errorMessage = "Daily Limit Exceeded";

                }
                e.printStackTrace();

            } catch (IOException e) {
                errorMessage = e.getMessage();
                e.printStackTrace();
            }


            return null;
        }
        /**
         * Runs on the main thread before doInBackground. Here super is called first, and onStart
         * fires only while the listener is still reachable.
         */
        protected void onPreExecute() {
            super.onPreExecute();
            errorMessage = "";
            if (listenerRef.get() == null) return;
            listenerRef.get().onStart();
        }
        protected void onPostExecute(List<VideoItem> videos) {
            ResultCallback<List<VideoItem>> requestListener = listenerRef.get();

            if (requestListener == null) {
                Logger.logDebug(logTag, "onPostExecute>> requestListener NULL");
                return;
            }

            if (videos == null) {
                if (errorMessage.equals("Daily Limit Exceeded")) {
                    new MostPopularVideosTask(requestListener,pageToken)
                            .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, regionCode);
                } else {
                    requestListener.onError(errorMessage);
                }
            } else {
                requestListener.onSuccess(videos, pageInfo);
            }

            super.onPostExecute(videos);
        }
        /**
         * Forwards nothing to the listener, whereas ChannelVideosTask's override calls onVideo for
         * each published item.
         */
        protected void onProgressUpdate(VideoItem... values) {
            super.onProgressUpdate(values);
        }
    }


}
