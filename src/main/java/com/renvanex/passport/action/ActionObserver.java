/*
 * Turns the status Integer that BaseAction.run passes to its observers into callbacks on an
 * optional IFailure, which may also implement IResult.
 */
package com.renvanex.passport.action;

import com.renvanex.passport.IFailure;
import com.renvanex.passport.IResult;

import java.util.Observable;
import java.util.Observer;

public class ActionObserver
  implements Observer
{
  private BaseAction action;
  private IFailure failure;

  public ActionObserver(BaseAction action)
  {
    this(action, null);
  }

  public ActionObserver(BaseAction action, IFailure failure)
  {
    this.action = action;
    this.failure = failure;
  }

  protected String stringOf(Object value)
  {
    return String.valueOf(value);
  }

  public void notifyFailure(int code, String message)
  {
    if (this.failure != null)
      this.failure.onFailure(code, message);
  }

  public void onError(int code, String message)
  {
    notifyFailure(code, message);
  }

  protected boolean asBoolean(Object value)
  {
    return ((Boolean)value).booleanValue();
  }

  public void notifySuccess(Object result)
  {
    // Success is reported only when the failure callback also implements IResult. Its onSuccess
    // takes no arguments, so result is dropped unless a subclass overrides this method.
    if ((this.failure != null) && ((this.failure instanceof IResult)))
      ((IResult)this.failure).onSuccess();
  }

  @Override
  public void update(Observable observable, Object data)
  {
    // 0 reports success and 1 reports failure; 2 breaks out of the switch to onError below, and
    // any other value returns without a callback.
    switch (((Integer)data).intValue())
    {
    default:
      return;
    case 0:
      notifySuccess(this.action.result);
      return;
    case 1:
      notifyFailure(this.action.errorCode, this.action.errorMessage);
      return;
    case 2:
    }
    onError(this.action.errorCode, this.action.errorMessage);
  }
}
