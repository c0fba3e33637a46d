/*
 * Cuts the largest centred square out of an image and saves it. initData decodes the file named by
 * the "path" extra and crops it into cropBitmap. The confirm button's saveCrop writes that bitmap
 * to a new PNG in the app's cache directory. The caller receives the new file's path under the
 * same extra key, so AccountHeaderActivity uses EXTRA_PATH for both request and answer.
 */
package com.melroria.nyjmall.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.melroria.nyjmall.R;
import com.melroria.nyjmall.base.BaseActivity;
import com.melroria.nyjmall.util.ToastUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 裁剪头像: shows the largest centred square of the image at extra "path". Confirm writes it to a
 * PNG file and returns that file's path in "path" with RESULT_OK; back returns RESULT_CANCELED.
 */
public class CropImageActivity extends BaseActivity {

    public static final String EXTRA_PATH = "path";

    private ImageView cropIv;
    private Button confirmBtn;
    /**
     * Set in initData; when decoding fails the screen finishes during onCreate instead.
     */
    private Bitmap cropBitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop_image);
        findViews();
        initData();
    }

    @Override
    protected void findViews() {
        super.findViews();
        cropIv = (ImageView) findViewById(R.id.crop_image_iv);
        confirmBtn = (Button) findViewById(R.id.crop_image_confirm_btn);
        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveCrop();
            }
        });
    }

    @Override
    protected void initData() {
        super.initData();
        Bitmap bitmap = BitmapFactory.decodeFile(getIntent().getStringExtra(EXTRA_PATH));
        if (bitmap == null) {
            ToastUtils.show(this, "图片没找到");
            finish();
            return;
        }
        // For a 400×300 image the side is 300 and the offsets are (400-300)/2 = 50 and 0, so
        // columns 50 to 349 are kept.
        int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
        cropBitmap = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - side) / 2, (bitmap.getHeight() - side) / 2, side, side);
        cropIv.setImageBitmap(cropBitmap);
    }

    private void saveCrop() {
        // The time in milliseconds in the name gives each save its own file.
        File file = new File(getCacheDir(), "crop_" + System.currentTimeMillis() + ".png");
        try {
            FileOutputStream out = new FileOutputStream(file);
            // PNG is lossless, so the quality value of 100 is ignored.
            cropBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
        } catch (IOException e) {
            ToastUtils.show(this, "保存图片失败");
            return;
        }
        Intent intent = new Intent();
        intent.putExtra(EXTRA_PATH, file.getAbsolutePath());
        setResult(RESULT_OK, intent);
        finish();
    }
}
