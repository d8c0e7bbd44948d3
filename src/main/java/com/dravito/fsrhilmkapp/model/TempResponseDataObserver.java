package com.dravito.fsrhilmkapp.model;

import java.util.Observable;

/**
 * Observable holder of the UserInfo reply; the data setter marks it changed and notifies, the
 * message setter does not.
 */
public class TempResponseDataObserver extends Observable {
    private String message;
    private TempResponseData tempResponseData;

    public TempResponseData getTempResponseData() {
        return tempResponseData;
    }

    public void setTempResponseData(TempResponseData tempResponseData) {
        this.tempResponseData = tempResponseData;
        this.setChanged();
        this.notifyObservers();
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
