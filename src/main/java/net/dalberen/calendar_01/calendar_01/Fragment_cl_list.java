/*
 * Shows a day-by-day agenda of tasks in a list of 1098 rows, where row 366 is today and each other
 * row is that many days before or after it. onCreateView reads the tasks once for the selected
 * category, builds the row adapter, wires the jump links, the add and mode buttons and the
 * category spinner, and then scrolls to the start row. Binding a row finds the tasks that start on
 * that day, colors the row, and rebuilds a header with the year/month range of rows drawn since
 * the last scroll began. Jumps, the mode button and a category change do not update this view in
 * place; each asks MainActivity to rebuild the calendar fragment.
 */
package net.dalberen.calendar_01.calendar_01;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Fragment_cl_list extends Fragment {
    Spinner set_ctg_nm_cl;
    LinearLayout  set_ctg_nm_cl_ll;
    ImageView sel_cl_ctg_icon;
    ImageButton task_cl_add_icon,task_cl_list_icon;
    TextView cl_data_ym;
    TableLayout menu_tbl;
    LinearLayout task_cl_menu_icon;
    TableRow cl_data_ym_tbl,cl_data_add_tbr;
    DatabaseHelper DatabaseHelper;
    int ScrollView01_height=0;
    int data_add_tbl_height=0;
    /**
     * Number of rows in the list, 3 × 366. With today at index 366, the rows cover 366 days before
     * today and day offsets 0 to 731 from today.
     */
    int task_date_ary_cnt =366*3;
    /**
     * Index of today's row. The row at position p shows the day p - 366, so position 373 is seven
     * days ahead.
     */
    int list_disp_s_pos = 366;
    /**
     * Row to scroll to when the view is built. The jump links move it and clamp it.
     */
    int list_disp_pos = list_disp_s_pos;
    /**
     * list_ctgid is the category filter, where 0 means all categories. list_ctgid_pre is the value
     * last applied, which the spinner compares against to decide whether to reload.
     */
    int list_ctgid=0,list_ctgid_pre=0;
    /**
     * Day offsets for the one-month jump links. They are computed once from cl_date when the view
     * is created.
     */
    int next_month_date=0, pre_month_date=0;
    /**
     * Number of filled entries at the front of cl_date_ary.
     */
    int cl_date_ary_cnt=0;
    /**
     * Date passed to MainActivity on jumps and category changes. When it is non-empty at creation,
     * it shifts the start row.
     */
    String cl_date="";
    String color_flg="0";
    String set_cl_data_ym="",mm_pre="";
    String task_date_ary[] = new String[task_date_ary_cnt];
    /**
     * Distinct yyyy/mm values of the rows bound since the last scroll started. They feed the
     * header text.
     */
    String cl_date_ary[] = new String[task_date_ary_cnt];
    String[] option_ary=null;
    Context mContext;
    TextView add_date_01,add_date_02,add_date_03,add_date_04,add_date_05;
    ListView listView;
    MainActivity MainActivity;
    common common=new common();
    set_option set_option=new set_option();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContext = this.getContext();
        MainActivity = (MainActivity) getContext();
        option_ary = set_option.get_option(mContext);
        // option_ary[3] is the color setting. A value of "5" selects the black palette in every
        // color branch of getView.
        color_flg=option_ary[3];

        View convertView = inflater.inflate(R.layout.fragment_cl_list, container, false);

        listView = (ListView)convertView.findViewById(R.id.listView1);
        DatabaseHelper = new DatabaseHelper(getContext());
        // Tasks are read once here for the current filter, so rows show this snapshot. A category
        // change reloads the fragment to read them again.
        String[][] sel_task_data_ary = DatabaseHelper.readData_task(0, 0, list_ctgid);
        MainActivity callActivity = (MainActivity) getContext();

        TableRow cl_data_add_tbr = (TableRow)convertView.findViewById(R.id.cl_data_add_tbr);
        add_date_01 = (TextView)convertView.findViewById(R.id.add_date_01);
        add_date_02 = (TextView)convertView.findViewById(R.id.add_date_02);
        add_date_03 = (TextView)convertView.findViewById(R.id.add_date_03);
        add_date_04 = (TextView)convertView.findViewById(R.id.add_date_04);
        add_date_05 = (TextView)convertView.findViewById(R.id.add_date_05);
        task_cl_add_icon = (ImageButton)convertView.findViewById(R.id.task_cl_add_icon);
        set_ctg_nm_cl_ll = (LinearLayout) convertView.findViewById(R.id.set_ctg_nm_cl_ll);
        task_cl_list_icon = (ImageButton)convertView.findViewById(R.id.task_cl_list_icon);
        set_ctg_nm_cl = (Spinner) convertView.findViewById(R.id.set_ctg_nm_cl);
        sel_cl_ctg_icon =(ImageView)convertView.findViewById(R.id.sel_cl_ctg_icon);
        cl_data_ym_tbl = (TableRow)convertView.findViewById(R.id.cl_data_ym_tbl);
        cl_data_ym = (TextView) convertView.findViewById(R.id.cl_data_ym);

        //日付補正
        next_month_date = common.get_next_month(cl_date,1);
        pre_month_date = common.get_next_month(cl_date,-1);
        // The five date links jump back a month, back a week, to today, forward a week and forward
        // a month.
        set_add_date_ClickListener(add_date_01,pre_month_date);
        set_add_date_ClickListener(add_date_02,-7);
        set_add_date_ClickListener(add_date_03,0);
        set_add_date_ClickListener(add_date_04,7);
        set_add_date_ClickListener(add_date_05,next_month_date);

        // Set before the spinner is wired, so that its selection callback for the category already
        // stored finds no change and does not reload.
        list_ctgid_pre = list_ctgid;
        set_task_cl_add_icon_ClickListener(task_cl_add_icon);
        set_task_cl_list_icon_ClickListener(task_cl_list_icon);
        set_ctg_nm_cl_ClickListener();

        if ( cl_date == null || cl_date.equals("") )
        { }
        else
        {
            // diff_date's day count moves the start row away from today. For example, 10 gives row
            // 376.
            int diff_cnt = common.diff_date("",cl_date);
            list_disp_pos += diff_cnt;
        }
        // Only the size of this list matters. getView works out each row's date from its position,
        // not from these strings.
        List<String> list = new ArrayList<>();
        for (int i = 0; i < task_date_ary.length; i++) {
            list.add(String.valueOf(i));
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                this.getActivity(),
                R.layout.fragment_cl_list_item, list
        ){
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // ListView hands back used rows, so every view set below must be reset for the new
                // day.
                View v = convertView;

                if (null == v)
                {
                    LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    v = inflater.inflate(R.layout.fragment_cl_list_item, null);
                }
                LinearLayout mm_separate=(LinearLayout) v.findViewById(R.id.mm_separate);
                TextView task_cl_list_date = (TextView)v.findViewById(R.id.task_cl_list_date);
                TextView task_cl_list_date_week = (TextView)v.findViewById(R.id.task_cl_list_date_week);
                TextView task_cl_list_task = (TextView)v.findViewById(R.id.task_cl_list_task);
                LinearLayout task_cl_list_ll = (LinearLayout) v.findViewById(R.id.task_cl_list_ll);
                LinearLayout task_cl_list_ll2 = (LinearLayout) v.findViewById(R.id.task_cl_list_ll2);
                LinearLayout task_cl_ll = (LinearLayout) v.findViewById(R.id.task_cl_ll);
                TableRow task_cl_list_tr = (TableRow) v.findViewById(R.id.task_cl_list_tr);

                //初期化
                task_cl_ll.setOrientation(LinearLayout.HORIZONTAL);
                // Removes the task boxes left from the day this row showed before it was reused.
                task_cl_ll.removeAllViews();
                String  task_date ="";
                String mm,dd;
                String[] splitStr;
                int task_cnt=0;
                int cl_tasl_flg=0;

                // The row's date in yyyy/mm/dd form with line breaks removed. This is the form
                // compared with task start dates and split below.
                final String f_cl_date = common.get_cl_date(position - list_disp_s_pos).replace("\n","");
                // A color resource id for the row's weekday. A white weekday color is replaced
                // further down.
                int wk_color_pos = common.get_week_color(getContext(), position - list_disp_s_pos);

                // Each bind scans every task, so the work grows with the number of tasks times the
                // rows drawn.
                for (int i = 0; i < sel_task_data_ary.length; i++) {
                    task_date = sel_task_data_ary[i][3];        //開始日時 年月日時分

                    if (task_date == null || task_date.equals("")) {
                    } else {
                        // Column 3 holds the start date and time. The text before the first space
                        // is the date, so "yyyy/mm/dd hh:mm" becomes "yyyy/mm/dd". Tasks with an
                        // empty start never match.
                        splitStr = task_date.split(" ",-1);
                        task_date = splitStr[0];            //開始日時 年月日

                        if ( f_cl_date.equals(task_date))
                        {
                            LinearLayout task_cl_ll2 = new LinearLayout(getContext());
                            task_cl_ll2.setOrientation(LinearLayout.VERTICAL);
                            task_cl_ll2.removeAllViews();          // 1.全削除
                            task_cl_ll2.removeViews(0, 0);     // 2.指定index から指定された数分だけ削除

                            TextView task_cl_list_task_title_tv = new TextView(getContext());
                            task_cl_list_task_title_tv.setTextSize(18);
                            // Each task box is 250 px wide. The boxes sit side by side because
                            // task_cl_ll is horizontal.
                            LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(250, ViewGroup.LayoutParams.WRAP_CONTENT);
                            lParams.setMargins(3, 0, 3, 0);
                            task_cl_list_task_title_tv.setLayoutParams(lParams);
                            task_cl_list_task_title_tv.setPadding(3, 0, 3, 0);
                            // Column 10 fills the one-line title and column 11 the two-line text
                            // below it. Column 8 supplies the color key.
                            task_cl_list_task_title_tv.setText(sel_task_data_ary[i][10]);
                            task_cl_list_task_title_tv.setLines(1);                         //文字列が長い場合に複数行表示させる場合の行数（1：一行だけ表示）
                            task_cl_list_task_title_tv.setEllipsize(TextUtils.TruncateAt.END);    //末尾を省略

                            TextView task_cl_list_task_etc_tv = new TextView(getContext());
                            task_cl_list_task_etc_tv.setTextSize(18);
                            LinearLayout.LayoutParams lParams_etc = new LinearLayout.LayoutParams(250, ViewGroup.LayoutParams.WRAP_CONTENT);
                            lParams_etc.setMargins(3, 0, 3, 0);
                            task_cl_list_task_etc_tv.setLayoutParams(lParams_etc);
                            task_cl_list_task_etc_tv.setPadding(3, 0, 3, 0);
                            task_cl_list_task_etc_tv.setText(sel_task_data_ary[i][11]);
                            task_cl_list_task_etc_tv.setLines(2);                         //文字列が長い場合に複数行表示させる場合の行数（2：二行まで表示）
                            task_cl_list_task_etc_tv.setEllipsize(TextUtils.TruncateAt.END);    //末尾を省略

                            String list_color = sel_task_data_ary[i][8];
                            // set_color changes shared fields on common. The three color reads
                            // below must follow it directly, before anything else calls set_color.
                            common.set_color(list_color);

                            int text_color = ContextCompat.getColor(mContext, common.color_text);                                       //タスク一覧（タスク）テキスト色
                            int ll_color = ContextCompat.getColor(mContext, common.tab_sel_off);                                       //タスク一覧（タイトル）背景色
                            int ll2_color = ContextCompat.getColor(mContext, common.color_edittext_bg);                                //タスク一覧（その他）背景色

                            task_cl_list_task_title_tv.setTextColor(text_color);
                            task_cl_list_task_title_tv.setBackgroundColor(ll_color);
                            task_cl_list_task_etc_tv.setTextColor(text_color);
                            task_cl_list_task_etc_tv.setBackgroundColor(ll2_color);
                            task_cl_ll2.addView(task_cl_list_task_title_tv);
                            task_cl_ll2.addView(task_cl_list_task_etc_tv);

                            task_cl_ll.addView(task_cl_ll2);

                            // Copy of the loop index for the listener, so a tap opens this task's
                            // data row and not the last index.
                            final int i_tmp=i;
                            task_cl_ll2.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    callActivity.call_task_form(0, "", sel_task_data_ary[i_tmp],0);
                                }
                            });

                            // task_cnt feeds the count label. cl_tasl_flg decides below whether
                            // the whole row stays clickable.
                            task_cnt++;
                            cl_tasl_flg=1;
                        }
                    }
                }

                //yyyy/mm/ddから年月日を切り出し
                splitStr = f_cl_date.split("/",-1);
                // Relies on the yyyy/mm/dd form; parts 1 and 2 give the "mm/dd" label.
                mm = splitStr[1];
                dd = splitStr[2];
                mm =  mm + "/" + dd;

                LinearLayout task_cl_ll_tmp = new LinearLayout(getContext());
                // The month separator is shown only on the first day of a month. An empty day part
                // leaves whatever visibility the reused row already had.
                if (dd == null || dd.equals(""))
                { }
                else if ( dd.equals("01"))
                {
                    mm_separate.setVisibility(View.VISIBLE);
                }
                else
                {
                    mm_separate.setVisibility(View.GONE);
                }

                mm_pre = splitStr[1];

                // The whole row opens the day's task list only when the day has no tasks.
                // Otherwise taps go to the individual task boxes, which open the task form, and a
                // recycled row drops the listener it had for another day.
                if ( cl_tasl_flg==0)
                {
                    task_cl_list_tr.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            callActivity.call_task_list(f_cl_date);
                        }
                    });
                } else {
                    task_cl_list_tr.setOnClickListener(null);
                }

                // The date area always opens the day's task list, even when the day has tasks.
                task_cl_list_ll.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        callActivity.call_task_list(f_cl_date);
                    }
                });
                String tasl_stg = "";
                // For example, two matching tasks give "2 " followed by the add_task_cl_tasks
                // string. With no tasks the label is hidden.
                if ( task_cnt > 0)
                {
                    task_cl_list_task.setVisibility(View.VISIBLE);
                    tasl_stg = String.valueOf(task_cnt)+" " + getString(R.string.add_task_cl_tasks);
                }else
                {
                    task_cl_list_task.setVisibility(View.GONE);
                    tasl_stg = "";
                }
                String task_week_sting="";
                if ( f_cl_date == null || f_cl_date.equals(""))
                { }
                else
                {
                    task_week_sting =  common.get_week_st(mContext, f_cl_date) ;                //曜日取得
                }

                task_cl_list_date.setText(mm);
                task_cl_list_date_week.setText(task_week_sting);
                task_cl_list_task.setText(tasl_stg);

                // The task colors above left common set to the last task's color. It is reset to
                // the app color setting before tab_sel_on is read.
                common.set_color(color_flg);
                // Starts from the weekday color. Only the white weekday color is swapped, and the
                // swap depends on the color setting.
                int wk_color = wk_color_pos;

                if (wk_color_pos == R.color.wg_cl_day_whi)                          //白色の曜日色の場合は背景色を差し替え
                {
                    if ( option_ary[3].equals("5"))
                    {
                        wk_color = R.color.cl_cell_blk_off;                         //ダークモード黒カレンダーの場合
                    }
                    else
                    {
                        wk_color = common.tab_sel_on;                             //通常モードの場合
                    }
                }
                task_cl_list_ll.setBackgroundColor(ContextCompat.getColor(mContext, wk_color));

                // Today's row gets the "now" cell color. Every other row gets the normal cell
                // color for the palette.
                if ( position == list_disp_s_pos)                                        ///当日の色をココで指定(list_disp_s_pos＝当日)
                {
                    if ( option_ary[3].equals("5"))
                    {
                        task_cl_list_ll2.setBackgroundColor(ContextCompat.getColor(mContext, R.color.cl_cell_now_blk));        //ダークモード黒カレンダー
                        task_cl_list_tr.setBackgroundColor(ContextCompat.getColor(mContext, R.color.cl_cell_now_blk));        //ダークモード黒カレンダー
                    }
                    else
                    {
                        task_cl_list_ll2.setBackgroundColor(ContextCompat.getColor(mContext, R.color.cl_cell_now));            //通常カレンダー
                        task_cl_list_tr.setBackgroundColor(ContextCompat.getColor(mContext, R.color.cl_cell_now));            //通常カレンダー
                    }
                }else {
                    if ( option_ary[3].equals("5"))
                    {
                        task_cl_list_ll2.setBackgroundColor(ContextCompat.getColor(mContext, R.color.cl_cell_blk_on));
                        task_cl_list_tr.setBackgroundColor(ContextCompat.getColor(mContext, R.color.cl_cell_blk_on));
                    }
                    else
                    {
                        task_cl_list_ll2.setBackgroundColor(ContextCompat.getColor(mContext, R.color.cl_cell_on));
                        task_cl_list_tr.setBackgroundColor(ContextCompat.getColor(mContext, R.color.cl_cell_on));

                    }
                }
                if ( f_cl_date == null || f_cl_date.equals(""))
                { }
                else {
                    // The year/month key of this row, for example "yyyy/mm".
                    String f_cl_date_ym = splitStr[0] + "/" + splitStr[1];
                    boolean hit_flg=false;
                    //表示中の年月が登録済みか確認
                    for (int i=0; i < cl_date_ary_cnt; i++) {
                                if ( cl_date_ary[i] == null || cl_date_ary[i].equals("")){
                                } else {
                            if ( cl_date_ary[i].equals(f_cl_date_ym)) {
                                i = cl_date_ary_cnt;
                                hit_flg=true;
                            }
                        }
                    }
                    if ( hit_flg==false)
                    {
                        // Appends a new month. Entries are distinct months, so the count stays far
                        // below the array size.
                        cl_date_ary[cl_date_ary_cnt]=f_cl_date_ym;
                        cl_date_ary_cnt +=1;

                    }

                    set_cl_data_ym="";
                    if ( cl_date_ary==null || cl_date_ary_cnt <=1)
                    { }
                    else
                    {
                        // With zero-padded yyyy/mm strings, string order is calendar order.
                        Arrays.sort(cl_date_ary,0,cl_date_ary_cnt
                        );;
                    }
                    String pre_date="";
                    // Each non-empty entry overwrites set_cl_data_ym, so it ends as the last two
                    // months joined by an arrow, or as the only month. For sorted months M1 < M2 <
                    // M3, the result is "M2 → M3".
                    for (int i = 0;  i < cl_date_ary_cnt; i++)
                    {
                        if ( cl_date_ary[i] == null || cl_date_ary[i].equals(""))
                        {   }
                        else {
                            String cur_date = cl_date_ary[i];
                            if (pre_date == null || pre_date.equals("")) {
                                set_cl_data_ym = cur_date;
                            } else {
                                set_cl_data_ym = pre_date + " " + "\u2192" + " " + cur_date;
                            }
                            pre_date = cur_date;
                        }
                    }
                    cl_data_ym.setText(set_cl_data_ym);
                }

                return v;
            }
        };

        // Tapping a whole row does nothing here. Taps are handled by the listeners set in getView.
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // A touch scroll or a fling clears the recorded months, so the header is rebuilt
                // only from rows bound during this scroll. Idle keeps them.
                switch(scrollState){
                    case ListView.OnScrollListener.SCROLL_STATE_FLING:       //慣性でスクロールしている状態
                        cl_date_ary = null;
                        cl_date_ary = new String[task_date_ary_cnt];
                        cl_date_ary_cnt = 0;
                        ;
                        break;
                    case ListView.OnScrollListener.SCROLL_STATE_IDLE:        //停止している状態
                        ;
                        break;
                    case ListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:    //タッチでスクロールしている状態
                        cl_date_ary = null;
                        cl_date_ary = new String[task_date_ary_cnt];
                        cl_date_ary_cnt = 0;
                        ;
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });

        // Scrolls so the start row, today or the day shifted by cl_date, is the first shown.
        listView.setSelection(list_disp_pos);

        return convertView;
    }

    /**
     * The add button opens the task form with no task row.
     */
    public void set_task_cl_add_icon_ClickListener(ImageButton task_cl_add_icon)
    {
        task_cl_add_icon.setOnClickListener(new ImageButton.OnClickListener() {
            public void onClick(View v) {
                MainActivity.call_task_form(0, "", null,0);
            }
        });
    }
    public void set_task_cl_list_icon_ClickListener(ImageButton task_cl_list_icon)
    {
        task_cl_list_icon.setOnClickListener(new ImageButton.OnClickListener() {
            public void onClick(View v) {
                // Flips the mode between 0 and 1, then rebuilds the calendar fragment in that
                // mode.
                MainActivity.cl_list_mode_flg=MainActivity.cl_list_mode_flg +1;
                if ( MainActivity.cl_list_mode_flg > 1){
                    MainActivity.cl_list_mode_flg =0;
                }
                MainActivity.call_Fragment_cl(MainActivity.cl_list_mode_flg,0,"");
            }
        });
    }
    public void set_ctg_nm_cl_ClickListener()
    {
        // Fills the category spinner from the category table and wires the selection handling that
        // filters the list.
        DatabaseHelper DatabaseHelper = new DatabaseHelper(getContext());
        List<String> spinnerArray = new ArrayList<String>();
        // Column 0 holds the category id and column 3 its name. Nameless categories are skipped in
        // both lists, so ctgidArray.get(k) is the id shown at spinner index k + 1.
        final String[][] ctg_nm_ary = DatabaseHelper.readData_ctg_mst(0);
        spinnerArray.add(getString(R.string.ctg_nm_all));
        final List<String> ctgidArray = new ArrayList<String>();
        int sel = 0;
        for (int i=0; i < ctg_nm_ary.length;i++)
        {
            String ctg_nm = ctg_nm_ary[i][3];
            if ( ctg_nm == null || ctg_nm.equals("")) { }
            else {
                spinnerArray.add(ctg_nm);
                ctgidArray.add(ctg_nm_ary[i][0]);
                // sel stays 0 ("all") when the stored id matches no named category. The selection
                // callback then yields 0, which reloads without a filter if the stored id was not
                // already 0.
                if (ctg_nm_ary[i][0].equals(String.valueOf(list_ctgid))) { sel = spinnerArray.size() - 1; }
            }
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                getContext(), R.layout.spinner_item_02, spinnerArray );
        set_ctg_nm_cl.setAdapter(adapter);

        // The spinner shows the entry of the stored category id. Index 0 is the "all
        // categories" entry.
        set_ctg_nm_cl.setSelection(sel);
        set_ctg_nm_cl.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            //アイテムが選択された時
            @Override
            public void onItemSelected(AdapterView parent, View view, int position, long id) {
                // Spinner index 0 is "all", so the shifted position indexes ctgidArray, the ids of
                // the named categories shown. A value of -1 means no category filter, stored as id 0.
                position = position - 1;
                //選択されたアイテム情報
                if (position < 0) {
                    list_ctgid = 0;
                } else {
                    list_ctgid = Integer.parseInt(ctgidArray.get(position));
                }
                // Sets the index that was just picked, so the spinner shows the same entry.
                set_ctg_nm_cl.setSelection(position + 1);

                // The animated icon is shown only while a single category is selected.
                if ( position + 1 == 0){
                    sel_cl_ctg_icon.setVisibility(View.GONE);
                }else {
                    sel_cl_ctg_icon.setVisibility(View.VISIBLE);
                    sel_cl_ctg_icon.setBackgroundResource(R.drawable.sel_ctg_icon_anima);
                    AnimationDrawable frameAnimation = (AnimationDrawable) sel_cl_ctg_icon.getBackground();
                    frameAnimation.start();
                }

                // The fragment is reloaded in mode 1 only when the id actually changed.
                // MainActivity keeps the new filter for the rebuilt fragment.
                if (list_ctgid_pre == list_ctgid) { } else {
                    MainActivity.list_ctgid = list_ctgid;
                    MainActivity.call_Fragment_cl(1,0, cl_date);
                }
                list_ctgid_pre = list_ctgid;
            }

            //アイテムが選択されなかった
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

    }
    /**
     * add_date is a day offset from the current row, where 0 means return to today. The listener
     * captures the value passed in.
     */
    public void set_add_date_ClickListener(TextView tv, int add_date)
    {
        tv.setOnClickListener(new TextView.OnClickListener() {
            public void onClick(View v) {

                if ( add_date == 0)
                {
                    list_disp_pos = list_disp_s_pos;
                }else
                {
                    list_disp_pos += add_date;
                }
                // Keeps the row in range. Anything below 1 becomes 0, and anything above 1098
                // becomes 1098. For example, pressing -7 at row 3 gives -4, which becomes 0.
                if ( list_disp_pos < 1) {
                    list_disp_pos = 0;
                }else if ( list_disp_pos > task_date_ary_cnt)
                {
                    list_disp_pos = task_date_ary_cnt;
                }

                // The date of the new row, relative to today. For example, row 373 gives
                // get_cl_date(7).
                cl_date = common.get_cl_date(list_disp_pos-list_disp_s_pos);

                //再描画
                MainActivity callActivity = (MainActivity) getContext();
                // The fragment is rebuilt in mode 0 around cl_date instead of scrolling this list
                // in place.
                callActivity.call_Fragment_cl(0,0, cl_date);
            }
        });
    }

}
