/*
 * Shows the user-center screen and drives its account and avatar flows. On each resume it reads
 * the stored login info from SharedPreferencesUtils to choose between a login button and an
 * account header, then calls the account-info API, and BaseDataCallBack writes the returned counts
 * into the badge views. One shared click listener routes every tap: help and update check work
 * without a login, while every other item sends a logged-out user to LoginActivity and otherwise
 * opens its page. Changing the avatar runs as a chain of activity results (gallery pick or camera
 * capture, then CropImageActivity, then uploadUserHead), and a successful upload writes the new
 * file name back into the stored user info.
 */
package com.melroria.nyjmall.fragment;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.autoupdatesdk.AppUpdateInfo;
import com.baidu.autoupdatesdk.AppUpdateInfoForInstall;
import com.baidu.autoupdatesdk.BDAutoUpdateSDK;
import com.baidu.autoupdatesdk.CPCheckUpdateCallback;
import com.baidu.autoupdatesdk.CPUpdateDownloadCallback;
import com.baidu.autoupdatesdk.UICheckUpdateCallback;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.melroria.nyjmall.R;
import com.melroria.nyjmall.activity.AccountAddressActivity;
import com.melroria.nyjmall.activity.CropImageActivity;
import com.melroria.nyjmall.activity.HelpActivity;
import com.melroria.nyjmall.activity.LoginActivity;
import com.melroria.nyjmall.activity.MyCouponActivity;
import com.melroria.nyjmall.activity.MyDiscountActivity;
import com.melroria.nyjmall.activity.MyOrdersActivity;
import com.melroria.nyjmall.activity.MyRightsActivity;
import com.melroria.nyjmall.activity.MyScoreActivity;
import com.melroria.nyjmall.activity.UserAccountInfoActivity;
import com.melroria.nyjmall.base.BaseActivity;
import com.melroria.nyjmall.base.BaseEntity;
import com.melroria.nyjmall.base.BaseFragment;
import com.melroria.nyjmall.base.Log;
import com.melroria.nyjmall.component.view.DrawableTextView;
import com.melroria.nyjmall.component.view.ModifyAvatarDialog;
import com.melroria.nyjmall.entity.AccountInfo;
import com.melroria.nyjmall.entity.UserHead;
import com.melroria.nyjmall.entity.UserInfo;
import com.melroria.nyjmall.util.ActivityCallback;
import com.melroria.nyjmall.util.ApiUtils;
import com.melroria.nyjmall.util.RetrofitUtils;
import com.melroria.nyjmall.util.SharedPreferencesUtils;
import com.melroria.nyjmall.util.ToastUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import retrofit.client.Response;
import retrofit.mime.TypedFile;

/**
 * 用户中心Fragment
 */
public class UserFragment extends BaseFragment {

    public static final String TAG = UserFragment.class.getSimpleName();

    /**
     * Request codes for onActivityResult. Each step of the avatar chain uses its own code so the
     * result handler can tell a gallery pick, a camera capture and a finished crop apart;
     * CropImageActivity is always started with FLAG_MODIFY_FINISH, so its result always lands in
     * the upload branch.
     */
    private static final int FLAG_CHOOSE_IMG = 1001;
    private static final int FLAG_CHOOSE_PHONE = 1002;
    private static final int FLAG_MODIFY_FINISH = 1003;
    public static final String IMAGE_PATH = "tempImgPath";

    /**
     * These are computed once when the class loads: camera captures are written under the external
     * storage root, in tempImgPath/images/screenshots.
     */
    public static final File FILE_SDCARD = Environment.getExternalStorageDirectory();
    public static final File FILE_LOCAL = new File(FILE_SDCARD, IMAGE_PATH);
    public static final File FILE_PIC_SCREENSHOT = new File(FILE_LOCAL, "images/screenshots");
    /**
     * Holds the file name of the last camera capture. doGoToPhone sets it before starting the
     * camera, and onActivityResult reads it back to rebuild the same path, because the camera
     * writes to the given output URI and the result handler does not read a path from it. Being
     * static, it is shared by every instance of this fragment.
     */
    private static String localTempImageFileName = "";

    private Button loginBtn;
    private TextView accountInfoTv;
    private RelativeLayout accountRl;
    private ImageView accountHeaderIv;
    private TextView accountUsernameTv;
    private TextView accountLevelnameTv;

    private RelativeLayout myOrdersRl;//我的订单
    private RelativeLayout checkUpdateRl;//检查版本更新

    private RelativeLayout addressRl;//常用地址
    private RelativeLayout myCouponRl;//我的本地券
    private RelativeLayout myScoreRl;//我的积分
    private RelativeLayout myDiscountRl;//我的折扣
    private RelativeLayout myRightsRl;//我的权益
    private RelativeLayout helpRl;//帮助

    private TextView payBackTv;//退款
    private TextView waittingPayTv, waittingDelivierTv, waittingEvaluationTv, waittingReceiveTv;//待付款，待发货，待评价，待收货

    private TextView userInfoTv;//用户信息

    private DrawableTextView couponCountDtv, scoreCountDtv, discountCountDtv;//我的本地券、积分，折扣数量

    private TextView waitPayCountTv, waitReceiveCountTv, waitDelivierCountTv, waitEvaluationCountTv;//待付款、待领取、待配送、待评价数量

    /**
     * Cropped image file that is being uploaded; UploadUserHead deletes it once the server accepts
     * it.
     */
    private File mFilePic = null;
    /**
     * Carries the cropped file to uploadUserHead under the key "imagesfileData"; it is cleared
     * before each put, so it holds one entry when the upload starts.
     */
    private Map<String, Object> mapparams = new HashMap<String, Object>(2);
    private boolean isModifyPhoto = false;

    private ApiUtils.UCenterAccountInfoApi accountInfoApi;
    private ApiUtils.UHeadPortraitApi headPortraitApi;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // findViews must run before initListener, because initListener dereferences the view
        // fields that findViews fills; reversing the order would throw a NullPointerException.
        globalView = inflater.inflate(R.layout.fragment_user, container, false);
        findViews();
        initData();
        initListener();
        return globalView;
    }


    private void findViews() {

        loginBtn = (Button) findViewById(R.id.user_login_btn);
        accountInfoTv = (TextView) findViewById(R.id.user_account_info_tv);
        accountRl = (RelativeLayout) findViewById(R.id.user_account_rl);
        accountHeaderIv = (ImageView) findViewById(R.id.user_account_header_iv);
        accountUsernameTv = (TextView) findViewById(R.id.user_account_username_tv);
        accountLevelnameTv = (TextView) findViewById(R.id.user_account_levelname_tv);

        myOrdersRl = (RelativeLayout) findViewById(R.id.account_my_orders);
        myCouponRl = (RelativeLayout) findViewById(R.id.account_my_coupon);
        myScoreRl = (RelativeLayout) findViewById(R.id.account_my_scores);
        myDiscountRl = (RelativeLayout) findViewById(R.id.account_my_discount);
        myRightsRl = (RelativeLayout) findViewById(R.id.account_my_rights);
        helpRl = (RelativeLayout) findViewById(R.id.account_my_help);
        checkUpdateRl = (RelativeLayout) findViewById(R.id.account_check_update);

        payBackTv = (TextView) findViewById(R.id.account_pay_back);
        waittingEvaluationTv = (TextView) findViewById(R.id.account_waitting_evaluation);
        waittingDelivierTv = (TextView) findViewById(R.id.account_waitting_delivier);
        waittingPayTv = (TextView) findViewById(R.id.account_waitting_pay);
        waittingReceiveTv = (TextView) findViewById(R.id.account_waitting_receive);

        // Uses the same id as accountInfoTv, so both fields point to one view and that view gets
        // the shared listener twice, harmlessly.
        userInfoTv = (TextView) findViewById(R.id.user_account_info_tv);

        couponCountDtv = (DrawableTextView) findViewById(R.id.account_coupon_count_dtv);
        scoreCountDtv = (DrawableTextView) findViewById(R.id.account_score_count_dtv);
        discountCountDtv = (DrawableTextView) findViewById(R.id.account_discount_count_dtv);

        waitPayCountTv = (TextView) findViewById(R.id.account_waitting_pay_count_tv);
        waitReceiveCountTv = (TextView) findViewById(R.id.account_waitting_receive_count_tv);
        waitDelivierCountTv = (TextView) findViewById(R.id.account_waitting_delivier_count_tv);
        waitEvaluationCountTv = (TextView) findViewById(R.id.account_waitting_evaluation_count_tv);

        addressRl = (RelativeLayout) findViewById(R.id.user_address_rl);

    }

    @Override
    protected void initData() {
        super.initData();
    }

    private void initListener() {
        loginBtn.setOnClickListener(onClickListener);
        accountRl.setOnClickListener(onClickListener);
        accountInfoTv.setOnClickListener(onClickListener);

        myOrdersRl.setOnClickListener(onClickListener);
        myCouponRl.setOnClickListener(onClickListener);
        myScoreRl.setOnClickListener(onClickListener);
        myDiscountRl.setOnClickListener(onClickListener);
        myRightsRl.setOnClickListener(onClickListener);
        helpRl.setOnClickListener(onClickListener);
        checkUpdateRl.setOnClickListener(onClickListener);

        payBackTv.setOnClickListener(onClickListener);
        waittingEvaluationTv.setOnClickListener(onClickListener);
        waittingDelivierTv.setOnClickListener(onClickListener);
        waittingPayTv.setOnClickListener(onClickListener);
        waittingReceiveTv.setOnClickListener(onClickListener);

        userInfoTv.setOnClickListener(onClickListener);

        addressRl.setOnClickListener(onClickListener);

    }

    /**
     * All clickable items share this one listener, which branches on the view id. An item added to
     * initListener also needs a case here, or else it falls into the default branch and does
     * nothing.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int sourceId = v.getId();

            // Help and update check are handled first, so they bypass the login check that every
            // other id goes through.
            if (sourceId == R.id.account_my_help || sourceId == R.id.account_check_update ) {//先判断是否是帮助，帮助不需要判断用户是否登录 , 检查更新
                switch (sourceId) {
                    case R.id.account_my_help:// 帮助
                        Intent myHelp = new Intent(getActivity(), HelpActivity.class);
                        startActivity(myHelp);
                        break;

                    case R.id.account_check_update:// 检查版本更新
                        // Clears the update information kept in preferences before asking the
                        // update SDK to run its check with its own UI; MyUICheckUpdateCallback is
                        // only told when that check completes.
                        SharedPreferencesUtils.clearBDUpdateInformation();
                        BDAutoUpdateSDK.uiUpdateAction(getActivity(), new MyUICheckUpdateCallback());
                        break;
                }
            } else if (SharedPreferencesUtils.getUserInformation() == null) {
                // 先判断用户是否登录,再分不同情况；除帮助外,所有子条目都需要判断用户是否登录
                Intent loginIntent = new Intent(getActivity(), LoginActivity.class);
                // Any other id, the login button included, leads here when no user info is stored,
                // so a logged-out tap on any account item opens the login screen instead of that
                // item.
                startActivity(loginIntent);
            } else {
                // 用户已经登录所有条目的判断处理
                switch (v.getId()) {
                    // onResume hides this button while a user is stored, so this case is only
                    // reached if the button is somehow tapped while logged in; it simply opens the
                    // login screen again.
                    case R.id.user_login_btn:
                        Intent loginIntent = new Intent(getActivity(), LoginActivity.class);
                        startActivity(loginIntent);
                        break;

                    case R.id.user_account_rl:
                        isModifyPhoto = true;
                        // The dialog offers two sources; both dismiss it first, and the chosen
                        // picker returns to this fragment's onActivityResult under its own request
                        // code.
                        new ModifyAvatarDialog(getActivity(), R.style.transparentDialog) {
                            //去相册
                            @Override
                            public void doGoToImg() {
                                dismiss();
                                Intent intent = new Intent();
                                intent.setAction(Intent.ACTION_PICK);
                                intent.setType("image/*");
                                // The gallery result comes back as FLAG_CHOOSE_IMG, with the
                                // chosen image URI in the result intent's data.
                                startActivityForResult(intent, FLAG_CHOOSE_IMG);
                            }

                            @Override
                            public void doGoToPhone() {
                                dismiss();
                                // The camera is only offered when external storage is mounted;
                                // otherwise the dialog just closes and nothing is started.
                                if (Environment.getExternalStorageState().equals(
                                        Environment.MEDIA_MOUNTED)) {
                                    try {
                                        localTempImageFileName = "";
                                        SimpleDateFormat dateFormat = new SimpleDateFormat(
                                                "yyyyMMddHHmmss");
                                        // The name is the current time to the second
                                        // (yyyyMMddHHmmss) plus ".png", so two captures within the
                                        // same second get the same name and the later one
                                        // overwrites the earlier one.
                                        localTempImageFileName = dateFormat
                                                .format(new Date(System
                                                        .currentTimeMillis()))
                                                + ".png";

                                        File filePath = FILE_PIC_SCREENSHOT;
                                        if (!filePath.exists()) {
                                            filePath.mkdirs();
                                        }
                                        Intent intent = new Intent(
                                                MediaStore.ACTION_IMAGE_CAPTURE);
                                        File f = new File(filePath, localTempImageFileName);
                                        Log.i(TAG, ">>> devuser3  临时图片路劲： " + f);
                                        Uri u = Uri.fromFile(f);
                                        intent.putExtra("orientation", 0);
                                        // EXTRA_OUTPUT tells the camera app to write the full
                                        // image to this file URI; the result branch then rebuilds
                                        // that path from localTempImageFileName instead of reading
                                        // it from the result.
                                        intent.putExtra(MediaStore.EXTRA_OUTPUT, u);
                                        startActivityForResult(intent, FLAG_CHOOSE_PHONE);
                                    } catch (ActivityNotFoundException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }.show();
                        break;

                    case R.id.user_account_info_tv://去帐户信息页面
                        Intent accountInfoIntent = new Intent(getActivity(), UserAccountInfoActivity.class);
                        startActivity(accountInfoIntent);
                        break;

                    // All six order shortcuts open the same MyOrdersActivity and differ only in
                    // the int they put under "extraOrdersType", as listed in the comment on each
                    // case.
                    case R.id.account_my_orders:// 跳转页面携带type 按订单显示的状态   “订单”             ---- 0
                        Intent orders = new Intent(getActivity(), MyOrdersActivity.class);
                        orders.putExtra("extraOrdersType", 0);
                        startActivity(orders);
                        break;
                    case R.id.account_waitting_pay:// 待付款                                           ---- 30
                        Intent waittingPayIntent = new Intent(getActivity(), MyOrdersActivity.class);
                        waittingPayIntent.putExtra("extraOrdersType", 30);
                        startActivity(waittingPayIntent);
                        break;
                    case R.id.account_waitting_delivier:// 待配送                                         ---- 1
                        Intent waittingDelivierIntent = new Intent(getActivity(), MyOrdersActivity.class);
                        waittingDelivierIntent.putExtra("extraOrdersType", 1);
                        startActivity(waittingDelivierIntent);
                        break;
                    case R.id.account_waitting_receive:// 待收货                                          ---- 110
                        Intent waittingReceiveIntent = new Intent(getActivity(), MyOrdersActivity.class);
                        waittingReceiveIntent.putExtra("extraOrdersType", 110);
                        startActivity(waittingReceiveIntent);
                        break;
                    case R.id.account_waitting_evaluation:// 待评价                                       ---- 2
                        Intent waittingEvaluationIntent = new Intent(getActivity(), MyOrdersActivity.class);
                        waittingEvaluationIntent.putExtra("extraOrdersType", 2);
                        startActivity(waittingEvaluationIntent);
                        break;
                    case R.id.account_pay_back:// 退款                                                    ---- 160
                        Intent payBackIntent = new Intent(getActivity(), MyOrdersActivity.class);
                        payBackIntent.putExtra("extraOrdersType", 160);
                        startActivity(payBackIntent);
                        break;

                    case R.id.account_my_coupon:// 我的本地券
                        Intent myCoupon = new Intent(getActivity(), MyCouponActivity.class);
                        startActivity(myCoupon);
                        break;

                    case R.id.account_my_scores:// 跳转 我的积分
                        Intent myScores = new Intent(getActivity(), MyScoreActivity.class);
                        startActivity(myScores);
                        break;

                    case R.id.user_address_rl:// 跳转到 我的 常用地址
                        Intent addressIntent = new Intent(getActivity(), AccountAddressActivity.class);
                        startActivity(addressIntent);
                        break;

                    case R.id.account_my_discount:// 跳转到 我的 专享折扣
                        Intent myDiscount = new Intent(getActivity(), MyDiscountActivity.class);
                        startActivity(myDiscount);
                        break;

                    case R.id.account_my_rights:// 跳转到 我的权益
                        Intent myRights = new Intent(getActivity(), MyRightsActivity.class);
                        startActivity(myRights);
                        break;

                    default:
                        break;
                }
            }
        }
    };

    /**
     * 带界面的更新检查回调
     */
    private class MyUICheckUpdateCallback implements UICheckUpdateCallback {

        @Override
        public void onCheckComplete() {
        }
    }

    /**
     * 静默更新逻辑
     */
    private class MyCPCheckUpdateCallback implements CPCheckUpdateCallback {

        /**
         * Prefers installing a package that has already been downloaded when an install path is
         * present; otherwise, if update info exists, it downloads first and UpdateDownloadCallback
         * installs the package on completion. When both arguments are null, nothing happens.
         */
        @Override
        public void onCheckUpdateCallback(AppUpdateInfo info, AppUpdateInfoForInstall infoForInstall) {
            if ((infoForInstall != null) && !TextUtils.isEmpty(infoForInstall.getInstallPath())) {
                BDAutoUpdateSDK.cpUpdateInstall(getActivity().getApplicationContext(), infoForInstall.getInstallPath());
            } else if (info != null) {
                BDAutoUpdateSDK.cpUpdateDownload(getActivity(), info, new UpdateDownloadCallback());
            }
        }
    }

    /**
     * 静默更新逻辑--CP下载回调,下载完成后安装
     */
    private class UpdateDownloadCallback implements CPUpdateDownloadCallback {

        @Override
        public void onDownloadComplete(String apkPath) {
            // Installs the downloaded package from the path the SDK reports; start, progress,
            // failure and stop events are ignored.
            BDAutoUpdateSDK.cpUpdateInstall(getActivity().getApplicationContext(), apkPath);
        }

        @Override
        public void onStart() {
        }

        @Override
        public void onPercent(int percent, long rcvLen, long fileSize) {
        }

        @Override
        public void onFail(Throwable error, String content) {
        }

        @Override
        public void onStop() {
        }
    }

    @Override
    public void onResume() {
        // Runs each time the fragment becomes visible, so the header and the counts refresh after
        // a login, a logout or a return from another page.
        super.onResume();
        UserInfo userInfo = SharedPreferencesUtils.getUserInformation();
        if(userInfo != null){
            loginBtn.setVisibility(View.GONE);
            accountRl.setVisibility(View.VISIBLE);

            // The avatar URL is a fixed image-host prefix joined to the stored headPortraitUrl, so
            // after an upload it changes as soon as UploadUserHead stores the new file name.
            String imgUrl = "http://img.store.example/" + userInfo.userinfo.headPortraitUrl;
            ImageLoader.getInstance().displayImage(imgUrl, accountHeaderIv);
            accountUsernameTv.setText(userInfo.userinfo.username);
            accountLevelnameTv.setText(userInfo.userinfo.userlevelname);

            accountInfoApi = RetrofitUtils.createApi(getActivity(), ApiUtils.UCenterAccountInfoApi.class);
            // The session id and the user id are read from preferences. The callback casts the
            // host to BaseActivity, so this fragment must be hosted by a BaseActivity, or the cast
            // throws ClassCastException.
            accountInfoApi.ask(SharedPreferencesUtils.getSid(),SharedPreferencesUtils.getUserId(), new BaseDataCallBack<BaseEntity<AccountInfo>>((BaseActivity) getActivity()));

        }else{
            loginBtn.setVisibility(View.VISIBLE);
            accountRl.setVisibility(View.GONE);
            // Clears the counts and hides the badges so that a previous user's numbers do not stay
            // on screen after a logout.
            setTextContent2empty();
        }
    }

    /**
     * 初始化界面使显示为空字符串
     */
    private void setTextContent2empty() {
        couponCountDtv.setText("");
        scoreCountDtv.setText("");
        discountCountDtv.setText("");

        waitPayCountTv.setVisibility(View.GONE);
        waitReceiveCountTv.setVisibility(View.GONE);
        waitDelivierCountTv.setVisibility(View.GONE);
        waitEvaluationCountTv.setVisibility(View.GONE);

    }

    /**
     * 异步拉取数据进行显示
     */
    class BaseDataCallBack<T> extends ActivityCallback<T> {
        public BaseDataCallBack(BaseActivity mActivity) {
            super(mActivity);
        }

        @Override
        public void onStart() {

        }

        @Override
        public void onSuccess(T result, Response response) {
            // The type parameter is erased, and this callback is only created with
            // BaseEntity<AccountInfo>, so the unchecked cast matches what onResume passes.
            BaseEntity<AccountInfo> entity = (BaseEntity<AccountInfo>) result;
            // The server's header message is shown as a toast before the success check, so it also
            // appears when the call fails.
            ToastUtils.show(getActivity(), entity.header.msg);
            if (BaseEntity.isSuccessCode(entity) && BaseEntity.isNotEmptyBody(entity)) {
                AccountInfo accountInfo = entity.body;

                // The coupon count is formatted into the common_zhang_unit string resource; the
                // discount row always shows the same format with a fixed 0, whatever the server
                // returns.
                couponCountDtv.setText(String.format(getString(R.string.common_zhang_unit), accountInfo.couponcount));
                scoreCountDtv.setText(accountInfo.paycredits+"");
                discountCountDtv.setText(String.format(getString(R.string.common_zhang_unit), 0));

                // Each order badge follows the same rule: a non-zero count shows the number
                // (waitpaycount 3 shows "3") and zero hides the badge. The else branches also
                // reset badges that an earlier response had shown.
                if (accountInfo.waitpaycount != 0) {
                    waitPayCountTv.setVisibility(View.VISIBLE);
                    waitPayCountTv.setText(accountInfo.waitpaycount+"");
                } else {
                    waitPayCountTv.setVisibility(View.GONE);//没有订单时则不显示
                }

                if (accountInfo.waitrecivedcount != 0) {
                    waitReceiveCountTv.setVisibility(View.VISIBLE);
                    waitReceiveCountTv.setText(accountInfo.waitrecivedcount+"");
                } else {
                    waitReceiveCountTv.setVisibility(View.GONE);//没有订单时则不显示
                }

                if (accountInfo.waitsendcount != 0) {
                    waitDelivierCountTv.setVisibility(View.VISIBLE);
                    waitDelivierCountTv.setText(accountInfo.waitsendcount+"");
                } else {
                    waitDelivierCountTv.setVisibility(View.GONE);//没有订单时则不显示
                }

                if (accountInfo.waitreviewcount != 0) {
                    waitEvaluationCountTv.setVisibility(View.VISIBLE);
                    waitEvaluationCountTv.setText(accountInfo.waitreviewcount + "");
                } else {
                    waitEvaluationCountTv.setVisibility(View.GONE);//没有订单时则不显示
                }
            }

        }

        @Override
        public void onFinish() {
            Log.i(TAG, "onFinish");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles the three steps of the avatar chain; results with any other request code, or
        // with a result code other than RESULT_OK (for example a cancelled picker), are ignored.
        Uri uri = null;
        if (requestCode == FLAG_CHOOSE_IMG
                && resultCode == getActivity().RESULT_OK) {
            if (data != null) {
                uri = data.getData();
                // A URI with an authority (a content URI) is resolved through the media store's
                // DATA column into a file path; a URI with an empty authority has its own path
                // used directly.
                if (!TextUtils.isEmpty(uri.getAuthority())) {
                    // 查询选择图片
                    Cursor cursor = getActivity().getContentResolver().query(uri,
                            new String[]{MediaStore.Images.Media.DATA}, null, null,
                            null);
                    // 返回 没找到选择图片
                    if (null == cursor) {
                        ToastUtils.show(getActivity(), "图片没找到");
                        return;
                    }
                    // 光标移动至开头 获取图片路径
                    int column = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                    // The path stays null when the cursor is empty or the DATA column is missing,
                    // and the user then gets the same "not found" toast as for a null cursor.
                    String path = cursor.moveToFirst() && column != -1 ? cursor.getString(column) : null;
                    cursor.close();
                    if (null == path) {
                        ToastUtils.show(getActivity(), "图片没找到");
                        return;
                    }
                    Log.i(TAG, ">>> path=" + path);
                    Intent intent = new Intent(getActivity(), CropImageActivity.class);
                    intent.putExtra("path", path);
                    startActivityForResult(intent, FLAG_MODIFY_FINISH);
                } else {
                    Log.i(TAG, "path=" + uri.getPath());
                    Intent intent = new Intent(getActivity(), CropImageActivity.class);
                    intent.putExtra("path", uri.getPath());
                    startActivityForResult(intent, FLAG_MODIFY_FINISH);
                }

            }
        } else if (requestCode == FLAG_CHOOSE_PHONE
                && resultCode == getActivity().RESULT_OK) {
            // Rebuilds the capture path from the static file name set in doGoToPhone; the result
            // intent is not used here.
            File file = new File(FILE_PIC_SCREENSHOT, localTempImageFileName);
            Intent intent = new Intent(getActivity(), CropImageActivity.class);
            intent.putExtra("path", file.getAbsolutePath());
            Log.i(TAG, ">>> 传入截图界面的path : " + file.getAbsolutePath());
            startActivityForResult(intent, FLAG_MODIFY_FINISH);
        } else if (requestCode == FLAG_MODIFY_FINISH
                && resultCode == getActivity().RESULT_OK) {
            if (data != null) {

                String path = data.getStringExtra("path");
                Log.i(TAG, ">>> 截取到的图片路径是 = " + path);
                // The cropped file is decoded and shown at once as a local preview, before the
                // upload has finished.
                Bitmap bm = BitmapFactory.decodeFile(path);
                accountHeaderIv.setImageBitmap(bm);
                mFilePic = new File(path);
                Log.i(TAG, ">>> 作为上传的File路径filePic : " + mFilePic);
                if (mFilePic != null) {
                    // Clearing first leaves the chosen file as the only entry, so uploadUserHead
                    // sends exactly one image.
                    mapparams.clear();
                    mapparams.put("imagesfileData", mFilePic);
                    uploadUserHead();
                }
            }
        }

    }

    // 上传头像
    private void uploadUserHead() {
        // Scans the parameter map. Only the "imagesfileData" key with a file that exists and is a
        // regular file yields a TypedFile and allows the upload; any other key shows a failure
        // toast. If the file is missing, nothing is sent and no toast is shown.
        boolean notEmptyParams = false;
        TypedFile typedImage = null;
        for (String key : mapparams.keySet()) {
            if ("imagesfileData".equals(key)) {
                File file = (File) mapparams.get(key);
                if (file.exists() && file.isFile()) {
                    String mimeType = "image/*";
                    typedImage = new TypedFile(mimeType, file);
                    notEmptyParams = true;
                }
            }else{
                ToastUtils.show(getActivity(), "上传头像失败");
            }
        }

        if (notEmptyParams) {
            Map<String, Object> mapparams = new HashMap<String, Object>();
            mapparams.put("sid", SharedPreferencesUtils.getSid());
            mapparams.put("userid", SharedPreferencesUtils.getUserId());
            mapparams.put("type", String.valueOf(1));

            headPortraitApi = RetrofitUtils.createApi(getActivity(),
                    ApiUtils.UHeadPortraitApi.class);
            // Sends the session id, the user id, the type value 1 and the image as a typed file;
            // the map built just above is not passed to this call.
            headPortraitApi.ask(SharedPreferencesUtils.getSid(), SharedPreferencesUtils.getUserId(), 1, typedImage, new UploadUserHead<BaseEntity<UserHead>>((BaseActivity) getActivity()));
        }
    }

    //上传头像
    class UploadUserHead<T> extends ActivityCallback<T> {

        public UploadUserHead(BaseActivity mActivity) {
            super(mActivity);
        }

        @Override
        public void onStart() {
        }

        @Override
        public void onSuccess(T result, Response response) {
            // Like BaseDataCallBack, this callback is only created with BaseEntity<UserHead>, so
            // the unchecked cast matches its single caller.
            BaseEntity<UserHead> entity = (BaseEntity<UserHead>) result;
            ToastUtils.show(getActivity(), entity.header.msg);
            if (BaseEntity.isSuccessCode(entity)
                    && BaseEntity.isNotEmptyBody(entity)) {
                UserHead userHead = entity.body;
                //更新本地用户信息中的头像地址
                String filename = userHead.filename;
                // Writing the returned file name into the stored user info makes the next onResume
                // build the avatar URL from the new image.
                UserInfo userInfo = SharedPreferencesUtils.getUserInformation();
                userInfo.userinfo.headPortraitUrl = filename;
                SharedPreferencesUtils.setUserInformation(userInfo);

                Log.i(TAG, ">>>dvu onSuccess() 上传用户头像");
                if (mFilePic != null) {
                    // The cropped file is deleted only after a successful response; after a
                    // failure it stays on disk, and mFilePic still points to it.
                    mFilePic.delete();// 上传成功后，删除上传用的图片文件
                }
            }
        }

        @Override
        public void onFinish() {
            Log.i(TAG, ">>>dvu onFinish() 上传用户头像");
        }

    }
}
