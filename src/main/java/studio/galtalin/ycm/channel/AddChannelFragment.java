/*
 * Screen for finding a channel to add. The user fills one field and either taps the search button
 * or submits from the keyboard, and both routes end in onSearch. onSearch accepts only text that
 * AppUtils.isChannelUrl recognises and hands it, with ApiKeys.indexKey, to the
 * ChannelSearchListener given through setListener. The import button asks that listener to start
 * an import. The switch changes only the hint text, so onSearch asks for a channel URL whichever
 * hint is showing.
 */
package studio.galtalin.ycm.channel;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.CompoundButton;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;

import com.google.android.material.textfield.TextInputLayout;

import studio.galtalin.ycm.BaseFragment;
import studio.galtalin.ycm.R;
import studio.galtalin.ycm.util.ApiKeys;
import studio.galtalin.ycm.util.AppUtils;
import studio.galtalin.ycm.util.Logger;
import studio.galtalin.ycm.view.SearchEditorActionListener;

public class AddChannelFragment extends BaseFragment implements SearchEditorActionListener.OnSearchListener {


    /**
     * onSearch skips the call while this is null, but the import click calls it directly, so
     * setListener must run before the user can tap import.
     */
    private ChannelSearchListener listener;
    protected AutoCompleteTextView searchInput;
    private View searchButton;
    protected View rootView;
    private View importButton;
    private TextInputLayout searchLayout;
    private SwitchCompat searchSwitch;

    public void setListener(final ChannelSearchListener listener) {
        this.listener = listener;
    }


    @Override
    public View onCreateView(
            final LayoutInflater inflater,
            final ViewGroup container,
            final Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_add_channel, container, false);
        initViews(rootView);
        Logger.logDebug(tag, "onCreateView");
        return rootView;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        Logger.logDebug(tag, "onCreate");
        super.onCreate(savedInstanceState);
    }

    private void initViews(final View rootView) {
        searchInput = rootView.findViewById(R.id.search_channel_by_name);
        searchInput.setOnEditorActionListener(new SearchEditorActionListener(this));
        searchButton = rootView.findViewById(R.id.add_channel_search);
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {

                // The network is checked first; when offline, a toast shows and the query is never
                // read.
                if (!AppUtils.isNetworkAvailable(getContext())) {
                    Toast.makeText(getContext(), getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                } else {
                    final String query = searchInput.getText().toString().trim();
                    // The text is trimmed first, so input of only spaces is ignored with no
                    // message.
                    if (!query.isEmpty()) {
                        final InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        // The soft keyboard is hidden before searching, so it does not cover the
                        // results.
                        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

                        onSearch(query);
                    }
                }

            }
        });

        importButton = rootView.findViewById(R.id.import_csv);
        importButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onImportRequested();

            }
        });

        searchLayout = rootView.findViewById(R.id.layoutTextInput);
        // The URL hint applies until the switch is first toggled.
        searchLayout.setHint(getString(R.string.hint_search_by_channel_url));
        searchSwitch = rootView.findViewById(R.id.swSearch);
        searchSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Unchecked shows the channel-name hint and checked shows the URL hint; searching
                // itself does not change.
                if (!isChecked) {

                    searchLayout.setHint(getString(R.string.hint_search_by_channel_name));

                } else
                    searchLayout.setHint(getString(R.string.hint_search_by_channel_url));
            }
        });

    }

    @Override
    public void onSearch(String query) {
        // Text that fails isChannelUrl gets the input_valid_url toast and stops. A valid URL is
        // dropped silently while no listener is set.
        if (!AppUtils.isChannelUrl(query))
            Toast.makeText(getContext(), getString(R.string.input_valid_url), Toast.LENGTH_SHORT).show();
        else if (listener != null) listener.onSearch(query, ApiKeys.indexKey);
    }


    @Override
    public void onResume() {
        Logger.logDebug(tag, "onResume");
        super.onResume();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Logger.logDebug(tag, "onViewCreated");
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Implemented by the host of this fragment; onSearch receives the query and the value of
     * ApiKeys.indexKey at the moment of the search.
     */
    public interface ChannelSearchListener {
        void onSearch(String search, int indexKey);

        void onImportRequested();


    }
}
