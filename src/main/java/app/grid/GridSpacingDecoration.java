/*
 * Works out per-item insets for a grid RecyclerView: the left and right insets are slices of
 * spacing chosen by the item's column, the first row gets a top inset, and every item gets a
 * bottom inset.
 */
package app.grid;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class GridSpacingDecoration extends RecyclerView.ItemDecoration {


    public final int spacing, spanCount;

    public GridSpacingDecoration(int spanCount, int spacing) {
        this.spanCount = spanCount;
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view); // item position
        int column = position % spanCount; // item column
        // Only the very first item gets the edge-style left inset. With spanCount 3 and spacing
        // 30, item 0 gets left 30 and right 20, while later items in column 0 get 0/20, column 1
        // gets 10/10 and column 2 gets 20/0.
        if (position==0) {
            outRect.left = (spacing - column * spacing / spanCount); // spacing - column * ((1f / spanCount) * spacing)
            outRect.right = spacing - (column + 1) * spacing / spanCount;
        } else {
            outRect.left = column * spacing / spanCount;
            outRect.right = spacing - (column + 1) * spacing / spanCount; // spacing - (column + 1) * ((1f /    spanCount) * spacing)
        }
        if (position < spanCount) { // top edge
            outRect.top = spacing;
        }
        outRect.bottom = spacing; // item bottom



    }

}
