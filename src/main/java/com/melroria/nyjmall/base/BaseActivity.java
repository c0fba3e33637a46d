/*
 * Shares one title-bar wiring and one set of image display options among the screens. Overrides of
 * findViews call super first so that mIvBack, mIvCustom and mTvTitle are set before the subclass's
 * own lookups. initData is empty here, so calling super there only keeps the chain.
 */
package com.melroria.nyjmall.base;

import android.graphics.Bitmap;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melroria.nyjmall.R;
import com.melroria.nyjmall.component.view.TitleView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

/**
 * Subclasses call findViews and initData themselves, after setContentView.
 */
public class BaseActivity extends FragmentActivity {

    /**
     * Stay null when the layout has no title bar, so subclasses must check before using them.
     */
    protected ImageView mIvBack, mIvCustom;
    protected TextView mTvTitle;

    /**
     * How the screens show images: the default picture while loading, for an empty address and on
     * failure. BaseFragment uses it too.
     */
    static final DisplayImageOptions DISPLAY_IMAGE_OPTIONS = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.ic_default_show)
            .showImageForEmptyUri(R.drawable.ic_default_show)
            .showImageOnFail(R.drawable.ic_default_show)
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .considerExifParams(true)
            .bitmapConfig(Bitmap.Config.RGB_565).build();

    /**
     * Defaults to the shared options; a subclass may assign its own.
     */
    protected DisplayImageOptions displayImageOptions = DISPLAY_IMAGE_OPTIONS;

    /**
     * Takes back, custom button and title from the layout's title bar, where it has one; back
     * closes the screen.
     */
    protected void findViews() {
        TitleView titleView = (TitleView) findViewById(R.id.layout_title);
        if (titleView != null) {
            mIvBack = (ImageView) titleView.getChild(TitleView.VIEW_BACK);
            mIvCustom = (ImageView) titleView.getChild(TitleView.VIEW_CUSTOM);
            mTvTitle = (TextView) titleView.getChild(TitleView.VIEW_TITLE);
            mIvBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
    }

    protected void initData() {
    }
}
