/*
 * Runs the first step of password retrieval. One input field serves either a mobile number or an
 * account name, and two tabs switch between them while keeping each mode's text. The get-captcha
 * button asks Passport for an SMS captcha and stores the returned token under the entered text.
 * Confirm checks the input and captcha with Passport and posts MW_SmsBindSuccess. onBindSuccess
 * then opens AccountSelectPage in mobile mode, or ResetPasswordDialog directly in account mode,
 * passing the stored token.
 */
package com.renvanex.sdk;

import android.app.Activity;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.renvanex.passport.OnGetSmsCaptchaListener;
import com.renvanex.passport.OnQueryAccountListener;
import com.renvanex.passport.OnValidateSmsCaptchListener;
import com.renvanex.passport.Passport;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 找回密码的第一步的页面展示
 *
 */
public class RetrieveSelectPage extends BindMobileDialog {
	/**
	 * Maps the exact entered text to its captcha token. If a captcha was fetched for "abc" and the
	 * field reads "abcd" at confirm, the later lookup returns null.
	 */
	Map<String, String> captchaTokens;
	/**
	 * Hold the field text of the mode not shown, so switching tabs restores what was typed there.
	 */
	String lastMobile = "", lastAccount = "";

	boolean isMobileMode = true;
	/**
	 * Field initializers run after the BindMobileDialog constructor returns, so these views must
	 * already exist by then. They also run before the constructor body below attaches the click
	 * listeners.
	 */
	TextView mobileTab = (TextView) findViewById(R.id.tvCheckMobile);
	TextView accountTab = (TextView) findViewById(R.id.tvCheckAccount);

	public RetrieveSelectPage(Activity activity) {
		super(activity);
		mobileTab.setOnClickListener(this);
		accountTab.setOnClickListener(this);
		captchaTokens = new HashMap<String, String>();
	}

	@Override
	protected int getLayoutRes() {
		return R.layout.bf_retrieve_select;
	}

	@Override
	protected boolean validateMobile(String mobile) {
		// In account mode the check reads the field directly and only requires it to be non-empty.
		// The mobile parameter is not used there.
		boolean result = false;
		if (isMobileMode) {
			result = super.validateMobile(mobile);
		} else {
			if (TextUtils.isEmpty(mobileInput.getText().toString()))
				Toast.makeText(activity, "请输入您的账号", Toast.LENGTH_SHORT).show();
			else
				result = true;
		}
		return result;
	}

	@Override
	protected String getMobileInput() {
		// An account name keeps its spaces, brackets and dashes.
		return isMobileMode ? super.getMobileInput() : mobileInput.getText().toString();
	}

	/**
	 * Set by the account query callback before MW_SmsBindSuccess is posted, then read in
	 * onBindSuccess. In account mode it keeps whatever value it had before.
	 */
	List<String> accounts;

	@Override
	protected void onBindSuccess() {
		String usr = getMobileInput();
		if (isMobileMode) {
			AccountSelectPage accountSelectPage = new AccountSelectPage(
					activity);
			accountSelectPage.showAccounts(accounts);
			// The token is looked up by the text in the field now, which must match the text the
			// captcha was fetched for.
			accountSelectPage.token = captchaTokens.get(usr);
			activity.setContentView(accountSelectPage);
		} else {
			ResetPasswordDialog resetPasswordDialog = new ResetPasswordDialog(
					activity);
			resetPasswordDialog.account = usr;
			resetPasswordDialog.token = captchaTokens.get(usr);
			activity.setContentView(resetPasswordDialog);
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Read before branching. For tab clicks this is the text of the mode being left, which is
		// saved into lastAccount or lastMobile.
		final String usr = getMobileInput();
		String captcha = captchaInput.getText().toString();
		if (id == R.id.tvCheckMobile) {
			// Clicking the tab that is already active does nothing, so the saved text of the other
			// mode is not overwritten.
			if (!isMobileMode) {
				lastAccount = usr;
				isMobileMode = true;
				mobileTab.setTextColor(getResources().getColor(
						R.color.bf_default_font_light));
				accountTab.setTextColor(getResources().getColor(
						R.color.bf_default_font));
				mobileTab.setCompoundDrawablesWithIntrinsicBounds(
						R.drawable.bf_cbx_checked, 0, 0, 0);
				accountTab.setCompoundDrawablesWithIntrinsicBounds(
						R.drawable.bf_cbx_unchecked, 0, 0, 0);
				mobileInput.setHint(R.string.bf_hint_mobile);
				mobileInput.setInputType(InputType.TYPE_CLASS_PHONE);
				mobileInput.setText(lastMobile);
			}
		} else if (id == R.id.tvCheckAccount) {
			if (isMobileMode) {
				lastMobile = usr;
				isMobileMode = false;
				mobileTab.setTextColor(getResources().getColor(
						R.color.bf_default_font));
				accountTab.setTextColor(getResources().getColor(
						R.color.bf_default_font_light));
				mobileTab.setCompoundDrawablesWithIntrinsicBounds(
						R.drawable.bf_cbx_unchecked, 0, 0, 0);
				accountTab.setCompoundDrawablesWithIntrinsicBounds(
						R.drawable.bf_cbx_checked, 0, 0, 0);
				mobileInput.setHint(R.string.bf_hint_account);
				mobileInput.setInputType(InputType.TYPE_CLASS_TEXT);
				mobileInput.setText(lastAccount);
			}
		} else if (id == R.id.btnGetCaptcha) {
			if (this.validateMobile(usr)) {
				showLoading("正在获取验证码，请稍候...");
				Passport.getSmsCaptcha(activity,
						new OnGetSmsCaptchaListener() {
							@Override
							public void onFailure(int code, String msg) {
								showError(code, "获取短信验证码失败，" + msg);
							}

							@Override
							public void onSuccess(String captchaToken) {
								// usr is the final value captured at click time, so the token is
								// keyed by the text that was sent, even if the field changes
								// before the reply.
								captchaTokens.put(usr, captchaToken);
								handler.sendEmptyMessage(MW_GetCaptchaSuccess);
							}
						}, usr, isMobileMode);
			}
		} else if (id == R.id.btnOk) {
			// Short-circuit evaluation means the captcha is checked only after the mobile or
			// account input passes.
			if (this.validateMobile(usr) && this.validateCaptcha(captcha)) {
				showLoading("正在校验信息，请稍候...");
				// Mobile mode sends the number and captcha to fetch the matching accounts. Account
				// mode only validates the captcha for the account name.
				if (this.isMobileMode) {
					Passport.queryAccountsByMobile(activity,
							new OnQueryAccountListener() {
								@Override
								public void onFailure(int code, String msg) {
									showError(code, "检验信息失败，" + msg);
								}

								@Override
								public void onSuccess(List<String> accounts) {
									RetrieveSelectPage.this.accounts = accounts;
									handler.sendEmptyMessage(MW_SmsBindSuccess);
								}
							}, usr, captcha);
				} else {
					Passport.validateSmsCaptch(activity,
							new OnValidateSmsCaptchListener() {
								@Override
								public void onSuccess() {
									handler.sendEmptyMessage(MW_SmsBindSuccess);
								}

								@Override
								public void onFailure(int code, String msg) {
									showError(code, "检验信息失败，" + msg);
								}
							}, usr, captcha);
				}
			}
		}
	}
}
