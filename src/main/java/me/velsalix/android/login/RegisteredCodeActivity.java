/*
 * First registration step: requests a verification code for an entered phone number, then forwards
 * the number and the typed code to RegisteredActivity. A get-code click with an 11-character
 * number disables the button, starts a ClassCut countdown thread that relabels the button each
 * second through mHandler, and calls getCode. The reply is parsed into CodeContent and posted as
 * message 1. A success code sets codeSent, which is the only gate on the next button. secondsLeft
 * is shared between the countdown thread and the error callback, which zeroes it to end the
 * countdown early.
 */
package me.velsalix.android.login;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivivio.util.log.CLog;

import java.util.HashMap;
import java.util.Map;

import me.velsalix.android.BaseActivity;
import me.velsalix.android.MyApplication;
import me.velsalix.android.R;
import me.velsalix.android.entity.CodeContent;
import me.velsalix.android.json.Gsons;
import me.velsalix.android.json.Http;
import me.velsalix.android.json.Interfaces;
import me.velsalix.android.json.Methods;

/**
 * 注册界面
 */
public class RegisteredCodeActivity extends BaseActivity implements View.OnClickListener {

    private TextView tv_title;
    private ImageView iv_username_cancel, iv_code_cancel, iv_left;
    private EditText et_username, et_code;
    private Button btn_code, btn_next;
    private boolean bl_username, bl_code;
    /**
     * Seconds left in the countdown. ClassCut decrements it, it resets to 60 when a countdown
     * ends, and a failed code request forces it to 0.
     */
    private int secondsLeft = 60;
    private TextView tv_existing_account;
    /**
     * Bound to the main thread on construction; ClassCut posts its label changes through it
     * because views may only be changed there.
     */
    private Handler mHandler = new Handler();
    /**
     * phone_number is captured on the get-code click, not on next, so the forwarded number is the
     * one a code was requested for even if the field changes later.
     */
    private String phone_number, result;
    private boolean codeSent;// 验证码已发出（验证码只在服务器上核对）
    private CodeContent codeContent;

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    String message_code = codeContent.getMessage_code();
                    String message = codeContent.getMessage();
                    if (message_code.equals("1")) {
                        // Nothing sets codeSent back to false, so one success lets next proceed
                        // for the rest of this screen's life.
                        codeSent = true;
                    } else {
                        MyApplication.toastMsg(message);
                    }
                    break;
            }
        }
    };

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        //设置沉浸式布局
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
        setContentView(R.layout.activity_registered_code);
        init();
    }

    private void init() {

        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText(R.string.registered);

        tv_existing_account = (TextView) findViewById(R.id.tv_existing_account);
        tv_existing_account.setOnClickListener(this);

        et_username = (EditText) findViewById(R.id.et_username);
        et_code = (EditText) findViewById(R.id.et_code);
        iv_username_cancel = (ImageView) findViewById(R.id.iv_username_cancel);
        iv_username_cancel.setOnClickListener(this);
        iv_code_cancel = (ImageView) findViewById(R.id.iv_code_cancel);
        iv_code_cancel.setOnClickListener(this);

        iv_left = (ImageView) findViewById(R.id.iv_left);
        iv_left.setOnClickListener(this);

        btn_code = (Button) findViewById(R.id.btn_code);
        btn_code.setOnClickListener(this);
        btn_next = (Button) findViewById(R.id.btn_next);
        btn_next.setOnClickListener(this);

        et_username.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Here btn_code only changes colour, not its enabled state; enabling is left to
                // the click's length check and the countdown.
                if (s.length() > 0) {
                    bl_username = true;
                    iv_username_cancel.setVisibility(View.VISIBLE);
                    btn_code.setBackgroundResource(R.drawable.btn_red);
                    if (bl_username && bl_code) {
                        btn_next.setEnabled(true);
                        btn_next.setBackgroundResource(R.drawable.btn_red);
                    }
                } else if (s.length() == 0) {
                    bl_username = false;
                    iv_username_cancel.setVisibility(View.INVISIBLE);
                    btn_next.setEnabled(false);
                    btn_next.setBackgroundResource(R.drawable.btn_gray);
                    btn_code.setBackgroundResource(R.drawable.btn_gray);
                }
            }
        });

        et_code.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    bl_code = true;
                    iv_code_cancel.setVisibility(View.VISIBLE);
                    if (bl_username && bl_code) {
                        btn_next.setEnabled(true);
                        btn_next.setBackgroundResource(R.drawable.btn_red);
                    }
                } else if (s.length() == 0) {
                    bl_code = false;
                    iv_code_cancel.setVisibility(View.INVISIBLE);
                    btn_next.setEnabled(false);
                    btn_next.setBackgroundResource(R.drawable.btn_gray);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_username_cancel:
                et_username.setText("");
                break;
            case R.id.iv_left:
                finish();
                break;
            case R.id.iv_code_cancel:
                et_code.setText("");
                break;
            case R.id.btn_code:
                phone_number = et_username.getText().toString().trim();
                // Surrounding spaces are trimmed before the 11-character check, so " 12345678901 "
                // passes.
                if (phone_number.length() == 11) {
                    btn_code.setEnabled(false);
                    // The countdown starts before the request, so the button stays locked for 60
                    // seconds whatever the reply, unless onError cuts it short.
                    new Thread(new ClassCut()).start();
                    getCode();
                } else {
                    MyApplication.toastMsg(R.string.phone_wrong);
                }
                break;
            case R.id.tv_existing_account:
                finish();
                break;
            case R.id.btn_next:
                // The typed code is not compared here; it travels as an extra and is checked by
                // the registration request.
                String get_code = et_code.getText().toString();
                CLog.d(this, get_code + "::" + codeSent);
                if (codeSent) {// 输入的验证码交由下一步的接口核对
                    Intent intent = new Intent(this, RegisteredActivity.class);
                    intent.putExtra("phone_number", phone_number);
                    intent.putExtra("code", get_code);
                    startActivity(intent);
                    // Finishing before RegisteredActivity returns means Back from that screen
                    // skips this one.
                    finish();
                } else {
                    MyApplication.toastMsg(R.string.code_wrong);
                }
                break;
        }
    }

    private void getCode() {

        Map<String, String> map = new HashMap<String, String>();
        // Reads the field again rather than phone_number; both hold the same trimmed text, because
        // getCode runs during the same click.
        map.put("mobile", et_username.getText().toString().trim());
        map.put("type", "0");

        Interfaces.getInterfaceInfo(Http.http, Methods.VERIFY, map, new Interfaces.HttpCallBackListener() {
            @Override
            public void onFinish(String back) {
                // The parsed CodeContent is stored before message 1 is posted, so the handler
                // reads it filled in.
                result = back;
                Log.e("fdfdfds", result);
                codeContent = Gsons.getCodeContent(result);
                handler.sendEmptyMessage(1);
            }

            ;

            @Override
            public void onError(Exception e) {
                // ClassCut sees this at its next loop check, at most about a second later. It then
                // restores the label and re-enables the button.
                secondsLeft = 0;// 结束倒计时
            }
        });
    }

    /**
     * Runs off the main thread and decrements secondsLeft once per second. For example, from 60
     * the first post shows about 59 and the last 0, then the label resets and secondsLeft returns
     * to 60.
     */
    class ClassCut implements Runnable {
        @Override
        public void run() {
            while (secondsLeft > 0) {
                secondsLeft--;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        btn_code.setText("剩余" + secondsLeft + "秒");
                        // Disabled again on every tick, so the button stays locked for the whole
                        // countdown.
                        btn_code.setEnabled(false);
                    }
                });
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    btn_code.setText(R.string.get_code);
                    btn_code.setEnabled(true);
                }
            });
            // Reset after the loop, so the next get-code click counts down a full 60 seconds
            // again.
            secondsLeft = 60;
        }
    }
}
