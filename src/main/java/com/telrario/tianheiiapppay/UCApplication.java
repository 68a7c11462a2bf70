/*
 * Runs Application.onCreate, including super, only when SDKHelper.isBackground reports false.
 */
package com.telrario.tianheiiapppay;

import android.app.Application;

import cn.uc.gamesdk.SDKHelper;

public class UCApplication extends Application{
    @Override
    public void onCreate(){
        if(SDKHelper.isBackground(this)){
            return;
        }else {
            super.onCreate();
        }
    }
}
