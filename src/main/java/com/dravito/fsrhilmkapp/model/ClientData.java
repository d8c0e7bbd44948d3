package com.dravito.fsrhilmkapp.model;

/**
 * Gson model of a client's account, sent to Register and read back from GetSingleUserInfo: the
 * same account keys as InterpreterData.
 */
public class ClientData extends InterpreterData {
}
