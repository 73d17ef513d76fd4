/*
 * Receives speech recognition callbacks for the task form. It swaps the microphone icon as
 * listening starts, hears speech and ends. It takes the top recognized phrase, turns trailing
 * spoken words into punctuation when the language is Japanese, and splices the text into the title
 * or memo field at the cursor. The form's widgets are reached through the Context cast to
 * MainActivity, and mode_flg must be 1 for the icon reference to be refreshed and for text to be
 * written back. After a usable result or a no-match/timeout error, wait_time calls
 * MainActivity.call_rec_intent a second later, so input keeps restarting while mRecognizer is
 * non-null.
 */
package net.dalberen.calendar_01.calendar_01;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.speech.RecognitionListener;
import android.speech.SpeechRecognizer;
import android.widget.ImageView;

import java.util.ArrayList;

// 音声入力の設定
public class RecognitionListener_note implements RecognitionListener {

    // 変数宣言
    MainActivity MainActivity;
    /**
     * Must be the MainActivity, since the callbacks cast it to reach the form; any other Context
     * type would throw ClassCastException at the first cast.
     */
    Context mContext;
    /**
     * Starts null. onReadyForSpeech and onBeginningOfSpeech change the icon only once it is
     * non-null, and in mode 1 each callback replaces it with the form's current rec_btn_task, so
     * the button the fragment holds at that moment is used.
     */
    ImageView rec_btn_02;
    // 対象fragment判断フラグ
    int mode_flg = 0;
    // 音声入力時の言語
    String lang = "";
    // インスタンス化
    common common = new common();
    set_option set_option = new set_option();

    // 配列
    String[] option_ary;

    /**
     * Options are read once here, so a language changed later applies only to listeners built
     * afterwards. option_ary[9] must parse as an int or this throws NumberFormatException;
     * common.get_lang_val turns it into the value compared against "ja" in onResults.
     */
    public RecognitionListener_note(Context context) {
        mContext = context;
        // データベースを取得
        option_ary = set_option.get_option(context);
        // 言語を取得
        lang = common.get_lang_val(Integer.parseInt(option_ary[9]));
    }

    // 書き起こし時のマイクボタンアイコンを戻る
    @Override
    public void onReadyForSpeech(Bundle params) {
        //マイク画像を変化させる。
        if(rec_btn_02!=null) {
            MainActivity = (MainActivity) mContext;
            if(mode_flg==1) {
                rec_btn_02 = MainActivity.Fragment_task_form.rec_btn_task;
            }
            rec_btn_02.setImageResource(R.drawable.ic_mic_black_50dp);
        }
    }

    // 書き起こし時のマイクボタンアイコンを変化
    @Override
    public void onBeginningOfSpeech() {
        if(rec_btn_02!=null) {
            MainActivity = (MainActivity) mContext;
            if(mode_flg==1) {
                rec_btn_02 = MainActivity.Fragment_task_form.rec_btn_task;
            }
            rec_btn_02.setImageResource(R.drawable.ic_mic_none_black_50dp);
        }
    }

    // 終了時のマイクボタンアイコンを変化
    @Override
    public void onEndOfSpeech() {
        // アイコン変更
        MainActivity = (MainActivity) mContext;
        if(mode_flg==1) {
            rec_btn_02 = MainActivity.Fragment_task_form.rec_btn_task;
        }
        // Unlike the two callbacks above there is no null check here, so before speech ends
        // rec_btn_02 must already be set, or mode_flg must be 1 with the form's button available.
        rec_btn_02.setImageResource(R.drawable.ic_mic_off_black_50dp);
    }

    //　エラー時の処理
    @Override
    public void onError(int error) {
        MainActivity = (MainActivity) mContext;
        // Only a no-match or a speech timeout (nothing heard) starts listening again, after the
        // wait. Other errors, such as a busy recognizer or a missing permission, end the input.
        if(error == SpeechRecognizer.ERROR_NO_MATCH || error == SpeechRecognizer.ERROR_SPEECH_TIMEOUT) {
            // 再詠唱待機、音声入力を再開する
            wait_time();
        }
    }

    // 音声認識時の結果処理
    @Override
    public void onResults(Bundle bundle) {
        MainActivity = (MainActivity) mContext;
        // 認識結果
        ArrayList<String> data_text;

        // 認識結果を取得する
        data_text = bundle.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
        String[] sdata1 = {};

        // Only the top candidate is used; with none, msg stays empty and nothing is inserted.
        if(data_text!=null) {
            sdata1 = new String[data_text.size()];
        }
        if(data_text!=null) {
            // 配列に変換
            data_text.toArray(sdata1);
        }
        // 認識結果を選択1つだけにしたいので、sdata1[0]のみとする。
        String msg = sdata1.length > 0 ? sdata1[0] : "";

        // 日本語の認識辞書の場合のみ、通常の言葉を句読点、記号に置き換え
        if(lang!=null&&lang.equals("ja")) {
            msg = rec_replace_ja(msg);
        }

        // msgが空でなければ対象の文字列に文字挿入
        if ((msg != null) && !(msg.equals("")) ) {
            // Without the activity or form nothing is inserted and wait_time is not called, so an
            // empty result or a missing form ends the listening loop instead of restarting it.
            if(MainActivity!=null&&MainActivity.Fragment_task_form!=null) {
                // 呼び出し元のfragmentがメモの場合
                int start_num = 0;
                // These stay 0 when mode_flg is not 1 or the chosen field is missing. Then start,
                // end and max are all 0, so new_msg is just msg; it is written nowhere, and only
                // the restart below runs.
                int end_num = 0;
                int max_num = 0;
                String msg_prv = "";
                // 入力、選択中のedittextを判断
                if(mode_flg==1&&MainActivity.Fragment_task_form!=null) {
                    int get_get_sel_edittext_flg = MainActivity.Fragment_task_form.get_get_sel_edittext_flg();
                    // The flag picks the field: 0 is the title, 1 the memo, and any other value
                    // leaves the zeros above.
                    if (get_get_sel_edittext_flg == 0) {
                        // タイトル入力時
                        if(MainActivity.Fragment_task_form.add_task_list_title!=null) {
                            start_num = MainActivity.Fragment_task_form.add_task_list_title.getSelectionStart();
                            end_num = MainActivity.Fragment_task_form.add_task_list_title.getSelectionEnd();
                            max_num = MainActivity.Fragment_task_form.add_task_list_title.length();
                            msg_prv = MainActivity.Fragment_task_form.add_task_list_title.getText().toString();
                        }
                    } else if (get_get_sel_edittext_flg == 1
                            && MainActivity.Fragment_task_form.add_task_editText != null) {
                        // メモ入力時
                        start_num = MainActivity.Fragment_task_form.add_task_editText.getSelectionStart();
                        end_num = MainActivity.Fragment_task_form.add_task_editText.getSelectionEnd();
                        max_num = MainActivity.Fragment_task_form.add_task_editText.length();
                        msg_prv = MainActivity.Fragment_task_form.add_task_editText.getText().toString();
                    }
                }

                String new_msg = "";

                if (start_num>=0) {
                    // Example: msg_prv "abcdef" with selection 2..4 (max 6) and msg "XY" gives
                    // "ab" + "XY" + "ef" = "abXYef"; a cursor at the end (6,6) simply appends.
                    if(start_num==max_num&&end_num==max_num) {
                        // メモの最後に文字入力する場合
                        new_msg = msg_prv + msg;
                    } else {
                        // 文字数以下の場合
                        new_msg = msg_prv.substring(0, start_num) + msg + msg_prv.substring(end_num, max_num);
                    }
                }
                else {
                    // getSelectionStart returns -1 when the field has no selection, so the words
                    // are appended to the end.
                    new_msg = msg_prv + msg;
                }

                int new_end_num;
                // カーソルの位置を取得
                if(start_num>=0) {
                    // 挿入後のカーソル位置を決定
                    new_end_num = start_num + msg.length();
                }else {
                    // With no selection the cursor goes to the end of the new text; otherwise it
                    // sits just after the inserted words, 2 + 2 = 4 in the example above.
                    new_end_num = new_msg.length();
                }

                // カーソルの添え字が入力文字数以上の場合はmsgの長さに書き換え
                if(new_end_num>new_msg.length()) {
                    // Clamps the cursor so setSelection never receives an index past the text
                    // length.
                    new_end_num = new_msg.length();
                }

                // 入力したテキストを再設定

                if(mode_flg==1) {
                    // 入力、選択中のedittextを判断
                    int get_get_sel_edittext_flg = MainActivity.Fragment_task_form.get_get_sel_edittext_flg();
                    // The same 0/1 choice as above decides which field receives new_msg; setText
                    // replaces that field's whole content before the cursor is placed.
                    if (get_get_sel_edittext_flg==0) {
                        // タイトル入力時
                        if(MainActivity.Fragment_task_form.add_task_list_title!=null) {
                            MainActivity.Fragment_task_form.add_task_list_title.setText(new_msg);
                            MainActivity.Fragment_task_form.add_task_list_title.setSelection(new_end_num);
                        }
                    } else if (get_get_sel_edittext_flg==1
                            &&MainActivity.Fragment_task_form.add_task_editText!=null) {
                        // メモ入力時
                        MainActivity.Fragment_task_form.add_task_editText.setText(new_msg);
                        MainActivity.Fragment_task_form.add_task_editText.setSelection(new_end_num);
                    }
                }

                // 再詠唱待機、音声入力を再開する
                wait_time();
            }
        }
    }

    @Override
    public void onRmsChanged(float rmsdB) {
    }

    @Override
    public void onBufferReceived(byte[] buffer) {
    }

    @Override
    public void onPartialResults(Bundle partialResults) {}

    @Override
    public void onEvent(int eventType, Bundle params) {

    }

    // 待機用変数宣言
    private boolean wait_time = true;
    // 待機時間
    final Handler handler = new Handler();

    // 待機
    public void wait_time() {
        wait_time = false;

        // postDelayed does not block. After 1000 ms, on the thread that created the Handler, the
        // flag returns to true and listening starts again, unless the input was stopped meanwhile.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                wait_time = true;
                // Java resolves MainActivity here to the field, not the class; onError and
                // onResults assign it before calling wait_time.
                if(MainActivity.mRecognizer != null) {
                    MainActivity.call_rec_intent(mode_flg);
                }
            }
        }, 1 * 1000);
    }

    // 日本語の言葉は句読点、記号に置き換え
    public String rec_replace_ja(String msg) {
        // Strips trailing spoken command words and re-appends their symbols. Categories run in a
        // fixed order: newline words, then 。 words, then 、 words, then spaces. Each loop makes
        // three passes, so a word repeated at the end up to three times is caught. The symbols are
        // always appended as spaces, 、, 。, newlines, whatever order they were spoken in.
        if((msg != null) && !(msg.equals("")) ) {

            // 音声認識にかいぎょう, 改行, 開業と入力されると、文字を削除して改行を表示する
            int ne_line_cnt = 0; // 改行が入力された数
            // Example: "今日はまるかいぎょう" loses かいぎょう here (ne_line_cnt 1), then まる in the next loop,
            // and becomes "今日は。\n". A message ending in "かいぎょうまる" keeps かいぎょう, because this loop
            // is already done when まる is removed.
            for (int i_for=0;i_for<3;i_for++) {
                if (msg.matches(".*かいぎょう$")) {
                    msg = msg.replaceAll("かいぎょう$", "");
                    ne_line_cnt++;
                }
                if (msg.matches(".*改行$")) {
                    msg = msg.replaceAll("改行$", "");
                    ne_line_cnt++;
                }
                // Unlike the other checks this compares the whole message, so 開業 counts only when
                // it is all that was recognized; msg then becomes empty and the result is a single
                // newline.
                if (msg.equals("開業")) {
                    msg = msg.replaceAll("開業$", "");
                    ne_line_cnt++;
                }
            }

            // 音声認識にまる、マル、丸と入力されると、文字を削除して句点を表示する
            int kutou_cnt = 0; // 句点が入力された数
            for (int i_for=0;i_for<3;i_for++) {
                if (msg.matches(".*まる$")) {
                    msg = msg.replaceAll("まる$", "");
                    kutou_cnt++;
                }
                if (msg.matches(".*マル$")) {
                    msg = msg.replaceAll("マル$", "");
                    kutou_cnt++;
                }
                if (msg.matches(".*丸$")) {
                    msg = msg.replaceAll("丸$", "");
                    kutou_cnt++;
                }
            }

            // 音声認識にてん、テン、10と入力されると、文字を削除して読点を表示する
            int dokuten_cnt = 0; // 読点が入力された数
            for (int i_for=0;i_for<3;i_for++) {
                if (msg.matches(".*てん$")) {
                    msg = msg.replaceAll("てん$", "");
                    dokuten_cnt++;
                }
                if (msg.matches(".*テン$")) {
                    msg = msg.replaceAll("テン$", "");
                    dokuten_cnt++;
                }
                // Any trailing "10" counts, including the end of a longer number: "2010" becomes
                // "20、".
                if (msg.matches(".*10$")) {
                    msg = msg.replaceAll("10$", "");
                    dokuten_cnt++;
                }
            }

            // 音声認識にスペースと入力されると、文字を削除して全角スペースを表示する
            int space_cnt = 0; // スペースが入力された数
            for (int i_for=0;i_for<3;i_for++) {
                if (msg.matches(".*スペース$")) {
                    msg = msg.replaceAll("スペース$", "");
                    space_cnt++;
                }
            }

            for (int i=0; i<space_cnt; i++) {
                msg = msg + "　";
            }
            for (int i=0; i<dokuten_cnt; i++) {
                msg = msg + "、";
            }
            for (int i=0; i<kutou_cnt; i++) {
                msg = msg + "。";
            }
            for (int i=0; i<ne_line_cnt; i++) {
                msg = msg + "\n";
            }
        }

        // Null or empty input comes back unchanged.
        return msg;
    }
}
