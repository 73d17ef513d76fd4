/*
 * Supplies the day cells of a month grid. Dates come from cl_DateManager.getDays, and each getView
 * builds a new cell sized from the parent's size and the week count. It colours the cell by month,
 * today and theme, colours the day number for weekends and holidays, and adds up to eight
 * one-letter task chips. The caller must set now_date, holiday_ary and sel_task_data_ary before
 * the grid draws, and sel_task_data_ary must not be null. Clicks open the task list or a new-task
 * form through MainActivity, which must be the context. nextMonth and prevMonth move the date
 * manager and refresh the grid.
 */
package net.dalberen.calendar_01.calendar_01;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class cl_Adapter extends BaseAdapter {

    private List<Date> dateArray = new ArrayList<Date>();
    private Context mContext;
    private cl_DateManager mDateManager;
    private LayoutInflater mLayoutInflater;
    /**
     * Today's date as "yyyy/MM/dd"; while it is empty, no cell gets today's colour.
     */
    String now_date = "";

    set_option set_option = new set_option();
    common common = new common();
    /**
     * Holiday rows whose column 0 holds a "yyyy/MM/dd" date; null means no holiday colouring.
     */
    String[][] holiday_ary;
    /**
     * Task rows: column 3 holds the date followed by a space, column 8 the colour code and column
     * 10 the memo.
     */
    String[][] sel_task_data_ary;

    public cl_Adapter(Context context) {
        mContext = context;
        this.mLayoutInflater = LayoutInflater.from(mContext);
        this.mDateManager = new cl_DateManager();
        this.dateArray = mDateManager.getDays();
    }

    @Override
    public int getCount() {
        return dateArray.size();
    }

    @Override
    public Object getItem(int position) {
        // Items are not exposed; getItem returns null and getItemId returns 0 for every position.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // A new cell is inflated every time and convertView is ignored, so no cell is reused.
        ViewHolder holder = new ViewHolder();

        View wv = mLayoutInflater.inflate(R.layout.cl_cell, null);

        // Options are read once per cell; field 3 equal to "5" selects the dark palette everywhere
        // below.
        String[] option_data = set_option.get_option(mContext);

        holder.cl_con = (LinearLayout) wv.findViewById(R.id.cl_con);
        holder.cl_date = (TextView) wv.findViewById(R.id.cl_date);
        holder.cl_con_in = (LinearLayout) wv.findViewById(R.id.cl_con_in);

        wv.setTag(holder);

        // セルのサイズ指定
        float dp = mContext.getResources().getDisplayMetrics().density;  //デバイスの密度
        int w = (int)dp;
        // w is the density cut to a whole number, about 1dp in pixels, taken off the width and
        // once per week row off the height. Example: density 3 and width 1080 gives 1080/7-3 =
        // 151; height 1500 over 5 weeks gives (1500-15)/5 = 297.
        wv.setLayoutParams(new AbsListView.LayoutParams((parent.getWidth() / 7)-w, ((parent.getHeight()- (w *mDateManager.getWeeks()))/ mDateManager.getWeeks())));

        // 日付表示
        SimpleDateFormat sdf = new SimpleDateFormat("d",Locale.US);
        holder.cl_date.setText(sdf.format(dateArray.get(position)));

        // 当月1日以前/末日以降の日付の背景色を変える
        if (mDateManager.isCurrentMonth(dateArray.get(position))) {
            if(option_data[3].equals("5")){
                wv.setBackgroundColor(ContextCompat.getColor(mContext, R.color.cl_cell_blk_on));
            }else {
                wv.setBackgroundColor(ContextCompat.getColor(mContext, R.color.cl_cell_on));
            }
        } else {
            if(option_data[3].equals("5")){
                wv.setBackgroundColor(ContextCompat.getColor(mContext, R.color.cl_cell_blk_off));
            }else {
                wv.setBackgroundColor(ContextCompat.getColor(mContext, R.color.cl_cell_off));

            }
        }
        // 現在の日付の背景色を変える
        SimpleDateFormat sdf_pdate = new SimpleDateFormat("yyyy/MM/dd");
        final String f_cl_date = sdf_pdate.format(dateArray.get(position));
        // Today's colour is set after the month colour, so it overrides it.
        if (now_date.equals(f_cl_date)) {
            if(option_data[3].equals("5")){
                wv.setBackgroundColor(ContextCompat.getColor(mContext, R.color.cl_cell_now_blk));
            }else {
                wv.setBackgroundColor(ContextCompat.getColor(mContext, R.color.cl_cell_now));
            }
        }

        //// 日付のテキスト色を変える
        // 土日祝祭日のテキスト色を変える
        int dow = mDateManager.getDayOfWeek(dateArray.get(position));
        // Weekdays default to black, Sundays become red and Saturdays blue.
        int textColor =Color.BLACK;

        switch (dow) {
            case Calendar.SUNDAY: textColor = Color.RED;break;
            case Calendar.SATURDAY: textColor = Color.BLUE; break;
            default: break;
        }

        // 祝祭日のテキスト色を変える
        if(holiday_ary!=null) {
            // A holiday match turns the text red; setting hl_cnt to the length ends the loop at
            // the first match.
            for (int hl_cnt = 0; hl_cnt < holiday_ary.length; ++hl_cnt) {
                String wstrHLDate = holiday_ary[hl_cnt][0];
                if (wstrHLDate != null && wstrHLDate.equals(f_cl_date)) {
                    textColor = Color.RED;
                    hl_cnt = holiday_ary.length;  //ループ終了
                }
            }
        }

        //カレンダーセルに設定
        holder.cl_date.setTextColor(textColor);



        ////　タスク有無に応じたチップを表示

        // カウンタ初期化
        int intCon_cnt = 0;
        // intCon_cnt counts all chips for the cell; intChip_cnt is the position within the current
        // row of three.
        int intChip_cnt = 0;
        LinearLayout cont_polygon = null;

        // タスクの件数分チップを作成
        for (int n = 0; n < sel_task_data_ary.length; ++n) {

            // 現在の日付に該当するタスクを表示
            String[] wadate = sel_task_data_ary[n][3].split(" ", -1);  // タスク日付

            if(wadate[0]!=null&&(!wadate[0].equals("") )) {

                if (f_cl_date != null && (!f_cl_date.equals("")) && wadate[0].equals(f_cl_date)) {

                    String cl_memo = sel_task_data_ary[n][10];
                    if (cl_memo != null && (!cl_memo.equals(""))) {

                        TextView chip = new TextView(mContext);
                        chip.setTextSize(11);
                        LinearLayout.LayoutParams con_text_size = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        con_text_size.setMargins(1, 1, 1, 1);
                        chip.setLayoutParams(con_text_size);

                        chip.setPadding(3, 1, 3, 1);

                        cl_memo = common.chr_trim(cl_memo);
                        if (cl_memo != null && (!cl_memo.equals(""))) {
                            // Only the first character of the trimmed memo is shown; if trimming
                            // leaves nothing, a full-width space keeps the chip's size.
                            cl_memo = cl_memo.substring(0, 1);
                        } else {
                            cl_memo = "　";
                        }
                        chip.setText(cl_memo);

                        String wstrColor = sel_task_data_ary[n][8];  //カラーコード
                        // A colour code outside "0" to "5" leaves both colours transparent.
                        int chipTextColor = Color.TRANSPARENT;
                        int chipColor = Color.TRANSPARENT;
                        // A null colour code would throw here; codes "0" to "5" pick matching text
                        // and background colours.
                        if (wstrColor.equals("0")) {
                            chipTextColor = ContextCompat.getColor(mContext, R.color.text_bs);
                            chipColor = ContextCompat.getColor(mContext, R.color.tab_sel_on_bs);
                        } else if (wstrColor.equals("1")) {
                            chipTextColor = ContextCompat.getColor(mContext, R.color.text_ye);
                            chipColor = ContextCompat.getColor(mContext, R.color.tab_sel_on_ye);
                        } else if (wstrColor.equals("2")) {
                            chipTextColor = ContextCompat.getColor(mContext, R.color.text_pi);
                            chipColor = ContextCompat.getColor(mContext, R.color.tab_sel_on_pi);
                        } else if (wstrColor.equals("3")) {
                            chipTextColor = ContextCompat.getColor(mContext, R.color.text_gr);
                            chipColor = ContextCompat.getColor(mContext, R.color.tab_sel_on_gr);
                        } else if (wstrColor.equals("4")) {
                            chipTextColor = ContextCompat.getColor(mContext, R.color.text_bl);
                            chipColor = ContextCompat.getColor(mContext, R.color.tab_sel_on_bl);
                        } else if (wstrColor.equals("5")) {
                            chipTextColor = ContextCompat.getColor(mContext, R.color.text_blk);
                            chipColor = ContextCompat.getColor(mContext, R.color.tab_sel_on_blk);
                        }
                        chip.setTextColor(chipTextColor);

                        GradientDrawable polygon = new GradientDrawable();
                        polygon.setCornerRadius(10);
                        polygon.setColor(chipColor);
                        chip.setBackground(polygon);

                        ++intCon_cnt;
                        // A new row layout starts every three chips. Example: chips 1–3 go in row
                        // 1, 4–6 in row 2, 7–8 in row 3. The ninth is replaced by "…" in row 3 and
                        // the loop stops.
                        if(intChip_cnt>=3) {
                            intChip_cnt = 0;
                        }
                        if(intChip_cnt==0){
                            cont_polygon = new LinearLayout(mContext);
                            LinearLayout.LayoutParams long_text_width = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                            cont_polygon.setLayoutParams(long_text_width);
                            holder.cl_con_in.addView(cont_polygon);
                        }
                        if(intCon_cnt<9) {
                            cont_polygon.addView(chip);
                        }else{
                            chip = new TextView(mContext);
                            chip.setText("…");

                            cont_polygon.addView(chip);
                            // Setting n to the array length ends the task loop after the "…"
                            // marker.
                            n=sel_task_data_ary.length;
                        }
                        ++intChip_cnt;
                    }
                }
            }
        } //ループ



        // The outer cell and its inner chip area get the same click handling.
        holder.cl_con.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                DatabaseHelper helper = new DatabaseHelper(mContext);
                // A result of 1 opens the task list for the date; anything else opens an empty
                // task form for that date.
                int umu_flg=helper.chk_task_date_umu(f_cl_date);
                // Casting fails unless the adapter was created with MainActivity as its context.
                MainActivity activity = (MainActivity) mContext;
                if(umu_flg==1) {
                    activity.call_task_list(f_cl_date);
                }else{
                    activity.call_task_form(0,f_cl_date,null,0);
                }
            }
        });

        holder.cl_con_in.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                DatabaseHelper helper = new DatabaseHelper(mContext);
                int umu_flg=helper.chk_task_date_umu(f_cl_date);
                MainActivity activity = (MainActivity) mContext;
                if(umu_flg==1) {
                    activity.call_task_list(f_cl_date);
                }else{
                    activity.call_task_form(0,f_cl_date,null,0);
                }
            }
        });

        return wv;
    }

    public int get_cl_pg_yyyy(){
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy",Locale.US);
        // The year shown is taken from the date manager's calendar, which moves with nextMonth and
        // prevMonth.
        String wstr = sdf.format(mDateManager.mCalendar.getTime());
        int rint = Integer.parseInt(wstr);
        return rint;
    }

    public String get_cl_pg_date(){
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd",Locale.US);
        String rstr = sdf.format(mDateManager.mCalendar.getTime());
        return rstr;
    }

    // カレンダーのタイトルを取得
    public String getTitle() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy / MM",Locale.US);
        return sdf.format(mDateManager.mCalendar.getTime());
    }

    // 現在の月を数字で取得
    public String getTitle_mm() {
        SimpleDateFormat sdf = new SimpleDateFormat("MM",Locale.US);
        return sdf.format(mDateManager.mCalendar.getTime());
    }

    // 現在の年を数字で取得
    public String getTitle_yyyy() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy",Locale.US);
        return sdf.format(mDateManager.mCalendar.getTime());
    }

    // 現在の月を英語で取得
    public String getTitle_mm_eng() {
        SimpleDateFormat sdf = new SimpleDateFormat("MM",Locale.US);
        String wstr = sdf.format(mDateManager.mCalendar.getTime());
        String rint = "";
        // Any month text other than "01" to "12" returns an empty string.
        if(wstr!=null&&!wstr.equals("")){
            if(wstr.equals("01")){rint="January";}else
            if(wstr.equals("02")){rint="February";}else
            if(wstr.equals("03")){rint="March";}else
            if(wstr.equals("04")){rint="April";}else
            if(wstr.equals("05")){rint="May";}else
            if(wstr.equals("06")){rint="June";}else
            if(wstr.equals("07")){rint="July";}else
            if(wstr.equals("08")){rint="August";}else
            if(wstr.equals("09")){rint="September";}else
            if(wstr.equals("10")){rint="October";}else
            if(wstr.equals("11")){rint="November";}else
            if(wstr.equals("12")){rint="December";}
        }
        return rint;
    }

    // 次の月に移動
    public void nextMonth() {
        mDateManager.nextMonth();
        // The date list is refetched after the move, and notifyDataSetChanged makes the grid
        // rebuild every cell.
        this.dateArray = mDateManager.getDays();
        notifyDataSetChanged();
    }

    // 前の月に移動
    public void prevMonth() {
        mDateManager.prevMonth();
        this.dateArray = mDateManager.getDays();
        notifyDataSetChanged();
    }

    public List<Date> get_dateArray() {
        // Returns the adapter's own list, which is replaced rather than changed on each month
        // move.
        return dateArray;
    }

    private static class ViewHolder {
        public TextView cl_date;
        public LinearLayout cl_con;
        public LinearLayout cl_con_in;
    }
}
