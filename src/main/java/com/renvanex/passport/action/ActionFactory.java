/*
 * Maps an integer action code to a new instance of the matching BaseAction subclass, returned as
 * whatever type the caller expects.
 */
package com.renvanex.passport.action;

import android.content.Context;

public class ActionFactory
{
  /**
   * The cast to T is unchecked, so assigning the result to the wrong type fails with
   * ClassCastException at the call site, not here. Codes with no case, such as 0, 7 to 10 or
   * anything above 19, leave action null and return null.
   */
  public static <T> T create(Context context, int actionCode)
  {
    BaseAction action = null;
    // The codes match what the subclasses pass to super, for example 2 for BindAction and 13 for
    // AccountCheckAction.
    switch(actionCode)
    {
    case 1:
      action = new ValidateSignatureAction(context);
      return (T) action;
    case 2:
      action = new BindAction(context);
      return (T) action;
    case 3:
      action = new UnbindAction(context);
      return (T) action;
    case 4:
      action = new QuerySecurityInfoAction(context);
      return (T) action;
    case 5:
      action = new SendSmsCodeAction(context);
      return (T) action;
    case 6:
      action = new ValidateSmsCodeAction(context);
      return (T) action;
    case 11:
      action = new RegisterAction(context);
      return (T) action;
    case 12:
      action = new ValidateCodeAction(context);
      return (T) action;
    case 13:
      action = new AccountCheckAction(context);
      return (T) action;
    case 14:
      action = new QuerySndaIdByPhoneAction(context);
      return (T) action;
    case 15:
      action = new ModifyPasswordAction(context);
      return (T) action;
    case 16:
      action = new QueryMobileToLoginAction(context);
      return (T) action;
    case 17:
      action = new SetMobileToLoginAction(context);
      return (T) action;
    case 18:
      action = new QueryEmailToLoginAction(context);
      return (T) action;
    case 19:
      action = new SetEmailToLoginAction(context);
      return (T) action;
    }

    return (T) action;
  }
}
