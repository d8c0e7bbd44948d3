/*
 * Holds the shared NetworkUtils instance, fetched when each object is constructed.
 */
package com.dravito.fsrhilmkapp.viewmodel;

import com.dravito.fsrhilmkapp.model.NetworkUtils;

public class UsersDataFormServer {


    NetworkUtils networkUtils;

    public UsersDataFormServer(){

        networkUtils = NetworkUtils.getsInstance();
    }

    

}
