/*
 * Adds equal spacing around every item of a RecyclerView. The constructor turns a dimension
 * resource into whole pixels once, and getItemOffsets writes that value into all four sides of
 * each item's offset rectangle.
 */
package com.prileto.util;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.DimenRes;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Leaves the same space, one dimension resource, on every side of each item of a list.
 */
public class ItemOffsetDecoration extends RecyclerView.ItemDecoration {

    private final int itemOffset;

    public ItemOffsetDecoration(@NonNull Context context, @DimenRes int itemOffsetId) {
        // getDimensionPixelSize rounds to whole pixels, so 4dp at xhdpi gives 8.
        itemOffset = context.getResources().getDimensionPixelSize(itemOffsetId);
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                               @NonNull RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // Neighbouring items each add the offset, so the gap between two items is twice the space
        // at the list's edges.
        outRect.set(itemOffset, itemOffset, itemOffset, itemOffset);
    }
}
