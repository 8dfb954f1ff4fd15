/*
 * Builds the home tab's layout, makes the search bar open SearchActivity with a slide transition,
 * and keeps one TemplateView that it asks to load the "HOME" template. onStart and onHiddenChanged
 * make the same guarded call, so the first visible start loads, and a later start or show retries
 * only while isLoaded() is still false.
 */
package com.zenteno.cbdmall.main.mainfragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenteno.cbdmall.R;
import com.zenteno.cbdmall.Utils.MallUtil;
import com.zenteno.cbdmall.attach.SearchActivity;
import com.zenteno.cbdmall.main.tf.TemplateView;

/**
 * The home tab: a search bar over the sections of the "HOME" template. It loads when first
 * started, and again when shown while it still has no sections (a failed load).
 */
public class MainFragment extends Fragment {

    private TemplateView templateView;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main, container, false);
        TextView holder = view.findViewById(R.id.main_search_holder);
        holder.setText(MallUtil.getSearchHold(getActivity()));
        view.findViewById(R.id.main_search_bar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), SearchActivity.class));
                // Runs after startActivity so that the search screen slides in from the right and
                // this one slides out to the left.
                getActivity().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
            }
        });
        // templateView is set only here, so onStart and onHiddenChanged rely on onCreateView
        // having run before them.
        templateView = view.findViewById(R.id.main_template_view);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // A hidden fragment skips the load here and onHiddenChanged picks it up once shown.
        // isLoaded stays false until sections exist, so an empty or failed load is tried again on
        // the next start.
        if (!isHidden() && !templateView.isLoaded()) {
            templateView.loadTemplate("HOME");
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden && !templateView.isLoaded()) {
            templateView.loadTemplate("HOME");
        }
    }
}
