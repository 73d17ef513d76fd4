/*
 * Builds a yes/no dialog tied to a file name taken from the fragment arguments. onCreateDialog
 * needs an arguments bundle, from which it reads "file_nm". It then inflates the layout, sets the
 * window to 95% of the screen width and clears its background. Finally it attaches the no-button
 * handler, which only dismisses. The dialog field is shared with that handler, so it is set before
 * any click can arrive.
 */
package net.dalberen.calendar_01.calendar_01;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import androidx.fragment.app.DialogFragment;

/**
 * メニュー01 -> 02 ファイルオープン -> エンコード変更
 */
public class DialogFragment_menu01_02_enc extends DialogFragment {
    Button yes_btn,no_btn;
    /**
     * Assigned in onCreateDialog and read by the no-button listener to close the window.
     */
    Dialog dialog;
    //引数
    String file_nm = "";
    //共通処理
    common    common = new common();
    //----------------------------------------------------------------------------------------------
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        //引数取得
        file_nm = getArguments().getString("file_nm");
        //ダイアログ作成
        dialog = new Dialog(getActivity());
        dialog.setContentView(R.layout.dialogfragment_menu01_02_enc);
        // ダイアログサイズ
        double width = getResources().getDisplayMetrics().widthPixels * 0.95;
        // Truncated to whole pixels: a 1080 px wide screen gives 1026.0, so 1026.
        int i_width = (int)width;
        // ダイアログサイズ設定
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        // The window's attributes are changed in place and then written back; without
        // setAttributes the new width would not take effect.
        params.width = i_width;
        dialog.getWindow().setAttributes(params);
        //背景を透明にする
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        //ボタン
        yes_btn = (Button) dialog.findViewById(R.id.btn_01_02_enc_01);
        no_btn = (Button) dialog.findViewById(R.id.btn_01_02_enc_02);
        //---------------------------------------
        // いいえボタン
        //---------------------------------------
        set_menu01_02_enc_02_ClickListener(no_btn);
        return dialog;
    }
    //----------------------------------------------------------------------------------------------
    /** 閉じる */
    public void set_menu01_02_enc_02_ClickListener (Button no_btn) {
        // Only closes the dialog; no file or setting is touched.
        no_btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }

}
