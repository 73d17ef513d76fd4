/*
 * Month arithmetic on yyyy/MM strings, all measured from the current date that
 * common.get_cl_date(0) returns. The code expects that date to start with yyyy/MM before a space.
 * get_month shifts the current month, diff_month gives a month's distance from it and get_now_date
 * returns today's date part. The provider combines get_month and diff_month to shift a stored
 * month.
 */
package net.dalberen.calendar_01.calendar_01;

public class wg_cl_gr_common {

    common             common       = new common();

    /**
     * Returns the current month moved by add_month_cnt months, as yyyy/MM.
     */
    public String get_month( int add_month_cnt ) {
        String result = "";

        // 年月の取得
        String cl_date = common.get_cl_date(0);
        String[] tmp_cl_date = cl_date.split(" ", -1);
        String get_cl_yyyy_mm = tmp_cl_date[0];

        String[] tmp_get_cl_yyyy_mm = get_cl_yyyy_mm.split("/", -1);
        String get_cl_yyyy = tmp_get_cl_yyyy_mm[0];
        String get_cl_mm = tmp_get_cl_yyyy_mm[1];

        int get_cl_yyyy_int = Integer.parseInt(get_cl_yyyy);
        int get_cl_mm_int = Integer.parseInt(get_cl_mm);

        int month_total;
        int chng_year;
        int chng_month;

        // Counting months from year zero lets any shift cross year ends. Example: 2024/03 with -3
        // gives 24288, and 24288 / 12 is 2024 remainder 0. A remainder of 0 means December of the
        // year before, so the result is 2023/12.
        month_total = get_cl_yyyy_int * 12 + get_cl_mm_int + add_month_cnt;
        chng_year = (int) Math.floor(month_total / 12);
        chng_month = (month_total % 12);
        if ( chng_month == 0 ) {
            chng_year--;
            chng_month = 12;
        }


        String tmp_chng_year = "";
        String tmp_chng_month = "";

        // Year and month are zero-padded to four and two digits, so 7 becomes 07; a year of zero
        // or below keeps the current year's text.
        if ( chng_year > 0) {
            tmp_chng_year = "0000" + String.valueOf(chng_year);
            tmp_chng_year = tmp_chng_year.substring(tmp_chng_year.length() - 4, tmp_chng_year.length());
            get_cl_yyyy = tmp_chng_year;
        }

        if ( chng_month != 0 ) {
            tmp_chng_month = "00" + String.valueOf(chng_month);
            tmp_chng_month = tmp_chng_month.substring(tmp_chng_month.length() - 2, tmp_chng_month.length());
            get_cl_mm = tmp_chng_month;
        }

        result = get_cl_yyyy+"/"+get_cl_mm;
        return result;
    }


    //---------------------------------------------------------------------------------------------
    //　月差の判定
    //---------------------------------------------------------------------------------------------
    public int diff_month( String chg_month ){

        // Returns the signed month count from now to chg_month, which must start with yyyy/MM;
        // anything after a space is dropped. Example: now 2024/03 and 2023/12 give -12 + 9 = -3.
        String now_month = common.get_cl_date(0);
        String[] tmp_now_month = now_month.split(" ", -1);
        String now_yyyy_mm = tmp_now_month[0];

        String[] tmp_now_yyyy_mm = now_yyyy_mm.split("/", -1);
        String now_yyyy = tmp_now_yyyy_mm[0];
        String now_mm = tmp_now_yyyy_mm[1];

        int get_now_yyyy_int = Integer.parseInt(now_yyyy);
        int get_now_mm_int = Integer.parseInt(now_mm);

        String tmp_chg_month = chg_month.split(" ", -1)[0];
        String[] tmp_chg_month_ary = tmp_chg_month.split("/" , -1);
        String chg_yyyy = tmp_chg_month_ary[0];
        String chg_mm = tmp_chg_month_ary[1];
        int chg_yyyy_int = Integer.parseInt(chg_yyyy);
        int chg_mm_int = Integer.parseInt(chg_mm);

        int year_diff = chg_yyyy_int - get_now_yyyy_int;
        int result = (year_diff * 12) + (chg_mm_int - get_now_mm_int);

        return  result;
    }

    //---------------------------------------------------------------------------------------------
    //　今日の日付を取得
    //---------------------------------------------------------------------------------------------
    public String get_now_date() {
        String result = "";

        // 日付の取得
        String now_date = common.get_cl_date(0);
        // Keeps the text before the first space, the date part that add_cl_day compares to
        // yyyy/MM/dd cell dates.
        result = now_date.split(" ", -1)[0];

        return  result;
    }


}
