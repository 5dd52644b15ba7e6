/*
 * Calls the account SDK entry points by reflection on a Class handed in at construction, so the
 * caller needs no compile-time reference to that class. Each method looks up one declared method
 * by name and exact parameter types, makes it accessible, and invokes it with the wrapper's
 * arguments in the target's order. Static targets are invoked with a null receiver; the four
 * login-switch targets each get a freshly created instance. Nothing is cached: every call repeats
 * the lookup, and clazz is the only state.
 */
package com.renvanex.passport;

import android.content.Context;

import java.lang.reflect.Method;

/**
 * Reflective wrapper around a class whose methods match the names and parameter types used
 * below. Every call swallows exceptions and only prints the stack trace, so a missing method or a
 * failed call never reaches the caller. Listeners may then never be called.
 */
public class PassportInstance {
  /**
   * Set once in the constructor; if it is null, every call throws a NullPointerException that the
   * catch block prints and drops.
   */
  private Class<?> clazz;

  public PassportInstance(Class<?> clazz) {
    this.clazz = clazz;
  }

  public void init(Context context) {
    try {
      // getDeclaredMethod sees only methods declared on clazz itself, not inherited ones. The
      // parameter array must match exactly, so a target declared with Activity instead of Context
      // would not be found.
      Method method = clazz.getDeclaredMethod("init", new Class[] { Context.class });
      // Lets the call succeed even when the target is not public.
      method.setAccessible(true);
      // The null receiver is valid only for a static method; if init were an instance method,
      // invoke would throw and the error would end in the catch block.
      method.invoke(null, new Object[] {
          context
      });
    } catch (Exception e) {
      // Exceptions thrown inside the target arrive here wrapped in InvocationTargetException,
      // along with lookup and access errors.
      e.printStackTrace();
    }
  }

  /**
   * Passport.bindMobile takes the account, the phone and the SMS code; the password is not sent.
   */
  public void bindMobile(Context context, OnBindListener listener, String accountId, String phone, String password, String code) {
    try {
      // Five parameter types select bindMobile(Context, OnBindListener, String, String, String);
      // the strings are passed as account, phone, code.
      Method method = clazz.getDeclaredMethod("bindMobile", new Class[] { Context.class, OnBindListener.class, String.class, String.class, String.class });
      method.setAccessible(true);
      method.invoke(null, new Object[] { context, listener, accountId, phone, code });
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Passport.bindEmail takes the address and the account only; the code is not sent.
   */
  public void bindEmail(Context context, OnBindListener listener, String mail, String accountId, String code) {
    try {
      Method method = clazz.getDeclaredMethod("bindEmail", new Class[] { Context.class, OnBindListener.class, String.class, String.class });
      method.setAccessible(true);
      // The address goes before the account id, matching the target's parameter order.
      method.invoke(null, new Object[] { context, listener, mail, accountId });
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public void queryBindedMobile(Context context, OnQueryBindedListener listener, String accountId) {
    try {
      Method method = clazz.getDeclaredMethod("queryBindedMobile", new Class[] { Context.class, OnQueryBindedListener.class, String.class });
      method.setAccessible(true);
      // Static target, so no instance is created.
      method.invoke(null, new Object[] { context, listener, accountId });
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public void queryBindedEmail(Context context, OnQueryBindedListener listener, String accountId) {
    try {
      // The two bound-address queries differ only in the method name looked up; both take the
      // account id alone.
      Method method = clazz.getDeclaredMethod("queryBindedEmail", new Class[] { Context.class, OnQueryBindedListener.class, String.class });
      method.setAccessible(true);
      method.invoke(null, new Object[] { context, listener, accountId });
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Passport.queryMobileToLogin and the three methods after it are instance methods, so they are
   * invoked on a new instance of clazz.
   */
  public void queryMobileToLogin(Context context, OnQueryStatusListener listener, String phone, String accountId) {
    try {
      Method method = clazz.getDeclaredMethod("queryMobileToLogin", new Class[] { Context.class, OnQueryStatusListener.class, String.class, String.class });
      method.setAccessible(true);
      // newInstance needs a no-argument constructor, which Passport has by default. A new object
      // is made for each call, so nothing carries over between calls, and its exceptions are
      // caught like any other.
      method.invoke(clazz.newInstance(), new Object[] { context, listener, phone, accountId });
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public void queryEmailToLogin(Context context, OnQueryStatusListener listener, String email, String accountId) {
    try {
      Method method = clazz.getDeclaredMethod("queryEmailToLogin", new Class[] { Context.class, OnQueryStatusListener.class, String.class, String.class });
      method.setAccessible(true);
      method.invoke(clazz.newInstance(), new Object[] { context, listener, email, accountId });
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public void setMobileToLogin(Context context, IResult listener, String phone, String accountId, String querySessionKey, String smsSessionKey) {
    try {
      Method method = clazz.getDeclaredMethod("setMobileToLogin", new Class[] { Context.class, IResult.class, String.class, String.class, String.class, String.class });
      method.setAccessible(true);
      // Both session keys pass through untouched, querySessionKey first and then smsSessionKey.
      method.invoke(clazz.newInstance(), new Object[] { context, listener, phone, accountId, querySessionKey, smsSessionKey });
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public void setEmailToLogin(Context context, IResult listener, String email, String accountId, String querySessionKey, String emailSessionKey) {
    try {
      Method method = clazz.getDeclaredMethod("setEmailToLogin", new Class[] { Context.class, IResult.class, String.class, String.class, String.class, String.class });
      method.setAccessible(true);
      // Same pattern as setMobileToLogin, with the email session key last.
      method.invoke(clazz.newInstance(), new Object[] { context, listener, email, accountId, querySessionKey, emailSessionKey });
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public void getImageCaptcha(Context context, OnGetImageCaptchaListener listener) {
    try {
      Method method = clazz.getDeclaredMethod("getImageCaptcha", new Class[] { Context.class, OnGetImageCaptchaListener.class });
      method.setAccessible(true);
      method.invoke(null, new Object[] { context, listener });
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public void getSmsCaptcha(Context context, OnGetSmsCaptchaListener listener, String phone, Boolean isspecial) {
    try {
      // The lookup names Boolean.class, the boxed type, so it resolves the four-argument
      // getSmsCaptcha and a null isspecial reaches it unchanged; boolean.class would find nothing.
      Method method = clazz.getDeclaredMethod("getSmsCaptcha", new Class[] { Context.class, OnGetSmsCaptchaListener.class, String.class, Boolean.class });
      method.setAccessible(true);
      method.invoke(null, new Object[] { context, listener, phone, isspecial });
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public void validateSmsCaptch(Context context, OnValidateSmsCaptchListener listener, String phone, String captcha) {
    try {
      // The name string must keep the target's exact spelling, validateSmsCaptch.
      Method method = clazz.getDeclaredMethod("validateSmsCaptch", new Class[] { Context.class, OnValidateSmsCaptchListener.class, String.class, String.class });
      method.setAccessible(true);
      method.invoke(null, new Object[] { context, listener, phone, captcha });
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public void checkAccountExist(Context context, OnCheckAccountExistListener listener, String account) {
    try {
      Method method = clazz.getDeclaredMethod("checkAccountExist", new Class[] { Context.class, OnCheckAccountExistListener.class, String.class });
      method.setAccessible(true);
      method.invoke(null, new Object[] { context, listener, account });
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public void register(Context context, OnRegisterListener listener) {
    try {
      // The three register wrappers choose their target overload by the length of the type array:
      // two, four or six entries.
      Method method = clazz.getDeclaredMethod("register", new Class[] { Context.class, OnRegisterListener.class });
      method.setAccessible(true);
      method.invoke(null, new Object[] { context, listener });
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public void register(Context context, OnRegisterListener listener, String mail, String password) {
    try {
      Method method = clazz.getDeclaredMethod("register", new Class[] { Context.class, OnRegisterListener.class, String.class, String.class });
      method.setAccessible(true);
      method.invoke(null, new Object[] { context, listener, mail, password });
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public void register(Context context, OnRegisterListener listener, String account, String phone, String password, String smsCode) {
    try {
      // The argument order account, phone, password, smsCode must match the six-string target; all
      // are String, so a swap would go unnoticed.
      Method method = clazz.getDeclaredMethod("register", new Class[] { Context.class, OnRegisterListener.class, String.class, String.class, String.class, String.class });
      method.setAccessible(true);
      method.invoke(null, new Object[] { context, listener, account, phone, password, smsCode });
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public void changePassword(Context context, OnChangePasswordListener listener, String userName, String oldPassword, String newPassword) {
    try {
      Method method = clazz.getDeclaredMethod("changePassword", new Class[] { Context.class, OnChangePasswordListener.class, String.class, String.class, String.class });
      method.setAccessible(true);
      // The old password comes before the new password, as in the target.
      method.invoke(null, new Object[] { context, listener, userName, oldPassword, newPassword });
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public void queryAccountsByMobile(Context context, OnQueryAccountListener listener, String phone, String smsCode) {
    try {
      Method method = clazz.getDeclaredMethod("queryAccountsByMobile", new Class[] { Context.class, OnQueryAccountListener.class, String.class, String.class });
      method.setAccessible(true);
      // Phone first, then SMS code, as in the target's parameter list.
      method.invoke(null, new Object[] { context, listener, phone, smsCode });
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
