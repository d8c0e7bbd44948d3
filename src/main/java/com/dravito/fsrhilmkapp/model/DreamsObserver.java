package com.dravito.fsrhilmkapp.model;

import java.util.Observable;

/**
 * Observable holder of a page of dreams; the data setter marks it changed and notifies, the
 * message setter does not.
 */
public class DreamsObserver extends Observable {
    // empty until a request fails: the screens toast it for an empty page, and a toast needs text
    private String message = "";
    private PublicDreamsResponse allPublicDreamsResponse;

    public PublicDreamsResponse getAllPublicDreamsResponse() {
        return allPublicDreamsResponse;
    }

    public void setAllPublicDreamsResponse(PublicDreamsResponse allPublicDreamsResponse) {
        this.allPublicDreamsResponse = allPublicDreamsResponse;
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
