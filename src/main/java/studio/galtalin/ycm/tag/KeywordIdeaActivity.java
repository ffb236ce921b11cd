/*
 * Screen for starting a keyword search. The user types a term, and a switch picks the target
 * screen: VideoTagActivity when on, SimilarTagActivity when off. The chosen screen receives the
 * term as the key_search extra. Both the keyboard's search action and the search button go through
 * one method, which first checks for text and a network connection. The switch also swaps the
 * input hint to match the chosen mode.
 */
package studio.galtalin.ycm.tag;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.material.textfield.TextInputLayout;

import studio.galtalin.ycm.BaseActivity;
import studio.galtalin.ycm.R;
import studio.galtalin.ycm.util.AppUtils;

public class KeywordIdeaActivity extends BaseActivity implements View.OnClickListener {
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.btnSearch)
    Button btnSearch;
    @BindView(R.id.edInput)
    AutoCompleteTextView edInput;
    @BindView(R.id.swSearch)
    SwitchCompat swSearch;
    @BindView(R.id.layoutTextInput)
    TextInputLayout layoutTextInput;
    /**
     * The same object as this activity, kept for calls that need a Context.
     */
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_keyword_idea);
        context = this;
        // Binding has to follow setContentView, because the views it assigns are looked up in that
        // layout; the view fields are null until then.
        ButterKnife.bind(this);
        toolbar.setTitle(R.string.keyword_idea);
        setSupportActionBar(toolbar);
        swSearch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // This fires only on a change, so the hint shown before the first toggle comes
                // from the layout.
                if (!isChecked) {
                    layoutTextInput.setHint(getString(R.string.search_similar_keys));
                } else {
                    layoutTextInput.setHint(getString(R.string.search_video_tags));
                }
            }
        });
        edInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                if (i == EditorInfo.IME_ACTION_SEARCH) {
                    performSearch();
                    // Returning true consumes the search action; any other action returns false
                    // and keeps its default handling.
                    return true;
                }
                return false;
            }
        });
        btnSearch.setOnClickListener(this);
    }

    private void performSearch() {
        // Only an empty string stops here; text made only of spaces still goes through as the
        // search term.
        if (edInput.getText().toString().isEmpty()) {
            return;
        }
        // The keyboard is hidden even when the network check then fails and the search is dropped.
        AppUtils.hideKeyboard(KeywordIdeaActivity.this);
        if (!AppUtils.isNetworkAvailable(context)) {
            Toast.makeText(context, getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent;
        if (swSearch.isChecked()) {
            intent = new Intent(KeywordIdeaActivity.this, VideoTagActivity.class);
        } else {
            intent = new Intent(KeywordIdeaActivity.this, SimilarTagActivity.class);
        }
        intent.putExtra("key_search", edInput.getText().toString());
        startActivity(intent);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btnSearch) {
            performSearch();
        }
    }
}
