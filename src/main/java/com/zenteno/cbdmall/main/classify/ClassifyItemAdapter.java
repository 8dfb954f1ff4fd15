/*
 * Fills a grid of product cells from a list of ShopItemInfo, reusing row views through a holder
 * kept in each view's tag. For each position getView binds the holder to an item: it loads the
 * cover, picks a presale, seckill or sale price, shows an estimated rebate and the store toggle
 * only when the user has a shop id, and rebuilds the tag chips. Tapping the toggle posts the
 * item's id to the server and, on a 200 reply, flips the item's in-store flag and its icon.
 * setArrayList swaps the list and redraws.
 */
package com.zenteno.cbdmall.main.classify;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.dyhdyh.widget.loading.dialog.LoadingDialog;
import com.zenteno.cbdmall.R;
import com.zenteno.cbdmall.Utils.GlideApp;
import com.zenteno.cbdmall.Utils.HttpClient;
import com.zenteno.cbdmall.Utils.MallUtil;
import com.zenteno.cbdmall.Utils.ToastUtils;
import com.zenteno.cbdmall.Utils.UserInfo;
import com.zenteno.cbdmall.product.ShopItemInfo;
import com.zenteno.cbdmall.store.TFTagInfo;

import java.util.ArrayList;

import org.json.JSONObject;

public class ClassifyItemAdapter extends BaseAdapter {

    ArrayList<ShopItemInfo> arrayList;

    Context context;

    LayoutInflater inflater;

    /**
     * The list is kept by reference, so changes to it show only after notifyDataSetChanged or
     * setArrayList.
     */
    public ClassifyItemAdapter(Context context,ArrayList<ShopItemInfo> arrayList){
        this.context=context;
        this.arrayList=arrayList;
        inflater=LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return arrayList.size();
    }

    @Override
    public Object getItem(int i) {
        return arrayList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so ids are not stable when the list changes.
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup parent) {

        ClassifyListItemHold hold;
        // A new row is inflated only when there is no view to recycle; otherwise the holder stored
        // in the tag is reused, so everything a previous item set on it must be reset in
        // updateInfo.
        if(convertView==null){
            convertView=inflater.inflate(R.layout.classify_list_grid_item, parent,false);

            hold=new ClassifyListItemHold(convertView);

            convertView.setTag(hold);

        }
        else
            hold=(ClassifyListItemHold)convertView.getTag();

        hold.updateInfo(arrayList.get(i));

        return convertView;
    }

    /**
     * Caches a row's child views and the item it currently shows; one holder lives as long as its
     * row view and is rebound to many items.
     */
    class ClassifyListItemHold{
        FrameLayout  wrapLayout;

        ImageView imgView,imageAdd;

        TextView describeView,nameField,priceField,preSaleField;

        LinearLayout tagWrap;

        private TextView proBouns;

        private ShopItemInfo itemInfo;

        public ClassifyListItemHold(View view){
            wrapLayout=(FrameLayout)view.findViewById(R.id.classify_item_img_wrap);
            LinearLayout.LayoutParams wrapLayoutParams=(LinearLayout.LayoutParams)wrapLayout.getLayoutParams();
            // Makes the image area square at half the screen width, less a 15 px gutter; for
            // example a 1080 px wide screen gives (1080 - 15) / 2 = 532 px.
            int width=(context.getResources().getDisplayMetrics().widthPixels-15)/2;
            wrapLayoutParams.height=width;
            wrapLayout.setLayoutParams(wrapLayoutParams);

            imgView=(ImageView)view.findViewById(R.id.classify_list_item_img);

            imageAdd=(ImageView)view.findViewById(R.id.iv_add_to_shop);

            describeView=(TextView)view.findViewById(R.id.classify_list_item_describe);

            nameField=(TextView)view.findViewById(R.id.classify_list_item_name);
            priceField=(TextView)view.findViewById(R.id.classify_list_item_price);

            tagWrap=(LinearLayout) view.findViewById(R.id.classify_item_tag_wrap);

            proBouns = (TextView) view.findViewById(R.id.tv_pro_bouns);

            imageAdd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    addMemberShare();
                }
            });
        }

        /**
         * Rebinds every field of the cell, because the holder may still carry views and state from
         * a different product.
         */
        public void updateInfo(final ShopItemInfo itemInfo){
            this.itemInfo=itemInfo;
            GlideApp.with(context).load(itemInfo.getCover())
                    .override(imgView.getWidth(),imgView.getHeight())
                    .into(imgView);
            nameField.setText(itemInfo.getName());

            String priceStr;

            // The presale label is created lazily and added on top of the image; since the holder
            // is reused, it must also be removed and cleared when the new item has no presale
            // info, or it would stay on a normal product.
            if(itemInfo.getPresaleInfo()!=null){
                if(preSaleField==null){
                    preSaleField=new TextView(context);

                    preSaleField.setBackgroundColor(context.getResources().getColor(R.color.banner_red));
                    preSaleField.setAlpha(0.6f);
                    preSaleField.setTextSize(13);
                    preSaleField.setTextColor(Color.WHITE);
                    preSaleField.setGravity(Gravity.CENTER);
                    preSaleField.setText("预售中");

                    FrameLayout.LayoutParams params=new FrameLayout.LayoutParams(
                            FrameLayout.LayoutParams.MATCH_PARENT, (int) (MallUtil.screenDensity(context) * 30));
                    params.gravity=Gravity.BOTTOM;

                    wrapLayout.addView(preSaleField,params);
                }

                priceStr=MallUtil.doubleToString(itemInfo.getPresaleInfo().getPresalePrice());
            }
            else{
                if(preSaleField!=null){
                    wrapLayout.removeView(preSaleField);
                    preSaleField=null;
                }

                // A seckill item shows its seckill price; any other non-presale item shows its
                // sale price.
                if(itemInfo.isSeckill())
                    priceStr="¥"+MallUtil.doubleToString(itemInfo.getSeckillPrice());
                else
                    priceStr="¥"+MallUtil.doubleToString(itemInfo.getSalePrice());
            }

            priceField.setText(priceStr);

            // The rebate line appears only for users with a shop id and items with a gift rule;
            // otherwise it is hidden so a recycled cell does not keep an old value.
            if (UserInfo.instance().getShopId() > 0 && itemInfo.getGIFT_RULE() != null) {
                double ratio = itemInfo.getGIFT_RULE().getDISTRIBUTION_REBATE_RATE();
                // The margin is sale price minus minimum price, clamped at zero; with sale 120,
                // minimum 100 and rate 15, the estimate is 15 * 20 / 100 = 3.
                double money = itemInfo.getSalePrice() - itemInfo.getMiniPrice();
                if (money < 0)
                    money = 0;

                String bouns;
                bouns = "预估收益" + MallUtil.doubleToString(ratio * money / 100);

                proBouns.setText(bouns);
                proBouns.setVisibility(View.VISIBLE);
            } else
                proBouns.setVisibility(View.GONE);

            describeView.setText(itemInfo.getDescribe());

            loadTagView(tagWrap,itemInfo);

            // The store toggle shows only for users with a shop id; its icon is checked when
            // IN_MEMBER_STORE is 1 and unchecked otherwise.
            if (UserInfo.instance().getShopId() > 0) {
                imageAdd.setVisibility(View.VISIBLE);
                GlideApp.with(context)
                        .load(itemInfo.getIN_MEMBER_STORE() == 1 ? R.drawable.point_check : R.drawable.point_uncheck)
                        .into(imageAdd);
            }
            else
                imageAdd.setVisibility(View.GONE);
        }

        /**
         * Posts the shop id and product id to the MembershopProdAdd endpoint and, on a 200 reply,
         * flips the in-store flag from 1 to 0 or from anything else to 1.
         */
        private void addMemberShare() {
            // The reply toggles the product that was sent, even if the cell is rebound meanwhile.
            final ShopItemInfo sentInfo = itemInfo;
            LoadingDialog.make(context).show();

            try {
                JSONObject params = new JSONObject();
                params.put("MEMBER_SELLER_ID", UserInfo.instance().getShopId());
                params.put("PRODUCT_CLS_ID", sentInfo.getId());
                // The request body is built before sending; a JSONException from put lands in the
                // catch below and no request is made.
                Log.e("MembershopProdAdd p", params.toString());
                HttpClient.getInstance(context).requestAsynPost("MembershopProdAdd", params, new HttpClient.ReqCallBack() {
                    @Override
                    public void onReqSuccess(String result) {
                        // The loading dialog shown before the request is dismissed on both success
                        // and failure.
                        LoadingDialog.make(context).cancelDialog();
                        Log.e("MembershopProdAdd s=", result);
                        com.alibaba.fastjson.JSONObject jsonObject = JSON.parseObject(result);
                        // Only a CODE of "200" counts as success; any other reply leaves the flag
                        // and icon as they were, with no message to the user.
                        if (jsonObject.getString("CODE").equals(String.valueOf(200))) {

                            // toggle the item's membership in the member store
                            int shareFlag = (sentInfo.getIN_MEMBER_STORE() == 1) ? 0 : 1;
                            int shareIcon = (shareFlag == 1) ? R.drawable.point_check : R.drawable.point_uncheck;
                            // The icon is changed only if this holder still shows the same
                            // product, so a reply for a recycled cell does not mark a different
                            // product.
                            if (itemInfo == sentInfo) GlideApp.with(context).load(shareIcon).into(imageAdd);
                            sentInfo.setIN_MEMBER_STORE(shareFlag);
                        }
                    }

                    @Override
                    public void onReqFailed(String errorMsg) {
                        // On failure the flag stays unchanged and the error text is shown as a
                        // toast.
                        LoadingDialog.make(context).cancelDialog();
                        Log.e("MembershopProdAdd e=", errorMsg);
                        ToastUtils.showToast(context, errorMsg);
                    }
                });

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds one chip per tag of the item, each with a red outline, 12 sp text, half-margin side
     * padding and a 10 dp end margin.
     */
    private void loadTagView(LinearLayout warp, ShopItemInfo itemInfo){
        // Clears old chips first, since the tag row belongs to a recycled cell and would otherwise
        // keep the previous item's tags.
        warp.removeAllViews();

        int endMargin=MallUtil.dp2px(context,10);

        for(int i=0;i<itemInfo.getTagArr().size();i++){
            TextView view=new TextView(context);
            view.setTextColor(context.getResources().getColor(R.color.banner_red));
            view.setTextSize(12);
            view.setGravity(Gravity.CENTER);
            view.setBackground(context.getResources().getDrawable(R.drawable.corner_red_line_2));
            int sidePadding=endMargin/2;
            view.setPadding(sidePadding,0,sidePadding,0);

            LinearLayout.LayoutParams layoutParams=new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.setMarginEnd(endMargin);

            warp.addView(view,layoutParams);

            TFTagInfo tagInfo= itemInfo.getTagArr().get(i);
            view.setText(tagInfo.getName());
            // Each chip keeps its TFTagInfo as its tag, so click handling can read the tag from
            // the view.
            view.setTag(tagInfo);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            });
        }
    }

    /**
     * Replaces the backing list and asks the grid to redraw every visible cell.
     */
    public void setArrayList(ArrayList<ShopItemInfo> arrayList) {
        this.arrayList = arrayList;
        notifyDataSetChanged();
    }
}
