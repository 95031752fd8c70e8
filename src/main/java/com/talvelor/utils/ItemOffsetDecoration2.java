package com.talvelor.utils;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Gives every item the same offset on each side, the size of the given dimension.
 */
public class ItemOffsetDecoration2 extends RecyclerView.ItemDecoration {

    private final int offset;

    public ItemOffsetDecoration2(Context context, int dimenRes) {
        offset = context.getResources().getDimensionPixelSize(dimenRes);
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                               @NonNull RecyclerView.State state) {
        // Each side gets the full offset, so two neighbouring items end up two offsets apart,
        // while the list edges get only one.
        outRect.set(offset, offset, offset, offset);
    }
}
