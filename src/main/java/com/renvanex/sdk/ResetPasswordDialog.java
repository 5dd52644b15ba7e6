/*
 * Dialog content that sets a new password using an account name and a reset token. Clicking OK
 * validates the password, then calls WoaSdk.resetPassword asynchronously; a failure is shown from
 * the callback, while success posts a message whose handling hides the loading indicator and
 * finishes the activity. The dialog never assigns account or token itself, so they have to be set
 * before the click.
 */
package com.renvanex.sdk;

import android.app.Activity;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.renvanex.woa.OnResetPasswordListener;
import com.renvanex.woa.WoaSdk;

/**
 * 通过重置密码链接重置密码。
 */
public class ResetPasswordDialog extends BaseContentView
{
    // region 成员字段

    /** 输入的新密码。 */
    EditText passwordInput;
    /** 提示。 */
    TextView noteView;
    /** 确定按钮。 */
    Button okButton;

    /** 账号名。 */
    String account;
    /** 重置密码验证码。 */
    String token;

    // endregion 成员字段

    // region 构造函数

    public ResetPasswordDialog(Activity activity)
    {
        super(activity);
        setLayout(R.layout.bf_reset_pwd);

        bindExitButton(R.id.btnExit);

        // 获取控件
        passwordInput = (EditText) findViewById(R.id.etPwd);
        noteView = (TextView) findViewById(R.id.tvNote);
        okButton = (Button) findViewById(R.id.btnOk);

        // 绑定事件监听器
        okButton.setOnClickListener(this);
    }

    // endregion 构造函数

    // region Actions

    /* 验证输入的新密码是否有效。 */
    protected boolean validatePassword(String password)
    {
        // Empty passwords and those under 6 characters show the note and are rejected; e.g.
        // "abc12" fails and "abc123" passes.
        if (TextUtils.isEmpty(password) || password.length() < 6)
        {
            noteView.setVisibility(View.VISIBLE);
            return false;
        }

        return true;
    }

    /** 重置密码成功 */
    private final int MW_ResetPasswordSuccess = 2;

    // endregion Actions

    // region 事件处理

    @Override
    public boolean handleMessage(Message msg)
    {
        // Every message is handled the same way whatever its what value, so
        // MW_ResetPasswordSuccess is never compared; finish is only skipped when the activity is
        // already finishing.
        if (activity.isFinishing())
        {
            dismissLoading();
        }
        else
        {
            dismissLoading();
            activity.finish();
        }
        return false;
    }

    @Override
    public void onClick(View v)
    {
        int id = v.getId();
        final String pwd = passwordInput.getText().toString();

        if (id == R.id.btnOk)
        {
            if (validatePassword(pwd))
            {
                // Hides any note left by an earlier failed check before the request is sent.
                noteView.setVisibility(View.INVISIBLE);
                showLoading("重置密码中，请稍候...");
                WoaSdk.resetPassword(activity, account, token, pwd, new OnResetPasswordListener()
                {
                    @Override
                    public void onFailure(int errCode, String errMessage)
                    {
                        showError(errCode, "重置密码失败，" + errMessage);
                    }

                    @Override
                    public void onSuccess()
                    {
                        handler.sendEmptyMessage(MW_ResetPasswordSuccess);
                    }
                });
            }
        }
    }

    // endregion 事件处理
}
