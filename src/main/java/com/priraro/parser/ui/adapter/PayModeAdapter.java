/*
 * Binds pay-mode rows with only the mode's name; the selection highlight comes from
 * SelectableAdapter.
 */
package com.priraro.parser.ui.adapter;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.priraro.parser.R;
import com.priraro.parser.bean.PayMode;

public class PayModeAdapter extends SelectableAdapter<PayMode> {
    public PayModeAdapter(int layoutResId) {
        super(layoutResId);
    }

    @Override
    protected void bind(BaseViewHolder holder, PayMode mode) {
        holder.setText(R.id.tv_pay_mode_name, mode.getName());
    }
}
