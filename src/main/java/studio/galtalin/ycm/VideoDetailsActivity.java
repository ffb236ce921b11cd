/*
 * Shows one video's details passed in through intent extras, with a paged list of its comments
 * below. onCreate fills the header views, builds the list through setupComments and requests the
 * first page. Every page arrives through loadCallback, which toggles either the full-screen
 * spinner or the load-more spinner and hands the items to showComments. Scrolling near the end
 * requests the next page with the token saved from the previous response. The loadingMore flag
 * decides whether a page replaces the list or extends it.
 */
package studio.galtalin.ycm;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.squareup.picasso.Picasso;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

import studio.galtalin.ycm.api.AuthToken;
import studio.galtalin.ycm.api.ResultCallback;
import studio.galtalin.ycm.api.model.ChannelItem;
import studio.galtalin.ycm.api.model.VideoItem;
import studio.galtalin.ycm.api.request.VideoRequests;
import studio.galtalin.ycm.comment.CommentItem;
import studio.galtalin.ycm.util.AppUtils;
import studio.galtalin.ycm.util.Logger;
import studio.galtalin.ycm.view.CommentAdapter;
import studio.galtalin.ycm.view.EndlessScrollListener;
import studio.galtalin.ycm.view.SpaceItemDecoration;
import studio.galtalin.ycm.view.TintDrawableTextView;

public class VideoDetailsActivity extends BaseActivity {

    private TextView titleView, descriptionView;
    private TintDrawableTextView viewsView, durationView, likeView, dislikeView;
    private ImageView thumbView;

    @BindView(R.id.pbLoadingComments)
    ProgressBar pbLoadingComments;

    @BindView(R.id.rcvComment)
    RecyclerView rcvComment;

    private List<CommentItem> comments;
    CommentAdapter commentAdapter;

    @BindView(R.id.lnrCommentContainer)
    LinearLayout lnrCommentContainer;

    @BindView(R.id.tvCommentCount)
    TextView tvCommentCount;

    /**
     * Token for the next page, set from each successful response. When it is null, loadComments
     * shows only the end-of-list toast.
     */
    private String nextPageToken;

    private String videoId;

    private String commentCountText;

    @BindView(R.id.pbLoadMore)
    ProgressBar pbLoadMore;

    /**
     * Set false in onCreate and true when a further page is requested, with no other assignment.
     * After the first scroll-triggered request, every response takes the append path.
     */
    private boolean loadingMore;

    /**
     * A null token ends paging with a toast and sends no request. Any non-null token, including
     * the starting one from onCreate, goes to VideoRequests.loadComments with loadCallback.
     */
    private void loadComments(String token) {
        if (token == null) {
            Toast.makeText(this, "End of list", Toast.LENGTH_SHORT).show();
            return;
        }
        VideoRequests.loadComments(videoId, token, loadCallback);
    }

    /**
     * Shared by every comment request. Each branch uses the small load-more spinner when
     * loadingMore is set, and the full-screen loading state otherwise.
     */
    private ResultCallback loadCallback = new ResultCallback<List<CommentItem>>() {
        @Override
        public void onStart() {
            if (loadingMore) {
                pbLoadMore.setVisibility(View.VISIBLE);
                return;
            }
            showLoading(true);
        }

        @Override
        public void onError(String error) {
            if (loadingMore) {
                pbLoadMore.setVisibility(View.GONE);
                return;
            }
            showLoading(false);
        }

        @Override
        public void onSuccess(List<CommentItem> items, AuthToken authToken) {
            // Saved before the views update, so the next scroll sends the token for the page after
            // this one.
            nextPageToken = authToken.getToken();
            if (loadingMore) {
                pbLoadMore.setVisibility(View.GONE);
            } else {
                showLoading(false);
            }
            showComments(items);
        }

        @Override
        public void onVideo(VideoItem items) {
        }

        @Override
        public void onChannel(ChannelItem items) {
        }
    };

    /**
     * On the first page the field now refers to the received list, which is handed to the adapter.
     * On later pages the items are added to the list last passed to setComments, and the adapter
     * is told the data changed.
     */
    private void showComments(List<CommentItem> items) {
        if (!loadingMore) {
            comments = items;
            commentAdapter.setComments(comments);
        } else {
            comments.addAll(items);
            commentAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Returns once the activity is finishing, because a response can arrive after the screen is
     * closed. true hides the list and its header and shows the spinner; false does the reverse.
     */
    private void showLoading(boolean flag) {
        if (isFinishing()) {
            return;
        }
        rcvComment.setVisibility(flag ? View.GONE : View.VISIBLE);
        lnrCommentContainer.setVisibility(flag ? View.GONE : View.VISIBLE);
        pbLoadingComments.setVisibility(flag ? View.VISIBLE : View.GONE);
    }

    /**
     * Must run before the first loadComments, because the callbacks use comments and
     * commentAdapter. Rows are spaced 10 dp apart, converted to pixels.
     */
    private void setupComments() {
        comments = new ArrayList<>();
        commentAdapter = new CommentAdapter(comments, this);
        rcvComment.setItemAnimator(new DefaultItemAnimator());
        rcvComment.addItemDecoration(new SpaceItemDecoration(AppUtils.dpToPx(this, 10)));
        final LinearLayoutManager manager = new LinearLayoutManager(this);
        rcvComment.setLayoutManager(manager);
        rcvComment.setAdapter(commentAdapter);
        tvCommentCount.setText(getString(R.string.comment) + ": " + commentCountText);
        // The spinner and loadingMore are set only when a next token exists. With a null token,
        // loadComments just shows the toast.
        rcvComment.addOnScrollListener(new EndlessScrollListener(manager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                Logger.logDebug(tag, "onLoadMore() called with: page = [" + page + "], totalItemsCount = [" + totalItemsCount + "]" +
                        ", nextPageToken = [" + nextPageToken + "]");
                if (nextPageToken != null) {
                    pbLoadMore.setVisibility(View.VISIBLE);
                    loadingMore = true;
                }
                loadComments(nextPageToken);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_details);
        ButterKnife.bind(this);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // init video information
        thumbView = findViewById(R.id.thumb);
        titleView = findViewById(R.id.title);
        likeView = findViewById(R.id.like);
        dislikeView = findViewById(R.id.dislike);
        descriptionView = findViewById(R.id.text_des);
        viewsView = findViewById(R.id.views);
        durationView = findViewById(R.id.duration);

        Intent intent = getIntent();
        // The view-count extra must parse as a long, or Long.valueOf throws here. The value is
        // then wrapped in a BigInteger for AppUtils.formatWithSeparators.
        BigInteger viewCount = BigInteger.valueOf(Long.valueOf(intent.getStringExtra(getString(R.string.string_view_count))));

        likeView.setText(intent.getStringExtra(getString(R.string.string_like_count)));
        dislikeView.setText(intent.getStringExtra(getString(R.string.string_dislike_count)));
        String thumbUrl = intent.getStringExtra(getString(R.string.string_thum_url));
        Picasso.get().load(thumbUrl).error(R.drawable.error_image).into(thumbView);
        durationView.setText(intent.getStringExtra(getString(R.string.string_video_time)));
        viewsView.setText(AppUtils.formatWithSeparators(viewCount));
        descriptionView.setText(intent.getStringExtra(getString(R.string.string_video_description)));
        titleView.setText(intent.getStringExtra(getString(R.string.string_video_name)));
        durationView.setText(intent.getStringExtra(getString(R.string.string_video_time)));

        // videoId and commentCountText are read by setupComments and loadComments, so they must be
        // set first.
        videoId = intent.getStringExtra(getString(R.string.string_video_id));
        commentCountText = intent.getStringExtra(getString(R.string.string_comment_count));
        loadingMore = false;

        setupComments();
        // A non-null starting token gets past the null check in loadComments. loadingMore is still
        // false, so this first response replaces the list.
        nextPageToken = "";
        loadComments(nextPageToken);
    }
}
