/*
 * Shows the accounts found for a password reset and, on confirm, opens a ResetPasswordDialog for
 * the chosen one. The confirm button posts message 2 to the inherited handler. handleMessage
 * ignores which message arrived: it hides the loading indicator and, unless the activity is
 * finishing, replaces the content with the dialog. It passes the list's current selection and the
 * token field, so the caller must set token before confirm is pressed.
 */
package com.renvanex.sdk;

import android.app.Activity;
import android.os.Message;
import android.view.View;
import android.widget.Button;

import java.util.List;

/**
 * 找回密码时查询出来的账号选择页面
 *
 */
public class AccountSelectPage extends BaseContentView {
	AccountListView accountList;
	Button confirmButton;
	String token;

	public AccountSelectPage(Activity activity) {
		super(activity);
		this.setContentLayout(R.layout.bf_account_select);
		this.bindExitButton(R.id.btnExit);
		accountList = (AccountListView) findViewById(R.id.lvAccounts);

		confirmButton = (Button) findViewById(R.id.btnOk);
		confirmButton.setOnClickListener(this);
	}

	/**
	 * accountIds must be non-null because size() is called on it. The scroll bar is only ever
	 * turned off: with 3 ids it is disabled, with 4 it is left as the list set it.
	 */
	public void showAccounts(List<String> accountIds) {
		accountList.init(activity, accountIds);
		if (accountIds.size() <= 3)// 如果账号不超过三条，隐藏掉滚动条
			accountList.setVerticalScrollBarEnabled(false);
	}

	@Override
	public boolean handleMessage(Message msg) {
		if (activity.isFinishing())// Activity正在关闭时只隐藏加载框，不再切换页面
			this.hideLoading();
		else {
			hideLoading();
			ResetPasswordDialog resetPasswordDialog = new ResetPasswordDialog(
					activity);
			resetPasswordDialog.account = this.accountList.getCurrentSelected();
			resetPasswordDialog.token = this.token;
			activity.setContentView(resetPasswordDialog);
		}
		return false;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btnOk) {
			handler.sendEmptyMessage(2);
		}
	}
}
