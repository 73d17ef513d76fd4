/*
 * Shows a small menu dialog whose two text entries open other screens through MainActivity: one
 * opens category management, the other the calendar view. onCreateDialog sets the window to 95% of
 * the screen width, clears its background and wires the close button. It then attaches one
 * listener per entry. Each listener calls into the host activity first and dismisses afterwards,
 * so the host has to be MainActivity.
 */
package net.dalberen.calendar_01.calendar_01;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

/**
 * メニュー04ダイアログ
 */
public class DialogFragment_menu04 extends DialogFragment {
    ImageButton list_close_btn;
    /**
     * Plain TextViews used as menu entries; they are looked up from the dialog layout and only
     * gain behaviour through the listener methods below.
     */
    TextView menu_04_01_text;
    TextView menu_05_01_text;
    //----------------------------------------------------------------------------------------------
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity());
        dialog.setContentView(R.layout.dialogfragment_menu04);
        // ダイアログサイズ
        double width = getResources().getDisplayMetrics().widthPixels * 0.95;
        // Truncated to whole pixels: 1080 px wide gives 1026.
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
                dismiss();
            }
        });
        //ui tagの取得
        menu_04_01_text = dialog.findViewById(R.id.menu_04_01);
        menu_05_01_text = dialog.findViewById(R.id.menu_05_01);
        //--------------------------------------
        // ui tagイベント処理
        //--------------------------------------
        set_menu04_01_ClickListener(menu_04_01_text);
        // Both entries must be found in the layout before these calls, since each method attaches
        // its listener directly to the view it is given.
        set_menu05_01_ClickListener(menu_05_01_text);
        return dialog;
    }
    //----------------------------------------------------------------------------------------------
    /** カテゴリメニュー */
    public void set_menu04_01_ClickListener(TextView menu_04_01_text) {
        menu_04_01_text.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The cast only succeeds when the host activity is MainActivity; the category
                // screen is requested before this dialog goes away.
                MainActivity  mainActivity = (MainActivity) getContext();//MainActivityの関数を呼び出すための設定
                mainActivity.call_Fragment_ctg_nmt(); // カテゴリ管理ダイアログを開く
                dismiss();//閉じる
            }
        });
    }
    /**
     * Wires the calendar entry; all three arguments are constants, so every press opens the
     * calendar the same way.
     */
    public void set_menu05_01_ClickListener(TextView menu_05_01_text) {
        menu_05_01_text.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // 設定番号,カテゴリ番号(0固定),選択日付を=>->05のカレンダーに渡す
                MainActivity  mainActivity = (MainActivity) getContext();//MainActivityの関数を呼び出すための設定
                mainActivity.call_Fragment_cl(0,0,""); // カレンダー表示画面を開く
                dismiss();//閉じる
            }
        });
    }
}
