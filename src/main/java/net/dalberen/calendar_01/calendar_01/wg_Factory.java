/*
 * Supplies the rows of the widget's task list, which wg_Service hands to the widget host. onCreate
 * opens a cursor from DatabaseHelper.wg_readData_cursor using wg_mode_flg. onDataSetChanged closes
 * that cursor and opens a fresh one, and onDestroy closes it. getViewAt moves to the requested row
 * and picks a colour scheme from column 8. It fills the title and text from columns 10 and 11. It
 * then attaches a fill-in intent carrying column 0 as "tid", which merges with the MainActivity
 * template set in wg_Provider. The constructor ignores its intent, so every factory reads with the
 * mode held in wg_mode_flg.
 */
package net.dalberen.calendar_01.calendar_01;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import androidx.core.content.ContextCompat;

/**
 * データの提供
 * 引数に指定したindexのgetViewAt()を呼び出す
 */
class wg_Factory implements RemoteViewsService.RemoteViewsFactory {

    private Context mContext;
    private Cursor mCursor;
    private DatabaseHelper memoHelper;//SQLite関連

    /**
     * Passed to the database query and checked in getViewAt; 1 hides the text line of each row. It
     * starts at 0 and this class never changes it.
     */
    int wg_mode_flg = 0;

    public wg_Factory(Context context, Intent intent) {
        mContext = context;
    }

    @Override
    public void onCreate() {
        // The cursor stays open for the factory's lifetime and is read by getCount and getViewAt.
        mCursor = new DatabaseHelper(mContext).wg_readData_cursor(wg_mode_flg);
    }

    @Override
    public void onDataSetChanged() {
        // Runs again when the host asks for a refresh, so database changes reach the list. The
        // cursor it replaces is closed first.
        if (mCursor != null) {
            mCursor.close();
        }
        mCursor = new DatabaseHelper(mContext).wg_readData_cursor(wg_mode_flg);
    }

    @Override
    public void onDestroy() {
        if (mCursor != null) {
            mCursor.close();
        }
    }

    @Override
    public RemoteViews getViewAt(int position) {
        // The host may ask for INVALID_POSITION; returning null lets it fall back to its default
        // view.
        if (position == AdapterView.INVALID_POSITION) {
            return null;
        }
        // moveToPosition returns false for a row beyond the cursor, which can happen if the data
        // shrank after getCount.
        if(mCursor == null || mCursor.moveToPosition(position) == false){
            return null;
        }

        RemoteViews views = new RemoteViews(mContext.getPackageName(), R.layout.wg_task_list);
        //色設定フラグ(8)に応じて配色を切り替える
        String wg_col_flg = mCursor.getString(8);
        mCursor.getString(9);
        if(wg_col_flg != null && wg_col_flg.equals("") == false){
            if(wg_col_flg.equals("0") == true){
                views.setInt(R.id.task_ll, "setBackgroundResource", R.color.tab_sel_on_bs);
                views.setInt(R.id.task_title, "setTextColor", ContextCompat.getColor(mContext, R.color.text_bs));
                views.setInt(R.id.task_title, "setBackgroundResource", R.color.edittext_bg_bs);
                views.setInt(R.id.task_text, "setTextColor", ContextCompat.getColor(mContext, R.color.text_bs));
                views.setInt(R.id.task_text, "setBackgroundResource", R.color.edittext_bg_bs);
            }else if(wg_col_flg.equals("1") == true){
                views.setInt(R.id.task_ll, "setBackgroundResource", R.color.tab_sel_on_ye);
                views.setInt(R.id.task_title, "setTextColor", ContextCompat.getColor(mContext, R.color.text_ye));
                views.setInt(R.id.task_title, "setBackgroundResource", R.color.edittext_bg_ye);
                views.setInt(R.id.task_text, "setTextColor", ContextCompat.getColor(mContext, R.color.text_ye));
                views.setInt(R.id.task_text, "setBackgroundResource", R.color.edittext_bg_ye);
            }else if(wg_col_flg.equals("2") == true){
                views.setInt(R.id.task_ll, "setBackgroundResource", R.color.tab_sel_on_pi);
                views.setInt(R.id.task_title, "setTextColor", ContextCompat.getColor(mContext, R.color.text_pi));
                views.setInt(R.id.task_title, "setBackgroundResource", R.color.edittext_bg_pi);
                views.setInt(R.id.task_text, "setTextColor", ContextCompat.getColor(mContext, R.color.text_pi));
                views.setInt(R.id.task_text, "setBackgroundResource", R.color.edittext_bg_pi);
            }else if(wg_col_flg.equals("3") == true){
                views.setInt(R.id.task_ll, "setBackgroundResource", R.color.tab_sel_on_gr);
                views.setInt(R.id.task_title, "setTextColor", ContextCompat.getColor(mContext, R.color.text_gr));
                views.setInt(R.id.task_title, "setBackgroundResource", R.color.edittext_bg_gr);
                views.setInt(R.id.task_text, "setTextColor", ContextCompat.getColor(mContext, R.color.text_gr));
                views.setInt(R.id.task_text, "setBackgroundResource", R.color.edittext_bg_gr);
            }else if(wg_col_flg.equals("4") == true){
                views.setInt(R.id.task_ll, "setBackgroundResource", R.color.tab_sel_on_bl);
                views.setInt(R.id.task_title, "setTextColor", ContextCompat.getColor(mContext, R.color.text_bl));
                views.setInt(R.id.task_title, "setBackgroundResource", R.color.edittext_bg_bl);
                views.setInt(R.id.task_text, "setTextColor", ContextCompat.getColor(mContext, R.color.text_bl));
                views.setInt(R.id.task_text, "setBackgroundResource", R.color.edittext_bg_bl);
            }else if(wg_col_flg.equals("5") == true){
                views.setInt(R.id.task_ll, "setBackgroundResource", R.color.tab_sel_on_blk);
                views.setInt(R.id.task_title, "setTextColor", ContextCompat.getColor(mContext, R.color.text_blk));
                views.setInt(R.id.task_title, "setBackgroundResource", R.color.edittext_bg_blk);
                views.setInt(R.id.task_text, "setTextColor", ContextCompat.getColor(mContext, R.color.text_blk));
                views.setInt(R.id.task_text, "setBackgroundResource", R.color.edittext_bg_blk);
            }
        }

        // Column 10 is the title and column 11 the body text of the row.
        views.setTextViewText(R.id.task_title, mCursor.getString(10));
        views.setTextViewText(R.id.task_text, mCursor.getString(11));

        Intent intent = new Intent();
        // Column 0 is the row id. The host merges this intent into the template from wg_Provider,
        // so a tap on the title or text opens MainActivity with "tid" set to that id.
        intent.putExtra("tid", mCursor.getString(0));
        views.setOnClickFillInIntent(R.id.task_title, intent);
        views.setOnClickFillInIntent(R.id.task_text, intent);

        if(wg_mode_flg == 1){
            views.setViewVisibility(R.id.task_text, View.GONE);
        }

        return views;
    }


    @Override
    public RemoteViews getLoadingView() {
        // Null lets the host show its default loading view.
        return null;
    }

    @Override
    public int getViewTypeCount() {
        // Every row uses the single wg_task_list layout.
        return 1;
    }

    @Override
    public int getCount() {
        // Relies on onCreate having set mCursor.
        return mCursor.getCount();
    }

    @Override
    public long getItemId(int i) {
        // The row position doubles as the id, which hasStableIds below declares stable.
        return i;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }
}
