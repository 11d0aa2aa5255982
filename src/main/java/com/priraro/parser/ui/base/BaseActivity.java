/*
 * onCreate runs super first and then onSetupBase, so subclasses build their layout and listeners
 * there instead of overriding onCreate.
 */
package com.priraro.parser.ui.base;

import android.app.Activity;
import android.os.Bundle;

/** The base of the app's activities. */
public abstract class BaseActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onSetupBase();
    }

    public abstract void onSetupBase();
}
