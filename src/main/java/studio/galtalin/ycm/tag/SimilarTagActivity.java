/*
 * Looks up search suggestions for the keyword in the "key_search" extra, shows each one as a chip
 * in a flow layout, and lets the button copy them all as one comma-separated string. onCreate
 * binds the views, sets up the toolbar and starts searchSuggestions. Its callback decodes the
 * escaped body, parses it and hands the list to showTags, which builds the chips and fills
 * currentTags. copyTags reads only currentTags, so it does nothing until a non-empty result has
 * been shown.
 */
package studio.galtalin.ycm.tag;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.ResponseBody;

import org.apmem.tools.layouts.FlowLayout;
import org.json.JSONArray;
import org.json.JSONException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import studio.galtalin.ycm.BaseActivity;
import studio.galtalin.ycm.R;
import studio.galtalin.ycm.net.ApiInterface;
import studio.galtalin.ycm.net.RetrofitClient;
import studio.galtalin.ycm.util.Logger;

public class SimilarTagActivity extends BaseActivity {

    @BindView(R.id.toolbar)
    Toolbar toolbar;

    @BindView(R.id.flowLayout)
    FlowLayout flowLayout;

    @BindView(R.id.fabCopy)
    FloatingActionButton fabCopy;

    /**
     * Comma-joined text of the shown tags, e.g. "a, b, c". It stays null when the search fails or
     * returns nothing, which makes copyTags a no-op.
     */
    private String currentTags;

    /**
     * Matches a backslash, a "u" and exactly four hex digits, and captures the digits;
     * decodeUnicode turns each match into one char.
     */
    Pattern unicodePattern = Pattern.compile("\\\\u([0-9a-fA-F]{4})");

    private void showTags(List<String> tags) {
        if (tags == null || tags.size() == 0) {
            Toast.makeText(SimilarTagActivity.this, getString(R.string.no_result), Toast.LENGTH_SHORT).show();
            return;
        }

        // Converts 10dp and 5dp to whole pixels. The cast truncates, so density 1.5 gives 15px for
        // margins and side padding and 7px for vertical padding.
        int widthMargin = (int) (getResources().getDisplayMetrics().density * 10);
        int heightPadding = (int) (getResources().getDisplayMetrics().density * 5);
        int widthPadding = (int) (getResources().getDisplayMetrics().density * 10);

        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < tags.size(); ++i) {
            String tag = tags.get(i);
            TextView textView = new TextView(this);
            FlowLayout.LayoutParams layoutParams = new FlowLayout.LayoutParams(FlowLayout.LayoutParams.WRAP_CONTENT, FlowLayout.LayoutParams.WRAP_CONTENT);
            // Margins are given as left, top, right, bottom, so each chip gets space above it and
            // to its right, away from the row above and its neighbour.
            layoutParams.setMargins(0, widthMargin, widthMargin, 0);
            textView.setPadding(widthPadding, heightPadding, widthPadding, heightPadding);
            textView.setBackgroundColor(Color.BLUE);
            textView.setTextColor(Color.WHITE);
            textView.setText(tag);
            textView.setLayoutParams(layoutParams);
            textView.setBackgroundResource(R.drawable.tag_shape);
            flowLayout.addView(textView);
            // Adds a separator after every tag but the last, so [a, b, c] becomes "a, b, c" and a
            // single tag gets none; the chip above already got the bare tag.
            if (i != tags.size() - 1 && tags.size() != 1) tag += ", ";
            stringBuilder.append(tag);
            // Rewritten on each pass, so after the loop it holds the full joined string.
            currentTags = stringBuilder.toString();
        }
    }

    /**
     * Sends the keyword as q together with fixed client, hl and ds parameters. Both callback paths
     * dismiss the progress dialog shown here before doing anything else.
     */
    private void searchSuggestions(String keyword) {
        showProgress(getString(R.string.searching), false);
        ApiInterface apiInterface = RetrofitClient.getRetrofit().create(ApiInterface.class);
        Map<String, String> map = new HashMap<>();
        map.put("client", "firefox");
        map.put("hl", "us");
        map.put("ds", "yt");
        map.put("q", keyword);
        // enqueue runs the call off the main thread, and Retrofit on Android delivers the
        // callbacks on the main thread, where the views and toasts below can be touched.
        apiInterface.searchSuggestion(map).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                dismissProgress();
                try {
                    // An error status comes without a body and ends in the error toast below.
                    if (response.body() == null) throw new IOException(response.message());
                    // string() consumes the body, so it is read once and kept in a local for the
                    // steps that follow.
                    String body = response.body().string();
                    body = decodeUnicode(body);
                    // The body must be a JSON array whose second element is the array of
                    // suggestions; e.g. ["cat",["cat videos","cat song"]] yields both phrases. An
                    // array with fewer than two elements makes get(1) throw JSONException, which
                    // ends in the error toast.
                    JSONArray jsonArray = new JSONArray(body);
                    jsonArray = (JSONArray) jsonArray.get(1);
                    List<String> tags = new ArrayList<>();
                    // Empty strings are dropped, and the rest keep the server's order.
                    for (int i = 0; i < jsonArray.length(); ++i)
                        if (!TextUtils.isEmpty((String) jsonArray.get(i)))
                            tags.add((String) jsonArray.get(i));

                    showTags(tags);
                    // Returning here means the error toast after the catch blocks runs only when
                    // an exception was caught.
                    return;
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Toast.makeText(SimilarTagActivity.this, getString(R.string.error), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                dismissProgress();
                Toast.makeText(SimilarTagActivity.this, getString(R.string.error), Toast.LENGTH_SHORT).show();
            }
        });

    }

    private void setupToolbar() {
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getString(R.string.keyword_idea));
    }


    // Turns escaped unicode sequences in the text into their characters.
    String decodeUnicode(String unicodeString) {
        Matcher matcher = unicodePattern.matcher(unicodeString);
        StringBuffer decodedBuffer = new StringBuffer();
        while (matcher.find())
            matcher.appendReplacement(decodedBuffer, Matcher.quoteReplacement(String.valueOf((char) Integer.parseInt(matcher.group(1), 16))));
        matcher.appendTail(decodedBuffer);
        return decodedBuffer.toString();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_similar_tag);
        // Fills the @BindView fields. setupToolbar and the click listener below need toolbar and
        // fabCopy, so binding must come before them.
        ButterKnife.bind(this);
        setupToolbar();
        // The search starts as soon as the screen is created; getStringExtra gives null when the
        // extra is absent.
        searchSuggestions(getIntent().getStringExtra("key_search"));
        fabCopy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                copyTags();
            }
        });
    }

    public void copyTags() {
        // Covers both cases where nothing was shown: no search has finished yet, or the search
        // found no tags.
        if (TextUtils.isEmpty(currentTags))
            return;
        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip;
        // The clip carries currentTags as plain text, and "VIDEO_TAGS" is only its descriptive
        // label.
        clip = ClipData.newPlainText("VIDEO_TAGS", currentTags);
        Logger.logDebug(tag, "Video tags: " + currentTags);
        clipboard.setPrimaryClip(clip);
        Toast.makeText(this, getString(R.string.tag_copied), Toast.LENGTH_SHORT).show();
    }
}
