/*
 * Lets the user add a new delivery address or edit one passed in the launching Intent. When the
 * Intent carries an AddressInfo under KEY_DATA, init fills the form and switches the title and
 * button text to edit mode; otherwise the form starts empty. Tapping the area field starts
 * AreaActivity for a result, and onActivityResult writes the chosen names into that field and
 * keeps the area id in regionid. Saving checks that all four text fields are non-empty, then calls
 * the add or the modify API depending on the mode. AskCallBack closes the screen when the response
 * has a success code.
 */
package com.melroria.nyjmall.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ToggleButton;

import com.melroria.nyjmall.R;
import com.melroria.nyjmall.base.BaseActivity;
import com.melroria.nyjmall.base.BaseEntity;
import com.melroria.nyjmall.base.Log;
import com.melroria.nyjmall.component.view.DrawableTextView;
import com.melroria.nyjmall.entity.AddressInfo;
import com.melroria.nyjmall.entity.AddressList;
import com.melroria.nyjmall.entity.UserInfo;
import com.melroria.nyjmall.util.ActivityCallback;
import com.melroria.nyjmall.util.ApiUtils;
import com.melroria.nyjmall.util.RetrofitUtils;
import com.melroria.nyjmall.util.SharedPreferencesUtils;
import com.melroria.nyjmall.util.ToastUtils;

import retrofit.client.Response;

/**
 * 增加或者编辑收货地址的Activity
 * <p/>
 */
public class AddEditorAddressActivity extends BaseActivity {

    public static String TAG = AddEditorAddressActivity.class.getSimpleName();

    /**
     * Extra key under which the caller passes a Parcelable AddressInfo; its presence selects edit
     * mode.
     */
    public static final String KEY_DATA = "data";

    private static final String EDIT_TITLE = "编辑收件地址";

    private static final String EDIT_SAVE_TEXT = "保存并使用";

    /**
     * Null in add mode and non-null in edit mode. In edit mode the modify request reuses its
     * userid, sid, id, phone and email.
     */
    private AddressInfo mCurrentAddress;

    private EditText et_name, et_mobile, et_address_detail;

    private UserInfo userInfo;

    private DrawableTextView dtv_areas;

    private Button btn_save;

    private ToggleButton tb_default_address;

    private ApiUtils.UCenterAddAddress addressApi;

    private ApiUtils.UCenterModifyAddress modifyApi;

    /**
     * Area id returned by AreaActivity. It stays null until the user picks an area on this screen.
     */
    private String regionid;

    /**
     * Request code for AreaActivity. onActivityResult checks it, so results from any other request
     * are ignored.
     */
    public static int REQUEST_CODE = 1;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //获取传递过来的数据
        mCurrentAddress = getIntent().getParcelableExtra(KEY_DATA);
        setContentView(R.layout.activity_add_editor_address);

        addressApi = RetrofitUtils.createApi(this, ApiUtils.UCenterAddAddress.class);
        modifyApi = RetrofitUtils.createApi(this, ApiUtils.UCenterModifyAddress.class);
        userInfo = SharedPreferencesUtils.getUserInformation();
        findViews();
        init();

    }

    @Override
    protected void findViews() {
        super.findViews();
        et_name = (EditText) findViewById(R.id.add_address_et_name);
        et_mobile = (EditText) findViewById(R.id.add_address_et_mobile);
        dtv_areas = (DrawableTextView) findViewById(R.id.add_address_dtv_areas);
        et_address_detail = (EditText) findViewById(R.id.add_address_et_address_detail);
        tb_default_address = (ToggleButton) findViewById(R.id.add_address_tb_default_address);
        btn_save = (Button) findViewById(R.id.add_address_btn_save);
    }

    private void init() {
        if (mCurrentAddress != null) {
            et_name.setText(mCurrentAddress.name);
            et_mobile.setText(mCurrentAddress.mobile);
            dtv_areas.setText(mCurrentAddress.fulladdress);
            et_address_detail.setText(mCurrentAddress.addressdetail);
            // The default flag arrives as text, so only the exact value "true" turns the toggle
            // on.
            if (mCurrentAddress.addressdefault.equals("true")) {
                tb_default_address.setChecked(true);
            } else {
                tb_default_address.setChecked(false);
            }
            mTvTitle.setText(EDIT_TITLE);
            btn_save.setText(EDIT_SAVE_TEXT);
        }

        dtv_areas.setOnClickListener(onClickListener);
        btn_save.setOnClickListener(onClickListener);

    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.add_address_dtv_areas:  //点击所在地区
                    Intent area = new Intent(AddEditorAddressActivity.this, AreaActivity.class);
                    startActivityForResult(area, REQUEST_CODE);
                    break;
                case R.id.add_address_btn_save: //点击保存按钮
                    if (addressApi == null && userInfo == null) {
                        ToastUtils.show(AddEditorAddressActivity.this, "addAddressApi is null or userInfo is null");
                    } else {
                        /**
                         * 获取到编辑后各项的值
                         */
                        String name = et_name.getText().toString().trim();
                        String mobile = et_mobile.getText().toString().trim();
                        String areas = dtv_areas.getText().toString().trim();
                        String addressDetail = et_address_detail.getText().toString().trim();
                        boolean addressDefault = tb_default_address.isChecked();

                        // All four fields were trimmed, so whitespace-only input counts as empty
                        // and stops the save with a toast. The default toggle needs no check
                        // because it always has a value.
                        if (name.equals("") || mobile.equals("") || areas.equals("") || addressDetail.equals("")) {
                            ToastUtils.show(AddEditorAddressActivity.this, "请正确填入信息");
                            return;
                        }
                        // Add mode takes the user id, sid and account phone from the stored login
                        // and sends the default flag as "true" or "false". An empty string goes in
                        // the slot where the modify call sends the email, and regionid is still
                        // null if no area was picked.
                        if (mCurrentAddress == null) {
                            addressApi.ask(userInfo.userinfo.userid, userInfo.sid, name, mobile, userInfo.userinfo.phone, areas,
                                    addressDetail, String.valueOf(addressDefault), "", regionid, new AskCallBack(AddEditorAddressActivity.this));
                        } else {
                            // 重新选择过地区时使用新的地区id
                            String modifyRegionid = regionid != null ? regionid : mCurrentAddress.regionid;
                            modifyApi.ask(mCurrentAddress.userid, mCurrentAddress.sid, mCurrentAddress.id, name, mobile, mCurrentAddress.phone, areas, addressDetail,
                                    String.valueOf(addressDefault), mCurrentAddress.email, modifyRegionid, new AskCallBack(AddEditorAddressActivity.this));
                        }
                    }
                    break;
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK from the AreaActivity request is handled, so backing out of the picker
        // leaves the field and regionid unchanged. The displayed text is the province, city and
        // area names joined by single spaces, e.g. "Guangdong Shenzhen Nanshan".
        if (requestCode == REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            Bundle bundle = data.getExtras();
            StringBuffer sb = new StringBuffer();
            sb.append(bundle.getString(AreaActivity.KEY_PROVINCE_NAME) + " ");
            sb.append(bundle.getString(AreaActivity.KEY_CITY_NAME) + " ");
            sb.append(bundle.getString(AreaActivity.KEY_AREAS_NAME));
            regionid = bundle.getString(AreaActivity.KEY_AREAS_ID);
            dtv_areas.setText(sb.toString());
            Log.i(TAG, "onActivityResult >>> sb:" + sb.toString() + ">>> regionid:" + regionid);
        }

    }

    /**
     * Inner, non-static class, so it can finish the enclosing activity directly; the add and
     * modify requests both use it. The server message is shown whatever the result code, and the
     * screen closes only on a success code.
     */
    class AskCallBack<T> extends ActivityCallback {

        public AskCallBack(BaseActivity activity) {
            super(activity);
        }

        @Override
        public void onStart() {

        }

        @Override
        public void onSuccess(Object object, Response response) {
            BaseEntity<AddressList> entity = (BaseEntity<AddressList>) object;
            ToastUtils.show(getActivity(), entity.header.msg);
            if (BaseEntity.isSuccessCode(entity)) {
                AddEditorAddressActivity.this.finish();
            }
        }

        @Override
        public void onFinish() {

        }
    }


}
