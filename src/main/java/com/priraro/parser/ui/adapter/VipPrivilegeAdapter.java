/*
 * Binds each PrivilegeItem to a row, putting its icon resource into the image view and its text
 * into the caption.
 */
package com.priraro.parser.ui.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.priraro.parser.R;
import com.priraro.parser.bean.PrivilegeItem;

public class VipPrivilegeAdapter extends BaseQuickAdapter<PrivilegeItem, BaseViewHolder> {
    public VipPrivilegeAdapter(int layoutResId) {
        super(layoutResId);
    }

    @Override
    protected void convert(BaseViewHolder holder, PrivilegeItem item) {
        holder.setImageResource(R.id.iv_privilege_icon, item.iconRes).setText(R.id.tv_privilege_text, item.text);
    }
}
