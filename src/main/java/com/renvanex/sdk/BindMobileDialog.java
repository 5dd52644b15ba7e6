/*
 * Dialog content that binds a phone number to the logged-in account using an SMS captcha. Button
 * clicks validate the input and call Passport asynchronously; success callbacks post message codes
 * to handler, and handleMessage switches on those codes to update the UI. Countdown state is
 * static and shared across instances: a background SleepTask lowers countdownSeconds once a second
 * while message 0 repeatedly repaints the button, so a reopened dialog resumes a running
 * countdown. The typed number is also kept statically and filled in again.
 */
package com.renvanex.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.renvanex.passport.OnBindListener;
import com.renvanex.passport.OnGetSmsCaptchaListener;
import com.renvanex.passport.Passport;
import com.renvanex.sdk.ui.ViewScaler;
import com.renvanex.woa.TokenInfo;
import com.renvanex.woa.WoaSdk;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 绑定手机。
 */
public class BindMobileDialog extends BaseContentView implements Handler.Callback
{
    // region 成员字段

    /** 手机号码。 */
    EditText mobileInput;
    /** 短信验证码。 */
    EditText captchaInput;
    /** 获取短信验证码按钮。 */
    Button getCaptchaButton;
    /** 确定按钮。 */
    Button okButton;
    /** 提示。 */
    TextView noteView;
    /** 绑定手机令牌。 */
    String ticket;

    /** 短信验证码的倒计时。 */
    static int countdownSeconds;
    /**
     * A single shared runnable; each thread started with it counts the static countdownSeconds
     * down to zero.
     */
    static Runnable countdownTask = new SleepTask();
    /** 记住手机号码，下次自动填充。 */
    static String savedMobile;

    // endregion 成员字段

    // region 构造函数

    public BindMobileDialog(Activity activity)
    {
        super(activity);
        setLayout(getLayoutRes());

        bindExitButton(R.id.btnExit);

        // 获取控件
        mobileInput = (EditText) findViewById(R.id.etMobile);
        captchaInput = (EditText) findViewById(R.id.etCaptcha);
        getCaptchaButton = (Button) findViewById(R.id.btnGetCaptcha);
        okButton = (Button) findViewById(R.id.btnOk);
        noteView = (TextView) findViewById(R.id.tvNote);

        // 绑定到当前登录的用户（WoaSdk 登录成功时保存的 sndaId）
        TokenInfo tokenInfo = WoaSdk.getTokenInfo();
        // With no token info, ticket stays null and is passed as-is to bindMobile.
        if (tokenInfo != null)
            ticket = tokenInfo.userId;

        // 绑定事件监听器
        getCaptchaButton.setOnClickListener(this);
        okButton.setOnClickListener(this);

        // 如果处于倒计时状态，则启动并显示倒计时
        if (countdownSeconds > 0)
        {
            // countdownSeconds is static and may still be falling on the SleepTask thread, so a
            // recreated dialog picks up the remaining seconds.
            startCountdown();
        }

        // 如果保存过手机号码，则自动填充
        if (!TextUtils.isEmpty(savedMobile))
        {
            mobileInput.setText(savedMobile);
            // Puts the cursor after the restored number.
            mobileInput.setSelection(savedMobile.length());
        }

        // 添加监听器保存用户输入的手机号码
        mobileInput.addTextChangedListener(new PhoneNumberFormattingTextWatcher()
        {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                super.onTextChanged(s, start, before, count);
                // Saves the text as displayed, with any separators the watcher inserted;
                // getMobileInput strips them when the number is used.
                savedMobile = s.toString();
            }
        });
    }

    // endregion 构造函数

    // region Actions

    protected int getLayoutRes()
    {
        return R.layout.bf_bind_mobile;
    }

    /**
     * 验证输入的手机号码是否有效。
     */
    protected boolean validateMobile(String mobile)
    {
        if (TextUtils.isEmpty(mobile) || !isMobileNumber(mobile))
        {
            Toast.makeText(activity, "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
            return false;
        }

        return true;
    }

    /**
     * 输入的号码，去掉 PhoneNumberFormattingTextWatcher 插入的空格、括号和横线。
     */
    protected String getMobileInput()
    {
        // e.g. "138 0013-8000" becomes "13800138000" before validation and sending.
        return mobileInput.getText().toString().replaceAll("[ ()\\-]", "");
    }

    /**
     * 启动短信验证码倒计时。
     */
    protected void startCountdown()
    {
        getCaptchaButton.setEnabled(false);
        // The wait string is formatted with the remaining seconds.
        getCaptchaButton.setText(String.format(getString(R.string.bf_oprt_get_captcha_wait), countdownSeconds));
        getCaptchaButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 8);
        ViewScaler.scale(getCaptchaButton, BfSdk.getScale());
        getCaptchaButton.setBackgroundResource(R.drawable.bf_btn_disable);
        noteView.setVisibility(View.VISIBLE);
        // Message 0 starts the repaint loop in handleMessage.
        handler.sendEmptyMessage(0);
    }

    /**
     * 验证输入的短信验证码是否有效。
     */
    protected boolean validateCaptcha(String captcha)
    {
        if (TextUtils.isEmpty(captcha))
        {
            Toast.makeText(activity, "请输入短信验证码", Toast.LENGTH_SHORT).show();
            return false;
        }

        return true;
    }

    /**
     * 手机验证码绑定成功，提示并关闭窗口。
     */
    protected void onBindSuccess()
    {
        Toast.makeText(activity, "手机号绑定成功", Toast.LENGTH_SHORT).show();
        activity.finish();
        // The activity is finished before the optional bind listener is told of success.
        if (BfSdk.getOnBindListener() != null)
            BfSdk.getOnBindListener().onSuccess();
    }

    /**
     * 判断指定的号码是否有效：以 0 开头的 10 到 12 位号码，
     * 或以 12 至 18 开头的 11 位手机号码。
     */
    protected boolean isMobileNumber(String mobile)
    {
        // e.g. "01012345678" matches the first branch (0 then 10 digits), "13912345678" matches
        // the second (13 then 9 digits), and "19912345678" fails because 19 is not a listed
        // prefix.
        String reg = "^(0[0-9]{9,11})$|^((13|12|15|18|14|17|16)[0-9]{9})$";
        Pattern p = Pattern.compile(reg);
        Matcher m = p.matcher(mobile);
        return m.matches();
    }

    /** 获取短信验证码成功 */
    protected final int MW_GetCaptchaSuccess = 1;
    /** 短信验证码绑定成功 */
    protected final int MW_SmsBindSuccess = 2;

    // endregion Actions

    // region 事件处理

    @Override
    public boolean handleMessage(Message msg)
    {
        // While the activity is finishing, only the loading indicator is hidden and the message is
        // dropped, which also ends the countdown repaint loop.
        if (activity.isFinishing())
        {
            dismissLoading();
            return false;
        }

        switch (msg.what)
        {
            case 0: // 刷新倒计时
                // countdownSeconds is written by the SleepTask thread and read here; at zero or
                // below, the button is enabled again with the red background, 10dip text and its
                // normal label.
                if (countdownSeconds <= 0)
                {
                    // 倒计时结束
                    noteView.setVisibility(View.INVISIBLE);
                    getCaptchaButton.setEnabled(true);
                    getCaptchaButton.setBackgroundResource(R.drawable.bf_selector_btn_red);
                    getCaptchaButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
                    ViewScaler.scale(getCaptchaButton, BfSdk.getScale());
                    getCaptchaButton.setText(R.string.bf_oprt_get_captcha);
                }
                else
                {
                    // 显示倒计时
                    getCaptchaButton.setText(String.format(getString(R.string.bf_oprt_get_captcha_wait), countdownSeconds));
                    getCaptchaButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 8);
                    ViewScaler.scale(getCaptchaButton, BfSdk.getScale());
                    // 1 毫秒后再次刷新倒计时
                    handler.sendEmptyMessageDelayed(0, 1);
                }
                break;

            case MW_GetCaptchaSuccess:
                dismissLoading();
                // Starts a new 60-second countdown, run down by the new thread while
                // startCountdown begins repainting.
                countdownSeconds = 60;
                new Thread(countdownTask).start();
                startCountdown();
                break;

            case MW_SmsBindSuccess:
                dismissLoading();
                onBindSuccess();
                break;
        }
        return false;
    }

    @Override
    public void onClick(View v)
    {
        int id = v.getId();
        // Both inputs are read on every click; each branch validates only what it sends.
        final String mobile = getMobileInput();
        final String captcha = captchaInput.getText().toString();

        if (id == R.id.btnGetCaptcha)
        {
            if (validateMobile(mobile))
            {
                showLoading("正在获取验证码，请稍候...");
                // A failure is reported straight from the callback through showError; only success
                // goes through handler.
                Passport.getSmsCaptcha(activity, new OnGetSmsCaptchaListener()
                {
                    @Override
                    public void onFailure(int errCode, String errMessage)
                    {
                        showError(errCode, "获取短信验证码失败，" + errMessage);
                    }

                    @Override
                    public void onSuccess(String smsSessionKey)
                    {
                        handler.sendEmptyMessage(MW_GetCaptchaSuccess);
                    }
                }, mobile, true);
            }
        }
        else if (id == R.id.btnOk)
        {
            // && stops at the first failed check, so only one toast appears.
            if (validateMobile(mobile) && validateCaptcha(captcha))
            {
                showLoading("正在绑定手机，请稍候...");
                // Binds with ticket, the current user's id, plus the stripped number and the
                // captcha.
                Passport.bindMobile(activity, new OnBindListener()
                {
                    @Override
                    public void onFailure(int errCode, String errMessage)
                    {
                        showError(errCode, "绑定手机失败，" + errMessage);
                    }

                    @Override
                    public void onSuccess()
                    {
                        handler.sendEmptyMessage(MW_SmsBindSuccess);
                    }
                }, ticket, mobile, captcha);
            }
        }
    }

    // endregion 事件处理

    // region 内部类

    private static class SleepTask implements Runnable
    {
        private void sleepOneSecond()
        {
            try
            {
                Thread.sleep(1000);
            }
            catch (InterruptedException e)
            {
                e.printStackTrace();
            }
        }

        public void run()
        {
            // Each pass sleeps about a second and then decrements; an interrupt is only logged, so
            // that pass is shorter but the loop keeps going.
            while (countdownSeconds > 0)
            {
                sleepOneSecond();
                countdownSeconds--;
            }
        }
    }

    // endregion 内部类
}
