/*
 * Hands a download to the system DownloadManager, saving fileName in the public Downloads folder
 * with a notification on completion, then toasts that it was queued.
 */
package e.app.base.helper;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

import com.priraro.parser.util.ToastUtils;

public class LocalSaveHelper {
    public static void save(Context context, String url, String fileName, String cookie) {
        // fileName serves as both the notification title and the file name.
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url)).setTitle(fileName)
                .setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName)
                .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        // A null or empty cookie adds no Cookie header.
        if (!TextUtils.isEmpty(cookie)) request.addRequestHeader("Cookie", cookie);
        ((DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(request);
        ToastUtils.show("已加入下载：" + fileName);
    }
}
