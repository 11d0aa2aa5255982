/*
 * Shows a short toast from any thread by posting it to the main looper with the application
 * context.
 */
package com.priraro.parser.util;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.priraro.parser.App;

public class ToastUtils {
    public static void show(String text) {
        new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(App.getContext(), text, Toast.LENGTH_SHORT).show());
    }
}
