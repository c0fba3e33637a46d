/*
 * Walks the user through a three-step province, city and area picker in a single ListView and
 * returns the chosen names and ids to the caller. init requests the province list if a login sid
 * is stored, and each AskCallBack replaces the list adapter with a MyAdapter built for its level.
 * Tapping a province or a city records it and requests the next level. Tapping an area puts all
 * six ids and names into the result Intent with RESULT_OK and finishes. The state shared across
 * steps is mCurrentType plus the three mCurrent selection fields.
 */
package com.melroria.nyjmall.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.melroria.nyjmall.R;
import com.melroria.nyjmall.base.BaseActivity;
import com.melroria.nyjmall.base.BaseEntity;
import com.melroria.nyjmall.entity.AreasInfo;
import com.melroria.nyjmall.entity.UserInfo;
import com.melroria.nyjmall.util.ActivityCallback;
import com.melroria.nyjmall.util.ApiUtils;
import com.melroria.nyjmall.util.RetrofitUtils;
import com.melroria.nyjmall.util.SharedPreferencesUtils;
import com.melroria.nyjmall.util.StringUtils;
import com.melroria.nyjmall.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import retrofit.client.Response;

public class AreaActivity extends BaseActivity {

    public static final String TAG = AreaActivity.class.getSimpleName();

    /**
     * Result extra keys. AddEditorAddressActivity uses these keys to read the three names and the
     * area id.
     */
    public static final String KEY_PROVINCE_ID = "province_id";

    public static final String KEY_PROVINCE_NAME = "province_name";

    public static final String KEY_CITY_ID = "city_id";

    public static final String KEY_CITY_NAME = "city_name";

    public static final String KEY_AREAS_ID = "areas_id";

    public static final String KEY_AREAS_NAME = "areas_name";

    private ListView mLv;

    private MyAdapter mAdapter;

    private ApiUtils.UCenterGetRegionList regionApi;

    private UserInfo mUserInfo;

    /**
     * Current picker level, one of TYPE_PROVINCE, TYPE_CITY or TYPE_AREA. A row tap advances it to
     * the next level.
     */
    private int mCurrentType;

    public static final int TYPE_PROVINCE = 1;

    public static final int TYPE_CITY = 2;

    public static final int TYPE_AREA = 3;

    /**
     * These start as empty AreasInfo objects so their ids can be sent with the province request
     * before anything is chosen. Each one is replaced by the tapped row's object.
     */
    private AreasInfo mCurrentProvince = new AreasInfo();

    private AreasInfo mCurrentCity = new AreasInfo();

    private AreasInfo mCurrentAreas = new AreasInfo();

    /**
     * Each successful fetch replaces the whole list with the response body, and the new adapter
     * refers to that same list object.
     */
    private List<AreasInfo> provinceList = new ArrayList<AreasInfo>();

    private List<AreasInfo> cityList = new ArrayList<AreasInfo>();

    private List<AreasInfo> areasList = new ArrayList<AreasInfo>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_area);
        findViews();
        init();

    }

    @Override
    protected void findViews() {
        super.findViews();
        mLv = (ListView) findViewById(R.id.area_lv);

    }

    private void init() {
        mCurrentType = TYPE_PROVINCE;
        mUserInfo = SharedPreferencesUtils.getUserInformation();
        regionApi = RetrofitUtils.createApi(this, ApiUtils.UCenterGetRegionList.class);
        // Without a sid no request is made, so after the re-login toast the list stays empty.
        if (checkCommit(mUserInfo.sid)) {
            getArea(mCurrentType);
        }
    }

    /**
     * Every request sends both the current province id and the current city id whatever the level;
     * the action string decides which list the server returns. In the shown code only init calls
     * this method, with the province level. The row listeners build the city and area requests
     * themselves.
     */
    private void getArea(int areaType) {
        switch (areaType) {
            case TYPE_PROVINCE:
                regionApi.ask("getprovinces", mCurrentProvince.id, mCurrentCity.id, mUserInfo.sid, new AskCallBack<BaseEntity<List<AreasInfo>>>(this, TYPE_PROVINCE));
                break;
            case TYPE_CITY:
                regionApi.ask("getcitys", mCurrentProvince.id, mCurrentCity.id, mUserInfo.sid, new AskCallBack<BaseEntity<List<AreasInfo>>>(this, TYPE_CITY));
                break;
            case TYPE_AREA:
                regionApi.ask("getareas", mCurrentProvince.id, mCurrentCity.id, mUserInfo.sid, new AskCallBack<BaseEntity<List<AreasInfo>>>(this, TYPE_AREA));
                break;
        }
    }

    /**
     * Returns false and shows the re-login toast when the sid is blank; otherwise it returns true.
     */
    private boolean checkCommit(String sid) {
        boolean isCommit = true;
        if (StringUtils.isBlank(sid)) {
            ToastUtils.show(this, "请重新登录");
            isCommit = false;
        }
        return isCommit;
    }


    /**
     * 请求的回调类
     *
     * @param <T>
     */
    class AskCallBack<T> extends ActivityCallback<T> {

        /**
         * The level this request was made for. It decides which list field receives the response
         * and which adapter type is built, whatever mCurrentType holds when the response arrives.
         */
        private int areaType;

        public AskCallBack(BaseActivity activity, int areaType) {
            super(activity);
            this.areaType = areaType;
        }

        @Override
        public void onStart() {

        }

        @Override
        public void onSuccess(T object, Response response) {
            BaseEntity<List<AreasInfo>> baseEntity = (BaseEntity<List<AreasInfo>>) object;
            // A response without a success code leaves the current list and adapter untouched, so
            // the user stays on the previous level.
            switch (areaType) {
                case TYPE_PROVINCE:
                    if (BaseEntity.isSuccessCode(baseEntity)) {
                        provinceList = baseEntity.body;
                        ToastUtils.show(getActivity(), "获取省份成功");
                        mAdapter = new MyAdapter(getActivity(), TYPE_PROVINCE, provinceList);
                        mLv.setAdapter(mAdapter);
                    }
                    break;
                case TYPE_CITY:
                    if (BaseEntity.isSuccessCode(baseEntity)) {
                        cityList = baseEntity.body;
                        ToastUtils.show(getActivity(), "获取省份成功");
                        mAdapter = new MyAdapter(getActivity(), TYPE_CITY, cityList);
                        mLv.setAdapter(mAdapter);
                    }
                    break;
                case TYPE_AREA:
                    if (BaseEntity.isSuccessCode(baseEntity)) {
                        areasList = baseEntity.body;
                        ToastUtils.show(getActivity(), "获取省份成功");
                        mAdapter = new MyAdapter(getActivity(), TYPE_AREA, areasList);
                        mLv.setAdapter(mAdapter);
                    }
                    break;
            }
        }

        @Override
        public void onFinish() {

        }
    }


    class MyAdapter extends BaseAdapter {

        private Context context;

        /**
         * After the constructor runs, this points at the list that was passed in rather than a
         * copy, and the initial empty list is discarded.
         */
        private List<AreasInfo> areasList = new ArrayList<>();

        private int areaType;

        /**
         * type fixes what a row tap does in getView for every row of this adapter.
         */
        public MyAdapter(Context context, int type, List<AreasInfo> list) {
            this.context = context;
            areaType = type;
            areasList = list;
        }


        @Override
        public int getCount() {
            return areasList.size();
        }

        @Override
        public Object getItem(int position) {
            return areasList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // View holder pattern: the TextView is looked up once when a row is inflated and
            // cached in the row's tag. Recycled rows read it back from the tag, so the getTag call
            // below covers both paths.
            Holder holder = null;
            if (null == convertView) {
                convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, null);
                holder = new Holder();
                holder.name = (TextView) convertView.findViewById(android.R.id.text1);
                convertView.setTag(holder);
            }
            holder = (Holder) convertView.getTag();
            final AreasInfo areasInfo = areasList.get(position);
            holder.name.setText(areasInfo.name);
            // Clears any listener left from the view's earlier use before the switch attaches the
            // one for this adapter's level.
            holder.name.setOnClickListener(null);
            switch (areaType) {
                case TYPE_PROVINCE:
                    /**
                     *获取市
                     */
                    holder.name.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mCurrentProvince = areasInfo;
                            mCurrentType = TYPE_CITY;
                            // The city request also sends whatever mCurrentCity holds at this
                            // point, which is the empty initial object until a city has been
                            // tapped.
                            regionApi.ask("getcitys", mCurrentProvince.id, mCurrentCity.id, mUserInfo.sid, new AskCallBack(AreaActivity.this, mCurrentType));
                        }
                    });
                    break;
                case TYPE_CITY:
                    /**
                     *获取区
                     */
                    holder.name.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Records the tapped city; the area request then uses it together with
                            // the province chosen in the previous step.
                            mCurrentCity = areasInfo;
                            mCurrentType = TYPE_AREA;
                            regionApi.ask("getareas", mCurrentProvince.id, mCurrentCity.id, mUserInfo.sid, new AskCallBack(AreaActivity.this, mCurrentType));
                        }
                    });
                    break;
                case TYPE_AREA:
                    /**
                     *选择完区  并返回
                     */
                    holder.name.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Final level: the result carries ids and names for all three levels,
                            // taken from the objects recorded by the earlier taps.
                            mCurrentAreas = areasInfo;
                            Intent intent = new Intent();
                            Bundle bundle = new Bundle();
                            bundle.putString(KEY_PROVINCE_ID, mCurrentProvince.id);
                            bundle.putString(KEY_PROVINCE_NAME, mCurrentProvince.name);

                            bundle.putString(KEY_CITY_ID, mCurrentCity.id);
                            bundle.putString(KEY_CITY_NAME, mCurrentCity.name);

                            bundle.putString(KEY_AREAS_ID, mCurrentAreas.id);
                            bundle.putString(KEY_AREAS_NAME, mCurrentAreas.name);
                            intent.putExtras(bundle);
                            // setResult comes before finish so that the caller's onActivityResult
                            // receives RESULT_OK together with these extras.
                            setResult(Activity.RESULT_OK, intent);
                            finish();
                        }
                    });
                    break;
            }
            return convertView;
        }

        /**
         * Cached per row view through setTag, so findViewById runs only when a new row is
         * inflated.
         */
        class Holder {
            TextView name;
        }
    }


}
