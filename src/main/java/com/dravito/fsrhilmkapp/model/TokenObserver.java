/*
 * Holds the latest TokenData; every set marks the object changed and calls each registered
 * Observer with a null argument.
 */
package com.dravito.fsrhilmkapp.model;

import java.util.Observable;

public class TokenObserver extends Observable {
    private TokenData tokenData;

    public TokenData getTokenData() {
        return tokenData;
    }

    public void setTokenData(TokenData tokenData) {
        this.tokenData = tokenData;
        setChanged();
        notifyObservers();
    }
}
