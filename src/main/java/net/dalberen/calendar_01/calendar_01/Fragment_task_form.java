/*
 * Edits a single task record. onCreateView loads the record and its timer row from DatabaseHelper
 * by id, or builds a fresh record from the current tab or from blank defaults. It then fills the
 * title, body, date, time, color, icon, rating and category labels and attaches the click
 * listeners. Edits collect in task_data_ary, task_timer_data_ary and the flag fields.
 * set_add_task_close writes them back: it saves the task, replaces its category links, updates the
 * timer row, and then arms or cancels the alert receiver. task_data_ary[0], add_mode_flg, cl_date
 * and call_remind_flg must be set before onCreateView, because it reads them.
 */
package net.dalberen.calendar_01.calendar_01;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class Fragment_task_form extends Fragment {

    /**
     * Host activity, cast in onCreateView. Because this field has the same name as the class, Java
     * resolves expressions such as MainActivity.Fragment_task_form to this variable, so they reach
     * the activity instance's fields rather than static ones.
     */
    MainActivity MainActivity;
    Context mContext;
    /**
     * Helper instances are created along with the fragment, so they exist before onCreateView
     * runs.
     */
    common common = new common();
    common_item common_item = new common_item();
    DatabaseHelper DatabaseHelper;
    set_option set_option = new set_option();

    /**
     * Kept as a field so that the item click listeners built in show_set_task_opt_popup can
     * dismiss the same popup they belong to.
     */
    PopupWindow changeStatusPopUp;

    View view;


    // 選択タブ番号
    int set_tab_no = 0;

    // リストID
    int tid = 0;
    // 新規追加モード(0=押したタブに内容をセット、1=新規で中身を作成)
    int add_mode_flg = 0;

    // 音声認識フラグ
    int rec_mode_flg = 0;

    int form_call_han_flg = 0;
    //　入力項目選択フラグ
    int sel_edittext_flg = 0;

    // 色
    int set_color_flg = -1;

    // リスト削除フラグ(0=未削除、1=削除)
    int add_task_del_flg = 0;
    // ファイル出力済みフラグ(-1=出力済み、0=未出力)
    int add_task_put_file_flg = 0;

    /**
     * Set to 1 when the view is built and back to 0 in onPause and onStop.
     */
    int Fragment_task_form_open_flg = 0;

    // フォントサイズ
    int edittext_size = 0;

    /**
     * 1 while the soft keyboard is reported shown and 0 after it hides. The body's focus handler
     * collapses the panels only when this is 1.
     */
    int key_bord_disp_flg = 0;

    // 表示制御
    int task_con_disp_flg = 0;

    // リスト表示・非表示フラグ(0=非表示、1=表示)
    int task_flg = 1;
    // 付箋ウイジェット
    int fusen_flg = 1;

    // タイマー呼び出しフラグ(0=タイマー無効、1=タイマー有効)
    int call_remind_flg = 0;
    // アラーム(0=停止、1=開始)
    int set_remind_flg = 0;
    // アラーム、ウイジェット表示フラグ
    int set_task_wg_flg = 1;
    // アラーム、ウイジェット表示済みフラグ
    int remind_flg = 0;

    // リスト削除フラグ(0=未削除、1=削除)
    int task_del_flg = 0;
    // タスクタイマーセットフラグ(0=セットなし、1=セットあり)
    int set_task_timer_flg = 0;

    /**
     * Set to 1 once the panels have been collapsed for the current keyboard showing, so repeated
     * shown callbacks do not replay the slide-out animation. It is reset to 0 when the keyboard
     * hides.
     */
    int edittext_focus_flg = 0;

    /**
     * -1 means no icon has been chosen. The value is written to column 12 on save and replaced
     * when column 12 is loaded or set_task_icon is called.
     */
    int set_task_icon_id = -1;
    /**
     * Written to column 13 on save. Nothing in this class changes it from 0.
     */
    int set_task_emoji_id = 0;

    ImageButton remind_flg_img;
    ImageView rec_btn_task;
    ImageView set_task_wg;
    ImageView set_send_mail_icon;
    ImageView set_task_del_icon;
    ImageView set_task_icon;
    ImageView task_color00;
    ImageView task_color01;
    ImageView task_color02;
    ImageView task_color03;
    ImageView task_color04;
    ImageView task_color05;
    ImageView list_close_btn;

    TableLayout add_task_file01;

    TextView set_ctg_nm_textView;
    TextView set_ctg_nm01_textView;
    TextView set_ctg_nm02_textView;
    TextView set_ctg_nm03_textView;

    EditText add_task_list_title;
    LinearLayout add_task_list_title_ll;

    TextView add_task_date;
    TextView add_task_time;
    TextView add_task_file_nm;
    TextView add_task_ctg_title;
    TextView add_task_time_title;
    TextView add_task_color_title;
    TextView add_task_file_title;
    TextView add_task_update;

    LinearLayout add_task_update_ll;

    RatingBar file_info_ratingBar;

    LinearLayout add_task_ll;
    LinearLayout task_title_line;

    /**
     * Body editor. Its text becomes column 11 of the saved record.
     */
    LinedEditText add_task_editText;

    /**
     * Color index read from column 8 after it has been defaulted to "0", then passed to
     * set_task_color.
     */
    String task_color_flg;

    Animation view_in_animation;
    Animation view_out_animation;

    LinearLayout task_con_01;
    LinearLayout task_con_02;

    /**
     * Root layout that reports soft-keyboard changes to listner.
     */
    DetectableSoftKeyLayout task_main;


    /**
     * Copies of the title and body as last loaded or saved, refreshed in set_add_task_close just
     * before the save.
     */
    String add_task_list_title_pre = "";
    String add_task_editText_pre = "";

    // 年月選択
    String cl_date;

    // アラームの日付
    String aldate_tmp = "";

    // アラーム設定(yyyymmdd)
    String al_s_date_yyyymmdd = "";
    // アラーム設定(hhmm)
    String al_s_date_hhmm = "";

    // タスク関連
    // 分類メニュー
    LinearLayout set_ctg_nm_ll;
    /**
     * The three category label rows all share the same click handler, which opens the category
     * list.
     */
    LinearLayout set_ctg_nm01_ll;
    LinearLayout set_ctg_nm02_ll;
    LinearLayout set_ctg_nm03_ll;

    /**
     * Save directory from common.get_seve_dir. It is only resolved when column 9 names a body
     * file.
     */
    String sdPath;

    // 分類配列
    String[][] set_ctg_ary;

    // 星評価
    float get_rating = 3f;

    // 設定保存値
    String[] option_ary;

    // タスクタイマー設定
    String[] task_timer_data_ary = new String[DatabaseHelper.task_timer_tbl_col_nm];

    // DBデータカラム
    String[] task_data_ary = new String[DatabaseHelper.task_tbl_col_nm];


    // textキーボード変化時検知イベント初期化
    DetectableSoftKeyLayout.OnSoftKeyShownListener listner = new DetectableSoftKeyLayout.OnSoftKeyShownListener(){
        // When the keyboard appears while the body has focus, and the panels have not yet been
        // collapsed for this showing, task_con_01 slides out and both panels are hidden. When the
        // keyboard hides, the panels come back. The null check covers a callback that arrives
        // before onCreateView has loaded the animations.
        public void onSoftKeyShown(boolean is_shown){
            if(is_shown){
                key_bord_disp_flg = 1;
                if(add_task_editText.hasFocus() && edittext_focus_flg == 0) {

                    if(view_out_animation!=null) {
                        task_con_01.startAnimation(view_out_animation);
                    }

                    // 記録表示しない
                    task_con_un_disp();
                    edittext_focus_flg = 1;
                }
            }else{
                key_bord_disp_flg = 0;

                // 記録表示
                task_con_disp();
                edittext_focus_flg = 0;
            }
        }
    };


    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {

        // 再生成するかの判定
        if (savedInstanceState==null) {
        } else {
            // On recreation after a saved state, the fragment schedules its own removal. This pass
            // still inflates and returns a view, but the restored form is dropped rather than
            // reused with its field values lost.
            getFragmentManager().beginTransaction().remove(this).commit();
        }

        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_task_form, container, false );
        // Requires the host to be MainActivity; any other activity throws ClassCastException here.
        MainActivity = (MainActivity) getActivity();

        mContext = getContext();

        // A new helper is made on each view creation. set_ctg_rt recreates it if it is ever null.
        DatabaseHelper= new DatabaseHelper(getContext());

        // Empty category grid for new records. For a stored record it is replaced by sel_file_ctg.
        set_ctg_ary = new String[DatabaseHelper.ctg_rt_ary_cnt][DatabaseHelper.ctg_mst_tbl_col_nm];

        Fragment_task_form_open_flg = 1;

        // 設定値の取得
        option_ary = set_option.get_option(getContext());

        // Chooses the record id from column 0. For example, "42" gives tid 42, and the full record
        // is then read from the database. Null, "" or "0" give tid 0 and a fresh empty array. A
        // non-numeric value throws NumberFormatException.
        if(task_data_ary!= null && task_data_ary[0]!= null && !task_data_ary[0].equals("") && !task_data_ary[0].equals("0")){
            this.tid = Integer.parseInt(task_data_ary[0]);
        }else{
            this.tid= 0;
            // リストデータ
            this.task_data_ary = new String[DatabaseHelper.task_tbl_col_nm];
        }

        if(this.tid> 0) {
            // リストデータの抽出
            this.task_data_ary = DatabaseHelper.sel_task_data(this.tid);
        }

        // アラームデータの抽出
        this.task_timer_data_ary = DatabaseHelper.sel_task_timer_data(this.tid);


        // テーマの設定
        if(set_color_flg < 0 ) {
            // The theme is applied only while set_color_flg is still -1, that is, on first
            // creation. The value comes from option slot 3; if that slot is empty, get_theme_id
            // receives -1.
            if(option_ary[3]!= null && !option_ary[3].equals("")){
                set_color_flg = Integer.parseInt(option_ary[3]);
            }
            getContext().setTheme(common.get_theme_id(set_color_flg));

        }


        task_main = (DetectableSoftKeyLayout) view.findViewById(R.id.task_main); // テキスト変化検知用

        add_task_list_title = (EditText) view.findViewById(R.id.add_task_list_title);
        add_task_list_title_ll= (LinearLayout) view.findViewById(R.id.add_task_list_title_ll);

        list_close_btn = (ImageView) view.findViewById(R.id.list_close_btn);
        remind_flg_img = (ImageButton) view.findViewById(R.id.remind_flg_img);

        rec_btn_task = (ImageView) view.findViewById(R.id.rec_btn_task);

        set_task_wg = (ImageView) view.findViewById(R.id.set_task_wg);
        set_send_mail_icon = (ImageView) view.findViewById(R.id.set_send_mail_icon);
        set_task_del_icon = (ImageView) view.findViewById(R.id.set_task_del_icon);
        set_task_icon = (ImageView) view.findViewById(R.id.set_task_icon);

        add_task_date = (TextView) view.findViewById(R.id.add_task_date);
        add_task_time = (TextView) view.findViewById(R.id.add_task_time);

        add_task_file_nm = (TextView) view.findViewById(R.id.add_task_file_nm);
        add_task_file01 = (TableLayout) view.findViewById(R.id.add_task_file01);

        task_title_line = (LinearLayout) view.findViewById(R.id.task_title_line);
        add_task_ll = (LinearLayout) view.findViewById(R.id.add_task_ll);

        add_task_editText = (LinedEditText) view.findViewById(R.id.add_task_editText);

        set_ctg_nm_textView = (TextView) view.findViewById(R.id.set_ctg_nm);
        set_ctg_nm01_textView = (TextView) view.findViewById(R.id.set_ctg_nm01);
        set_ctg_nm02_textView = (TextView) view.findViewById(R.id.set_ctg_nm02);
        set_ctg_nm03_textView = (TextView) view.findViewById(R.id.set_ctg_nm03);

        add_task_ctg_title = (TextView) view.findViewById(R.id.add_task_ctg_title);
        add_task_time_title = (TextView) view.findViewById(R.id.add_task_time_title);
        add_task_color_title = (TextView) view.findViewById(R.id.add_task_color_title);
        add_task_update = (TextView) view.findViewById(R.id.add_task_update);
        add_task_file_title = (TextView) view.findViewById(R.id.add_task_file_title);

        add_task_update_ll = (LinearLayout) view.findViewById(R.id.add_task_update_ll);

        task_con_01 = (LinearLayout) view.findViewById(R.id.task_con_01);
        task_con_02 = (LinearLayout) view.findViewById(R.id.task_con_02);

        set_ctg_nm_ll = (LinearLayout) view.findViewById(R.id.set_ctg_nm_ll);
        set_ctg_nm01_ll = (LinearLayout) view.findViewById(R.id.set_ctg_nm01_ll);
        set_ctg_nm02_ll = (LinearLayout) view.findViewById(R.id.set_ctg_nm02_ll);
        set_ctg_nm03_ll = (LinearLayout) view.findViewById(R.id.set_ctg_nm03_ll);

        task_color00 = (ImageView) view.findViewById(R.id.task_color00);
        task_color01 = (ImageView) view.findViewById(R.id.task_color01);
        task_color02 = (ImageView) view.findViewById(R.id.task_color02);
        task_color03 = (ImageView) view.findViewById(R.id.task_color03);
        task_color04 = (ImageView) view.findViewById(R.id.task_color04);
        task_color05 = (ImageView) view.findViewById(R.id.task_color05);

        file_info_ratingBar = (RatingBar) view.findViewById(R.id.file_info_ratingBar);

        view_in_animation = AnimationUtils.loadAnimation(getContext(), R.anim.view_in_animation);
        view_out_animation = AnimationUtils.loadAnimation(getContext(), R.anim.view_out_animation);

        // Registered after all the views are found, because the callback touches task_con_01,
        // task_con_02 and add_task_editText.
        task_main.setListener(listner);


        // エフェクト
        Animation add_tast_ll_effect = AnimationUtils.loadAnimation(getContext(), R.anim.task_in_animation);
        add_task_ll.startAnimation(add_tast_ll_effect);

        // RoundRectShape takes eight outer radii, an x and a y for each of the four corners, so 50
        // on every entry rounds all the corners of the swatch equally. The six swatches use the
        // same shape and differ only in paint color.
        float[] r = { 50, 50, 50, 50, 50, 50, 50, 50};
        RoundRectShape rr = new RoundRectShape(r, null, null);
        ShapeDrawable drawable = new ShapeDrawable(rr);
        //　色を指定する
        drawable.getPaint().setColor(getResources().getColor(R.color.tab_sel_on_bs));
        //　画像を設定する
        task_color00.setBackground(drawable);

        float[] r2 = { 50, 50, 50, 50, 50, 50, 50, 50};
        RoundRectShape rr2 = new RoundRectShape(r2, null, null);
        ShapeDrawable drawable2 = new ShapeDrawable(rr2);
        //　色を指定する
        drawable2.getPaint().setColor(getResources().getColor(R.color.tab_sel_on_ye));
        //　画像を設定する
        task_color01.setBackground(drawable2);

        float[] r3 = { 50, 50, 50, 50, 50, 50, 50, 50};
        RoundRectShape rr3 = new RoundRectShape(r3, null, null);
        ShapeDrawable drawable3 = new ShapeDrawable(rr3);
        //　色を指定する
        drawable3.getPaint().setColor(getResources().getColor(R.color.tab_sel_on_pi));
        //　画像を設定する
        task_color02.setBackground(drawable3);

        float[] r4 = { 50, 50, 50, 50, 50, 50, 50, 50};
        RoundRectShape rr4 = new RoundRectShape(r4, null, null);
        ShapeDrawable drawable4 = new ShapeDrawable(rr4);
        //　色を指定する
        drawable4.getPaint().setColor(getResources().getColor(R.color.tab_sel_on_gr));
        //　画像を設定する
        task_color03.setBackground(drawable4);

        float[] r5 = { 50, 50, 50, 50, 50, 50, 50, 50};
        RoundRectShape rr5 = new RoundRectShape(r5, null, null);
        ShapeDrawable drawable5 = new ShapeDrawable(rr5);
        //　色を指定する
        drawable5.getPaint().setColor(getResources().getColor(R.color.tab_sel_on_bl));
        //　画像を設定する
        task_color04.setBackground(drawable5);

        float[] r6 = { 50, 50, 50, 50, 50, 50, 50, 50};
        RoundRectShape rr6 = new RoundRectShape(r6, null, null);
        ShapeDrawable drawable6 = new ShapeDrawable(rr6);
        //　色を指定する
        drawable6.getPaint().setColor(getResources().getColor(R.color.tab_sel_on_blk));
        //　画像を設定する
        task_color05.setBackground(drawable6);

        // 音声認識開始
        set_rec_ClickListener(rec_btn_task);
        // タスクアイコン
        set_task_icon_ClickListener(set_task_icon);

        // 分類追加
        set_ctg_ClickListener(set_ctg_nm_ll);

        // Every category row opens the same category list. The row clicked does not change the
        // call.
        set_ctg_ClickListener(set_ctg_nm01_ll);
        set_ctg_ClickListener(set_ctg_nm02_ll);
        set_ctg_ClickListener(set_ctg_nm03_ll);

        // 色選択
        set_task_color_ClickListener(task_color00, 0);
        // The index passed with each swatch becomes the color code, from 0 to 5, that is stored in
        // column 8 and passed to common.set_color.
        set_task_color_ClickListener(task_color01, 1);
        set_task_color_ClickListener(task_color02, 2);
        set_task_color_ClickListener(task_color03, 3);
        set_task_color_ClickListener(task_color04, 4);
        set_task_color_ClickListener(task_color05, 5);

        set_set_task_wg_ClickListener(set_task_wg);
        set_send_mail_icon_ClickListener(set_send_mail_icon);
        set_task_del_icon_ClickListener(set_task_del_icon);

        // テンプレートメニュー非表示
        set_ctg_nm01_textView.setVisibility(View.GONE);
        // Hidden first; set_ctg_nm shows only the labels that have a name, or the placeholder in
        // the first one.
        set_ctg_nm02_textView.setVisibility(View.GONE);
        set_ctg_nm03_textView.setVisibility(View.GONE);

        // フォントサイズの設定
        this.edittext_size = (int)MainActivity.get_edittext_size(0);
        add_task_editText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, this.edittext_size);

        // リストタイトル選択
        set_add_task_list_title_ClickListener(add_task_list_title);

        // リスト選択
        set_add_task_editText_ClickListener(add_task_editText);

        // タスクアイコン表示・非表示
        if(option_ary[25] != null && !option_ary[25].equals("")){
            // Option slot 25 set to "0" shows the icon button and "1" hides it. Null or empty also
            // hides it, and any other value leaves the layout's own visibility.
            if(option_ary[25].equals("0")){
                set_task_icon.setVisibility(View.VISIBLE);
            }else if(option_ary[25].equals("1")){
                set_task_icon.setVisibility(View.GONE);
            }
        }else{
            set_task_icon.setVisibility(View.GONE);
        }


        // An empty file name is passed, so sel_file_ctg is queried by task id.
        String file_nm = "";


        // A stored record gets its category labels from the database. A new record shows only the
        // placeholder in the first label.
        if(this.tid > 0){
            // 分類の追加
            set_ctg_ary = DatabaseHelper.sel_file_ctg(file_nm, this.tid);
            set_ctg_nm(set_ctg_ary);
        }else{
            set_ctg_nm01_textView.setVisibility(View.VISIBLE);
            set_ctg_nm01_textView.setText(getString(R.string.ctg_nm_null));
        }

        // Stored-record branch: the fields and views are filled from the loaded columns and the
        // timer row.
        if(this.tid > 0 && task_data_ary != null){

            // リストテーブルデータがある場合
            // タイトル
            this.add_task_list_title.setText(this.task_data_ary[10]);
            add_task_list_title_pre = task_data_ary[10];

            // 分類セット
            set_ctg_ary = DatabaseHelper.sel_file_ctg(file_nm, this.tid);

            // Column 5 set to "1" turns on all three widget flags and the active pin icon. Any
            // other value, including null, turns them all off. These flags are saved back as
            // columns 5 and 7.
            if(task_data_ary[5] != null && task_data_ary[5].equals("1")){
                task_flg = 1;
                fusen_flg = 1;

                set_task_wg_flg = 1;
                set_task_wg.setImageResource(R.drawable.ic_attach_file_black_50dp);
            }else{
                task_flg = 0;
                fusen_flg = 0;

                set_task_wg_flg = 0;
                set_task_wg.setImageResource(R.drawable.ic_attach_file_black_off_50dp);

            }


            // アラーム表示
            if(task_timer_data_ary[5] != null && task_timer_data_ary[5].equals("1")) {
                remind_flg = 1;
                remind_flg_img.setImageResource(R.drawable.ic_notifications_active_black_50dp);
            }else{
                remind_flg = 0;
                remind_flg_img.setImageResource(R.drawable.ic_notifications_off_black_50dp);
            }


            // 色の設定
            if(common.isNumber(task_data_ary[8]) == true){
                this.set_color_flg = Integer.parseInt(task_data_ary[8]);
            }else{
                this.set_color_flg = 0;
            }

            // A non-empty column 9 names a file that holds the body. If that file has content, the
            // content replaces column 11 and is saved at once. DatabaseHelper.task_data_ary is
            // assigned the same array object, so writing its column 11 also changes
            // this.task_data_ary. If the file is empty or unreadable, the stored column 11 text is
            // shown.
            if(task_data_ary[9] != null && !task_data_ary[9].equals("")){

                // バックアップデータの取得
                this.add_task_file_nm.setText(this.task_data_ary[9]);

                // バックアップデータの取得
                sdPath = common.get_seve_dir(getContext());

                String get_task_data = common.get_file_data_string(this.task_data_ary[9], sdPath);

                if(get_task_data != null && !get_task_data.equals("")){
                    this.add_task_editText.setText(get_task_data);
                    add_task_editText_pre = get_task_data;

                    DatabaseHelper.task_data_ary= task_data_ary;
                    DatabaseHelper.task_data_ary[11] = get_task_data;

                    // バックアップデータをDBへ追加
                    DatabaseHelper.saveData_task(getContext(), 0, DatabaseHelper.task_data_ary);

                }else{
                    this.add_task_editText.setText(this.task_data_ary[11]);
                    add_task_editText_pre = task_data_ary[11];
                }

                this.add_task_file01.setVisibility(View.VISIBLE);
                // -1 marks the body as already written out to a file; 0 means it is held only in
                // the database.
                add_task_put_file_flg = -1;
            }else{
                this.add_task_file01.setVisibility(View.GONE);

                this.add_task_editText.setText(this.task_data_ary[11]);
                add_task_editText_pre = task_data_ary[11];
                add_task_put_file_flg = 0;
            }

            String rc_date= "";

            // 日付・時間の抽出
            if(this.task_timer_data_ary[2] != null && !this.task_timer_data_ary[2].equals("")) {
                rc_date = this.task_timer_data_ary[2];
                this.task_data_ary[3] = this.task_timer_data_ary[2];
            }else{
                rc_date = this.task_data_ary[3];
            }

            String[] rcdate = rc_date.split(" ", -1);
            String[] sp_time = common.ex_time(rcdate[1]);
            String s_time = sp_time[0] +":" + sp_time[1];

            //　日付の表示
            this.add_task_date.setText(rcdate[0]);
            this.add_task_time.setText(s_time);

            // アラーム設定
            this.al_s_date_yyyymmdd = rcdate[0];
            this.al_s_date_hhmm = s_time;


            // 日付・時間の抽出
            String up_date= "";
            // Keeps only the text up to the second colon, which drops the seconds. For example, a
            // value ending in "09:30:15" ends in "09:30" on the label.
            if(this.task_data_ary[1] != null && !this.task_data_ary[1].equals("")) {
                up_date= this.task_data_ary[1];

                String[] updte = up_date.split(":", -1);
                up_date = updte[0] + ":" + updte[1];
            }else{
                up_date= this.task_data_ary[1];
            }
            this.add_task_update.setText("Update:"+ up_date);


        }else{

            // リストテーブルデータがない場合
            // タイトル
            String nowdate= common.getNowDate();

            // Tab number from common_item, parsed to an int and used as the row index into
            // MainActivity.tab_ary.
            int tab_no = Integer.parseInt(common_item.get_tab_no(getContext()));

            // Column 0 stays "0" for a new record. This is what makes set_add_task_close look the
            // id up after the save.
            this.task_data_ary[0] = String.valueOf(this.tid);
            this.task_data_ary[1] = nowdate;            // 更新日時
            this.task_data_ary[2] = nowdate;            // 登録日時
            this.task_data_ary[3] = nowdate;            // 起動日時
            this.task_data_ary[4] = "1";                // 有効性
            this.task_data_ary[5] = "1";                // ウイジェット表示フラグ
            this.task_data_ary[6] = "0";                // アラーム有効性
            this.task_data_ary[7] = "0";                // タスク表示フラグ
            this.task_data_ary[8] = "0";                // タスク色
            // 新規記録の場合
            if(this.add_mode_flg == 0){
                String base_file_name = common.del_extension(MainActivity.tab_ary[tab_no][1]);
                this.task_data_ary[9] = "";
                this.task_data_ary[10] = base_file_name;
                this.task_data_ary[11] = MainActivity.tab_ary[tab_no][2];
                this.add_task_file_nm.setText(this.task_data_ary[9]);
                this.add_task_list_title.setText(base_file_name);

                this.add_task_editText.setText(MainActivity.tab_ary[tab_no][2]);
                this.add_task_file01.setVisibility(View.GONE);
                this.add_task_put_file_flg = -1;

            }else if(this.add_mode_flg == 1){

                this.task_data_ary[9] = "";
                this.task_data_ary[10] = getString(R.string.add_task_new_title);
                this.task_data_ary[11] = "";
                this.add_task_list_title.setText("");
                this.add_task_list_title.setHint(getString(R.string.add_task_new_title));


                this.add_task_editText.setHint(getString(R.string.add_task_edit_text_hint));
                this.add_task_file01.setVisibility(View.GONE);
                this.add_task_put_file_flg = -1;
            }

            // -1 keeps the delete item hidden in the options popup, which shows it only when this
            // is 0.
            this.add_task_del_flg = -1;

            // 日付・時間の選択
            // 現在時刻を取得
            Date date = new Date(System.currentTimeMillis());

            // 日時のフォーマット
            SimpleDateFormat sdf_t = new SimpleDateFormat("HH:mm");
            // 表示
            String nowtime = sdf_t.format(date.getTime());

            String dt = "";

            // A date passed in through cl_date is used as is. Otherwise today's date is formatted
            // as yyyy/MM/dd. The time is always the current HH:mm, and both become the starting
            // reminder date and time.
            if(cl_date == null || cl_date.equals("")){

                SimpleDateFormat sdf_d = new SimpleDateFormat("yyyy/MM/dd");
                // 表示
                dt = sdf_d.format(date.getTime());

            }else{
                dt = cl_date;
            }

            // 日付のセット
            //　日付の表示
            this.add_task_date.setText(dt);
            this.add_task_time.setText(nowtime);

            // アラーム設定
            this.al_s_date_yyyymmdd = dt;
            this.al_s_date_hhmm = nowtime;




            //　タイトルの表示
            String up_date= nowdate;

            // Cuts off the seconds in the same way as the stored-record branch.
            if(up_date != null && !up_date.equals("")){
                String[] updte = up_date.split(":", -1);
                up_date = updte[0] + ":" + updte[1];
            }

            //　タイトルの表示
            this.add_task_update.setText("Updete:"+ up_date);

            // New records start at three stars.
            get_rating = 3f;
        }


        // 色タグの選択項目が無い場合デフォルト項目に設定
        if(task_data_ary[8] == null || task_data_ary[8].equals("")) {
            task_data_ary[8] = "0";
        }

        // 色選択後の設定
        task_color_flg = task_data_ary[8];

        // Colors the panels from the record's color code, or falls back to the theme in option
        // slot 3.
        if(task_color_flg != null && !task_color_flg.equals("")){
            set_task_color(task_color_flg);
        }else{
            // テーマ選択
            if(option_ary[3] != null && !option_ary[3].equals("")) {
                set_task_color(option_ary[3]);
            }
        }


        // アイコン選択後の設定
        if(task_data_ary[12] != null){

            set_task_icon_id = Integer.parseInt(task_data_ary[12]);

            if(set_task_icon_id >= 0) {
                set_task_icon.setImageResource(common.get_task_icon_img(set_task_icon_id));
            }else{
                set_task_icon.setImageResource(common.get_task_icon_img(-1));
            }
        }

        // タイマー設定
        set_task_timer_ClickListener(remind_flg_img);

        // タスク日付選択
        set_add_task_date_ClickListener(add_task_date);

        // タスク時刻選択
        set_add_task_time_ClickListener(add_task_time);

        // 閉じるボタンの制御
        set_add_task_ok_ClickListener(list_close_btn);


        // A stored rating overrides the default. With five stars and steps of 0.5, a value of
        // "3.5" shows three and a half stars.
        if(task_data_ary[14] != null && !task_data_ary[14].equals("")){
            get_rating = Float.parseFloat(task_data_ary[14]);
        }

        file_info_ratingBar.setNumStars(5); // 5段階の星評価
        file_info_ratingBar.setIsIndicator(false); // trueにするとユーザ操作ができなくなる
        file_info_ratingBar.setStepSize(0.5f); // 0.5ずつの刻み幅にする
        file_info_ratingBar.setRating(get_rating);

        // Keeps get_rating current so that set_add_task_close saves the latest value as column 14.
        file_info_ratingBar.setOnRatingBarChangeListener( new RatingBar.OnRatingBarChangeListener(){

            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {

                // 現在の評価値を取得
                get_rating = ratingBar.getRating();
            }
        });

        // When the form is opened from a reminder, the timer dialog opens immediately after the
        // view is built.
        if(call_remind_flg == 1){
            // リマインダーの呼び出し
            call_DialogFragment_set_task_timer(0);
        }

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cleared on pause and again on stop.
        Fragment_task_form_open_flg = 0;

    }

    @Override
    public  void onStop() {
        super.onStop();
        Fragment_task_form_open_flg = 0;

    }

    @Override
    public  void onDestroy() {
        // task_close runs here as well, so recognition is stopped and the activity's list is
        // reopened even when the form goes away without the close button.
        super.onDestroy();

        // 閉じる際の処理
        task_close();

    }


    // タスクデータの閉じるボタン
    public void set_add_task_ok_ClickListener(final ImageView imageView){

        // The close button is the only path in this class that saves the record.
        imageView.setOnClickListener(new View.OnClickListener(){
            public void onClick(View view) {
                // 閉じる処理
                set_add_task_close();
            }
        });
    }


    // リストの日付情報
    public void set_add_task_date_ClickListener(final TextView textView){

        textView.setOnClickListener(new View.OnClickListener(){
            public void onClick(View view) {

                DatePickerDialog.OnDateSetListener listener = new DatePickerDialog.OnDateSetListener() {
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {

                        // DatePicker months start at 0, so 1 is added. For example, month 4 and
                        // day 7 give a string ending in "/5/7" before common.date_fchg formats it.
                        String s_date = year + "/" + ( month + 1) + "/" + dayOfMonth;

                        s_date = common.date_fchg(s_date);

                        add_task_date.setText(s_date);

                        // アラーム設定
                        al_s_date_yyyymmdd = s_date;

                        // タイマーに日付を保持させる
                        String c_tm = al_s_date_yyyymmdd + " " + al_s_date_hhmm;
                        // Timer columns 2 and 4 both receive the combined date and time.
                        // set_remind_data then copies column 2 into task column 3 and redraws the
                        // labels.
                        task_timer_data_ary[2] = c_tm;
                        task_timer_data_ary[4] = c_tm;

                        // Also updates whatever form the activity holds in its Fragment_task_form
                        // field, which may be this instance or another one.
                        if (MainActivity.Fragment_task_form != null && MainActivity.Fragment_task_form.add_task_date != null) {
                            MainActivity.Fragment_task_form.add_task_date.setText(s_date);

                            if(MainActivity.Fragment_task_form.task_data_ary != null){
                                MainActivity.Fragment_task_form.task_data_ary[3] = c_tm;
                            }
                        }

                        set_remind_data(task_timer_data_ary);

                    }
                };

                DatePickerDialog dp_dialog = null;

                // テーマの設定
                if(task_data_ary != null && task_data_ary[8] != null && !task_data_ary[8].equals("")){
                    getContext().setTheme(common.get_theme_id(Integer.parseInt(task_data_ary[8])));
                }

                // Opens the picker on the stored date when there is one. Column 3 must start with
                // the date part; common.ex_date supplies year, month and day, and the month is
                // reduced by 1 for the picker.
                if(task_data_ary != null && task_data_ary[3] != null && !task_data_ary[3].equals("") ){
                    cl_date = task_data_ary[3];
                }

                if(cl_date != null && !cl_date.equals("")){

                    String[] sp_sl = cl_date.split(" ", -1);
                    sp_sl = common.ex_date(sp_sl[0]);

                    int yyyy = Integer.parseInt(sp_sl[0]);
                    int mm = Integer.parseInt(sp_sl[1]);
                    int dd = Integer.parseInt(sp_sl[2]);

                    dp_dialog = new DatePickerDialog(
                            getContext(),
                            listener,
                            yyyy,
                            mm - 1,
                            dd);

                }else{

                    // With no stored date, the picker opens on today.
                    Calendar calendar = Calendar.getInstance();
                    dp_dialog = new DatePickerDialog(
                            getContext(),
                            listener,
                            calendar.get(Calendar.YEAR),
                            calendar.get(Calendar.MONTH),
                            calendar.get(Calendar.DAY_OF_MONTH));
                }

                dp_dialog.show();

                // Restores the app theme. This throws NumberFormatException if option slot 3 is
                // empty.
                getContext().setTheme(common.get_theme_id(Integer.parseInt(option_ary[3])));

            }
        });
    }

    // リストの時刻情報
    public void set_add_task_time_ClickListener(final TextView textView){


        textView.setOnClickListener(new View.OnClickListener(){
            public void onClick(View view) {

                TimePickerDialog.OnTimeSetListener listener = new TimePickerDialog.OnTimeSetListener() {

                    public void onTimeSet(TimePicker view, int hour, int minute) {

                        // Joins the raw numbers, so 9 and 5 give "9:5", which common.time_fchg
                        // then formats.
                        String sh_time = hour + ":" + minute;

                        sh_time = common.time_fchg(sh_time);

                        add_task_time.setText(sh_time);

                        // アラーム設定
                        al_s_date_hhmm = sh_time;

                        // タイマーに日付を保持させる
                        String c_tm = al_s_date_yyyymmdd + " " + al_s_date_hhmm;
                        task_timer_data_ary[2] = c_tm;
                        task_timer_data_ary[4] = c_tm;

                        if (MainActivity.Fragment_task_form != null && MainActivity.Fragment_task_form.add_task_time != null) {
                            MainActivity.Fragment_task_form.add_task_time.setText(sh_time);

                            if(MainActivity.Fragment_task_form.task_data_ary != null){
                                MainActivity.Fragment_task_form.task_data_ary[3] = c_tm;
                            }
                        }

                        set_remind_data(task_timer_data_ary);

                    }
                };

                TimePickerDialog tp_dialog = null;

                // テーマの設定

                getContext().setTheme(common.get_theme_id(Integer.parseInt(task_data_ary[8])));

                // Opens on the stored time, taken from the part after the space in column 3, in
                // 24-hour mode. Without a stored value it opens on the current time.
                if(task_data_ary[3] != null && !task_data_ary[3].equals("")){
                    String t_date = task_data_ary[3];
                    String[] sp_sl = t_date.split(" ", -1);
                    sp_sl = common.ex_time(sp_sl[1]);
                    int h = Integer.parseInt(sp_sl[0]);
                    int m = Integer.parseInt(sp_sl[1]);

                    tp_dialog = new TimePickerDialog(
                            getContext(),
                            listener,
                            h,
                            m,
                            true);
                }else{

                    Calendar calendar = Calendar.getInstance();
                    tp_dialog = new TimePickerDialog(
                            getContext(),
                            listener,
                            calendar.get(Calendar.HOUR_OF_DAY),
                            calendar.get(Calendar.MINUTE),
                            true);

                }

                tp_dialog.show();

                getContext().setTheme(common.get_theme_id(Integer.parseInt(option_ary[3])));


            }
        });

    }

    // リストデータの閉じる処理
    public void set_add_task_close(){
        // リストデータ
        int chk_dt = 0;

        // テンプレートデータ
        String[][] get_tmpl_data_ary = new String[DatabaseHelper.ctg_rt_ary_cnt][DatabaseHelper.ctg_rt_tbl_col_nm];

        // Closing reads the current text straight from the views, then saves unless the record is
        // new and both the title and the body are empty.
        EditText add_task_list_title = (EditText) view.findViewById(R.id.add_task_list_title);
        LinedEditText add_task_editText = (LinedEditText) view.findViewById(R.id.add_task_editText);

        this.add_task_date = (TextView) view.findViewById(R.id.add_task_date);
        this.add_task_time                 = (TextView) view.findViewById(R.id.add_task_time);

        // The id is re-read from column 0, which is "0" for a record that has never been saved.
        if(this.task_data_ary != null && this.task_data_ary[0] != null){
            this.tid = Integer.parseInt(this.task_data_ary[0]);
        }

        String add_date = add_task_date.getText().toString();
        String add_time = add_task_time.getText().toString();

        // The date and time labels are normalised and joined with a space. ":00" is added later,
        // so a time of "09:30" is stored as "... 09:30:00".
        add_date = common.date_fchg(add_date);
        add_time = common.time_fchg(add_time);

        String add_datetime = add_date + " " + add_time;

        String s_title = add_task_list_title.getText().toString();
        String s_content_main = add_task_editText.getText().toString();


        //　データ有無チェック
        if(this.tid== 0 && (s_title == null || s_title.equals(""))
                && (s_content_main == null || s_content_main.equals(""))
                ){
            chk_dt = -1;
        }

        long get_id = 0;

        if(chk_dt == 0 ){


            // メッセージ出力
            String msg = "";
            int chk_flg = 0;

            //　タイトルが未入力の場合
            if(s_title == null || s_title.equals("")){
                s_title = getString(R.string.add_task_new_title);
            }

            if(s_title == null || s_title.equals("")){
                chk_flg = -1;
                msg = getString(R.string.chk_msg_01);
            }else{
                chk_flg = 0;
            }

            if(chk_flg >= 0){

                // Builds a fresh row in the helper's shared task_data_ary. The row mixes stored
                // columns (id, registration date, validity, color, file name) with the current UI
                // state and flags.
                DatabaseHelper.task_data_ary = DatabaseHelper.get_note_info_data_tmpl();
                DatabaseHelper.task_data_ary[0] =  this.task_data_ary[0];               // ID
                DatabaseHelper.task_data_ary[1] =  common.getNowDate(); // 最終保存日時
                DatabaseHelper.task_data_ary[2] =  this.task_data_ary[2];               // 登録日時
                DatabaseHelper.task_data_ary[3] =  add_datetime + ":00";               // 起動日時

                DatabaseHelper.task_data_ary[4] =  this.task_data_ary[4];               // 有効性
                // Flags are stored as "0" or "1" strings: widget display, reminder active and task
                // display.
                DatabaseHelper.task_data_ary[5] =  String.valueOf(fusen_flg);               // ウイジェット表示フラグ
                DatabaseHelper.task_data_ary[6] =  String.valueOf(remind_flg);               // アラーム有効性
                DatabaseHelper.task_data_ary[7] =  String.valueOf(task_flg);               // タスク表示フラグ

                DatabaseHelper.task_data_ary[8] =  this.task_data_ary[8];               //色
                DatabaseHelper.task_data_ary[9] =  this.task_data_ary[9];               // ファイル名
                DatabaseHelper.task_data_ary[10] =  s_title;               // タイトル
                if(s_content_main != null) {
                    DatabaseHelper.task_data_ary[11] = s_content_main;  // 内容・内容
                }
                DatabaseHelper.task_data_ary[12] = String.valueOf(set_task_icon_id);
                DatabaseHelper.task_data_ary[13] = String.valueOf(set_task_emoji_id);
                DatabaseHelper.task_data_ary[14] = String.valueOf(get_rating);

                add_task_list_title_pre =  DatabaseHelper.task_data_ary[10];
                add_task_editText_pre =  DatabaseHelper.task_data_ary[11];

                // DBへ追加
                get_id = DatabaseHelper.saveData_task(getContext(), 0, DatabaseHelper.task_data_ary);

                if(get_id > 0){
                    Toast.makeText(getActivity(), getString(R.string.msg_021), Toast.LENGTH_LONG).show();
                }

                // idの取得
                int tid_2 = 0;

                // A new record has column 0 set to "0". Its id is therefore found after the save
                // by its title and registration date.
                if(this.task_data_ary[0] != null && !this.task_data_ary[0].equals("")) {
                    tid_2 = Integer.parseInt(this.task_data_ary[0]);
                }

                if(tid_2 <= 0 ){
                    String regist_date = this.task_data_ary[2];
                    tid_2 = DatabaseHelper.get_task_tid(s_title, regist_date);
                }

                int cnt = 0;

                // Copies only the rows that have a category id, packed to the front. Each copied
                // row receives the category id, the task id and the file name, ready to be stored
                // as relations.
                for(int i = 0 ; i < set_ctg_ary.length; i++){
                    if(set_ctg_ary [i][0] != null ){
                        get_tmpl_data_ary [cnt][0] = set_ctg_ary [i][0];
                        get_tmpl_data_ary [cnt][1] = String.valueOf(tid_2);
                        get_tmpl_data_ary [cnt][2] = this.task_data_ary[9];
                        cnt++;
                    }
                }

                // 旧分類の削除
                DatabaseHelper.del_ctg_rt("", tid_2);


                // 新分類の追加
                DatabaseHelper.saveData_ctg_rt(getContext(), 0, get_tmpl_data_ary);


                // タイマー有無の確認
                if(remind_flg != 0 && this.tid> 0){

                    // タイマー情報の取得
                    String[] task_timer_data_edit_ary = DatabaseHelper.sel_task_timer_data(this.tid);

                    if(task_timer_data_edit_ary != null){

                        int edit_timer_tid = Integer.parseInt(task_timer_data_edit_ary[1]);

                        int timer_tid = 0;

                        if(task_timer_data_ary[1] != null && !task_timer_data_ary[1].equals("")){
                            timer_tid = Integer.parseInt(task_timer_data_ary[1]);
                        }

                        if(edit_timer_tid == 0 && timer_tid == 0){

                            task_timer_data_ary[1] = String.valueOf(tid);
                            task_timer_data_ary[2] = DatabaseHelper.task_data_ary[3];
                            task_timer_data_ary[4] = DatabaseHelper.task_data_ary[3];
                            task_timer_data_ary[5] = "1";

                            // タイマーデータの保存
                            DatabaseHelper.saveData_task_timer(getContext(), 0, task_timer_data_ary);

                        }
                    }

                }

                // A timer edited in this session (set_remind_data sets set_task_timer_flg) is
                // linked to the id returned by the save. Otherwise, unless the form was opened
                // from a reminder, the stored timer row is reloaded, column 2 is copied into
                // column 4 and the row is saved.
                if( get_id > 0 && set_task_timer_flg == 1){
                    // タイマーへのリリーション　ID追加
                    if(task_timer_data_ary != null ) {
                        task_timer_data_ary[1] = String.valueOf(get_id);

                        // タイマーデータの保存
                        DatabaseHelper.saveData_task_timer(getContext(), 0, task_timer_data_ary);
                    }
                }else if(call_remind_flg == 0){

                    // アラームデータの抽出
                    task_timer_data_ary = DatabaseHelper.sel_task_timer_data(this.tid);
                    task_timer_data_ary[4] = task_timer_data_ary[2];

                    DatabaseHelper.saveData_task_timer(getContext(), 0, task_timer_data_ary);
                }

                // アラーム処理
                int reminder_call_flg = 0;

                if(call_remind_flg == 1){
                    reminder_call_flg = 1;
                }

                // タイマーが設定されているかの確認
                int chk_cnt = DatabaseHelper.chk_remind_task_timar(reminder_call_flg);

                if(chk_cnt == 1){
                    // アラーム設定
                    common.set_AlertReceiver(getContext());
                }else{
                    // アラーム削除
                    common.cancel_AlertReceiver(getContext());
                }

                // ウインドウを閉じる
                task_close();

            }else{
                Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG).show();
            }
        }

        // Runs whether or not a save happened. The activity's task form state is refreshed, the
        // font size goes to option slot 19, and the calendar (mode 1, at cl_date) or the task list
        // (mode 2) is reloaded.
        MainActivity.fragment_on_off_flg01 = 1;
        MainActivity.set_open_task_form();

        // フォントサイズの保存
        String[] save_option_ary = set_option.get_option(getContext());
        save_option_ary[19] = String.valueOf(edittext_size);
        set_option.set_option(getContext(), save_option_ary, 0);

        if(MainActivity.disp_mode_flg == 1){
            MainActivity.call_Fragment_cl(0, -1, cl_date);
        }else if(MainActivity.disp_mode_flg == 2){
            MainActivity.call_Fragment_task();
        }


    }

    /**
     * task_con_disp_flg is 0 while the panels are visible and -1 while they are hidden, so this
     * returns early when they are already shown.
     */
    public void task_con_disp(){
        Animation a_c00 = null;


        if(task_con_disp_flg == 0){
            return;
        }

        a_c00 = AnimationUtils.loadAnimation(getContext(), R.anim.task_in_animation);
        if(a_c00!= null){
            task_con_01.startAnimation(a_c00);
        }

        task_con_01.setVisibility(View.VISIBLE);
        task_con_02.setVisibility(View.VISIBLE);

        task_con_disp_flg = 0;

    }


    public void task_con_un_disp(){


        // Returns early when the panels are already hidden.
        if(task_con_disp_flg != 0){
            return;
        }

        task_con_01.setVisibility(View.GONE);
        task_con_02.setVisibility(View.GONE);

        // The body is hidden, shown again and then given focus, so input stays in it after the
        // panels above collapse.
        add_task_editText.setVisibility(View.GONE);
        add_task_editText.setVisibility(View.VISIBLE);
        add_task_editText.requestFocus();
        // Marks the panels hidden so that task_con_disp will restore them.
        task_con_disp_flg = -1;

    }

    // タスク削除の確認
    public void set_add_task_del(){

        // Shows the message dialog in mode 1 only. The delete itself is done in del_task.
        DialogFragment_msg msg_dialog = new DialogFragment_msg();
        msg_dialog.msg_mode_flg = 1;

        msg_dialog.show(getActivity().getSupportFragmentManager(), "dialog");
    }



    // 共有処理
    public void set_add_task_send(){

        // Shares the text currently in the views, so unsaved edits are included.
        EditText add_task_list_title = (EditText) view.findViewById(R.id.add_task_list_title);
        LinedEditText add_task_editText = (LinedEditText) view.findViewById(R.id.add_task_editText);

        String s_title = add_task_list_title.getText().toString();
        String s_content_main = add_task_editText.getText().toString();

        MainActivity MainActivity= (MainActivity) getActivity();

        // テキストの共有
        MainActivity.text_send(s_title, s_content_main);

    }

    // 分類へルダ選択
    public void set_ctg_ClickListener(final LinearLayout linearLayout){

        linearLayout.setOnClickListener(new View.OnClickListener(){
            public void onClick(View view) {

                // The category list gets the record's color, or the theme from option slot 3 when
                // column 8 is empty. The current category grid is handed to the activity before
                // call_ctg_list opens the list.
                int v_color = 0;

                // 色の設定
                if(task_data_ary[8] != null && !task_data_ary[8].equals("")){
                    v_color = Integer.parseInt(task_data_ary[8]);
                }else{
                    v_color = Integer.parseInt(set_option.get_option(getContext())[3]);
                }

                MainActivity MainActivity= (MainActivity) getActivity();
                MainActivity.set_ctg_ary= set_ctg_ary;
                MainActivity.call_ctg_list(1, task_data_ary[9], tid, v_color);

            }
        });

    }

    // 色選択ClickListener

    public void set_task_color_ClickListener(final ImageView imageview, final int set_color_flg_tmp){

        imageview.setOnClickListener(new View.OnClickListener(){
            public void onClick(View view) {

                // Stores the chosen index, recolors the panels, and writes column 8 so the choice
                // is saved on close.
                set_color_flg = set_color_flg_tmp;

                set_task_color(String.valueOf(set_color_flg_tmp));

                task_data_ary[8] = String.valueOf(set_color_flg);

            }
        });

    }


    // テンプレートの追加
    public void set_ctg_rt(String ctg_data_ary[][]){

        // Keeps the passed array itself, so writing names into column 3 also changes the caller's
        // array. Rows with an id get their name looked up, and rows without one are given a null
        // name.
        this.set_ctg_ary= ctg_data_ary;

        // DBヘルパーの再生成
        if(DatabaseHelper == null){
            // The helper is recreated if it is null, because the categories can be sent back when
            // no helper exists.
            DatabaseHelper= new DatabaseHelper(getContext());
        }

        // テンプレート名の取得
        if(ctg_data_ary!= null){
            for(int i = 0; i< ctg_data_ary.length; i++){

                if(ctg_data_ary[i][0] != null ){
                    int tmpl_tid = Integer.parseInt(ctg_data_ary[i][0]);
                    String tmpl_nm = DatabaseHelper.get_ctg_nm(tmpl_tid);

                    this.set_ctg_ary[i][3] = tmpl_nm;

                }else{
                    this.set_ctg_ary[i][3] = null;
                }
            }
        }

        // テンプレートタグ
        set_ctg_nm(this.set_ctg_ary);

    }

    /**
     * Only rows 0, 1 and 2 have labels, each filled from column 3 of its row. When no row has a
     * name, or the array is null, the first label shows the placeholder text.
     */
    public void set_ctg_nm(String[][] ctg_data_ary){

        boolean set_flg = false;

        if(ctg_data_ary != null){
            set_ctg_nm01_textView.setVisibility(View.GONE);
            set_ctg_nm02_textView.setVisibility(View.GONE);
            set_ctg_nm03_textView.setVisibility(View.GONE);
            // 項目毎の処理
            for(int i = 0; i< ctg_data_ary.length; i++){
                if(ctg_data_ary[i][3] != null && !ctg_data_ary[i][3].equals("")){

                    // タグ名の取得
                    String tmpl_nm_tmp = ctg_data_ary[i][3];

                    // テンプレート名の表示
                    if(tmpl_nm_tmp != null && !tmpl_nm_tmp.equals("")){
                        if(i == 0){
                            set_ctg_nm01_textView.setVisibility(View.VISIBLE);
                            set_ctg_nm01_textView.setText(tmpl_nm_tmp);
                        }else if(i == 1){
                            set_ctg_nm02_textView.setVisibility(View.VISIBLE);
                            set_ctg_nm02_textView.setText(tmpl_nm_tmp);
                        }else if(i== 2){
                            set_ctg_nm03_textView.setVisibility(View.VISIBLE);
                            set_ctg_nm03_textView.setText(tmpl_nm_tmp);
                        }
                        set_flg = true;
                    }
                }
            }
        }

        if(set_flg == false){
            set_ctg_nm01_textView.setVisibility(View.VISIBLE);
            set_ctg_nm01_textView.setText(getString(R.string.ctg_nm_null));
        }
    }


    // リスト色の設定

    public void set_task_color(String set_color_flg){

        // テーマの変更
        if(set_color_flg!= null && !set_color_flg.equals("")){

            // common.set_color returns 1 or more when it accepts the code and sets the color
            // resource fields read below. It must therefore be called before those fields are
            // used.
            if(common.set_color(set_color_flg) >= 1){

                task_title_line.setBackgroundColor(ContextCompat.getColor(mContext, common.tab_sel_on));
                add_task_ctg_title.setTextColor(ContextCompat.getColor(mContext, common.color_text));
                add_task_time_title.setTextColor(ContextCompat.getColor(mContext, common.color_text));
                add_task_color_title.setTextColor(ContextCompat.getColor(mContext, common.color_text));
                add_task_file_nm.setTextColor(ContextCompat.getColor(mContext, common.color_text_02));

                add_task_ll.setBackgroundColor(ContextCompat.getColor(mContext, common.app_fragment_bg));
                add_task_list_title.setTextColor(ContextCompat.getColor(mContext, common.color_text));
                add_task_list_title.setBackgroundColor(ContextCompat.getColor(mContext, common.app_menu_background));

                add_task_list_title_ll.setBackgroundColor(ContextCompat.getColor(mContext, common.tab_sel_on));

                add_task_editText.setTextColor(ContextCompat.getColor(mContext, common.color_text));
                add_task_editText.setBackgroundColor(ContextCompat.getColor(mContext, common.color_edittext_bg));

                add_task_date.setTextColor(ContextCompat.getColor(mContext, common.color_text));
                add_task_time.setTextColor(ContextCompat.getColor(mContext, common.color_text));

                add_task_date.setBackgroundColor(ContextCompat.getColor(mContext, common.tab_sel_on));
                add_task_time.setBackgroundColor(ContextCompat.getColor(mContext, common.tab_sel_on));

                add_task_file_title.setTextColor(ContextCompat.getColor(mContext, common.color_text_02));
                add_task_update.setTextColor(ContextCompat.getColor(mContext, common.color_text_02));

                // タグの色
                GradientDrawable gd_ctg1 = new GradientDrawable();
                // Each category label gets its own drawable, all with the same radius and
                // background color.
                gd_ctg1.setCornerRadius(10);
                gd_ctg1.setColor(ContextCompat.getColor(mContext, common.tag_bg));

                GradientDrawable gd_ctg2 = new GradientDrawable();
                gd_ctg2.setCornerRadius(10);
                gd_ctg2.setColor(ContextCompat.getColor(mContext, common.tag_bg));

                GradientDrawable gd_ctg3 = new GradientDrawable();
                gd_ctg3.setCornerRadius(10);
                gd_ctg3.setColor(ContextCompat.getColor(mContext, common.tag_bg));

                set_ctg_nm01_textView.setPadding(5,5,5,5);
                set_ctg_nm02_textView.setPadding(5,5,5,5);
                set_ctg_nm03_textView.setPadding(5,5,5,5);

                set_ctg_nm01_textView.setBackground(gd_ctg1);
                set_ctg_nm02_textView.setBackground(gd_ctg2);
                set_ctg_nm03_textView.setBackground(gd_ctg3);

                set_ctg_nm01_textView.setTextColor(ContextCompat.getColor(mContext, common.color_text));
                set_ctg_nm02_textView.setTextColor(ContextCompat.getColor(mContext, common.color_text));
                set_ctg_nm03_textView.setTextColor(ContextCompat.getColor(mContext, common.color_text));
            }
        }

    }
    // タスクの削除
    public void del_task(){

        // リストの削除
        DatabaseHelper.del_task(task_data_ary[0]);

        // リマインダの削除
        DatabaseHelper.del_task_timer(task_data_ary[0]);
        // 添付ファイルの削除
        DatabaseHelper.del_task_file_nm(task_data_ary[9]);

        // IDの取得
        int chk_tid = 0;

        if(this.task_data_ary[0] != null && !this.task_data_ary[0].equals("")){
            chk_tid = Integer.parseInt(this.task_data_ary[0]);
        }

        // テンプレートの削除
        if(chk_tid>0){
            DatabaseHelper.del_ctg_rt("", chk_tid);
        }

        //　リスト削除のメッセージ表示
        Toast.makeText(getActivity(), getString(R.string.msg_022), Toast.LENGTH_LONG).show();

        MainActivity MainActivity= (MainActivity) getActivity();
        MainActivity.chg_disp(0);

        // task_del_flg set to 1 makes task_close reopen the list even while the activity is being
        // destroyed. cl_date is taken from the date label so the list refresh shows that date.
        task_del_flg = 1;
        task_close();

        if(this.add_task_date != null){
            cl_date= this.add_task_date.getText().toString();
        }

        MainActivity.call_task_list_upd(cl_date);

    }

    // 音声認識処理
    public void set_rec_ClickListener(final ImageView imageview){

        imageview.setOnClickListener(new View.OnClickListener(){
            public void onClick(View view) {
                set_rec_icon();
            }
        });
    }

    // 音声認識処理
    public void set_rec_icon() {
        MainActivity MainActivity= (MainActivity) getActivity();

        // Trace: with rec_mode_flg 0, a non-zero permission result sets the flag to 1, so the next
        // block stops recognition and the flag ends at 0. A zero result starts recognition and the
        // flag ends at 1. When the flag is already 1, recognition stops and the flag ends at 0.
        if(rec_mode_flg == 0){
            MainActivity.permission_flg = MainActivity.chk_rec_permission(1);

            if(MainActivity.permission_flg != 0 ){
                rec_mode_flg = 1;
            }

        }

        if(rec_mode_flg == 1) {

            rec_btn_task.setImageResource(R.drawable.ic_mic_off_black_50dp);

            MainActivity.permission_flg = -1;
            MainActivity.call_rec_destroy();
            rec_mode_flg = 0;
        }else if(rec_mode_flg == 0){
            MainActivity.permission_flg = 0;

            MainActivity.call_rec_intent(1);
            rec_btn_task.setImageResource(R.drawable.ic_mic_black_50dp);
            rec_mode_flg = 1;
        }
    }


    // キーボードイベントの取得
    public void set_add_task_list_title_ClickListener(final EditText editText){

        if(editText != null){
            editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                public void onFocusChange(View v, boolean hasFocus) {

                    // The update is posted to the view's queue and runs after the focus change.
                    // sel_edittext_flg is 0 for the title and 1 for the body, and
                    // get_get_sel_edittext_flg returns it.
                    editText.post(new Runnable() {
                        @Override
                        public void run() {
                            sel_edittext_flg = 0;
                        }
                    });
                }
            });
        }
    }


    // キーボードイベントの取得
    public void set_add_task_editText_ClickListener(final LinedEditText editText){

        if(editText != null){
            editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                public void onFocusChange(View v, boolean hasFocus) {
                    editText.post(new Runnable() {
                        @Override
                        public void run() {
                            sel_edittext_flg = 1;

                            // Panels collapse on body focus only when the keyboard is already
                            // showing. Otherwise the keyboard listener does it when the keyboard
                            // appears.
                            if(key_bord_disp_flg == 1){
                                // 表示制御
                                task_con_un_disp();
                            }
                        }
                    });
                }
            });
        }
    }

    // リスト選択フラグを渡す
    public int get_get_sel_edittext_flg(){
        return sel_edittext_flg;
    }

    // タスクの閉じる処理
    public void task_close(){

        // The mic icon is reset. While the activity is not being destroyed (destroy_flg other than
        // 1), recognition is stopped and the list is reopened. After a delete, the list is
        // reopened in either case.
        if(rec_btn_task != null){
            rec_btn_task.setImageResource(R.drawable.ic_mic_off_black_50dp);
        }

        // アプリの終了時の制御

        if(MainActivity != null && MainActivity.destroy_flg != 1){

            MainActivity.call_rec_destroy();

            // 日付リストの再表示
            MainActivity.fragment_on_off_flg01 = 1;
            MainActivity.set_open_task_form();

        }

        if(task_del_flg == 1){
            // 日付リストの再表示
            MainActivity.fragment_on_off_flg01 = 1;
            MainActivity.set_open_task_form();
        }

        // 音声認識フラグの初期化
        rec_mode_flg = 0;
    }


    // ポップアップで編集メニューを表示
    public void set_task_opt_menu_ClickListener(final ImageView imageView) {

        imageView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                // x,y座標の取得
                final int[] location = new int[2];
                // The popup is placed from the button's screen position, offset by 20 right and 50
                // down when shown.
                view.getLocationOnScreen(location);

                // ポップアップ位置の設定
                Point p = new Point();
                p.x = location[0];
                p.y = location[1];

                // ポップアップの表示
                show_set_task_opt_popup(getActivity(), p);
            }
        });

    }

    // ウイジェット表示切り替え
    public void set_set_task_wg_ClickListener(final ImageView imageView) {

        imageView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // ウイジェット表示

                if (set_task_wg_flg == 1) {

                    fusen_flg = 0;
                    task_flg = 0;

                    set_task_wg.setImageResource(R.drawable.ic_attach_file_black_off_50dp);
                    set_task_wg_flg = 0;

                    Toast.makeText(getActivity(), getString(R.string.msg_044), Toast.LENGTH_LONG).show();

                } else if (set_task_wg_flg == 0) {

                    fusen_flg = 1;
                    task_flg = 1;

                    set_task_wg.setImageResource(R.drawable.ic_attach_file_black_50dp);
                    set_task_wg_flg = 1;

                    Toast.makeText(getActivity(), getString(R.string.msg_043), Toast.LENGTH_LONG).show();
                }

            }
        });

    }
    // 共有
    public void set_send_mail_icon_ClickListener(final ImageView imageView) {

        imageView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                set_add_task_send();
            }
        });

    }

    // 削除
    public void set_task_del_icon_ClickListener(final ImageView imageView) {

        imageView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                set_add_task_del();
            }
        });

    }


    private void show_set_task_opt_popup(final Activity context, Point p) {

        // インスタンスを取得
        LayoutInflater layoutInflater  = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // レイアウトファイルから、レイアウトを読み込む
        View popupView = layoutInflater.inflate(R.layout.layout_set_task_opt_menu, null);

        // 表示サイズを設定
        changeStatusPopUp = new PopupWindow(context);
        changeStatusPopUp.setContentView(popupView);
        changeStatusPopUp.setWidth(LinearLayout.LayoutParams.WRAP_CONTENT);
        changeStatusPopUp.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);

        // Viewをタッチしたときに他のViewとのフォーカスを奪う
        changeStatusPopUp.setFocusable(true);

        // ダイアログ以外をタッチしたときに、ダイアログを消す設定をする
        changeStatusPopUp.setBackgroundDrawable(new ColorDrawable(Color.RED));
        // This second call replaces the red background, so only the empty bitmap background
        // remains.
        changeStatusPopUp.setBackgroundDrawable(new BitmapDrawable());

        changeStatusPopUp.showAtLocation(popupView, Gravity.NO_GRAVITY, p.x + 20, p.y + 50);

        LinearLayout task_opt_menu_ll = (LinearLayout)popupView.findViewById(R.id.task_opt_menu_ll);

        TextView item01 = (TextView) popupView.findViewById(R.id.item01);
        TextView item03 = (TextView) popupView.findViewById(R.id.item03);

        TableRow item01_tr = (TableRow) popupView.findViewById(R.id.item01_tr);
        TableRow item03_tr = (TableRow) popupView.findViewById(R.id.item03_tr);

        // 共有
        item01_tr.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                set_opt_menu_item(R.id.item01_tr);
                changeStatusPopUp.dismiss();
            }
        });

        // 削除
        item03_tr.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                set_opt_menu_item(R.id.item03_tr);
                changeStatusPopUp.dismiss();
            }
        });

        // The delete item is shown only when add_task_del_flg is 0. New records set it to -1.
        if(add_task_del_flg == 0){
            item03_tr.setVisibility(View.VISIBLE);
        }else{
            item03_tr.setVisibility(View.GONE);
        }

        // テーマ取得
        common.set_color(String.valueOf(set_color_flg));
        task_opt_menu_ll.setBackgroundColor(ContextCompat.getColor(mContext, common.app_fragment_bg));

        item01.setTextColor(ContextCompat.getColor(mContext, common.color_text));
        item03.setTextColor(ContextCompat.getColor(mContext, common.color_text));
    }

    public void set_opt_menu_item(int item){

        // The popup rows are matched by their view ids: the first shares the text, the other asks
        // to delete.
        if(item == R.id.item01_tr){
            // 共有処理
            set_add_task_send();
        }else if(item == R.id.item03_tr){
            // 削除処理
            set_add_task_del();
        }
    }

    // 日付情報の表示制御
    public void add_task_update_ll_vis(){
        if(add_task_update_ll != null){
            add_task_update_ll.setVisibility(View.VISIBLE);
        }
    }

    // 日付情報の表示制御
    public void add_task_update_ll_gone(){
        if(add_task_update_ll != null){
            add_task_update_ll.setVisibility(View.GONE);
        }
    }

    // タスクアイコン
    public void set_task_icon_ClickListener(final ImageView imageView) {

        imageView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                DialogFragment_set_task_icon dialog_set_task_icon = new DialogFragment_set_task_icon();

                dialog_set_task_icon.show(MainActivity.getSupportFragmentManager(), "dialog");
            }
        });

    }

    public void set_task_timer_ClickListener(final ImageView imageView) {

        imageView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                // When a reminder is already active, a notice is shown first. The timer dialog
                // opens in both cases.
                if (remind_flg == 1) {
                    Toast.makeText(getContext(), getString(R.string.msg_026), Toast.LENGTH_LONG).show();
                }

                // タスクタイマーの入力
                call_DialogFragment_set_task_timer(0);
            }
        });

    }

    // 表示ラベルの変更タグ
    public void set_task_timer_text_ClickListener(final TextView textView) {

        textView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                call_DialogFragment_set_task_timer(0);

            }
        });

    }

    // タスクアイコンを設定
    public void set_task_icon(int task_icon_img){


        // Updates column 12 and the shown image. The icon id field changes only while the icon
        // view exists.
        if(this.tid >= 0 && this.task_data_ary != null){

            this.task_data_ary[12] = String.valueOf(task_icon_img);

            if(set_task_icon != null){
                set_task_icon_id = task_icon_img;
                set_task_icon.setImageResource(common.get_task_icon_img(task_icon_img));
            }

        }

    }


    //　タスクリマインダー登録画面の呼び出し
    public void call_DialogFragment_set_task_timer(int tid_pm){

        if(task_data_ary!= null){
            DialogFragment_set_task_timer dialog_set_task_timer = new DialogFragment_set_task_timer();
            // The dialog receives the same task array, not a copy, together with the record id and
            // tid_pm.
            dialog_set_task_timer.set_data(tid, tid_pm, task_data_ary);
            dialog_set_task_timer.show(MainActivity.getSupportFragmentManager(), "dialog");
        }

    }

    // リマインダー情報の表示設定
    public void set_remind_data(String [] task_timer_data_ary2){
        // 日時
        String s_date = "";

        //　リマインダの取得フラグ
        set_task_timer_flg = 1;

        // リマインダーデータの取得
        task_timer_data_ary = task_timer_data_ary2;

        if(task_timer_data_ary != null){

            // 配列から情報の取得
            // アラーム有効性の取得
            set_remind_flg = Integer.parseInt(task_timer_data_ary[5]);

            if(set_remind_flg == 1) {
                remind_flg = 1;
                remind_flg_img.setImageResource(R.drawable.ic_notifications_active_black_50dp);
            }else{
                remind_flg = 0;
                remind_flg_img.setImageResource(R.drawable.ic_notifications_off_black_50dp);
            }

            // 日時の取得
            s_date = task_timer_data_ary[2];

            // 記録表示用データへ日時の登録
            task_data_ary[3] = task_timer_data_ary[2];

            aldate_tmp = task_timer_data_ary[2];

            String[] sp_dttime = s_date.split(" ", -1);
            String date_1 = sp_dttime[0];
            String time_1 = sp_dttime[1];

            String[] sp_time = common.ex_time(time_1);
            String s_time = sp_time[0] + ":" + sp_time[1];

            // 日時の表示
            add_task_date.setText(date_1);
            add_task_time.setText(s_time);

        }
    }

}
