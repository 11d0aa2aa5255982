// Stand-in for the XPopup library's OnInputConfirmListener, written from the callers.
package com.lxj.xpopup.interfaces;

public interface OnInputConfirmListener {
    void onConfirm(String text);
}
