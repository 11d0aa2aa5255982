/*
 * Robolectric tests of ParseSucceedPopup shown on the main activity, for a sample video that
 * ApiServer serves from its files route. Every test first goes through show, which plants an empty
 * local copy of the video and a .js companion file and returns only once both are gone. The button
 * tests then check three things: play starts FullScreenPlayerActivity and keeps the file until
 * that player is destroyed; save queues one DownloadManager request and hides the popup; close
 * hides the popup and the files are removed again.
 */
package com.priraro.parser.offline.ui.popup;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.priraro.parser.AppTestCase;
import com.priraro.parser.R;
import com.priraro.parser.manager.ApiManager;
import com.priraro.parser.ui.activity.FullScreenPlayerActivity;

import e.app.base.constant.INConst;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The popup, opened as the README's example opens it. */
public class ParseSucceedPopupTest extends AppTestCase {
    private static final String URL = ApiManager.BASE_URL + "files/sample.mp4";
    private File file;
    private ParseSucceedPopup popup;

    /** Shows the popup over a stale file and its partial download, which it removes. */
    private void show(String url) throws Exception {
        file = new File(INConst.LOCAL_SAVE_PATH + "sample.mp4");
        // mkdirs comes first because createNewFile throws IOException when the folder is missing;
        // on a file left over from an earlier test, createNewFile just returns false.
        file.getParentFile().mkdirs();
        file.createNewFile();
        // Concatenating the File gives its path plus the suffix, so sample.mp4 gets a
        // sample.mp4.js beside it in the same folder.
        new File(file + ".js").createNewFile();
        popup = new ParseSucceedPopup(main, "sample.mp4", url, "k=v");
        popup.show();
        waitUntil(this::removed);
    }

    private boolean removed() {
        return !file.exists() && !new File(file + ".js").exists();
    }

    private void click(int id) {
        popup.findViewById(id).performClick();
    }

    @Test
    public void showsPanel() throws Exception {
        show(URL);
        assertTrue(popup.findViewById(R.id.rl_options).isShown());
        assertNotNull(popup.findViewById(R.id.rl_options).getBackground());
    }

    @Test
    public void playsOnlineUntilThePlayerFinishes() throws Exception {
        show(URL);
        click(R.id.btn_play);
        // The popup polls for the file each second.
        waitUntil(() -> {
            // Each check advances the paused main looper by 100 ms of fake time so that delayed
            // work runs; about ten checks cover one poll.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return shadowOf(main).peekNextStartedActivity() != null;
        });
        // peek left the intent queued, so this call takes that same intent.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(FullScreenPlayerActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(e.d0.a.a.c().d(file.getPath()), intent.getStringExtra("url"));
        assertTrue(file.exists());
        // The file is expected to disappear only after the player has been set up and destroyed;
        // just before this it must still exist.
        Robolectric.buildActivity(FullScreenPlayerActivity.class, intent).setup().destroy();
        waitUntil(() -> !file.exists());
    }

    @Test
    public void playWithoutUrlFails() throws Exception {
        show("");
        click(R.id.btn_play);
        waitForToast("在线播放失败：任务创建失败");
    }

    @Test
    public void savesLocallyAndCloses() throws Exception {
        show(URL);
        click(R.id.btn_save_local);
        assertEquals(1, shadowOf((DownloadManager) main.getSystemService(Context.DOWNLOAD_SERVICE)).getRequestCount());
        assertFalse(popup.isShow());
    }

    @Test
    public void closeStopsTheTask() throws Exception {
        show(URL);
        click(R.id.btn_play);
        click(R.id.iv_close);
        assertFalse(popup.isShow());
        waitUntil(this::removed);
    }
}
