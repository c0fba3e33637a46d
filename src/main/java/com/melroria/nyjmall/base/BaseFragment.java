/*
 * Base for fragments: views are looked up in globalView, and image options are shared with the
 * activities.
 */
package com.melroria.nyjmall.base;

import android.support.v4.app.Fragment;
import android.view.View;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

/**
 * Subclasses inflate globalView in onCreateView and call initData themselves.
 */
public class BaseFragment extends Fragment {

    protected View globalView;

    protected DisplayImageOptions displayImageOptions = BaseActivity.DISPLAY_IMAGE_OPTIONS;

    /**
     * Searches globalView, which is set before getView is.
     */
    public View findViewById(int id) {
        // Throws a NullPointerException if called before onCreateView sets globalView.
        return globalView.findViewById(id);
    }

    protected void initData() {
    }
}
