/*
 * Shows the signed-in user's delivery addresses in a list and lets the user pick, delete or edit
 * one, or flip its default flag. onResume asks the server for the list through requestAddressList.
 * Replies to all three request kinds go to AskCallBack, which on a success code swaps in the
 * reply's address list as data and calls saveRecipientInfo to rebuild the row maps, the
 * id-to-record lookup and the local table. The adapter draws the row maps, and its click handlers
 * find a row's record by the text in that row's id view.
 */
package com.melroria.nyjmall.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.melroria.nyjmall.R;
import com.melroria.nyjmall.base.BaseActivity;
import com.melroria.nyjmall.base.BaseEntity;
import com.melroria.nyjmall.base.Log;
import com.melroria.nyjmall.component.view.TitleView;
import com.melroria.nyjmall.entity.AddressInfo;
import com.melroria.nyjmall.entity.AddressList;
import com.melroria.nyjmall.entity.UserInfo;
import com.melroria.nyjmall.sqlite.Dao.AddressListDao;
import com.melroria.nyjmall.util.ActivityCallback;
import com.melroria.nyjmall.util.ApiUtils;
import com.melroria.nyjmall.util.RetrofitUtils;
import com.melroria.nyjmall.util.SharedPreferencesUtils;
import com.melroria.nyjmall.util.StringUtils;
import com.melroria.nyjmall.util.ToastUtils;
import com.melroria.nyjmall.util.ViewUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import retrofit.client.Response;

/**
 * 账户--收货地址
 */

public class AccountAddressActivity extends BaseActivity {
    private static final String TAG = AccountAddressActivity.class.getSimpleName();

    /**
     * Request kinds for requestAddressList: 1 loads the list, 2 deletes one address, 3 saves an
     * edited address.
     */
    private static final int GETRECIPIENTLIST = 1;
    private static final int DELETERECIPIENT = 2;
    private static final int EDITRECIPIENT = 3;

    /** 1 来自确认订单页 */
    public static final String EXTRA_KEY_INTENT = "extraKeyIntent";
    public static final int EXTRA_VALUE_CONFIRM_ORDER = 1;

    /**
     * Keys of each row map built in saveRecipientInfo and read back in getView. The address value
     * is fulladdress and addressdetail joined with no separator.
     */
    private static final String RECIPIENTID = "recipientId";
    private static final String RECIPIENTDEFAULT = "recipientDefault";
    private static final String RECIPIENTNAME = "recipientName";
    private static final String RECIPIENTPHONE = "recipientPhone";
    private static final String RECIPIENTADDRESS = "recipientAddress";


    private ListView recipientInfoListView;
    private TitleView titleTv;
    private Button addRecipientAddressBtn;
    private RecipientAdapter mRecipientAdapter;
    /**
     * The adapter holds this same list object, so it is cleared and refilled in place, never
     * replaced, or the adapter would keep drawing the old rows.
     */
    private List<HashMap<String ,String>>mRecipientDatas;
    /**
     * Lets the delete, edit and default handlers get the full record for a row's id. If two
     * records share an id, only the last one put is kept.
     */
    private HashMap<String,AddressInfo> mRecipientAddressInfos;
    private ApiUtils.UCenterGetAddressList getAddressApi;
    /**
     * Latest address list from a successful reply, replaced on each one; null until the first
     * reply arrives.
     */
    private List<AddressInfo> data;
    private ApiUtils.UCenterDeleteAddress deleteAddressApi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recipient_management);
        findViews();
        initData();
        setListener();
    }

    @Override
    protected void onResume() {
        // Reloading here rather than in onCreate also refreshes the list each time the screen
        // comes back to the front, such as after AddEditorAddressActivity closes.
        super.onResume();
        //获取收货地址
        requestAddressList(GETRECIPIENTLIST,null);
    }

    /**
     * Sends one request of the given kind. data is the record to delete or save and is ignored for
     * a load, so it must be non-null for kinds 2 and 3. Without stored user info, or with a blank
     * user id or sid, nothing is sent; checkCommit shows the re-login toast in the blank case.
     */
    private void requestAddressList(int style, AddressInfo data) {
        UserInfo userinfo = SharedPreferencesUtils.getUserInformation();
        if (userinfo == null) {
            return;
        }
        String userid = userinfo.userinfo.userid;
        String sid = userinfo.sid;
        if (!checkCommit(userid, sid)) {
            return;
        }
       switch (style){
           case GETRECIPIENTLIST :
               RetrofitUtils.createApi(this, ApiUtils.UCenterGetAddressList.class);
               getAddressApi = RetrofitUtils.createApi(this, ApiUtils.UCenterGetAddressList.class);
               // The reply reaches AskCallBack.onSuccess, which rebuilds the list from it.
               getAddressApi.ask(userid, sid, new AskCallBack<BaseEntity<AddressList>>(this));
               break;
           case DELETERECIPIENT :
               RetrofitUtils.createApi(AccountAddressActivity.this, ApiUtils.UCenterDeleteAddress.class);
               deleteAddressApi = RetrofitUtils.createApi(AccountAddressActivity.this, ApiUtils.UCenterDeleteAddress.class);
               // Only the record's id is sent. The screen changes only if the reply has a success
               // code, and then it shows the address list carried in that reply.
               deleteAddressApi.ask(userid,sid, data.id,new AskCallBack<BaseEntity<AddressList>>(this) );
               break;
           case EDITRECIPIENT :
               ApiUtils.UCenterModifyAddress  addressApi = RetrofitUtils.createApi(AccountAddressActivity.this, ApiUtils.UCenterModifyAddress.class);
               // Unlike the other two kinds, this sends the userid and sid stored on the record
               // itself, not the ones read and checked above. It sends every field of the record
               // as it stands.
               addressApi.ask(data.userid, data.sid, data.id,data.name, data.mobile, data.phone, data.fulladdress,
                       data.addressdetail, data.addressdefault, data.email,data.regionid,
                       new AskCallBack<BaseEntity<AddressList>>(this));
           default:

       }
    }

    @Override
    protected void findViews() {
        super.findViews();
        recipientInfoListView = (ListView) findViewById(R.id.recipient_info_lv);
        addRecipientAddressBtn = (Button) findViewById(R.id.add_recipient_address_btn);

    }

    @Override
    protected void initData() {
        super.initData();
        // Must run after findViews, because the adapter is attached to the list view found there.
        // The adapter keeps this very list object.
        mRecipientDatas = new ArrayList<>();
        mRecipientAddressInfos = new HashMap<>();
        mRecipientAdapter = new RecipientAdapter(this, mRecipientDatas);
        recipientInfoListView.setAdapter(mRecipientAdapter);
    }

    protected void setListener() {
        addRecipientAddressBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the editor with no data extra; the edit handler opens the same screen with
                // the chosen record.
                Intent intent = new Intent(AccountAddressActivity.this,AddEditorAddressActivity.class);
                startActivity(intent);
            }
        });

    }

    /**
     * Rebuilds the rows from data in onPostExecute, on the main thread, where the list reads them,
     * and redraws. A copy of data is written to the local address table after emptying it, on the
     * serial executor, so writes for close replies run one at a time in reply order and the table
     * mirrors the latest list.
     */
    private void saveRecipientInfo() {
        final List<AddressInfo> rows = new ArrayList<>(data);
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected void onPostExecute(Void aVoid) {
                // Both collections are emptied first so that no rows or lookups from an earlier
                // reply remain. Rows then follow the order of data.
                mRecipientDatas.clear();
                mRecipientAddressInfos.clear();
                for (AddressInfo addressInfo: data){
                    HashMap<String,String> map = new HashMap<>();
                    map.put(RECIPIENTID,addressInfo.id);
                    map.put(RECIPIENTDEFAULT,addressInfo.addressdefault);
                    map.put(RECIPIENTNAME,addressInfo.name);
                    map.put(RECIPIENTPHONE,addressInfo.mobile);
                    map.put(RECIPIENTADDRESS,addressInfo.fulladdress + addressInfo.addressdetail);
                    mRecipientDatas.add(map);

                    mRecipientAddressInfos.put(addressInfo.id,addressInfo);
                }
                mRecipientAdapter.notifyDataSetChanged();
                super.onPostExecute(aVoid);
            }
            @Override
            protected Void doInBackground(Void... voids) {
                return null;
            }
        }.execute();
        AsyncTask.SERIAL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                AddressListDao.getInstance().clearTable();
                AddressListDao.getInstance().putAddressList(rows);
            }
        });
    }

    /**
     * Returns false when either value is blank, so no request goes out with an empty user id or
     * session.
     */
    private boolean checkCommit(String userid, String sid) {
        if (StringUtils.isBlank(userid) || StringUtils.isBlank(sid)) {
            ToastUtils.show(this, "请重新登录");
            return false;
        }
        return true;
    }


    /**
     * Turns each row map into an item_recipient view, reusing recycled views through the
     * ViewHolder stored in their tag.
     */
    class RecipientAdapter extends BaseAdapter {

        private Context mContext;
        private List<HashMap<String ,String>>mListMap;

        public RecipientAdapter(Context context, List<HashMap<String ,String>> data) {
            mContext = context;
            this.mListMap = data;
        }

        @Override
        public int getCount() {
            return mListMap.size();
        }

        @Override
        public Object getItem(int position) {
            return mListMap.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {
            ViewHolder viewHolder;
            if (null == convertView) {
                // With a null parent, the row root is inflated without the list's layout
                // parameters.
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_recipient, null);
                viewHolder = new ViewHolder();
                viewHolder.recipient_info_lay = (LinearLayout) convertView.findViewById(R.id.recipient_info_lay);
                viewHolder.recipient_id_tv = (TextView) convertView.findViewById(R.id.recipient_id_tv);
                viewHolder.recipient_name_tv = (TextView) convertView.findViewById(R.id.recipient_name_tv);
                viewHolder.recipient_phone_tv = (TextView) convertView.findViewById(R.id.recipient_phone_tv);
                viewHolder.recipient_address_tv = (TextView) convertView.findViewById(R.id.recipient_address_tv);
                viewHolder.recipient_default_iv = (ImageView) convertView.findViewById(R.id.recipient_default_iv);
                viewHolder.recipient_default_lay = (LinearLayout)convertView.findViewById(R.id.recipient_default_lay);
                viewHolder.recipient_editor_lay = (LinearLayout) convertView.findViewById(R.id.recipient_editor_lay);
                viewHolder.recipient_delete_lay = (LinearLayout) convertView.findViewById(R.id.recipient_delete_lay);
                ViewUtils.setAutoStateBackground(viewHolder.recipient_editor_lay);
                ViewUtils.setAutoStateBackground(viewHolder.recipient_delete_lay);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            HashMap<String ,String> map = mListMap.get(position);
            // Every map from saveRecipientInfo holds all five keys, so each view gets set. Each
            // key drives a different view, so the HashMap's iteration order does not matter.
            Set<String>keySets = map.keySet();

            for (String key : keySets){
               if (RECIPIENTID.equals(key)){
                   viewHolder.recipient_id_tv.setText(map.get(key));
               }else if (RECIPIENTDEFAULT.equals(key)){
                   String isDefault = map.get(key);
                   // Only the exact string "true" shows the pressed icon. Any other value, null
                   // included, shows the normal icon.
                   if ("true".equals(isDefault)){
                       viewHolder.recipient_default_iv.setImageResource(R.mipmap.recipient_myorder_pressed);
                   }else {
                       viewHolder.recipient_default_iv.setImageResource(R.mipmap.recipient_myorder_normal);
                   }
               }
               else if (RECIPIENTNAME.equals(key)){
                   viewHolder.recipient_name_tv.setText(map.get(key));
               }else if (RECIPIENTPHONE.equals(key)){
                   viewHolder.recipient_phone_tv.setText(map.get(key));
               }else if (RECIPIENTADDRESS.equals(key)){
                   viewHolder.recipient_address_tv.setText(map.get(key));
               }
            }
            // Listeners are set on each bind. They read the id text when clicked, and by then the
            // holder's id view already shows this row's id.
            clickListener(viewHolder);

            return convertView;
        }

        private void clickListener(final ViewHolder viewHolder) {

            viewHolder.recipient_info_lay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Read when the row is clicked, from the intent that started this screen.
                    int from = getIntent().getIntExtra(EXTRA_KEY_INTENT, 0);
                    if (from == EXTRA_VALUE_CONFIRM_ORDER) {
                        String id = viewHolder.recipient_id_tv.getText().toString();
                        // Passes the choice through a static field rather than an activity result.
                        ConfirmOrderActivity.addressId = id;
                        finish();
                    }
                }
            });

            viewHolder.recipient_delete_lay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String id = viewHolder.recipient_id_tv.getText().toString();
                    // Finds the record by the row's id text. The delete then passes through the
                    // same session checks in requestAddressList.
                    AddressInfo  data = mRecipientAddressInfos.get(id);
                    requestAddressList(DELETERECIPIENT,data);
                }
            });

            viewHolder.recipient_editor_lay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String id = viewHolder.recipient_id_tv.getText().toString();
                    AddressInfo  data = mRecipientAddressInfos.get(id);
                    Intent intent = new Intent(mContext, AddEditorAddressActivity.class);
                    // Puts the record under the key "data"; the cast requires AddressInfo to be
                    // Parcelable.
                    intent.putExtra("data",(Parcelable) data);
                    startActivity(intent);
                }
            });

            viewHolder.recipient_default_lay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String id = viewHolder.recipient_id_tv.getText().toString();
                    AddressInfo  data = mRecipientAddressInfos.get(id);

                    // Sends the record with its flag flipped, then puts the shown flag back: the
                    // list is reloaded from the reply only on success, so a failed request leaves
                    // the record as the screen shows it.
                    String shown = data.addressdefault;
                    // Only "true" becomes "false"; any other value, null included, becomes "true".
                    if ("true".equals(data.addressdefault)){
                        data.addressdefault = "false";
                    }else {
                        data.addressdefault = "true";
                    }
                    requestAddressList(EDITRECIPIENT,data);
                    data.addressdefault = shown;

                }
            });
        }

        class ViewHolder {
            LinearLayout recipient_info_lay;
            TextView recipient_id_tv;
            TextView recipient_name_tv;
            TextView recipient_phone_tv;
            TextView recipient_address_tv;
            ImageView recipient_default_iv;
            LinearLayout recipient_editor_lay;
            LinearLayout recipient_delete_lay;
            LinearLayout recipient_default_lay;
        }
    }


    /**
     * A single callback type serves load, delete and edit. Each instance is built with this
     * activity, which ActivityCallback returns from getActivity.
     */
    class AskCallBack<T> extends ActivityCallback<T> {

        public AskCallBack(BaseActivity activity) {
            super(activity);
            Log.i(TAG, "AskCallBack");
        }

        @Override
        public void onStart() {
            Log.i(TAG, "onStart");
        }

        @Override
        public void onSuccess(T object, Response response) {
            Log.i(TAG, "onSuccess");
            // Cast without a check, because all three requests are built with
            // BaseEntity<AddressList> as their reply type.
            BaseEntity<AddressList> data = (BaseEntity<AddressList>) object;
            // On a success code the toast reports a list load, whatever kind of request was sent.
            // A failure code returns quietly and leaves the list as it was.
            if (BaseEntity.isSuccessCode(data)) {
                ToastUtils.show(getActivity(), "获取地址列表成功");
                // Empties the old list object before dropping it. The row maps are then rebuilt
                // from the new list.
                if (AccountAddressActivity.this.data != null) {
                    AccountAddressActivity.this.data.clear();
                }
                AccountAddressActivity.this.data = data.body.getAddressList();
                saveRecipientInfo();
                return;
            }
        }

        @Override
        public void onFinish() {
            Log.i(TAG, "onFinish");
        }
    }
}
