// Stand-in for the XPopup library's XPopup.Builder, written from the callers.
package com.lxj.xpopup;

import android.content.Context;
import android.graphics.Color;
import android.widget.*;

import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.interfaces.OnInputConfirmListener;
import com.lxj.xpopup.util.XPopupUtils;

public class XPopup {
    /** Sets one popup's options, then fills its panel; show() shows it. */
    public static class Builder {
        private final Context context;
        private final BasePopupView popup;
        private final LinearLayout panel;

        public Builder(Context context) {
            this.context = context;
            popup = new BasePopupView(context);
            popup.content = panel = new LinearLayout(context);
            panel.setPadding(40, 40, 40, 40);
            panel.setBackground(XPopupUtils.createDrawable(Color.WHITE, 25f));
            panel.setLayoutParams(new FrameLayout.LayoutParams((int) (280 * context.getResources().getDisplayMetrics().density), -2));
        }

        public Builder dismissOnBackPressed(Boolean value) { popup.dismissOnBackPressed = value; return this; }
        public Builder dismissOnTouchOutside(Boolean value) { popup.dismissOnTouchOutside = value; return this; }
        public Builder isDestroyOnDismiss(boolean value) { popup.isDestroyOnDismiss = value; return this; }
        public Builder autoOpenSoftInput(Boolean value) { popup.autoOpenSoftInput = value; return this; }
        public Builder hasShadowBg(Boolean value) { popup.hasShadowBg = value; return this; }

        /**
         * Returns a plain BasePopupView holding a progress bar and the text, whereas XPopup's
         * asLoading returns a LoadingPopupView.
         */
        public BasePopupView asLoading(CharSequence text) {
            panel.addView(new ProgressBar(context));
            text(text);
            return popup;
        }

        /**
         * Returns a plain BasePopupView built from TextViews and an EditText, whereas XPopup's
         * asInputConfirm returns an InputConfirmPopupView.
         */
        public BasePopupView asInputConfirm(CharSequence title, CharSequence content, CharSequence inputContent,
                CharSequence hint, OnInputConfirmListener listener) {
            panel.setOrientation(LinearLayout.VERTICAL);
            text(title);
            if (content != null) text(content);
            EditText input = new EditText(context);
            input.setId(android.R.id.edit);
            input.setText(inputContent);
            input.setHint(hint);
            panel.addView(input);
            text("取消").setOnClickListener(v -> popup.dismiss());
            text("确定").setOnClickListener(v -> {
                popup.dismiss();
                listener.onConfirm(input.getText().toString());
            });
            return popup;
        }

        private TextView text(CharSequence text) {
            TextView view = new TextView(context);
            view.setText(text);
            panel.addView(view);
            return view;
        }
    }
}
