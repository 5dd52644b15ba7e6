/*
 * Turns the status code an ActionSupport passes to notifyObservers into callbacks, reading the
 * result fields from the action it holds. SUCCESS goes to onSuccess with the action's data and ext
 * string, FAILURE to onFailure, and ERROR to onError, which by default forwards to onFailure.
 * Subclasses override only the callbacks they need.
 */
package com.renvanex.platform.action;

import java.util.Observable;
import java.util.Observer;

public class ActionObserver implements Observer {
    private ActionSupport action;

    public void setAction(ActionSupport action) {
        this.action = action;
    }

    public ActionObserver() {
    }

    public ActionObserver(ActionSupport action) {
        this.action = action;
    }

    protected String formatS(Object obj) {
        return String.valueOf(obj);
    }

    protected boolean formatB(Object obj) {
        return (boolean) obj;
    }

    protected int formatI(Object obj) {
        return (int) obj;
    }

    /**
     * data must be an Integer status; values other than the three codes are ignored, and action
     * must be set by the constructor or setAction before any notification.
     */
    public void update(Observable observable, Object data) {
        int type = (int) data;
        switch (type) {
            case ActionSupport.SUCCESS:
                onSuccess(action.data, action.getResExt());
                break;
            case ActionSupport.FAILURE:
                onFailure(action.errorCode, action.errorMsg);
                break;
            case ActionSupport.ERROR:
                onError(action.errorCode, action.errorMsg);
                break;
        }
    }

    public void onSuccess(Object message) {

    }

    public void onSuccess(Object message, String resExt) {
        onSuccess(message);
    }

    public void onFailure(int code, String message) {

    }

    public void onError(int errCode, String errMsg) {
        onFailure(errCode, errMsg);
    }
}
