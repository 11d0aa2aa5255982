/*
 * Binds goods rows for the selectable list: the name, and the price string with 元 appended, so
 * "30" shows as 30元.
 */
package com.priraro.parser.ui.adapter;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.priraro.parser.R;
import com.priraro.parser.bean.Goods;

public class GoodsAdapter extends SelectableAdapter<Goods> {
    public GoodsAdapter(int layoutResId) {
        super(layoutResId);
    }

    @Override
    protected void bind(BaseViewHolder holder, Goods goods) {
        holder.setText(R.id.tv_goods_name, goods.getName()).setText(R.id.tv_goods_price, goods.getPrice() + "元");
    }
}
