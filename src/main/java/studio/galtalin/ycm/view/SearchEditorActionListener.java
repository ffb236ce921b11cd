/*
 * Turns the keyboard's search action on a text field into a trimmed search term for an
 * OnSearchListener, hiding the keyboard first.
 */
package studio.galtalin.ycm.view;

import android.content.Context;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import studio.galtalin.ycm.util.Logger;

public class SearchEditorActionListener implements TextView.OnEditorActionListener {

    private OnSearchListener listener;

    public SearchEditorActionListener(OnSearchListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Other actions return false, so the field's default handling still runs. The search
        // action is always consumed, even when nothing is reported.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            Logger.logDebug("hong", "onEditorAction: search action " + v.getText());

            String searchTerm = v.getText().toString().trim();
            // Whitespace-only input trims to empty and is not reported, and a null listener is
            // tolerated.
            if (!searchTerm.isEmpty() && listener != null) {
                listener.onSearch(searchTerm);
            }
            return true;
        }
        return false;
    }

    public interface OnSearchListener {
        void onSearch(String searchTerm);
    }
}
