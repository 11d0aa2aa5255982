package com.priraro.parser;

import android.app.Application;
import android.content.Context;

/** Keeps the app's context for the managers and utilities. */
public class App extends Application {
    private static Context context;

    public static Context getContext() {
        return context;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
    }
}
