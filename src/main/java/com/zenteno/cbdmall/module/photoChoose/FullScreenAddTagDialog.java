/*
 * Builds a tabbed picker that ends in one ImageTagBean for the listener. Tab 0 shows the products
 * fragment. Tab 1 first waits for a device position through locate and then shows the places
 * fragment. Tab 2 swaps the fragment frame for a text box. Both fragments and the text box's
 * button lead into checked, which reports the choice and closes the dialog, while switchTo tracks
 * current so only one fragment in the frame is visible.
 */
package com.zenteno.cbdmall.module.photoChoose;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.zenteno.cbdmall.R;
import com.zenteno.cbdmall.Utils.ToastUtils;
import com.zenteno.cbdmall.module.photoChoose.bean.ImageTagBean;

/**
 * Picks the tag to put on a picture: a product the user bought (TagAlreadyBuyFragment, source
 * type 2), a place near the device (TagLocationFragment, source type 4), or a text of the user's
 * own (SOURCE_TYPE_CUSTOM). The choice goes to the listener and the dialog closes.
 */
public class FullScreenAddTagDialog extends PublishDialogFragment {

    /** The source type of a tag the user writes: it names no product and no place. */
    public static final int SOURCE_TYPE_CUSTOM = 1;

    public interface OnCheckedListener {
        void onChecked(ImageTagBean imageTagBean);
    }

    private OnCheckedListener onCheckedListener;
    private TagAlreadyBuyFragment products;
    private TagLocationFragment places;
    private Fragment current;
    private View flContent;
    private View llCustom;

    public void setOnCheckedListener(OnCheckedListener onCheckedListener) {
        this.onCheckedListener = onCheckedListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_add_tag, container, false);
        bindTitle(view, "添加标签");
        flContent = view.findViewById(R.id.fl_tag_content);
        llCustom = view.findViewById(R.id.ll_custom);
        final EditText etCustom = view.findViewById(R.id.et_custom);
        view.findViewById(R.id.tv_custom_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = etCustom.getText().toString().trim();
                if (TextUtils.isEmpty(name)) {
                    ToastUtils.showToast(getActivity(), "请输入标签内容");
                    return;
                }
                // The trimmed text must be non-empty: a blank or all-space entry only shows a
                // toast and keeps the dialog open.
                checked(new ImageTagBean(name, 0, 0, "", SOURCE_TYPE_CUSTOM));
            }
        });
        // New fragment instances are made each time the view is created, and each gets its select
        // listener here, before switchTo adds it to the child fragment manager.
        products = TagAlreadyBuyFragment.getInstance();
        products.setOnTagSelectListener(new TagAlreadyBuyFragment.OnTagSelectListener() {
            @Override
            public void onSelect(ImageTagBean tagBean) {
                checked(tagBean);
            }
        });
        places = TagLocationFragment.getInstance();
        places.setOnTagSelectListener(new TagLocationFragment.OnTagSelectListener() {
            @Override
            public void onSelect(ImageTagBean tagBean) {
                checked(tagBean);
            }
        });
        TabLayout tabLayout = view.findViewById(R.id.tab_layout);
        // TabLayout selects the first tab added on its own, before the listener below exists, so
        // that selection fires no callback; hence the explicit showTab(0) further down.
        tabLayout.addTab(tabLayout.newTab().setText("已购商品"));
        tabLayout.addTab(tabLayout.newTab().setText("地点"));
        tabLayout.addTab(tabLayout.newTab().setText("自定义"));
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                showTab(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            // Tapping the selected tab again does nothing, so a places tab that got no position is
            // not retried by tapping it again.
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        showTab(0);
        return view;
    }

    /** 0 bought products, 1 places (once the position is known), 2 the user's own text. */
    private void showTab(int position) {
        // Tab 2 changes only the visibility of the two containers; current and the frame's
        // fragments stay as they were.
        llCustom.setVisibility(position == 2 ? View.VISIBLE : View.GONE);
        flContent.setVisibility(position == 2 ? View.GONE : View.VISIBLE);
        if (position == 0) {
            switchTo(products);
        } else if (position == 1) {
            // The places fragment is switched in only once locate has a position; until then, or
            // if none comes, the frame keeps the fragment shown before.
            locate(new Runnable() {
                @Override
                public void run() {
                    switchTo(places);
                }
            });
        }
    }

    private void switchTo(Fragment to) {
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        // Only the current fragment needs hiding, since every other added one was hidden when it
        // stopped being current; when to is already current it is just shown again.
        if (current != null && current != to) {
            ft.hide(current);
        }
        if (to.isAdded()) {
            ft.show(to);
        } else {
            ft.add(R.id.fl_tag_content, to);
        }
        ft.commit();
        current = to;
    }

    /**
     * With no listener the choice is dropped, but the dialog still closes.
     */
    private void checked(ImageTagBean tagBean) {
        if (onCheckedListener != null) {
            onCheckedListener.onChecked(tagBean);
        }
        dismiss();
    }
}
