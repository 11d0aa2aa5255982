// Stand-in for the XPopup library's BasePopupView, written from the callers.
package com.lxj.xpopup.core;

import android.app.Activity;
import android.content.Context;
import android.view.*;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;

/** A full-screen overlay with the content centred; back press is not handled. */
public class BasePopupView extends FrameLayout {
    public Boolean dismissOnBackPressed, dismissOnTouchOutside, autoOpenSoftInput, hasShadowBg;
    public boolean isDestroyOnDismiss;
    public View content;

    public BasePopupView(Context context) {
        super(context);
        setOnClickListener(v -> {
            if (!Boolean.FALSE.equals(dismissOnTouchOutside)) dismiss();
        });
    }

    /** Makes the content (with FrameLayout params) when none was set. */
    protected View createContent() {
        return null;
    }

    public void show() {
        if (isShow()) return;
        Activity activity = (Activity) getContext();
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        if (getChildCount() == 0) {
            if (content == null) content = createContent();
            content.setClickable(true);
            addView(content);
            ((LayoutParams) content.getLayoutParams()).gravity = Gravity.CENTER;
            // The decor view leaves its window when the activity is destroyed.
            if (!isDestroyOnDismiss) decor.addOnAttachStateChangeListener(new OnAttachStateChangeListener() {
                public void onViewAttachedToWindow(View v) {}

                public void onViewDetachedFromWindow(View v) {
                    v.removeOnAttachStateChangeListener(this);
                    onDestroy();
                }
            });
            onCreate();
        }
        setBackgroundColor(Boolean.FALSE.equals(hasShadowBg) ? 0 : 0x80000000);
        decor.addView(this, -1, -1);
        View edit = findViewById(android.R.id.edit);
        if (edit != null && Boolean.TRUE.equals(autoOpenSoftInput)) {
            edit.requestFocus();
            edit.post(() -> ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE))
                    .showSoftInput(edit, 0));
        }
    }

    /**
     * Removes the view and calls onDismiss at once, with no animation; XPopup's dismiss runs its
     * dismiss animation first and calls onDismiss after it.
     */
    public void dismiss() {
        if (!isShow()) return;
        ((ViewGroup) getParent()).removeView(this);
        onDismiss();
        if (isDestroyOnDismiss) onDestroy();
    }

    public boolean isShow() {
        return getParent() != null;
    }

    protected void onCreate() {}

    protected void onDismiss() {}

    protected void onDestroy() {}
}
