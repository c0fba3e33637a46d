package com.melroria.nyjmall.base;

import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
import android.view.View;

import com.melroria.nyjmall.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

/**
 * Subclasses inflate globalView in onCreateView and call initData themselves.
 */
public class BaseFragment extends Fragment {

    protected View globalView;

    protected DisplayImageOptions displayImageOptions = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.ic_default_show)
            .showImageForEmptyUri(R.drawable.ic_default_show)
            .showImageOnFail(R.drawable.ic_default_show)
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .considerExifParams(true)
            .bitmapConfig(Bitmap.Config.RGB_565).build();

    /**
     * Searches globalView, which is set before getView is.
     */
    public View findViewById(int id) {
        return globalView.findViewById(id);
    }

    protected void initData() {
    }
}
