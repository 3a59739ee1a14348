/*
 * Startup screen. It shows four guide pages on first login, or otherwise a single launcher image.
 * With a network connection, CheckVersion runs in the background to resolve the server host, check
 * for an upgrade, and restore and refresh the user stored in SQLite. Afterwards it either shows an
 * upgrade dialog, forced when the current version is below the minimum, which starts
 * UpgradeService, or calls gotoMain, which opens HomeActivity after one second unless this is the
 * first login. Without a network it only shows a notice. onDestroy nulls handler and upgrade, and
 * gotoMain and onPostExecute check for this so nothing happens after teardown.
 */
package com.obmerex.easycar.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;

import com.obmerex.easycar.EpApplication;
import com.obmerex.easycar.R;
import com.obmerex.easycar.adapter.LauncherImageAdapter;
import com.obmerex.easycar.dao.IServerHostDao;
import com.obmerex.easycar.dao.IUserDao;
import com.obmerex.easycar.dao.MyUpgrade;
import com.obmerex.easycar.dao.impl.ServerHostDaoImpl;
import com.obmerex.easycar.dao.impl.UserDaoImpl;
import com.obmerex.easycar.mode.Response;
import com.obmerex.easycar.mode.SearchParam;
import com.obmerex.easycar.mode.User;
import com.obmerex.easycar.service.UpgradeService;
import com.obmerex.easycar.sqlite.DataBaseManager;
import com.obmerex.easycar.sqlite.MySQLiteOpenHelper;
import com.obmerex.easycar.util.Constants;
import com.ky.android.library.util.NetworkCheckUtil;
import com.ky.android.library.util.StringUtil;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;

/**
 * 启动页面
 */
public class LauncherActivity extends AbstractFragmentActivity {
	
    private ViewPager mPager;
    private CirclePageIndicator mIndicator;
    private LauncherImageAdapter mAdapter;    
    private Handler handler;
    /**
     * Filled in by CheckVersion.doInBackground and read by the dialogs; a null value in
     * onPostExecute means the activity was destroyed.
     */
    private MyUpgrade upgrade = null;
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.launcher);
		handler =  new Handler();
		if (NetworkCheckUtil.isNetworkConnected(this)) {
			new CheckVersion().execute();
		} else {//没有网络
			new AlertDialog.Builder(this).setTitle(R.string.title_hint)
			.setIcon(R.drawable.notice_pic).setMessage(R.string.network_invalid)
			.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// On first login OK only closes the notice and leaves the guide showing;
					// otherwise the activity finishes.
					boolean isFirstLogin = prefs.getBoolean("is_first_login", true);
					if (!isFirstLogin) {
						finish();
					}
				}
			}).show(); 
		}
		mPager = (ViewPager)findViewById(R.id.pager);
		mIndicator = (CirclePageIndicator)findViewById(R.id.indicator);
		
		// Defaults to true when the key has never been stored.
		boolean isFirstLogin = prefs.getBoolean("is_first_login", true);
		List<Integer> imgIdList = new ArrayList<Integer>();
		if (isFirstLogin) {
			imgIdList.add(Integer.valueOf(R.drawable.guide01));
			imgIdList.add(Integer.valueOf(R.drawable.guide02));
			imgIdList.add(Integer.valueOf(R.drawable.guide03));
			imgIdList.add(Integer.valueOf(R.drawable.guide04));
		} else {
			imgIdList.add(Integer.valueOf(R.drawable.launcher));	
			mIndicator.setVisibility(View.GONE);
		}		
		// Images are sized to the screen dimensions held by the base class.
		ImageSize imageSize = new ImageSize(screenWidth, screenHeight); 
		mAdapter = new LauncherImageAdapter(getSupportFragmentManager(), imgIdList, imageSize);
		// Set up the ViewPager, attaching the adapter and the indicator.
		mPager.setOffscreenPageLimit(1);
		mPager.setAdapter(mAdapter);
		mIndicator.setViewPager(mPager);	
	}
    
    private void gotoMain() {
    	
    	boolean isFirstLogin = prefs.getBoolean("is_first_login", true);
		// On first login there is no automatic move to HomeActivity; a null handler means
		// onDestroy already ran.
		if (!isFirstLogin && handler != null) {
			handler.postDelayed(runnable, 1000);
		}		
    }
    
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
        	// Posted by gotoMain with a 1-second delay; finish removes it, so leaving inside that
        	// second does not open HomeActivity.
        	Intent intent = new Intent(LauncherActivity.this, HomeActivity.class);
			startActivity(intent);
			finish();
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
        }
    };
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return false;
	}
    @Override
    public void finish() {
    	super.finish();
    	// Runs after super.finish, dropping any pending HomeActivity launch.
    	if (handler != null) {
    		handler.removeCallbacks(runnable);
    	}    	
    }
    @Override
    public void startProgressDialog(int titleId) {
		
	}
	@Override
	public void stopProgressDialog(int titleId) {
		
	}
	@Override
	protected void onDestroy() {		
		// These nulls are the destroyed markers that gotoMain and onPostExecute test.
		handler = null;
		upgrade = null;
		super.onDestroy();
	}	
	/** Compares dotted versions part by part as numbers, a missing part counting as 0: <0, 0 or >0. */
	private static int compareVersion(String a, String b) {
		// The split pattern is a regex, so the dot is bracketed to match it literally. Example:
		// "1.2" against "1.2.1" matches on 1 and 2, then 0 - 1 < 0 gives -1. "1.0" against "1"
		// gives 0.
		String[] x = a.split("[.]"), y = b.split("[.]");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			long d = (i < x.length ? Long.parseLong(x[i]) : 0) - (i < y.length ? Long.parseLong(y[i]) : 0);
			if (d != 0) {
				return d < 0 ? -1 : 1;
			}
		}
		return 0;
	}
	class CheckVersion extends AsyncTask<String,Integer,Boolean>{  
    	@Override   
    	protected Boolean doInBackground(String... params) {
    		boolean isUpg = false;
    		IServerHostDao httpHostDao = new ServerHostDaoImpl();
    		// The host lookup runs first, before any other request in this task.
    		httpHostDao.queryHttpHostUrl((EpApplication)getApplication());
			upgrade = new MyUpgrade();			
			
			EpApplication application = (EpApplication)getApplication();
			// The returned flag becomes the task result, and upgrade now holds the version fields
			// read in onPostExecute.
			isUpg = upgrade.checkVersion(application, application.getResources().getString(R.string.product_id));
			
			// 验证数据库中存储的用户
			application.setmUser(null);
			// The user was cleared above, so it stays null when nothing is stored or the refresh
			// fails.
			IUserDao userDao = new UserDaoImpl();
			MySQLiteOpenHelper mySQLiteOpenHelper = MySQLiteOpenHelper.getInstance(LauncherActivity.this, Constants.DB_VERSION);  
			DataBaseManager dataBaseManager = DataBaseManager.getInstance(mySQLiteOpenHelper);
			SQLiteDatabase sqliteDb = dataBaseManager.openDatabase(); 
			User userDb = userDao.existsUser(sqliteDb);
			// The database is closed straight after the lookup, before the network call.
			dataBaseManager.closeDatabase();
	
			if(userDb != null) {
				application.setmUser(userDb);
				// 正式请求user
				SearchParam searchParam = new SearchParam();
				searchParam.setParam("CUS_ID", userDb.getId());
				Response<User> response = userDao.getInfo(application, searchParam);
				// Code "0" is success: the fresh user takes over with the stored id copied on. Any
				// other code clears the user even though one was stored.
				if("0".equals(response.getCode())) {
					User u = response.getObject();
					u.setId(userDb.getId());
					application.setmUser(u);
				} else application.setmUser(null);
			}
			return isUpg;
    	}
    	@Override
    	protected void onPreExecute() {
   		 	super.onPreExecute();
    	} 
    	@Override
    	protected void onPostExecute(Boolean isUpg) {
			super.onPostExecute(isUpg);
			// Back pressed or destroyed meanwhile (upgrade is nulled in onDestroy): nothing more to show.
			if (isFinishing() || upgrade == null) {
				return;
			}
			if (isUpg) {	
				// Versions are compared part by part as numbers: "1.10" is above "1.9" and "1.0"
				// above "0.12". Below the minimum, the forced dialog is shown.
				if (upgrade.isUpgrade.equals("Y") 
						&& !StringUtil.isEmpty(upgrade.minVersion) 
						&& compareVersion(upgrade.currVersion, upgrade.minVersion) < 0) {
					
					// Forced dialog: it cannot be cancelled and has only the upgrade button, which
					// starts UpgradeService and finishes, so there is no way on to HomeActivity.
					new AlertDialog.Builder(LauncherActivity.this).setTitle(R.string.title_new_version).setCancelable(false)
							.setMessage(R.string.content_new_version).setPositiveButton(R.string.button_upgrade,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {													
									Intent intent = new Intent(LauncherActivity.this, UpgradeService.class);
									intent.putExtra("content", upgrade.getUpdateContent());
									intent.putExtra("updateUrl", upgrade.getUpdateUrl());
									startService(intent);
									finish();									
								}
							}).show();
				} else {
					// Optional dialog: the message is the update content, and cancel goes on
					// through gotoMain.
					new AlertDialog.Builder(LauncherActivity.this).setTitle(R.string.title_new_version).setCancelable(false)
							.setMessage(upgrade.getUpdateContent()).setPositiveButton(R.string.button_upgrade,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {													
									Intent intent = new Intent(LauncherActivity.this, UpgradeService.class);
									intent.putExtra("content", upgrade.getUpdateContent());
									intent.putExtra("updateUrl", upgrade.getUpdateUrl());
									startService(intent);
									finish();									
								}
							}).setNegativeButton(R.string.button_cancel,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {													
									gotoMain();
								}
					}).show();	
				}
				
			} else {
				// No upgrade available: go straight to the delayed move to HomeActivity.
				gotoMain();	
			}	
    	}
    }
}
