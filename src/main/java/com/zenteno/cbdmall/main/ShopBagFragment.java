/*
 * onCreateView binds the five views and the sign-in button. onResume and onHiddenChanged both call
 * featchBag, guarded so a hidden fragment does not load. featchBag toggles the sign-in prompt from
 * UserInfo, then posts CartFilter and hands DATA to showBag, which rebuilds the rows and sums
 * price times quantity. Each load replaces every row, so repeated loads do not pile up duplicates.
 */
package com.zenteno.cbdmall.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dyhdyh.widget.loading.dialog.LoadingDialog;
import com.zenteno.cbdmall.R;
import com.zenteno.cbdmall.Utils.GlideApp;
import com.zenteno.cbdmall.Utils.HttpClient;
import com.zenteno.cbdmall.Utils.MallUtil;
import com.zenteno.cbdmall.Utils.ToastUtils;
import com.zenteno.cbdmall.Utils.UserInfo;
import com.zenteno.cbdmall.login.TFLoginActivity;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The shopping bag tab: what the signed-in user put in the bag (CartFilter), one row each with
 * image, name, spec, price and count, and the total at the bottom. Signed out it offers sign-in.
 * Shown again (hide/show does not resume a fragment) or resumed, it loads the bag again.
 */
public class ShopBagFragment extends Fragment {

    private View loginWrap, emptyView, bottomView;
    private LinearLayout listView;
    private TextView totalView;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_shop_bag, container, false);
        loginWrap = view.findViewById(R.id.shop_bag_login_wrap);
        emptyView = view.findViewById(R.id.shop_bag_empty);
        bottomView = view.findViewById(R.id.shop_bag_bottom);
        listView = view.findViewById(R.id.shop_bag_list);
        totalView = view.findViewById(R.id.shop_bag_total);
        view.findViewById(R.id.shop_bag_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), TFLoginActivity.class));
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A fragment hidden by the activity still resumes with it. The isHidden check keeps a
        // background tab from loading, and onHiddenChanged loads it once it is shown.
        if (!isHidden()) {
            featchBag();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            featchBag();
        }
    }

    private void featchBag() {
        // Signed out, the prompt is shown, and old rows, the empty view and the total bar are
        // cleared, so no bag from an earlier sign-in stays on screen.
        boolean login = UserInfo.instance().isLogin();
        loginWrap.setVisibility(login ? View.GONE : View.VISIBLE);
        if (!login) {
            listView.removeAllViews();
            emptyView.setVisibility(View.GONE);
            bottomView.setVisibility(View.GONE);
            return;
        }
        LoadingDialog.make(getActivity()).show();
        HttpClient.getInstance(getActivity()).requestAsynPost("CartFilter", null, new HttpClient.ReqCallBack() {
            @Override
            public void onReqSuccess(String result) {
                LoadingDialog.cancel();
                // The response can arrive after the fragment is detached. getActivity is then
                // null, the result is dropped and the rows stay as they were.
                if (getActivity() == null) {
                    return;
                }
                try {
                    JSONObject obj = new JSONObject(result);
                    // getInt throws on a missing CODE, which the catch below only logs.
                    if (obj.getInt("CODE") != 200) {
                        String error = obj.optString("ERROR");
                        ToastUtils.showToast(getActivity(), TextUtils.isEmpty(error) ? getString(R.string.net_error) : error);
                        return;
                    }
                    showBag(obj.getJSONArray("DATA"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onReqFailed(String errorMsg) {
                LoadingDialog.cancel();
                ToastUtils.showToast(getActivity(), errorMsg);
            }
        });
    }

    private void showBag(JSONArray rows) {
        // Old rows are removed first so each load shows exactly the rows in DATA.
        listView.removeAllViews();
        double total = 0;
        int count = 0;
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = rows.optJSONObject(i);
            View item = LayoutInflater.from(getActivity()).inflate(R.layout.shop_bag_item, listView, false);
            ((TextView) item.findViewById(R.id.shop_bag_item_name)).setText(row.optString("NAME"));
            ((TextView) item.findViewById(R.id.shop_bag_item_spec)).setText(row.optString("SPEC"));
            ((TextView) item.findViewById(R.id.shop_bag_item_price)).setText("¥" + MallUtil.doubleToString(row.optDouble("PRICE", 0)));
            ((TextView) item.findViewById(R.id.shop_bag_item_count)).setText("×" + row.optInt("QTY"));
            ImageView imageView = item.findViewById(R.id.shop_bag_item_img);
            // The placeholder shows until the COVER image loads; GlideApp.with(this) ties the load
            // to this fragment's lifecycle.
            GlideApp.with(this).load(row.optString("COVER")).placeholder(getResources().getDrawable(R.drawable.placehold_main)).into(imageView);
            listView.addView(item);
            // A missing PRICE counts as 0, and a missing QTY as 0. For rows 12.5 × 2 and 3 × 1,
            // total becomes 28.0 and count becomes 3.
            total += row.optDouble("PRICE", 0) * row.optInt("QTY");
            count += row.optInt("QTY");
        }
        // With zero rows, the empty view replaces the bottom bar, though the total text is still
        // set, to 0.
        emptyView.setVisibility(rows.length() == 0 ? View.VISIBLE : View.GONE);
        bottomView.setVisibility(rows.length() == 0 ? View.GONE : View.VISIBLE);
        totalView.setText("合计：¥" + MallUtil.doubleToString(total) + "（共" + count + "件）");
    }
}
