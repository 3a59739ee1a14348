/*
 * Collects a new car's plate number, type and colour, plus a model picked from a spinner, and
 * saves the car through the server. The spinner's entries are built from two parallel string-array
 * resources. The chosen CarModel is kept in the spinner's tag, which initView seeds and
 * carModelSpinnerListener updates. On submit, the three fields are checked for emptiness and
 * copied into searchParam, and then addCarInfo sends the request. On success, a Car is built from
 * the returned id and the form values, returned with RESULT_OK under the key "car", and the screen
 * closes.
 */
package com.obmerex.easycar.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.obmerex.easycar.EpApplication;
import com.obmerex.easycar.R;
import com.obmerex.easycar.dao.ICarDao;
import com.obmerex.easycar.dao.impl.CarDaoImpl;
import com.obmerex.easycar.mode.Car;
import com.obmerex.easycar.mode.CarModel;
import com.obmerex.easycar.mode.Response;
import com.obmerex.easycar.mode.SearchParam;
import com.obmerex.easycar.view.ProgressDialogCustom;
import com.obmerex.easycar.widget.SpinnerCarModel;
import com.ky.android.library.util.StringUtil;
import com.ky.android.library.widget.MessagePrompt;

import java.util.ArrayList;
import java.util.List;

public class SetupCarAddActivity extends AbstractFragmentActivity implements View.OnClickListener {
	private ImageView backView;
	private Button addBtn;
	private TextView titleView;
	private EditText carNumView, carTypeView, carColorView;
	private SpinnerCarModel carModelSpinner;
	private ProgressDialogCustom myProgressDialog;
	private ICarDao dao = new CarDaoImpl();
	/**
	 * initSearch fills every key with an empty string, and onClick overwrites them with form
	 * values before each send.
	 */
	private SearchParam searchParam = new SearchParam();
	private List<CarModel> carModelList = new ArrayList<CarModel>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setup_car_add);
		// 初始化查询条件
		initSearch();
		// 初始化界面布局
		initView();
	}
	
	/**
	 * 初始化查询条件
	 */
	private void initSearch() {
		EpApplication app = (EpApplication) getApplication();
		// getmUser() must be non-null here or onCreate throws.
		searchParam.setParam("CUS_ID", app.getmUser().getId());
		searchParam.setParam("CAR_NUMBER", "");
		searchParam.setParam("CAR_TYPE", "");
		searchParam.setParam("CAR_COLOR", "");
		searchParam.setParam("CAR_MODEL", "");
	}
	
	/**
	 * 初始化界面
	 */
	private void initView() {
		backView = (ImageView) findViewById(R.id.btn_back);
		backView.setOnClickListener(this);
		carNumView = (EditText) findViewById(R.id.carNum_view);
		carTypeView = (EditText) findViewById(R.id.carType_view);
		carColorView = (EditText) findViewById(R.id.carColor_view);
		addBtn = (Button) findViewById(R.id.add_btn);
		addBtn.setOnClickListener(this);
		titleView = (TextView) findViewById(R.id.title);
		titleView.setText("车辆信息");
		carModelSpinner = (SpinnerCarModel) findViewById(R.id.car_model);
		carModelList.clear();
		carModelList = getCarModels(SetupCarAddActivity.this);
		carModelSpinner.init(SetupCarAddActivity.this, carModelList);
		carModelSpinner.setSelection(0, false);
		carModelSpinner.setOnItemSelectedListener(new carModelSpinnerListener());
		// Seeds the tag with the first model so a submit without touching the spinner still sends
		// a model. The car_model_id array must not be empty, or get(0) throws.
		carModelSpinner.setTag(carModelList.get(0));
	}
	
	/**
	 * Pairs the id and name entries that share an index. The name array needs at least as many
	 * entries as the id array, or the loop throws; any extra names are ignored.
	 */
	private static List<CarModel> getCarModels(Context ctx) {
		List<CarModel> list = new ArrayList<CarModel>();
		String[] id = ctx.getResources().getStringArray(R.array.car_model_id);
		String[] name = ctx.getResources().getStringArray(R.array.car_model_name);
		for (int i = 0; i < id.length; i++) {
			CarModel item = new CarModel();
			item.setId(id[i]);
			item.setName(name[i]);
			list.add(item);
		}
		return list;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.add_btn:
			String carNum = carNumView.getText().toString();
			String carType = carTypeView.getText().toString();
			String carColor = carColorView.getText().toString();
			// Checks run in the order plate, type, colour; the first empty field shows a notice
			// and stops the submit.
			if (StringUtil.isEmpty(carNum)) {
				MessagePrompt.makeTextNotice(this, "请输入车牌号", 0);
				return;
			}
			if (StringUtil.isEmpty(carType)) {
				MessagePrompt.makeTextNotice(this, "请输入车型", 0);
				return;
			}
			if (StringUtil.isEmpty(carColor)) {
				MessagePrompt.makeTextNotice(this, "请输入车颜色", 0);
				return;
			}
			searchParam.setParam("CAR_NUMBER", carNum);
			searchParam.setParam("CAR_TYPE", carType);
			searchParam.setParam("CAR_COLOR", carColor);
			// Model id comes from the spinner tag, set either in initView or by
			// carModelSpinnerListener.
			searchParam.setParam("CAR_MODEL", ((CarModel) carModelSpinner.getTag()).getId());
			new addCarInfo().execute();
			break;
		default:
			break;
		}
	}
	
	@Override
	public void startProgressDialog(int pageIndex) {
		if (myProgressDialog == null) {
			myProgressDialog = new ProgressDialogCustom(SetupCarAddActivity.this);
			// This screen has only one dialog caller, so setting the message once at creation
			// covers every use.
			myProgressDialog.setMessage("车辆新增中...");
		}
		if (!myProgressDialog.isShowing()) {
			myProgressDialog.show();
		}
	}
	
	@Override
	public void stopProgressDialog(int pageIndex) {
		if (myProgressDialog != null) {
			myProgressDialog.dismiss();
		}
	}
	
	/**
	 * 切换页面动画
	 * 
	 * @see android.app.Activity#finish()
	 */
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
	 * spinner item监听器
	 */
	class carModelSpinnerListener implements AdapterView.OnItemSelectedListener {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			CarModel item = (CarModel) carModelSpinner.getItemAtPosition(position);
			if (item != null) {
				// 将选择的车型放到spinner的tag里
				carModelSpinner.setTag(item);
			}
		}
		
		@Override
		public void onNothingSelected(AdapterView<?> parent) {
			
		}
	}
	
	/**
	 * Sends searchParam off the main thread. On success, the response object holds the new car's
	 * id.
	 */
	class addCarInfo extends AsyncTask<String, Intent, Response<String>> {
		@Override
		protected Response<String> doInBackground(String... params) {
			return dao.addCarInfo((EpApplication) getApplication(), searchParam);
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			startProgressDialog(0);
		}
		
		@Override
		protected void onPostExecute(Response<String> response) {
			super.onPostExecute(response);
			stopProgressDialog(0);
			if ("0".equals(response.getCode())) {
				MessagePrompt.makeTextRight(SetupCarAddActivity.this, "新增常用车辆成功", 0);
				// Only the id comes from the server; the other fields are read again from the
				// current form and spinner tag.
				String carId = response.getObject();
				Car car = new Car();
				car.setId(carId);
				car.setCard(carNumView.getText().toString());
				car.setType(carTypeView.getText().toString());
				car.setColor(carColorView.getText().toString());
				car.setModelId(((CarModel) carModelSpinner.getTag()).getId());
				car.setModelName(((CarModel) carModelSpinner.getTag()).getName());
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				// The key "car" is the one SetupCarActivity.onActivityResult reads.
				bundle.putParcelable("car", car);
				intent.putExtras(bundle);
				// setResult must come before finish() for the result to reach the caller.
				setResult(RESULT_OK, intent);
				finish();
				overridePendingTransition(R.anim.back_left_in, R.anim.back_right_out);
			} else {
				// On failure the form stays open with its values kept, so the user can retry.
				MessagePrompt.makeTextError(SetupCarAddActivity.this, "新增常用车辆失败", 0);
			}
		}
		
	}
	
}
