package com.dravito.fsrhilmkapp.model;

/**
 * Gson model of the UserInfo reply: the logged-in account, with the same keys as InterpreterData.
 */
public class TempResponseData extends InterpreterData {

    public String getId() {
        return getmInterpreterId();
    }
}
