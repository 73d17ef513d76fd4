/*
 * Robolectric tests that drive MainActivity's file jobs and then check the files those jobs leave
 * under the save folder. A job only queues service starts. run_services drains those intents from
 * the shadow application, builds and starts each service with a rising start id, and idles the
 * main looper so posted work and scan callbacks finish before a test reads the disk. setUp builds
 * the activity, resolves the save folder through common, and drains the starts made during launch,
 * so each test sees only the starts it caused. The ScanDone shadow answers media scans with a
 * callback on the main looper.
 */
package net.dalberen.calendar_01.calendar_01;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.os.Handler;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowService;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Saving, backing up, moving, restoring and deleting the note files through the file services. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = FileServicesTest.ScanDone.class)
public class FileServicesTest {

    /** The media scan completes (on the main looper), as it does on a device. */
    @Implements(MediaScannerConnection.class)
    public static class ScanDone {
        @Implementation
        protected static void scanFile(Context context, String[] paths, String[] mimeTypes,
                                       MediaScannerConnection.OnScanCompletedListener callback) {
            for (String path : paths) {
                if (callback != null) {
                    // The callback is posted rather than called directly, so a scan completes only
                    // when the test idles or steps the main looper. A null callback is skipped.
                    new Handler(Looper.getMainLooper()).post(() -> callback.onScanCompleted(path, null));
                }
            }
        }
    }

    private Application app;
    private MainActivity activity;
    private String root;
    /**
     * Kept across run_services calls within one test, so every start gets a distinct, increasing
     * id, as the system would give. Each test instance starts again at 0.
     */
    private int start_id = 0;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // Lets work posted during launch finish before the save folder is resolved.
        idle();
        root = new common().get_seve_dir(app);
        // Drains the starts made during launch, so later run_services lists hold only what the
        // test triggered.
        run_services();
    }

    // ---------------------------------------------------------------------------------- jobs

    @Test
    public void saveAllWritesEachNamedTabAndSkipsUnchangedText() throws IOException {
        set_tab(0, "a.txt", "first note");
        set_tab(1, "b.txt", "second\nnote");
        // A tab with an empty file name is never saved, so this tab adds no start.
        set_tab(2, "", "no name, not saved");
        activity.save_all(0);
        // Two save starts, one per named tab.
        assertEquals(Arrays.asList(IntentService_file_save.class.getName(), IntentService_file_save.class.getName()),
                run_services());
        assertEquals("first note", read(root + "/a.txt"));
        assertEquals("second\nnote", read(root + "/b.txt"));

        // Only the tab whose text changed since the last save is written again. A third call with
        // nothing changed starts no service.
        set_tab(1, "b.txt", "changed");
        activity.save_all(0);
        assertEquals(1, run_services().size());
        assertEquals("changed", read(root + "/b.txt"));
        activity.save_all(0);
        assertTrue(run_services().isEmpty());
    }

    @Test
    public void saveAllBkWritesBackupCopiesOnce() throws IOException {
        set_tab(0, "a.txt", "odd length");
        set_tab(1, "b.txt", "x");
        activity.save_all_bk();
        assertEquals(2, run_services().size());
        assertEquals("odd length", read(root + "/backup/a.txt"));
        assertEquals("x", read(root + "/backup/b.txt"));
        // Unchanged texts are not backed up a second time.
        activity.save_all_bk();
        assertTrue(run_services().isEmpty());
    }

    @Test
    public void tabBackupLandsInTheBackupFolderOnly() throws IOException {
        write(root + "/backup/a.txt", "old text");
        set_tab(0, "a.txt", "new text");
        // file_bk_no is expected to return 1 here. Its service overwrites the older backup and
        // leaves the main file unwritten.
        assertEquals(1, activity.file_bk_no(0));
        run_services();
        assertEquals("new text", read(root + "/backup/a.txt"));
        assertFalse(new File(root + "/a.txt").exists());
    }

    @Test
    public void fileMovedToGarbageIsListedAndRestored() throws IOException {
        write(root + "/a.txt", "text a");
        activity.mv_file_brbg("a.txt");
        run_services();
        assertFalse(new File(root + "/a.txt").exists());
        assertEquals("text a", read(root + "/garbage/a.txt"));

        activity.call_menu01_06();
        Dialog dialog = shown_dialog();
        ListView list = dialog.findViewById(R.id.listView2);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("a.txt", list.getAdapter().getItem(0));
        // The row must be selected before the restore button is pressed; a restore with no
        // selection has no file name.
        list.performItemClick(null, 0, 0);
        dialog.findViewById(R.id.return_grbg_btn).performClick();
        run_services();
        assertEquals("text a", read(root + "/a.txt"));
        assertFalse(new File(root + "/garbage/a.txt").exists());
    }

    @Test
    public void fileInGarbageIsDeletedFromTheDialog() throws IOException {
        write(root + "/garbage/a.txt", "text a");
        new common_hist().set_hist_csv(app, "a.txt");
        activity.call_menu01_06();
        Dialog dialog = shown_dialog();
        ((ListView) dialog.findViewById(R.id.listView2)).performItemClick(null, 0, 0);
        dialog.findViewById(R.id.del_btn).performClick();
        run_services();
        assertFalse(new File(root + "/garbage/a.txt").exists());
        // Deleting from the garbage also removes the file's history entry, which leaves an empty
        // array.
        assertEquals(0, new common_hist().get_hist_csv(app).length);
    }

    @Test
    public void deleteAllEmptiesTheGarbageOfNotes() throws IOException {
        write(root + "/garbage/a.txt", "a");
        write(root + "/garbage/b.csv", "b");
        write(root + "/garbage/c.png", "c");
        activity.call_menu01_06_del_all();
        // Only the .txt and .csv files are deleted: two starts, with c.png left in place.
        assertEquals(2, run_services().size());
        assertArrayEquals(new String[]{"c.png"}, new File(root + "/garbage").list());
        assertEquals(app.getString(R.string.msg_003), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backupDialogListsBackupsAndRestoresTheChosenOne() throws IOException {
        write(root + "/backup/a.txt", "backup a");
        write(root + "/backup/b.txt", "backup b");
        write(root + "/b.txt", "current b");
        activity.call_menu03_03();
        Dialog dialog = shown_dialog();
        ListView list = dialog.findViewById(R.id.listView1);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            TextView title = list.getAdapter().getView(i, null, list).findViewById(R.id.file_list_title);
            titles.add(title.getText().toString());
        }
        // The adapter order is not fixed, so the titles are sorted before they are compared.
        titles.sort(null);
        assertEquals(Arrays.asList("a.txt", "b.txt"), titles);

        // Finds the row holding b.txt instead of trusting the adapter order: pos is 0 if row 0 is
        // b.txt, otherwise 1.
        int pos = ((file_ListItem) list.getItemAtPosition(0)).getTitle().equals("b.txt") ? 0 : 1;
        list.performItemClick(null, pos, pos);
        dialog.findViewById(R.id.rest_btn).performClick();
        assertEquals(Arrays.asList(IntentService_file_copy.class.getName()), run_services());
        assertEquals("backup b", read(root + "/b.txt"));
        // The restore copies rather than moves, so the backup survives it.
        assertEquals("backup b", read(root + "/backup/b.txt"));
    }

    @Test
    public void restoreWithoutChosenRowShowsMsg002AndRestoresNothing() throws IOException {
        write(root + "/backup/a.txt", "backup a");
        activity.call_menu03_03();
        shown_dialog().findViewById(R.id.rest_btn).performClick();
        assertEquals(app.getString(R.string.msg_002), ShadowToast.getTextOfLatestToast());
        // Without a chosen row, only the toast appears and no service is started.
        assertTrue(run_services().isEmpty());
        assertFalse(new File(root + "/a.txt").exists());
    }

    @Test
    public void renameMovesTheFileAndRecordsTheNewName() throws IOException {
        write(root + "/old.txt", "note");
        // The existing target is overwritten by the rename.
        write(root + "/new.txt", "overwritten");
        activity.call_menu01_07_mv("old.txt", "new.txt");
        run_services();
        assertFalse(new File(root + "/old.txt").exists());
        assertEquals("note", read(root + "/new.txt"));
        // The history ends up holding exactly the new name.
        assertArrayEquals(new String[]{"new.txt"}, new common_hist().get_hist_csv(app));
    }

    @Test
    public void delFileBkDeletesBackupsNotInHistory() throws IOException {
        write(root + "/backup/kept.txt", "k");
        write(root + "/backup/gone.txt", "g");
        new common_hist().set_hist_csv(app, "kept.txt");
        activity.del_file_bk();
        // Only gone.txt is absent from the history, so it alone is deleted.
        assertEquals(1, run_services().size());
        assertArrayEquals(new String[]{"kept.txt"}, new File(root + "/backup").list());
    }

    @Test
    public void makeDirCreatesTheSaveFolders() {
        // The whole save folder is removed, so sv_make_dir must build every subfolder from
        // nothing.
        delete(new File(root));
        activity.sv_make_dir(0);
        run_services();
        for (String sub : new String[]{"backup", "garbage", "img"}) {
            assertTrue(sub, new File(root, sub).isDirectory());
        }
    }

    // ---------------------------------------------------------------------------------- rules

    /** sv_file_save sends 1, 2 or 3 pieces (0 for empty text); joined they give the text. */
    @Test
    public void savedPiecesArriveWhole() throws IOException {
        // Lengths run from empty to over a million and a half characters, so the split into pieces
        // and their joining are both exercised.
        for (int len : new int[]{0, 7, 700001, 1000001, 1600001}) {
            StringBuilder sb = new StringBuilder(len);
            // A repeating a to z pattern means most dropped, doubled or reordered pieces change
            // the text that is read back.
            for (int i = 0; i < len; i++) {
                sb.append((char) ('a' + i % 26));
            }
            String text = sb.toString();
            activity.sv_file_save(0, "n" + len + ".txt", "", text);
            run_services();
            assertEquals("length " + len, text, read(root + "/n" + len + ".txt"));
        }
    }

    /** Queued starts run in the foreground; the service stops only after the last one is done. */
    @Test
    public void serviceStaysForegroundUntilQueuedStartsAreDone() throws IOException {
        write(root + "/garbage/a.txt", "a");
        write(root + "/garbage/b.txt", "b");
        activity.call_menu01_06_del_all();
        // Both starts are queued before any service runs.
        Intent first = shadowOf(app).getNextStartedService();
        Intent second = shadowOf(app).getNextStartedService();
        // onStartCommand is called directly: the controller would run the scans in between.
        IntentService_file_del service = Robolectric.buildService(IntentService_file_del.class, first).create().get();
        // The two starts arrive with ids 1 and 2, as the system would give them to one running
        // service.
        service.onStartCommand(first, 0, 1);
        service.onStartCommand(second, 0, 2);
        ShadowService shadow = shadowOf(service);
        // Foreground notification id 1, titled with app_svc_title.
        assertEquals(1, shadow.getLastForegroundNotificationId());
        Notification n = shadow.getLastForegroundNotification();
        assertEquals(app.getString(R.string.app_svc_title), n.extras.getString(Notification.EXTRA_TITLE));

        // One main-looper task completes only one of the queued jobs, so the service must still be
        // running.
        shadowOf(Looper.getMainLooper()).runOneTask();
        assertFalse(shadow.isStoppedBySelf());
        idle();
        assertTrue(shadow.isStoppedBySelf());
        // The service stops with the id of the last start, 2. Under stopSelf(startId) rules,
        // stopping with id 1 would not end a service that still has start 2 pending.
        assertEquals(2, shadow.getStopSelfResultId());
        assertFalse(new File(root + "/garbage/a.txt").exists());
        assertFalse(new File(root + "/garbage/b.txt").exists());
    }

    /** A move that has nothing to move (garbage restore with no row chosen) still ends. */
    @Test
    public void moveWithoutFileNameStops() {
        activity.sv_file_mv(0, null, null, "garbage", "");
        Intent intent = shadowOf(app).getNextStartedService();
        ServiceController<IntentService_file_mv> c =
                Robolectric.buildService(IntentService_file_mv.class, intent).create().startCommand(0, 1);
        idle();
        assertTrue(shadowOf(c.get()).isStoppedBySelf());
    }

    /** A move never loses its source: not onto itself, nor when the target cannot be written. */
    @Test
    public void moveKeepsTheSourceWhenItIsTheTargetOrTheTargetCannotBeWritten() throws IOException {
        write(root + "/a.txt", "text a");
        // Source and target are the same place, so the file must survive the move onto itself.
        activity.sv_file_mv(0, "a.txt", "", "", "");
        run_services();
        assertEquals("text a", read(root + "/a.txt"));

        // A plain file named memo sits where the target folder would go, so the target cannot be
        // written.
        write(root + "/memo", "a file where the folder should be");
        activity.sv_file_mv(0, "a.txt", "", "", "memo");
        run_services();
        assertEquals("text a", read(root + "/a.txt"));
    }

    /** A save whose folder cannot be made ends its start with a valid result, as its other paths do. */
    @Test
    public void saveWhoseFolderCannotBeMadeStops() throws IOException {
        write(root + "/memo", "a file where the folder should be");
        // The folder memo/sub cannot be made because memo is a file.
        Intent intent = new Intent(app, Service_file_save.class).putExtra("file_nm", "a.txt").putExtra("folder_nm", "memo/sub");
        Service_file_save service = Robolectric.buildService(Service_file_save.class, intent).create().get();
        assertEquals(Service.START_NOT_STICKY, service.onStartCommand(intent, 0, 1));
        // The stop is recorded with the same intent the service was started with.
        assertEquals(intent, shadowOf(app).getNextStoppedService());
    }

    // ---------------------------------------------------------------------------------- helpers

    private void set_tab(int i, String file_nm, String text) {
        // Column 1 holds the tab's file name and column 2 its text, as the save jobs read them.
        activity.tab_ary[i][1] = file_nm;
        activity.tab_ary[i][2] = text;
    }

    /** Runs each service MainActivity started, as the system would; returns their class names. */
    private List<String> run_services() {
        List<String> names = new ArrayList<>();
        Intent intent;
        // The queue is read again after each run, so starts made by a running service are drained
        // too.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            String name = intent.getComponent().getClassName();
            names.add(name);
            try {
                Class<? extends Service> cls = Class.forName(name).asSubclass(Service.class);
                // ++start_id gives each start a fresh id within this test.
                Robolectric.buildService(cls, intent).create().startCommand(0, ++start_id);
            } catch (ClassNotFoundException e) {
                throw new AssertionError(e);
            }
            // Idles after each service, so its posted callbacks finish before the next one starts.
            idle();
        }
        return names;
    }

    private Dialog shown_dialog() {
        idle();
        // The activity shows its dialogs under the tag "dialog"; idling first lets the fragment be
        // added.
        DialogFragment f = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog");
        return f.getDialog();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void write(String path, String text) throws IOException {
        // Creates the parent folders, such as backup or garbage, that the test path needs.
        new File(path).getParentFile().mkdirs();
        try (FileWriter w = new FileWriter(path)) {
            w.write(text);
        }
    }

    private static String read(String path) throws IOException {
        File f = new File(path);
        // Checking existence first makes a missing file fail with its path as the message.
        assertTrue(path, f.exists());
        // Reads through common.get_file_data_string, passing the name and the parent folder
        // separately.
        return new common().get_file_data_string(f.getName(), f.getParent());
    }

    private static void delete(File f) {
        // listFiles returns null for a plain file or a missing path, which ends the recursion
        // there. Children are deleted before their folder.
        File[] files = f.listFiles();
        if (files != null) {
            for (File c : files) {
                delete(c);
            }
        }
        f.delete();
    }
}
