/*
 * An Observable holder that pushes statistics and interpreter-list updates to registered
 * java.util.Observer instances. It calls them synchronously on the setter's thread with no
 * argument.
 */
package com.dravito.fsrhilmkapp.model;

import java.util.List;
import java.util.Observable;

public class AllStaticsObserver extends Observable {
    String message;
    private AllStaticsData allStaticsData;
    private List<AllInterpretResponse> allInterpretResponse;

    public AllStaticsData getAllStaticsData() {
        return allStaticsData;
    }

    public void setAllStaticsData(AllStaticsData allStaticsData) {
        this.allStaticsData = allStaticsData;
        // Without setChanged first, notifyObservers returns without calling any observer.
        this.setChanged();
        this.notifyObservers();
    }

    public List<AllInterpretResponse> getAllInterpretResponse() {
        return allInterpretResponse;
    }

    public void setAllInterpretResponse(List<AllInterpretResponse> allInterpretResponse) {
        this.allInterpretResponse = allInterpretResponse;
        this.setChanged();
        this.notifyObservers();
    }

    public String getMessage() {
        return message;
    }

    /**
     * Unlike the other setters, this one does not notify observers.
     */
    public void setMessage(String message) {
        this.message = message;
    }
}
