/*
 * Keeps one paid-feature flag in three places: a private app file holding one line, a backup copy
 * written through common.file_pref_save, and the Application_main object, with the static
 * buy_paid_function mirroring the current value. get_option returns the application copy when it
 * exists and otherwise calls upd_option. upd_option reads the file and checks it with
 * chk_option_ary, then tries the backup. If both fail it rewrites everything through set_option
 * and shows a toast through Service_disp_toast_msg. set_option always writes the main file, but
 * writes the backup only when the array passes the check.
 */
package net.dalberen.calendar_01.calendar_01;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public class set_paid_option {
    /**
     * Static, so every instance shares it; upd_option uses it as the starting value, and both
     * set_option and upd_option overwrite it.
     */
    static String buy_paid_function = "0";//有料機能を利用出来るなら1/出来なければ0を示す
    /**
     * Size of the array that upd_option builds; with 1, only the first usable line of a file is
     * kept.
     */
    int option_ary_limit = 1;//有料オプション管理ファイルの列数

    //有料オプション管理ファイル/有料オプション管理ファイル(上書き保存用)
    String set_paid_option_nm = "set_paid_option.csv";
    String set_paid_option_pre_nm = "set_paid_option_pre.csv";

    private String[] paid_option_ary = null;

    public void set_option(Context context, String[] get_paid_option_ary){
        //引数For設定: 有料オプション保存用配列
        //戻り値: なし
        //機能: 有料オプション配列を有料オプション管理ファイル/有料オプション管理ファイル(上書き保存用)へ保存します。
        //      また、ApplicationClassのデータも更新します。
        buy_paid_function = get_paid_option_ary[0];

        //有料オプション配列をデータ化
        String set_paid_option = "";
        // A null flag leaves the text empty, so an empty main file is written.
        if(buy_paid_function != null){set_paid_option += buy_paid_function + "\n";
        }
        //有料オプション管理ファイルへ保存
        try{
            // MODE_PRIVATE replaces the file's whole contents on each save.
            FileOutputStream fos = context.openFileOutput(set_paid_option_nm, Context.MODE_PRIVATE);
            fos.write(set_paid_option.getBytes());
            fos.close();
        }catch (Exception e){e.printStackTrace();
        }

        //有料オプション管理ファイル(上書き保存用)へ保存
        if(chk_option_ary(get_paid_option_ary) == 0){
            // The backup is written only when element 0 is numeric, so a bad value can reach the
            // main file but never overwrite a good backup.
            common.file_pref_save(context, set_paid_option_pre_nm, set_paid_option);
        }

        //アプリデータ側へ保存
        ((Application_main)context.getApplicationContext()).set_paid_option_ary(get_paid_option_ary);

    }

    public String[] get_option(Context context){
        //引数: なし
        //戻り値: 有料オプション配列
        //機能: アプリデータ側でデータが存在するなら見に行き、なければ有料オプション管理ファイルを読み込みます。
        String[] get_paid_option_ary = ((Application_main)context.getApplicationContext()).get_paid_option_ary();
        // A non-null application copy wins, so the files are read only when that copy is missing.
        if(get_paid_option_ary != null) paid_option_ary = get_paid_option_ary;
        else{paid_option_ary = upd_option(context);
        }
        return paid_option_ary;
    }

    public String[] upd_option(Context context){
        //引数: なし
        //戻り値: 有料オプション配列
        //機能: 有料オプション管理ファイルを読み込みます。
        //      データに不備があった場合はバックアップファイルを読み込み、それも駄目ならデフォルトデータを使用します。
        //      (また、データに不備があった場合はトーストメッセージを出力します。)
        paid_option_ary = new String[option_ary_limit];
        // Preset so that an empty file, or one whose lines all contain commas, leaves the static
        // value in place.
        paid_option_ary[0] = buy_paid_function;
        try{
            FileInputStream fis = context.openFileInput(set_paid_option_nm);
            BufferedReader reader = new BufferedReader(new InputStreamReader(fis, "UTF-8"));

            // 1行ずつ読み込んでリストに格納
            int i = 0;
            String tmp = "";
            while((tmp = reader.readLine()) != null) {
                // Lines holding a comma split into more than one field and are skipped; for
                // example, a file "1\n" yields {"1"}.
                String[] get_paid_option_ary = tmp.split(",", -1);
                if(get_paid_option_ary.length == 1) {
                    if (i < option_ary_limit) {
                        paid_option_ary[i] = get_paid_option_ary[0];
                        i++;
                    }
                }
            }
            int chk = chk_option_ary(paid_option_ary);
            if(chk != 0){//ファイル内のデータが嘘だったらバックアップファイルを読み込み
                // The backup is stored as newline-separated text, the same text set_option wrote
                // to the main file.
                tmp = common.file_pref_open(context, set_paid_option_pre_nm);
                int required_backup = 0;
                // An empty or missing backup leaves required_backup at 0, so the default branch
                // below is not taken and the value already read stays.
                if(tmp == null || tmp.equals("") == true){
                    required_backup = 0;
                }else{
                    // The -1 limit keeps trailing empty fields, so "1\n" splits into {"1",""};
                    // only index 0 fits the array.
                    String[] get_paid_option_ary = tmp.split("\n", -1);
                    required_backup = chk_option_ary(get_paid_option_ary);
                    if(required_backup == 0) {
                        int j = 0;
                        for (i = 0; i < get_paid_option_ary.length; i++) {
                            if (i < option_ary_limit) {//読み込んだ値が配列サイズ内であるときのみ格納
                                paid_option_ary[j] = get_paid_option_ary[i];
                                j++;
                            }
                        }
                    }
                }

                if(chk != 0 && required_backup != 0) {//ファイルもバックアップファイルも嘘だったらデフォルト値使用
                    paid_option_ary[0] = buy_paid_function;
                    // Rewrites the main file, the backup (when the value passes the check) and the
                    // application copy with the current static value.
                    set_option(context, paid_option_ary);

                    //toast表示
                    Intent serv_toast_intent = new Intent(context, Service_disp_toast_msg.class);
                    serv_toast_intent.putExtra("length_flg", Toast.LENGTH_LONG);
                    serv_toast_intent.putExtra("toast_msg", context.getString(R.string.msg_048));
                    // From Android 8.0 a background start of a service must go through
                    // startForegroundService.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        context.startForegroundService(serv_toast_intent);
                    } else {
                        context.startService(serv_toast_intent);
                    }

                }
            }
            // Keeps the static flag in step with whatever value won; a missing file throws
            // FileNotFoundException, which skips this and returns the preset array.
            buy_paid_function = paid_option_ary[0];
        }catch(IOException e) {
            e.printStackTrace();
        }
        return paid_option_ary;
    }

    /**
     * Only element 0 is checked, and the result is -1 when common.isNumber rejects it, else 0.
     */
    public int chk_option_ary(String[] get_paid_option_ary){
        //引数: 有料オプション配列
        //戻り値: データが正しい場合は0/不正な場合は-1となる
        //機能: 与えられた配列のデータが正しいかチェックします。
        if(common.isNumber(get_paid_option_ary[0]) == false){
            return -1;
        }else return 0;

    }
}
