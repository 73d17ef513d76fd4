/*
 * Saves an update through Service_file_save after forcing split_cnt to 2 on the start intent, so
 * the base treats the text as two pieces.
 */
package net.dalberen.calendar_01.calendar_01;

import android.content.Intent;

// バックアップファイルを更新する: MainActivity.sv_file_upd sends the text in two halves,
// bitmap_str_01 and bitmap_str_02, with mode_flg 0 and no split_cnt. They are saved, joined, as
// file_nm in folder_nm under the save root, the way Service_file_save saves two pieces.
public class Service_file_upd extends Service_file_save {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        intent.putExtra("split_cnt", 2);
        return super.onStartCommand(intent, flags, startId);
    }
}
