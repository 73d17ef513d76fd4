/*
 * Saves text received through Intent extras to a file, rescans it with the media scanner and stops
 * itself when that scan completes. The text arrives in up to three Parcelable set_bitmap_file_obj
 * parts, and their mString values are joined in order, with "split_cnt" giving the count. The
 * folder comes from folder_nm, resolved under the common.get_seve_dir root unless mode_flg is 1.
 * The file name part is whatever common.chk_extension returns for file_nm.
 */
package net.dalberen.calendar_01.calendar_01;

import android.app.Service;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.IBinder;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

// ファイルにデータ保存する
public class Service_file_save extends Service {

    // 変数宣言
    // インスタンス化
    common common = new common();

    @Override
    public void onCreate() {
        super.onCreate();

    }

    // サービス開始処理
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // ファイル保存共通変数
        int mode_flg = 0;
        String file_nm = "";
        String folder_nm = "";

        // intentからデータ取得
        mode_flg = intent.getIntExtra("mode_flg"   ,0);
        file_nm       = intent.getStringExtra("file_nm");
        folder_nm     = intent.getStringExtra("folder_nm");

        // intentからデータ取得
        int split_cnt = 0;
        set_bitmap_file_obj bitmap_str_obj_01;
        set_bitmap_file_obj bitmap_str_obj_02;
        set_bitmap_file_obj bitmap_str_obj_03;
        String update_rt_str = "";

        split_cnt = intent.getIntExtra("split_cnt",0);

        // intentからデータ取得
        bitmap_str_obj_01 = intent.getParcelableExtra("bitmap_str_01");
        // Part 1 is read whatever split_cnt is, even 0; a missing part or a null mString adds
        // nothing.
        if(bitmap_str_obj_01!=null&&bitmap_str_obj_01.mString!=null) {
            update_rt_str = bitmap_str_obj_01.mString;
        }else {
            update_rt_str = "";
        }

        // Example: split_cnt 3 with parts "ab", null and "cd" saves "abcd"; split_cnt 1 ignores
        // parts 2 and 3 even if they were sent.
        if(split_cnt>=2) {
            // intentからデータ取得
            bitmap_str_obj_02 = intent.getParcelableExtra("bitmap_str_02");
            if(bitmap_str_obj_02!=null&&bitmap_str_obj_02.mString!=null) {
                update_rt_str += bitmap_str_obj_02.mString;
            }
        }
        if(split_cnt>=3) {
            // intentからデータ取得
            bitmap_str_obj_03 = intent.getParcelableExtra("bitmap_str_03");
            if(bitmap_str_obj_03!=null&&bitmap_str_obj_03.mString!=null) {
                update_rt_str += bitmap_str_obj_03.mString;
            }
        }

        // 保存するtextを変数に移す
        String msg = update_rt_str;

        if (msg !=null) {
            // 拡張子を判断
            String extension = "";

            extension = common.chk_extension(file_nm);

            // The slash is prefixed so the result can be appended straight to a folder path.
            extension = "/" +extension;

            String file_path = "";
            // folder_nmが空じゃない場合はフォルダを作る
            // ファイルストレージ上のフォルダを作成
            String final_folder_nm;

            if(mode_flg==1) {
                // フォルダをつくる
                final_folder_nm = folder_nm;
                // In mode 1 folder_nm is not placed under the root; it is used as the folder path
                // itself.
                file_path = folder_nm + extension;

            }else {
                // ルートを取得
                String seve_dir = common.get_seve_dir(getApplicationContext());

                if(folder_nm==null||folder_nm.equals("")) {
                    file_path = seve_dir + extension;
                    final_folder_nm = seve_dir;
                }else {
                    // ファイルストレージ上のフォルダを作成
                    final_folder_nm = seve_dir + "/" + folder_nm;
                    // Example: folder "memo" gives final_folder_nm root + "/memo" and file_path
                    // root + "/memo/" followed by the chk_extension result.
                    file_path = seve_dir + "/" + folder_nm + extension;
                }

            }

            // 保存先フォルダを作成
            final File disy_file = new File(
                    final_folder_nm
            );
            // If the folder cannot be created, nothing is written and the service is stopped.
            if (!disy_file.exists()) {
                if (!disy_file.mkdirs()) {
                    stopService(intent);
                    return Service.START_NOT_STICKY;
                }
            }

            final String final_filepath = file_path;
            final String final_msg = msg;

            file_save(
                    intent,
                    final_filepath,
                    final_msg
            );
        }

        return Service.START_NOT_STICKY;
    }

    /**
     * Writes final_msg to final_filepath, then requests a scan whose callback stops the service; a
     * null message stops the service at once.
     */
    public void file_save(Intent intent, String final_filepath, String final_msg) {

        if(final_msg !=null) {
            // コピーファイル作成
            // FileWriter replaces any existing content. On a write error the service stops
            // without the scan.
            try (FileWriter fw = new FileWriter(final_filepath)) {
                fw.write(final_msg);
                fw.flush();
            } catch (IOException e) {
                e.printStackTrace();
                stopService(intent);
                return;
            }

            // The scan lets the media store see the new or changed file, and the service is
            // stopped only from its callback.
            File f = new File(final_filepath);
            // メディアスキャンを実行, Last parameterが終了時のコールバック
            MediaScannerConnection.scanFile(getApplicationContext(),
                    new String[] { f.getAbsolutePath() }, null,
                    new MediaScannerConnection.OnScanCompletedListener() {
                        @Override
                        public void onScanCompleted(String path, Uri uri) {
                            // サービスを停止します
                            stopService(intent);
                        }
                    });
        }else {
            // サービスを停止します
            stopService(intent);
        }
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
