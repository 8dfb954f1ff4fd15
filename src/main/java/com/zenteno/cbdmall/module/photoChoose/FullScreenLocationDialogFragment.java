/*
 * Looks up the device position first and only then adds a TagLocationFragment into fl_places, so
 * the list appears only if a position arrives. Choosing a place reports its name. The no-location
 * button reports an empty string and works even while no list is shown. Either way checked closes
 * the dialog.
 */
package com.zenteno.cbdmall.module.photoChoose;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenteno.cbdmall.R;
import com.zenteno.cbdmall.module.photoChoose.bean.ImageTagBean;

/**
 * Picks where a note was made: the places near the device (TagLocationFragment); "不显示位置"
 * hands back "".
 */
public class FullScreenLocationDialogFragment extends PublishDialogFragment {

    public interface OnCheckedListener {
        void onChecked(String location);
    }

    private OnCheckedListener onCheckedListener;

    public void setOnCheckedListener(OnCheckedListener onCheckedListener) {
        this.onCheckedListener = onCheckedListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_location, container, false);
        bindTitle(view, "所在位置");
        view.findViewById(R.id.tv_no_location).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checked("");
            }
        });
        // locate runs this only while the dialog is still added, so the child transaction is not
        // committed on a detached fragment.
        locate(new Runnable() {
            @Override
            public void run() {
                TagLocationFragment places = TagLocationFragment.getInstance();
                places.setOnTagSelectListener(new TagLocationFragment.OnTagSelectListener() {
                    @Override
                    public void onSelect(ImageTagBean tagBean) {
                        checked(tagBean.getName());
                    }
                });
                getChildFragmentManager().beginTransaction().add(R.id.fl_places, places).commit();
            }
        });
        return view;
    }

    /**
     * With no listener the choice is dropped, but the dialog still closes.
     */
    private void checked(String location) {
        if (onCheckedListener != null) {
            onCheckedListener.onChecked(location);
        }
        dismiss();
    }
}
