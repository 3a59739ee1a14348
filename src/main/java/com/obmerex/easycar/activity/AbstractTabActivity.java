/*
 * Gives TabActivity screens the same base behaviour as the fragment base: no title bar, cached
 * preferences and screen metrics, and a receiver that finishes the activity on the package's exit
 * broadcast. systemExit writes false under "easycar_staff_is_open" rather than "easycar_is_open".
 * It then restarts the package on releases below 2.2, or broadcasts the exit action on later ones.
 * JPush resume and pause follow the activity lifecycle, while instance-state saving and
 * setContentView keep their default behaviour.
 */
package com.obmerex.easycar.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;

import cn.jpush.android.api.JPushInterface;

public abstract class AbstractTabActivity extends TabActivity {
    private ExitListenerReceiver exitre = null;
    public SharedPreferences prefs = null;
    public int screenWidth = 0;
    /**
     * These are defaults until onCreate reads the real display metrics.
     */
    public int screenHeight = 320;
    public int screenDensity = 160;
    public float screenDenty = 1;
    
 
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This must run before any setContentView, so subclasses set their content after this
        // onCreate.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        prefs  = PreferenceManager.getDefaultSharedPreferences(this);
        // Paired with unRegListener in onDestroy.
        RegListener();
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels ;      
        screenDensity = dm.densityDpi ;
        screenDenty = dm.density;
        
		
    }
    
    protected void onDestroy() {
        super.onDestroy();
        unRegListener();
    }
    /**
     * Example: release "2.1" gives major 2 and minor 1, which leads to restartPackage. Release
     * "2.2" or "4.0" leads to the exit broadcast.
     */
    void systemExit(){
    	
    	Log.d("android_version", "Product Model: " + android.os.Build.MODEL + "," + android.os.Build.VERSION.SDK + "," + android.os.Build.VERSION.RELEASE);
    	prefs.edit().putBoolean("easycar_staff_is_open", false).commit();
    	Intent intent = new Intent(this.getPackageName() + ".ExitListenerReceiver");
    	String s = android.os.Build.VERSION.RELEASE;
    	try {
    		String[] rele = s.split("\\.");
        	if(rele == null){
        		sendBroadcast(intent);
        	}
        	else if(rele.length > 1 && Integer.parseInt(rele[0]) <= 2 && Integer.parseInt(rele[1]) < 2){
        		ActivityManager am = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
            	am.restartPackage(this.getPackageName());
        	}
        	else{
        		sendBroadcast(intent);
        	}
    	}
    	catch(Exception e){
    		Log.e("ecc_android", 
    				"\u9352\u3086\u67c7Android\u9417\u581f\u6e70\u6fb6\u8fab\u89e6\u951b\ufffd" + e);
    		sendBroadcast(intent);
    	}
    }

    /**
     * Listens for the package name plus ".ExitListenerReceiver", the action systemExit sends.
     */
    public void RegListener(){
        exitre=new ExitListenerReceiver();
        IntentFilter intentfilter=new IntentFilter();
        intentfilter.addAction(this.getPackageName() + ".ExitListenerReceiver");
        registerReceiver(exitre, intentfilter);
    }
    public void unRegListener(){
        if(exitre !=null)
            unregisterReceiver(exitre);
    }


    /**
     * Being an inner class, its finish() call closes the enclosing tab activity.
     */
    class ExitListenerReceiver extends BroadcastReceiver {  
        @Override  
        public void onReceive(Context context, Intent intent) {  
            finish(); // the activity that registered this receiver
        }
    }
    
    /**
     * Skips super and returns false, so this activity's onKeyDown never handles a key.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }
       
    @Override
    protected void onResume() {
    	super.onResume();
    	JPushInterface.onResume(this);
    }
    
    @Override
    protected void onPause() {
    	super.onPause();
    	JPushInterface.onPause(this);
    }
}
