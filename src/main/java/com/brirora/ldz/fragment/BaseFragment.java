/*
 * Base class for the statistics fragments: subclasses supply a layout id and finish their setup in
 * afterCreate.
 */
package com.brirora.ldz.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * 统计页的基类: 加载 getLayoutId() 的布局到 mRootView, 然后调用 afterCreate.
 */
public abstract class BaseFragment extends Fragment {

    protected View mRootView;

    protected abstract int getLayoutId();

    protected abstract void afterCreate(Bundle savedInstanceState);

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with attachToRoot false, because the fragment manager adds the returned view to
        // the container itself.
        mRootView = inflater.inflate(getLayoutId(), container, false);
        // Called after mRootView is set, so subclasses can find their views through it.
        afterCreate(savedInstanceState);
        return mRootView;
    }
}
