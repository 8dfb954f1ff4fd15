/*
 * Gives every screen one start-up sequence in onCreate and pairs the EventBus registration with
 * its removal in onDestroy. Subclasses supply only the layout id and doBusiness; initView may be
 * left empty.
 */
package com.zenteno.cbdmall.base;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import org.simple.eventbus.EventBus;

import butterknife.ButterKnife;

/**
 * Base of the app's screens: bindLayout (before setContentView), ButterKnife binding, initView,
 * then doBusiness; the screen is registered on the EventBus while it lives.
 */
public abstract class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int layout = bindLayout();
        View contentView = getLayoutInflater().inflate(layout, null);
        setContentView(contentView);
        // Binding must follow setContentView, because ButterKnife looks up the annotated views in
        // the view tree that was just set.
        ButterKnife.bind(this);
        initView(contentView);
        doBusiness(this);
        // Registration comes last, so non-sticky events posted during setup do not reach this
        // screen.
        EventBus.getDefault().register(this);
    }

    public abstract int bindLayout();

    public void initView(View contentView) {
    }

    public abstract void doBusiness(Context context);

    public BaseActivity getActivity() {
        return this;
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
