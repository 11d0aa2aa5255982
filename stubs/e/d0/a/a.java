// Stand-in for the download engine the app reaches as e.d0.a.a (no served package is known).
package e.d0.a;

import android.net.Uri;

import java.io.*;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ConcurrentHashMap;

public class a {
    private static final a ENGINE = new a();
    private long nextId = 1000;
    private final ConcurrentHashMap<Long, HttpURLConnection> tasks = new ConcurrentHashMap<>();

    public static a c() {
        return ENGINE;
    }

    /** Downloads url to path + ".js" on its own thread, renamed to path when done; returns the task id. */
    public synchronized long start(String url, String cookie, String path) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            if (cookie != null && !cookie.isEmpty()) conn.setRequestProperty("Cookie", cookie);
            long id = nextId++;
            tasks.put(id, conn);
            new Thread(() -> run(id, conn, path)).start();
            return id;
        } catch (IOException e) {
            return -1;
        }
    }

    private void run(long id, HttpURLConnection conn, String path) {
        File temp = new File(path + ".js");
        temp.getParentFile().mkdirs();
        try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(temp)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0 && tasks.containsKey(id); ) out.write(buffer, 0, n);
        } catch (IOException e) {
            tasks.remove(id);
        }
        if (tasks.remove(id) == null || !temp.renameTo(new File(path))) temp.delete();
    }

    /** The address the player opens for a local file. */
    public String d(String path) {
        return Uri.fromFile(new File(path)).toString();
    }

    /** Stops the task; its partial file is removed. */
    public void h(long id) {
        HttpURLConnection conn = tasks.remove(id);
        if (conn != null) conn.disconnect();
    }
}
