/*
 * Shows a dialog for typing a category name and saves it through DatabaseHelper, either as a new
 * category or as a rename. onCreateDialog inflates the layout and opens the helper. When ctg_nm
 * already holds a name, it also prefills the field and sets rename_flg to 1; onActivityCreated
 * then widens the window. The save button fills the first four slots of ctg_mst_ary and calls
 * saveData_ctg_mst, while the close button only dismisses. For rename mode to apply, ctg_nm must
 * be set before the dialog is created.
 */
package net.dalberen.calendar_01.calendar_01;

import android.app.Dialog;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

/**
 * カテゴリ名編集ダイアログ
 * カテゴリ名の新規登録・名称変更を行う
 */
public class DialogFragment_ctg_nm_edit extends DialogFragment {
    /**
     * Created in onCreateDialog, so the click handlers can only use it after that method has run.
     */
    DatabaseHelper databaseHelper;
    EditText ctg_nm_editText;
    Button ctg_nm_edit_btn;
    Dialog dialog;
    Button menu_99_02;
    // 名称変更時は1
    int rename_flg = 0;
    /**
     * Name of the category being renamed; empty means a new category. It is read in onCreateDialog
     * to choose the mode and again on save to look up the category ID.
     */
    String ctg_nm = "";
    //ctg_mst_tbl_col_nm
    String[] ctg_mst_ary = new String[DatabaseHelper.ctg_mst_tbl_col_nm];

    //----------------------------------------------------------------------------------------------
    /**
     * ダイアログサイズ設定
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Dialog dialog = getDialog();
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        DisplayMetrics dp = getResources().getDisplayMetrics();
        // Runs after onCreateDialog, so getDialog() returns the window built there. The width is
        // 94% of the screen in pixels, truncated: 1080 px gives 1015.2, stored as 1015.
        double width = dp.widthPixels * 0.94;
        params.width = (int) width;
        dialog.getWindow().setAttributes(params);
    }
    //----------------------------------------------------------------------------------------------
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        dialog = new Dialog(getActivity());
        dialog.setContentView(R.layout.dialogfragment_ctg_nm_edit);
        //
        databaseHelper = new DatabaseHelper(getContext());
        //ui tagの取得
        ctg_nm_edit_btn = dialog.findViewById(R.id.ctg_nm_edit_btn);
        ctg_nm_editText = dialog.findViewById(R.id.ctg_nm);
        menu_99_02 = dialog.findViewById(R.id.menu_99_02);
        //--------------------------------------
        // 引数取得
        //--------------------------------------
        if (ctg_nm != null && !ctg_nm.equals("")) {// nullチェック
            ctg_nm_editText.setText(ctg_nm);
            rename_flg = 1;
        }
        //--------------------------------------
        // ui tagイベント処理
        //--------------------------------------
        set_ctg_nm_edit_ClickListener(ctg_nm_edit_btn);
        set_menu_99_02_ClickListener(menu_99_02);

        return dialog;
    }
    //----------------------------------------------------------------------------------------------
    /** ctg_nm_edit_btn : カテゴリ名保存 */
    public void set_ctg_nm_edit_ClickListener(Button ctg_nm_edit_btn) {
        ctg_nm_edit_btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // ctg_mst_aryの取得-----------------------------------
                String tmp = ctg_nm_editText.getText().toString();
                if (tmp != null && !tmp.equals("")) {// nullチェック
                    if (rename_flg == 1){
                        //カテゴリID取得
                        int ctgid = databaseHelper.get_ctgid(ctg_nm);
                        if (ctgid > 0) {
                            ctg_mst_ary[0] = String.valueOf(ctgid);
                            ctg_mst_ary[1] = "0";
                            ctg_mst_ary[2] = "0";
                            ctg_mst_ary[3] = tmp;
                        }
                    }else{
                        // ID 0 in slot 0 marks a new category. Slots 1 and 2 are 0 in both
                        // branches, and slot 3 carries the entered name.
                        ctg_mst_ary[0] = "0";
                        ctg_mst_ary[1] = "0";
                        ctg_mst_ary[2] = "0";
                        ctg_mst_ary[3] = tmp;
                    }
                    //----------------
                    // 保存
                    //----------------
                    databaseHelper.saveData_ctg_mst(getContext(),0, ctg_mst_ary);

                    // The dialog closes only after a save; on empty input it stays open and shows
                    // msg_052 so the user can try again.
                    Toast.makeText(getActivity(),getString(R.string.msg_032),Toast.LENGTH_LONG).show();
                    dialog.dismiss();
                }else {
                    Toast.makeText(getActivity(), getString(R.string.msg_052), Toast.LENGTH_LONG).show();
                }
            }
        });
    }
    //----------------------------------------------------------------------------------------------
    /** menu_99_02  閉じる */
    public void set_menu_99_02_ClickListener(Button menu_99_02) {
        menu_99_02.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }
}
