package e.app.base.download.task;

import android.text.TextUtils;

public class DownloadTaskHelper {
    /** Starts downloading url into dir + fileName; returns the task id (1000 up), or -1 on failure. */
    public static long createTask(String url, String cookie, String dir, String fileName) {
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(fileName)) return -1;
        return e.d0.a.a.c().start(url, cookie, dir + fileName);
    }
}
