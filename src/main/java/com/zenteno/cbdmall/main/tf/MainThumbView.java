/*
 * Shows a product gallery: a scrolling column of square thumbnails on the left and, on the right,
 * a large image above the name, price and a buy button. It is filled once from one of two sources,
 * a TFTemplateInfo through setTemplateInfo or a MainModel through setMainModel. Whichever of the
 * two is non-null decides how thumbnail taps and the buy button behave. A thumbnail tap swaps the
 * large image, and for model data also the texts. The buy button reports a product id through
 * OnMainThumbListener, and all images load through GlideApp with a placeholder.
 */
package com.zenteno.cbdmall.main.tf;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenteno.cbdmall.R;
import com.zenteno.cbdmall.Utils.GMallScroll;
import com.zenteno.cbdmall.Utils.GlideApp;
import com.zenteno.cbdmall.Utils.MallUtil;
import com.zenteno.cbdmall.main.MainModel;

import java.util.HashMap;

import org.json.JSONObject;

public class MainThumbView extends LinearLayout {

    private Context context;

    /**
     * The branches test templateInfo first, so it selects the template path in thumbViewClick and
     * buyProductAction; mainModel is used only when it is null.
     */
    private TFTemplateInfo templateInfo;
    private MainModel mainModel;

    private LinearLayout leftView,rightView;
    /**
     * The large image, created by loadBigImgView and reloaded by thumbViewClick.
     */
    private ImageView orginImage;
    private TextView nameView, priceView, countView;

    /**
     * density is the screen density cut to an int (2.75 becomes 2) and serves as a dp multiplier;
     * itemWidth is the thumbnail side in pixels.
     */
    private int density,itemWidth;
    /**
     * chooseTag is the index of the product shown large; it starts at 0 to match the first item.
     * clsId is the id read from the template's button parameters.
     */
    private int chooseTag,clsId;

    private OnMainThumbListener listener;

    public MainThumbView(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public MainThumbView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }


    private void initView() {

        setBackgroundColor(getResources().getColor(R.color.viewBg));
        setOrientation(LinearLayout.VERTICAL);

        density = (int) MallUtil.screenDensity(context);
        int screenW = MallUtil.screenWidth(context);

        LinearLayout horView = new LinearLayout(context);
        horView.setOrientation(LinearLayout.HORIZONTAL);
        horView.setBackgroundColor(Color.WHITE);
        LayoutParams horParams = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
        horParams.setMargins(0,10*density,0,10*density);
        addView(horView,horParams);

        // Takes 30dp of margins off the screen width and splits the rest into five columns. With a
        // 1080px screen and density 3, (1080 - 90) / 5 = 198, so the thumbnail column is 198 wide
        // and the right side 4 × 198 = 792. Adding 10dp on each side of the column and 10dp to the
        // right of the right side (90px) fills the 1080.
        itemWidth = (screenW - 30*density)/5;
        GMallScroll leftScroll = new GMallScroll(context);
        leftScroll.setBackgroundColor(Color.WHITE);
        LayoutParams lefSrcollParams = new LayoutParams(itemWidth,LayoutParams.MATCH_PARENT);
        lefSrcollParams.setMargins(10*density,0,10*density,0);
        horView.addView(leftScroll,lefSrcollParams);

        leftView = new LinearLayout(context);
        leftView.setBackgroundColor(Color.WHITE);
        leftView.setOrientation(LinearLayout.VERTICAL);
        leftView.setPadding(0,5*density,0,5*density);
        LayoutParams leftParams = new LayoutParams(itemWidth,LayoutParams.WRAP_CONTENT);
        leftScroll.addView(leftView,leftParams);

        rightView = new LinearLayout(context);
        rightView.setBackgroundColor(Color.WHITE);
        rightView.setOrientation(LinearLayout.VERTICAL);
        LayoutParams rightParams = new LayoutParams(itemWidth * 4,LayoutParams.WRAP_CONTENT);
        rightParams.setMargins(0,0,density*10,0);
        horView.addView(rightView,rightParams);
    }

    public void setTemplateInfo(TFTemplateInfo info) {
        // Only the first call takes effect; later calls return without rebuilding.
        if (templateInfo != null) {
            return;
        }
        templateInfo = info;

        for (int i = 0; i < info.getItemArr().size(); i++) {
            ImageView thumbImage = new ImageView(context);
            thumbImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
            thumbImage.setBackgroundColor(Color.WHITE);
            // The tag carries the item index, so the shared click path knows which item was
            // tapped.
            thumbImage.setTag(i);
            LayoutParams thumbParam = new LayoutParams(itemWidth,itemWidth);
            thumbParam.setMargins(0,0,0,density * 15);
            leftView.addView(thumbImage,thumbParam);
            thumbImage.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    thumbViewClick((int)view.getTag());
                }
            });

            TFTemplateItem item = info.getItemArr().get(i);
            String thumbUrl = item.getMediaUrl();
            thumbUrl = MallUtil.qnUrl(thumbUrl,itemWidth,itemWidth);

            GlideApp.with(this).load(thumbUrl).placeholder(getResources().getDrawable(R.drawable.placehold_main)).into(thumbImage);
        }


        // The first item is shown large, and an empty item list throws here. loadBigImgView must
        // run before the text below, because it creates nameView, priceView and countView.
        TFTemplateItem mainItem = info.getItemArr().get(0);
        String url = mainItem.getMediaUrl();
        url = MallUtil.qnUrl(url,itemWidth * 4,itemWidth * 4);
        loadBigImgView(url);

        String extra = info.getButtonParam();
        // Without button parameters the text views stay empty and clsId stays 0.
        if (TextUtils.isEmpty(extra)) {
            return;
        }

        try {
            JSONObject objects = new JSONObject(extra);
            // Missing keys fall back to an empty name, a price of 0 and an id of 0. Malformed JSON
            // is caught and printed, and the views keep whatever was set before the failing line.
            String name = objects.optString("NAME","");
            nameView.setText(name);

            double price = objects.optDouble("PRICE",0);
            String prcStr = "¥" + MallUtil.doubleToString(price);
            priceView.setText(prcStr);

            countView.setText(prcStr);

            clsId = objects.optInt("ID",0);

        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the first call takes effect.
     */
    public void setMainModel(MainModel model) {
        if (mainModel != null) {
            return;
        }
        mainModel = model;

        for (int i = 0; i < model.getProducts().size(); i++) {
            // At most four thumbnails are built, for products 0–3.
            if (i == 4) {
               break;
            }

            ImageView thumbImage = new ImageView(context);
            thumbImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
            thumbImage.setBackgroundColor(Color.WHITE);
            thumbImage.setTag(i);
            LayoutParams thumbParam = new LayoutParams(itemWidth,itemWidth);
            thumbParam.setMargins(0,0,0,density * 20);
            leftView.addView(thumbImage,thumbParam);
            thumbImage.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    thumbViewClick((int)view.getTag());
                }
            });


            HashMap<String,Object> item = model.getProducts().get(i);
            // cover is cast to String, so a value of another type throws ClassCastException.
            String thumbUrl = (String) item.get("cover");
            GlideApp.with(this).load(thumbUrl).placeholder(getResources().getDrawable(R.drawable.placehold_main)).into(thumbImage);
        }

        // Product 0 is shown large and its texts filled; an empty product list throws
        // IndexOutOfBoundsException here.
        HashMap<String,Object> item = model.getProducts().get(0);
        String orginUrl = (String) item.get("cover");
        loadBigImgView(orginUrl);

        String name = (String) item.get("name");
        nameView.setText(name);

        String price = "¥" + item.get("salePrice");
        priceView.setText(price);

        // The sales-count suffix is fixed text, not read from the product.
        String sellCount = "¥" + item.get("price") + "  已销售300件";
        countView.setText(sellCount);
    }


    /**
     * Each call appends a large image plus a text-and-button panel to rightView and reassigns the
     * text views, so it must run exactly once per view.
     */
    private void loadBigImgView(String url) {
        ImageView bigImage = new ImageView(context);
        bigImage.setBackgroundColor(getResources().getColor(R.color.viewBg));
        bigImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
        LayoutParams bigParams = new LayoutParams(itemWidth * 4,itemWidth * 4);
        rightView.addView(bigImage,bigParams);
        orginImage = bigImage;

        RelativeLayout itemBottom = new RelativeLayout(context);
        itemBottom.setBackgroundColor(Color.WHITE);
        LayoutParams bottomParams = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
        rightView.addView(itemBottom,bottomParams);

        nameView = new TextView(context);
        nameView.setTextColor(getResources().getColor(R.color.textNormal));
        nameView.setGravity(Gravity.CENTER_VERTICAL);
        nameView.setSingleLine(true);
        nameView.setTextSize(13);
        nameView.setEllipsize(TextUtils.TruncateAt.END);
        nameView.setId(generateViewId());

        // The name fills the width on one line and ends in an ellipsis. Price and count stack
        // below by id, which is why the ids are generated before these rules are added.
        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,density * 20);
        titleParams.addRule(RelativeLayout.ALIGN_PARENT_START);
        itemBottom.addView(nameView,titleParams);

        priceView = new TextView(context);
        priceView.setTextColor(getResources().getColor(R.color.banner_red));
        priceView.setGravity(Gravity.CENTER_VERTICAL);
        priceView.setId(generateViewId());
        priceView.setBackgroundColor(Color.WHITE);
        priceView.setTextSize(13);
        RelativeLayout.LayoutParams priceParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,density * 20);
        priceParams.addRule(RelativeLayout.BELOW,nameView.getId());
        priceParams.addRule(RelativeLayout.ALIGN_PARENT_START);
        itemBottom.addView(priceView,priceParams);

        countView = new TextView(context);
        countView.setTextColor(getResources().getColor(R.color.colorLightGray));
        countView.setGravity(Gravity.CENTER_VERTICAL);
        countView.setBackgroundColor(Color.WHITE);
        countView.setTextSize(13);
        RelativeLayout.LayoutParams countParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,density * 20);
        countParams.addRule(RelativeLayout.ALIGN_PARENT_START);
        countParams.addRule(RelativeLayout.BELOW,priceView.getId());
        itemBottom.addView(countView,countParams);

        TextView buyTextView = new TextView(context);
        buyTextView.setBackground(getResources().getDrawable(R.drawable.corner_red_bg));
        buyTextView.setText("立即购买");
        buyTextView.setTextColor(Color.WHITE);
        buyTextView.setTextSize(12);
        buyTextView.setGravity(Gravity.CENTER);
        buyTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

                buyProductAction();
            }
        });
        buyTextView.setPadding(5*density,0,5*density,0);
        RelativeLayout.LayoutParams buyParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,density * 30);
        buyParams.setMargins(0,5*density,10*density,0);
        buyParams.addRule(RelativeLayout.ALIGN_PARENT_END);
        // The buy button sits at the end edge below the name row, beside the price and count
        // lines.
        buyParams.addRule(RelativeLayout.BELOW,nameView.getId());
        itemBottom.addView(buyTextView,buyParams);

        GlideApp.with(this).load(url).placeholder(getResources().getDrawable(R.drawable.placehold_main)).into(bigImage);
    }

    /**
     * Ignores a tap on the item already shown. Since chooseTag starts at 0, tapping the first
     * thumbnail before any other does nothing.
     */
    private void thumbViewClick(int tag) {
        if (tag == chooseTag) {
            return;
        }
        chooseTag = tag;

        if (templateInfo != null) {
            TFTemplateItem item = templateInfo.getItemArr().get(tag);
            // The template path swaps only the image, loading the media URL as given without qnUrl
            // sizing. The name, price and clsId from the button parameters stay as they are.
            GlideApp.with(this).load(item.getMediaUrl()).placeholder(getResources().getDrawable(R.drawable.placehold_main)).into(orginImage);

        }else  {
            // tag is at most 3 here, because setMainModel built no more than four thumbnails.
            HashMap<String,Object> item = mainModel.getProducts().get(tag);
            String orginUrl = (String) item.get("cover");
            GlideApp.with(this).load(orginUrl).placeholder(getResources().getDrawable(R.drawable.placehold_main)).into(orginImage);

            String name = (String) item.get("name");
            nameView.setText(name);

            String price = "¥" + item.get("salePrice");
            priceView.setText(price);

            String sellCount = "¥" + item.get("price") + "  已销售300件";
            countView.setText(sellCount);
        }
    }

    /**
     * The template path reports the single clsId from the button parameters whichever thumbnail is
     * chosen. The model path reports the id of the product at chooseTag, and with neither source
     * set it throws NullPointerException.
     */
    public void buyProductAction(){

        if (templateInfo != null) {

            if (listener != null) {
                listener.buyAction(clsId);
            }
        }else {
            HashMap<String, Object> item = mainModel.getProducts().get(chooseTag);
            // id must be stored as an Integer; null or another type throws on this cast.
            int clsId = (int) item.get("id");

            if (listener != null) {
                listener.buyAction(clsId);
            }
        }
    }

    public void setOnMainThumbListener(OnMainThumbListener listener){
        this.listener = listener;
    }

    public interface OnMainThumbListener{
        void buyAction(int clsId);
    }
}
