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

// ファイルをコピーする
public class Service_file_copy extends Service {

    common common = new common();

    @Override
    public void onCreate() {
        super.onCreate();

    }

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
        moto_file_nm    = intent.getStringExtra("moto_file_nm");
        saki_file_nm    = intent.getStringExtra("saki_file_nm");
        moto_dir        = intent.getStringExtra("moto_dir");
        saki_dir        = intent.getStringExtra("saki_dir");

        // 保存先のファイル名が空の場合は、保存もとファイル名と同じにする
        if(saki_file_nm==null||saki_file_nm.equals("")) {
            // With no target name the source name is kept, so copying into another folder keeps
            // the file name.
            saki_file_nm = moto_file_nm;
        }

        // With mode_flg 0 both folders are relative to the save root: root "/R" with moto_dir "a"
        // gives "/R/a", and an empty value gives "/R". Any other mode uses the paths as given.
        if(mode_flg==0) {
            // ルートを取得
            String seve_dir = common.get_seve_dir(getApplicationContext());
            // 保存元ディレクトリ
            if(moto_dir==null||moto_dir.equals("")) {
                moto_dir = seve_dir;
            }else {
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

        // If any check fails nothing is written, and the service is stopped.
        if (chk_fs_flg) {
            cp_file(
                    intent,
                    moto_file_nm,
                    saki_file_nm,
                    moto_dir,
                    saki_dir,
                    getApplicationContext()
            );
        }else {
            // サービスを停止します
            stopService(intent);
        }

        return Service.START_NOT_STICKY;
    }

    /**
     * The target folder is created first; if that fails, or the copy cannot be written, the method
     * stops the service and returns false.
     */
    public boolean cp_file(Intent intent,
                           String moto_file_nm,
                           String saki_file_nm,
                           String moto_dir,
                           String saki_dir,
                           Context mContext
    ) {

        File s_dir = new File(saki_dir);
        if (!s_dir.exists()) {
            if (!s_dir.mkdirs()) {
                stopService(intent);
                return false;
            }
        }

        File mto_file = new File(moto_dir+"/"+moto_file_nm);
        String data = common.get_file_data_string(
                moto_file_nm,
                moto_dir
        );

        // データがnullの場合は空にする
        if(data==null) {
            data = "";
        }

        // 保存先フォルダにファイル作成
        // コピーファイル作成
        String filePath = saki_dir + "/" + saki_file_nm;
        // FileWriter truncates an existing target. A null read from the source produces an empty
        // file.
        try (FileWriter fw = new FileWriter(filePath)) {
            fw.write(data);
            fw.flush();
        } catch (IOException e) {
            e.printStackTrace();
            stopService(intent);
            return false;
        }

        // After a written copy, stopService runs only from the scan-completed callback, so the
        // service stays alive until the media store has seen the new file.
        File f = new File(saki_dir + "/" + saki_file_nm);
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
