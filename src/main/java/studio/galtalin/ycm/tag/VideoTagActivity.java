/*
 * Searches videos for a keyword and pages through them, one OneVideoTagFragment per result, with a
 * dot indicator and a copy button. onCreate binds the views, builds the pager adapter over the
 * still-empty list and starts SubscriptionRequests.searchVideos. onSuccess stores the result in
 * videos and calls refreshFragments, which recreates the fragments and notifies the pager and the
 * indicator. The button asks the adapter to copy the tags of the fragment at the pager's current
 * position.
 */
package studio.galtalin.ycm.tag;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.List;

import me.relex.circleindicator.CircleIndicator;

import studio.galtalin.ycm.BaseActivity;
import studio.galtalin.ycm.R;
import studio.galtalin.ycm.api.AuthToken;
import studio.galtalin.ycm.api.ResultCallback;
import studio.galtalin.ycm.api.model.ChannelItem;
import studio.galtalin.ycm.api.model.VideoItem;
import studio.galtalin.ycm.api.request.SubscriptionRequests;

/**
 * Loads the video items for the keyword in "key_search" and shows one page per video. The
 * button copies the tags of the visible page.
 */
public class VideoTagActivity extends BaseActivity {

    @BindView(R.id.toolbar)
    Toolbar toolbar;

    @BindView(R.id.circleIndicator)
    CircleIndicator circleIndicator;

    @BindView(R.id.viewPager)
    ViewPager viewPager;

    @BindView(R.id.fabCopy)
    FloatingActionButton fabCopy;

    /**
     * Set to an empty list in onCreate and replaced in onSuccess by the result or by an empty
     * list; createFragments iterates it.
     */
    private List<VideoItem> videos;
    private VideoPagerAdapter pagerAdapter;

    ResultCallback<List<VideoItem>> searchCallback = new ResultCallback<List<VideoItem>>() {
        @Override
        public void onChannel(ChannelItem result) {

        }

        @Override
        public void onVideo(VideoItem video) {

        }

        @Override
        public void onStart() {
            // onCreate has already shown the progress dialog before the search starts, and onError
            // and onSuccess both dismiss it.
            showProgress(getString(R.string.searching), false);
        }

        @Override
        public void onError(String errorMessage) {
            dismissProgress();
            // Shows the callback's own message rather than a fixed error string.
            Toast.makeText(VideoTagActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onSuccess(List<VideoItem> result, AuthToken tokens) {
            dismissProgress();
            // A null result is stored as an empty list, so createFragments can iterate it and the
            // pager ends up with no pages.
            videos = result != null ? result : new ArrayList<VideoItem>();
            if (videos == null || videos.size() == 0)
                Toast.makeText(VideoTagActivity.this, getString(R.string.no_result), Toast.LENGTH_SHORT).show();
            pagerAdapter.refreshFragments();
        }
    };

    private void searchTags(String keyword) {
        // The results arrive in searchCallback.
        SubscriptionRequests.searchVideos(keyword, searchCallback);
    }

    private void setupPager() {
        pagerAdapter = new VideoPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // Keeps up to 7 pages on each side of the visible one alive instead of destroying them
        // when they scroll away.
        viewPager.setOffscreenPageLimit(7);
        circleIndicator.setViewPager(viewPager);
        // Registered on the adapter so that the notifyDataSetChanged in refreshFragments also
        // redraws the dots for the new count.
        pagerAdapter.registerDataSetObserver(circleIndicator.getDataSetObserver());
    }

    private List<Fragment> createFragments() {
        List<Fragment> fragments = new ArrayList<>();
        // Creates one new fragment per video in list order, so a fragment's index equals its
        // video's index and its pager position.
        for (VideoItem videoItem : videos) {
            fragments.add(OneVideoTagFragment.newInstance(videoItem));
        }
        return fragments;
    }

    private void setupToolbar() {
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getString(R.string.keyword_idea));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_tag);
        ButterKnife.bind(this);
        showProgress(getString(R.string.searching), false);
        // Order matters: videos before setupPager (the adapter reads it), and setupPager before
        // searchTags (the callback uses pagerAdapter).
        videos = new ArrayList<>();
        setupToolbar();
        setupPager();
        searchTags(getIntent().getStringExtra("key_search"));
        fabCopy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pagerAdapter.copyCurrentTag();
            }
        });
    }

    private class VideoPagerAdapter extends FragmentPagerAdapter {
        List<Fragment> fragments;

        public VideoPagerAdapter(FragmentManager fm) {
            super(fm);
            // Built from videos at construction. videos is empty at that point in onCreate, so the
            // pager starts with zero pages.
            fragments = createFragments();
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls this only when the fragment manager holds no fragment for
            // the position yet.
            return fragments.get(position);
        }

        /**
         * After a recreation the pager shows the fragment the manager restored, so the list keeps
         * that one for copyCurrentTag.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            fragments.set(position, fragment);
            return fragment;
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        public void copyCurrentTag() {
            if (fragments == null || fragments.size() == 0) return;
            // getCurrentItem is used as an index into this list; with zero fragments the guard
            // above has already returned.
            Fragment fragment = fragments.get(viewPager.getCurrentItem());
            if (fragment instanceof OneVideoTagFragment)
                ((OneVideoTagFragment) fragment).copyTags();
        }

        /**
         * Creates new fragment instances for the current videos, then tells the pager and indicator
         * the count has changed.
         */
        public void refreshFragments() {
            fragments = createFragments();
            // Tells the ViewPager, and through the registered observer the indicator, that
            // getCount has changed.
            notifyDataSetChanged();
        }
    }
}
