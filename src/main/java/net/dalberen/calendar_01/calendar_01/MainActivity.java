/*
 * Runs the app's main screen. It swaps calendar, calendar-list, year, task-list and about
 * fragments into one container, and slides a task list and a task form into two side containers.
 * Up to ten open note texts are kept in tab_ary. onCreate reads the positional option array
 * through set_option, applies theme, locale, first-start, ad and download steps, binds the views,
 * then shows the calendar and acts on extras from widgets, reminders or shared text.
 * disp_mode_flg, set by the chg_disp_* methods, steers swipe, pinch, soft-keyboard and back-key
 * handling. Note text leaves tab_ary through file services started by the sv_file_* methods, and a
 * restart passes through restart, finish and onDestroy, which waits on those services via
 * chk_restart.
 */
package net.dalberen.calendar_01.calendar_01;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.app.AppLaunchChecker;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class MainActivity extends FragmentActivity {

    private static final int MY_PERMISSIONS_RECORD_AUDIO = 1;
    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    private static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    public FragmentManager manager;
    FragmentTransaction fragmentTransaction;

    Context mContext;
    View layout_note_tool_manu;

    Animation view_in_animation;
    Animation view_out_animation;
    Animation tab_in_animation;
    Animation tab_out_animation;

    int opt_flg = 0;
    int restart_flg = 0;
    int restart_han_flg = 0;

    int tab_open_cnt = 0;
    /**
     * tab_open_limit and tab_clm_limit size tab_info_ary and tab_ary below. Java rejects a field
     * initializer that reads a later field by simple name, so these must stay declared above those
     * arrays.
     */
    int tab_open_limit = 10;
    int tab_clm_limit = 4;
    int full_screen_flg = 0;
    /**
     * disp_mode_flg selects the active screen and steers onFling, the soft-key listener,
     * onScaleBegin, onKeyDown and chk_keyboard. chg_disp_cl and chg_disp_about set 1, while
     * chg_disp_task and chg_disp_cl_year set 2. Value 0 enables the footer and autosave paths.
     * onSaveInstanceState keeps it across recreation.
     */
    int disp_mode_flg = 1;
    int wg_disp_mode_flg = 0;
    /**
     * disp_mode_cnt is the position chg_disp cycles through, kept in 0..2: 1 shows the calendar, 2
     * the task list, and 0 switches nothing.
     */
    int disp_mode_cnt = 0;
    int task_list_mode_flg = 0;
    int cl_list_mode_flg = 0;
	int open_file_nm_cnt = 0;
    int open_file_flg = 0;
    int list_ctgid = 0;
    int st_flg = 0;
    int finish_flg = 0;

    int RC_Activity_set_option = 1111;
    int disp_call_aute_file_open_flg = 0;
    int rec_mode_flg = 0;
    int rec_mode_flg02 = 0;
    int fragment_on_off_flg01 = 0;
    int call_han_flg = 0;
    int permission_flg = 0;
    int destroy_flg = 1;
    /**
     * These two flags make onPause and onStop save once per leave. In the pause-then-stop order,
     * onPause saves and marks itself, onStop sees the mark and skips, and onResume clears both for
     * the next round.
     */
    int seve_onPause_flg = 0;
    int seve_onStop_flg = 0;
    int access_cnt = 0;
    int net_access_flg = 0;

    SoftkeyboardMonitor SoftkeyboardMonitor;
    /**
     * Both times feed the throttle in chk_keyboard. The previous time starts at 0, so the first
     * throttled check in note mode saves at once.
     */
    long note_save_time = 0;
    long note_save_time_pre = 0;

//	disp size
    double get_app_disp_size_h = 0.0;
    double get_app_disp_size_w = 0.0;

    double canvas_size_scale = 0.0;
    int canvas_size_scale_w = 0;
    int canvas_size_scale_h = 0;
    int call_app_flg = 0;
    int ad_initialize_flg = 0;

    Intent Recognizer_Intent;
    RecognitionListener_note recognitionListener;
    SpeechRecognizer mRecognizer;

    /**
     * tab_info_ary is the recent-file list that set_task_file_nm rebuilds; it has tab_open_limit
     * slots.
     */
    String[] tab_info_ary = new String[tab_open_limit];
    /**
     * tab_ary holds ten open tabs of four columns: 0 tab name, 1 file name, 2 text, and 3 a flag
     * that open_intent_data sets to "0". The save loops read columns 1 and 2 and skip rows without
     * a file name. file_bk may write a generated name into column 0.
     */
    String[][] tab_ary = new String[tab_open_limit][tab_clm_limit];
    /**
     * Both names are folders under the save directory from common.get_seve_dir. The backup helpers
     * use backup_dir, and the delete and move helpers use grbg_dir.
     */
    String backup_dir = "backup";
    String grbg_dir = "garbage";

    String sdPath = "";
    String[] option_ary;
    String tid = "";
    String task_file_nm = "";
    String cl_date = "";
    String[][] set_ctg_ary;
	String ex_subject = "";
	String ex_text = "";

    common common = new common();
    common_hist common_hist = new common_hist();
    common_item common_item = new common_item();
    set_option set_option = new set_option();

    DatabaseHelper DatabaseHelper;
    /**
     * These start as instances, but the call_* methods replace them. call_task_list,
     * call_menu04_01 and call_task_form reuse the existing one while fragment_on_off_flg01 is 1.
     */
    Fragment_cl Fragment_cl = new Fragment_cl();
    Fragment_cl_list Fragment_cl_list = new Fragment_cl_list();
    Fragment_task_form Fragment_task_form = new Fragment_task_form();
    Fragment_task_list Fragment_task_list = new Fragment_task_list();

//	for gesture
    private AsyncTask<Void, Void, Void> registerTask;
    private GestureDetector mGestureDetector;

    /**
     * Starting swipe thresholds only. onFling recomputes distance and drift from the display size
     * on each fling and sets the velocity to 5000.
     */
    double SWIPE_MIN_DISTANCE = 150.0;
    double SWIPE_MAX_OFF_PATH = 250.0;
    double SWIPE_THRESHOLD_VELOCITY = 3250.0 ;
    ScaleGestureDetector gesDetect = null;

//	label
    TableLayout table00;
    TableRow top_manu_tr;
    LinearLayout footer_ll;
    DetectableSoftKeyLayout main_ll;

//	menu
    LinearLayout menu02_ll;
    LinearLayout menu03_ll;
    LinearLayout menu04_ll;
    LinearLayout menu_cl_year_ll;
    TextView menu02_text;
    ImageButton menu03_text;
    TextView menu04_text;
    TextView menu_cl_year_text;
    ImageButton rec_chr_sp;
    ImageButton menu_text_size_icon;
    ImageButton menu_file_icon;
    ImageButton task_fusen_icon;
    ImageButton task_cl_icon;
    ImageButton cl_year_icon;
    ImageButton search_icon;
    ImageButton rem_icon;
    ImageButton new_file_icon;
    ImageButton open_btn;
    ImageButton close_btn;
    ImageButton rec_close;
    ImageButton rec_chr_bsp;
    ImageButton rec_chr_rt;
    ImageButton wd_cnt_icon;
    ImageButton gyo_icon;
    ImageButton tag_icon;
    ImageButton rec_btn_02;
    TextView rec_chr_ten;
    TextView rec_chr_maru;
    ImageButton full_screen;
    ImageButton img01;
    LinearLayout ll_rec_btn_02;

    LinearLayout title_yyyy_01_ll;
    LinearLayout title_yyyy_02_ll;
    LinearLayout title_yyyy_03_ll;

    LinearLayout title_yyyy_01_line;
    LinearLayout title_yyyy_02_line;
    LinearLayout title_yyyy_03_line;

    PopupWindow changeStatusPopUp;

    TableLayout title_yyyy_tbl;
    TextView title_yyyy_01;
    TextView title_yyyy_02;
    TextView title_yyyy_03;

    TextView title_gggy_01;
    TextView title_gggy_02;
    TextView title_gggy_03;

    /**
     * Startup order matters. Options are read and the theme set before super.onCreate, the layout
     * is inflated before any findViewById, and fragments are committed after the flags they
     * receive, such as list_ctgid and task_list_mode_flg, have been set.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();

//      set context
        mContext = getApplicationContext();

//      set option
        option_ary = set_option.get_option(getApplicationContext());

        DatabaseHelper = new DatabaseHelper(getApplicationContext());
        Intent intent = getIntent();

        //  set theme
        setTheme(common.get_theme_id(Integer.parseInt(option_ary[3])));

        // setTheme has to run before super.onCreate and setContentView for the theme to style this
        // window, which is why it is called just above.
        super.onCreate(savedInstanceState);

        int disp_mode_flg_pre = 0;
        if (savedInstanceState != null) {
            // A nonzero saved mode reopens the same screen at the end of onCreate after a
            // recreation: 1 for the calendar, 2 for the task list.
            disp_mode_flg_pre = savedInstanceState.getInt("disp_mode_flg");
        }

		// Both detectors receive touches from dispatchTouchEvent after the views have handled
		// them.
		mGestureDetector = new GestureDetector(this, mOnGestureListener);
		gesDetect = new ScaleGestureDetector(this, onScaleGestureListener);

        // hasStartedFromLauncher reads a stored flag, and onActivityCreate records the current
        // launch. A result of false before and true after therefore marks the first start from the
        // launcher, which the check below uses.
        boolean hasStartedFromLauncher = AppLaunchChecker.hasStartedFromLauncher(getApplicationContext());
        AppLaunchChecker.onActivityCreate(this);
        boolean hasStartedFromLauncher1 = AppLaunchChecker.hasStartedFromLauncher(getApplicationContext());

        if (option_ary[0] != null) {
            // Option 0 picks the save media passed to the directory service. A null entry skips
            // directory creation.
            sv_make_dir(Integer.parseInt(option_ary[0]));
        }

        common.add_access_cnt(getApplicationContext());
        // chk_net_access returns 1 when a Wi-Fi or mobile network is listed and -1 otherwise. The
        // soft-key listener reads this flag to decide whether ad containers may show.
        net_access_flg = chk_net_access();
        st_flg = 0;

        // On that first launcher start, the language option is reset from common.get_lang_id(""),
        // option 17 becomes "1", the options are persisted, and st_flg requests the start dialog
        // at the end of onCreate.
        if (hasStartedFromLauncher == false && hasStartedFromLauncher1 == true) {
            option_ary[9] = String.valueOf(common.get_lang_id(""));
            option_ary[17] = "1";
            set_option.set_option(getApplicationContext(), option_ary, 0);
            st_flg = 1;
        }

        // Option 16 records that the start dialog has run. A null, empty or "0" value sets st_flg
        // and stores "1", so later starts skip the dialog.
        if (option_ary[16] != null && !(option_ary[16].equals(""))) {
            if (option_ary[16].equals("0")) {
                st_flg = 1;
                option_ary[16] = "1";
                set_option.set_option(getApplicationContext(), option_ary, 0);
            }
        } else {
            st_flg = 1;
            option_ary[16] = "1";
            set_option.set_option(getApplicationContext(), option_ary, 0);
        }

        // Without write permission, option 0 is reset to "0" in a freshly read copy and persisted.
        // The option_ary used for the rest of onCreate keeps its earlier value.
        int permission_flg = chk_permission_st();
        if (permission_flg < 0) {
            String[] opt = set_option.get_option(getApplicationContext());
            opt[0] = "0";
            set_option.set_option(getApplicationContext(), opt, 0);
        }

        // 指定したロケールに設定する
        int app_lang_id = Integer.parseInt(option_ary[9]);
        // setLocale changes the resource configuration, so it runs before setContentView inflates
        // localized text.
        setLocale(app_lang_id);

        //         chk ad_date
        int ad_flg = 0;
        // Ads are decided two ways. When common.get_lang_id("") returns 0, chk_ad_date alone
        // decides. Otherwise option 20 must also reach 20, so a stored count of "19" leaves ads
        // off whatever the date.
        if (common.get_lang_id("") == 0) {
            if (common.chk_ad_date(option_ary) >= 0) {
                ad_flg = 1;
            }
        } else {
            if (option_ary[20] != null) {
                access_cnt = Integer.parseInt(option_ary[20]);
            }
            if ((access_cnt >= 20)) {
                if (common.chk_ad_date(option_ary) >= 0) {
                    ad_flg = 1;
                }
            }
        }

        if (ad_flg == 1) {
            // The listener from createListener sets ad_initialize_flg to 1 on success; nothing in
            // onCreate waits for it.
            MobileAdsInitializer_02 task = new MobileAdsInitializer_02(getApplicationContext());
            task.setListener(createListener());
            task.execute(0);
        }

        task_list_mode_flg = Integer.parseInt(option_ary[13]);

        // Two separate downloader instances each get the app context before execute, one for the
        // holiday file and one for the ad-status file.
        dl_file dl_file = new dl_file();
        dl_file.set_context(getApplicationContext());
        dl_file.execute("download", "holiday.csv");

        dl_file dl_file1 = new dl_file();
        dl_file1.set_context(getApplicationContext());
        dl_file1.execute("download", "ad_status.csv");

        // Layout inflation must come before the findViewById calls below, or those lookups return
        // null.
        setContentView(R.layout.activity_tabhost);

//		widget update broadcasts
        Intent intent2 = new Intent(getApplicationContext(),wg_Provider.class);
        intent2.setAction("net.dalberen.calendar_01.calendar_01.ACTION_UPDATE");
        sendBroadcast(intent2);

        Intent intent3 = new Intent(getApplicationContext(),wg_cl_Provider.class);
        intent3.setAction("net.dalberen.calendar_01.calendar_01.WG_CL_UPDATE");
        sendBroadcast(intent3);

        Intent intent4 = new Intent(getApplicationContext(),wg_cl_gr_Provider.class);
        intent4.setAction("net.dalberen.calendar_01.calendar_01.WG_CL_GR_UPDATE");
        sendBroadcast(intent4);

        Intent intent5 = new Intent(getApplicationContext(),wg_cl_gr_l_Provider.class);
        intent5.setAction("net.dalberen.calendar_01.calendar_01.WG_CL_GR_L_UPDATE");
        sendBroadcast(intent5);

//		check task
		if(DatabaseHelper.chk_remind_task() == 1){
			// The reminder alarm is armed when chk_remind_task reports 1.
			common.set_AlertReceiver(getApplicationContext());
		}

        get_app_disp_size();
        SoftkeyboardMonitor = new SoftkeyboardMonitor(getApplicationContext());

        restart_flg = intent.getIntExtra("restart_flg", 0);
		// Widget and notification launches pass these extras. Absent string extras come back null,
		// and the checks below allow for that.
		cl_date = intent.getStringExtra("cl_date");
		tid = intent.getStringExtra("tid");
		wg_disp_mode_flg = intent.getIntExtra("wg_disp_mode_flg", 0);
		int tid_remind = intent.getIntExtra("tid_remind", 0);

        String type = intent.getType();
        String ex_subject = "";
        String ex_text = "";
        String[] task_data_ary = null;
        int call_task_form_flg = 0;
        // Any intent carrying a MIME type, such as a share, becomes a new task. Subject and text
        // go into slots 9 and 10 of an empty task template, and the form opens. Both branches read
        // the same extras. These locals shadow the ex_subject and ex_text fields, which stay
        // empty.
        if (type != null && !type.equals("")) {
            if (type.equals("text/plain")) {
                ex_subject = intent.getStringExtra(Intent.EXTRA_SUBJECT);
                ex_text = intent.getStringExtra(Intent.EXTRA_TEXT);
            } else {
                ex_subject = intent.getStringExtra(Intent.EXTRA_SUBJECT);
                ex_text = intent.getStringExtra(Intent.EXTRA_TEXT);
            }
            task_data_ary = DatabaseHelper.get_note_info_data_tmpl();
            task_data_ary[9] = ex_subject;
            task_data_ary[10] = ex_text;
            call_task_form_flg = 1;

            call_task_form(0, "", task_data_ary, 0);
        }

        if (tid_remind != 0) {
            // The task id doubles as the notification id here. Cancelling it removes that
            // notification, and then the task row is loaded for the form opened further down.
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancel(tid_remind);
            task_data_ary = DatabaseHelper.sel_task_data(tid_remind);
        }

//        set local var
        common_item.clear_common_item(getApplicationContext(), opt_flg);

        sdPath = common.get_seve_dir(getApplicationContext());
        recognitionListener = new RecognitionListener_note(this);

        if (restart_flg == 1 && option_ary[22].equals("1")) {
			if (option_ary[22].equals("0")) {
				sv_make_dir(0);
			}
		} else if (option_ary[22] != null && !(option_ary[22].equals("")) && option_ary[22].equals("1")) {
			// When option 22 is "1" outside a restart, a notice names the save location chosen by
			// option 0. Option 22 is then cleared and persisted, so the notice appears once.
			if (option_ary[0].equals("1")) {
				Toast.makeText(mContext, getString(R.string.msg_045) + getString(R.string.opt_title_01_03), Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(mContext, getString(R.string.msg_045) + getString(R.string.opt_title_01_02), Toast.LENGTH_LONG).show();
			}
			option_ary[22] = "0";

            set_option.set_option(mContext, option_ary, 0);
        }

        // Deletes backup files whose names are no longer in the history list, through the file
        // delete service.
        del_file_bk();
        cl_list_mode_flg = Integer.parseInt(option_ary[15]);

//        set label
        menu_text_size_icon = findViewById(R.id.menu_text_size_icon);
        menu_file_icon = findViewById(R.id.menu_file_icon);
        menu02_text = findViewById(R.id.menu02);
        menu03_text = findViewById(R.id.menu03);
        menu04_text = findViewById(R.id.menu04);
        menu_cl_year_text = findViewById(R.id.menu_cl_year);
        top_manu_tr = findViewById(R.id.top_manu_tr);

        menu02_ll = findViewById(R.id.menu02_ll);
        menu03_ll = findViewById(R.id.menu03_ll);
        menu04_ll = findViewById(R.id.menu04_ll);
        menu_cl_year_ll = findViewById(R.id.menu_cl_year_ll);
        title_yyyy_tbl = findViewById(R.id.title_yyyy_tbl);

        task_fusen_icon = findViewById(R.id.task_fusen_icon);
        task_cl_icon = findViewById(R.id.task_cl_icon);
        cl_year_icon = findViewById(R.id.cl_year_icon);

        table00 = findViewById(R.id.table00);
        main_ll = findViewById(R.id.main);
        footer_ll = findViewById(R.id.footer_ll);

	    rec_close = findViewById(R.id.rec_close);
	    rec_chr_sp = findViewById(R.id.rec_chr_sp);
        rec_chr_ten = findViewById(R.id.rec_chr_ten);
        rec_chr_maru = findViewById(R.id.rec_chr_maru);
        rec_chr_bsp = findViewById(R.id.rec_chr_bsp);
        rec_chr_rt = findViewById(R.id.rec_chr_rt);
        rec_btn_02 = findViewById(R.id.rec_btn_02);

        img01 = findViewById(R.id.img01);
        close_btn = findViewById(R.id.close_btn);
        full_screen = findViewById(R.id.full_screen);
        ll_rec_btn_02 = findViewById(R.id.ll_rec_btn_02);

        title_yyyy_01 = findViewById(R.id.title_yyyy_01);
        title_yyyy_02 = findViewById(R.id.title_yyyy_02);
        title_yyyy_03 = findViewById(R.id.title_yyyy_03);
        title_gggy_01 = findViewById(R.id.title_gggy_01);
        title_gggy_02 = findViewById(R.id.title_gggy_02);
        title_gggy_03 = findViewById(R.id.title_gggy_03);
        title_yyyy_01_ll = findViewById(R.id.title_yyyy_01_ll);
        title_yyyy_02_ll = findViewById(R.id.title_yyyy_02_ll);
        title_yyyy_03_ll = findViewById(R.id.title_yyyy_03_ll);

        title_yyyy_01_line = findViewById(R.id.title_yyyy_01_line);
        title_yyyy_02_line = findViewById(R.id.title_yyyy_02_line);
        title_yyyy_03_line = findViewById(R.id.title_yyyy_03_line);

        view_in_animation = AnimationUtils.loadAnimation(this, R.anim.view_in_animation);
        view_out_animation = AnimationUtils.loadAnimation(this, R.anim.view_out_animation);
        tab_in_animation = AnimationUtils.loadAnimation(this, R.anim.tab_in_animation);
        tab_out_animation = AnimationUtils.loadAnimation(this, R.anim.tab_out_animation);

        // tab color 
        if (option_ary[3] != null) {
            // common.set_color runs before tab_sel_on and tab_sel_off are read. Theme "5" uses the
            // dark logo at alpha 180 with the unselected tab color for the top bar. Other themes
            // use the normal logo at 230 with the selected color.
            common.set_color(option_ary[3]);

            if (option_ary[3].equals("5")) {
                img01.setAlpha(180);
                img01.setImageResource(R.drawable.logo_blk);
                top_manu_tr.setBackgroundColor(ContextCompat.getColor(mContext, common.tab_sel_off));
            } else {
                img01.setAlpha(230);
                img01.setImageResource(R.drawable.logo);
                top_manu_tr.setBackgroundColor(ContextCompat.getColor(mContext, common.tab_sel_on));
            }
        }

	    // Only column 0 of each row is set to "". Columns 1 to 3 stay null, and the save loops
	    // skip rows whose column 1 is null.
	    tab_ary[0][0] = "";
	    tab_ary[1][0] = "";
	    tab_ary[2][0] = "";
	    tab_ary[3][0] = "";
	    tab_ary[4][0] = "";
	    tab_ary[5][0] = "";
	    tab_ary[6][0] = "";
	    tab_ary[7][0] = "";
	    tab_ary[8][0] = "";
	    tab_ary[9][0] = "";

		set_menu02_ClickListener(menu02_ll);
		set_menu04_ClickListener(menu04_ll);
		set_menu_cl_year_ClickListener(menu_cl_year_ll);
		set_opt_menu_ClickListener(menu03_ll);

        search_icon = (ImageButton) findViewById(R.id.search_icon);
        rem_icon    = (ImageButton) findViewById(R.id.rem_icon);
        wd_cnt_icon = (ImageButton) findViewById(R.id.wd_cnt_icon);
        gyo_icon    = (ImageButton) findViewById(R.id.gyo_icon);
        tag_icon    = (ImageButton) findViewById(R.id.tag_icon);

        set_ctg_nm_ClickListener();
        set_full_screen_ClickListener(full_screen);
        set_rec_close_ClickListener(rec_close);
        set_rec_02_ClickListener(rec_btn_02);

        // The layout reports keyboard show and hide to listner, which drives footer, ad and form
        // visibility.
        main_ll.setListener(listner);

        title_yyyy_tbl.setVisibility(View.GONE);

//		read tid
		if (tid != null && !(tid.equals(""))) {
			// A tid extra loads that task row, and its column 9 is kept as task_file_nm.
			task_data_ary = DatabaseHelper.sel_task_data(Integer.parseInt(tid));
			task_file_nm = task_data_ary[9];
		}

		if (option_ary[1].equals("0") || restart_flg != 0) {
			restart_flg = 0;
			String start_cl_date = option_ary[14];
		}

		list_ctgid = 0;

        // This first calendar call also runs chg_disp_cl, which sets disp_mode_flg to 1 and the
        // tab colors. The branches below therefore start from the calendar screen state.
        call_Fragment_cl(0, 0, "");
//		AsyncTaskRegister
        AsyncTask<Void, Void, Void> task
                = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                // Runs off the main thread. onPostExecute drops the registerTask reference when it
                // finishes.
                MyFirebaseMessagingService messagingService = new MyFirebaseMessagingService();
                messagingService.set_lang("0");
                return null;
            }
            @Override
            protected void onPostExecute(Void aVoid) {
                registerTask = null;
            }
        };
        registerTask = task;
        task.execute(null, null, null);

		if((cl_date != null && !(cl_date.equals(""))) || wg_disp_mode_flg == 1) {
            // A date extra or widget mode 1 replaces the calendar just shown with one for that
            // date. cl_date may be null here when only the widget flag is set.
            call_Fragment_cl(0, 0, this.cl_date);
		}

		// On the reminder path, task_data_ary was loaded from the reminder id above, and the form
		// opens with call_remind_flg 1.
		if (tid_remind > 0 && task_data_ary[0] != null) {
			call_task_form(0, this.cl_date, task_data_ary, 1);
		}

		if (wg_disp_mode_flg == 2) {
			// Widget mode 2 opens the form with whatever task_data_ary holds; call_task_form
			// switches to add mode when it is null. The task list is then shown as the main
			// screen.
			call_task_form(0, "", task_data_ary, 0);
			call_Fragment_task();
		}

		if (call_task_form_flg == 1) {
			// Shared text also becomes a new first tab through open_intent_data.
			open_intent_data(ex_subject, ex_text);
		}

        if (disp_mode_flg_pre != 0) {
            if (disp_mode_flg_pre == 1) {
                call_Fragment_cl(0, 0, "");
            } else if (disp_mode_flg_pre == 2) {
                call_Fragment_task();
            }
        }

        // 初回起動: 開始ダイアログ
        if (st_flg == 1) {
            // st_flg was set either by the first-launcher check or by the option 16 marker.
            call_menu_st();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK under RC_Activity_set_option acts. The result Intent carries the theme,
        // language and font-color values from before the change, for comparison.
        switch (resultCode) {
            case RESULT_OK:
                if (requestCode == RC_Activity_set_option) {
                    String pre_color_flg = data.getStringExtra("pre_color_flg");
                    String pre_lang_flg = data.getStringExtra("pre_lang_flg");
                    String pre_font_color_flg = data.getStringExtra("pre_font_color_flg");
					int chg_save_dist_flg = data.getIntExtra("chg_save_dist_flg",0);
					int app_restart_flg = data.getIntExtra("app_restart_flg",0);
					option_ary = set_option.get_option(getApplicationContext());
					// call_Fragment_task stores this field in option 13, so it takes the new list mode first.
					task_list_mode_flg = Integer.parseInt(option_ary[13]);

					// A set option 22 forces option 0 to "1". Option 22 is then cleared, and the
					// whole array is persisted in one write.
					if(option_ary[22].equals("1")){
						option_ary[0] = "1";
					}

					option_ary[22] = "0";

//					セッティングファイルに書き込みとActivity反映
					set_option.set_option(getApplicationContext(),option_ary,0);

                    Toast.makeText(this,getString(R.string.opt_save_msg_01),Toast.LENGTH_SHORT).show();
                    // A restart follows when the theme (option 3) or language (option 9) differs
                    // from the value sent back, or when app_restart_flg is 1. Theme and locale are
                    // applied in onCreate, so the new instance picks them up.
                    if (!pre_color_flg.equals(option_ary[3]) || !pre_lang_flg.equals(option_ary[9]) || app_restart_flg == 1) {
						Toast.makeText(this,getString(R.string.opt_save_msg_02),Toast.LENGTH_SHORT).show();
						restart();
					}

                    if (disp_mode_flg == 2) {
                        call_Fragment_task();
                    }
                }
                break;
            case RESULT_CANCELED:
                break;
        }
    }

    // タッチイベントをGesture Detectorに渡す
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // super runs first so the views handle the touch. Both detectors then see the same event,
        // and the return value is the gesture detector's.
        super.dispatchTouchEvent(event);

        // タッチされたことを通知
        boolean r = mGestureDetector.onTouchEvent(event);
        gesDetect.onTouchEvent(event);

        return r;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        int orientation = newConfig.orientation;
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Pinch resizes the task form's edit text in whole dp steps between 15 and 35. text_size
     * caches the current size between callbacks. In mode 0, onScaleBegin reloads it from option 19
     * and onScaleEnd stores it back.
     */
    private final ScaleGestureDetector.SimpleOnScaleGestureListener onScaleGestureListener = new ScaleGestureDetector.SimpleOnScaleGestureListener() {
        private float mLastScaleFactor;
        int text_size = 0;
        Display display = null;
        Point point = new Point();
        double point_x = 0.00;
        double point_y = 0.00;

        @Override
        public boolean onScale(ScaleGestureDetector detector ) {
            float factor = detector.getScaleFactor();

            // The factor is measured against the one at the last applied step, not against 1. With
            // mLastScaleFactor 1.00 and a detector factor of 1.02, factor is 1.02, above 1.013, so
            // the size grows by one. Between 0.988 and 1.013 the size stays.
            factor = factor + 1 - mLastScaleFactor;
            if ( Fragment_task_form != null && Fragment_task_form.Fragment_task_form_open_flg == 1 ) {
                if ( text_size == 0 ) {
                    // On first use, the size comes from get_edittext_size(0), which already
                    // includes the screen-size multiplier.
                    text_size = (int) get_edittext_size(0);
                }

                float size = text_size;

                if ( factor > 1.013 ) {
                    size = size + 1;
                }

                if ( factor < 0.988 ) {
                    size = size - 1;
                }

                if ( size < 15 ) {
                    size = 15;
                }

                if ( size > 35 ) {
                    size = 35;
                }

                if ( Fragment_task_form != null ) {
                    if ( Fragment_task_form.add_task_editText != null ) {
                        Fragment_task_form.add_task_editText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
                        Fragment_task_form.edittext_size = (int) size;
                        text_size = (int) size;
                        // mLastScaleFactor moves only when a step is applied, so small changes add
                        // up until they cross a threshold.
                        mLastScaleFactor = detector.getScaleFactor();
                    }
                }
            }
            return super.onScale(detector);
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector ) {
            // Mode 0 reloads the saved size from option 19, with 25 as the default. Mode 3 reads
            // the display size instead.
            mLastScaleFactor = detector.getScaleFactor();
            if (disp_mode_flg == 0) {
                option_ary = set_option.get_option(getApplicationContext());
                if ( option_ary[19] == null || option_ary[19].equals("") ) {
                    text_size = Math.round(25.0f);
                } else {
                    text_size = Integer.parseInt(option_ary[19]);
                }
            } else if (disp_mode_flg == 3) {
                display = getWindowManager().getDefaultDisplay();
                display.getSize(point);
                point_x = point.x;
                point_y = point.y;
            }
            return super.onScaleBegin(detector);
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            // Only mode 0 persists the size to option 19 and shows it in a toast. In other modes
            // the change stays in the form fragment's edittext_size.
            if (disp_mode_flg == 0) {
                super.onScaleEnd(detector);
                option_ary[19] = String.valueOf(text_size);
                set_option.set_option(getApplicationContext(), option_ary, 0);
                Toast.makeText(MainActivity.this, getString(R.string.opt_title_08) + " : " + text_size + "dp", Toast.LENGTH_SHORT).show();
            }
        }
    };

    private final GestureDetector.SimpleOnGestureListener mOnGestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // The display size is fetched lazily. Once both dimensions are nonzero, it is not read
            // again.
            if (get_app_disp_size_h == 0 || get_app_disp_size_w == 0) {
                get_app_disp_size();
            }

            // Thresholds scale with the screen. On a 1080 by 2280 px display, a swipe must travel
            // more than 378 px across, drift at most 273.6 px vertically, and move faster than
            // 5000 px/s.
            if (get_app_disp_size_w > 0) {
                SWIPE_MIN_DISTANCE = get_app_disp_size_w * 0.35;
            }

            if (get_app_disp_size_h > 0) {
                SWIPE_MAX_OFF_PATH = get_app_disp_size_h * 0.12;
            }

            SWIPE_THRESHOLD_VELOCITY = 5000.0;

            boolean result = false;
            try {
                // A fling that drifts too far vertically is ignored and returns false.
                boolean err_chk = Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH;
                if (err_chk) {
                    return result;
                }
                // right to left swipe
                if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                    // Right to left: mode 1 calls Fragment_cl.chg_month_next and mode 2 calls
                    // chg_disp(-1). Mode 0 consumes the fling with no action.
                    if (disp_mode_flg == 0) {
                    } else if (disp_mode_flg == 1) {
                        Fragment_cl.chg_month_next();
                    } else if (disp_mode_flg == 2) {
                        chg_disp(-1);
                    }
                    result = true;
                } else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                    // Left to right mirrors it: chg_month_pre in mode 1, chg_disp(1) in mode 2.
                    if(disp_mode_flg == 0) {
                    } else if(disp_mode_flg == 1) {
                        Fragment_cl.chg_month_pre();
                    } else if(disp_mode_flg == 2) {
                        chg_disp(1);
                    }
                    result = true;
                }
            } catch (Exception e) {
                // nothing
            }
            // Any exception thrown inside, for example from a null first event, leaves result
            // false.
            return result;
        }
    };

    DetectableSoftKeyLayout.OnSoftKeyShownListener listner = new DetectableSoftKeyLayout.OnSoftKeyShownListener() {
        @Override
        public void onSoftKeyShown(boolean state) {
            int flg = 0;

            if(disp_mode_flg == 0) {
                // In mode 0 the footer hides while the keyboard is up. When the keyboard closes
                // while the footer was hidden, flg 1 makes chk_keyboard save at once instead of
                // waiting for the 10-second throttle.
                if ( state ) {
                    footer_ll.setVisibility(View.GONE);
                } else {
                    if ( footer_ll.getVisibility() == View.GONE ) {
                        flg = 1;
                    } else{
                        flg = 0;
                    }
                    footer_ll.setVisibility(View.VISIBLE);
                }
                chk_keyboard(flg);
            } else if(disp_mode_flg == 1) {
                // Modes 1 and 2 hide the fragment's ad container while the keyboard is up. On
                // hide, it returns only when net_access_flg is 1 and that fragment's ad_disp_flg
                // is 1; offline it stays hidden.
                if ( state ) {
                    if (Fragment_cl != null) {
                        if (Fragment_cl.dialog_ad_ll_02 != null) {
                            Fragment_cl.dialog_ad_ll_02.setVisibility(View.GONE);
                        }
                    }
                } else {
                    if (Fragment_cl != null) {
                        if (Fragment_cl.dialog_ad_ll_02 != null) {
                            if (net_access_flg == 1) {
                                if (Fragment_cl.ad_disp_flg == 1) {
                                    Fragment_cl.dialog_ad_ll_02.setVisibility(View.VISIBLE);
                                }
                            } else {
                                Fragment_cl.dialog_ad_ll_02.setVisibility(View.GONE);
                            }
                        }
                    }
                }
            } else if(disp_mode_flg == 2){
                if ( state ) {
                    if (Fragment_task_list != null) {
                        if (Fragment_task_list.dialog_ad_ll_02 != null) {
                            Fragment_task_list.dialog_ad_ll_02.setVisibility(View.GONE);
                        }
                    }
                } else {
                    if (Fragment_task_list != null) {
                        if (Fragment_task_list.dialog_ad_ll_02 != null) {
                            if (net_access_flg == 1) {
                                if (Fragment_task_list.ad_disp_flg == 1) {
                                    Fragment_task_list.dialog_ad_ll_02.setVisibility(View.VISIBLE);
                                }
                            } else {
                                Fragment_task_list.dialog_ad_ll_02.setVisibility(View.GONE);
                            }
                        }
                    }
                }
            } else {
                // Other modes toggle the task form's update bar instead.
                if ( state ) {
                    if (Fragment_task_form != null) {
                        Fragment_task_form.add_task_update_ll_gone();
                    }
                } else {
                    if (Fragment_task_form != null) {
                        Fragment_task_form.add_task_update_ll_vis();
                    }
                }
            }
        }
    };

//	system size
    public void get_app_disp_size() {
        //      disp size
        Display disp = ((WindowManager) this.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        // Reads the default display size in pixels into the two fields onFling uses; they stay 0
        // until this runs.
        Point point = new Point();
        disp.getSize(point);

        get_app_disp_size_h = point.y;  //disp size
        get_app_disp_size_w = point.x;  //disp size
    }

    /**
     * Autosave for mode 0. flg 1 saves at once without moving the throttle mark. Otherwise a save
     * happens only when more than 10 000 ms have passed since the last throttled save: a check 12
     * s after one at 0 s saves, one at 9 s does not.
     */
    public void chk_keyboard(int flg) {
        if(disp_mode_flg == 0) {
            note_save_time = System.currentTimeMillis();

            long lap_time = note_save_time - note_save_time_pre;
			if(flg == 1) {
				save_all(0);
			} else {
				if (lap_time > 1000 * 10) {
					save_all(0);
					note_save_time_pre = note_save_time;
				}
			}
        }
    }

    /**
     * Back closes the innermost open panel first: an open task form, then an open task list.
     * Otherwise it runs call_menu01_99, which saves and asks to exit. In full screen, back on the
     * calendar calls chg_disp(0), and elsewhere it leaves full screen. Any key in mode 0 then
     * saves the tabs.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (full_screen_flg == 0) {
				if (Fragment_task_form != null) {
					if (Fragment_task_form.Fragment_task_form_open_flg == 1) {
						Fragment_task_form.set_add_task_close();
					} else if (Fragment_task_list != null) {
						if (Fragment_task_list.Fragment_task_list_open_flg == 1) {
							call_task_list_close();
						} else {
							call_menu01_99();
						}
					} else {
						call_menu01_99();
					}
				} else if (Fragment_task_list != null) {
					if (Fragment_task_list.Fragment_task_list_open_flg == 1) {
						call_task_list_close();
					} else {
						call_menu01_99();
					}
				} else {
					call_menu01_99();
				}
			} else if (full_screen_flg == 1) {
				if (disp_mode_flg == 1) {
					chg_disp(0);
				} else {
					chg_full_screen();
				}
			}
        }

        if (disp_mode_flg == 0) {
            save_all(0);
        }
        return false;
    }

    /**
     * The empty override stops the framework's default back handling from finishing the activity;
     * onKeyDown handles back instead.
     */
    @Override
    public void onBackPressed() {
        return;
    }

    @Override
    public void onUserLeaveHint() {
    }

    /**
     * Clearing both flags lets the next pause or stop save again.
     */
    @Override
	public void onResume() {
        super.onResume();
        seve_onPause_flg = 0;
        seve_onStop_flg = 0;
	}

	/**
	 * Only disp_mode_flg is kept; onCreate reads it back to reopen the same screen.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState){//onSaveInstanceStateを使用して一時的なメンバを退避
		super.onSaveInstanceState(outState);
		outState.putInt("disp_mode_flg", disp_mode_flg);
	}

    /**
     * Saves the tabs to the save directory and to the backup folder, unless onStop already did so
     * for this leave.
     */
    @Override
    public void onPause() {
        super.onPause();
        seve_onPause_flg = 1;
        if(seve_onStop_flg == 0) {
            save_all(0);
            save_all_bk();
        }
        seve_onStop_flg = 0;
    }

    /**
     * Mirror of onPause, for a stop that comes without a preceding save in onPause.
     */
    @Override
    protected void onStop() {
        super.onStop();
        seve_onStop_flg = 1;
        if(seve_onPause_flg == 0) {
            save_all(0);
            save_all_bk();
        }
        seve_onPause_flg = 0;
    }

	@Override
	protected void onDestroy() {
		super.onDestroy();
        destroy_flg = 1;

        // A restart waits for the file services. chk_restart starts the new instance itself, at
        // once when none are running, else on a later pass, and sets restart_han_flg either way.
        // Only when it does neither is the new instance started here.
        if (restart_flg == 1) {
			int wait_cnt = 0;
			int wait_cnt_limit = 20;
			int wait_time = 1000;
            chk_restart(wait_cnt, wait_cnt_limit, wait_time);
            if (restart_han_flg == 0) {
                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                intent.putExtra("restart_flg", 1);
                startActivity(intent);
            }
		}
	}
	
	/**
	 * Adds shared text as a new tab at row 0. The current tab is backed up first with file_bk_tab.
	 * The name is the subject or a generated one, passed through common.chk_extension. When
	 * chk_file_exists returns -1, the table is rebuilt: row 0 gets the name and text, rows 0 to 8
	 * shift to 1 to 9 by reference, and row 9 drops off. A result of 0 shows msg_014 instead.
	 */
	public void open_intent_data(String subject, String text) {
        String[][] tab_ary = new String[tab_open_limit][tab_clm_limit];

        file_bk_tab();

		String file_nm = subject;
		if (file_nm == null || file_nm.equals("")) {
			file_nm = common.get_new_file_nm(getApplication());
		}

		file_nm = common.chk_extension(file_nm);
		int result = common.chk_file_exists(getApplicationContext(), file_nm, "");
		if (result == -1) {
			for(int i=0; i<this.tab_ary.length; i++) {
				if (i == 0) {
					tab_ary[i][0] = file_nm;
					tab_ary[i][1] = file_nm;
					tab_ary[i][2] = text;
					tab_ary[i][3] = "0";
				} else {
					tab_ary[i] = this.tab_ary[i-1];
				}
			}

			this.tab_ary = tab_ary;

		} else if (result == 0) {
			Toast.makeText(getApplicationContext(), getString(R.string.msg_014), Toast.LENGTH_SHORT).show();
		}		
		
	}

    /**
     * Returns 1 when one of the ten file service classes, in its Service_ or IntentService_ form,
     * is running, and 0 otherwise. It also returns 0 without acting once wait_cnt reaches
     * wait_cnt_limit. On newer releases getRunningServices lists only the caller's own services,
     * and these are the app's own.
     */
    public int chk_restart(int wait_cnt, int wait_cnt_limit, int wait_time) {

        int result = 0;

        if (wait_cnt < wait_cnt_limit) {
            ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningServiceInfo> services =
                    manager.getRunningServices(Integer.MAX_VALUE);

            // Each loop stops at its first match. result is only ever raised to 1, so the ten
            // loops act as one check against ten class names.
            for (ActivityManager.RunningServiceInfo service : services) {
                if (service.service.getClassName().equals(Service_file_save.class.getName())) {
                    result = 1;
                    break;
                }
            }

            for (ActivityManager.RunningServiceInfo service : services) {
                if (service.service.getClassName().equals(Service_file_copy.class.getName())) {
                    result = 1;
                    break;
                }
            }

            for (ActivityManager.RunningServiceInfo service : services) {
                if (service.service.getClassName().equals(Service_file_del.class.getName())) {
                    result = 1;
                    break;
                }
            }

            for (ActivityManager.RunningServiceInfo service : services) {
                if (service.service.getClassName().equals(Service_file_mv.class.getName())) {
                    result = 1;
                    break;
                }
            }

            for (ActivityManager.RunningServiceInfo service : services) {
                if (service.service.getClassName().equals(Service_file_upd.class.getName())) {
                    result = 1;
                    break;
                }
            }

            for (ActivityManager.RunningServiceInfo service : services) {
                if (service.service.getClassName().equals(IntentService_file_save.class.getName())) {
                    result = 1;
                    break;
                }
            }

            for (ActivityManager.RunningServiceInfo service : services) {
                if (service.service.getClassName().equals(IntentService_file_copy.class.getName())) {
                    result = 1;
                    break;
                }
            }

            for (ActivityManager.RunningServiceInfo service : services) {
                if (service.service.getClassName().equals(IntentService_file_del.class.getName())) {
                    result = 1;
                    break;
                }
            }

            for (ActivityManager.RunningServiceInfo service : services) {
                if (service.service.getClassName().equals(IntentService_file_mv.class.getName())) {
                    result = 1;
                    break;
                }
            }

            for (ActivityManager.RunningServiceInfo service : services) {
                if (service.service.getClassName().equals(IntentService_file_upd.class.getName())) {
                    result = 1;
                    break;
                }
            }

            // No file service is running, or this is the last pass, so the new instance starts.
            // restart_flg 1 tells its onCreate that this is a restart.
            if (result == 0 || wait_cnt + 1 == wait_cnt_limit) {
			    restart_han_flg = 1;
                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
			    intent.putExtra("restart_flg", 1);
			    startActivity(intent);
            } else {
                // retry until the file services have finished; a later pass starts the instance
                restart_han_flg = 1;
                int wait_cnt_new = wait_cnt+1;
                // Polls every wait_time ms for at most wait_cnt_limit passes: 20 x 1000 ms, about
                // 20 s. The last pass starts the new instance even while a service still runs.
                Handler handler = new Handler(Looper.getMainLooper());
                handler.postDelayed(new Runnable() {
                    public void run() {
					    chk_restart(wait_cnt_new, wait_cnt_limit, wait_time);
                    }
                }, wait_time);
            }
        }

        return result;
    }

	/**
	 * Requests both storage permissions when write access is missing. It returns the check result
	 * from before the request: PERMISSION_GRANTED (0) or PERMISSION_DENIED (-1).
	 */
	public int chk_permission() {
		// ストレージへのアクセス権があるか確認する
		int storagePermission  = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		// アクセス権が無い場合
		if  (storagePermission  != PackageManager.PERMISSION_GRANTED) {
			// ユーザーに許可を求める
			ActivityCompat.requestPermissions(this, PERMISSIONS_STORAGE, REQUEST_EXTERNAL_STORAGE);
		}

		return storagePermission;
	}

    /**
     * Checks write access without asking: -1 when missing, 0 otherwise. save_all, save_all_bk and
     * sv_file_save use it to fall back from option 0 "1".
     */
    public int chk_permission_st() {
        int result = 0;
        // ストレージへのアクセス権があるか確認する
        int storagePermission  = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // アクセス権が無い場合
        if  (storagePermission  != PackageManager.PERMISSION_GRANTED) {
            result = -1;
        }
        return result;
    }

    /**
     * restart_flg 1 lets finish skip the exit dialog and makes onDestroy start a new instance.
     */
    public void restart() {
        restart_flg = 1;
        finish();
    }

    /**
     * Dialogs here get their inputs from a Bundle or from public fields set before show, and each
     * is shown with the tag "dialog".
     */
    public void call_menu01_02_enc(String file_nm) {
        DialogFragment_menu01_02_enc dialog = new DialogFragment_menu01_02_enc();
        manager = getSupportFragmentManager();
        Bundle args = new Bundle();

        args.putString("file_nm", file_nm);

        dialog.setArguments(args);
        dialog.show(manager, "dialog");
    }

//	call dialog for common.
	public void call_menu01_06() {
		DialogFragment_menu01_06 dialog = new DialogFragment_menu01_06();
		manager = getSupportFragmentManager();
		Bundle args = new Bundle();
		dialog.setArguments(args);
		dialog.show(manager, "dialog");
	}

    /**
     * Saves with the confirmation toast and writes backups before calling finish. With restart_flg
     * 0, finish only shows the exit dialog.
     */
    public void call_menu01_99() {
        finish_flg = 0;
        save_all(1);
        save_all_bk();
        finish();
    }

    /**
     * With restart_flg 0, the exit dialog (msg_mode_flg 2) appears instead of finishing. Its
     * answer arrives in rt_DialogFragment_msg, whose mode 2 calls super.finish. With restart_flg 1
     * the activity finishes at once.
     */
    @Override
	public void finish() {
        if (restart_flg == 0) {
            DialogFragment_msg dialog = new DialogFragment_msg();
            dialog.msg_mode_flg = 2;
            dialog.show(getSupportFragmentManager(), "dialog");
        } else if (restart_flg == 1) {
            super.finish();
        }
	}

//	call dialog for common.
	public void call_menu01_06_del(String file_nm) {
		// Deletes one file from the garbage folder: the history entry goes first, then the delete
		// service runs. From API 26, the IntentService variant is started with
		// startForegroundService; older releases use startService. A null or empty name does
		// nothing and shows no toast.
		int flg = 0;
		if (file_nm != null && !file_nm.equals("")) {
            common_hist.del_hist_csv(getApplicationContext(), file_nm);

            String sv_folder_nm = this.grbg_dir;

            Intent intent = null;
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                intent = new Intent(getApplicationContext(), IntentService_file_del.class);
            } else {
                intent = new Intent(getApplicationContext(), Service_file_del.class);
            }
            intent.putExtra("mode_flg", 0);
            intent.putExtra("file_nm", file_nm);
            intent.putExtra("folder_nm", sv_folder_nm);
            intent.putExtra("data", "");

            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                startForegroundService(intent);
            } else {
                startService(intent);
            }

            flg = 1;
        }

		if (flg >= 1) {
			String msg = "\u300e" + file_nm + "\u300f" + getString(R.string.msg_004);
			Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
		}
	}
	
//	call dialog for common.
	public void call_menu01_06_del_all() {
		// Lists the garbage folder and deletes each .txt or .csv file the same way
		// call_menu01_06_del does; folders and other extensions are left alone. When the folder is
		// missing, listFiles returns null and nothing happens.
		int flg = 0;

		sdPath = common.get_seve_dir(getApplicationContext());
        String dir_path = sdPath + "/" + this.grbg_dir;
        String folder_nm = this.grbg_dir;

        File gpxFile = new File(dir_path);

        File[] files = gpxFile.listFiles();
		if(files != null) {
			for(int i = 0; i < files.length; i++ )
			{
				if(files[i].isFile()){
					if(files[i].getName().endsWith(".txt") || files[i].getName().endsWith(".csv")){
						String file_nm = files[i].getName();
						if (file_nm != null && !file_nm.equals("")) {
							common_hist.del_hist_csv(getApplicationContext(), file_nm);

							Intent intent = null;
							if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
								intent = new Intent(getApplicationContext(), IntentService_file_del.class);
							} else {
								intent = new Intent(getApplicationContext(), Service_file_del.class);
							}
							intent.putExtra("mode_flg", 0);
							intent.putExtra("file_nm", file_nm);
							intent.putExtra("folder_nm", folder_nm);
							intent.putExtra("data", "");

							if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
								startForegroundService(intent);
							} else {
								startService(intent);
							}

							flg = 1;
						}
					}
				}
			}
		}

		if (flg >= 1) {
			Toast.makeText(getApplicationContext(), getString(R.string.msg_003), Toast.LENGTH_LONG).show();
		}
	}

//	call dialog for common.
	public void call_menu01_07_mv(String file_nm_moto, String file_nm_saki) {
		// Renames by moving the file within the same folder; null or equal names do nothing. The
		// history then records the new name.
		if (file_nm_moto != null && file_nm_saki != null && !file_nm_moto.equals(file_nm_saki)) {

//			save new file
			sv_file_mv(0, file_nm_moto, file_nm_saki, "", "");

//			record history
			common_hist.set_hist_csv(getApplicationContext(), file_nm_saki);
		}
	}


//	call dialog for common.
	public void call_menu03_03() {
		DialogFragment_menu03_03 dialog = new DialogFragment_menu03_03();
		manager = getSupportFragmentManager();
		Bundle args = new Bundle();
		dialog.setArguments(args);
		dialog.show(manager, "dialog");
	}

    // call contents menu04_01	
	public void call_menu04_01() {
		// Side-panel task list in contents02, with disp_mode_flg 2. The existing fragment is
		// reused while fragment_on_off_flg01 is 1.
		manager = getSupportFragmentManager();
		if (fragment_on_off_flg01 == 0 || Fragment_task_list == null) {
			Fragment_task_list = new Fragment_task_list();
		}
		Fragment_task_list.dialog_mode_flg = 1;
		Fragment_task_list.disp_mode_flg = 2;

		FragmentTransaction ft = manager.beginTransaction();
		ft.setCustomAnimations(R.anim.task_in_animation, R.anim.task_out_animation);
		ft.replace(R.id.contents02, Fragment_task_list);
		ft.commit();
	}

//	call dialog for common.
	public void call_ctg_list(int ctg_mode_flg, String file_nm, int tid, int color_flg) {
		// Dialog inputs are set as public fields, and set_ctg_ary is passed as a reference to the
		// same array.
		DialogFragment_ctg_list dialog = new DialogFragment_ctg_list();
		manager = getSupportFragmentManager();
		Bundle args = new Bundle();

		dialog.ctg_mode_flg = ctg_mode_flg;
		dialog.file_nm = file_nm;
		dialog.tid = tid;
		dialog.color_flg = color_flg;
		dialog.set_ctg_ary = this.set_ctg_ary;

		dialog.setArguments(args);
		dialog.show(manager, "dialog");
	}

//	call dialog for common.
	public void call_ctg_nm_edit(String ctg_nm) {
		DialogFragment_ctg_nm_edit dialog = new DialogFragment_ctg_nm_edit();
		manager = getSupportFragmentManager();
		Bundle args = new Bundle();

		dialog.ctg_nm = ctg_nm;
        dialog.setArguments(args);
		dialog.show(manager, "dialog");
	}

    /**
     * Stores cl_list_mode_flg as option 15, updates the header with chg_disp_cl, then shows a new
     * month fragment (mode 0) or list fragment (mode 1) in realtabcontent. Other mode values
     * change only the header. list_ctgid carries the category filter into the new fragment.
     */
    public void call_Fragment_cl(int mode_flg, int call_task_list_flg, String cl_date) {
        String[] option_ary = null;

        option_ary = set_option.get_option(getApplicationContext());
        option_ary[15] = String.valueOf(cl_list_mode_flg);
        set_option.set_option(getApplicationContext(), option_ary, 0);

        chg_disp_cl();

        if (cl_list_mode_flg == 0) {
            Fragment_cl = new Fragment_cl();
    		Fragment_cl.mode_flg = mode_flg;
            Fragment_cl.call_task_list_flg = call_task_list_flg;
            Fragment_cl.cl_date = cl_date;
    		Fragment_cl.list_ctgid = list_ctgid;

			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

			ft.setCustomAnimations(R.anim.disp_in_animation, R.anim.disp_out_animation);
            ft.replace(R.id.realtabcontent, Fragment_cl);
			ft.commit();

        } else if (cl_list_mode_flg == 1) {
            Fragment_cl_list = new Fragment_cl_list();
            Fragment_cl_list.cl_date = cl_date;
            Fragment_cl_list.list_ctgid = list_ctgid;

            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.setCustomAnimations(R.anim.disp_in_animation, R.anim.disp_out_animation);
            ft.replace(R.id.realtabcontent, Fragment_cl_list);
            ft.commit();
        }
    }

    /**
     * The new fragment lives in a local that shadows the Fragment_task_list field. The field keeps
     * pointing at the side-panel instance that the back key and call_task_list_close act on.
     */
    public void call_Fragment_task() {
        String[] option_ary = null;

        option_ary = set_option.get_option(getApplicationContext());
        option_ary[13] = String.valueOf(task_list_mode_flg);
        set_option.set_option(getApplicationContext(), option_ary, 0);

        chg_disp_task();

        Fragment_task_list Fragment_task_list = new Fragment_task_list();
        Fragment_task_list.disp_mode_flg = 2;
        Fragment_task_list.dialog_mode_flg = 0;
        Fragment_task_list.list_mode_flg = task_list_mode_flg;
        Fragment_task_list.list_ctgid = list_ctgid;
        Fragment_task_list.pre_aldate = "";

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

        ft.setCustomAnimations(R.anim.disp_in_animation, R.anim.disp_out_animation);
        ft.replace(R.id.realtabcontent, Fragment_task_list);
        ft.commit();
    }

    /**
     * chg_disp_cl_year sets disp_mode_flg to 2, the same as the task list, so swipes in the year
     * view run chg_disp just as they do in the task list.
     */
    public void call_Fragment_cl_year() {
        chg_disp_cl_year();

        Fragment_cl_year Fragment_cl_year = new Fragment_cl_year();

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

        ft.setCustomAnimations(R.anim.disp_in_animation, R.anim.disp_out_animation);
        ft.replace(R.id.realtabcontent, Fragment_cl_year);
        ft.commit();
    }

    /**
     * list_ctgid is reset to 0 before the about fragment replaces the main content, and the header
     * is updated after the commit.
     */
    public void call_Fragment_about() {
		list_ctgid = 0;

        Fragment_about Fragment_about = new Fragment_about();
        fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.realtabcontent, Fragment_about);
        fragmentTransaction.commit();

        chg_disp_about();
    }

    public void call_Fragment_ctg_nmt() {
        DialogFragment_ctg_mnt dialog = new DialogFragment_ctg_mnt();
        manager = getSupportFragmentManager();
        Bundle args = new Bundle();
        dialog.setArguments(args);
        dialog.show(manager, "dialog");
    }

	/**
	 * Cycles the list mode 0, 1, 2, 3, then back to 0, and redraws through call_Fragment_task,
	 * which also persists it as option 13.
	 */
	public void chg_Fragment_task_list_mode() {
		task_list_mode_flg++;
		if (task_list_mode_flg > 3) {
			task_list_mode_flg = 0;
		}
        call_Fragment_task();
	}

	//	call contents for common.
	public void call_task_list(String cl_date) {
		// Shows the task list for cl_date in the side container with disp_mode_flg 1, where
		// call_menu04_01 uses 2.
		manager = getSupportFragmentManager();
		if (fragment_on_off_flg01 == 0 || Fragment_task_list == null) {
			Fragment_task_list = new Fragment_task_list();
		}
        Fragment_task_list.cl_date = cl_date;
		Fragment_task_list.dialog_mode_flg = 1;
        Fragment_task_list.disp_mode_flg = 1;

		FragmentTransaction ft = manager.beginTransaction();
		ft.setCustomAnimations(R.anim.task_in_animation, R.anim.task_out_animation);
		ft.replace(R.id.contents02, Fragment_task_list);
		ft.commit();
	}

    //	call contents for common.
    public void call_task_list_upd(String cl_date) {
        // Refresh path for the side list. An empty date falls back to today, taken as the first
        // space-separated part of common.getNowDate(). No animation is set, so the refresh does
        // not slide.
        DatabaseHelper DatabaseHelper = new DatabaseHelper(getApplicationContext());
        manager = getSupportFragmentManager();

        if (cl_date == null || cl_date.equals("")) {
            String now_date_str = common.getNowDate();
            String[] data = now_date_str.split(" ", -1);
            cl_date = data[0];
        }

        // The list is shown only when the date check returns 1. Any other value leaves the shown
        // panel in place, and the rebuilt calendar refreshes it.
        int task_cnt = DatabaseHelper.chk_task_date_umu(cl_date);
        if(task_cnt == 1) {
            if (fragment_on_off_flg01 == 0 || Fragment_task_list == null) {
                Fragment_task_list = new Fragment_task_list();
            }
            Fragment_task_list.cl_date = cl_date;
            Fragment_task_list.dialog_mode_flg = 1;
            Fragment_task_list.disp_mode_flg = 1;

            FragmentTransaction ft = manager.beginTransaction();
            ft.replace(R.id.contents02, Fragment_task_list);
            ft.commit();
        }
    }

    //	call contents for common.
    public void call_task_list_close() {
        // Marks the side task list with destroy_flg 1 and removes it, when one exists.
        manager = getSupportFragmentManager();
        FragmentTransaction ft = manager.beginTransaction();
        ft.setCustomAnimations(R.anim.task_in_animation, R.anim.task_out_animation);
        if (Fragment_task_list != null) {
            Fragment_task_list.destroy_flg = 1;
            ft.remove(Fragment_task_list).commit();
        }
    }

    /**
     * The options activity reports back through onActivityResult under RC_Activity_set_option.
     */
    public void call_menu04() {
        Intent intent = new Intent(getApplicationContext(), Activity_set_option.class);
        startActivityForResult(intent, RC_Activity_set_option);
    }

//	call dialog about 
	public void call_menu_st() {
		DialogFragment_st dialog = new DialogFragment_st();
		dialog.show(getSupportFragmentManager(), "dialog");
	}
	
	public void set_app_color(int color_flg) {

//        上書きしてからRestart
		option_ary = set_option.get_option(getApplicationContext());
		// The theme is written to option 3 before the restart, because onCreate applies it through
		// setTheme.
		option_ary[3] = String.valueOf(color_flg);
	    set_option.set_option(getApplicationContext(), option_ary, 0);

		restart();
	}

	//	call dialog about
	public void call_menu_help() {
		DialogFragment_help dialog = new DialogFragment_help();
		dialog.show(getSupportFragmentManager(), "dialog");
	}

//	call dialog about
	public void call_menu_widget_help() {
		DialogFragment_widget_help dialog = new DialogFragment_widget_help();
		manager = getSupportFragmentManager();
		Bundle args = new Bundle();
		dialog.setArguments(args);
		dialog.show(manager, "dialog");
	}

//	call task form
	public void call_task_form(int form_call_han_flg, String cl_date, String[] data_ary, int call_remind_flg) {
		// Reuses the form while fragment_on_off_flg01 is 1, otherwise creates a new one; a null
		// data_ary puts it in add mode. The tag lets set_open_task_form find it, and the flag
		// becomes 1 after the commit.
		manager = getSupportFragmentManager();

		if(fragment_on_off_flg01 == 0 || Fragment_task_form == null) {
			Fragment_task_form = new Fragment_task_form();
		}

		Fragment_task_form.form_call_han_flg = form_call_han_flg;
        Fragment_task_form.call_remind_flg = call_remind_flg;
		Fragment_task_form.cl_date = cl_date;
		Fragment_task_form.task_data_ary = data_ary;
		if (data_ary == null) {
			Fragment_task_form.add_mode_flg = 1;
		}

		FragmentTransaction ft = manager.beginTransaction();
		ft.setCustomAnimations(R.anim.task_in_animation, R.anim.task_out_animation);
		ft.replace(R.id.contents03, Fragment_task_form, "tag_Fragment_task_form");

		ft.commit();
		fragment_on_off_flg01 = 1;
	}

	public void set_menu02_ClickListener(LinearLayout v) {
		v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each tab-bar tap resets the category filter to 0 before switching screens and
				// saves the tabs afterwards.
				list_ctgid = 0;

				call_Fragment_task();
				save_all(0);
			}
		});
	}

	public void set_menu_cl_year_ClickListener(LinearLayout v) {
		v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				list_ctgid = 0;

                call_Fragment_cl_year();
				save_all(0);
			}
		});
	}

	public void set_opt_menu_ClickListener(LinearLayout v) {
		v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				list_ctgid = 0;

				// Anchors the options popup at the tapped view's position on screen.
				int[] location = new int[2];

				v.getLocationOnScreen(location);
				Point point = new Point();
				point.x = location[0];
				point.y = location[1];

				show_set_opt_popup(MainActivity.this, point);
			}
		});
	}

	/**
	 * Builds the options popup from layout_set_opt_menu and shows it 20 px left of and 50 px below
	 * the anchor point. Its two rows route to set_opt_menu_item, which dismisses it.
	 */
	private void show_set_opt_popup(Activity context, Point p) {

		// Inflate the option menu layout
		LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(LAYOUT_INFLATER_SERVICE);
		View layout = layoutInflater.inflate(R.layout.layout_set_opt_menu, null);

		// Creating the PopupWindow
		changeStatusPopUp = new PopupWindow(context);
		changeStatusPopUp.setContentView(layout);
		changeStatusPopUp.setWidth(LinearLayout.LayoutParams.WRAP_CONTENT);
		changeStatusPopUp.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
		changeStatusPopUp.setFocusable(true);

		// Some offset to align the popup a bit to the left, and a bit down, relative to button's position.
		int OFFSET_X = 0;
		int OFFSET_Y = 0;

		// Clear the default translucent background
		changeStatusPopUp.setBackgroundDrawable(new ColorDrawable(Color.RED));
		changeStatusPopUp.setBackgroundDrawable(new BitmapDrawable());

		// Displaying the popup at the specified location, + offsets.

		changeStatusPopUp.showAtLocation(layout, Gravity.NO_GRAVITY, p.x + OFFSET_X - 20, p.y + OFFSET_Y + 50);

        TableRow item01_tr = (TableRow) layout.findViewById(R.id.item01_tr);
		TableRow item05_tr = (TableRow) layout.findViewById(R.id.item05_tr);
        item01_tr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                set_opt_menu_item(R.id.item01_tr);
            }
        });
		item05_tr.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				set_opt_menu_item(R.id.item05_tr);
			}
		});
	}

	/**
	 * item01 opens the options activity and item05 the widget help; the popup closes in both
	 * cases.
	 */
	public void set_opt_menu_item(int item) {
	    if (item == R.id.item01_tr) {
            call_menu04();
        } else if (item == R.id.item05_tr) {
			call_menu_widget_help();
		}

		if (changeStatusPopUp != null) {
			if (changeStatusPopUp.isShowing()) {
				changeStatusPopUp.dismiss();
			}
		}
	}

    public void tool_manu_disp_ClickListener(TextView label) {
        label.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tool_manu_disp();
            }
        });
    }

    public void tool_manu_disp_btn_ClickListener(ImageButton btn) {
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tool_manu_disp();
            }
        });
    }

    /**
     * Toggles option 17 between "0" and "1" and persists it. When layout_note_tool_manu is set,
     * its label shows the matching text. A null option 17 is written back unchanged.
     */
    public void tool_manu_disp() {
        String[] option_ary = set_option.get_option(getApplicationContext());
        if (option_ary[17] != null) {
            if (option_ary[17].equals("0")) {
                option_ary[17] = "1";
                if (layout_note_tool_manu != null) {
					TextView tool_manu_disp = (TextView) layout_note_tool_manu.findViewById(R.id.tool_manu_disp);
					tool_manu_disp.setText(getString(R.string.tool_manu_disp));
                }
            } else {
                option_ary[17] = "0";
				if (layout_note_tool_manu != null) {
					TextView tool_manu_disp = (TextView) layout_note_tool_manu.findViewById(R.id.tool_manu_disp);
					tool_manu_disp.setText(getString(R.string.tool_manu_close));
                }
            }
        }
        set_option.set_option(getApplicationContext(), option_ary, 0);
    }

	public void set_menu04_ClickListener(LinearLayout v) {
		v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				list_ctgid = 0;

				call_Fragment_cl(0, 0, "");
				save_all(0);
			}
		});
	}

	public void set_full_screen_ClickListener(ImageButton full_screen) {
		full_screen.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				chg_full_screen();
			}
		});
	}

	/**
	 * Toggles full screen by hiding or showing the header table and swapping the icon; leaving
	 * full screen also shows the footer. chg_disp_task and chg_disp_cl_year set full_screen_flg to
	 * 1 and call this to force the exit branch.
	 */
	public void chg_full_screen() {

		if (full_screen_flg == 0) {
			table00.setVisibility(View.GONE);
			ImageView  full_img = findViewById(R.id.full_screen);
			full_img.setImageResource(R.drawable.ic_baseline_fullscreen_exit_50);
			full_screen_flg = 1;

		} else if (full_screen_flg == 1) {
			table00.setVisibility(View.VISIBLE);
			footer_ll.setVisibility(View.VISIBLE);
			ImageView  full_img = findViewById(R.id.full_screen);
			full_img.setImageResource(R.drawable.ic_baseline_fullscreen_50);

			String[] option_ary = set_option.get_option(getApplicationContext());
			if (option_ary[17] != null) {
				option_ary[17].equals("0");
			}
			full_screen_flg = 0;
		}
	}

	/**
	 * Returns the name, a separator and the app title, or just the app title for a null or empty
	 * name.
	 */
	public String set_app_title(String file_title) {
		if (file_title == null || file_title.equals("")) {
			return getString(R.string.app_title);			
		} else {
			return file_title + "\uff0d" + getString(R.string.app_title);
		}
	}

    /**
     * Returns 1 when any tab's file name (column 1) equals file_nm, else 0. Empty rows are
     * skipped, and the scan does not stop early.
     */
    public int chk_tab_nm_umu(String file_nm) {
        int result = 0;
        for(int i=0; i<this.tab_ary.length; i++) {
            String file_nm_pre = this.tab_ary[i][1];
            if (file_nm_pre == null || file_nm_pre.equals("") ) {

            } else {
				if (file_nm_pre.equals(file_nm)) {
					result = 1;
				}
            }
        }
		return result;
	}

	/**
	 * Links the current tab to a task. The tab index comes from common_item and the task id from
	 * get_tid on the tab's file name. When a task matches, the tab text is copied into slot 11 of
	 * its row and saved. A new form then opens for that id with add_mode_flg 0, and msg_033 is
	 * shown.
	 */
	public void call_add_task_form() {
		int tab_no = Integer.parseInt(common_item.get_tab_no(getApplicationContext()));
		int tid = get_tid(tab_ary[tab_no][1]);
		if (tid > 0) {
			DatabaseHelper DatabaseHelper = new DatabaseHelper(getApplicationContext());
			String[] task_data_ary = DatabaseHelper.sel_task_data(tid);
			task_data_ary[11] = this.tab_ary[tab_no][2];
			DatabaseHelper.saveData_task(getApplicationContext(), 0, task_data_ary);

		}

		manager = getSupportFragmentManager();
		Fragment_task_form = new Fragment_task_form();
		Fragment_task_form.cl_date = this.cl_date;
		Fragment_task_form.task_data_ary[0] = String.valueOf(tid);
		Fragment_task_form.add_mode_flg = 0;

		FragmentTransaction ft = manager.beginTransaction();
		ft.setCustomAnimations(R.anim.task_in_animation, R.anim.task_out_animation);
		ft.replace(R.id.contents03, Fragment_task_form, "tag_Fragment_task_form");
		ft.commit();
		fragment_on_off_flg01 = 1;

		Toast.makeText(getApplicationContext(), getString(R.string.msg_033),Toast.LENGTH_LONG).show();
	}

	public void set_rec_close_ClickListener(ImageButton rec_close) {
		rec_close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// rec_mode_flg 1 makes set_rec_icon take its off branch.
				rec_mode_flg = 1;
				set_rec_icon();
			}
		});
	}

	/**
	 * Toggles listening from the second mic button. State 0 starts recognition and shows the mic
	 * icon, state 1 cancels it and shows the muted icon, and any other value resets to 0.
	 */
	public void set_rec_02_ClickListener(ImageButton rec_btn_02) {
		rec_btn_02.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (rec_mode_flg02 == 0) {
					call_rec_intent(0);
					MainActivity.this.rec_btn_02.setImageResource(R.drawable.ic_mic_black_50dp);
					rec_mode_flg02 = 1;
				} else if (rec_mode_flg02 == 1) {
					call_rec_destroy();
					MainActivity.this.rec_btn_02.setImageResource(R.drawable.ic_mic_off_black_50dp);
					rec_mode_flg02 = 0;
				} else {
					rec_mode_flg02 = 0;
				}
			}
		});
	}

	/**
	 * Toggles voice input. From off (0), the permission is checked first; a missing permission,
	 * with its request issued, forces the off branch, and onRequestPermissionsResult calls this
	 * again once granted. The off branch hides the button, stops the recognizer and sets
	 * permission_flg to -1. The on branch starts listening and shows the button.
	 */
	public void set_rec_icon() {
		if (rec_mode_flg == 0) {
				permission_flg = chk_rec_permission(0);
				if (permission_flg != 0) {
					rec_mode_flg = 1;
				}
		}

		if (rec_mode_flg == 1) {
			ll_rec_btn_02.setVisibility(View.GONE);
			call_rec_destroy();
			rec_mode_flg = 0;
			rec_mode_flg02 = 0;
			permission_flg = -1;
		} else if (rec_mode_flg == 0) {
            call_rec_intent(0);
            ll_rec_btn_02.setVisibility(View.VISIBLE);
			rec_mode_flg = 1;
			rec_mode_flg02 = 1;
		}
	}

	/**
	 * Cancels and drops the recognizer, so the next start creates a new one.
	 */
	public void call_rec_destroy() {
			if (mRecognizer != null) {
				mRecognizer.cancel();
				mRecognizer = null;
			}
	}

	/**
	 * Starts recognition only when permission_flg and a fresh check are both 0. The language comes
	 * from option 9 through common.get_lang_val, with English when that is empty. Otherwise the
	 * button is hidden and rec_mode_flg reset.
	 */
	public void call_rec_intent(int mode_flg) {
			int chk = chk_rec_permission(0);
			if (permission_flg == 0 && chk == 0) {
				call_rec_destroy();

				String rec_cd = this.common.get_lang_val(Integer.parseInt(this.option_ary[9]));
				Recognizer_Intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
				Recognizer_Intent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE
						, this.getPackageName());

				if (rec_cd == null || rec_cd.equals("")) {
					Recognizer_Intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.ENGLISH.toString());
				} else {
					Recognizer_Intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, rec_cd);
				}

				recognitionListener.mode_flg = mode_flg;

				mRecognizer = SpeechRecognizer.createSpeechRecognizer(this);
				mRecognizer.setRecognitionListener(recognitionListener);
				mRecognizer.startListening(Recognizer_Intent);

			} else {
				ll_rec_btn_02.setVisibility(View.GONE);
				this.rec_mode_flg = 0;

				call_rec_destroy();

			}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// call_han_flg, stored by chk_rec_permission, decides whether the activity or the task
		// form retries the voice toggle after a grant. A refusal shows msg_040.
		switch (requestCode) {
			// 許可を求めるリクエストごとに設定されるコードを使用して振り分け
			case MY_PERMISSIONS_RECORD_AUDIO:
				// 許可を求めたリクエストをキャンセルした場合は警告して終了
				if (grantResults.length > 0 &&
						grantResults[0] == PackageManager.PERMISSION_GRANTED) {

					this.rec_mode_flg = 0;
					if (call_han_flg == 0) {
						set_rec_icon();
					} else if (call_han_flg == 1) {
						if (Fragment_task_form != null) {
							Fragment_task_form.set_rec_icon();
						}
					}
				} else {
					Toast.makeText(mContext, mContext.getString(R.string.msg_040), Toast.LENGTH_LONG).show();
					return;
				}
		}
	}

    /**
     * Records the caller in call_han_flg. Returns -1 after issuing the request while RECORD_AUDIO
     * is missing, and 0 when it is granted.
     */
    public int chk_rec_permission(int call_han_flg) {
		this.call_han_flg = call_han_flg;
		int result = 0;

		if (ContextCompat.checkSelfPermission(this,
				Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(this,
					new String[]{Manifest.permission.RECORD_AUDIO},
					MY_PERMISSIONS_RECORD_AUDIO);
			result = -1;
		}

		return result;
	}

	/**
	 * Needs both subject and text. Empty text shows msg_034, while an empty subject with text does
	 * nothing. The flags open the chooser in a task of its own.
	 */
	public void text_send(String subject, String text) {
    	if (subject != null && !(subject.equals("")) && text != null && !(text.equals("")) ) {
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("text/plain");

			intent.putExtra(Intent.EXTRA_EMAIL, new String[]{""});
			intent.putExtra(Intent.EXTRA_SUBJECT, subject);
			intent.putExtra(Intent.EXTRA_TEXT, text);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);

			try {
				startActivity(Intent.createChooser(intent, null));
			} catch (ActivityNotFoundException e) {
				Toast.makeText(getApplicationContext(), "There are no email clients installed.", Toast.LENGTH_SHORT).show();
			}
		} else if (text == null || text.equals("")){
			Toast.makeText(getApplicationContext(), getString(R.string.msg_034), Toast.LENGTH_SHORT).show();

		}
	}

	/**
	 * Shares the app title plus the store listing address as plain text through a chooser.
	 */
	public void set_app_share_ClickListener() {
		int tab_no = Integer.parseInt(common_item.get_tab_no(getApplicationContext()));
		String msg = getString(R.string.app_title);
		String intentData = msg + "\n" + "https://play.google.com/store/apps/details?id=net.dalberen.calendar_01.calendar_01";

		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");

		intent.putExtra(Intent.EXTRA_EMAIL, new String[]{""});
		intent.putExtra(Intent.EXTRA_SUBJECT, msg);
		intent.putExtra(Intent.EXTRA_TEXT, intentData);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);

		try {
			startActivity(Intent.createChooser(intent, null));
		} catch (ActivityNotFoundException e) {
			Toast.makeText(getApplicationContext(), "There are no app clients installed.", Toast.LENGTH_SHORT).show();

		}
	}

	/**
	 * Writes sv_dt directly to the save directory without a service, creating the directory first;
	 * a failed mkdirs returns silently. The media scan then indexes the written path.
	 */
	public void st_file_save(String file_nm, String sv_dt) {
//  	get seve dir
        String sdPath = common.get_seve_dir(getApplicationContext());

//      make dir
        File fl = new File(sdPath);
        if (!fl.exists()) {
            if (!fl.mkdirs()) {
                return;
            }
        }

        String sdPath1 = sdPath + "/" + file_nm;

        try {
            FileWriter fw = null;
            fw = new FileWriter(sdPath1);
            fw.write(sv_dt);
            fw.flush();
            fw.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        File file1 = new File(sdPath1);
        MediaScannerConnection.scanFile(getApplicationContext(), new String[]{file1.getAbsolutePath()}, null,
                new MediaScannerConnection.OnScanCompletedListener() {
                    public void onScanCompleted(String path, Uri uri) {

                    }
                });
    }

	/**
	 * Writes each tab that has a file name and non-null text, but only when the file is missing or
	 * its stored content differs, so unchanged tabs start no service. mode_flg 1 adds msg_035. The
	 * tab table is then stored with common.set_tab_info, and the return value is 0.
	 */
	public int save_all(int mode_flg) {
		String[] option_ary = this.set_option.get_option(getApplicationContext());
//		mode_flg = 0 --> data save
//		mode_flg = 1 --> data save and show saved message

		int permission_flg = chk_permission_st();
		// When option 0 is "1" and write permission is gone, option 0 falls back to "0" with
		// msg_017; save_all_bk and sv_file_save open with the same check.
		if (!(option_ary[0] == null || option_ary[0].equals("")) && permission_flg < 0 && option_ary[0].equals("1")) {
			option_ary[0] = "0";
			set_option.set_option(getApplicationContext(), option_ary, 0);
			Toast.makeText(getApplicationContext(), getString(R.string.msg_017), Toast.LENGTH_SHORT).show();
		}

		String folder_nm = common.get_seve_dir(getApplicationContext());
		String file_nm = "";
		String file_data = "";

		for (int i = 0; i < tab_ary.length; i++) {
			file_nm = tab_ary[i][1];
			file_data = tab_ary[i][2];

			if (file_nm != null && !file_nm.equals("")) {
				if (file_data != null) {
					String sv_file_nm = folder_nm + "/" + file_nm;

					if ((new File(sv_file_nm)).exists() == true) {
						if (!file_data.equals(common.get_file_data_string(file_nm, folder_nm))) {
							sv_file_save(0, file_nm, "", file_data);
						}
					} else {
						sv_file_save(0, file_nm, "", file_data);
					}
				}
			}
		}

		common.set_tab_info(getApplicationContext(), tab_ary);

		if (mode_flg == 1) {
			Toast.makeText(getApplicationContext(), getString(R.string.msg_035), Toast.LENGTH_SHORT).show();
		}

		return 0;
	}

	/**
	 * Same walk as save_all, but compares each tab with its copy in the backup folder and sends
	 * changed text through sv_file_upd.
	 */
	public int save_all_bk() {
		String[] option_ary = this.set_option.get_option(getApplicationContext());
		int permission_flg = chk_permission_st();
		if (!(option_ary[0] == null || option_ary[0].equals("")) && permission_flg < 0 && option_ary[0].equals("1")) {
			option_ary[0] = "0";
			set_option.set_option(getApplicationContext(), option_ary, 0);
			Toast.makeText(getApplicationContext(), getString(R.string.msg_017), Toast.LENGTH_SHORT).show();
		}

		String folder_nm = this.common.get_seve_dir(getApplicationContext());
		String folder_nm_bk = folder_nm + "/" + backup_dir;
		String file_nm = "";
		String file_data = "";
		String file_ok_data = "";

		for (int i = 0; i < tab_ary.length; i++) {
			file_nm = tab_ary[i][1];
			file_data = tab_ary[i][2];

			if (file_nm != null && !file_nm.equals("")) {
				if (file_data != null) {
					file_ok_data = common.get_file_data_string(file_nm, folder_nm_bk);
					if (!(file_data.equals(file_ok_data))) {
//                        save backup file
						sv_file_upd(file_nm, backup_dir, file_data);
					}
				}
			}
		}
		return 0;

	}

	/**
	 * Passes save_madia_flg to the directory service. From API 26 the IntentService variant is
	 * started in the foreground.
	 */
	public void sv_make_dir(int save_madia_flg) {

		Intent intent = null;
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
			intent = new Intent(getApplicationContext(), IntentService_make_dir.class);
		} else {
			intent = new Intent(getApplicationContext(), Service_make_dir.class);
		}
		intent.putExtra("save_madia_flg", save_madia_flg);

		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
			startForegroundService(intent);
		} else {
			startService(intent);
		}
	}

	/**
	 * Sends text to the save service in up to three Parcelable pieces, with split_cnt =
	 * ceil(length / 500000). For example, 1 200 000 characters gives 2.4, so split_cnt is 3 with
	 * pieces of 400 000. Empty text gives split_cnt 0, which takes the three-piece branch with
	 * empty strings. Null data starts no service.
	 */
	public int sv_file_save(int mode_flg, String file_nm, String folder_nm, String data) {
		String[] option_ary = this.set_option.get_option(getApplicationContext());
		int permission_flg = chk_permission_st();
		if (!(option_ary[0] == null || option_ary[0].equals("")) && permission_flg < 0 && option_ary[0].equals("1")) {
			option_ary[0] = "0";
			set_option.set_option(getApplicationContext(), option_ary, 0);
			Toast.makeText(getApplicationContext(), getString(R.string.msg_017), Toast.LENGTH_SHORT).show();
		}

		Intent intent = null;
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
			intent = new Intent(getApplicationContext(), IntentService_file_save.class);
		} else {
			intent = new Intent(getApplicationContext(), Service_file_save.class);
		}

		if (data != null) {
			set_bitmap_file_obj obj01 = null;
			set_bitmap_file_obj obj02 = null;
			set_bitmap_file_obj obj03 = null;

			int str_size_limit = 500000;
			int split_cnt = 1;
			int split_size = 0;
			double d_cnt = data.length() / (double) str_size_limit;
			double split_size01 = 0.0;

			split_cnt = (int) Math.ceil(d_cnt);

			intent.putExtra("mode_flg", mode_flg);
			intent.putExtra("file_nm", file_nm);
			intent.putExtra("folder_nm", folder_nm);
			intent.putExtra("split_cnt", split_cnt);

			if (split_cnt == 1) {
				split_size = data.length() / 1;
				obj01 = new set_bitmap_file_obj(data.substring(0, split_size));
				intent.putExtra("bitmap_str_01", obj01);
			} else if (split_cnt == 2) {
				// data.length() / 2 is integer division, so the first piece gets the smaller half:
				// 7 characters split into 3 and 4.
				split_size01 = data.length() / 2;
				split_size = (int) Math.floor(split_size01);
				obj01 = new set_bitmap_file_obj(data.substring(0, split_size));
				obj02 = new set_bitmap_file_obj(data.substring(split_size, data.length()));
				intent.putExtra("bitmap_str_01", obj01);
				intent.putExtra("bitmap_str_02", obj02);
			} else {
				split_size01 = data.length() / 3;
				split_size = (int) Math.floor(split_size01);
				obj01 = new set_bitmap_file_obj(data.substring(0, split_size));
				obj02 = new set_bitmap_file_obj(data.substring(split_size, split_size * 2));
				obj03 = new set_bitmap_file_obj(data.substring(split_size * 2, data.length()));
				intent.putExtra("bitmap_str_01", obj01);
				intent.putExtra("bitmap_str_02", obj02);
				intent.putExtra("bitmap_str_03", obj03);
			}

			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
				startForegroundService(intent);
			} else {
				startService(intent);
			}
		}
		return 0;
	}

	/**
	 * Sends text to the update service in two halves with mode_flg 0. Empty text gives split_size
	 * 0 and two empty pieces; null starts nothing.
	 */
	public int sv_file_upd(String file_nm, String folder_nm, String data) {

		Intent intent = null;
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
			intent = new Intent(getApplicationContext(), IntentService_file_upd.class);
		} else {
			intent = new Intent(getApplicationContext(), Service_file_upd.class);
		}
		
		set_bitmap_file_obj obj01 = null;
		set_bitmap_file_obj obj02 = null;
		int split_size = 0;
		double split_size01 = 0.0;
		
		if (data != null && !data.equals("")) {
			split_size01 = data.length() / 2;
			split_size = (int) Math.floor(split_size01);
		}

		if (data != null) {
			obj01 = new set_bitmap_file_obj(data.substring(0, split_size));
			obj02 = new set_bitmap_file_obj(data.substring(split_size, data.length()));

			intent.putExtra("mode_flg", 0);
			intent.putExtra("file_nm", file_nm);
			intent.putExtra("folder_nm", folder_nm);
			intent.putExtra("bitmap_str_01", obj01);
			intent.putExtra("bitmap_str_02", obj02);

			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
				startForegroundService(intent);
			} else {
				startService(intent);
			}
		}
		return 0;
	}

	/**
	 * Copy and move use the moto_ keys for the source and the saki_ keys for the destination.
	 * mv_file_brbg passes "" as the source folder and grbg_dir as the destination.
	 */
	public int sv_file_copy(int mode_flg, String file_nm_moto, String file_nm_saki, String folder_nm_moto, String folder_nm_saki) {

		Intent intent = null;
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
			intent = new Intent(getApplicationContext(), IntentService_file_copy.class);
		} else {
			intent = new Intent(getApplicationContext(), Service_file_copy.class);
		}
		
		intent.putExtra("mode_flg", mode_flg);
		intent.putExtra("moto_file_nm", file_nm_moto);
		intent.putExtra("saki_file_nm", file_nm_saki);
		intent.putExtra("moto_dir", folder_nm_moto);
		intent.putExtra("saki_dir", folder_nm_saki);

		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
			startForegroundService(intent);
		} else {
			startService(intent);
		}
		return 0;
	}

	public int sv_file_mv(int mode_flg, String file_nm_moto, String file_nm_saki, String folder_nm_moto, String folder_nm_saki) {

		Intent intent = null;
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
			intent = new Intent(getApplicationContext(), IntentService_file_mv.class);
		} else {
			intent = new Intent(getApplicationContext(), Service_file_mv.class);
		}

		intent.putExtra("mode_flg", mode_flg);
		intent.putExtra("moto_file_nm", file_nm_moto);
		intent.putExtra("saki_file_nm", file_nm_saki);
		intent.putExtra("moto_dir", folder_nm_moto);
		intent.putExtra("saki_dir", folder_nm_saki);

		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
			startForegroundService(intent);
		} else {
			startService(intent);
		}
		return 0;
	}

	/**
	 * Unlike the other delete callers, this one sends no data extra.
	 */
	public int sv_file_del(int mode_flg, String file_nm, String folder_nm) {

		Intent intent = null;
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
			intent = new Intent(getApplicationContext(), IntentService_file_del.class);
		} else {
			intent = new Intent(getApplicationContext(), Service_file_del.class);
		}

		intent.putExtra("mode_flg", mode_flg);
		intent.putExtra("file_nm", file_nm);
		intent.putExtra("folder_nm", folder_nm);

		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
			startForegroundService(intent);
		} else {
			startService(intent);
		}

		return 0;
	}

	/**
	 * Moves a tab's file into the garbage folder under the same name; null does nothing.
	 */
	public int mv_file_brbg(String tab_nm) {
		if (tab_nm != null) {
			sv_file_mv(0, tab_nm, tab_nm, "" , grbg_dir);
		}

		return 0;
	}

    /**
     * Backs up to the backup folder each row that has a file or tab name and non-empty text.
     */
    public int all_tab_bk() {
        String tab_nm = "";
        String file_nm = "";
        String file_data = "";

        for (int i = 0; i < tab_ary.length; i++) {
            tab_nm = tab_ary[i][0];
            file_nm = tab_ary[i][1];
            file_data = tab_ary[i][2];

            if (((file_nm != null && !file_nm.equals("")) || (tab_nm != null && !tab_nm.equals("")))
                    && file_data != null && !file_data.equals("")) {
                file_bk_no(i);
            }
        }
        return 0;
    }

    /**
     * These three wrappers choose file_bk's target. Mode 0 saves the current tab to the save
     * directory root. Mode 1 saves a given tab, or the current one, to the backup folder.
     */
    public int file_sv_tab() {
        int tab_no = Integer.parseInt(common_item.get_tab_no(getApplicationContext()));
        return file_bk(0, tab_no);
    }

	public int file_bk_no(int tab_no) {
        return file_bk(1, tab_no);
    }

	public int file_bk_tab() {
        int tab_no = Integer.parseInt(common_item.get_tab_no(getApplicationContext()));
        return file_bk(1, tab_no);
    }

    /**
     * Name order is file name, then tab name, then a new name from common.get_new_file_nm, which
     * is stored in column 0 of that row. Null or empty text does nothing and returns 0; otherwise
     * the save is requested and 1 returned.
     */
    public int file_bk(int mode_flg, int tab_no) {
		int result = 0;
        String tab_nm = this.tab_ary[tab_no][0];
        String file_nm = this.tab_ary[tab_no][1];
        String data = this.tab_ary[tab_no][2];
		String backup_dir = "";

		if (mode_flg == 0) {
			backup_dir = "";
		} else if (mode_flg == 1) {
			backup_dir = this.backup_dir;
		}

		if (data != null && !data.equals("")) {
			String file_nm_chk = "";
			if (file_nm == null || file_nm.equals("")) {
				file_nm_chk = tab_nm;
			} else {
				file_nm_chk = file_nm;
			}

			if (file_nm_chk == null || file_nm_chk.equals("")) {
				file_nm_chk = common.get_new_file_nm(getApplicationContext());
				tab_ary[tab_no][0] = file_nm_chk;
			}
			
			if (file_nm_chk != null && !file_nm_chk.equals("")) {
				sv_file_save(0, file_nm_chk, backup_dir, data);
				result = 1;
			}

		}
        return result;
    }

	/**
	 * Compares backup file names with the history list and starts the delete service for each
	 * backup not found there.
	 */
	public int del_file_bk()  {
        String folder_nm = this.backup_dir;
        String[] file_nm_pre = new common_hist().get_hist_csv(getApplicationContext());
        String[] file_nm_bk = this.common.get_tab_note_bk_file_list(getApplicationContext());

        for(int i_bk=0; i_bk<file_nm_bk.length; i_bk++) {
            if ( file_nm_bk[i_bk] != null && !file_nm_bk[i_bk].equals("") ) {
                String file_nm_bk_str = file_nm_bk[i_bk];
                boolean chk = false;
                for (int i_hst = 0; i_hst < file_nm_pre.length; i_hst++) {

                    if (file_nm_pre[i_hst] != null && !file_nm_pre[i_hst].equals("")) {
                        if (file_nm_bk_str.equals(file_nm_pre[i_hst])) {
                            // Setting i_hst to the length ends the inner loop at the first match.
                            i_hst = file_nm_pre.length;
                            chk = true;
                        }
                    }
                }

                // backup file no longer in history: delete it
                if (chk == false) {
                    Intent intent = null;
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                        intent = new Intent(getApplicationContext(), IntentService_file_del.class);
                    } else {
                        intent = new Intent(getApplicationContext(), Service_file_del.class);
                    }
                    
                    intent.putExtra("mode_flg", 0);
                    intent.putExtra("file_nm", file_nm_bk_str);
                    intent.putExtra("folder_nm", folder_nm);
                    intent.putExtra("data", "");

                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                        startForegroundService(intent);
                    } else {
                        startService(intent);
                    }

                }
            }
        }

        return 0;
    }

    /**
     * Returns the index of the first tab whose file name equals file_nm, or -1, including for a
     * null or empty name. Setting i to the length stops the loop.
     */
    public int file_open_chk(String file_nm) {
		int result = -1;
		String file_nm_pre = "";

		if (file_nm != null && !file_nm.equals("")) {
			for (int i = 0; i < tab_ary.length; i++) {
				file_nm_pre = tab_ary[i][1];
				if (file_nm_pre == null || file_nm_pre.equals("") ) {

				} else {
					if ( file_nm_pre.equals(file_nm)) {
						result = i;
						i = tab_ary.length;
					}
				}
			}
		}
		return result;
	}

	/**
	 * Moves disp_mode_cnt by the sign of mode_flg, wraps it into 0..2, and shows the matching
	 * screen; 0 keeps the count and re-shows it. From the task list (count 2), chg_disp(-1) gives
	 * 1 and shows the calendar, while chg_disp(1) wraps to 0, which switches nothing.
	 */
	public void chg_disp(int mode_flg) {
		if (mode_flg == 0) {
		} else if(mode_flg > 0) {
			disp_mode_cnt++;
		} else if(mode_flg < 0) {
			disp_mode_cnt--;
		}

		if (disp_mode_cnt > 2) {
			disp_mode_cnt = 0;
		}

		if (disp_mode_cnt < 0) {
			disp_mode_cnt = 2;
		}

		if (disp_mode_cnt == 0) {

		} else if (disp_mode_cnt == 1) {
			// cl
            call_Fragment_cl(0, 0, "");
		} else if (disp_mode_cnt == 2) {
			// task list
            call_Fragment_task();
		}
	}

    /**
     * Header state for the calendar: the calendar tab gets the selected color and the other two
     * the unselected one. The keyboard is hidden, the year title and footer go, and the mode
     * becomes 1. Setting rec_mode_flg to 1 before set_rec_icon turns voice input off.
     */
    public void chg_disp_cl() {
        int tab_sel_icon_color;
        int tab_none_icon_color;

        tab_sel_icon_color = common.get_color(this, R.attr.app_icon_color);
        tab_none_icon_color = common.get_color(this, R.attr.app_icon_color02);

        menu04_text.setTextColor(tab_sel_icon_color);
        menu02_text.setTextColor(tab_none_icon_color);
		menu_cl_year_text.setTextColor(tab_none_icon_color);

		task_cl_icon.setColorFilter(tab_sel_icon_color, PorterDuff.Mode.SRC_IN);
		task_fusen_icon.setColorFilter(tab_none_icon_color, PorterDuff.Mode.SRC_IN);
		cl_year_icon.setColorFilter(tab_none_icon_color, PorterDuff.Mode.SRC_IN);

		InputMethodManager inputMethodManager =
				(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		if (inputMethodManager != null && getCurrentFocus() != null){
			inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}

		title_yyyy_tbl.setVisibility(View.GONE);

		this.footer_ll.setVisibility(View.GONE);

		disp_mode_cnt = 1;
		disp_mode_flg = 1;
		rec_mode_flg = 1;
		set_rec_icon();

		call_rec_destroy();
    }

    public void chg_disp_task() {
        int tab_sel_icon_color;
        int tab_none_icon_color;

        tab_sel_icon_color = common.get_color(this, R.attr.app_icon_color);
        tab_none_icon_color = common.get_color(this, R.attr.app_icon_color02);

        menu04_text.setTextColor(tab_none_icon_color);
        menu02_text.setTextColor(tab_sel_icon_color);
		menu_cl_year_text.setTextColor(tab_none_icon_color);

		task_cl_icon.setColorFilter(tab_none_icon_color, PorterDuff.Mode.SRC_IN);
		task_fusen_icon.setColorFilter(tab_sel_icon_color, PorterDuff.Mode.SRC_IN);
		cl_year_icon.setColorFilter(tab_none_icon_color, PorterDuff.Mode.SRC_IN);

		InputMethodManager inputMethodManager =
				(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		if (inputMethodManager != null && getCurrentFocus() != null){
			inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}

		// Forces chg_full_screen's exit branch so the header is visible. The footer it shows is
		// hidden again a few lines further down.
		this.full_screen_flg = 1;
		chg_full_screen();

		title_yyyy_tbl.setVisibility(View.GONE);

		this.footer_ll.setVisibility(View.GONE);

        disp_mode_cnt = 2;
        disp_mode_flg = 2;
		rec_mode_flg = 1;
		set_rec_icon();

		call_rec_destroy();
    }

    /**
     * Like chg_disp_task, but highlights the year tab and shows the year title; disp_mode_flg is
     * also 2.
     */
    public void chg_disp_cl_year() {
        int tab_sel_icon_color;
        int tab_none_icon_color;

        tab_sel_icon_color = common.get_color(this, R.attr.app_icon_color);
        tab_none_icon_color = common.get_color(this, R.attr.app_icon_color02);

        menu04_text.setTextColor(tab_none_icon_color);
        menu02_text.setTextColor(tab_none_icon_color);
		menu_cl_year_text.setTextColor(tab_sel_icon_color);

		task_fusen_icon.setColorFilter(tab_none_icon_color, PorterDuff.Mode.SRC_IN);
		task_cl_icon.setColorFilter(tab_none_icon_color, PorterDuff.Mode.SRC_IN);
		cl_year_icon.setColorFilter(tab_sel_icon_color, PorterDuff.Mode.SRC_IN);

		InputMethodManager inputMethodManager =
				(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		if (inputMethodManager != null && getCurrentFocus() != null){
			inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}

		this.full_screen_flg = 1;
		chg_full_screen();

		title_yyyy_tbl.setVisibility(View.VISIBLE);

		this.footer_ll.setVisibility(View.GONE);

        disp_mode_cnt = 2;
        disp_mode_flg = 2;
		rec_mode_flg = 1;
		set_rec_icon();

		call_rec_destroy();
    }

    /**
     * Uses the title background attributes instead of icon colors and colors both tab backgrounds
     * as unselected; the mode becomes 1, as for the calendar.
     */
    public void chg_disp_about() {
        int tab_sel_icon_color;
        int tab_none_icon_color;

        tab_sel_icon_color = common.get_color(this, R.attr.app_title_background);
        tab_none_icon_color = common.get_color(this, R.attr.app_title_background02);

        menu02_ll.setBackgroundColor(tab_none_icon_color);
        menu04_ll.setBackgroundColor(tab_none_icon_color);
        task_fusen_icon.setColorFilter(tab_none_icon_color, PorterDuff.Mode.SRC_IN);
        task_cl_icon.setColorFilter(tab_none_icon_color, PorterDuff.Mode.SRC_IN);
		menu03_text.setColorFilter(tab_none_icon_color, PorterDuff.Mode.SRC_IN);

		this.footer_ll.setVisibility(View.GONE);

        disp_mode_cnt = 1;
        disp_mode_flg = 1;
		rec_mode_flg = 1;
		set_rec_icon();

		call_rec_destroy();
    }

    /**
     * Strips the extension from file_nm and scans the rows from readData_task(0, 0, 0). Returns
     * column 0 of the first row whose column 10 equals that name, or 0 when none matches or the
     * name is empty.
     */
    public int get_tid(String file_nm) {
		int result = 0;

		file_nm = common.del_extension(file_nm);

		DatabaseHelper DatabaseHelper = new DatabaseHelper(getApplicationContext());
		String[][] task_data_list = DatabaseHelper.readData_task(0, 0, 0);
		for (int i=0; i < task_data_list.length; i++) {
		    String file_nm_task = task_data_list[i][10];
		    if (file_nm != null && !file_nm.equals("")) {
		    	if (file_nm_task != null && !file_nm_task.equals("")) {
					if (file_nm.equals(file_nm_task)) {
						result = Integer.parseInt(task_data_list[i][0]);
						i = task_data_list.length;
                    }
                }
            }
        }
		return result;
	}

	/**
	 * Returns a new recent-file array with file_nm last and the other entries in their old order.
	 * For example, a, b, c plus empty slots with file_nm b gives a, c, b. With ten entries and a
	 * new name x, slot 0 is dropped, slots 1 to 9 move up, and x lands at index 9. A null or empty
	 * name yields an array holding only that value, at index 0.
	 */
	public String[] set_task_file_nm(String file_nm) {
		String[] new_file = new String[this.tab_info_ary.length];
		int new_file_cnt = 0;
		int file_flg = 0;
		int new_file_chk = 0;
		int start_idx = 0;

		for(int i=0; i<this.tab_info_ary.length; i++) {
			if (tab_info_ary[i] != null  && !(tab_info_ary[i].equals("")) ) {
				new_file_chk++;
				if (tab_info_ary[i].equals(file_nm)) {
					file_flg = 1;
				}
			}
		}

		// list is full and the file is new: drop the oldest entry
		if (new_file_chk >= tab_info_ary.length && file_flg == 0 ) {
			start_idx = 1;
		}

		if (file_nm == null || file_nm.equals("")) {
		} else {
			for (int i = start_idx; i < this.tab_info_ary.length; i++) {
				if (tab_info_ary[i] == null || tab_info_ary[i].equals("")) {

				} else {
					if (tab_info_ary[i].equals(file_nm)) {
					} else {
						if (new_file_cnt < tab_info_ary.length) {
							new_file[new_file_cnt] = tab_info_ary[i];
							new_file_cnt++;
						}
					}
				}
			}
		}

		// new_file_cnt is at most length - 1 here, because an entry was dropped, the name was
		// skipped or a slot was empty.
		new_file[new_file_cnt] = file_nm;
		return new_file;
	}

	/**
	 * Sets the JVM default locale and the resource configuration. "zh-rTW" is a resource-folder
	 * qualifier rather than a language tag, so it maps to Locale.TAIWAN; other codes go to new
	 * Locale.
	 */
	void setLocale( int pre_val) {
		String lang_cd = common.get_lang_val(pre_val);

		@SuppressWarnings("deprecation") Locale locale;

		if ( lang_cd.equals("zh-rTW") ) {
			locale = Locale.TAIWAN;
		}  else {
			locale = new Locale(lang_cd);
		}

		Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
		//アプリの表示言語を指定する
        getResources().updateConfiguration(config, null);
    }

	/**
	 * The base size is option 19 when numeric, else 20, clamped to 15..35. It is then multiplied
	 * by a factor from the screen diagonal in inches: 1.00 below 6, then 1.05, 1.10, 1.15 and 1.20
	 * from 6, 7, 8 and 9. For example, 25 on a 6.5-inch screen gives 26.25, rounded to 26. The
	 * clamp comes before scaling, so results reach up to 42.
	 */
	public float get_edittext_size(int mode_flg) {
		int point = 20;
		int point_int = 20;
		float result = 0;
		String[] option_ary = set_option.get_option(getApplicationContext());

		if (common.isNumber(option_ary[19])) {
			point_int = Integer.parseInt(option_ary[19]);
			point = point_int;
		}

		Display display = getWindowManager().getDefaultDisplay();
		DisplayMetrics metrics = new DisplayMetrics();
		display.getMetrics(metrics);

		// screen size in inches
		double x = metrics.widthPixels / metrics.xdpi;
		double y = metrics.heightPixels / metrics.ydpi;

		// The diagonal in inches follows from width and height by Pythagoras.
		double diagonalX = Math.sqrt(x * x + y * y); //android size information scale
		double time = 1.00;
		if (diagonalX >= 6) {
			time = 1.05;
		}

		if (diagonalX >= 7) {
			time = 1.10;
		}

		if (diagonalX >= 8) {
			time = 1.15;
		}

		if (diagonalX >= 9) {
			time = 1.20;
		}

		if (point < 15) {
			point = 15;
		}

		if (point > 35) {
			point = 35;
		}

		result = Math.round(point * time);
		return result;
	}

	/**
	 * Builds the category name list with the "all" entry at index 0, skipping empty names, and
	 * resets list_ctgid to 0.
	 */
	public void set_ctg_nm_ClickListener() {
		DatabaseHelper DatabaseHelper = new DatabaseHelper(getApplicationContext());

		List<String> groupList = new ArrayList<>();
		String[][] ctg_mst_ary = DatabaseHelper.readData_ctg_mst(0);
		groupList.add(getString(R.string.ctg_nm_all)); //0
		for (int i=0; i<ctg_mst_ary.length; i++) {
			String ctg_nm = ctg_mst_ary[i][3];
			if (ctg_nm != null && !ctg_nm.equals("") ) {
				groupList.add(ctg_nm);
			}
		}

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.spinner_item_02, groupList);
        list_ctgid = 0;
	}

	/**
	 * Negative modes show nothing, and the dialog's answer returns through rt_DialogFragment_msg.
	 * It uses the manager field rather than a fresh getSupportFragmentManager().
	 */
	public void call_DialogFragment_msg(int mode_flg) {
		if (mode_flg >= 0) {
			DialogFragment_msg dialog = new DialogFragment_msg();
			dialog.msg_mode_flg = mode_flg;
			dialog.show(manager, "dialog");
		}
	}

	/**
	 * Handles the dialog answers: 1 deletes the task in the open form; 2 finishes through
	 * super.finish, bypassing the exit-dialog override; 3 links the tab to a task form.
	 */
	public void rt_DialogFragment_msg(int mode_flg) {
		if(mode_flg == 1) {
			Fragment_task_form.del_task();
		} else if(mode_flg == 2) {
			super.finish();
		} else if(mode_flg == 3) {
            call_add_task_form();
        }
	}

	/**
	 * Toggles the form panel by fragment_on_off_flg01. At 0, a new form is added under its tag and
	 * the flag becomes 1. At 1, the tagged form is removed when visible and the flag becomes 0.
	 */
	public void set_open_task_form () {
	    manager = getSupportFragmentManager();
        FragmentTransaction ft = manager.beginTransaction();

		if (this.fragment_on_off_flg01 == 0) {
            Fragment_task_form = new Fragment_task_form();
        }


		if (Fragment_task_form == null) {
            Fragment_task_form = new Fragment_task_form();
        }

        ft.setCustomAnimations(R.anim.task_in_animation, R.anim.task_out_animation);

        if (this.fragment_on_off_flg01 == 0) {
            ft.replace(R.id.contents03, Fragment_task_form, "tag_Fragment_task_form");
            ft.commit();
            this.fragment_on_off_flg01 = 1;

        } else {
			if (Fragment_task_form != null) {
				Fragment_task_form Fragment_task_form = (Fragment_task_form) manager.findFragmentByTag("tag_Fragment_task_form");
				if (Fragment_task_form != null) {
					if (Fragment_task_form.isVisible()) {
						ft.remove(Fragment_task_form).commit();
					}
				}
			}
            this.fragment_on_off_flg01 = 0;
        }
    }

	/**
	 * On success the callback sets ad_initialize_flg to 1; elapsedSec is not used.
	 */
	private MobileAdsInitializer_02.Listener createListener() {
		return new MobileAdsInitializer_02.Listener() {
			@Override
			public void onSuccess(int elapsedSec) {
				ad_initialize_flg = 1;
			}
		};
	}

	/**
	 * Returns 1 when a Wi-Fi or mobile network is listed, whether or not it is connected, and -1
	 * otherwise. The connected states are only logged.
	 */
	public int chk_net_access() {

		int result = -1;
		boolean wifi_flg = false;
		boolean mobile_flg = false;
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

		Network[] networks = connectivityManager.getAllNetworks();
		for (Network network : networks) {
			NetworkInfo networkInfo = connectivityManager.getNetworkInfo(network);
			if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
				wifi_flg |= networkInfo.isConnected();
				result = 1;
			}
			if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
				mobile_flg |= networkInfo.isConnected();
				result = 1;
			}
		}

		Log.d("NetworkStatusExample", "Wifi connected: " + wifi_flg);
		Log.d("NetworkStatusExample", "Mobile connected: " + mobile_flg);
		return result;
	}

}
