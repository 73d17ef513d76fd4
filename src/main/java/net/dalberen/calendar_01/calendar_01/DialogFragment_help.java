/*
 * Shows a help dialog at 95% of the screen width whose only control is a close button; the layout
 * comes from layout_id rather than being fixed in code.
 */
package net.dalberen.calendar_01.calendar_01;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;

import androidx.fragment.app.DialogFragment;

/**
 * ヘルプダイアログ
 */
public class DialogFragment_help extends DialogFragment {
    ImageButton list_close_btn;
    // The help-style dialogs (DialogFragment_st, DialogFragment_widget_help) set their own layout.
    int layout_id = R.layout.dialogfragment_help;

    /**
     * Reads layout_id here, so any change to that field has to be made before the framework
     * creates the dialog. The width is 95% of the screen, e.g. 720 px wide gives 684.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // dialog初期処理
        Dialog dialog = new Dialog(getActivity());
        dialog.setContentView(layout_id);
        // ダイアログサイズ
        double width = getResources().getDisplayMetrics().widthPixels * 0.95;
        int i_width = (int)width;
        // ダイアログサイズ設定
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = i_width;
        dialog.getWindow().setAttributes(params);
        //--------------------------------------
        // 閉じるボタン
        //--------------------------------------
        list_close_btn = (ImageButton) dialog.findViewById(R.id.list_close_btn);
        list_close_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing the fragment removes it together with its dialog.
                dismiss();
            }
        });
        return dialog;
    }
}
