/*
 * Fetches one file over HTTP on an AsyncTask background thread and offers static readers for the
 * csv files it stores. The caller must call set_context before execute, because doInBackground
 * refuses to run without a context. download streams the body into "<name>.tmp", checks its length
 * and renames it over the stored file. read_csv and get_ad_disp_flg need only a Context, so
 * screens read whatever copy is stored, whether or not a download has run.
 */
package net.dalberen.calendar_01.calendar_01;

import android.content.Context;
import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * Downloads a named file from the base URL (R.string.dl_base_url) into getFilesDir().
 * Params: 0 the action "download", 1 the file name. The file arrives in a temp file and replaces
 * the old copy only when the whole download succeeded, so a failure keeps the old copy.
 * holiday.csv lines: "yyyy/MM/dd,name". ad_status.csv line: "ad_disp_flg,1" (0 = no ad).
 */
public class dl_file extends AsyncTask<String, Void, Integer> {

    /** Base URL used instead of the resource when not null (set by tests). */
    static String base_url = null;

    /**
     * Only read on the background thread; while it is null, doInBackground returns -1.
     */
    Context mContext;

    public void set_context(Context context) {
        mContext = context;
    }

    @Override
    protected Integer doInBackground(String... params) {
        // Any other action or a missing file name ends with -1 before a connection is opened.
        if (mContext == null || params.length < 2 || !"download".equals(params[0])) {
            return -1;
        }
        return download(params[1]);
    }

    /**
     * Returns 0 when the file was downloaded and replaced, -1 otherwise.
     */
    int download(String file_nm) {
        String url = base_url != null ? base_url : mContext.getString(R.string.dl_base_url);
        File file = new File(mContext.getFilesDir(), file_nm);
        File tmp = new File(mContext.getFilesDir(), file_nm + ".tmp");
        HttpURLConnection con = null;
        try {
            // The name is appended to the base URL as it is, so the base needs its own trailing
            // separator.
            con = (HttpURLConnection) new URL(url + file_nm).openConnection();
            con.setConnectTimeout(10000);
            con.setReadTimeout(10000);
            // The finally block still runs on this early return, so the connection is closed and
            // no tmp file is left.
            if (con.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return -1;
            }
            long size = 0;
            InputStream is = con.getInputStream();
            OutputStream os = new FileOutputStream(tmp);
            try {
                byte[] buf = new byte[4096];
                int len;
                while ((len = is.read(buf)) != -1) {
                    os.write(buf, 0, len);
                    size += len;
                }
            } finally {
                os.close();
                is.close();
            }
            // A body that ends before its announced length is a failed download.
            long length = con.getContentLengthLong();
            // getContentLengthLong is -1 when the server sent no length, and then any body is
            // accepted; with a length of 1200, a 1200-byte body passes and a 900-byte one fails,
            // as does a failed renameTo.
            if ((length < 0 || size == length) && tmp.renameTo(file)) {
                return 0;
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (con != null) {
                con.disconnect();
            }
            // Runs on every path: after a successful rename the tmp name no longer exists, and
            // otherwise it removes the partial file, so the stored copy is never touched.
            tmp.delete();
        }
        return -1;
    }

    /**
     * Reads a downloaded csv from getFilesDir(): one row per non-empty line, columns split at ",".
     * Returns null when the file is missing or unreadable (e.g. holiday_ary for cl_Adapter).
     */
    static String[][] read_csv(Context context, String file_nm) {
        ArrayList<String[]> rows = new ArrayList<>();
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(
                    new FileInputStream(new File(context.getFilesDir(), file_nm)), "UTF-8"));
            try {
                String line;
                while ((line = reader.readLine()) != null) {
                    if (!line.trim().equals("")) {
                        // Trimming also drops a trailing "\r", and the -1 limit keeps empty
                        // trailing columns, so "2024/01/01," gives two cells.
                        rows.add(line.trim().split(",", -1));
                    }
                }
            } finally {
                reader.close();
            }
        } catch (IOException e) {
            // A missing or unreadable file gives null, not an empty array, so callers must check
            // for it; an empty file gives length zero.
            return null;
        }
        return rows.toArray(new String[rows.size()][]);
    }

    /**
     * ad_disp_flg from ad_status.csv: 1 when its "ad_disp_flg" row says 1, else 0.
     */
    static int get_ad_disp_flg(Context context) {
        String[][] ad_status_ary = read_csv(context, "ad_status.csv");
        if (ad_status_ary != null) {
            for (String[] row : ad_status_ary) {
                // Rows with fewer than two cells are skipped, the first matching row wins, and a
                // missing file or any other value leaves 0.
                if (row.length > 1 && row[0].equals("ad_disp_flg") && row[1].equals("1")) {
                    return 1;
                }
            }
        }
        return 0;
    }
}
