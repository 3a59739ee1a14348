/*
 * Lets the user either pick one of their saved cars or enter a new car's plate, type, color and
 * model, and returns the chosen Car to the caller under "car_info". onCreate builds the model list
 * for the spinner and starts LoadData, which fetches the user's saved cars a page at a time
 * through ICarDao and appends them to hisCarList. Pulling up from the end of the list raises
 * pageNum and loads the next page without the progress dialog. Row selection is kept in the
 * adapter's isSelected map, and onItemClick keeps it to a single choice. On confirm, if all fields
 * are empty the selected saved car is returned; otherwise all three fields are required, SaveTask
 * stores the new car in the background, and the activity finishes at once with a Car built from
 * the fields.
 */
package com.obmerex.easycar.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.obmerex.easycar.EpApplication;
import com.obmerex.easycar.R;
import com.obmerex.easycar.adapter.CarBasicInfoAdapter;
import com.obmerex.easycar.dao.ICarDao;
import com.obmerex.easycar.dao.impl.CarDaoImpl;
import com.obmerex.easycar.mode.Car;
import com.obmerex.easycar.mode.CarModel;
import com.obmerex.easycar.mode.Response;
import com.obmerex.easycar.mode.SearchParam;
import com.obmerex.easycar.mode.User;
import com.obmerex.easycar.util.Constants;
import com.obmerex.easycar.view.ProgressDialogCustom;
import com.obmerex.easycar.widget.SpinnerCarModel;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ky.android.library.widget.MessagePrompt;

import java.util.ArrayList;
import java.util.List;

public class CarBasicInfoActivity extends AbstractFragmentActivity implements OnClickListener,OnItemClickListener {
    protected final String TAG = CarBasicInfoActivity.class.getSimpleName();
    private PullToRefreshListView listView;
    private EditText cardEdit;
    private EditText typeEdit;
    private EditText colorEdit;
    /**
     * Container for the saved-car list, shown only while hisCarList has entries (set in
     * LoadData.onPostExecute).
     */
    private LinearLayout hisLy;
    private SpinnerCarModel carModelSpinner;

    private CarBasicInfoAdapter adapter;
    /**
     * Holds every page loaded so far, in order, so index i here matches key i in the adapter's
     * isSelected map.
     */
    private List<Car> hisCarList = new ArrayList<Car>();
    private List<CarModel> carModelList = new ArrayList<CarModel>();

    private ICarDao carDao = new CarDaoImpl();

    /**
     * Zero-based page index; LoadData sends BEGIN_INDEX = pageNum * PAGE_SIZE, so if PAGE_SIZE
     * were 10, page 2 would start at row 20.
     */
    private int pageNum = 0;
    /**
     * Total row count reported by the server, compared with hisCarList.size() to decide whether
     * more pages remain.
     */
    private int totalRow = 0;

    /**
     * True only for the first load; paging sets it false so the progress dialog is skipped and
     * only the pull indicator shows.
     */
    private boolean isReload = true;
    private ProgressDialogCustom myProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.car_basic_info);
        ImageView backView = (ImageView) findViewById(R.id.btn_back);
        backView.setOnClickListener(this);
        TextView titleView = (TextView) findViewById(R.id.title);
        titleView.setText(getResources().getString(R.string.car_basic_info));

        Button button = (Button) findViewById(R.id.btn_right);
        button.setVisibility(View.VISIBLE);
        button.setBackgroundResource(R.drawable.transparent);
        button.setText("确定");
        button.setOnClickListener(this);

        listView = (PullToRefreshListView) findViewById(R.id.listView);
        // Only pulling from the end is enabled, because a refresh here loads the next page rather
        // than reloading the list.
        listView.setMode(Mode.PULL_FROM_END);
        listView.setOnRefreshListener(new OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // pageNum must be raised before the task starts, since doInBackground reads it to
                // build BEGIN_INDEX.
                pageNum++;
                isReload = false;
                new LoadData().execute();
            }
        });

        listView.setOnItemClickListener(this);

        cardEdit = (EditText) findViewById(R.id.edit_card);
        typeEdit = (EditText) findViewById(R.id.edit_type);
        colorEdit = (EditText) findViewById(R.id.edit_color);
        hisLy = (LinearLayout) findViewById(R.id.layout);
        carModelSpinner = (SpinnerCarModel) findViewById(R.id.car_model);

        carModelList.clear();
        carModelList = getCarModels(this);
        carModelSpinner.init(this, carModelList);
        carModelSpinner.setSelection(0, false);
        // The listener keeps the selected CarModel in the spinner's tag, and the tag is set to the
        // first model right after this, so onClick and SaveTask find a CarModel even if no
        // selection event fires; this needs car_model_id to have at least one entry.
        carModelSpinner.setOnItemSelectedListener(new carModelSpinnerListener());
        //初始化tag
        carModelSpinner.setTag(carModelList.get(0));

        // The first load runs with isReload still true, so it shows the progress dialog.
        new LoadData().execute();
    }

    /**
     * Pairs ids[i] with names[i] from two parallel string-array resources; names must have at
     * least as many entries as ids or indexing it throws ArrayIndexOutOfBoundsException.
     */
    private static List<CarModel> getCarModels(Context context) {
        List<CarModel> list = new ArrayList<CarModel>();
        String[] ids = context.getResources().getStringArray(
                R.array.car_model_id);
        String[] names = context.getResources().getStringArray(
                R.array.car_model_name);
        for (int num = 0; num < ids.length; num++) {
            CarModel carModel = new CarModel();
            carModel.setId(ids[num]);
            carModel.setName(names[num]);
            list.add(carModel);
        }
        return list;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                setResult(Activity.RESULT_CANCELED);
                finish();
                break;
            case R.id.btn_right:
                String card = cardEdit.getText().toString();
                String type = typeEdit.getText().toString();
                String color = colorEdit.getText().toString();
                // Only when all three fields are empty is a saved car used; filling any field
                // switches to the new-car path below.
                if (TextUtils.isEmpty(card) && TextUtils.isEmpty(type) && TextUtils.isEmpty(color)) {
                    Car car = null;
                    // Takes the first index marked true; onItemClick keeps at most one entry true,
                    // so this is the single selected row.
                    for (int i = 0; i < adapter.isSelected.size(); i++) {
                        if (adapter.isSelected.get(i)) {
                            car = hisCarList.get(i);
                            break;
                        }
                    }
                    if (car == null) {
                        // The prompt differs depending on whether any saved cars were loaded to
                        // choose from.
                        MessagePrompt.makeTextNotice(this, hisCarList.size()>0?"请填写或选择车辆信息":"请填写车辆信息", 0);
                        // break only leaves the switch, so the activity stays open for the user to
                        // fix the input.
                        break;
                    }
                    Intent intent = new Intent();

                    intent.putExtra("car_info", car);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                    break;
                }
                // Fields are checked in order card, type, color, and the hint of the first empty
                // one is shown as the message.
                if (TextUtils.isEmpty(card)) {
                    MessagePrompt.makeTextNotice(this, cardEdit.getHint().toString(), 0);
                    break;
                }
                if (TextUtils.isEmpty(type)) {
                    MessagePrompt.makeTextNotice(this, typeEdit.getHint().toString(), 0);
                    break;
                }
                if (TextUtils.isEmpty(color)) {
                    MessagePrompt.makeTextNotice(this, colorEdit.getHint().toString(), 0);
                    break;
                }
                // SaveTask reads the fields and spinner tag itself in the background; the activity
                // then finishes right away, so the returned Car does not depend on whether the
                // save succeeds.
                new SaveTask().execute();
                Car car = new Car();
                car.setColor(color);
                car.setType(type);
                car.setCard(card);
                // The model id and name come from the spinner tag, which always holds a CarModel
                // after onCreate.
                car.setModelId(((CarModel)carModelSpinner.getTag()).getId());
                car.setModelName(((CarModel)carModelSpinner.getTag()).getName());
                Intent intent = new Intent();

                intent.putExtra("car_info", car);
                setResult(Activity.RESULT_OK, intent);
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position 包含下拉刷新列表的头部，需减一
        for(int i=0; i<adapter.isSelected.size(); i++) {
            // The clicked row is toggled and every other row is cleared, so clicking an already
            // selected row leaves nothing selected; position 3, for example, toggles index 2.
            if (position-1 == i) {
                if (adapter.isSelected.get(i)){
                    adapter.isSelected.put(i, false);
                } else {
                    adapter.isSelected.put(i, true);
                }
            } else {
                adapter.isSelected.put(i, false);
            }
        }
        adapter.notifyDataSetChanged();
    }

    /** 显示带消息的进度框 */
    @Override
    public void startProgressDialog(int what) {
        // The dialog is created once and shown only if not already showing, so repeated calls do
        // not stack dialogs.
        if (myProgressDialog == null) {
            myProgressDialog = new ProgressDialogCustom(this);
            myProgressDialog.setMessage("");
        }
        if (!myProgressDialog.isShowing()) {
            myProgressDialog.show();
        }
    }

    /** 关闭进度对话框 */
    @Override
    public void stopProgressDialog(int whichFrom) {
        // Dismisses only if the dialog was ever created.
        if (myProgressDialog != null) {
            myProgressDialog.dismiss();
        }
    }

    /**
     * Fetches one page of the user's saved cars and appends it to hisCarList, then refreshes
     * visibility, paging mode and the adapter.
     */
    class LoadData extends AsyncTask<String, Integer, Response<List<Car>>> {

        @Override
        protected Response<List<Car>> doInBackground(String... params) {
            EpApplication application = (EpApplication) getApplication();
            User user = application == null ? null : application.getmUser();

            SearchParam param = new SearchParam();
            // With no logged-in user the customer id is sent as an empty string.
            param.setParam("CUS_ID", user == null ? "" : user.getId());
            param.setParam("ROW_NUM", String.valueOf(Constants.PAGE_SIZE));
            param.setParam("BEGIN_INDEX", String.valueOf(pageNum*Constants.PAGE_SIZE));

            Response<List<Car>> rsList = carDao.queryCarInfo(application, param);
            return rsList;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (isReload) {
                startProgressDialog(0);
            }
        }

        @Override
        protected void onPostExecute(Response<List<Car>> rsList) {
            super.onPostExecute(rsList);
            if (isReload) {
                stopProgressDialog(0);
            }
            // Ends the pull indicator for both the first load and later page loads.
            listView.onRefreshComplete();
            // A response with zero rows leaves totalRow and the list unchanged.
            if (rsList.getTotalRow() > 0) {
                totalRow = rsList.getTotalRow();
                hisCarList.addAll(rsList.getObject());
            }

            if (hisCarList.size() == 0) {
                hisLy.setVisibility(View.GONE);
            } else {
                hisLy.setVisibility(View.VISIBLE);
            }

            // Paging stops once the loaded count reaches the total; with a total of 12 and 12
            // loaded the pull is disabled, with 10 loaded it stays PULL_FROM_END.
            if (totalRow <= hisCarList.size()){
                listView.setMode(Mode.DISABLED);
            } else {
                listView.setMode(Mode.PULL_FROM_END);
            }

            // A new adapter is built over the whole accumulated list on each load and set on the
            // list view, and onClick and onItemClick read isSelected from this latest adapter.
            adapter = new CarBasicInfoAdapter(CarBasicInfoActivity.this, R.layout.car_basic_info_item, hisCarList);
            listView.setAdapter(adapter);
        }
    };

    /**
     * Sends the new car's fields to ICarDao.addCarInfo, reading the EditTexts and spinner tag at
     * run time.
     */
    class SaveTask extends AsyncTask<String, Integer, Response<String>> {

        @Override
        protected Response<String> doInBackground(String... params) {
            EpApplication application = (EpApplication) getApplication();
            User user = application == null ? null : application.getmUser();

            SearchParam param = new SearchParam();
            param.setParam("CUS_ID", user == null ? "" : user.getId());
            param.setParam("CAR_NUMBER", cardEdit.getText().toString());
            param.setParam("CAR_TYPE", typeEdit.getText().toString());
            param.setParam("CAR_COLOR", colorEdit.getText().toString());
            param.setParam("CAR_MODEL", ((CarModel)carModelSpinner.getTag()).getId());

            return carDao.addCarInfo(application, param);
        }

        @Override
        protected void onPostExecute(Response<String> rs) {
            super.onPostExecute(rs);
            // Code "0" means the car was added; either way the outcome is only logged, since the
            // activity has usually finished by then.
            if ("0".equals(rs.getCode())){
                Log.d("CarBasicInfoActivity", "新增车辆信息成功");
            } else {
                Log.d("CarBasicInfoActivity", rs.getMessage());
            }
        }
    } ;

    class carModelSpinnerListener implements AdapterView.OnItemSelectedListener {
        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view,
                                   int position, long id) {
            CarModel carModel = (CarModel) carModelSpinner
                    .getItemAtPosition(position);
            // A null item leaves the previously stored model in the tag.
            if (carModel != null) {
                carModelSpinner.setTag(carModel);
            }
        }
        @Override
        public void onNothingSelected(AdapterView<?> arg0) {
        }
    }

    /**
     * @see android.app.Activity#finish()
     */
    @Override
    public void finish() {
        super.finish();
        // Every finish, including back and cancel, plays the back slide animation.
        overridePendingTransition(R.anim.back_left_in, R.anim.back_right_out);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        // Back finishes with RESULT_CANCELED and returns false; other keys go to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setResult(Activity.RESULT_CANCELED);
            finish();
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }
}
