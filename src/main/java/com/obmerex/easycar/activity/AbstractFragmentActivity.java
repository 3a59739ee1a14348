/*
 * Base class for the app's fragment screens. Each instance drops the title bar, caches the default
 * shared preferences and the screen metrics in public fields, and registers a receiver for a
 * package-scoped exit action that finishes it. systemExit marks the app as closed in preferences,
 * then either restarts the package on releases below 2.2 or broadcasts the exit action so every
 * registered screen finishes. The class also forwards resume and pause to JPush, disables
 * instance-state saving and onKeyDown handling, and makes setContentView fill the window by
 * default.
 */
package com.obmerex.easycar.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import cn.jpush.android.api.JPushInterface;

public abstract class AbstractFragmentActivity extends FragmentActivity {
	private final String TAG = AbstractFragmentActivity.class.getSimpleName();
    private ExitListenerReceiver exitre = null;
    public  SharedPreferences prefs = null;
    public int screenWidth = 0;
    /**
     * These are defaults until onCreate overwrites all four from the real display metrics.
     */
    public int screenHeight = 320;
    public int screenDensity = 160;
    public float screenDenty = 1;
    
 
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // This runs after super.onCreate but before any setContentView, which requestWindowFeature
        // requires, so subclasses must set their content only after this method returns.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        prefs  = PreferenceManager.getDefaultSharedPreferences(this);
        
        // The receiver is registered here and unregistered in onDestroy, so each living instance
        // listens for the exit broadcast.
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
     * Records that the app is no longer open, then picks how to close it. Example: release "2.1"
     * splits into ["2","1"]; 2<=2 and 1<2, so the package is restarted. Release "2.3" or "4.4"
     * takes the broadcast path instead.
     */
    void systemExit(){
    	Log.d("android_version", "Product Model: " + android.os.Build.MODEL + "," + android.os.Build.VERSION.SDK + "," + android.os.Build.VERSION.RELEASE);
    	prefs.edit().putBoolean("easycar_is_open", false).commit();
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
    		Log.e("ecc_android", "判断Android版本失败：" + e);
    		sendBroadcast(intent);
    	}
    }

    /**
     * The action is the package name plus ".ExitListenerReceiver", which is the same string
     * systemExit broadcasts.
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
     * This is an inner, non-static class, so finish() closes the enclosing activity that
     * registered it.
     */
    class ExitListenerReceiver extends BroadcastReceiver {  
        @Override  
        public void onReceive(Context context, Intent intent) {  
            finish(); // the activity that registered this receiver
        }
    }
    
    /**
     * Returns false without calling super, so the base Activity key handling in onKeyDown never
     * runs and every key is reported as unhandled.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }
       
    /**
     * Does not call super, so neither view nor fragment state is saved and a recreated activity
     * starts from its layout defaults.
     */
    @Override
	public void onSaveInstanceState(Bundle outState) {
		// 不保存实例状态
	}
	
	/**
	 * Subclasses decide how a progress dialog is shown and hidden for a given title resource id.
	 */
	public abstract void startProgressDialog(int progressTitleId); 
	public abstract void stopProgressDialog(int progressTitleId); 
	
	/**
	 * A layout id is inflated and routed through the View overload, so content gets MATCH_PARENT
	 * params unless the caller passes its own.
	 */
	@Override
    public void setContentView(int layoutResID) {
        setContentView(getLayoutInflater().inflate(layoutResID, null));
    }
	
    public void setContentView(View view) {
        setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
    }
    
    /**
     * JPushInterface.onResume and onPause are paired with this activity's own resume and pause.
     */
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
