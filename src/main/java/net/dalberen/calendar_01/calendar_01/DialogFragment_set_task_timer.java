/*
 * Shows a dialog for editing one task's reminder: its date and time, an on/off switch, a vibration
 * switch, and spinners for the repeat interval and repeat count. onCreateDialog builds the view,
 * loads the timer row for tid through DatabaseHelper into task_timer_data_ary, and the listeners
 * then edit that array in place. Date and time picks also write straight into the open task form.
 * The set and close buttons pass the array to the form's set_remind_data, while the snooze and
 * reset buttons also hand it to saveData_task_timer and re-arm the alert receiver. set_data must
 * be called before the dialog is shown, because onCreateDialog and the pickers read tid and
 * task_data_ary.
 */
package net.dalberen.calendar_01.calendar_01;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.fragment.app.DialogFragment;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Implements OnCheckedChangeListener so that both switches route their changes into
 * onCheckedChanged.
 */
public class DialogFragment_set_task_timer extends DialogFragment implements CompoundButton.OnCheckedChangeListener {

    /**
     * The hosting activity, cast from getContext() in onCreateDialog; its Fragment_task_form, when
     * not null, receives the edited reminder data and the picked date and time.
     */
    MainActivity MainActivity;
    int tid = 0;
    int timer_flg = 0;
    int set_color_flg = 0;
    /**
     * Starts null and seeds the date picker; the date listener sets it to the newly built
     * date-time.
     */
    String cl_date;
    /**
     * Date half of the reminder as shown; each picker rebuilds "date time" from this and
     * al_s_date_hhmm, so changing one half keeps the other.
     */
    String al_s_date_yyyymmdd = "";
    String al_s_date_hhmm = "";
    Switch switch_on_off;
    Switch switch_vibe;
    TextView add_task_date;
    TextView add_task_time;
    Spinner spinner_repeat_time;
    Spinner spinner_repeat_cnt;
    ImageButton remind_flg_img;
    ImageButton list_close_btn;
    TableRow task_remind_tr;
    TableRow task_timer_tr;
    Button timer_remind_btn;
    Button timer_reset_btn;
    Button timer_set_btn;
    Button timer_cancel_btn;
    /**
     * Task row, replaced by set_data; [3] holds the task's "date time" string and [8] its color
     * number, used to pick a theme.
     */
    String[] task_data_ary = new String[DatabaseHelper.task_tbl_col_nm];
    /**
     * Timer row for tid, replaced in onCreateDialog; slots as used here: [1] task id, [2] and [4]
     * reminder date-time, [5] on/off flag, [6] cleared to 0 on each hand-off, [7] vibration flag,
     * [8] and [9] spinner indices.
     */
    String[] task_timer_data_ary = new String[DatabaseHelper.task_timer_tbl_col_nm];
    /**
     * Options from set_option; [3] is parsed as the theme number restored after each picker is
     * shown.
     */
    String[] option_ary;
    /**
     * Rows store the index of the chosen label, not the label itself, so reordering these arrays
     * changes the meaning of saved values; index 2 of the time list is "10", read as 10 minutes by
     * the snooze button.
     */
    static String[] spinner_repeat_time_items = new String[]{"3", "5", "10", "15"};
    static String[] spinner_repeat_cnt_items = new String[]{"1", "3", "5"};

    common commonHelper = new common();
    set_option set_option = new set_option();
    DatabaseHelper databaseHelper;

    /**
     * Keeps the array by reference, without copying it; call before the dialog is created.
     */
    public void set_data(int tid, int timer_flg, String[] task_data_ary)
    {
        this.tid =tid;
        this.task_data_ary = task_data_ary;
    }

    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A non-empty color value in task_data_ary[8] selects the context theme; it must parse as
        // an int.
        if(task_data_ary[8] !=null&&!task_data_ary[8].equals("")){
            set_color_flg = Integer.parseInt(task_data_ary[8]);
            getContext().setTheme(commonHelper.get_theme_id(set_color_flg));
        }

        final Dialog d = new Dialog(getActivity());

        d.setContentView(R.layout.dialogfragment_set_task_timer);
        // The host must be MainActivity, or this cast throws ClassCastException.
        MainActivity = (MainActivity) getContext();

        int width;                      //ダイアログの設定
        double widthRatio = 0.95;       //横幅95%で表示

        //ディスプレイのサイズに合わせてダイアログ幅を指定
        width = (int)(getResources().getDisplayMetrics().widthPixels * widthRatio);

        //ダイアログの大きさを変更
        WindowManager.LayoutParams params = d.getWindow().getAttributes();
        // Example: a 1080-pixel-wide display gives a 1026-pixel dialog.
        params.width = width;
        d.getWindow().setAttributes(params);
        // Transparent window background, so only the layout's own drawing is visible.
        d.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        option_ary = set_option.get_option(getContext());
        // Applied after the task color theme, so a present option theme takes its place.
        if(option_ary[3] != null){
            int theme_id = commonHelper.get_theme_id(Integer.parseInt(option_ary[3]));
            getContext().setTheme(theme_id);
        }

        add_task_date = (TextView)d.findViewById(R.id.add_task_date);
        add_task_time = (TextView)d.findViewById(R.id.add_task_time);
        switch_on_off = (Switch)d.findViewById(R.id.switch_on_off);
        switch_vibe = (Switch)d.findViewById(R.id.switch_vibe);
        spinner_repeat_time = (Spinner)d.findViewById(R.id.spinner_repeat_time);
        spinner_repeat_cnt = (Spinner)d.findViewById(R.id.spinner_repeat_cnt);
        remind_flg_img = (ImageButton)d.findViewById(R.id.remind_flg_img);
        timer_remind_btn = (Button)d.findViewById(R.id.timer_remind_btn);
        timer_reset_btn = (Button)d.findViewById(R.id.timer_reset_btn);
        timer_set_btn = (Button)d.findViewById(R.id.timer_set_btn);
        timer_cancel_btn = (Button)d.findViewById(R.id.timer_cancel_btn);
        list_close_btn = (ImageButton)d.findViewById(R.id.list_close_btn);

        task_remind_tr = (TableRow)d.findViewById(R.id.task_remind_tr);
        task_timer_tr = (TableRow)d.findViewById(R.id.task_timer_tr);
        //表示の切替

        if(MainActivity.Fragment_task_form != null)
        {
            // call_remind_flg 1 shows the reminder row and hides the timer row; any other value
            // does the reverse. With no form, both rows keep their layout visibility.
            if(MainActivity.Fragment_task_form.call_remind_flg == 1){
                task_remind_tr.setVisibility(View.VISIBLE);
                task_timer_tr.setVisibility(View.GONE);
            }
            else{
                task_remind_tr.setVisibility(View.GONE);
                task_timer_tr.setVisibility(View.VISIBLE);
            }

        }

        // spinner
        ArrayAdapter<String> adapter_spinner_repeat_time = new ArrayAdapter<String>(getContext(), R.layout.spinner_item_01, spinner_repeat_time_items);
        ArrayAdapter<String> adapter_spinner_repeat_cnt = new ArrayAdapter<String>(getContext(), R.layout.spinner_item_01, spinner_repeat_cnt_items);
        adapter_spinner_repeat_time.setDropDownViewResource(R.layout.spinner_dropdown_item_01);
        adapter_spinner_repeat_cnt.setDropDownViewResource(R.layout.spinner_dropdown_item_01);

        spinner_repeat_time.setAdapter(adapter_spinner_repeat_time);
        spinner_repeat_cnt.setAdapter(adapter_spinner_repeat_cnt);


        //リスナ
        set_spinner_repeat_time_ClickListener(spinner_repeat_time);
        // Spinner listeners are attached before the saved indices are selected below; a selection
        // event maps the label back through get_spinner_id and writes the same index.
        set_spinner_repeat_cnt_ClickListener(spinner_repeat_cnt);
        set_timer_remind_ClickListener(timer_remind_btn);
        set_timer_reset_ClickListener(timer_reset_btn);
        set_timer_set_ClickListener(timer_set_btn);
        set_timer_cancel_ClickListener(timer_cancel_btn);
        set_menu_99_02_ClickListener(list_close_btn);


        databaseHelper = new DatabaseHelper(getContext());
        // Loads the timer row for this task; the branches below choose the reminder date-time from
        // the form, this row or the task.
        task_timer_data_ary = databaseHelper.sel_task_timer_data(tid);

        String aldate_tmp;

        // Source order: a non-empty aldate_tmp on the open form (copied to slots 2, 3 and 4), else
        // the stored slot 2, else the task's own date-time from task_data_ary[3] (copied to slots
        // 2 and 4).
        if(MainActivity.Fragment_task_form != null && MainActivity.Fragment_task_form.aldate_tmp !=null && !MainActivity.Fragment_task_form.aldate_tmp.equals("")){
            aldate_tmp = MainActivity.Fragment_task_form.aldate_tmp;
            task_timer_data_ary[2] = MainActivity.Fragment_task_form.aldate_tmp;
            task_timer_data_ary[3] = MainActivity.Fragment_task_form.aldate_tmp;
            task_timer_data_ary[4] = MainActivity.Fragment_task_form.aldate_tmp;
        }
        else if(task_timer_data_ary != null && task_timer_data_ary[2] != null && !task_timer_data_ary[2].equals(""))
        {
            aldate_tmp = task_timer_data_ary[2];
        }
        else{
            aldate_tmp = task_data_ary[3];
            task_timer_data_ary[2] = aldate_tmp;
            task_timer_data_ary[4] = aldate_tmp;
        }

        if(task_timer_data_ary != null && task_timer_data_ary[5] != null){
            // Only "0" and "1" change the switch and bell icon; any other non-null value leaves
            // the switch as laid out, and a null flag turns it off without changing the icon.
            if(task_timer_data_ary[5].equals("0")){ switch_on_off.setChecked(false);
                remind_flg_img.setImageResource(R.drawable.ic_notifications_off_black_50dp);
            }
            else if(task_timer_data_ary[5].equals("1")){ switch_on_off.setChecked(true);
                remind_flg_img.setImageResource(R.drawable.ic_notifications_active_black_50dp);
            }
        }
        else{
            switch_on_off.setChecked(false);
        }
        // Vibration defaults on and is turned off here only by a stored "0".
        switch_vibe.setChecked(true);
        if(task_timer_data_ary != null && task_timer_data_ary[7] != null){
            if(task_timer_data_ary[7].equals("0")){ switch_vibe.setChecked(false); }
            else if(task_timer_data_ary[7].equals("1")){ switch_vibe.setChecked(true); }
        }
        // Slots 8 and 9 hold list indices, so they must parse as ints within the label arrays'
        // bounds.
        if(task_timer_data_ary != null && task_timer_data_ary[8] != null){ spinner_repeat_time.setSelection(Integer.parseInt(task_timer_data_ary[8])); }
        if(task_timer_data_ary != null && task_timer_data_ary[9] != null){ spinner_repeat_cnt.setSelection(Integer.parseInt(task_timer_data_ary[9])); }


        // aldate_tmp must be "date time" split by a space; [0] is shown as the date and [1] goes
        // through ex_time, whose first two parts become the "hh:mm" text and seed al_s_date_hhmm.
        String[] aldate_tmp_ary =  aldate_tmp.split(" ",-1);
        String[] hhmm = commonHelper.ex_time(aldate_tmp_ary[1]);
        String time_tmp = hhmm[0] + ":" + hhmm[1];
        add_task_date.setText(aldate_tmp_ary[0]);
        add_task_time.setText(time_tmp);
        al_s_date_yyyymmdd = aldate_tmp_ary[0];
        al_s_date_hhmm = time_tmp;

        //datepickerリスナセット
        set_add_task_date_ClickListener(add_task_date);
        set_add_task_time_ClickListener(add_task_time);

        // Attached after the switches are set from the row, so those initial setChecked calls do
        // not run onCheckedChanged.
        switch_on_off.setOnCheckedChangeListener(this);
        switch_vibe.setOnCheckedChangeListener(this);

        return d;
    }

    /**
     * Mirrors each switch into the timer row: on/off into [5] with the bell icon, vibration into
     * [7]. It also runs when code calls setChecked after registration, as the reset button does.
     */
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        if (compoundButton == switch_on_off) {
            if (b) {
                task_timer_data_ary[5] = "1";
                remind_flg_img.setImageResource(R.drawable.ic_notifications_active_black_50dp);
            }
            else if (!b) {
                task_timer_data_ary[5] = "0";
                remind_flg_img.setImageResource(R.drawable.ic_notifications_off_black_50dp);
            }
        } else if (compoundButton == switch_vibe) {
            if (b) {
                task_timer_data_ary[7] = "1";
            }
            else if (!b) {
                task_timer_data_ary[7] = "0";
            }
        }
    }

    public void set_spinner_repeat_time_ClickListener(Spinner spinner_repeat_time) {
        spinner_repeat_time.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Maps the selected label back to its index, so [8] equals the position; choosing
                // "15" stores "3".
                Spinner spinner = (Spinner) parent;
                String item = (String) spinner.getSelectedItem();
                int spinner_id = get_spinner_id(spinner_repeat_time_items, item);
                task_timer_data_ary[8] = String.valueOf(spinner_id);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

    } //end set_spinner_repeat_time_ClickListener

    public void set_spinner_repeat_cnt_ClickListener(Spinner spinner_repeat_cnt) {
        spinner_repeat_cnt.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Spinner spinner = (Spinner)parent;
                String item = (String)spinner.getSelectedItem();
                // Same mapping for the count list: choosing "5" stores "2".
                int spinner_id = get_spinner_id(spinner_repeat_cnt_items,item);
                task_timer_data_ary[9] = String.valueOf(spinner_id);
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

    } //end set_spinner_repeat_cnt_ClickListener

    /**
     * The close icon keeps the edits like the set button: it hands the array to the form before
     * dismissing.
     */
    public void set_menu_99_02_ClickListener(ImageButton list_close_btn) {
        list_close_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                set_timer_set();
                dismiss();
            }
        });
    }//end set_menu_99_02_ClickListener

    public void  set_timer_remind_ClickListener(Button timer_remind_btn) {
        timer_remind_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Snooze: moves the reminder to now plus the chosen interval, saves the row and
                // re-arms the alert receiver.
                if(task_timer_data_ary != null){
                    String remind_date       = task_timer_data_ary[4];
                    // Slots 5 to 9 must all hold integer strings here, or parseInt throws
                    // NumberFormatException.
                    int     on_off_flg        = Integer.parseInt(task_timer_data_ary[5]);
                    int     set_flg              = Integer.parseInt(task_timer_data_ary[6]);
                    int     vibe_flg           = Integer.parseInt(task_timer_data_ary[7]);
                    int     repeat_timer     = Integer.parseInt(task_timer_data_ary[8]);
                    int     repeat_timer_cnt = Integer.parseInt(task_timer_data_ary[9]);
                    // Indices become their labels' values: [8] of "1" gives 5 minutes and [9] of
                    // "0" gives a count of 1.
                    repeat_timer = Integer.parseInt(spinner_repeat_time_items[repeat_timer]);
                    repeat_timer_cnt = Integer.parseInt(spinner_repeat_cnt_items[repeat_timer_cnt]);

                    //再アラーム日時の読み込み
                    SimpleDateFormat dformat = new SimpleDateFormat("yyyy/MM/dd HH:mm");
                    Date s_Date = new Date();
                    try {
                        // Now comes from getNowDate parsed as yyyy/MM/dd HH:mm, which keeps no
                        // seconds; if parsing fails, the moment taken by new Date() is used
                        // instead.
                        s_Date = dformat.parse(commonHelper.getNowDate());
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    Calendar cal = Calendar.getInstance();
                    cal.setTime(s_Date);
                    // Calendar.add carries across hours and days: 23:58 plus 5 minutes gives 00:03
                    // on the following day.
                    cal.add(Calendar.MINUTE,repeat_timer);
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm");
                    String s_date = sdf.format(cal.getTime());          //　計算後の日付けをs_dateに取得

                    // Only [4] moves; [2] keeps the chosen date-time.
                    task_timer_data_ary[4] = s_date;
                    task_timer_data_ary[6] = String.valueOf(0);
                    // A looked-up count of zero or less switches the reminder off in the row
                    // before it is saved.
                    if(repeat_timer_cnt <= 0){
                        task_timer_data_ary[5] = String.valueOf(0);
                    }
                    // The row goes to saveData_task_timer before the form is updated and the
                    // receiver is cancelled and set again, in that order.
                    databaseHelper.saveData_task_timer(getContext(), 0, task_timer_data_ary);
                    if(MainActivity.Fragment_task_form != null){
                        MainActivity.Fragment_task_form.set_remind_data(task_timer_data_ary);
                    }
                    commonHelper.cancel_AlertReceiver(getContext());
                    commonHelper.set_AlertReceiver(getContext());

                    dismiss();
                }
            }
        });
    } //end set_timer_remind_ClickListener

    public void  set_timer_reset_ClickListener(Button timer_reset_btn) {
        timer_reset_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reset turns the reminder off: [5] and [6] become 0, the row is saved, then the
                // form and alert receiver are updated as in snooze.
                if(task_timer_data_ary != null){
                    task_timer_data_ary[5] = String.valueOf(0);
                    task_timer_data_ary[6] = String.valueOf(0);
                    databaseHelper.saveData_task_timer(getContext(),0, task_timer_data_ary);
                    if(switch_on_off != null){
                        // The switch listener is registered by now, so this also runs
                        // onCheckedChanged, which writes "0" to [5] again.
                        switch_on_off.setChecked(false);
                        remind_flg_img.setImageResource(R.drawable.ic_notifications_off_black_50dp);
                    }
                    if(MainActivity.Fragment_task_form != null) {
                        MainActivity.Fragment_task_form.set_remind_data(task_timer_data_ary);
                    }
                    commonHelper.cancel_AlertReceiver(getContext());
                    commonHelper.set_AlertReceiver(getContext());
                    dismiss();
                }
            }
        });
    } //end set_timer_reset_ClickListener

    public void  set_timer_set_ClickListener(Button timer_set_btn) {
        timer_set_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                set_timer_set();
                dismiss();
            }
        });
    } //end set_timer_set_ClickListener

    /**
     * Stamps the task id into [1] and clears [6], then passes the array to the form's
     * set_remind_data; nothing goes to DatabaseHelper here, so with no form open the edits stay in
     * this dialog only.
     */
    public void  set_timer_set() {
        task_timer_data_ary[1] = String.valueOf(tid);
        task_timer_data_ary[6] = String.valueOf(0);
        if(MainActivity.Fragment_task_form != null) {
            MainActivity.Fragment_task_form.set_remind_data(task_timer_data_ary);
        }
    }

    public void  set_add_task_date_ClickListener(TextView add_task_date) {
        add_task_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DatePickerDialog.OnDateSetListener mDateSetListener =
                        new DatePickerDialog.OnDateSetListener(){
                            @Override
                            public void onDateSet(DatePicker view, int year,
                                                  int month, int dayOfMonth) {
                                // Picker months are 0-based, so 1 is added: month 0 becomes 1 in
                                // the year/month/day string given to date_fchg.
                                String changeCon = year + "/" + (month + 1) + "/" + dayOfMonth;
                                String set_date = commonHelper.date_fchg(changeCon);
                                add_task_date.setText(set_date);
                                al_s_date_yyyymmdd = set_date;
                                // The new date is combined with the time currently shown, and
                                // written to slots 2 and 4 and cl_date. It is also written to the
                                // form's field and its task_data_ary[3], if the form has them.
                                String aldate_tmp = al_s_date_yyyymmdd + " " + al_s_date_hhmm;
                                task_timer_data_ary[2] = aldate_tmp;
                                task_timer_data_ary[4] = aldate_tmp;
                                cl_date = aldate_tmp;
                                if(MainActivity.Fragment_task_form != null)
                                {
                                    if(MainActivity.Fragment_task_form.add_task_date != null ) {
                                        MainActivity.Fragment_task_form.add_task_date.setText(set_date);
                                        if(MainActivity.Fragment_task_form.task_data_ary != null ) {
                                            MainActivity.Fragment_task_form.task_data_ary[3] = aldate_tmp;
                                        }
                                    }
                                }
                            }
                        };

                //DatePickerDialogの生成
                if(task_data_ary[8] !=null&&!task_data_ary[8].equals("")){
                    // The task color theme is set just before the picker is built, and the option
                    // theme is restored just after it is shown.
                    getContext().setTheme(commonHelper.get_theme_id(Integer.parseInt(task_data_ary[8])));
                }
                DatePickerDialog dpicker = null;
                // cl_date is filled from task_data_ary[3] only while it is empty, then reused on
                // later opens; a picked date replaces it. The picker month is converted back to
                // 0-based.
                if((cl_date == null || cl_date.equals("")) && task_data_ary != null && task_data_ary[3] != null && !task_data_ary[3].equals("")){
                    cl_date = task_data_ary[3];
                }
                if(cl_date != null && !cl_date.equals(""))
                {
                    String[] cl_date_ary =  cl_date.split(" ",-1);
                    // ex_date's first three parts are parsed as year, month and day.
                    String[] aldate_d =  commonHelper.ex_date(cl_date_ary[0]);
                    int set_year     = Integer.parseInt(aldate_d[0]);
                    int set_month = Integer.parseInt(aldate_d[1]);
                    int set_day        = Integer.parseInt(aldate_d[2]);

                    dpicker = new DatePickerDialog(getContext(),mDateSetListener, set_year, set_month - 1, set_day);
                }
                else{
                    // With no stored date, the picker opens on today.
                    final Calendar c = Calendar.getInstance();
                    dpicker = new DatePickerDialog(getContext(),
                            mDateSetListener,
                            c.get(Calendar.YEAR),
                            c.get(Calendar.MONTH),
                            c.get(Calendar.DATE));

                }
                dpicker.show();
                // option_ary[3] must be an integer string here.
                getContext().setTheme(commonHelper.get_theme_id(Integer.parseInt(option_ary[3])));
            }
        });
    }

    public void  set_add_task_time_ClickListener(TextView add_task_time) {
        add_task_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //リスナーを登録
                TimePickerDialog.OnTimeSetListener mTimeSetListener =
                        new TimePickerDialog.OnTimeSetListener() {
                            @Override
                            public void onTimeSet(TimePicker view,
                                                  int hourOfDay, int minute) {
                                // The picker is in 24-hour mode, so hourOfDay is 0–23; 9 and 5
                                // give "9:5" for time_fchg to format.
                                String cl_time_tmp = hourOfDay + ":" + minute;
                                String time_disp = commonHelper.time_fchg(cl_time_tmp);
                                add_task_time.setText(time_disp);
                                al_s_date_hhmm = time_disp;
                                // Rebuilds "date time" from the shown date and the new time and
                                // writes it to slots 2 and 4; unlike the date listener, it leaves
                                // cl_date as it is.
                                String aldate_tmp = al_s_date_yyyymmdd + " " + al_s_date_hhmm;
                                task_timer_data_ary[2] = aldate_tmp;
                                task_timer_data_ary[4] = aldate_tmp;

                                if(MainActivity.Fragment_task_form != null)
                                {
                                    // The form's time text and task_data_ary[3] change at once,
                                    // before set or cancel is pressed.
                                    if(MainActivity.Fragment_task_form.add_task_time != null ) {
                                        MainActivity.Fragment_task_form.add_task_time.setText(time_disp);
                                        if(MainActivity.Fragment_task_form.task_data_ary != null ) {
                                            MainActivity.Fragment_task_form.task_data_ary[3] = aldate_tmp;
                                        }
                                    }
                                }
                            }
                        };

                //TimePickerDialogの生成
                TimePickerDialog timeDialog = null;
                if(task_data_ary[8] !=null&&!task_data_ary[8].equals("")){
                    getContext().setTheme(commonHelper.get_theme_id(Integer.parseInt(task_data_ary[8])));
                }

                // Opens at the hour and minute parsed from the time part of task_data_ary[3], or
                // at the current time when it is empty; the last argument selects 24-hour mode.
                if(task_data_ary[3] != null && !task_data_ary[3].equals("")){
                    String aldate_tmp = task_data_ary[3];
                    String[] aldate_tmp_ary =  aldate_tmp.split(" ",-1);
                    String[] aldate_t =  commonHelper.ex_time(aldate_tmp_ary[1]);

                    int set_hour        = Integer.parseInt(aldate_t[0]);
                    int set_min        = Integer.parseInt(aldate_t[1]);

                    timeDialog = new TimePickerDialog(getContext(),
                            mTimeSetListener, set_hour, set_min, true);
                }
                else{
                    final Calendar c = Calendar.getInstance();
                    timeDialog = new TimePickerDialog(getContext(),
                            mTimeSetListener,
                            c.get(Calendar.HOUR_OF_DAY),
                            c.get(Calendar.MINUTE),
                            true);
                }
                timeDialog.show();
                getContext().setTheme(commonHelper.get_theme_id(Integer.parseInt(option_ary[3])));
            }
        });
    }

    public void  set_timer_cancel_ClickListener(Button timer_cancel_btn) {
        timer_cancel_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only dismisses: the array is not passed on, though date and time picks have
                // already reached the form.
                dismiss();
            }
        });
    } //end set_timer_cancel_ClickListener

    /**
     * Linear search returning the first index whose label equals item, or 0 when item is null or
     * absent, so an unknown label reads as the first entry; "10" in the time list returns 2.
     */
    public int get_spinner_id(String[] spinner_items, String item)
    {
        int retuen_spinner_id = 0;
        if(item != null){
            for(int i = 0;i < spinner_items.length; i++){
                if(spinner_items[i].equals(item)){
                    retuen_spinner_id = i;
                    // Setting i to the length ends the loop at the first match.
                    i = spinner_items.length;
                }
            }
        }

        return retuen_spinner_id;
    } //end get_spinner_id



}
