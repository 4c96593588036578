// Stand-in for TedBottomPicker's grid spacing decoration (image picker library), used by
// mastercard/UnlockInstructionTypeAdapter: even gaps between the cells of a grid, and round its
// edges too when includeEdge is set.
package gun0912.tedbottompicker;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {
    private final int spanCount;
    private final int spacing;
    private final boolean includeEdge;

    public GridSpacingItemDecoration(int spanCount, int spacing, boolean includeEdge) {
        this.spanCount = spanCount;
        this.spacing = spacing;
        this.includeEdge = includeEdge;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        // A row has spanCount - 1 inner gaps, plus one at each end when includeEdge is set; every
        // cell takes the same share of them, so the cells keep one width.
        int column = position % spanCount;
        float outer = includeEdge ? spacing : 0f;
        float share = ((spanCount - 1) * spacing + 2 * outer) / spanCount;
        float left = outer + column * (spacing - share);
        outRect.left = Math.round(left);
        outRect.right = Math.round(share - left);
        boolean firstRow = position < spanCount;
        outRect.top = (includeEdge && firstRow) || (!includeEdge && !firstRow) ? spacing : 0;
        outRect.bottom = includeEdge ? spacing : 0;
    }
}
