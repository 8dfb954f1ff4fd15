package com.zenteno.cbdmall.module.photoChoose;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.zenteno.cbdmall.R;
import com.zenteno.cbdmall.Utils.LocationUtils;
import com.zenteno.cbdmall.Utils.SPTools;

/**
 * A full-screen picker of the publishing screens: a title bar whose back arrow closes it, over
 * its content; show(fm) opens it.
 */
abstract class PublishDialogFragment extends DialogFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.PublishFullScreenDialog);
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog() == null ? null : getDialog().getWindow();
        if (window != null) {
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }

    public void show(FragmentManager manager) {
        show(manager, getClass().getSimpleName());
    }

    /** Sets the title bar (publish_title_bar) of the dialog's view: its title, back closes. */
    protected void bindTitle(View view, String title) {
        ((TextView) view.findViewById(R.id.tv_title)).setText(title);
        view.findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * Asks for the device's position, keeps it as "latitude"/"longitude" (where the place list
     * reads it) and then runs next; without a position (no permission, no provider) next does not
     * run and LocationUtils says why.
     */
    protected void locate(final Runnable next) {
        final Context app = getActivity().getApplicationContext();
        LocationUtils.getInstance(getActivity()).getLngAndLat(new LocationUtils.OnLocationResultListener() {
            @Override
            public void onLocationResult(Location location) {
                SPTools.putFloat(app, "latitude", (float) location.getLatitude());
                SPTools.putFloat(app, "longitude", (float) location.getLongitude());
                if (isAdded()) {
                    next.run();
                }
            }

            @Override
            public void OnLocationChange(Location location) {
            }
        });
    }
}
