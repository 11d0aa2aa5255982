/*
 * convert paints each row's background by whether its position equals selectedPosition, then hands
 * the row to the subclass's bind for its content.
 */
package com.priraro.parser.ui.adapter;

import android.graphics.Color;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

/** A list with one selected item, drawn on a highlighted background. */
public abstract class SelectableAdapter<T> extends BaseQuickAdapter<T, BaseViewHolder> {
    /**
     * Starts at 0, so the first row counts as selected before any change; no range check is made.
     */
    private int selectedPosition;

    public SelectableAdapter(int layoutResId) {
        super(layoutResId);
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(int selectedPosition) {
        // Only stores the index; rows repaint when the list is next rebound or notified.
        this.selectedPosition = selectedPosition;
    }

    @Override
    protected void convert(BaseViewHolder holder, T item) {
        boolean selected = holder.getLayoutPosition() == selectedPosition;
        holder.itemView.setBackgroundColor(selected ? Color.parseColor("#FFFFF1D6") : Color.WHITE);
        bind(holder, item);
    }

    protected abstract void bind(BaseViewHolder holder, T item);
}
