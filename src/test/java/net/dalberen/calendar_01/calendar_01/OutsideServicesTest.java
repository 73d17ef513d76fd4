/*
 * Robolectric tests of the downloads and the ad gate that MainActivity starts, run against a local
 * HTTP server. setUp serves bodies from the served map by request path, points dl_file.base_url at
 * the server, and makes AsyncTasks run inline so a download ends before its result is checked.
 * tearDown stops the server and clears the URL. keep and kept seed and read the app's files
 * folder, and the tests then check what dl_file reads back from it.
 */
package net.dalberen.calendar_01.calendar_01;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

/** Downloads, ads start-up, crash-reporting and push stand-ins, as MainActivity starts them. */
@RunWith(RobolectricTestRunner.class)
public class OutsideServicesTest {

    /**
     * Two rows, each a date and a name, with the shape dl_file.read_csv splits into two columns.
     */
    private static final String HOLIDAY = "2026/05/05,Children's Day\n2027/01/01,New Year's Day\n";

    /**
     * Keyed by path without the leading slash. A missing key answers 404, and an empty array
     * answers with a broken body.
     */
    private final Map<String, byte[]> served = new HashMap<>();
    private HttpServer server;
    private Context context;

    @Before
    public void setUp() throws IOException {
        context = RuntimeEnvironment.getApplication();
        // AsyncTasks run at once on the calling thread; their onPostExecute waits for the looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Port 0 takes any free port; the real port is read back when the base URL is built.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // substring(1) drops the leading slash: "/holiday.csv" becomes "holiday.csv".
            byte[] body = served.get(exchange.getRequestURI().getPath().substring(1));
            if (body == null) {
                // A length of -1 sends no body at all.
                exchange.sendResponseHeaders(404, -1);
            } else if (body.length == 0) {
                // Promises a body, then breaks off: a download that fails half way.
                exchange.sendResponseHeaders(200, 1000);
                // Sends 14 bytes of the 1000 promised and then closes, so the client sees a short
                // read.
                exchange.getResponseBody().write("2099/01/01,cut".getBytes(StandardCharsets.UTF_8));
                exchange.getResponseBody().flush();
            } else {
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
            }
            exchange.close();
        });
        server.start();
        // base_url is static, so tearDown resets it and later tests are not left pointing at a
        // stopped server.
        dl_file.base_url = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    @After
    public void tearDown() {
        server.stop(0);
        dl_file.base_url = null;
    }

    private MainActivity start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Idling runs the downloads' onPostExecute, which waits on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private void keep(String file_nm, String text) throws IOException {
        // Seeds getFilesDir, the folder dl_file.read_csv and get_ad_disp_flg read, as the asserts
        // show.
        try (OutputStream os = new FileOutputStream(new File(context.getFilesDir(), file_nm))) {
            os.write(text.getBytes(StandardCharsets.UTF_8));
        }
    }

    private String kept(String file_nm) throws IOException {
        return new String(Files.readAllBytes(new File(context.getFilesDir(), file_nm).toPath()),
                StandardCharsets.UTF_8);
    }

    @Test
    public void startDownloadsHolidaysAndAdStatus() {
        served.put("holiday.csv", HOLIDAY.getBytes(StandardCharsets.UTF_8));
        served.put("ad_status.csv", "ad_disp_flg,1\n".getBytes(StandardCharsets.UTF_8));
        start();

        String[][] holiday_ary = dl_file.read_csv(context, "holiday.csv");
        assertEquals(2, holiday_ary.length);
        assertArrayEquals(new String[]{"2026/05/05", "Children's Day"}, holiday_ary[0]);
        assertEquals("2027/01/01", holiday_ary[1][0]);
        assertEquals(1, dl_file.get_ad_disp_flg(context));
        // A successful download leaves no .tmp file behind.
        assertFalse(new File(context.getFilesDir(), "holiday.csv.tmp").exists());
    }

    @Test
    public void serverStoppedStartKeepsOldCopyAndShowsCalendar() throws IOException {
        keep("holiday.csv", HOLIDAY);
        // The server is stopped before start, so every download at start-up fails.
        server.stop(0);
        MainActivity activity = start();

        assertFalse(activity.isFinishing());
        // The calendar fragment is still shown even though the downloads failed.
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.realtabcontent)
                instanceof Fragment_cl);
        assertEquals(HOLIDAY, kept("holiday.csv"));
        // Never downloaded: no rows and no ad.
        assertNull(dl_file.read_csv(context, "ad_status.csv"));
        assertEquals(0, dl_file.get_ad_disp_flg(context));
    }

    @Test
    public void failedDownloadKeepsOldFile() throws Exception {
        keep("holiday.csv", HOLIDAY);
        keep("ad_status.csv", "ad_disp_flg,1\n");
        served.put("ad_status.csv", new byte[0]);  // breaks off half way; holiday.csv is a 404

        for (String file_nm : new String[]{"holiday.csv", "ad_status.csv"}) {
            // A new task for each file, since an AsyncTask can be executed only once.
            dl_file task = new dl_file();
            task.set_context(context);
            // With the inline executor, get() returns at once; -1 marks a failed download.
            assertEquals(Integer.valueOf(-1), task.execute("download", file_nm).get());
            assertFalse(new File(context.getFilesDir(), file_nm + ".tmp").exists());
        }
        assertEquals(HOLIDAY, kept("holiday.csv"));
        // The ad flag from the old file still reads 1 after the broken download.
        assertEquals(1, dl_file.get_ad_disp_flg(context));
    }

    @Test
    public void adsInitialiseOnceTheAccessGateOpens() {
        set_option set_option = new set_option();
        String[] option_ary = set_option.get_option(context);
        // Index 20 set to "20" opens the gate, while "19" in the next test keeps it shut, so ads
        // start from 20.
        option_ary[20] = "20";
        set_option.set_option(context, option_ary, 0);

        assertEquals(1, start().ad_initialize_flg);
    }

    @Test
    public void adsStayOffBelowTwentyAccesses() {
        set_option set_option = new set_option();
        String[] option_ary = set_option.get_option(context);
        option_ary[20] = "19";
        set_option.set_option(context, option_ary, 0);

        assertEquals(0, start().ad_initialize_flg);
    }
}
