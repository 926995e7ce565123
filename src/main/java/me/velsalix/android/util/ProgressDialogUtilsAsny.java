/*
 * Shows a loading dialog built from a custom layout with a text label and three images, and later
 * tears it down. Each image runs a two-second scale-and-fade set that repeats forever. One shared
 * instance holds the views from the latest showProgressDialog call, so refershTextView and
 * removeProgressDialog act on whatever that call filled in. Callers keep the returned dialog and
 * pass it back to show it again or remove it.
 */
package me.velsalix.android.util;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.Interpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import me.velsalix.android.R;

//加载动画对话框
public class ProgressDialogUtilsAsny {

    private ImageView iv_circle_1, iv_heart_1, iv_heart_2;
    private TextView textView;

    private static ProgressDialogUtilsAsny progressDialogUtils;

    private ProgressDialogUtilsAsny() {
    }

    // 单例模式
    public static ProgressDialogUtilsAsny getInstance() {
        if (progressDialogUtils == null)
            progressDialogUtils = new ProgressDialogUtilsAsny();
        return progressDialogUtils;
    }

    /**
     * If the passed dialog is null, a new ProgressDialog is created. Either way the caller must
     * keep the result for removeProgressDialog. `num` becomes the initial label text.
     */
    public AlertDialog showProgressDialog(AlertDialog mProgressDialog, Context context,
                                          String num) {

        if (mProgressDialog == null)
            mProgressDialog = new ProgressDialog(context);
        mProgressDialog.setCanceledOnTouchOutside(false);
        // The dialog is shown before its content is set, so the layout is installed once the
        // dialog has been created. Skipping show() on a dialog that is already showing lets the
        // same dialog be passed in again.
        if (!mProgressDialog.isShowing())
            mProgressDialog.show();
        mProgressDialog.setContentView(R.layout.dialog_loading);
        mProgressDialog.getWindow().setBackgroundDrawable(
                new ColorDrawable(Color.TRANSPARENT));
        // These lookups need the layout set just above. Each call overwrites the shared fields
        // with views from this dialog.
        iv_circle_1 = (ImageView) mProgressDialog.findViewById(R.id.iv_circle);
        iv_heart_1 = (ImageView) mProgressDialog.findViewById(R.id.iv_heart);
        iv_heart_2 = (ImageView) mProgressDialog.findViewById(R.id.iv_heart2);
        textView = (TextView) mProgressDialog.findViewById(R.id.text);
        textView.setText(num);
        startAnimation1();
        startAnimation2();
        startAnimation3();
        return mProgressDialog;
    }

    /**
     * 设置自定义样式的加载动画的TextView的内容
     *
     * @param progress
     */
    public void refershTextView(String progress) {
        // The label field is only filled in by showProgressDialog, so that call must come first.
        textView.setText(progress);
        //强制刷新
        textView.invalidate();
    }

    // 自定义样式的加载对话框的动画1
    @SuppressWarnings("deprecation")
    private void startAnimation1() {
        iv_heart_1.setVisibility(View.VISIBLE);
        // AlphaAnimation maps the interpolator's output onto the 0.0 to 0.3 range, so the curve
        // below decides how far toward 0.3 the fade gets.
        Animation myAnimation_Alpha = new AlphaAnimation(0.0f, 0.3f);
        myAnimation_Alpha.setDuration(2000);
        myAnimation_Alpha.setRepeatCount(Animation.INFINITE);
        myAnimation_Alpha.setInterpolator(new Interpolator() {

            @Override
            public float getInterpolation(float input) {
                //相应规则：上升值*0.6 ，下降为 -0.6*x+a;
                float result = 0;
                // The curve rises, then falls, within one cycle. Input 0.25 gives 0.15. Input 0.5
                // takes the falling branch and gives -0.3 + 0.6 = 0.3. Input 1.0 gives 0.0, so
                // each cycle starts and ends at the low end.
                if (input < 0.5) {
                    //上升
                    result = (float) (input * 0.6);
                } else {
                    result = (float) (-0.6 * input + 0.6);
                }
                return result;
            }

        });

        Animation myAnimation_Scale = new ScaleAnimation(0.2f, 0.35f, 0.2f, 0.35f,
                Animation.RELATIVE_TO_SELF,
                0.5f,
                Animation.RELATIVE_TO_SELF,
                0.5f);
        myAnimation_Scale.setRepeatCount(Animation.INFINITE);
        myAnimation_Scale.setDuration(2000);
        // Passing false means the children do not share one interpolator, so each keeps its own
        // curve.
        AnimationSet myAnimationSet = new AnimationSet(false);
        myAnimationSet.setRepeatMode(Animation.RESTART);
        myAnimationSet.addAnimation(myAnimation_Scale);
        myAnimationSet.addAnimation(myAnimation_Alpha);
        iv_heart_1.startAnimation(myAnimationSet);
    }

    // 自定义样式的加载对话框的动画2
    private void startAnimation2() {
        iv_heart_2.setVisibility(View.VISIBLE);
        // The start and end scales are both 0.4, so the scale stays fixed whatever the
        // interpolator returns.
        Animation myAnimation_Scale = new ScaleAnimation(0.4f, 0.4f, 0.4f, 0.4f,
                Animation.RELATIVE_TO_SELF,
                0.5f,
                Animation.RELATIVE_TO_SELF,
                0.5f);
        myAnimation_Scale.setDuration(2000);
        myAnimation_Scale.setRepeatCount(Animation.INFINITE);
        myAnimation_Scale.setInterpolator(new Interpolator() {

            @Override
            public float getInterpolation(float input) {

                return 0.4f;
            }
        });

        Animation myAnimation_Alpha1 = new AlphaAnimation(0.05f, 0.04f);
        myAnimation_Alpha1.setDuration(2000);
        myAnimation_Alpha1.setRepeatCount(Animation.INFINITE);
        myAnimation_Alpha1.setInterpolator(new Interpolator() {

            @Override
            public float getInterpolation(float input) {
                //上升为 -0.02*x+a;  下降相反
                float result = 0;

                // The curve falls, then rises. Input 0 gives 0.05. Input 0.5 takes the second
                // branch and gives 0.01 + 0.03 = 0.04. Input 1.0 gives 0.05. These fractions are
                // spread over the narrow 0.05 to 0.04 alpha range.
                if (input < 0.5) {
                    //上升
                    result = (float) (-0.02 * input + 0.05);
                } else {
                    result = (float) (0.02 * input + 0.03);
                }
                return result;
            }

        });
        AnimationSet myAnimationSet = new AnimationSet(false);
        myAnimationSet.setRepeatMode(Animation.RESTART);
        myAnimationSet.addAnimation(myAnimation_Scale);
        myAnimationSet.addAnimation(myAnimation_Alpha1);
        myAnimationSet.setRepeatCount(Animation.INFINITE);
        iv_heart_2.startAnimation(myAnimationSet);
    }

    // 自定义样式的加载对话框的动画3
    @SuppressWarnings("deprecation")
    private void startAnimation3() {
        iv_circle_1.setVisibility(View.VISIBLE);

        Animation myAnimation_Scale1 = new ScaleAnimation(0.4f, 0.5f, 0.4f, 0.5f,
                Animation.RELATIVE_TO_SELF,
                0.5f,
                Animation.RELATIVE_TO_SELF,
                0.5f);
        myAnimation_Scale1.setDuration(2000);
        myAnimation_Scale1.setRepeatCount(Animation.INFINITE);
        myAnimation_Scale1.setInterpolator(new Interpolator() {

            @Override
            public float getInterpolation(float input) {
                float result = 0;
                // Input 0 gives 0.4. Input 0.5 gives -0.1 + 0.6 = 0.5. Input 1.0 gives 0.4.
                // Applied to the 0.4 to 0.5 scale, the circle pulses out and back each cycle.
                if (input < 0.5) {
                    result = (float) (0.2 * input + 0.4);
                } else {
                    result = (float) (-0.2 * input + 0.6);
                }
                return result;
            }
        });

        Animation myAnimation_Alpha1 = new AlphaAnimation(0.12f, 0.05f);
        myAnimation_Alpha1.setDuration(2000);
        myAnimation_Alpha1.setRepeatCount(Animation.INFINITE);
        myAnimation_Alpha1.setInterpolator(new Interpolator() {

            @Override
            public float getInterpolation(float input) {
                float result = 0;
                //上升为  -0.14*x+a 下降相反
                if (input < 0.5) {
                    // Input 0 gives 0.12. Input 0.5 gives 0.07 - 0.02 = 0.05. Input 1.0 gives
                    // 0.12. The shape mirrors the scale curve above.
                    result = (float) (-0.14 * input + 0.12);
                } else {
                    result = (float) (0.14 * input - 0.02);
                }
                return result;
            }

        });
        AnimationSet myAnimationSet = new AnimationSet(false);
        myAnimationSet.setRepeatMode(Animation.RESTART);
        myAnimationSet.addAnimation(myAnimation_Scale1);
        myAnimationSet.addAnimation(myAnimation_Alpha1);
        myAnimationSet.setRepeatCount(Animation.INFINITE);
        iv_circle_1.startAnimation(myAnimationSet);
    }

    /**
     * A null dialog is ignored. Otherwise the dialog is dismissed and the three image animations
     * are stopped. The image fields are nulled, so nothing is left to clear until the next
     * showProgressDialog fills them again.
     */
    public void removeProgressDialog(AlertDialog mProgressDialog) {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            if (iv_circle_1 != null) {
                iv_circle_1.clearAnimation();
                iv_circle_1 = null;
            }
            if (iv_heart_1 != null) {
                iv_heart_1.clearAnimation();
                iv_heart_1 = null;
            }
            if (iv_heart_2 != null) {
                iv_heart_2.clearAnimation();
                iv_heart_2 = null;
            }
        }
    }

}
