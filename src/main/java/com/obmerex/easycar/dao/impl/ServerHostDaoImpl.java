/*
 * Copies the server_host string resource into the default SharedPreferences under "http_host_url".
 */
package com.obmerex.easycar.dao.impl;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.obmerex.easycar.EpApplication;
import com.obmerex.easycar.R;
import com.obmerex.easycar.dao.IServerHostDao;

public class ServerHostDaoImpl implements IServerHostDao {
    private String TAG = "ServerHostDaoImpl";
	
	@Override
	public boolean queryHttpHostUrl(EpApplication ecf) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(ecf);
	    SharedPreferences.Editor editor = sp.edit();
	    editor.putString("http_host_url", ecf.getResources().getString(R.string.server_host));
	    // commit writes synchronously, and its return value is ignored, so the method returns true
	    // whether or not the write succeeded.
	    editor.commit();
		return true;
	}
}
