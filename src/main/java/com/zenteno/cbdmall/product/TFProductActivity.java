/*
 * Shows one product's detail page and lets the user buy it or add it to the cart. onCreate reads
 * the "id" extra, and fetchData posts ProductDetailFilter; dataResponse stores the parsed product
 * in detailInfo and then either calls loadProductView at once or, when a "fundingId" extra is
 * above 0, first attaches a FundingItem through fetchFundingInfo. loadProductView stacks the
 * section views into wrapView (or hands off to loadFundingView), then builds the bottom bar and
 * picks a default size item. The selected size item is held in confirmItem, and the chosen
 * delivery address in currentAddressBean; the price display, earnings, cart requests and the order
 * screen all read these. Scrolling fades in the top banner, and the scroll view's didScrollHandler
 * with isTop false slides a detail overlay over the page.
 */
package com.zenteno.cbdmall.product;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jzvd.Jzvd;

import com.alibaba.fastjson.JSON;
import com.dyhdyh.widget.loading.dialog.LoadingDialog;
import com.zenteno.cbdmall.MainActivity;
import com.zenteno.cbdmall.R;
import com.zenteno.cbdmall.Utils.BottomSheetDialogUtils;
import com.zenteno.cbdmall.Utils.GMallScroll;
import com.zenteno.cbdmall.Utils.HttpClient;
import com.zenteno.cbdmall.Utils.LocationUtils;
import com.zenteno.cbdmall.Utils.MallUtil;
import com.zenteno.cbdmall.Utils.UserInfo;
import com.zenteno.cbdmall.extra.TagJumpParser;
import com.zenteno.cbdmall.funding.FundingItem;
import com.zenteno.cbdmall.kefu.ChatModel;
import com.zenteno.cbdmall.kefu.KeFuHelper;
import com.zenteno.cbdmall.login.TFLoginActivity;
import com.zenteno.cbdmall.main.ProductInfo;
import com.zenteno.cbdmall.main.ShopInfo;
import com.zenteno.cbdmall.module.comment.NewAppraiseActivity;
import com.zenteno.cbdmall.module.comment.bean.AddressBean;
import com.zenteno.cbdmall.module.comment.view.CommentMainView;
import com.zenteno.cbdmall.module.photoChoose.bean.TagLocationBean;
import com.zenteno.cbdmall.pay.OrderConfirmActivity;
import com.zenteno.cbdmall.product.beans.GiftRuleBean;
import com.zenteno.cbdmall.product.tf.ProductAttributeView;
import com.zenteno.cbdmall.product.tf.ProductColorInfo;
import com.zenteno.cbdmall.product.tf.ProductDeliverView;
import com.zenteno.cbdmall.product.tf.ProductFundingView;
import com.zenteno.cbdmall.product.tf.ProductGuessAndHotView;
import com.zenteno.cbdmall.product.tf.ProductItemDialog;
import com.zenteno.cbdmall.product.tf.ProductPromotionItem;
import com.zenteno.cbdmall.product.tf.ProductSeckillView;
import com.zenteno.cbdmall.product.tf.ProductShopView;
import com.zenteno.cbdmall.product.tf.ProductTopBanner;
import com.zenteno.cbdmall.product.tf.TFProductDetailView;
import com.zenteno.cbdmall.product.tf.TFProductInfo;
import com.zenteno.cbdmall.product.tf.TFProductInfoView;
import com.zenteno.cbdmall.store.TFTagInfo;
import com.zenteno.cbdmall.views.PresaleTimerView;
import com.zenteno.cbdmall.views.ShareDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Most methods below read detailInfo without a null check, so they must run only after
 * dataResponse has stored it. onResume and shareAction are the methods that check for null
 * themselves.
 */
public class TFProductActivity extends AppCompatActivity {

    private GMallScroll gMallScroll;
    private ProductTopBanner topBanner;
    /**
     * Set to the screen width in onCreate. The top banner's fade runs over this many pixels of
     * scrolling.
     */
    private int bannerHeight;
    private RelativeLayout menuWrap;

    /**
     * The product id from the "id" extra. It is sent as PROD_CLS_ID when loading and as
     * PRODUCT_CLS_ID when adding to the cart.
     */
    private String clsId;
    /**
     * Stays null until a ProductDetailFilter reply with CODE 200 is parsed. A seckill timeout
     * reload replaces it.
     */
    private TFProductInfo detailInfo;
    private ProductColorInfo currentProductColorInfo;
    private LinearLayout wrapView;

    /**
     * Becomes true only in onResume, the first time the product is loaded and the user has a shop
     * id. Nothing shown resets it, so the bottom bar is rebuilt for this at most once.
     */
    private boolean isOwner;
    private TFProductInfoView infoView;
    private ProductAttributeView attributeView;
    private ProductDeliverView deliverView;
    private TFProductDetailView detailView;
    /**
     * Stays 0 unless the intent carries "fundingId". A value above 0 makes dataResponse fetch the
     * funding record before any view is built.
     */
    private int fundingId;
    /**
     * False until the first onResume. From then on each resume plays the back-slide transition.
     */
    private boolean isAnim;
    private ProductBottomView bottomView;
    private PresaleTimerView presaleTimerView;
    /**
     * The size item the user has chosen. loadProductView seeds it with the first size,
     * initDefaultProduct and the item dialog replace it, and updateInfo, the cart requests and
     * buyProduct all read its prices and count.
     */
    private ProductSizeItem confirmItem;
    /**
     * Filled from the address list default or from a bottom-sheet pick. buyProduct passes it to
     * the order screen as "addressBean".
     */
    private AddressBean currentAddressBean;
    /**
     * Starts as an empty list so the deliver row's click check works before the address request
     * returns. A non-empty ReceiverFilter reply replaces it.
     */
    private List<AddressBean> mAddressData = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tfproduct);
        //view
        ImageView shareView = (ImageView) findViewById(R.id.tf_product_share);
        shareView.setOnClickListener(listener);
        ImageView backView = (ImageView) findViewById(R.id.tf_product_back);
        backView.setOnClickListener(listener);
        ImageView mainView = (ImageView) findViewById(R.id.tf_product_main);
        mainView.setOnClickListener(listener);
        Intent intent = getIntent();
        clsId = intent.getStringExtra("id");
        // With no product id, the method returns before the scroll view, banner and wrap view are
        // looked up and before any request is made. Only the three buttons above then work, and
        // share does nothing because detailInfo stays null.
        if(TextUtils.isEmpty(clsId))
        {
            return;
        }
        gMallScroll = (GMallScroll) findViewById(R.id.tf_product_scroll);
        gMallScroll.setOnScrollChangeListener(new GMallScroll.OnScrollChangeListener() {
            @Override
            public void onScrollChanged(int scrollY, int oldScrollY) {
                //if top
                if(scrollY < 10)
                {
                    if(topBanner.getVisibility() == View.VISIBLE)
                    {
                        topBanner.setVisibility(View.GONE);
                    }
                    return;
                }
                // The ratio of scroll to banner height drives the fade. For example, with a 1080
                // px wide screen and scrollY 540, the ratio is 0.5 and the alpha is 127; past 1.0
                // the menu row hides and the banner switches to its solid state.
                double alphaDouble = scrollY * 1.0 / bannerHeight;
                if(alphaDouble > 1)
                {
                    menuWrap.setVisibility(View.GONE);
                    topBanner.changeState(true);
                }
                else
                {
                    // The banner is made visible again only if it is currently gone, so
                    // changeState(false) runs once per return from the top.
                    if(topBanner.getVisibility() == View.GONE)
                    {
                        topBanner.setVisibility(View.VISIBLE);
                        topBanner.changeState(false);
                    }
                    if(menuWrap.getVisibility() == View.GONE)
                    {
                        menuWrap.setVisibility(View.VISIBLE);
                    }
                    //background
                    int alpha = (int) (alphaDouble * 255);
                    topBanner.getBackground().setAlpha(alpha);
                }
            }

            @Override
            public void didScrollHandler(boolean isTop) {
                // When isTop is false, the detail overlay opens; showDetailView ignores repeat
                // calls while one is showing.
                if(isTop)
                {
                    if(topBanner.getVisibility() == View.VISIBLE)
                    {
                        topBanner.setVisibility(View.GONE);
                    }
                }
                else
                {
                    showDetailView();
                }
            }
        });
        topBanner = (ProductTopBanner) findViewById(R.id.tf_product_top_banner);
        topBanner.setOnProductTopBarListener(new ProductTopBanner.OnProductTopBarListener() {
            @Override
            public void clickSegment(int index) {
                // Segment index 10 closes the detail overlay; any other index opens it.
                if(index == 10)
                {
                    dismissDetialView();
                }
                else
                {
                    showDetailView();
                }
            }

            @Override
            public void clickMenuView(int index) {
                tapTopBarMenu(index);
            }
        });
        // The fade distance equals the screen width, measured in pixels.
        bannerHeight = MallUtil.screenWidth(this);
        menuWrap = (RelativeLayout) findViewById(R.id.tf_product_menu_wrap);
        wrapView = (LinearLayout) findViewById(R.id.tf_product_wrap);

        if(intent.hasExtra("fundingId"))
        {
            // Read only when the extra is present, so fundingId otherwise keeps its default of 0.
            fundingId = intent.getIntExtra("fundingId", 0);
        }
        // Called last because its callbacks use wrapView, topBanner and fundingId, which are set
        // above.
        fetchData();
    }

    View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(v.getId() == R.id.tf_product_share)
            {
                shareAction();
            }
            else if(v.getId() == R.id.tf_product_back)
            {
                finish();
            }
            else if(v.getId() == R.id.tf_product_main)
            {
                jumpMain();
            }
        }
    };

    @Override
    protected void onResume() {
        // The first resume comes from the launch itself and only arms the flag. Later resumes,
        // when returning from a screen this one opened, use the slide_left_in and slide_right_out
        // pair.
        if(!isAnim)
        {
            isAnim = true;
        }
        else
        {
            overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
        }
        super.onResume();
        // This covers the user gaining a shop id while away, for example by logging in. The bottom
        // bar is rebuilt so it shows the earnings row.
        if (detailInfo != null && !isOwner && UserInfo.instance().getShopId() > 0) {
            isOwner = true;
            loadBottomView();
        }
    }

    //===========================================================================================

    /**
     * 数据请求
     */
    private void fetchData() {
        // Both callback paths reach dataResponse, which cancels this dialog.
        LoadingDialog.make(this).show();

        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("PROD_CLS_ID", clsId);
            // Success and failure go through one handler: success passes the body with an empty
            // error, and failure passes an empty body with the message.
            HttpClient.getInstance(this).requestAsynPost("ProductDetailFilter", jsonObject, new HttpClient.ReqCallBack() {
                @Override
                public void onReqSuccess(String result) {
                    dataResponse(result, "");
                }

                @Override
                public void onReqFailed(String errorMsg) {
                    dataResponse("", errorMsg);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 数据请求返回
     *
     * @param result   获取数据
     * @param errorMsg 错误信息
     */
    private void dataResponse(String result, String errorMsg) {
        // The dialog is cancelled first, so it closes on every return path below.
        LoadingDialog.cancel();
        if (!TextUtils.isEmpty(errorMsg)) {
            Toast.makeText(this, errorMsg, Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(result);
            // optInt reads a missing CODE as 0, so a reply without CODE is treated as an error.
            // The server's ERROR text is shown, or the generic net_error string when it is empty.
            if (jsonObject.optInt("CODE") != 200) {
                String error = jsonObject.optString("ERROR");
                error = TextUtils.isEmpty(error) ? getResources().getString(R.string.net_error) : error;
                Toast.makeText(this, error, Toast.LENGTH_SHORT).show();
                return;
            }
            jsonObject = jsonObject.optJSONObject("DATA");
            Log.e("tfProductInfo==", jsonObject.toString());
            // Stored before the branch, so both the funding path and the direct path use the same
            // product data.
            detailInfo = new TFProductInfo(jsonObject);
            // In funding mode no view is built until fundingResponse attaches the FundingItem.
            // From then on, every getFundingItem() check sends the page into its funding branches.
            if(fundingId > 0)
            {
                //through funding
                fetchFundingInfo(fundingId);
            }
            else
            {
                //through product
                loadProductView();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 请求拼团详情
     * @param fundingId 拼团id
     */
    private void fetchFundingInfo(int fundingId){
        // Guards direct calls; dataResponse only calls this with an id above 0.
        if(fundingId <= 0)
        {
            Toast.makeText(this, "商品id错误", Toast.LENGTH_SHORT).show();
            return;
        }
        LoadingDialog.make(this).show();
        try {
            JSONObject reqObj = new JSONObject();
            // Asks for one funding record by its id, with IS_CURRENT set to true.
            reqObj.put("FUNDING_ID",fundingId);
            reqObj.put("IS_CURRENT", true);
            HttpClient.getInstance(this).requestAsynPost("FundingFilter", reqObj, new HttpClient.ReqCallBack() {
                @Override
                public void onReqSuccess(String result) {
                    fundingResponse(result, "");
                }

                @Override
                public void onReqFailed(String errorMsg) {
                    fundingResponse("", errorMsg);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Follows the same reply handling as dataResponse: cancel the dialog, show a transport error,
     * then show the server error for any CODE other than 200.
     */
    private void fundingResponse(String result, String errorMsg){
        LoadingDialog.cancel();
        if(!TextUtils.isEmpty(errorMsg))
        {
            Toast.makeText(this, errorMsg, Toast.LENGTH_SHORT).show();
            return;
        }

        //error
        try{
            JSONObject resObj = new JSONObject(result);
            int code = resObj.optInt("CODE", 0);
            if(code != 200)
            {
                errorMsg = resObj.optString("ERROR");
                errorMsg = TextUtils.isEmpty(errorMsg)?getResources().getString(R.string.net_error):errorMsg;
                Toast.makeText(this, errorMsg, Toast.LENGTH_SHORT).show();
                return;
            }
            //no data
            JSONArray dataArr = resObj.optJSONArray("DATA");
            // An empty or missing DATA array returns without building any section, so the page
            // keeps only its fixed buttons.
            if(dataArr == null || dataArr.length() == 0)
            {
                return;
            }
            //success
            JSONObject dataObj = dataArr.optJSONObject(0);
            FundingItem fundingItem = new FundingItem(dataObj);
            detailInfo.setFundingItem(fundingItem);
            loadProductView();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 加载商品界面
     */
    private void loadProductView() {
        //1.top media view
        ProductMediaView mediaView = new ProductMediaView(this);
        // Sections appear in the order they are added to wrapView, so the media view is always on
        // top.
        mediaView.loadView(detailInfo.getSlideArr(), detailInfo.getVideoSrc(), detailInfo.getVideoCover());
        LinearLayout.LayoutParams mediaParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        wrapView.addView(mediaView, mediaParam);

        // Seeding with the first size gives the bottom bar's earnings an item even when no color
        // has stock. With an empty size list, confirmItem stays null.
        if(detailInfo.getSizeArr().size() > 0)
        {
            confirmItem = detailInfo.getSizeArr().get(0);
        }

        //fundingView
        if(detailInfo.getFundingItem() != null)
        {
            // The funding layout builds its own section list and its own bottom bar, so this
            // method ends here. The media view added above stays as the first section.
            loadFundingView();
            return;
        }

        // 10 dp converted to pixels; fixed-height rows use multiples of it, such as 3× = 30 dp for
        // the seckill bar and 4× = 40 dp for the attribute and coupon rows.
        int padding = MallUtil.dp2px(this, 10);
        // The sale price is the default. A seckill or presale branch below may replace it before
        // it reaches the info view.
        double currentPrice = detailInfo.getSalePrice();
        //2.1 seckill
        if(detailInfo.getMiaoshaId() != 0)
        {
            ProductSeckillView seckillView = new ProductSeckillView(this);
            LinearLayout.LayoutParams seckillParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, padding * 3);
            wrapView.addView(seckillView, seckillParam);

            //判断秒杀是否开始
            if(MallUtil.laterThanNow(detailInfo.getMiaoshaStartTime())){
                currentPrice = detailInfo.getMiaoshaPrice();
            }else{
                currentPrice = detailInfo.getSalePrice();
            }

            // A true timeout disables the buy button. A false one reloads the whole page through
            // fetchData.
            seckillView.setOnSeckillTimeOutListener(new ProductSeckillView.OnSeckillTimeOutListener() {
                @Override
                public void seckillTimeOut(boolean isTimeOut) {
                    productSeckillTimeOut(isTimeOut);
                }
            });
            seckillView.loadSeckillInfo(detailInfo.getMiaoshaStartTime(), detailInfo.getMiaoshaEndTime(), detailInfo.getMiaoshaPrice());
        }
        //2.2 wk
        else if(detailInfo.getPresaleInfo() != null)
        {
            // Kept in a field so updateInfo can refresh it with the selected item's price.
            presaleTimerView = new PresaleTimerView(this);
            wrapView.addView(presaleTimerView);
            currentPrice = detailInfo.getPresaleInfo().getPresalePrice();
            presaleTimerView.updatePresaleInfo(detailInfo.getPresaleInfo(), detailInfo.getName(), detailInfo.getSoldCount());
        }

        //3.price info view
        infoView = new TFProductInfoView(this);
        LinearLayout.LayoutParams infoParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        wrapView.addView(infoView, infoParam);
        infoView.setOnProductInfoViewListener(new TFProductInfoView.OnProductInfoViewListener() {
            @Override
            public void tagAction(TFTagInfo tagInfo) {
                TagJumpParser.parse(TFProductActivity.this, tagInfo);
            }
        });
        //积分信息
        if (detailInfo.getGIFT_RULE() != null)
        {
            infoView.loadInfoView(currentPrice, detailInfo.getPrice(),
                    detailInfo.getGIFT_RULE().getSCORE_REBATE_RATE(), detailInfo.getTagArr());
        } else
        {
            infoView.loadInfoView(currentPrice, detailInfo.getPrice(), 0, detailInfo.getTagArr());
        }
        infoView.loadProductName(detailInfo.getName(), detailInfo.getDescribe());

        //4.data
        int totalNum = 0;
        int totalListNum = 0;
        for (int i = 0; i < detailInfo.getSizeArr().size(); i++) {
            totalNum = totalNum + detailInfo.getSizeArr().get(i).getSaleQty();
            totalListNum = totalListNum + detailInfo.getSizeArr().get(i).getListQty();
        }
        infoView.setProgressData(totalNum, totalListNum);

        //5.choose attribute
        attributeView = new ProductAttributeView(this);
        LinearLayout.LayoutParams attributeParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, padding * 4);
        attributeParam.setMargins(0, padding, 0, 0);
        wrapView.addView(attributeView, attributeParam);
        // Tapping the attribute row opens the size dialog.
        attributeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                double salePrice = detailInfo.getSalePrice();
                if(detailInfo.getFundingItem() != null)
                {
                    salePrice = detailInfo.getFundingPrice();
                }
                chooseProductItem(salePrice);
            }
        });

        //6.coupon
        ProductPromotionItem promotionItem = new ProductPromotionItem(this);
        LinearLayout.LayoutParams couponParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, padding * 4);
        wrapView.addView(promotionItem, couponParam);
        // The coupon row is keyed by the product id as a string. Its login callback opens the
        // login screen.
        promotionItem.setClsId(String.valueOf(detailInfo.getId()));
        promotionItem.setOnTapCouponItemListener(new ProductPromotionItem.OnTapCouponItemListener() {
            @Override
            public void couponLoginAction() {
                loginAction();
            }
        });

        //7.deliver
        deliverView = new ProductDeliverView(this);
        LinearLayout.LayoutParams deliverParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        deliverView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The bottom sheet opens only after getAddressData has loaded at least one
                // address. Before that, or with none, a tap does nothing.
                if(mAddressData != null && mAddressData.size() > 0)
                {
                    BottomSheetDialogUtils.showBottomSheetDialog(TFProductActivity.this, TFProductActivity.this, mAddressData, new BottomSheetDialogUtils.OnItemSelectedLisener() {
                        @Override
                        public void onItemSeleced(AddressBean currentAddress) {
                            // The label format is "province city county address", the same as
                            // setAddressData. The picked entry becomes the address sent to the
                            // order screen.
                            StringBuffer sb = new StringBuffer();
                            sb.append(currentAddress.getPROVINCE())
                                    .append(" ")
                                    .append(currentAddress.getCITY())
                                    .append(" ")
                                    .append(currentAddress.getCOUNTY())
                                    .append(" ")
                                    .append(currentAddress.getADDRESS());
                            deliverView.setData(sb.toString(), true);
                            currentAddressBean = currentAddress;
                        }
                    });
                }
            }
        });
        // getAddressData returns early when deliverView is null, so it is called only after the
        // row exists.
        wrapView.addView(deliverView, deliverParam);
        /*获取地址列表*/
        getAddressData();

        //8.commentView
        if (detailInfo.getCommentCount() > 0) {
            CommentMainView commentView = new CommentMainView(this, true);
            LinearLayout.LayoutParams mainParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            mainParam.setMargins(0, padding, 0, 0);
            wrapView.addView(commentView, mainParam);
            String goodID = detailInfo.getId() + "";
            commentView.refresh(true, goodID);
        }
        else
        {
            TextView emptyView = new TextView(this);
            emptyView.setBackgroundColor(0xFFFFFFFF);
            emptyView.setTextSize(13);
            emptyView.setTextColor(getResources().getColor(R.color.textNormal));
            emptyView.setGravity(Gravity.CENTER_VERTICAL);
            emptyView.setPadding(padding, 0, 0, 0);
            LinearLayout.LayoutParams mainParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, padding * 4);
            // padding/10 is integer division on pixels; for example, 30 px (10 dp at 3× density)
            // gives a 3 px gap.
            mainParam.setMargins(0, padding/10, 0, 0);
            wrapView.addView(emptyView, mainParam);
            emptyView.setText(getResources().getString(R.string.no_appraise));
        }

        //9.template
        if(detailInfo.getTemplateInfo() != null)
        {
            ProductGuessAndHotView guessView = new ProductGuessAndHotView(this);
            LinearLayout.LayoutParams mainParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            mainParam.setMargins(0, padding, 0, 0);
            wrapView.addView(guessView, mainParam);
            guessView.showTemplateView(detailInfo.getTemplateInfo(), String.valueOf(detailInfo.getId()), String.valueOf(detailInfo.getCategoryId()));
            guessView.setActivity(this);
        }
        //shop
        ProductShopView shopView = new ProductShopView(this);
        LinearLayout.LayoutParams mainParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        mainParam.setMargins(0, padding, 0, padding);
        wrapView.addView(shopView, mainParam);
        shopView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                jumpShopActivity();
            }
        });
        shopView.showShopInfo(detailInfo.getStoreInfo());

        //Bottom
        loadBottomView();

        //default select
        initDefaultProduct();
    }

    /**
     * 加载拼团页面
     */
    private void loadFundingView(){
        //7.fundingInfo
        ProductFundingView fundingView = new ProductFundingView(this);
        // The funding layout has no info, coupon, deliver, seckill or presale section. infoView,
        // deliverView and presaleTimerView stay null, which updateInfo checks for.
        LinearLayout.LayoutParams fundingInfoParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        wrapView.addView(fundingView, fundingInfoParam);
        fundingView.updateFundingInfo(detailInfo.getFundingItem(), detailInfo.getName());

        int padding = MallUtil.dp2px(this, 10);
        //5.choose attribute
        attributeView = new ProductAttributeView(this);
        LinearLayout.LayoutParams attributeParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, padding * 4);
        attributeParam.setMargins(0, padding, 0, 0);
        wrapView.addView(attributeView, attributeParam);
        attributeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is opened in the same way as on the normal layout.
                chooseProductItem(detailInfo.getFundingPrice());
            }
        });

        //8.commentView
        if (detailInfo.getProductComment() != null)
        {
            CommentMainView commentView = new CommentMainView(this, true);
            LinearLayout.LayoutParams mainParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            mainParam.setMargins(0, padding, 0, 0);
            wrapView.addView(commentView, mainParam);
            String goodID = detailInfo.getId() + "";
            commentView.refresh(true, goodID);
        }
        else
        {
            TextView emptyView = new TextView(this);
            emptyView.setBackgroundColor(0xFFFFFFFF);
            emptyView.setTextSize(13);
            emptyView.setTextColor(getResources().getColor(R.color.textNormal));
            emptyView.setGravity(Gravity.CENTER_VERTICAL);
            emptyView.setPadding(padding, 0, 0, 0);
            LinearLayout.LayoutParams mainParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, padding * 4);
            mainParam.setMargins(0, padding/10, 0, 0);
            wrapView.addView(emptyView, mainParam);
            emptyView.setText(getResources().getString(R.string.no_appraise));
        }

        //9.template
        if(detailInfo.getTemplateInfo() != null)
        {
            ProductGuessAndHotView guessView = new ProductGuessAndHotView(this);
            LinearLayout.LayoutParams mainParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            mainParam.setMargins(0, padding, 0, 0);
            wrapView.addView(guessView, mainParam);
            guessView.showTemplateView(detailInfo.getTemplateInfo(), String.valueOf(detailInfo.getId()), String.valueOf(detailInfo.getCategoryId()));
            guessView.setActivity(this);
        }
        //shop
        ProductShopView shopView = new ProductShopView(this);
        LinearLayout.LayoutParams mainParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        mainParam.setMargins(0, padding, 0, padding);
        wrapView.addView(shopView, mainParam);
        shopView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                jumpShopActivity();
            }
        });
        shopView.showShopInfo(detailInfo.getStoreInfo());

        //Bottom
        loadBottomView();

        //default select
        initDefaultProduct();
    }

    /**
     * Rebuilds the bottom bar from scratch. It is called after each page load and from onResume,
     * so any old bar is removed first to avoid stacking two.
     */
    private void loadBottomView(){
        LinearLayout bottomWrap = (LinearLayout) findViewById(R.id.tf_product_bottom_wrap);
        //remove old
        if(bottomView != null)
        {
            bottomWrap.removeView(bottomView);
            bottomView = null;
        }

        bottomView = new ProductBottomView(this);
        LinearLayout.LayoutParams bottomParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        bottomWrap.addView(bottomView, bottomParam);
        bottomView.setOnProductBottomViewListener(new ProductBottomView.ProductBottomViewListener() {
            @Override
            public void bottomViewClick(int index) {
                bottomViewAction(index);
            }
        });
        // Each kind of product gets its own layout code: 11 for funding, 12 or 13 for presale
        // depending on the presale type, and 10 otherwise.
        if(detailInfo.getFundingItem() != null)
        {
            bottomView.loadView(11);
            bottomView.setFundingInfo(detailInfo.getFundingItem().getId(), detailInfo.getFundingItem().getStatus());
            // For a funding record whose status is not 1, sharing is turned off both in the banner
            // and on the top share button.
            if(detailInfo.getFundingItem().getStatus() != 1)
            {
                topBanner.forbitShare();
                ImageView shareView = (ImageView) findViewById(R.id.tf_product_share);
                shareView.setEnabled(false);
            }
        }
        else if(detailInfo.getPresaleInfo() != null)
        {
            // Presale type 1 selects layout 12; any other type selects 13. Both presale layouts
            // get the same favorite setup.
            if(detailInfo.getPresaleInfo().getPresaleType() == 1)
            {
                bottomView.loadView(12);
            }
            else
            {
                bottomView.loadView(13);
            }
            bottomView.setFavoriteInfo(detailInfo.getId(), 2);
        }
        else
        {
            bottomView.loadView(10);
            bottomView.setFavoriteInfo(detailInfo.getId(), 2);
            // Earnings are shown only to users with a shop id above 0.
            if (UserInfo.instance().getShopId() > 0)
            {
                /*显示默认商品收益*/
                GiftRuleBean giftRuleBean = detailInfo.getGIFT_RULE();
                double mEarn = 0.0;
                if (giftRuleBean != null) {
                    if (confirmItem != null) {
                        // Event type 1 uses the item's sale price; any other type uses its event
                        // price. updateInfo uses the same rule.
                        double price = (detailInfo.getEVENT_TYPE() == 1) ? confirmItem.getSalePrice() : confirmItem.getEventPrice();
                        // Earnings are the margin over the product price times the distribution
                        // rate as a percent. For example, (100 − 60) × 10 / 100 = 4.0, while a
                        // price of 50 against 60 gives −1, which is clamped to 0.
                        mEarn = (price - confirmItem.getProductPrice()) * detailInfo.getGIFT_RULE().getDISTRIBUTION_REBATE_RATE() / 100;
                        mEarn = (mEarn < 0) ? 0.00 : mEarn;
                    }
                    bottomView.showEarn(mEarn);
                } else {
                    bottomView.showEarn(0.0);
                }

            }
        }
    }

    private void showDetailView(){
        // One detail view at a time. The 50 dp top margin keeps the top banner visible above it.
        if(detailView != null)
        {
            return;
        }
        // The overlay goes into the frame layout, not into the scroll view, so it covers the page
        // below the top bar.
        detailView = new TFProductDetailView(this);
        int topHeight = MallUtil.dp2px(this, 50);
        FrameLayout frameLayout = (FrameLayout) findViewById(R.id.tf_product_frame_layout);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        layoutParams.setMargins(0, topHeight, 0, 0);
        frameLayout.addView(detailView, layoutParams);
        detailView.loadDetailView(detailInfo);
        detailView.setOnTFDetailViewListener(new TFProductDetailView.OnTFDetailViewListener() {
            @Override
            public void detailViewDismiss() {
                dismissDetialView();
            }
        });

        //animation
        int width = MallUtil.screenWidth(this);
        // Slides up from one screen width below its final place to its final place over 300 ms.
        // fillAfter keeps it at the end position.
        Animation animation = new TranslateAnimation(0, 0, width, 0);
        animation.setDuration(300);
        animation.setFillAfter(true);
        animation.setFillEnabled(true);
        detailView.setAnimation(animation);
        animation.startNow();
        // Switches the banner to the detail segment. The dismiss path switches it back.
        topBanner.changeSegment(true);
    }

    private void dismissDetialView(){
        // Does nothing when no overlay is open, so the segment tap and the overlay's own dismiss
        // can both call it.
        if(detailView == null)
        {
            return;
        }
        detailView.clearAnimation();
        FrameLayout frameLayout = (FrameLayout) findViewById(R.id.tf_product_frame_layout);
        // Slides down by the frame's full height, taking the overlay off-screen.
        Animation animation = new TranslateAnimation(0, 0, 0, frameLayout.getHeight());
        animation.setDuration(300);
        animation.setFillAfter(true);
        animation.setFillEnabled(true);
        detailView.setAnimation(animation);
        animation.startNow();
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                FrameLayout frameLayout = (FrameLayout) findViewById(R.id.tf_product_frame_layout);
                // The view is removed and the field cleared only when the animation ends. Until
                // then detailView stays set, so showDetailView ignores calls during the slide-out.
                frameLayout.removeView(detailView);
                detailView = null;
                topBanner.changeSegment(false);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * 秒杀倒计时结束
     * @param isTimeOut 是否结束
     */
    private void productSeckillTimeOut(boolean isTimeOut){
        // On a true timeout, the buy button is greyed out and disabled, but the page stays as it
        // is.
        if(isTimeOut)
        {
            bottomView.getBuyView().setEnabled(false);
            bottomView.getBuyView().setBackgroundColor(getResources().getColor(R.color.colorLine));
            bottomView.getBuyView().setTextColor(getResources().getColor(R.color.colorLightGray));
        }
        else
        {
            // Otherwise the whole page is torn down: overlay, sections and bottom bar. fetchData
            // then rebuilds it from a fresh ProductDetailFilter reply.
            dismissDetialView();
            topBanner.changeSegment(false);
            wrapView.removeAllViews();
            LinearLayout bottomWrap = (LinearLayout) findViewById(R.id.tf_product_bottom_wrap);
            //remove old
            if(bottomView != null)
            {
                bottomWrap.removeView(bottomView);
                bottomView = null;
            }
            fetchData();
        }
    }

    /**
     * 返回商品类型
     * @param productInfo 商品信息
     * @return 类型
     */
    public int getSellType(TFProductInfo productInfo){
        int sellType = 1;
        // Returns 1 when the product has a funding, presale or assemble record, and 0 otherwise.
        // The item dialog receives this value.
        if (productInfo.getFundingItem() != null || productInfo.getPresaleInfo() != null || productInfo.getAssembleInfo() != null) {
            sellType = 1;
        } else {
            sellType = 0;
        }
        return sellType;
    }

    /**
     * 选择商品属性
     *
     * @param price 商品售价
     */
    private void chooseProductItem(double price) {
        // Both entry points to the size dialog go through here.
        showSelectProductTypeDialog();
    }

    /**
     * 属性选择弹窗
     */
    private void showSelectProductTypeDialog() {
        int limitPurchase = 0;
        if (detailInfo.getGIFT_RULE() != null) {
            // A LIMIT_QTY of 0 or less means there is no limit, so it becomes Integer.MAX_VALUE.
            // For example, a LIMIT_QTY of 3 caps the dialog at 3 and 0 removes the cap; without a
            // gift rule there is also no cap.
            limitPurchase = detailInfo.getGIFT_RULE().getLIMIT_QTY() <= 0 ? Integer.MAX_VALUE : detailInfo.getGIFT_RULE().getLIMIT_QTY();
        } else {
            limitPurchase = Integer.MAX_VALUE;
        }
        ProductItemDialog productItemDialog = new ProductItemDialog(this);
        // The current confirmItem is passed in so the dialog opens on the selection already shown.
        productItemDialog.itemShow(this, detailInfo.getColorArr(), detailInfo.getSizeArr(), limitPurchase,
                getSellType(detailInfo), detailInfo.getEVENT_TYPE(), confirmItem);
        productItemDialog.setOnProductItemDialogListener(new ProductItemDialog.OnProductItemDialogListener() {
            @Override
            public void comfirmProductItem(ProductSizeItem confirmItem) {
                // The label and prices update first, even when the purchase is then blocked.
                updateGoodsInfo(confirmItem);
                if(detailInfo.getFundingItem() != null)
                {
                    // For a funding record whose status is not 1, confirming only updates the
                    // display and does not continue to buying.
                    if(detailInfo.getFundingItem().getStatus() != 1)
                    {
                        return;
                    }
                }

                //确定
                TFProductActivity.this.confirmItem = confirmItem;
                buyProduct();
            }

            @Override
            public void addProductItem(ProductSizeItem confirmItem) {
                //加入购物车
                String attributeText = getResources().getString(R.string.product_choose) + "：" + confirmItem.getColorName() + " " + confirmItem.getSpecName() + " x" + confirmItem.getCount();
                // Adding to the cart also makes this item the page's selection. addShopbag then
                // posts CartAdd with its count and price.
                attributeView.setAttribute(attributeText);
                TFProductActivity.this.confirmItem = confirmItem;
                addShopbag();
                updateInfo();
            }
        });
    }

    /**
     * 默认部分属性
     */
    public void initDefaultProduct() {
        boolean isChangeDefault = false;
        //1.取出颜色
        for (int i = 0; i < detailInfo.getColorArr().size(); i++) {
            String colorName = detailInfo.getColorArr().get(i).getName().trim();
            for (int j = 0; j < detailInfo.getSizeArr().size(); j++) {
                ProductSizeItem productSizeItem = detailInfo.getSizeArr().get(j);
                // Both names are trimmed, so stray spaces from the server do not stop a match.
                if (productSizeItem.getColorName().trim().equals(colorName)) {
                    //2.有刷选颜色
                    //3.判断是否有货：有则选显示
                    int stockCount = productSizeItem.getListQty() - productSizeItem.getSaleQty();
                    if (stockCount > 0) {
                        //有货
                        isChangeDefault = true;
                        // The default selection starts with a quantity of 1.
                        productSizeItem.setCount(1);
                        updateGoodsInfo(productSizeItem);
                        break;
                    } else {
                        continue;
                    }
                }
            }
            // The inner break leaves only the size loop, so this flag stops the color loop as
            // well. If no size has stock, the seeded confirmItem stays and the attribute label is
            // not set.
            if (isChangeDefault == true) {
                //有刷选颜色停止筛选
                break;
            }
        }
    }

    /**
     * Shows "product_choose：color spec xcount", for example "…：Red XL x1", stores the item, and
     * refreshes the prices.
     */
    private void updateGoodsInfo(ProductSizeItem confirmItem) {
        String attributeText = getResources().getString(R.string.product_choose) + "：" + confirmItem.getColorName() + " " + confirmItem.getSpecName() + " x" + confirmItem.getCount();
        attributeView.setAttribute(attributeText);
        this.confirmItem = confirmItem;
        updateInfo();
    }

    private void updateInfo() {
        // Needs a non-null confirmItem. The price follows the same event-type rule as
        // loadBottomView and the cart requests.
        double price = (detailInfo.getEVENT_TYPE() == 1) ? confirmItem.getSalePrice() : confirmItem.getEventPrice();

        // The presale view exists only on the normal layout for presale products; elsewhere it is
        // null.
        if(presaleTimerView != null){
            presaleTimerView.updateWK(price, detailInfo.getPresaleInfo(), detailInfo.getSoldCount());
        }

        if (detailInfo.getGIFT_RULE() != null) {
            if (infoView != null) {
                confirmItem.getSaleQty();
                // The info view shows the item's price with the gift rule's score rebate rate, or
                // with 0 when there is no gift rule.
                infoView.updateInfo(price, detailInfo.getGIFT_RULE().getSCORE_REBATE_RATE());
            }
        } else {
            if (infoView != null) {
                confirmItem.getSaleQty();
                infoView.updateInfo(price, 0);
            }
        }

        //收益
        if (UserInfo.instance().getShopId() > 0)
        {
            GiftRuleBean giftRuleBean = detailInfo.getGIFT_RULE();
            double mEarn = 0.0;
            if (giftRuleBean != null) {
                if (confirmItem != null) {
                    mEarn = (price - confirmItem.getProductPrice()) * detailInfo.getGIFT_RULE().getDISTRIBUTION_REBATE_RATE() / 100;
                    mEarn = (mEarn < 0) ? 0.00 : mEarn;
                }
                bottomView.showEarn(mEarn);
            } else {
                bottomView.showEarn(0.0);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Jzvd.releaseAllVideos stops any video player, such as one in the media view, when the
        // page leaves the foreground.
        Jzvd.releaseAllVideos();
    }

    /**
     * 显示全部评论
     */
    private void showAllAppraise() {
        // Opens the full comment list for this product id.
        NewAppraiseActivity.start(this, clsId);
    }

    private void jumpShopActivity() {
        Intent intent = new Intent(this, ShopActivity.class);
        // The store id goes in as the "id" extra. slide_right_in and slide_left_out are the
        // forward transition that onResume reverses on return.
        intent.putExtra("id", detailInfo.getStoreInfo().getStoreId());
        startActivity(intent);
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
    }

    private void loginAction() {
        // Used wherever an action needs a signed-in user.
        Intent intent = new Intent(this, TFLoginActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
    }

    /**
     * 底部button点击事件
     *
     * @param index action index
     */
    private void bottomViewAction(int index) {
        // Every bottom-bar action first requires a login, and any index goes to the login screen
        // when signed out.
        if (!UserInfo.instance().isLogin())
        {
            loginAction();
            return ;
        }

        // Index 1 opens customer-service chat, 2 the shopping bag, 4 and 5 the size dialog, and 7
        // sharing. Other indices do nothing.
        if (index == 1) {
            //客服
            ChatModel chatModel = new ChatModel();
            chatModel.setTitle(detailInfo.getName());
            chatModel.setOrderId(String.valueOf(detailInfo.getId()));
            chatModel.setPrice(MallUtil.doubleToString(detailInfo.getSalePrice()));
            chatModel.setFromOrder("0");
            chatModel.setDescribe("");
            chatModel.setImageUrl(detailInfo.getSlideArr().get(0));
            chatModel.setItemUrl("");

            KeFuHelper.getInstance().configChatModel(chatModel);
            KeFuHelper.getInstance().startChat();
        } else if (index == 2) {
            //购物袋
            jumpShopBag();
        } else if (index == 4) {
            //加入购物车
            if(!UserInfo.instance().isLogin())
            {
                loginAction();
                return ;
            }
            // Indices 4 and 5 both open the same dialog. Whether an item is bought or added to the
            // cart depends on which dialog callback fires.
            showSelectProductTypeDialog();
        } else if (index == 5) {
            //购买
            if (!UserInfo.instance().isLogin())
            {
                loginAction();
                return ;
            }
            showSelectProductTypeDialog();
        } else if (index == 7) {
            //分享
            shareAction();
        }
    }

    /**
     * Menu indices 1, 2 and 3 match the back, home and share buttons on the page.
     */
    private void tapTopBarMenu(int index) {
        if (index == 1) {
            finish();
            return;
        } else if (index == 2) {
            jumpMain();
            return;
        } else if (index == 3) {
            shareAction();
            return;
        }
    }

    private void jumpShopBag() {
        // Stores tab tag 3 in UserInfo before starting MainActivity. FLAG_ACTIVITY_CLEAR_TOP
        // brings an existing MainActivity instance to the front and closes the activities above
        // it, including this one.
        UserInfo.instance().setTabBarTag(3);
        Intent intent = new Intent(this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    private void jumpMain() {
        // The same as jumpShopBag, but with tab tag 0.
        UserInfo.instance().setTabBarTag(0);
        Intent intent = new Intent(this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    private void shareAction() {
        // Before the product has loaded (e.g. no id), or with no slide image for the share
        // picture, nothing is shared.
        if(detailInfo == null || detailInfo.getSlideArr() == null || detailInfo.getSlideArr().size() == 0)
        {
            return;
        }
        ShareDialog shareDialog = new ShareDialog(this);
        // The share image is the first slide, passed through MallUtil.qnUrl with 300×300.
        String imageUrl = MallUtil.qnUrl(detailInfo.getSlideArr().get(0), 300, 300);

        // A funding product shares the funding record's product id, the funding price and the
        // funding id.
        if (detailInfo.getFundingItem() != null) {
            shareDialog.showShare(detailInfo.getName(), String.valueOf(detailInfo.getFundingItem().getClsId()), ShareDialog.FundingShare, imageUrl, detailInfo.getFundingPrice(), true);
            shareDialog.setShareId(detailInfo.getFundingItem().getId());
        } else {
            // Other products share the product id and sale price; users with a shop id get the
            // member share type.
            int sharetype = ShareDialog.ProductNomal;
            if (UserInfo.instance().getShopId() > 0) {
                sharetype = ShareDialog.MemberProdShare;
            }
            shareDialog.showShare(detailInfo.getName(), String.valueOf(detailInfo.getId()), sharetype, imageUrl, detailInfo.getSalePrice(), true);
        }
    }

    /**
     * Posts CartAdd from confirmItem, like addShopbag, but shows a fixed failure text when
     * building the request throws.
     */
    private void addProductToBag() {
        if (!UserInfo.instance().isLogin())
        {
            loginAction();
            return;
        }

        LoadingDialog.make(this).show();

        JSONObject paramObj = null;
        try {
            paramObj = new JSONObject();
            paramObj.put("STORE_ID", detailInfo.getStoreInfo().getStoreId());
            paramObj.put("PRODUCT_ID", confirmItem.getId());
            paramObj.put("PRODUCT_CLS_ID", clsId);
            paramObj.put("PROD_CLS_CODE", detailInfo.getCode());
            paramObj.put("COLOR_ID", confirmItem.getColorId());
            paramObj.put("SPEC_ID", confirmItem.getSpecId());
            paramObj.put("NAME", detailInfo.getName());
            if (confirmItem == null)
            {
                paramObj.put("PRICE", detailInfo.getSalePrice());
                if (detailInfo.getMiaoshaId() > 0)
                {
                    paramObj.put("MIAOSHA_DETAIL_ID", detailInfo.getMiaoshaId());
                }
            }
            else
            {
                if (detailInfo.getMiaoshaId() > 0)
                {
                    paramObj.put("MIAOSHA_DETAIL_ID", detailInfo.getMiaoshaId());
                }
                // Event type 1 sends the item's sale price; otherwise it sends the event price.
                if(detailInfo.getEVENT_TYPE() == 1){
                    paramObj.put("PRICE", confirmItem.getSalePrice());
                }else{
                    paramObj.put("PRICE", confirmItem.getEventPrice());
                }
            }
            int qty = confirmItem.getCount();
            // A count of 0 is sent as a quantity of 1.
            if (qty == 0) {
                qty = 1;
            }
            paramObj.put("QTY", qty);

            // Users with a shop id send their own user id as SHARE_USER_ID.
            if (UserInfo.instance().getShopId() > 0) {
                paramObj.put("SHARE_USER_ID", UserInfo.instance().getUserId());
            }
            Log.e("shop paramObj", paramObj.toString());
            HttpClient.getInstance(this).requestAsyn("CartAdd", 1, paramObj, new HttpClient.ReqCallBack() {
                @Override
                public void onReqSuccess(String result) {
                    shopbagResponse(result, "");
                }

                @Override
                public void onReqFailed(String errorMsg) {
                    shopbagResponse("", errorMsg);
                }
            });
        } catch (Exception e) {
            // The dialog is cancelled here because the response handler never runs when building
            // the request throws.
            LoadingDialog.cancel();
            Toast.makeText(this, getResources().getString(R.string.add_shop_bag_failed), Toast.LENGTH_SHORT).show();
        }
    }

    private void addShopbag()
    {
        if (!UserInfo.instance().isLogin())
        {
            loginAction();
            return;
        }
        // With nothing selected yet, the size dialog opens instead. Its add callback sets
        // confirmItem and calls back here.
        if(confirmItem == null)
        {
            double price = detailInfo.getSalePrice();
            if(detailInfo.getFundingItem() != null)
            {
                price = detailInfo.getFundingPrice();
            }
            chooseProductItem(price);
            return;
        }

        LoadingDialog.make(this).show();

        JSONObject paramObj = null;
        try {
            paramObj = new JSONObject();
            paramObj.put("STORE_ID", detailInfo.getStoreInfo().getStoreId());
            paramObj.put("PRODUCT_ID", confirmItem.getId());
            paramObj.put("PRODUCT_CLS_ID", clsId);
            paramObj.put("PROD_CLS_CODE", detailInfo.getCode());
            paramObj.put("COLOR_ID", confirmItem.getColorId());
            paramObj.put("SPEC_ID", confirmItem.getSpecId());
            paramObj.put("NAME", detailInfo.getName());
            // MIAOSHA_DETAIL_ID is added in both price branches whenever the seckill id is
            // positive. Only the price field depends on the event type.
            if(detailInfo.getEVENT_TYPE() == 1){
                if (detailInfo.getMiaoshaId() > 0)
                {
                    paramObj.put("MIAOSHA_DETAIL_ID", detailInfo.getMiaoshaId());
                }
                paramObj.put("PRICE", confirmItem.getSalePrice());
            }else{
                if (detailInfo.getMiaoshaId() > 0)
                {
                    paramObj.put("MIAOSHA_DETAIL_ID", detailInfo.getMiaoshaId());
                }
                paramObj.put("PRICE", confirmItem.getEventPrice());
            }
            // A count of 0 becomes a quantity of 1 so the cart never gets an empty line.
            int qty = confirmItem.getCount();
            if (qty == 0) {
                qty = 1;
            }
            paramObj.put("QTY", qty);

            if (UserInfo.instance().getShopId() > 0) {
                paramObj.put("SHARE_USER_ID", UserInfo.instance().getUserId());
            }
            // The reply goes to shopbagResponse, which cancels the loading dialog.
            HttpClient.getInstance(this).requestAsyn("CartAdd", 1, paramObj, new HttpClient.ReqCallBack() {
                @Override
                public void onReqSuccess(String result) {
                    shopbagResponse(result, "");
                }

                @Override
                public void onReqFailed(String errorMsg) {
                    shopbagResponse("", errorMsg);
                }
            });
        } catch (Exception e) {
            LoadingDialog.cancel();
            // Unlike addProductToBag, the exception's own text is shown.
            Toast.makeText(this, e.toString(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * A missing or empty ERROR falls back to the add_shop_bag_failed text, and an unparsable reply
     * shows the same text.
     */
    private void shopbagResponse(String result, String errorMsg) {
        LoadingDialog.cancel();
        if (!TextUtils.isEmpty(errorMsg)) {
            Toast.makeText(this, errorMsg, Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(result);
            int code = jsonObject.optInt("CODE");
            if (code != 200) {
                String error = jsonObject.optString("ERROR");
                error = TextUtils.isEmpty(error) ? getResources().getString(R.string.add_shop_bag_failed) : error;
                Toast.makeText(this, error, Toast.LENGTH_SHORT).show();
                return;
            }
            Toast.makeText(this, getResources().getString(R.string.add_shop_bag_success), Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            Toast.makeText(this, getResources().getString(R.string.add_shop_bag_failed), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Totals count only the ProductInfo entries of the given store; ShopInfo and other entries are
     * skipped. PRICE is a string parsed with Double.parseDouble, so a non-numeric value throws
     * NumberFormatException. For example, "12.5" x2 and "3" x1 give count 3 and price 28.0 before
     * formatting.
     */
    private HashMap saveShopTotalInfo(int storeID, ArrayList settleArr) {
        int totalQty = 0;
        double totalPrice = 0;
        HashMap totals = new HashMap();
        for (int i = 0; i < settleArr.size(); i++) {
            Object obj = settleArr.get(i);
            if (obj instanceof ProductInfo) {
                ProductInfo product = (ProductInfo) obj;
                if (product.getSTORE_ID() == storeID) {
                    totalQty = totalQty + product.getQTY();
                    totalPrice = totalPrice + (Double.parseDouble(product.getPRICE()) * product.getQTY());
                }
            }
        }
        totals.put("id", storeID);
        totals.put("count", totalQty);
        totals.put("price", MallUtil.doubleToString(totalPrice));
        return totals;
    }

    /**
     * Hands the order screen a three-entry list: a ShopInfo, one ProductInfo built from
     * confirmItem, and the totals map. Without a login, it goes to login; without a selection, it
     * opens the size dialog.
     */
    private void buyProduct() {
        if (!UserInfo.instance().isLogin())
        {
            loginAction();
            return;
        }
        if(confirmItem == null)
        {
            double price = detailInfo.getSalePrice();
            if(detailInfo.getFundingItem() != null)
            {
                price = detailInfo.getFundingPrice();
            }
            chooseProductItem(price);
            return;
        }

        ArrayList settleArr = new ArrayList();
        // The store id arrives as a string and is parsed to an int, so a non-numeric id throws
        // NumberFormatException.
        int currentStoreID = Integer.parseInt(detailInfo.getStoreInfo().getStoreId());

        //store
        ShopInfo shopInfo = new ShopInfo(detailInfo.getStoreInfo().getStoreName(), detailInfo.getStoreInfo().getCover(), currentStoreID);
        shopInfo.setDeliveryId(detailInfo.getDeliveryId());
        settleArr.add(shopInfo);

        //product
        ProductInfo product = new ProductInfo();
        product.setSTORE_ID(currentStoreID);
        product.setID(confirmItem.getId());
        product.setCODE(detailInfo.getCode());
        product.setDeliveryId(detailInfo.getDeliveryId());
        product.setWeight(confirmItem.getWeight());
        product.setNumber(confirmItem.getNumber());
        product.setLM_PROD_CLS_ID(detailInfo.getId());
        product.setNAME(detailInfo.getName());
        product.setCOLOR_ID(confirmItem.getColorId());
        product.setCOLOR_NAME(confirmItem.getColorName());
        product.setSPEC_ID(confirmItem.getSpecId());
        product.setSPEC_NAME(confirmItem.getSpecName());
        if (detailInfo.getGIFT_RULE() != null) {
            product.setGIFT_RULE(detailInfo.getGIFT_RULE());
        }
        // Seckill products carry the seckill detail id and price, and funding products carry the
        // funding price and id. Presale products get nothing extra beyond the PRICE set below.
        if (detailInfo.getMiaoshaId() > 0)
         {
             product.setMIAOSHA_DETAIL_ID(detailInfo.getMiaoshaId());
             if(detailInfo.getEVENT_TYPE() == 1){
                 product.setMIAOSHA_PRICE(confirmItem.getSalePrice());

             }else{
                 product.setMIAOSHA_PRICE(confirmItem.getEventPrice());
             }
        }
        else if (detailInfo.getFundingItem() != null)
        {
            if(detailInfo.getEVENT_TYPE() == 1){
                product.setFundingPrice(confirmItem.getSalePrice());
            }else{
                product.setFundingPrice(confirmItem.getEventPrice());
            }
            product.setFundingId(detailInfo.getFundingItem().getId());
        }
        else if (detailInfo.getPresaleInfo() != null)
        {
            if(detailInfo.getEVENT_TYPE() == 1){
                product.setPRICE(String.valueOf(confirmItem.getSalePrice()));
            }else{
                product.setPRICE(String.valueOf(confirmItem.getEventPrice()));
            }
        }
        // PRICE is set for every kind of product with the sale-or-event rule. saveShopTotalInfo
        // parses this string, so it must be set before the totals.
        if(detailInfo.getEVENT_TYPE() == 1){
            product.setPRICE(String.valueOf(confirmItem.getSalePrice()));
        }else{
            product.setPRICE(String.valueOf(confirmItem.getEventPrice()));
        }
        // As in the cart requests, a count of 0 becomes 1.
        int qty = confirmItem.getCount();
        if (qty == 0)
        {
            qty = 1;
        }
        product.setQTY(qty);

        //cover
        String cover = confirmItem.getCover();
        if (TextUtils.isEmpty(cover))
        {
            if(detailInfo.getSlideArr() == null || detailInfo.getSlideArr().size() == 0)
            {
                cover = "";
            }
            else
            {
                cover = detailInfo.getSlideArr().get(0);
            }
        }
        product.setCOVER(cover);
        settleArr.add(product);

        // The totals cover only the one product. For example, a PRICE of "99.0" with a quantity of
        // 2 gives count 2 and price 198.0 before formatting. The map is added last, after the shop
        // and the product.
        HashMap TotalData = saveShopTotalInfo(currentStoreID, settleArr);
        settleArr.add(TotalData);

        //jumpActivity
        Intent intent = new Intent(this, OrderConfirmActivity.class);
        intent.putParcelableArrayListExtra("settle", settleArr);

        // Only one mode extra is sent, checked in order: "seckill", then "funding", then the
        // presale info object itself.
        if (detailInfo.getMiaoshaId() > 0)
         {
            intent.putExtra("seckill", "seckill");
         }
        else if (detailInfo.getFundingItem() != null)
        {
            intent.putExtra("funding", "funding");
        }
        else if (detailInfo.getPresaleInfo() != null)
        {
            intent.putExtra("presale", detailInfo.getPresaleInfo());
        }
       // Sent only when an address was chosen from the user's list. The location-based label does
       // not set currentAddressBean.
       if (currentAddressBean != null)
        {
            intent.putExtra("addressBean", currentAddressBean);
        }
        startActivity(intent);
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
    }

    private void getAddressData() {
        // Returns when the deliver row has not been built.
        if (deliverView == null){
            return;
        }
        // Asks for the first page of up to 50 saved addresses, with no filter body.
        HttpClient.getInstance(this).requestAsynWithPageIndex("ReceiverFilter", 0, 50, null, new HttpClient.ReqCallBack() {
            @Override
            public void onReqSuccess(String result) {
                Log.e("ReceiverFilter s=", result);
                String code = JSON.parseObject(result).getString("CODE");
                // CODE is compared as a string, so only a value that reads as "200" counts as
                // success.
                if(code.equals(String.valueOf(200))) {
                    com.alibaba.fastjson.JSONArray jsonArray = JSON.parseObject(result).getJSONArray("DATA");
                    // A non-empty list is stored and its default entry is shown. An empty list or
                    // a non-200 reply falls back to a location-based lookup.
                    if (jsonArray != null && jsonArray.size() > 0) {
                        mAddressData = JSON.parseArray(String.valueOf(jsonArray), AddressBean.class);
                        setAddressData(mAddressData);
                    } else {
                        getAddressByLatLng();
                    }
                } else {
                    getAddressByLatLng();
                }
            }

            // On a transport failure the deliver row keeps whatever text it already had.
            @Override
            public void onReqFailed(String errorMsg) {
            }
        });
    }

    /**
     * 获取定位，用定位请求默认地址
     */
    private void getAddressByLatLng(){
        // Uses the location from LocationUtils to ask LocationFilter for a default area to show.
        LocationUtils.getInstance(this).getLngAndLat(new LocationUtils.OnLocationResultListener() {
            @Override
            public void onLocationResult(Location location) {
                try {
                    JSONObject reqObj = new JSONObject();
                    reqObj.put("LONGITUDE", location.getLongitude());
                    reqObj.put("LATITUDE", location.getLatitude());
                    // The dialog opens only once a location is available.
                    // getDefaultAddressResponse cancels it on every path, and the catch below does
                    // too.
                    LoadingDialog.make(TFProductActivity.this).show();
                    HttpClient.getInstance(TFProductActivity.this).requestAsyn("LocationFilter", 1, reqObj, new HttpClient.ReqCallBack() {
                        @Override
                        public void onReqSuccess(String result) {
                            getDefaultAddressResponse(result, "");
                        }

                        @Override
                        public void onReqFailed(String errorMsg) {
                            // A failed request reads as a reply without CODE 200 or ERROR text.
                            getDefaultAddressResponse("{\"CODE\":0,\"ERROR\":\"\"}", errorMsg);
                        }
                    });
                } catch (Exception e) {
                    LoadingDialog.cancel();
                    e.printStackTrace();
                }
            }

            @Override
            public void OnLocationChange(Location location) {

            }
        });
    }

    /**
     * 获取默认地址
     *
     * @param result   获取数据
     * @param errorMsg 错误信息
     */
    private void getDefaultAddressResponse(String result, String errorMsg) {
        // CODE is read with getInt, so a reply without CODE throws; the catch below swallows that.
        LoadingDialog.cancel();
        try {
            JSONObject resObj = new JSONObject(result);
            int code = resObj.getInt("CODE");
            if (code != 200) {
                // A missing ERROR reads as empty and the fallback text is shown.
                String error = resObj.optString("ERROR");
                // The message comes from the server's ERROR text first, then the transport error,
                // then a fixed text. The failure path's CODE 0 reply therefore shows the transport
                // message when it has one.
                error = TextUtils.isEmpty(error) ? (TextUtils.isEmpty(errorMsg) ? "获取默认地址失败，请稍后重试" : errorMsg) : error;
                Toast.makeText(this, error, Toast.LENGTH_SHORT).show();
                return;
            }
            /*DATA*/
            com.alibaba.fastjson.JSONArray jsonArray = JSON.parseObject(result).getJSONArray("DATA");
            if (jsonArray != null && jsonArray.size() > 0) {
                List<TagLocationBean> locationBeans = JSON.parseArray(String.valueOf(jsonArray), TagLocationBean.class);
                if (locationBeans != null && locationBeans.size() > 0) {
                    // Only the first location is used, labelled as province, city and district.
                    // Unlike setAddressData, this path does not set currentAddressBean.
                    TagLocationBean defaultLocation = locationBeans.get(0);
                    deliverView.setData(defaultLocation.getPROVINCE() + " " + defaultLocation.getCITY() + " " + defaultLocation.getDISTRICT(), true);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置地址列表
     */
    private void setAddressData(List<AddressBean> addressList){
        // Callers pass a non-empty list. The label and currentAddressBean are the last entry
        // whose ISDEFAULT is 1, or the first entry when none is flagged.
        AddressBean defaultAddress = addressList.get(0);
        for (int i = 0; i < addressList.size(); i++) {
            if (addressList.get(i).getISDEFAULT() == 1) {
                defaultAddress = addressList.get(i);
            }
        }
        currentAddressBean = defaultAddress;

        // Uses the same "province city county address" label format as the bottom-sheet pick.
        StringBuffer sb = new StringBuffer();
        sb.append(defaultAddress.getPROVINCE())
                .append(" ")
                .append(defaultAddress.getCITY())
                .append(" ")
                .append(defaultAddress.getCOUNTY())
                .append(" ")
                .append(defaultAddress.getADDRESS());
        deliverView.setData(sb.toString(), true);
    }
}
