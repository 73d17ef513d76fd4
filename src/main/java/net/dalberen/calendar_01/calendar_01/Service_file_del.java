/*
 * Deletes one file named by Intent extras and passes its name to DatabaseHelper.del_ctg_rt. It
 * then asks the media scanner to rescan the path and stops itself only when that scan reports
 * completion. With mode_flg 1, folder_nm is used as the full folder; otherwise the path is built
 * under the root from common.get_seve_dir.
 */
package net.dalberen.calendar_01.calendar_01;

import android.app.Service;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.IBinder;

import java.io.File;

// ファイルを削除する
public class Service_file_del extends Service {

    // インスタンス化
    common common = new common();

    // サービス開始処理
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // 変数宣言

        // ファイル削除共通変数
        int mode_flg = 0;
        String file_nm = "";
        String folder_nm = "";

        // intentからデータ取得
        mode_flg        = intent.getIntExtra("mode_flg"   ,0);
        file_nm         = intent.getStringExtra("file_nm");
        folder_nm       = intent.getStringExtra("folder_nm");

        // モード判断用変数
        int fs_flg = intent.getIntExtra("fs_flg", 0);

        String file_path = "";

        if(mode_flg == 1) {
            file_path = folder_nm + "/" + file_nm;

        }else {
            // ルートを取得
            String seve_dir = common.get_seve_dir(getApplicationContext());
            // Example: in mode 0, folder "memo" and file "a.txt" give root + "/memo/a.txt"; an
            // empty folder gives root + "/a.txt".
            if(folder_nm==null||folder_nm.equals("")) {
                file_path = seve_dir  + "/" + file_nm;
            }else {
                file_path = seve_dir + "/" + folder_nm + "/" + file_nm;
            }
        }

        // ファイルを削除する
        File del_file = new File(
                file_path
        );

        // ファイルを削除
        del_file.delete();

        // ファイル名が空の場合は削除しない
        if(file_nm != null && !file_nm.equals("")) {
            // データベースを開く
            DatabaseHelper DatabaseHelper = new DatabaseHelper(getApplicationContext());

            // 付箋に紐づいたカテゴリを削除する
            DatabaseHelper.del_ctg_rt(
                    file_nm,
                    0
            );
        }

        // メディアスキャンを実行, Last parameterが終了時のコールバック
        MediaScannerConnection.scanFile(getApplicationContext(),
                new String[] { del_file.getAbsolutePath() }, null,
                new MediaScannerConnection.OnScanCompletedListener() {
                    // stopService runs only here, so the service lives until the scan of the
                    // removed path completes. The delete result is not checked, so the database
                    // step and the scan run even when no file was removed.
                    @Override
                    public void onScanCompleted(String path, Uri uri) {
                        // サービスを停止します
                        stopService(intent);
                    }
                });

        return Service.START_NOT_STICKY;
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
