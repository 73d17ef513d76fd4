/*
 * Shows a grid of selectable task icons and passes the chosen index to the task form held by
 * MainActivity. onCreateDialog inflates the layout, keeps the host as MainActivity and looks up 35
 * image views by id. It binds each view to an index through set_task_icon_img_ClickListener: the
 * default image maps to -1, and task_icon_img_00 to task_icon_img_33 map to 0 to 33. A tap calls
 * Fragment_task_form.set_task_icon with that index and closes the dialog; the close button only
 * dismisses.
 */
package net.dalberen.calendar_01.calendar_01;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.fragment.app.DialogFragment;

import java.lang.reflect.Field;

//***** DialogFragmentでタスクアイコン選択を表示 *****//
public class DialogFragment_set_task_icon extends DialogFragment {

    /**
     * One view per selectable icon, 35 in all; each is assigned once in onCreateDialog and used
     * only to attach its click listener.
     */
    ImageView task_icon_img_def , task_icon_img_00 , task_icon_img_01 , task_icon_img_02 , task_icon_img_03 , task_icon_img_04 , task_icon_img_05 , task_icon_img_06 , task_icon_img_07 , task_icon_img_08
            , task_icon_img_09 , task_icon_img_10 , task_icon_img_11 , task_icon_img_12 , task_icon_img_13 , task_icon_img_14 , task_icon_img_15 , task_icon_img_16 , task_icon_img_17 , task_icon_img_18
            , task_icon_img_19 , task_icon_img_20 , task_icon_img_21 , task_icon_img_22 , task_icon_img_23 , task_icon_img_24 , task_icon_img_25 , task_icon_img_26 , task_icon_img_27 , task_icon_img_28
            , task_icon_img_29 , task_icon_img_30 , task_icon_img_31 , task_icon_img_32 , task_icon_img_33 ;
    ImageButton list_close_btn;
    /**
     * Set from getContext() in onCreateDialog, so the dialog must be hosted by MainActivity or the
     * cast throws; the icon listeners read this field when tapped, not when bound.
     */
    MainActivity MainActivity;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // ***** ダイアログを生成する *****//
        final Dialog dialog = new Dialog(getActivity());
        // Every id looked up below must exist in this layout, because each listener is attached
        // without a null check.
        dialog.setContentView(R.layout.dialogfragment_set_task_icon);
        // MainActivity class取得
        MainActivity = (MainActivity) getContext();

        // ダイアログの背景を透明にする
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // アイコンのViewを取得
        task_icon_img_def   = (ImageView) dialog.findViewById(R.id.task_icon_img_def);
        task_icon_img_00    = (ImageView) dialog.findViewById(R.id.task_icon_img_00);
        task_icon_img_01    = (ImageView) dialog.findViewById(R.id.task_icon_img_01);
        task_icon_img_02    = (ImageView) dialog.findViewById(R.id.task_icon_img_02);
        task_icon_img_03    = (ImageView) dialog.findViewById(R.id.task_icon_img_03);
        task_icon_img_04    = (ImageView) dialog.findViewById(R.id.task_icon_img_04);
        task_icon_img_05    = (ImageView) dialog.findViewById(R.id.task_icon_img_05);
        task_icon_img_06    = (ImageView) dialog.findViewById(R.id.task_icon_img_06);
        task_icon_img_07    = (ImageView) dialog.findViewById(R.id.task_icon_img_07);
        task_icon_img_08    = (ImageView) dialog.findViewById(R.id.task_icon_img_08);
        task_icon_img_09    = (ImageView) dialog.findViewById(R.id.task_icon_img_09);
        task_icon_img_10    = (ImageView) dialog.findViewById(R.id.task_icon_img_10);
        task_icon_img_11    = (ImageView) dialog.findViewById(R.id.task_icon_img_11);
        task_icon_img_12    = (ImageView) dialog.findViewById(R.id.task_icon_img_12);
        task_icon_img_13    = (ImageView) dialog.findViewById(R.id.task_icon_img_13);
        task_icon_img_14    = (ImageView) dialog.findViewById(R.id.task_icon_img_14);
        task_icon_img_15    = (ImageView) dialog.findViewById(R.id.task_icon_img_15);
        task_icon_img_16    = (ImageView) dialog.findViewById(R.id.task_icon_img_16);
        task_icon_img_17    = (ImageView) dialog.findViewById(R.id.task_icon_img_17);
        task_icon_img_18    = (ImageView) dialog.findViewById(R.id.task_icon_img_18);
        task_icon_img_19    = (ImageView) dialog.findViewById(R.id.task_icon_img_19);
        task_icon_img_20    = (ImageView) dialog.findViewById(R.id.task_icon_img_20);
        task_icon_img_21    = (ImageView) dialog.findViewById(R.id.task_icon_img_21);
        task_icon_img_22    = (ImageView) dialog.findViewById(R.id.task_icon_img_22);
        task_icon_img_23    = (ImageView) dialog.findViewById(R.id.task_icon_img_23);
        task_icon_img_24    = (ImageView) dialog.findViewById(R.id.task_icon_img_24);
        task_icon_img_25    = (ImageView) dialog.findViewById(R.id.task_icon_img_25);
        task_icon_img_26    = (ImageView) dialog.findViewById(R.id.task_icon_img_26);
        task_icon_img_27    = (ImageView) dialog.findViewById(R.id.task_icon_img_27);
        task_icon_img_28    = (ImageView) dialog.findViewById(R.id.task_icon_img_28);
        task_icon_img_29    = (ImageView) dialog.findViewById(R.id.task_icon_img_29);
        task_icon_img_30    = (ImageView) dialog.findViewById(R.id.task_icon_img_30);
        task_icon_img_31    = (ImageView) dialog.findViewById(R.id.task_icon_img_31);
        task_icon_img_32    = (ImageView) dialog.findViewById(R.id.task_icon_img_32);
        task_icon_img_33    = (ImageView) dialog.findViewById(R.id.task_icon_img_33);

        list_close_btn  = (ImageButton) dialog.findViewById(R.id.list_close_btn);

        // Reads the static int field named task_icon_img_01 of R.drawable through reflection;
        // getInt(null) is accepted because R fields are static, so no instance is needed.
        Field res_id = null;
        try { res_id = R.drawable.class.getField("task_icon_img_01"); // リソースIDを取得
        } catch (NoSuchFieldException e) { e.printStackTrace(); }
        try {
            res_id.getInt(null); // リソースIDの存在確認
        } catch (IllegalAccessException e) { e.printStackTrace();
        }

        // アイコン ********************************//
        set_task_icon_img_ClickListener(task_icon_img_def, -1);
        // The number in each view name equals the index passed, so set_task_icon receives 0 to 33
        // for these views and -1 for the default image bound just above.
        set_task_icon_img_ClickListener(task_icon_img_00, 0);
        set_task_icon_img_ClickListener(task_icon_img_01, 1);
        set_task_icon_img_ClickListener(task_icon_img_02, 2);
        set_task_icon_img_ClickListener(task_icon_img_03, 3);
        set_task_icon_img_ClickListener(task_icon_img_04, 4);
        set_task_icon_img_ClickListener(task_icon_img_05, 5);
        set_task_icon_img_ClickListener(task_icon_img_06, 6);
        set_task_icon_img_ClickListener(task_icon_img_07, 7);
        set_task_icon_img_ClickListener(task_icon_img_08, 8);
        set_task_icon_img_ClickListener(task_icon_img_09, 9);
        set_task_icon_img_ClickListener(task_icon_img_10, 10);
        set_task_icon_img_ClickListener(task_icon_img_11, 11);
        set_task_icon_img_ClickListener(task_icon_img_12, 12);
        set_task_icon_img_ClickListener(task_icon_img_13, 13);
        set_task_icon_img_ClickListener(task_icon_img_14, 14);
        set_task_icon_img_ClickListener(task_icon_img_15, 15);
        set_task_icon_img_ClickListener(task_icon_img_16, 16);
        set_task_icon_img_ClickListener(task_icon_img_17, 17);
        set_task_icon_img_ClickListener(task_icon_img_18, 18);
        set_task_icon_img_ClickListener(task_icon_img_19, 19);

        set_task_icon_img_ClickListener(task_icon_img_20, 20);
        set_task_icon_img_ClickListener(task_icon_img_21, 21);
        set_task_icon_img_ClickListener(task_icon_img_22, 22);
        set_task_icon_img_ClickListener(task_icon_img_23, 23);
        set_task_icon_img_ClickListener(task_icon_img_24, 24);
        set_task_icon_img_ClickListener(task_icon_img_25, 25);
        set_task_icon_img_ClickListener(task_icon_img_26, 26);
        set_task_icon_img_ClickListener(task_icon_img_27, 27);
        set_task_icon_img_ClickListener(task_icon_img_28, 28);
        set_task_icon_img_ClickListener(task_icon_img_29, 29);

        set_task_icon_img_ClickListener(task_icon_img_30, 30);
        set_task_icon_img_ClickListener(task_icon_img_31, 31);
        set_task_icon_img_ClickListener(task_icon_img_32, 32);
        set_task_icon_img_ClickListener(task_icon_img_33, 33);
        // ********************************//
        // 閉じるボタン
        set_menu_99_02_ClickListener(list_close_btn);

        return dialog;
    }//-onCreateDialog

    //***** アイコンをクリック、タスクのアイコンに設定 *****//
    public void set_task_icon_img_ClickListener(ImageView imageview, final int rid) {
        // rid is final so each anonymous listener keeps its own index; the tap acts only when
        // MainActivity and its Fragment_task_form are both non-null, and otherwise nothing happens
        // and the dialog stays open.
        imageview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // MainActivityのフラグメントが開かれているか確認
                if (MainActivity != null) {
                    // Fragment_task_form is checked at tap time, so if no task form is open when
                    // the icon is tapped, the tap has no effect.
                    if(MainActivity.Fragment_task_form != null){
                        // 実行
                        MainActivity.Fragment_task_form.set_task_icon(rid);
                        // Dismissing after set_task_icon means the icon is applied before the
                        // dialog goes away; when no form is present neither step runs.
                        dismiss();
                    }
                }
            }
        });
    }//-set_task_icon_img_ClickListener

    //***** ダイアログを閉じるクリック処理 *****//
    public void set_menu_99_02_ClickListener(ImageButton imagebutton) {
        // The close button dismisses without calling back to MainActivity, so the task's icon is
        // left as it was.
        imagebutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss(); }
        });
    }//-set_menu_99_02_ClickListener

}
