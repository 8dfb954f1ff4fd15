/*
 * Runs the same setup as BaseActivity but tied to the view's lifetime. Everything happens in
 * onCreateView, and the EventBus registration is dropped in onDestroyView, so a fragment whose
 * view is recreated registers again each time.
 */
package com.zenteno.cbdmall.base;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.simple.eventbus.EventBus;

import butterknife.ButterKnife;

/**
 * Base of the app's fragments: inflate bindLayout, bind, initView, doBusiness, then fetchData;
 * registered on the EventBus while its view lives.
 */
public abstract class BaseFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot false, because the fragment manager adds the returned view to the container
        // itself.
        View view = inflater.inflate(bindLayout(), container, false);
        ButterKnife.bind(this, view);
        initView(view);
        doBusiness(getActivity());
        EventBus.getDefault().register(this);
        // fetchData runs last, after the views are bound, initView has run and the fragment is
        // registered.
        fetchData();
        return view;
    }

    public abstract int bindLayout();

    public void initView(View view) {
    }

    public abstract void doBusiness(Context context);

    public abstract void fetchData();

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }
}
