/*
 * Lets the signed-in user edit name, sex and birthday, view their phone number and bound card, and
 * open screens to change the phone number or bind a card. Fields are filled from the User cached
 * in EpApplication: card and birthday once in initView, and phone, sex and name on every onResume.
 * Sex is picked from a single-choice list dialog built once in initView, and birthday from a date
 * picker. Saving checks that all three fields are non-empty, sends them through upadteInfo, and on
 * success copies them into the cached User.
 */
package com.obmerex.easycar.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.obmerex.easycar.EpApplication;
import com.obmerex.easycar.R;
import com.obmerex.easycar.dao.IUserDao;
import com.obmerex.easycar.dao.impl.UserDaoImpl;
import com.obmerex.easycar.mode.SearchParam;
import com.obmerex.easycar.mode.User;
import com.obmerex.easycar.view.ProgressDialogCustom;
import com.ky.android.library.util.DateUtil;
import com.ky.android.library.util.StringUtil;
import com.ky.android.library.widget.DatePickerDialog;
import com.ky.android.library.widget.MessagePrompt;

/**
 * 功能：更新用户信息
 */
public class SetupInfoActivity extends AbstractFragmentActivity implements View.OnClickListener {

    private LinearLayout phoneLayout;
    private LinearLayout cardLayout;
    private TextView sexView;
    private TextView birthdayView;
    private EditText nameView;
    private TextView phoneView;
    private TextView cardView;
    private Button saveBtn;

    /**
     * User data access, called from upadteInfo's background thread.
     */
    private IUserDao userDao = new UserDaoImpl();
    private ProgressDialogCustom myProgressDialog;// 自定义的进度条
    /**
     * Built once in initView and shown each time the sex field is tapped.
     */
    private AlertDialog sexBuilder = null;
    private ListView sexListView = null;
    /**
     * Options for the sex dialog. A list position is an index into this array.
     */
    private String[] data = new String[]{"男", "女"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setup_info);

        initView();
    }

    //初始化界面控件
    private void initView() {
        phoneLayout = (LinearLayout) findViewById(R.id.phone_layout);
        cardLayout = (LinearLayout) findViewById(R.id.bind_layout);
        phoneView = (TextView) findViewById(R.id.phone_view);
        sexView = (TextView) findViewById(R.id.sex_view);//选择性别
        birthdayView = (TextView) findViewById(R.id.birthday_view);
        cardView = (TextView) findViewById(R.id.card);
        nameView = (EditText) findViewById(R.id.name_view);
        saveBtn = (Button) findViewById(R.id.save_btn);
        phoneLayout.setOnClickListener(this);
        cardLayout.setOnClickListener(this);
        sexView.setOnClickListener(this);
        birthdayView.setOnClickListener(this);
        saveBtn.setOnClickListener(this);

        //初始化性别
        int index = 0;
        EpApplication appInfo = (EpApplication) getApplication();
        User user = appInfo == null ? null : appInfo.getmUser();
        if (user != null) {
            String value = user.getSex();
            // Example: a stored sex of "女" matches data[1], so position 1 is pre-checked.
            for (int i = 0; StringUtil.isEmpty(value) == false && i < data.length; i++) {
                if (data[i].equals(value)) {
                    index = i;
                }
            }
            // Card and birthday are set only here. Later the card is replaced by onActivityResult
            // and the birthday by the date picker.
            cardView.setText(user.getCardNo());
            birthdayView.setText(user.getBirthday());
        }

        //初始化布局
        LinearLayout layout = new LinearLayout(SetupInfoActivity.this);
        layout.setLayoutParams(new android.widget.LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        layout.setBackgroundColor(getResources().getColor(R.color.white));

        // create() builds the dialog without showing it; its content view is attached at the end
        // of this method.
        sexBuilder = new AlertDialog.Builder(SetupInfoActivity.this).create();
        sexListView = new ListView(SetupInfoActivity.this);
        sexListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        sexListView.setCacheColorHint(0);//设置ListView的CacheColorHint背景色为透明色
        sexListView.setLayoutParams(new android.widget.LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        ArrayAdapter<String> sexAdapter = new ArrayAdapter<String>(SetupInfoActivity.this,
                android.R.layout.simple_spinner_dropdown_item, data);
        sexListView.setAdapter(sexAdapter);
        // Pre-checks the option matching the stored sex so that the dialog opens on it.
        sexListView.setItemChecked(index, true);
        sexListView.setOnItemClickListener(new sexSelectItemClick());
        layout.addView(sexListView);
        sexBuilder.setView(layout);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume runs after onCreate and whenever the screen returns to the front. Each time,
        // phone, sex and name are reloaded from the cached user, which replaces any unsaved name
        // text or sex choice.
        EpApplication appInfo = (EpApplication) getApplication();
        User user = appInfo == null ? null : appInfo.getmUser();
        if (user != null) {
            phoneView.setText(user.getPhoneNbr());
            sexView.setText(user.getSex());
            nameView.setText(user.getName());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.phone_layout://更换手机号界面
                Intent intent = new Intent(this, UpdatePhoneActivity.class);
                startActivity(intent);
                break;
            case R.id.bind_layout://绑卡界面
                Intent i = new Intent(SetupInfoActivity.this, CardBindActivity.class);
                // Request code 100 is matched in onActivityResult to receive the bound card
                // number.
                startActivityForResult(i, 100);
                break;
            case R.id.sex_view://选择性别
            {
                sexBuilder.show();
            }
            break;
            case R.id.save_btn://更新个人信息
            {
                String name = nameView.getText().toString();
                // Checks run in the order name, sex, birthday. The first empty field shows a
                // notice and leaves the switch without saving.
                if (StringUtil.isEmpty(name)) {
                    MessagePrompt.makeTextNotice(this, "请输入您的名称", Toast.LENGTH_SHORT);
                    break;
                }
                if (StringUtil.isEmpty(sexView.getText().toString())) {
                    MessagePrompt.makeTextNotice(this, "请选择您的性别", Toast.LENGTH_SHORT);
                    break;
                }
                if (StringUtil.isEmpty(birthdayView.getText().toString())) {
                    MessagePrompt.makeTextNotice(this, "请选择您的生日", Toast.LENGTH_SHORT);
                    break;
                }
                // Parameter order matters: doInBackground reads name, sex and birthday as params
                // 0, 1 and 2.
                new upadteInfo().execute(name, sexView.getText().toString(), birthdayView.getText().toString());
            }
            break;
            case R.id.birthday_view://选择生日
                DatePickerDialog mDateDlg = new DatePickerDialog(this, new DatePickerDialog.DatePickerConfirmClick() {
                    @Override
                    public void onClick(String date) {
                        birthdayView.setText(date);
                    }
                });
                // The picker opens at today's date when no birthday is set, otherwise at the
                // current text. The chosen date string is written back into the field.
                if (StringUtil.isEmpty(birthdayView.getText().toString())) {
                    mDateDlg.showPicker(DateUtil.getNowDate());
                } else {
                    mDateDlg.showPicker(birthdayView.getText().toString());
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK reply to request 100 updates the card field, using the "card_no" extra.
        if (resultCode == RESULT_OK && requestCode == 100) {
            cardView.setText(data.getStringExtra("card_no"));
        }
    }


    @Override
    public void startProgressDialog(int pageIndex) {
        // The message is fixed because upadteInfo is the only task that uses this dialog.
        if (myProgressDialog == null) {
            myProgressDialog = new ProgressDialogCustom(this);
            myProgressDialog.setMessage("信息更新中...");
        }
        if (!myProgressDialog.isShowing()) {
            myProgressDialog.show();
        }
    }

    @Override
    public void stopProgressDialog(int pageIndex) {
        // The field is not cleared here, so later saves show the same dialog instance again.
        if (myProgressDialog != null) {
            myProgressDialog.dismiss();
        }
    }

    //动画效果返回上个页面
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.back_left_in, R.anim.back_right_out);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The back key finishes with the same slide animation as other exits.
            finish();
        }
        return false;
    }

    /**
     * 功能：异步更新个人信息
     */
    class upadteInfo extends AsyncTask<String, Intent, Boolean> {

        @Override
        protected Boolean doInBackground(String... params) {
            EpApplication application = (EpApplication) getApplication();
            User user = application == null ? null : application.getmUser();
            SearchParam pSearch = new SearchParam();
            // Without a cached user, an empty CUS_ID is sent.
            pSearch.setParam("CUS_ID", user == null ? "" : user.getId());
            pSearch.setParam("CUS_NAME", params[0]);
            pSearch.setParam("SEX", params[1]);
            pSearch.setParam("BIRTHDAY", params[2]);
            return userDao.updateInfo(application, pSearch);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            startProgressDialog(0);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            stopProgressDialog(0);
            if (result) {
                EpApplication application = (EpApplication) getApplication();
                User user = application == null ? null : application.getmUser();
                if (user != null) {
                    // The cached user takes the field values as they read when the task ends, not
                    // the values that were sent.
                    user.setName(nameView.getText().toString());
                    user.setSex(sexView.getText().toString());
                    user.setBirthday(birthdayView.getText().toString());
                    application.setmUser(user);
                }
                MessagePrompt.makeTextRight(SetupInfoActivity.this, "更新用户信息成功", Toast.LENGTH_SHORT);
            } else {
                MessagePrompt.makeTextError(SetupInfoActivity.this, "更新用户信息失败", Toast.LENGTH_SHORT);
            }
        }

    }

    /**
     * 功能：性别下拉监听事件
     */
    class sexSelectItemClick implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            // Position indexes data directly, because the adapter was built on the same array.
            String value = data[position];
            if (StringUtil.isEmpty(value) == false) {
                sexView.setText(value);
                // Closes the dialog once a valid option is picked.
                if (sexBuilder.isShowing()) {
                    sexBuilder.dismiss();
                }
            }
        }
    }

}
