/*
 * Home screen. onCreate inflates the layout, starts a version request, reads the stored token,
 * then binds the icons and fills the date labels. The request callback parses the reply into a
 * Version and posts message 1, and the handler, on the main thread, either offers an update dialog
 * or toasts the server's message. onStart starts pulsing scale animations on the icons and heart.
 * Clicking an icon opens its feature screen. Confirming the dialog hands the download url to
 * UpdateService.
 */
package me.velsalix.android;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.mm.sdk.platformtools.Log;

import java.util.HashMap;
import java.util.Map;

import me.velsalix.android.bless.BlessingActivity;
import me.velsalix.android.entity.Version;
import me.velsalix.android.find.FindActivity;
import me.velsalix.android.json.Gsons;
import me.velsalix.android.json.Http;
import me.velsalix.android.json.Interfaces;
import me.velsalix.android.json.Methods;
import me.velsalix.android.note.NoteActivity;
import me.velsalix.android.template.DownloadActivity;
import me.velsalix.android.user.UserActivity;
import me.velsalix.android.util.ChangeDialog;
import me.velsalix.android.util.Help;
import me.velsalix.android.util.UpdateService;
import me.velsalix.android.util.Versition;

/**
 * 展现App首页，并进行版本更新
 */
public class MainActivity extends BaseActivity implements
        View.OnClickListener {

    private AlertDialog mDialog;
    private ProgressDialog mProgressDialog;
    private ImageView iv_heart, iv_waring, iv_blessing, iv_invitation,
            iv_find, iv_user, iv_background;
    private String token, result;
    private Version version;
    private TextView tv_month_first, tv_month, tv_day, tv_week;
    /**
     * Created with the no-arg constructor while the activity is built on the main thread, so
     * handleMessage runs on the main thread; only what == 1 is handled.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // version is assigned in onFinish before sendEmptyMessage, so the parsed reply
                    // is already in place when this runs.
                    String message_code = version.getMessage_code();
                    String message = version.getMessage();
                    // Only code "1" counts as success. Any other code shows the server-supplied
                    // message as a toast instead.
                    if (message_code.equals("1")) {
                        // The dialog appears only when Versition.newVersion returns true for the
                        // server's app_version.
                        boolean hasNewVersion = Versition.newVersion(version.getContent().getApp_version());
                        if (hasNewVersion) {
                            showDialogVersion();
                        }
                    } else {
                        MyApplication.toastMsg(message);
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Help.setStatusBar(this);
        // The request starts before the views are bound; its result reaches the UI only through
        // the handler, never directly from this call.
        getResult();
        // Defaults to "" when no token has been saved under "UserInfo".
        token = getSharedPreferences("UserInfo", MODE_PRIVATE).getString(
                "token", "");
        init();

    }

    private void init() {
        iv_heart = (ImageView) findViewById(R.id.iv_heart);
        iv_waring = (ImageView) findViewById(R.id.iv_waring);
        iv_waring.setOnClickListener(this);
        iv_blessing = (ImageView) findViewById(R.id.iv_blessing);
        iv_blessing.setOnClickListener(this);
        iv_invitation = (ImageView) findViewById(R.id.iv_invitation);
        iv_invitation.setOnClickListener(this);
        iv_find = (ImageView) findViewById(R.id.iv_find);
        iv_find.setOnClickListener(this);
        iv_user = (ImageView) findViewById(R.id.iv_user);
        iv_user.setOnClickListener(this);
        iv_background = (ImageView) findViewById(R.id.iv_background);

        tv_month_first = (TextView) findViewById(R.id.tv_month_first);
        tv_month = (TextView) findViewById(R.id.tv_month);
        tv_day = (TextView) findViewById(R.id.tv_day);
        tv_week = (TextView) findViewById(R.id.tv_week);
        // Expects a yyyy-MM-dd layout: characters 8–9 give the day and 5–6 the month number. With
        // any other length, both stay "" and Help.getMonth receives an empty string.
        String date = Help.getDate();
        String day = "", monthNumber = "", month = "", week = "";
        if (date.length() == 10) {
            day = date.substring(8, 10);
            monthNumber = date.substring(5, 7);
        }
        month = Help.getMonth(monthNumber);
        week = Help.getWeek(date);
        // The month name is split into its first character and characters 1–2, so Help.getMonth
        // must return at least three characters or substring throws.
        tv_month_first.setText(month.substring(0, 1));
        tv_month.setText(month.substring(1, 3));
        tv_day.setText(day);
        tv_week.setText(week);
    }

    /**
     * 显示对话框提示有新版本
     */
    private void showDialogVersion() {
        // 获取自定义对话框
        mDialog = ChangeDialog.getInstance(MainActivity.this,
                new ChangeDialog.MakeSureDeleteListener() {
                    @Override
                    public void confirm() {
                        // The download url from the same Version reply that triggered the dialog
                        // is passed to UpdateService as the "url" extra.
                        Intent intent = new Intent(MainActivity.this,
                                UpdateService.class);
                        intent.putExtra("url", version.getContent().getApp_url());
                        Log.e("url:::", version.getContent().getApp_url());
                        startService(intent);
                        MyApplication.toastMsg("柬讯正在下载中，可在状态栏查看下载进度");
                        mDialog.dismiss();
                    }

                    @Override
                    public void cancel() {
                        mDialog.dismiss();
                    }
                }, "柬讯V2.1更新了", "新增红包,表达心意.\n新增清单,新人献礼.");
    }

    /**
     * 获取网络数据
     */
    private void getResult() {
        Map<String, String> map = new HashMap<String, String>();
        // The request sends this single parameter to the VERSION method.
        map.put("ff", "Uffr");
        Interfaces.getInterfaceInfo(Http.http, Methods.VERSION, map,
                new Interfaces.HttpCallBackListener() {
                    @Override
                    public void onFinish(String back) {
                        // Runs when the request completes: the raw reply is kept in result and
                        // parsed. onError is empty, so a failed request produces no dialog and no
                        // toast.
                        result = back;
                        Log.e("result::", result);
                        version = Gsons.getVersion(result);
                        handler.sendEmptyMessage(1);
                    }

                    @Override
                    public void onError(Exception e) {
                    }
                });
    }

    /**
     * 首页四个图标及爱心的动画效果
     */
    @Override
    protected void onStart() {
        // Runs on every return to the screen, restarting the animations; iv_user is the one icon
        // left still.
        super.onStart();
        Zoom(iv_waring);
        Zoom(iv_blessing);
        Zoom(iv_invitation);
        Zoom(iv_find);
        Zoom2();
    }

    /**
     * 首页图标缩放动画效果
     *
     * @param iamge 图片控件
     */
    private void Zoom(ImageView iamge) {
        Animation myAnimation_Scale;
        // 以自身中心为轴心缩放
        myAnimation_Scale = new ScaleAnimation(1.1f, 1.0f, 1.1f, 1.0f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);
        myAnimation_Scale.setDuration(4000);
        myAnimation_Scale.setRepeatMode(Animation.REVERSE);
        myAnimation_Scale.setRepeatCount(Animation.INFINITE);

        iamge.startAnimation(myAnimation_Scale);
    }

    /**
     * 首页爱心放大动画效果
     */
    private void Zoom2() {
        Animation myAnimation_Scale;
        // 以自身中心为轴心缩放
        myAnimation_Scale = new ScaleAnimation(1.0f, 1.1f, 1.0f, 1.1f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);
        myAnimation_Scale.setDuration(4000);
        myAnimation_Scale.setRepeatMode(Animation.REVERSE);
        myAnimation_Scale.setRepeatCount(Animation.INFINITE);
        iv_heart.startAnimation(myAnimation_Scale);
    }

    @Override
    public void onClick(View v) {
        // Each icon id opens its own activity and then calls removeAnim; ids not listed are
        // ignored.
        switch (v.getId()) {
            case R.id.iv_waring:
                Intent toNote = new Intent(this, NoteActivity.class);
                startActivity(toNote);
                removeAnim();
                break;
            case R.id.iv_blessing:
                Intent toBlessing = new Intent(this, BlessingActivity.class);
                startActivity(toBlessing);
                removeAnim();
                break;
            case R.id.iv_invitation:
                Intent toTemplate = new Intent(this, DownloadActivity.class);
                startActivity(toTemplate);
                removeAnim();
                break;
            case R.id.iv_find:
                Intent toFind = new Intent(this, FindActivity.class);
                startActivity(toFind);
                removeAnim();
                break;
            case R.id.iv_user:
                Intent toUser = new Intent(this, UserActivity.class);
                startActivity(toUser);
                removeAnim();
                break;
        }
    }

    private void removeAnim() {
        new Runnable() {
            @Override
            public void run() {
                try {
                    this.wait(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                iv_heart.clearAnimation();
                iv_waring.clearAnimation();
                iv_blessing.clearAnimation();
                iv_invitation.clearAnimation();
                iv_find.clearAnimation();
                iv_heart = null;
            }
        };
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        setContentView(R.layout.empty_layout);
    }
}
