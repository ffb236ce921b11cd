/*
 * A spinner that also calls its item-selected listener when setSelection is given the position
 * already selected, so choosing the same item again still reaches the listener.
 */
package studio.galtalin.ycm.tag;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatSpinner;

public class CustomSpinner extends AppCompatSpinner {

    public CustomSpinner(Context context) {
        super(context);
    }

    public CustomSpinner(Context context, int mode) {
        super(context, mode);
    }

    public CustomSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setSelection(int position) {
        // The base class reports only a change of position, so an unchanged one is reported here.
        boolean sameSelected = position == getSelectedItemPosition();
        super.setSelection(position);
        if (sameSelected && getOnItemSelectedListener() != null) {
            // The position is passed both as the position and as the row id, not the adapter's
            // item id.
            getOnItemSelectedListener().onItemSelected(this, getSelectedView(), position, position);
        }
    }
}
