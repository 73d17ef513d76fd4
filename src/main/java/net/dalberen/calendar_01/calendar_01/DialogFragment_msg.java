/*
 * Shows a confirmation dialog whose title, message and two button labels are picked by
 * msg_mode_flg, an int the caller sets before the dialog is created; values 1 to 5 are handled.
 * onCreateDialog builds the window at 95% of screen width and reads the saved options so that
 * common supplies the colours. It then fills the text and rounded button backgrounds for the mode.
 * The confirm button hands the same mode back to the hosting MainActivity through
 * rt_DialogFragment_msg and closes; the other button and the close icon only close.
 */
package net.dalberen.calendar_01.calendar_01;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

// モードに応じた確認メッセージを表示するダイアログ
public class DialogFragment_msg extends DialogFragment {

    TextView msg_title, msg_text_01;
    Button msg_btn_01, msg_btn_02;
    ImageButton list_close_btn;
    /**
     * Selects the message set: 1 add-task prompt, 2 finish, 3 task add, 4 attachment added, 5
     * attachment removed. 0 makes onCreateDialog dismiss at once, and any other value leaves the
     * layout's own texts in place.
     */
    int msg_mode_flg = 0;    // msg_flg

    //***** 空データ配列の定義 *****//
    String[] task_data_ary = new String[DatabaseHelper.task_tbl_col_nm];
    // ***************** クラスのインスタンス生成
    common common  = new common();
    set_option set_option = new set_option();

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // After recreation the framework rebuilds the fragment through its constructor, so
        // msg_mode_flg is back to 0; the dialog then closes itself instead of showing.
        if(savedInstanceState != null){
            dismiss();
        }
        // ***** ダイアログを生成する *****//
        final Dialog dialog = new Dialog(getActivity());
        // The layout must contain msg_title, msg_text_01, msg_btn_01, msg_btn_02 and
        // list_close_btn, because each is looked up by id and used without a null check.
        dialog.setContentView(R.layout.dialogfragment_msg);
        // viewをインスタンス化する
        msg_title 		    = (TextView) dialog.findViewById(R.id.msg_title);
        msg_text_01		    = (TextView) dialog.findViewById(R.id.msg_text_01);
        msg_btn_01 		    = (Button) dialog.findViewById(R.id.msg_btn_01);
        msg_btn_02 		    = (Button) dialog.findViewById(R.id.msg_btn_02);

        // ***** ダイアログの幅を設定 *****//
        final int dialog_width = (int)(getResources().getDisplayMetrics().widthPixels*0.95);
        // The window attributes are read, changed and written back; only width is altered, so
        // height stays as the window had it.
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = dialog_width;
        dialog.getWindow().setAttributes(lp);
        // ダイアログの背景を透明にする
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // Index 3 of the stored options goes to common.set_color, which must run before
        // common.button_01_color, button_02_color and color_text are read below.
        String[] option_values = set_option.get_option(getContext());
        common.set_color(option_values[3]);

        // Two shapes with a 20-pixel corner radius, one per button colour; each is built once and
        // given to a single button in whichever mode branch runs.
        GradientDrawable gradientDrawable_button_01 = new GradientDrawable();
        gradientDrawable_button_01.setCornerRadius(20);
        gradientDrawable_button_01.setColor(ContextCompat.getColor(getContext(), common.button_01_color));
        GradientDrawable gradientDrawable_button_02 = new GradientDrawable();
        gradientDrawable_button_02.setCornerRadius(20);
        gradientDrawable_button_02.setColor(ContextCompat.getColor(getContext(), common.button_02_color));

        // 0 is the field's initial value, so no mode was set; the dialog is dismissed but is still
        // returned at the end.
        if(msg_mode_flg == 0) {
            dismiss();
        }
        // ************** メッセージ：タスク追加ダイアログ
        else if(msg_mode_flg == 1) {
            this.msg_title.setText(getString(R.string.add_task_dialog_title));
            this.msg_text_01.setText(getString(R.string.add_task_dialog_msg));
            // ボタンテキスト設定
            this.msg_btn_01.setText(getString(R.string.add_task_dialog_yes));
            this.msg_btn_02.setText(getString(R.string.msg_finish_btn02));
            //　ボタン色設定
            this.msg_btn_01.setTextColor(ContextCompat.getColor(getContext(), common.color_text));
            // In every mode the colours cross over: msg_btn_01 gets the button_02_color shape and
            // msg_btn_02 gets the button_01_color shape, both with color_text for the label.
            this.msg_btn_01.setBackground(gradientDrawable_button_02);
            this.msg_btn_02.setTextColor(ContextCompat.getColor(getContext(), common.color_text));
            this.msg_btn_02.setBackground(gradientDrawable_button_01);
        }
        // ************** メッセージ：完了モード
        else if(msg_mode_flg == 2) {
            this.msg_title.setText(getString(R.string.msg_finish_title));
            this.msg_text_01.setText(getString(R.string.msg_finish_msg));
            // ボタンテキスト設定
            this.msg_btn_01.setText(getString(R.string.msg_finish_btn01));
            this.msg_btn_02.setText(getString(R.string.msg_finish_btn02));
            //　ボタン色設定
            this.msg_btn_01.setTextColor(ContextCompat.getColor(getContext(), common.color_text));
            this.msg_btn_01.setBackground(gradientDrawable_button_02);
            this.msg_btn_02.setTextColor(ContextCompat.getColor(getContext(), common.color_text));
            this.msg_btn_02.setBackground(gradientDrawable_button_01);
        }
        // ************** メッセージ：タスク追加モード
        else if(msg_mode_flg == 3) {
            this.msg_title.setText(getString(R.string.msg_task_add_title));
            this.msg_text_01.setText(getString(R.string.msg_task_add_msg));
            // ボタンテキスト設定
            this.msg_btn_01.setText(getString(R.string.msg_task_add_btn01));
            this.msg_btn_02.setText(getString(R.string.msg_task_add_btn02));
            //　ボタン色設定
            this.msg_btn_01.setTextColor(ContextCompat.getColor(getContext(), common.color_text));
            this.msg_btn_01.setBackground(gradientDrawable_button_02);
            this.msg_btn_02.setTextColor(ContextCompat.getColor(getContext(), common.color_text));
            this.msg_btn_02.setBackground(gradientDrawable_button_01);
        }
        // ************** メッセージ：タスク添付ファイルを追加した場合
        else if(msg_mode_flg == 4) {
            this.msg_title.setText(getString(R.string.msg_file_add_title));
            this.msg_text_01.setText(getString(R.string.msg_file_add_msg));
            // ボタンテキスト設定
            this.msg_btn_01.setText(getString(R.string.msg_file_add_btn01));
            this.msg_btn_02.setText(getString(R.string.msg_file_add_btn02));
            //　ボタン色設定
            this.msg_btn_01.setTextColor(ContextCompat.getColor(getContext(), common.color_text));
            this.msg_btn_01.setBackground(gradientDrawable_button_02);
            this.msg_btn_02.setTextColor(ContextCompat.getColor(getContext(), common.color_text));
            this.msg_btn_02.setBackground(gradientDrawable_button_01);
        }
        // ************** メッセージ：タスク添付ファイルを削除した場合
        else if(msg_mode_flg == 5) {
            this.msg_title.setText(getString(R.string.msg_file_del_title));
            this.msg_text_01.setText(getString(R.string.msg_file_del_msg));
            // ボタンテキスト設定
            this.msg_btn_01.setText(getString(R.string.msg_file_del_btn01));
            this.msg_btn_02.setText(getString(R.string.msg_file_del_btn02));
            //　ボタン色設定
            this.msg_btn_01.setTextColor(ContextCompat.getColor(getContext(), common.color_text));
            this.msg_btn_01.setBackground(gradientDrawable_button_02);
            this.msg_btn_02.setTextColor(ContextCompat.getColor(getContext(), common.color_text));
            this.msg_btn_02.setBackground(gradientDrawable_button_01);
        }

        // *** 決定ボタン：MainActivity側へモードを返す ***//
        msg_btn_01.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The host context is cast to MainActivity on every tap, so this dialog may only
                // be shown from MainActivity; any other host throws ClassCastException here.
                MainActivity mainActivity = (MainActivity) getContext();
                // Each mode from 1 to 5 passes its own value to rt_DialogFragment_msg before
                // dismissing, so MainActivity decides what to do by mode; for any other value the
                // tap does nothing.
                if(msg_mode_flg == 1) {
                    // MainActivity側の処理を実行する

                    mainActivity.rt_DialogFragment_msg(msg_mode_flg);

                    dismiss();
                }
                else if(msg_mode_flg == 2) {
                    // MainActivity側の処理を実行する

                    mainActivity.rt_DialogFragment_msg(msg_mode_flg);

                    dismiss();
                }
                else if(msg_mode_flg == 3) {
                    // MainActivity側の処理を実行する

                    mainActivity.rt_DialogFragment_msg(msg_mode_flg);

                    dismiss();
                }
                else if(msg_mode_flg == 4) {
                    // MainActivity側の処理を実行する

                    mainActivity.rt_DialogFragment_msg(msg_mode_flg);

                    dismiss();
                }
                else if(msg_mode_flg == 5) {
                    // MainActivity側の処理を実行する

                    mainActivity.rt_DialogFragment_msg(msg_mode_flg);

                    dismiss();
                }
            }
        });
        // ***** ダイアログを閉じる処理 *****//
        msg_btn_02.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Modes 1 to 5 close the dialog without calling back to MainActivity; with any
                // other mode this button does nothing and only list_close_btn can close it.
                if(msg_mode_flg == 1) { dismiss(); }
                else if(msg_mode_flg == 2) { dismiss(); }
                else if(msg_mode_flg == 3) { dismiss(); }
                else if(msg_mode_flg == 4) { dismiss(); }
                else if(msg_mode_flg == 5) { dismiss(); }
            }
        });
        // ダイアログを閉じる
        list_close_btn = (ImageButton) dialog.findViewById(R.id.list_close_btn);
        // The close icon dismisses in every mode, including unknown ones, and never notifies
        // MainActivity.
        list_close_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { dismiss();
            }
        });

        return dialog;
    }
}
