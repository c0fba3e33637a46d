/*
 * Lets the user replace their avatar. The dialog's album or camera action starts the first step,
 * and every step's answer comes back to onActivityResult, which tells them apart by request code
 * and starts the next step. The camera file's name is kept in a static field between the capture
 * and its result. The upload callback reaches mFilePic through the enclosing screen to delete the
 * crop. The stored profile's avatar name is what initData shows, so a successful upload changes
 * what later visits display.
 */
package com.melroria.nyjmall.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.melroria.nyjmall.R;
import com.melroria.nyjmall.base.BaseActivity;
import com.melroria.nyjmall.base.BaseEntity;
import com.melroria.nyjmall.component.view.ModifyAvatarDialog;
import com.melroria.nyjmall.entity.UserHead;
import com.melroria.nyjmall.entity.UserInfo;
import com.melroria.nyjmall.fragment.UserFragment;
import com.melroria.nyjmall.util.ActivityCallback;
import com.melroria.nyjmall.util.ApiUtils;
import com.melroria.nyjmall.util.RetrofitUtils;
import com.melroria.nyjmall.util.SharedPreferencesUtils;
import com.melroria.nyjmall.util.ToastUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import retrofit.client.Response;
import retrofit.mime.TypedFile;

/**
 * 账户--头像: shows the avatar and changes it as the user tab does: album or camera, then
 * CropImageActivity, then the upload; the returned file name is stored.
 */
public class AccountHeaderActivity extends BaseActivity {

    /**
     * Request codes that let onActivityResult tell the album pick, the camera shot and the crop
     * apart; they only need to differ from each other.
     */
    private static final int FLAG_CHOOSE_IMG = 1001;
    private static final int FLAG_CHOOSE_PHONE = 1002;
    private static final int FLAG_MODIFY_FINISH = 1003;

    /**
     * Static, as in the user tab, so the pending camera file's name survives a recreated screen.
     */
    private static String localTempImageFileName = "";

    private ImageView headerIv;
    private Button modifyBtn;
    /**
     * The cropped file being uploaded; deleted once the upload succeeds.
     */
    private File mFilePic;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_header);
        findViews();
        initData();
    }

    @Override
    protected void findViews() {
        super.findViews();
        headerIv = (ImageView) findViewById(R.id.account_header_header_iv);
        modifyBtn = (Button) findViewById(R.id.account_header_modify_btn);
        modifyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new ModifyAvatarDialog(AccountHeaderActivity.this, R.style.transparentDialog) {
                    @Override
                    public void doGoToImg() {
                        dismiss();
                        Intent intent = new Intent(Intent.ACTION_PICK);
                        intent.setType("image/*");
                        startActivityForResult(intent, FLAG_CHOOSE_IMG);
                    }

                    @Override
                    public void doGoToPhone() {
                        dismiss();
                        // Without mounted external storage nothing happens: no file is named and
                        // no camera opens.
                        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                            // The name is the current time to the second, 14 digits plus ".png",
                            // so shots a second or more apart get different files.
                            localTempImageFileName = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + ".png";
                            UserFragment.FILE_PIC_SCREENSHOT.mkdirs();
                            File f = new File(UserFragment.FILE_PIC_SCREENSHOT, localTempImageFileName);
                            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            intent.putExtra("orientation", 0);
                            // EXTRA_OUTPUT makes the camera write the full image to this file
                            // rather than return it in the result intent.
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(f));
                            try {
                                startActivityForResult(intent, FLAG_CHOOSE_PHONE);
                            } catch (ActivityNotFoundException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }.show();
            }
        });
    }

    @Override
    protected void initData() {
        super.initData();
        // The display address is the image host followed by the stored headPortraitUrl, which is
        // the file name the upload callback saves.
        UserInfo userInfo = SharedPreferencesUtils.getUserInformation();
        ImageLoader.getInstance().displayImage("http://img.store.example/" + userInfo.userinfo.headPortraitUrl, headerIv);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled album, camera or crop ends the flow here, leaving the shown avatar and the
        // stored profile as they were.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == FLAG_CHOOSE_IMG && data != null) {
            // A content URI is resolved to a file path through MediaStore, a file URI is used as is.
            Uri uri = data.getData();
            String path = uri.getPath();
            if (!TextUtils.isEmpty(uri.getAuthority())) {
                Cursor cursor = getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
                if (null == cursor) {
                    ToastUtils.show(this, "图片没找到");
                    return;
                }
                int column = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                // The path is null when the cursor has no row or no DATA column; both cases end
                // with the not-found toast.
                path = cursor.moveToFirst() && column != -1 ? cursor.getString(column) : null;
                cursor.close();
                if (null == path) {
                    ToastUtils.show(this, "图片没找到");
                    return;
                }
            }
            startCrop(path);
        } else if (requestCode == FLAG_CHOOSE_PHONE) {
            // Rebuilds the path of the camera file named in doGoToPhone; the returned intent is
            // not read, as this branch does not check data.
            startCrop(new File(UserFragment.FILE_PIC_SCREENSHOT, localTempImageFileName).getAbsolutePath());
        } else if (requestCode == FLAG_MODIFY_FINISH && data != null) {
            String path = data.getStringExtra(CropImageActivity.EXTRA_PATH);
            // The cropped image is shown at once, before the upload answers, so it stays on screen
            // even if the upload fails, until initData runs again.
            headerIv.setImageBitmap(BitmapFactory.decodeFile(path));
            mFilePic = new File(path);
            // mFilePic must be set before the call, since the callback deletes that file on
            // success.
            ApiUtils.UHeadPortraitApi headPortraitApi = RetrofitUtils.createApi(this, ApiUtils.UHeadPortraitApi.class);
            headPortraitApi.ask(SharedPreferencesUtils.getSid(), SharedPreferencesUtils.getUserId(), 1,
                    new TypedFile("image/*", mFilePic), new UploadUserHead<BaseEntity<UserHead>>(this));
        }
    }

    /**
     * Hands the chosen image's path to CropImageActivity; its answer comes back under
     * FLAG_MODIFY_FINISH with the cropped file's path.
     */
    private void startCrop(String path) {
        Intent intent = new Intent(this, CropImageActivity.class);
        intent.putExtra(CropImageActivity.EXTRA_PATH, path);
        startActivityForResult(intent, FLAG_MODIFY_FINISH);
    }

    /**
     * On success the returned file name becomes the stored avatar path and the cropped file is
     * deleted.
     */
    class UploadUserHead<T> extends ActivityCallback<T> {

        public UploadUserHead(BaseActivity activity) {
            super(activity);
        }

        @Override
        public void onStart() {
        }

        @Override
        public void onSuccess(T result, Response response) {
            BaseEntity<UserHead> entity = (BaseEntity<UserHead>) result;
            ToastUtils.show(getActivity(), entity.header.msg);
            if (BaseEntity.isSuccessCode(entity) && BaseEntity.isNotEmptyBody(entity)) {
                UserInfo userInfo = SharedPreferencesUtils.getUserInformation();
                // The stored user is read, changed and written back whole, so the other profile
                // fields keep their stored values.
                userInfo.userinfo.headPortraitUrl = entity.body.filename;
                SharedPreferencesUtils.setUserInformation(userInfo);
                // The profile keeps only the server's file name, so the local crop is no longer
                // needed.
                mFilePic.delete();
            }
        }

        @Override
        public void onFinish() {
        }
    }
}
