package net.dalberen.calendar_01.calendar_01;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;

import androidx.fragment.app.DialogFragment;

/**
 * 開始ダイアログ: shown on the first start (MainActivity.st_flg) through
 * MainActivity.call_menu_st; a short welcome and where the settings are.
 */
public class DialogFragment_st extends DialogFragment {
    ImageButton list_close_btn;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity());
        dialog.setContentView(R.layout.dialogfragment_st);
        // ダイアログサイズ
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = (int) (getResources().getDisplayMetrics().widthPixels * 0.95);
        dialog.getWindow().setAttributes(params);
        // 閉じるボタン
        list_close_btn = (ImageButton) dialog.findViewById(R.id.list_close_btn);
        list_close_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return dialog;
    }
}
