/*
 * Moves a text file by copying and deleting, driven by Intent extras and a chain of media scanner
 * callbacks. An existing target is deleted and scanned first. cp_file then writes the source's
 * text to the target and scans it, after which the source is deleted and scanned, and only that
 * last scan stops the service. A failed check, folder creation or write stops the service early
 * and leaves the source in place. With mode_flg 0 both folders resolve under the
 * common.get_seve_dir root; other values take them as given.
 */
package net.dalberen.calendar_01.calendar_01;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.IBinder;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

// ファイルを移動する
public class Service_file_mv extends Service {

    // インスタンス化
    common common = new common();

    // サービス開始処理
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // ファイルコピー共通変数
        int mode_flg = 0;
        String moto_file_nm = "";
        String saki_file_nm = "";
        String moto_dir = "";
        String saki_dir = "";

        // intentからデータ取得
        mode_flg = intent.getIntExtra("mode_flg"   ,0);
        moto_file_nm  = intent.getStringExtra("moto_file_nm");
        saki_file_nm  = intent.getStringExtra("saki_file_nm");
        moto_dir      = intent.getStringExtra("moto_dir");
        saki_dir      = intent.getStringExtra("saki_dir");

        // 保存先のファイル名が空の場合は、保存もとファイル名と同じにする
        if(saki_file_nm==null||saki_file_nm.equals("")) {
            // An empty target name keeps the source name, so a move between folders need not
            // repeat it.
            saki_file_nm = moto_file_nm;
        }

        if(mode_flg==0) {
            // ルートを取得
            String seve_dir = common.get_seve_dir(getApplicationContext());
            // 保存元ディレクトリ
            if(moto_dir==null||moto_dir.equals("")) {
                moto_dir = seve_dir;
            }else {
                // Example: moto_dir "a" and saki_dir "" in mode 0 become root + "/a" and the root
                // itself.
                moto_dir = seve_dir + "/" + moto_dir;
            }
            // 保存先ディレクトリが空の場合はルートのファイルを編集
            if(saki_dir==null||saki_dir.equals("")) {
                saki_dir = seve_dir;
            }else {
                saki_dir = seve_dir + "/" + saki_dir;
            }
        }

        // ファイルコピー

        // 変数用意
        boolean chk_fs_flg = true;

        // 保存元ファイル名が空の場合にコピーしない
        if(moto_file_nm == null || moto_file_nm.equals("")){
            // Any missing name or folder cancels the move; in mode 0 a folder can be empty here
            // only if common.get_seve_dir returned an empty root.
            chk_fs_flg = false;
        }
        // 保存先ファイル名が空の場合にコピーしない
        if(saki_file_nm == null || saki_file_nm.equals("")){
            chk_fs_flg = false;
        }
        // 保存元ディレクトリが空の場合にコピーしない
        if(moto_dir == null || moto_dir.equals("")){
            chk_fs_flg = false;
        }
        // 保存先ディレクトリが空の場合にコピーしない
        if(saki_dir == null || saki_dir.equals("")){
            chk_fs_flg = false;
        }
        // A move onto the source itself is not made: its "existing target" would be the source.
        if(chk_fs_flg && new File(moto_dir, moto_file_nm).equals(new File(saki_dir, saki_file_nm))){
            chk_fs_flg = false;
        }

        if (chk_fs_flg) {
            // The scan callback below is an anonymous class, which may capture only effectively
            // final locals; the originals are reassigned above, so final copies are needed.
            final String final_moto_file_nm = moto_file_nm;
            final String final_saki_file_nm = saki_file_nm;
            final String final_moto_dir = moto_dir;
            final String final_saki_dir = saki_dir;

            // 保存先のファイルが存在する場合は削除してからコピーし、その後に保存元のファイルを削除
            // ファイルを削除する
            File saki_file = new File(
                    saki_dir + "/" + saki_file_nm
            );
            // 保存先ファイルが存在する場合
            if(saki_file.exists()) {
                // 保存先ファイルを削除
                saki_file.delete();
                // メディアスキャンを実行, Last parameterが終了時のコールバック
                MediaScannerConnection.scanFile(getApplicationContext(),
                        new String[] { saki_file.getAbsolutePath() }, null,
                        new MediaScannerConnection.OnScanCompletedListener() {
                            // The copy waits for this scan, so the new file is written only after
                            // the removal of the old target has been scanned.
                            @Override
                            public void onScanCompleted(String path, Uri uri) {
                                // ファイルをコピーする
                                cp_file(
                                        intent,
                                        final_moto_file_nm,
                                        final_saki_file_nm,
                                        final_moto_dir,
                                        final_saki_dir,
                                        getApplicationContext()
                                );
                            }
                        });
            }else {
                // ファイルをコピーする
                cp_file(
                        intent,
                        final_moto_file_nm,
                        saki_file_nm,
                        moto_dir,
                        saki_dir,
                        getApplicationContext()
                );
            }
        }else {
            // サービスを停止します
            stopService(intent);
        }

        return Service.START_NOT_STICKY;
    }

    /**
     * Reads the source through common.get_file_data_string and writes that text to the target. A
     * null read becomes an empty target file, and the source is still deleted afterwards.
     */
    public boolean cp_file(Intent intent,
                           String f_cp_moto_file_nm,
                           String saki_file_nm,
                           String f_cp_moto_dir,
                           String saki_dir,
                           Context mContext
    ) {

        File s_dir = new File(saki_dir);
        // If the target folder cannot be created, or the copy cannot be written, the method stops
        // the service and returns false, and the source is kept.
        if (!s_dir.exists()) {
            if (!s_dir.mkdirs()) {
                stopService(intent);
                return false;
            }
        }

        String data = common.get_file_data_string(
                f_cp_moto_file_nm,
                f_cp_moto_dir
        );

        // データがnullの場合は空にする
        if(data==null) {
            data = "";
        }

        // 保存先フォルダにファイル作成
        // コピーファイル作成
        String filePath = saki_dir + "/" + saki_file_nm;
        // FileWriter creates or truncates the target and writes with the platform default charset.
        try (FileWriter fw = new FileWriter(filePath)) {
            fw.write(data);
            fw.flush();
        } catch (IOException e) {
            e.printStackTrace();
            stopService(intent);
            return false;
        }

        File f = new File(saki_dir + "/" + saki_file_nm);
        // メディアスキャンを実行, Last parameterが終了時のコールバック
        MediaScannerConnection.scanFile(getApplicationContext(),
                new String[] { f.getAbsolutePath() }, null,
                new MediaScannerConnection.OnScanCompletedListener() {
                    @Override
                    public void onScanCompleted(String path, Uri uri) {

                        // コピーもとファイルを削除
                        File del_file = new File(f_cp_moto_dir + "/" + f_cp_moto_file_nm);
                        // Runs only after the target's scan completes. The delete result is not
                        // checked, and the final scan and the stop follow either way.
                        del_file.delete();

                        // メディアスキャンを実行, Last parameterが終了時のコールバック
                        MediaScannerConnection.scanFile(getApplicationContext(),
                                new String[] { del_file.getAbsolutePath() }, null,
                                new MediaScannerConnection.OnScanCompletedListener() {
                                    @Override
                                    public void onScanCompleted(String path, Uri uri) {
                                        // サービスを停止します
                                        stopService(intent);
                                    }
                                });
                    }
                });

        // true only means the write succeeded and a scan was requested; removing the source
        // happens later in the callbacks.
        return true;
    }

    // サービス終了時
    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
