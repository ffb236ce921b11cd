/*
 * Shows the popular videos of a chosen country along with their tags. Picking a country in the
 * spinner sets the label and, if the network is up, asks SearchRequests for that country's popular
 * videos. searchCallback shows progress and then passes the returned items to TagAdapter, which
 * renders them in the RecyclerView. countryNames and countryCodes are parallel arrays read by
 * spinner position, so both resources must list the countries in the same order.
 */
package studio.galtalin.ycm.tag;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import studio.galtalin.ycm.BaseActivity;
import studio.galtalin.ycm.R;
import studio.galtalin.ycm.api.AuthToken;
import studio.galtalin.ycm.api.ResultCallback;
import studio.galtalin.ycm.api.model.ChannelItem;
import studio.galtalin.ycm.api.model.VideoItem;
import studio.galtalin.ycm.api.request.SearchRequests;
import studio.galtalin.ycm.comment.Video2;
import studio.galtalin.ycm.util.AppUtils;

public class TagRankingActivity extends BaseActivity {
    /**
     * Set to this in onCreate before any listener is registered. The callbacks and searchCountry
     * rely on it being non-null.
     */
    private Context context;
    private TextView selectionText;
    private String[] countryNames;
    private String[] countryCodes;
    private AppCompatSpinner spinner;
    /**
     * The spinner reports its initial item through onItemSelected once it is laid out, not because
     * the user chose it; this flag makes that first report do nothing.
     */
    private boolean firstSelection = true;
    private RecyclerView recyclerView;
    private TagAdapter adapter;
    /**
     * onStart shows the progress dialog and onSuccess or onError dismisses it.
     */
    private ResultCallback searchCallback = new ResultCallback<List<VideoItem>>() {
        @Override
        public void onStart() {
            Log.d("tagdebug", "onSearch start");
            showProgress(context.getString(R.string.searching), false);
        }

        @Override
        public void onError(String errorMessage) {
            dismissProgress();
            // errorMessage is not shown; the user sees the generic error string.
            Toast.makeText(context, getString(R.string.error), Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onChannel(ChannelItem result) {
        }

        @Override
        public void onVideo(VideoItem video) {
        }

        @Override
        public void onSuccess(List<VideoItem> result, AuthToken tokens) {
            Log.d("tagdebug", "onSearch Success");
            // Each VideoItem is added directly as a Video2. A null or empty result gives an empty
            // list, which clears the adapter.
            ArrayList<Video2> tableData = new ArrayList<>();
            Log.d("tagdebug", "search location list size:" + (result == null ? 0 : result.size()));
            if (result != null && result.size() > 0) {
                for (VideoItem v : result) {
                    tableData.add(v);
                }
            }
            // Progress is dismissed on success and on error alike, pairing with onStart.
            dismissProgress();
            adapter.setVideos(tableData);
        }
    };

    private void searchCountry(String countryCode) {
        // Without a network the search never starts, so no progress dialog appears and the list
        // keeps its previous contents.
        if (!AppUtils.isNetworkAvailable(context)) {
            Toast.makeText(context, getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
            return;
        }
        SearchRequests.loadPopularVideos(countryCode, "", searchCallback);
    }

    private AdapterView.OnItemSelectedListener spinnerListener = new AdapterView.OnItemSelectedListener() {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            if (!firstSelection) {
                // position indexes both arrays; e.g. the third item shows countryNames[2] and
                // searches with countryCodes[2].
                selectionText.setText(countryNames[position]);
                searchCountry(countryCodes[position]);
            }
            firstSelection = false;
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };
    /**
     * When a touch reaches the list itself, this lets the scroll view's ancestors intercept again,
     * undoing TagAdapter's request so the list can scroll. findViewById returns the first view
     * with the scrollView id in the hierarchy. Returning false leaves the list's own handling in
     * place.
     */
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            ScrollView scrollView = findViewById(R.id.scrollView);
            if (scrollView != null) {
                scrollView.getParent().requestDisallowInterceptTouchEvent(false);
            }
            return false;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tag_ranking);
        context = this;

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        selectionText = findViewById(R.id.tv_selection);
        selectionText.setText("Select Country");

        spinner = findViewById(R.id.spinner);
        spinner.setOnItemSelectedListener(spinnerListener);

        recyclerView = findViewById(R.id.recycler_view);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);
        adapter = new TagAdapter(context);
        recyclerView.setAdapter(adapter);
        recyclerView.setOnTouchListener(touchListener);

        // Loading the arrays after the listener is set still works, because the first selection
        // report comes after onCreate and is skipped anyway.
        countryNames = context.getResources().getStringArray(R.array.country_arrays);
        countryCodes = context.getResources().getStringArray(R.array.country_code_arrays);
    }


}
