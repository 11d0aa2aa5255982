/*
 * Plays a URL full-screen in a VideoView with the given request headers. start puts the title, url
 * and headers into the intent, onCreate reads them back, and closing the screen posts
 * FullScreenPlayerFinishEvent.
 */
package com.priraro.parser.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.*;

import com.priraro.parser.R;

import e.app.base.event.FullScreenPlayerFinishEvent;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class FullScreenPlayerActivity extends Activity {
    public static void start(Context context, String title, String url, Map<String, String> headers) {
        // Headers are copied into a HashMap because intent extras need a Serializable value; null
        // headers throw here.
        Intent intent = new Intent(context, FullScreenPlayerActivity.class).putExtra("title", title)
                .putExtra("url", url).putExtra("headers", new HashMap<>(headers));
        // Starting an activity from a non-activity context such as the application requires a new
        // task.
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_full_screen_player);
        Intent intent = getIntent();
        ((TextView) findViewById(R.id.tv_title)).setText(intent.getStringExtra("title"));
        findViewById(R.id.tv_close).setOnClickListener(v -> finish());
        VideoView video = findViewById(R.id.video_view);
        video.setVideoURI(Uri.parse(intent.getStringExtra("url")),
                (Map<String, String>) intent.getSerializableExtra("headers"));
        video.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Posted on every destroy, including a recreation after a configuration change.
        EventBus.getDefault().post(new FullScreenPlayerFinishEvent());
    }
}
