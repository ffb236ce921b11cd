/*
 * Reports a click on a row, with the clicked view and its data item.
 */
package studio.galtalin.ycm.view;

import android.view.View;

public interface OnItemClickListener {
    void onItemClick(View view, Object data);
}
