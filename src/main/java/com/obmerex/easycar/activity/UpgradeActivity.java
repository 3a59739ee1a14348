/*
 * Downloads an update package from the URL in the starting intent's "updateUrl" extra to external
 * storage, then offers to install it. onCreate builds a main-thread Handler and posts a message to
 * it, which calls download(). download shows a horizontal progress dialog and starts DownThread.
 * The worker streams the body into apkFile, fills the shared fields total and count, and posts
 * message codes back to the handler, which updates the dialog or shows an install or failure
 * prompt. Every exit prompt ends in stopService, which stops UpgradeService, makes the app exit
 * and returns to LauncherActivity.
 */
package com.obmerex.easycar.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;

import com.obmerex.easycar.R;
import com.obmerex.easycar.service.UpgradeService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * 下载更新文件并安装。
 * 
 */
public class UpgradeActivity extends Activity {
	private static String TAG = "UpdateActivity";
	private ProgressDialog download;
	/**
	 * 下载更新网址
	 */
	public static  String updateURL="";
	/**
	 * Message codes posted by DownThread to mHandler; each selects one branch of handleMessage,
	 * and GUI_ERROR_NOTIFIER and GUI_IO_NOTIFIER share a branch.
	 */
	protected static final int GUI_STOP_NOTIFIER = 0x108;  
	protected static final int GUI_THREADING_NOTIFIER = 0x109; 
	protected static final int GUI_ERROR_NOTIFIER = 0x110;  
	protected static final int GUI_IO_NOTIFIER = 0x111;  
	protected static final int GUI_INTERRUPTED_NOTIFIER = 0x112;  
	protected static final int GUI_PROGRESS_NOTIFIER = 0x113; 
	protected static final int GUI_UPDATE_CONTENT_NOTIFIER = 0x114;
	/**
	 * Content length reported by the response entity, written by the worker before it posts
	 * GUI_PROGRESS_NOTIFIER and then cast to int for the dialog maximum.
	 */
	private long total;
	SharedPreferences prefs;
	
	String menuCurrentVersion ="";
	String newsMenuVersion ="";
	/**
	 * 下载线程
	 */
	private DownThread downThread;
	/**
	 * 计数器
	 */
	private int count = 0;
	/**
	 * 下载的安装包路径
	 */
	private String apkFile="";
	
	/**
	 * Created in onCreate on the main thread, so its messages are handled there even when the
	 * worker thread posts them.
	 */
	private Handler mHandler;
	@Override
	public void onCreate(Bundle savedInstance) {
		super.onCreate(savedInstance);
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		menuCurrentVersion = prefs.getString("menuVersion", "");
		Bundle bundle = getIntent().getExtras();  
		// The starting intent must carry "updateUrl"; both the saved file name and DownThread's
		// request come from it.
		updateURL = bundle.getString("updateUrl");
		int startIndex=updateURL.lastIndexOf("/");
		// The file keeps the URL's last path segment, e.g. "a/b/app.apk" gives lastIndexOf 3,
		// substring "app.apk", stored at the external storage root; with no slash, lastIndexOf is
		// -1 and the whole URL becomes the name.
		apkFile=Environment.getExternalStorageDirectory()+File.separator+updateURL.substring(startIndex+1);
		Log.v(TAG, "UpdateActivity onCreate");
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// The download completed: Install hands the file to the system installer, and
				// Cancel leaves through stopService.
				case GUI_STOP_NOTIFIER:
					download.dismiss();
					new AlertDialog.Builder(UpgradeActivity.this).setCancelable(false)
						.setTitle(R.string.title_upgrade).setMessage(R.string.msg_download)
						.setPositiveButton(R.string.button_install, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								install();
							}
						})
						.setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								stopService();
							}
						}).show();
					break;
				case GUI_THREADING_NOTIFIER:
					// count holds cumulative bytes written, so progress is measured against the
					// maximum set from total.
					download.setProgress(count);
					break;
				case GUI_INTERRUPTED_NOTIFIER:
					download.dismiss();
					new AlertDialog.Builder(UpgradeActivity.this).setCancelable(false).setMessage(R.string.msg_download_fail)
						.setPositiveButton(R.string.button_exit, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								stopService();
							}
						}).show();
					break;
				case GUI_ERROR_NOTIFIER:
				case GUI_IO_NOTIFIER:
					// The dialog is dismissed only if it exists, and either failure code then
					// shows the same exit prompt.
					if (download != null) {
						download.dismiss();
					}
					new AlertDialog.Builder(UpgradeActivity.this).setCancelable(false).setMessage(R.string.msg_download_fail)
						.setPositiveButton(R.string.button_exit, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								stopService();
							}
						}).show();
					break;
				case GUI_PROGRESS_NOTIFIER:
					// Sent once, before any bytes are read, so the bar starts from zero at the
					// full length.
					download.setMax((int) total);
					download.setProgress(0);
					break;
				case GUI_UPDATE_CONTENT_NOTIFIER:
					download();
					break;
				}
			}
		};
		// Posting this message instead of calling download() directly makes the dialog and thread
		// start only after onCreate has returned.
		mHandler.sendEmptyMessage(GUI_UPDATE_CONTENT_NOTIFIER);
	}

	/**
	 * 卸载软件
	 */
	private void uninstall() {
		// Opens the system uninstall screen for this app's own package through ACTION_DELETE with
		// a "package:" URI.
		Uri packageURI = Uri.parse("package:" + getPackageName());
		Log.d(TAG, "Unintall " + getPackageName());
		Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageURI);
		startActivity(uninstallIntent);
	}
	
	/**
	 * 安装软件
	 */
	private void install() {
		Log.d(TAG, "Intall ecc.android");
		Intent i = new Intent();  
        i.setAction(Intent.ACTION_VIEW);  
        // The package-archive MIME type makes the system installer open the saved file; the
        // activity then finishes.
        i.setDataAndType(Uri.fromFile(new File(apkFile)), "application/vnd.android.package-archive");  
        startActivity(i);   
		finish();
	}
	
	/**
	 * 子线程下载方法
	 */
	private void download() {
		downThread = new DownThread();
		download = new ProgressDialog(this);
		download.setMessage(getResources().getString(R.string.msg_downloading));
		download.setCancelable(false);
		download.setIndeterminate(false);
		download.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		// The cancel button only raises the thread's flag; the thread notices it after its next
		// read and reports GUI_INTERRUPTED_NOTIFIER.
		download.setButton(getResources().getString(R.string.button_cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				downThread.setCancel(true);
			}
		});
		download.show();
		downThread.start();
	}

	/**
	 * 下载更新的线程
	 */
	class DownThread extends Thread {
		/**
		 * Written from the UI thread through setCancel and polled by run() on every chunk.
		 */
		private boolean cancel = false; 
		private File file;

		@Override
		public void run() {
			InputStream input = null;
			HttpClient client = new DefaultHttpClient();
			HttpGet get = new HttpGet(updateURL);
			FileOutputStream fileOutputStream = null;
			try {
				HttpResponse response = client.execute(get);
				// A non-200 status is turned into an IOException, so it takes the IO path: partial
				// file deleted, GUI_IO_NOTIFIER posted.
				if (response.getStatusLine().getStatusCode() != 200) {
					throw new IOException("StatusCode!=200");
				}
				HttpEntity entry = response.getEntity();
				total = entry.getContentLength();
				mHandler.sendEmptyMessage(GUI_PROGRESS_NOTIFIER);
				input = entry.getContent();
				// When the entity has no content stream, nothing is written and no message is
				// posted.
				if (input != null) {
					file = new File(apkFile);
					fileOutputStream = new FileOutputStream(file);
					// Each read returns at most 1024 bytes; e.g. a 5000-byte body read in full
					// chunks takes four reads of 1024 and one of 904, ending with count 5000 after
					// five progress messages.
					byte[] temp = new byte[1024];
					int length =-1;
					while ((length = input.read(temp)) != -1) {
						// Cancellation is checked after a read and before that chunk is written,
						// and reuses the InterruptedException path so the partial file is deleted.
						if (cancel) {
							throw new InterruptedException();
						}
						count += length;
						fileOutputStream.write(temp, 0, length);
						mHandler.sendEmptyMessage(GUI_THREADING_NOTIFIER);
					}
					mHandler.sendEmptyMessage(GUI_STOP_NOTIFIER);
					fileOutputStream.flush();
					fileOutputStream.close();
				}
			} catch (ClientProtocolException e) {
				e.printStackTrace();
				mHandler.sendEmptyMessage(GUI_ERROR_NOTIFIER);
				// On any failure the partly written file is removed, so no incomplete package is
				// left for install().
				if (file != null && file.exists()) {
					file.delete();
				}
			} catch (IOException e) {
				if (file != null && file.exists()) {
					file.delete();
				}
				e.printStackTrace();
				mHandler.sendEmptyMessage(GUI_IO_NOTIFIER);
			} catch (InterruptedException e) {
				e.printStackTrace();
				if (file != null && file.exists()) {
					file.delete();
				}
				mHandler.sendEmptyMessage(GUI_INTERRUPTED_NOTIFIER);
			} finally {
				// Both streams are closed here whether the download succeeded, failed or was
				// cancelled.
				if (input != null) {
					try {
						input.close();
					} catch (IOException ex) {
						ex.printStackTrace();
					}
				}
				if (fileOutputStream != null) {
					try {
						fileOutputStream.close();
					} catch (IOException ex) {
						ex.printStackTrace();
					}
				}
			}
		}
		/**
		 * 设置是否取消下载更新，true为取消
		 * 
		 * @param cancel
		 */
		private void setCancel(boolean cancel) {
			this.cancel = cancel;
		}
	}
	
	/**
	 * 停止后台服务
	 */
	private void stopService() {
		// Stops the background service, then makes the app exit in a way chosen from the OS
		// release string before reopening LauncherActivity.
		Intent stop = new Intent(this,UpgradeService.class);
		stopService(stop);
		Intent it = new Intent(getPackageName() + ".ExitListenerReceiver");
		String rele = Build.VERSION.RELEASE;
		try {
			String relVerArr[] = rele.split("\\.");
			if (relVerArr == null) {
				this.sendBroadcast(it);
			} else {
				// Releases with major ≤ 2 and minor < 2 call restartPackage, e.g. "2.1" splits to
				// 2 and 1; "2.3", a single-part "4" or any later release instead broadcasts the
				// "<package>.ExitListenerReceiver" action.
				if (relVerArr.length > 1 && Integer.parseInt(relVerArr[0]) <= 2 && Integer.parseInt(relVerArr[1]) < 2) {
					ActivityManager am = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
					am.restartPackage(getPackageName());
				} else {
					this.sendBroadcast(it);
				}
			}
		} catch (Exception e) {
			Log.e("ecc_android", "\u9352\u3086\u67c7Android\u9417\u581f\u6e70\u6fb6\u8fab\u89e6:", e);
			// If the release string can't be parsed as numbers, the exit broadcast is sent anyway.
			this.sendBroadcast(it);
		}
		Intent it2= new Intent(this, LauncherActivity.class);
		startActivity(it2); 
		finish();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.v(TAG, "onDestroy");
	}
}
