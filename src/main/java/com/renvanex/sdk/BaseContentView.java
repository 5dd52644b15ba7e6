package com.renvanex.sdk;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.renvanex.sdk.ui.ViewScaler;

/**
 * SDK 页面的基类：游戏在自己的 Activity 中用 setContentView 显示页面。
 */
public class BaseContentView extends FrameLayout implements View.OnClickListener, Handler.Callback
{
    protected Activity activity;
    /** 主线程的 Handler，消息交给 handleMessage。 */
    protected Handler handler;
    /** 加载框。 */
    private ProgressDialog loading;

    public BaseContentView(Activity activity)
    {
        super(activity);
        this.activity = activity;
        // Bound to the main looper, so handleMessage runs on the UI thread whatever thread sends
        // the message.
        this.handler = new Handler(Looper.getMainLooper(), this);
    }

    /**
     * 加载页面布局，并按 BfSdk 的比例缩放。
     */
    protected void setLayout(int layoutId)
    {
        // Inflated with this as the parent but not attached, so the root keeps the layout params
        // from the XML, which are then scaled.
        View content = LayoutInflater.from(activity).inflate(layoutId, this, false);
        addView(content);
        // Scales only the newly inflated view. Scaling a view twice would multiply its sizes
        // again.
        ViewScaler.scale(content, BfSdk.getScale());
    }

    protected void setContentLayout(int layoutId)
    {
        setLayout(layoutId);
    }

    /**
     * 点击指定按钮时关闭页面所在的 Activity。
     */
    protected void bindExitButton(int id)
    {
        // id must be in the current layout; findViewById returns null otherwise.
        findViewById(id).setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                activity.finish();
            }
        });
    }

    protected void showLoading(String message)
    {
        // Any earlier dialog is closed first, so at most one loading dialog is tracked.
        dismissLoading();
        // Indeterminate and not cancelable, so only dismissLoading closes it.
        loading = ProgressDialog.show(activity, null, message, true, false);
    }

    protected void dismissLoading()
    {
        if (loading != null)
        {
            loading.dismiss();
            loading = null;
        }
    }

    protected void hideLoading()
    {
        dismissLoading();
    }

    /**
     * 关闭加载框并提示错误。
     */
    protected void showError(int code, String msg)
    {
        dismissLoading();
        // code is not shown to the user; only msg is toasted.
        Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
    }

    protected String getString(int resId)
    {
        return activity.getString(resId);
    }

    @Override
    public boolean handleMessage(Message msg)
    {
        // Handles no message; subclasses override this.
        return false;
    }

    @Override
    public void onClick(View v)
    {
    }
}
