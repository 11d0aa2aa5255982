/*
 * Centered popup that offers to play or save a parsed media URL. On creation it registers with the
 * event bus, builds the local path from the save directory and file name, deletes any existing
 * copy of that file and its ".js" companion, and wires the three buttons. Play creates a download
 * task, shows a loading popup and checks once a second, for up to thirty seconds, whether the file
 * exists before opening the full-screen player. Dismissing the popup and a player-finish event
 * both run the same cleanup.
 */
package com.priraro.parser.offline.ui.popup;

import android.content.Context;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.view.View;

import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.core.CenterPopupView;
import com.priraro.parser.R;
import com.priraro.parser.ui.activity.FullScreenPlayerActivity;

import e.app.base.constant.INConst;
import e.app.base.download.task.DownloadTaskHelper;
import e.app.base.event.FullScreenPlayerFinishEvent;
import e.app.base.helper.LocalSaveHelper;
import com.priraro.parser.util.ToastUtils;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.util.XPopupUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.io.File;
import java.util.HashMap;

import org.greenrobot.eventbus.ThreadMode;

public class ParseSucceedPopup extends CenterPopupView {

    public String tag = ParseSucceedPopup.class.getSimpleName();
    public String url;
    public String fileName;
    public String cookie;
    /**
     * Assigned only once Play has created a task, so it can still be null during cleanup.
     */
    public CountDownTimer countDownTimer;
    /**
     * Stays 0 until Play runs, and cleanup passes it on either way.
     */
    public long taskId;
    public String localPath;

    public ParseSucceedPopup(Context context, String fileName, String url, String cookie) {
        super(context);
        this.fileName = fileName;
        this.url = url;
        this.cookie = cookie;
    }


    @Override
    public int getImplLayoutId() {
        return R.layout.popup_custom_parse_succeed;
    }


    @Override
    public void onCreate() {
        super.onCreate();
        // Paired with the unregister call in onDestroy.
        EventBus.getDefault().register(this);
        findViewById(R.id.rl_options).setBackground(XPopupUtils.createDrawable(Color.WHITE, 25.0F));
        // Must be set before clearTempFiles and the polling timer, which both read it.
        localPath = INConst.LOCAL_SAVE_PATH + fileName;
        // Removes leftovers from an earlier run, so the poll in onPlayClick can't find an old file
        // and start playback at once.
        clearTempFiles();
        findViewById(R.id.btn_play).setOnClickListener(this::onPlayClick);
        findViewById(R.id.btn_save_local).setOnClickListener(this::onSaveClick);
        findViewById(R.id.iv_close).setOnClickListener(this::onCloseClick);
    }

    @Override
    public void onDismiss() {
        super.onDismiss();
        releaseResources();
    }

    private void onPlayClick(View view) {
        taskId = DownloadTaskHelper.createTask(url, cookie, INConst.LOCAL_SAVE_PATH, fileName);
        // An id below 1000 counts as a failed task creation: a toast is shown, the popup stays
        // open and nothing is polled.
        if (taskId < 1000L){
            ToastUtils.show("在线播放失败：任务创建失败");
            return;
        }
        XPopup.Builder builder = new XPopup.Builder(getContext());
        // With back press and outside touches disabled, only the timer callbacks close the loading
        // popup.
        builder.dismissOnBackPressed(false);
        builder.dismissOnTouchOutside(false);
        BasePopupView loadingPopup = builder.asLoading("正在加载视频中...");
        loadingPopup.show();
        // poll until the downloaded file appears, then open the player
        countDownTimer = new CountDownTimer(30 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                try {
                    File file = new File(localPath);
                    if (file.exists()){
                        if (loadingPopup.isShow()){
                            loadingPopup.dismiss();
                        }
                        // Cancelled before the player starts so that later ticks don't launch it
                        // again.
                        cancel();
                        FullScreenPlayerActivity.start(getContext(), fileName, e.d0.a.a.c().d(localPath), new HashMap<>());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFinish() {
                if (loadingPopup.isShow()){
                    loadingPopup.dismiss();
                }
                cancel();
                ToastUtils.show("在线播放失败：任务下载超时");
            }
        }.start();
    }

    private void onSaveClick(View view) {
        LocalSaveHelper.save(getContext(), url, fileName, cookie);
        // Dismissal reaches onDismiss, which runs the shared cleanup.
        dismiss();
    }

    private void onCloseClick(View view) {
        dismiss();
    }

    private void deleteFile(File file) {
        file.delete();
    }

    private void clearTempFiles() {
        try {
            File file = new File(localPath);
            // Companion file whose path is the target path with ".js" appended.
            File tempFile = new File(localPath + ".js");
            if (file.exists()) {
                // Deletion runs on a background thread, so the file may still exist briefly after
                // this method returns.
                new Thread(() -> deleteFile(file)).start();
            }
            if (tempFile.exists()) {
                new Thread(() -> deleteTempFile(tempFile)).start();
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    private void deleteTempFile(File file) {
        file.delete();
    }

    private void releaseResources() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        e.d0.a.a.c().h(taskId);
        clearTempFiles();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Balances the register in onCreate, so the bus stops delivering events to a destroyed
        // popup.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Runs on the main thread, like the dismiss path. Each step of the cleanup only acts on files
     * that still exist, so it is repeated harmlessly if both paths fire.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFullScreenPlayerFinishEvent(FullScreenPlayerFinishEvent finishEvent) {
        releaseResources();
    }
}
