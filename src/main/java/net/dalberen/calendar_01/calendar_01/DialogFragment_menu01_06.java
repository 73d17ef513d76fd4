/*
 * Lists the files in the garbage folder under the app's save directory and lets the user restore
 * one, delete one, delete all, or cancel. onCreateDialog reads the folder through
 * get_01_06_data_ary and copies the names, up to the first empty slot, into set_List. It then
 * binds that list to a single-choice ListView and wires each button. A row tap only records its
 * index in position. The restore and delete handlers read that index back and pass the file name
 * to MainActivity, which does the actual moving and deleting, so the host activity must be
 * MainActivity.
 */
package net.dalberen.calendar_01.calendar_01;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * meu ごみ箱を選択し最終的なファイルの操作を行う
 */
public class DialogFragment_menu01_06 extends DialogFragment {
    /**
     * Last listing taken by get_01_06_data_ary; null when the garbage folder is missing or cannot
     * be read.
     */
    File[] files;
    /**
     * Rows shown in the list, filled in onCreateDialog from list_data_ary and handed to the
     * ArrayAdapter.
     */
    List<String> set_List = new ArrayList<>();
    Dialog dialog;
    ImageButton list_close_btn;
    ListView lv;
    Button return_grbg_btn;
    Button del_btn;
    Button del_all_btn;
    Button csl_btn;
    //選択位置
    int position = -1;
    /**
     * Theme colours for selected and unselected rows, read from the list_sel_on and list_sel_off
     * attributes each time the dialog is built.
     */
    int color_sel_on = 0;
    int color_sel_off = 0;
    //file_dir
    String backup_dir = "backup";
    /**
     * Subfolder of the save directory used as the bin; it is appended to that path when listing
     * and passed to MainActivity when restoring.
     */
    String grbg_dir = "garbage";
    String sdPath = "";
    String dir_tmp = "";
    /**
     * Fixed 1000-slot name buffer; unused slots stay null, and the first null marks the end of the
     * data.
     */
    String[] list_data_ary = new String[1000];
    //共通クラス
    common common = new common();

    //----------------------------------------------------------------------------------------------
    // dialog初期処理
    //----------------------------------------------------------------------------------------------
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        //--------------------------------------
        // 選択チェック位置の初期化
        //--------------------------------------
        position = -1;
        //--------------------------------------
        // Listview色
        // 選択時・非選択時
        //--------------------------------------
        sdPath = common.get_seve_dir(getActivity());
        color_sel_on  = common.get_color(getContext(),R.attr.list_sel_on);
        color_sel_off = common.get_color(getContext(),R.attr.list_sel_off);

        //--------------------------------------
        // データ取得
        //--------------------------------------
        list_data_ary = get_01_06_data_ary();

        // Listviewデータ作成
        int x = 0;
        // Copies names until the first null or empty entry, then sets x to the length so the
        // increment ends the loop. With three files, slots 0 to 2 are added and slot 3 stops the
        // scan, leaving three rows.
        while (x < list_data_ary.length) {
            String tmp_str = list_data_ary[x];
            // データなし
            if (tmp_str == null || tmp_str.equals("")) {
                x = list_data_ary.length;
            } else {
                // データあり
                set_List.add(tmp_str);
            }
            x = x + 1;
        }
        // dialog初期処理
        dialog = new Dialog(getActivity());
        dialog.setContentView(R.layout.dialogfragment_menu01_06);
        // ダイアログサイズ
        double width = getResources().getDisplayMetrics().widthPixels * 0.95;
        // 95% of the screen width, truncated: 1080 px gives 1026.
        int i_width = (int)width;
        // ダイアログサイズ設定
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = i_width;
        dialog.getWindow().setAttributes(params);
        //背景を透明にする
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        //--------------------------------------
        // 閉じるボタン
        //--------------------------------------
        list_close_btn = (ImageButton) dialog.findViewById(R.id.list_close_btn);
        list_close_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();//閉じる
            }
        });
        //--------------------------------------
        // ボタン設定
        //--------------------------------------
        return_grbg_btn = (Button) dialog.findViewById(R.id.return_grbg_btn);//ファイルを元の位置に戻す
        del_btn   = (Button) dialog.findViewById(R.id.del_btn);//削除
        del_all_btn = (Button) dialog.findViewById(R.id.del_all_btn);//全て削除
        csl_btn   = (Button) dialog.findViewById(R.id.csl_btn);//キャンセル
        //--------------------------------------
        // dataセット
        //--------------------------------------
        ArrayAdapter<String> adapter = new ArrayAdapter<>(
                getActivity(),
                R.layout.dialogfragment_menu01_06_list,
                set_List);
        //---------------------------------------
        // リスト選択時
        //---------------------------------------
        final ListView listView = (ListView) dialog.findViewById(R.id.listView2);
        // Single-choice mode lets the list highlight the tapped row; the index itself is kept in
        // the position field.
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // The parameter named position hides the field, so the assignment must name the outer
            // class to update the stored selection.
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                //選択位置更新
                DialogFragment_menu01_06.this.position = position;
            }
        });
        //----------------------------------------------------------------------------------------------
        // return_grbg_btn:ファイルを元の位置に戻す
        //----------------------------------------------------------------------------------------------
        return_grbg_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //ファイル名取得
                String file_nm = (String) listView.getItemAtPosition(position);
                // getContext() is the host activity; the cast only succeeds when that activity is
                // MainActivity.
                MainActivity mainActivity = (MainActivity) getContext();
                //オープン中チェック
                int chk = mainActivity.file_open_chk(file_nm);
                // file_open_chk returns a negative value when the file is not open. Only then is
                // it moved out of the garbage folder, with the same name as source and target,
                // before msg_011 is shown.
                if (chk < 0) {
                    //他のファイルで非オープン中である場合
                    mainActivity.sv_file_mv(0,file_nm,file_nm,grbg_dir,"");
                    //メッセージ
                    Toast.makeText(getActivity(),file_nm + getString(R.string.msg_011),Toast.LENGTH_LONG).show();
                    //閉じる
                    dismiss();
                }else{
                    // A non-negative result means the file is open, so nothing is moved and
                    // msg_012 is shown before closing.
                    if (chk >= 0) {
                        //オープン中であることのメッセージ
                        Toast.makeText(getActivity(),file_nm + getString(R.string.msg_012),Toast.LENGTH_LONG).show();
                        //閉じる
                        dismiss();
                    }
                }
            }
        });
        //----------------------------------------------------------------------------------------------
        // del_btn:ファイルを削除する
        //----------------------------------------------------------------------------------------------
        del_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //ファイル名取得
                String file_nm = (String) listView.getItemAtPosition(position);
                //削除処理共通用の関数呼び出し
                MainActivity mainActivity = (MainActivity) getContext();
                // Deletion itself is done by MainActivity; this dialog closes right after handing
                // over the name.
                mainActivity.call_menu01_06_del(file_nm);
                //閉じる
                dismiss();
            }
        });
        //----------------------------------------------------------------------------------------------
        // del_all_btn:ファイルを全て削除する
        //----------------------------------------------------------------------------------------------
        del_all_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity mainActivity = (MainActivity) getContext();
                // Empties the bin through MainActivity without using the current selection.
                mainActivity.call_menu01_06_del_all();
                //閉じる
                dismiss();
            }
        });
        //----------------------------------------------------------------------------------------------
        // csl_btn
        //----------------------------------------------------------------------------------------------
        csl_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes without calling MainActivity, so nothing in the bin changes.
                dialog.dismiss();
            }
        });
        return dialog;
    }

    //----------------------------------------------------------------------------------------------
    // ごみ箱のバックアップファイルを取得する
    //----------------------------------------------------------------------------------------------
    public String[] get_01_06_data_ary(){
        // Builds a fresh 1000-slot array and fills it from index 0 with the names of the folder's
        // direct entries, in the order listFiles returns them. If the folder is missing, listFiles
        // gives null and every slot stays null, which the caller reads as an empty list.
        String[] bk_tmp_ary = new String[1000];
        //パス設定
        String fildpath = common.get_seve_dir(getActivity());
        // The path is rebuilt from the save directory rather than from sdPath, giving the save
        // directory followed by /garbage.
        fildpath = fildpath + "/" + grbg_dir;
        // 指定したディレクトリにあるファイル一覧
        File file = new File(fildpath);
        // ディレクトリ直下のファイル一覧を取得
        files = file.listFiles();
        // Next free slot; it equals i throughout, since every entry is stored.
        int j = 0;
        if (files != null) {
            // 見つかったファイル名を格納
            for (int i = 0; i < files.length; i++) {
                bk_tmp_ary[j] = files[i].getName();
                j = j + 1;
            }
        }
        return bk_tmp_ary;
    }

}
