/*
 * Creates the app's storage folders when the service is started. If the first option field is
 * non-empty, it first makes the folder from common.get_system_dir. It then makes the folder from
 * common.get_seve_dir and, inside it, the backup, garbage and img subfolders. make_dir_main and
 * make_dir both return 1 only when they created the folder themselves, and 0 when it already
 * existed, the path was empty or creation failed. The subfolder paths come from the make_dir_path
 * field, not from the method argument, so that field must be set before make_dir_main runs.
 */
package net.dalberen.calendar_01.calendar_01;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.IBinder;

import java.io.File;

public class Service_make_dir extends Service {

    /**
     * Application context, assigned at the start of each onStartCommand and not before.
     */
    Context context;

    String SYSTEM_DIR    = "system";
    String BACKUP_DIR    = "backup";
    String GRBG_DIR      = "garbage";
    String CNV_IMG_DIR   = "img";

    /**
     * Result of the last make_dir call; the second call overwrites it, so after onStartCommand it
     * reflects only the main folder.
     */
    int make_dir_flg=0;
    String make_dir_path = "";   //作成するディレクトリ名
    String make_dir_path_tmp = "";


    set_option set_option = new set_option();
    common common     = new common();

    /*--------------------------------------------------------------------------------
     * Service
     --------------------------------------------------------------------------------*/
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {

        context = getApplicationContext();

        //// 旧システムフォルダ作成
        String[] option_data = set_option.get_option(getApplicationContext());
        // A null or empty first option field skips the old system folder entirely.
        if(option_data[0]!=null&&!option_data[0].equals("")){
            make_dir_path_tmp = common.get_system_dir(context);  //保存先ディレクトリ
            make_dir_flg = make_dir(make_dir_path_tmp);
        }

        //// 新システムフォルダ作成
        make_dir_path     = common.get_seve_dir(context);      //作成するディレクトリ名
        make_dir_path_tmp = make_dir_path;                     //作成するディレクトリ名
        // make_dir_main builds the subfolders from the make_dir_path field, so the assignment two
        // lines above must stay before this call.
        make_dir_flg      = make_dir_main(make_dir_path);      //保存先ディレクトリ

        return Service.START_NOT_STICKY;
    }


    /*--------------------------------------------------------------------------------
     * ディレクトリ作成
     --------------------------------------------------------------------------------*/
    public int make_dir_main(String path){

        // Stays 1 only when mkdirs creates the main folder in this call.
        int rint = 1;
        if (path != null && !path.equals("")) {
            File oDir = new File(path);

            if (!oDir.exists()) {
                if (oDir.mkdirs()) {
                    // The new folder is passed to the media scanner, and the three subfolders are
                    // created in the scan-complete callback, so they appear later and
                    // asynchronously; this method has already returned 1 by then.
                    MediaScannerConnection.scanFile(getApplicationContext(), new String[]{
                            oDir.getAbsolutePath()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                        public void onScanCompleted(String path, Uri uri) {
                            //// メインディレクトリ作成

                            // テーブルデータバックアップ保存ディレクトリ
                            String push_path = make_dir_path+"/"+ BACKUP_DIR;
                            make_dir(push_path);

                            // ゴミ箱（削除したデータの保管用）
                            push_path = make_dir_path+"/"+ GRBG_DIR;
                            make_dir(push_path);

                            // 画像保存ディレクトリ（通知用など）
                            push_path = make_dir_path+"/"+ CNV_IMG_DIR;
                            make_dir(push_path);

                        }
                    });

                } else {
                    // If mkdirs fails, no subfolders are attempted and 0 is returned.
                    rint = 0;
                }
            }else{

                //// 各ディレクトリ作成

                // テーブルデータバックアップ保存ディレクトリ
                String push_path = make_dir_path+"/"+ BACKUP_DIR;
                // When the main folder already exists, each subfolder is made directly; make_dir
                // does nothing for any that already exist.
                make_dir(push_path);

                // ゴミ箱（削除したデータの保管用）
                push_path = make_dir_path+"/"+ GRBG_DIR;
                make_dir(push_path);

                // 画像保存ディレクトリ（通知用など）
                push_path = make_dir_path+"/"+ CNV_IMG_DIR;
                make_dir(push_path);

                // 新規作成ではないため 0 を返す
                rint = 0;
            }

        }else{
            rint = 0;
        }

        return rint;
    }

    /*--------------------------------------------------------------------------------
     * ディレクトリ作成
     --------------------------------------------------------------------------------*/
    public int make_dir(String path){

        int rint = 1;
        if (path != null && !path.equals("")) {
            File oDir = new File(path);

            // An existing folder returns 0, the same as a failure, so callers cannot tell the two
            // apart.
            if (!oDir.exists()) {
                if (oDir.mkdirs()) {
                    // The scan only registers the folder; the completion callback does no further
                    // work.
                    MediaScannerConnection.scanFile(getApplicationContext(), new String[]{
                            oDir.getAbsolutePath()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                        public void onScanCompleted(String path, Uri uri) {
                        }
                    });

                } else {
                    rint = 0;
                }
            }else{
                rint = 0;
            }

        }else{
            rint = 0;
        }

        return rint;
    }



    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is used only through start requests.
        return null;
    }
}
