/*
 * Base fragment. onCreateView inflates the subclass layout into rootView and then runs initView
 * and initWidgetActions, so subclasses look up their views through rootView. fetchData runs on
 * each resume.
 */
package com.welledor.doctor;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

/**
 * Fragment基类：加载布局后依次 initView、initWidgetActions，可见时 fetchData
 */
public abstract class LazyFrament extends Fragment {

    protected View rootView;
    protected Context mContext;

    protected abstract int getLayoutId();

    protected void initView(Bundle savedInstanceState) {
    }

    protected void initWidgetActions() {
    }

    public void fetchData() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        mContext = getActivity();
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(getLayoutId(), container, false);
        initView(savedInstanceState);
        initWidgetActions();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume rather than once, so coming back to the fragment reloads its data.
        fetchData();
    }
}
