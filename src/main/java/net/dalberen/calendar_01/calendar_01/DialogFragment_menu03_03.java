/*
 * Lists the files in the backup folder under the app's save directory, each with an info icon, and
 * restores the selected one by copying it through MainActivity. onCreateDialog collects names with
 * get_03_03_data_ary and wraps each in a file_ListItem. It binds them through file_ListAdapter to
 * a single-choice ListView and wires the restore, cancel and close buttons. Taps store the row
 * index in position, which the restore handler reads back. A file that MainActivity reports as
 * open is not copied.
 */
package net.dalberen.calendar_01.calendar_01;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the listing and the selection as fields so the click handlers registered in onCreateDialog
 * can read them later.
 */
public class DialogFragment_menu03_03 extends DialogFragment {
    File[] files;
    /**
     * Icon-and-name rows; replaced with a new list on every onCreateDialog, so a rebuilt dialog
     * does not repeat rows.
     */
    List<file_ListItem> set_List  = new ArrayList<>();
    Dialog dialog;
    ImageButton list_close_btn;
    ListView lv;
    Button rest_btn;
    Button csl_btn;
    //選択位置
    int position = -1;
    int color_sel_on = 0;
    int color_sel_off = 0;
    //tmp_dir
    String backup_dir = "backup";
    String sdPath = "";
    /**
     * 1000-slot name buffer from get_03_03_data_ary; the first null or empty slot ends the data.
     */
    String[] list_data_ary = new String[1000];
    //共通処理呼び出し用
    common  common = new common();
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
        list_data_ary = get_03_03_data_ary();
        // Listviewデータ作成
        set_List = new ArrayList<>();
        // Scans until the first null or empty name; setting x to the length ends the loop after
        // the increment. Three backup files give three rows.
        int x = 0;
        while (x < list_data_ary.length){
            String tmp_str = list_data_ary[x];
            //データなし
            if (tmp_str == null || tmp_str.equals("")){
                x = list_data_ary.length;
            }else{
                //アイコンの挿入
                Bitmap file_info_icon = BitmapFactory.decodeResource(getResources(), R.drawable.file_info_icon);
                // Each row gets its own decode of the same file_info_icon resource, paired with
                // the file name as its title.
                file_ListItem file_ListItem = new file_ListItem(file_info_icon, tmp_str);
                set_List.add(file_ListItem);
            }
            x = x + 1;
        }


        // dialog初期処理
        dialog = new Dialog(getActivity());
        dialog.setContentView(R.layout.dialogfragment_menu03_03);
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
        // レイアウト設定
        //--------------------------------------
        rest_btn = (Button) dialog.findViewById(R.id.rest_btn);//復旧
        csl_btn  = (Button) dialog.findViewById(R.id.csl_btn);//キャンセル
        list_close_btn = (ImageButton) dialog.findViewById(R.id.list_close_btn);//閉じる
        list_close_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();//閉じる
            }
        });
        //--------------------------------------
        // dataセット
        //--------------------------------------
        file_ListAdapter adapter  = new file_ListAdapter(getActivity(),
                R.layout.dialogfragment_menu01_02_list, set_List);
        //---------------------------------------
        // リスト選択時
        //---------------------------------------
        final ListView listView = (ListView) dialog.findViewById(R.id.listView1);
        // Rows are drawn with the dialogfragment_menu01_02_list layout through file_ListAdapter;
        // single-choice mode highlights the tapped row.
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setAdapter(adapter);
        // The parameter is named list_position, so the plain assignment updates the position
        // field.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int list_position, long id) {
                //選択位置更新
                position = list_position;
            }
        });
        //----------------------------------------------------------------------------------------------
        // 復旧ボタン 復旧処理実行
        //----------------------------------------------------------------------------------------------
        rest_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // position stays -1 until a row is tapped, so pressing restore first shows msg_002
                // instead of reading an item. In every branch the handler ends by dismissing, so
                // each press closes the dialog.
                if (position >= 0) {
                    //ファイル名取得
                    file_ListItem adapter_file_ListItem = (file_ListItem) listView.getItemAtPosition(position);
                    // The item's title is the file name as read from the backup folder.
                    String file_nm = adapter_file_ListItem.getTitle();
                    // オープン中チェック
                    MainActivity mainActivity = (MainActivity) getContext();
                    int chk = mainActivity.file_open_chk(file_nm);
                    // A negative file_open_chk result means the file is not open. Only then is the
                    // backup copied back from the backup folder under the same name and msg_009
                    // shown.
                    if (chk < 0) {
                        //非オープン中である場合
                        //共通設定用のメイン関数と連携
                        //ファイルコピー(復元)
                        mainActivity.sv_file_copy(0,file_nm,file_nm,backup_dir,"");
                        //メッセージ
                        Toast.makeText(getActivity(),"『" + file_nm + "』" + getString(R.string.msg_009),Toast.LENGTH_LONG).show();
                        //閉じる
                        dialog.dismiss();
                    }else{
                        // Otherwise the file is open, so no copy is made and msg_010 says so.
                        if (chk >= 0){
                            //オープン中であることのメッセージ
                            Toast.makeText(getActivity(),"『" + file_nm + "』" + getString(R.string.msg_010),Toast.LENGTH_LONG).show();
                        }
                    }
                }else{
                    Toast.makeText(getActivity(),getString(R.string.msg_002),Toast.LENGTH_LONG).show();
                }
                //閉じる
                dismiss();
            }
        });
        //----------------------------------------------------------------------------------------------
        // キャンセルボタン 何も処理をせず戻る
        //----------------------------------------------------------------------------------------------
        csl_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes without restoring anything.
                dialog.dismiss();
            }
        });

        return dialog;
    }
    //----------------------------------------------------------------------------------------------
    // バックアップファイルを取得する
    //----------------------------------------------------------------------------------------------
    public String[] get_03_03_data_ary(){
        // Builds a fresh 1000-slot array and fills it from index 0 with the names of the backup
        // folder's direct entries, in listFiles order. A missing folder makes listFiles return
        // null, leaving every slot null and the list empty.
        String[] bk_tmp_ary = new String[1000];
        //パス設定
        String fildpath = common.get_seve_dir(getActivity());
        fildpath = fildpath + "/" + backup_dir;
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
