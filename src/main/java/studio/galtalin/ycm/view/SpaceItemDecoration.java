/*
 * Spaces recycler items evenly by giving each item half the spacing on every side and padding the
 * list by the same half.
 */
package studio.galtalin.ycm.view;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class SpaceItemDecoration extends RecyclerView.ItemDecoration {

    private int spacing;

    public SpaceItemDecoration(int spacing) {
        // Halved because neighbouring items each add a half. With spacing 16, each side gets 8,
        // items sit 16 apart, and the 8 padding plus the item's 8 gives 16 at the edges.
        this.spacing = spacing / 2;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Padding is applied only while the left padding differs, so later calls leave the parent
        // alone. Turning clipToPadding off lets items scroll through the padded edge.
        if (parent.getPaddingLeft() != spacing) {
            parent.setPadding(spacing, spacing, spacing, spacing);
            parent.setClipToPadding(false);
        }
        outRect.top = spacing;
        outRect.bottom = spacing;
        outRect.left = spacing;
        outRect.right = spacing;
    }
}
