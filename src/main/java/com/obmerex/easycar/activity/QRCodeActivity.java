/*
 * Draws the logged-in user's code string as a QR bitmap with ZXing's QRCodeWriter, sized from
 * screenDenty. When there is no user or no code, it shows a text message instead.
 */
package com.obmerex.easycar.activity;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.ky.android.library.util.StringUtil;
import com.obmerex.easycar.EpApplication;
import com.obmerex.easycar.R;
import com.obmerex.easycar.mode.User;

/**
 * 我的二维码：把登录用户的二维码内容(User.getqCode())画成二维码。
 * 从帐号页进入时带 is_expand(推广)，码的文字也显示在图下。
 */
public class QRCodeActivity extends AbstractFragmentActivity implements
		View.OnClickListener {
	protected final String TAG = QRCodeActivity.class.getSimpleName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qrcode);

		// Extras can be absent, so title and is_expand fall back to null and false.
		Bundle bundle = getIntent().getExtras();
		String title = bundle == null ? null : bundle.getString("title");
		boolean isExpand = bundle != null && bundle.getBoolean("is_expand", false);

		ImageView backView = (ImageView) findViewById(R.id.btn_back);
		backView.setOnClickListener(this);
		TextView titleView = (TextView) findViewById(R.id.title);
		titleView.setText(StringUtil.isEmpty(title) ? "二维码" : title);

		ImageView codeView = (ImageView) findViewById(R.id.image);
		TextView contentView = (TextView) findViewById(R.id.content);

		EpApplication app = (EpApplication) getApplication();
		User user = app == null ? null : app.getmUser();
		if (user == null || StringUtil.isEmpty(user.getqCode())) {
			// 未登录或没有二维码
			contentView.setText(user == null ? "请先登录" : "暂无二维码");
			// Returning here leaves the image view empty.
			return;
		}
		// The cast truncates; with a screenDenty of 1.5 the side is 360 pixels.
		int size = (int) (240 * screenDenty);
		try {
			codeView.setImageBitmap(encode(user.getqCode(), size));
		} catch (WriterException e) {
			// If encoding fails, the image stays empty and the rest of the screen still shows.
			e.printStackTrace();
		}
		if (isExpand) {
			contentView.setText("推广码：" + user.getqCode());
		}
	}

	/** 文字画成 size x size 的黑白二维码 */
	private Bitmap encode(String text, int size) throws WriterException {
		// The writer scales the code, quiet margin included, to fill the requested size.
		BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size);
		int[] pixels = new int[size * size];
		for (int y = 0; y < size; y++) {
			for (int x = 0; x < size; x++) {
				// Pixels are stored row by row: for size 3, the point x=1, y=2 lands at index 7.
				pixels[y * size + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
			}
		}
		// ARGB_8888 uses 4 bytes per pixel, so a side of 480 pixels costs 921,600 bytes. setPixels
		// uses size as the stride because the rows have no padding.
		Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		bitmap.setPixels(pixels, 0, size, 0, 0, size, size);
		return bitmap;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_back) {
			finish();
		}
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.back_left_in, R.anim.back_right_out);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return false;
	}

	/**
	 * No background work runs on this screen, so the progress dialog hooks do nothing.
	 */
	@Override
	public void startProgressDialog(int progressTitleId) {
	}

	@Override
	public void stopProgressDialog(int progressTitleId) {
	}
}
