/*
 * Shows one product's detail screen for the id passed in the intent extra "id". onCreate wires the
 * views, and featchProductDetail requests the detail. productResponse builds detailInfo and the
 * three pager pages (info, detail images, appraisals), then requests the favorite state and the
 * coupon list. The bottom bar opens customer-service chat, the store, the favorite toggle,
 * add-to-cart and buy; buying packs a store entry and a product entry into a list for
 * OrderConfirmActivity. Users with a shop id get an extra owner bar that shows the earn price.
 * detailInfo and pageArray stay null until the detail loads, so every action either guards against
 * that or runs only after it.
 */
package com.zenteno.cbdmall.product;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jzvd.Jzvd;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.dyhdyh.widget.loading.dialog.LoadingDialog;
import com.zenteno.cbdmall.MainActivity;
import com.zenteno.cbdmall.R;
import com.zenteno.cbdmall.Utils.GlideApp;
import com.zenteno.cbdmall.Utils.HttpClient;
import com.zenteno.cbdmall.Utils.ImageTitleBtn;
import com.zenteno.cbdmall.Utils.MallUtil;
import com.zenteno.cbdmall.Utils.PlaceholdView;
import com.zenteno.cbdmall.Utils.SegmentView;
import com.zenteno.cbdmall.Utils.UserInfo;
import com.zenteno.cbdmall.extra.TagJumpParser;
import com.zenteno.cbdmall.kefu.ChatModel;
import com.zenteno.cbdmall.kefu.KeFuHelper;
import com.zenteno.cbdmall.login.TFLoginActivity;
import com.zenteno.cbdmall.main.ProductInfo;
import com.zenteno.cbdmall.main.ShopInfo;
import com.zenteno.cbdmall.main.tf.TFCouponInfo;
import com.zenteno.cbdmall.pay.OrderConfirmActivity;
import com.zenteno.cbdmall.product.tf.ProductOwnerBottomView;
import com.zenteno.cbdmall.store.TFTagInfo;
import com.zenteno.cbdmall.views.ShareDialog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商品详情页面
 */

public class ProductActivity extends AppCompatActivity implements ViewPager.OnPageChangeListener {

    /**
     * Product id read from the intent in onCreate. It is sent as PROD_CLS_ID or PRODUCT_CLS_ID in
     * each request, and submitBuyData parses it as an int.
     */
    private String productId;
    private Button shopBagBtn;
    private ViewPager viewPager;
    private SegmentView segmentView;
    /**
     * Pager pages in a fixed order: index 0 is the ProductInfoView, 1 is the ProductImageListView,
     * 2 is the ProductAppraiseTable. The casts in onPageSelected, the coupon callbacks and the
     * back button depend on this order. The list stays null until productResponse builds it.
     */
    private  ArrayList<View> pageArray;

    //弹出框
    private PopupWindow popupWindow;

    //商品详情信息
    private ProductDetailInfo detailInfo;

    //收藏状态
    private int isFavorite = -1;
    //收藏btn
    private ImageTitleBtn favoriteBtn;

    //用来生成分享二维码图片区域
    private View drawView;

    //占位图
    private PlaceholdView placeholdView;
    private RelativeLayout productLayout;

    /**
     * False until the first onResume, so the slide-back transition runs only on later resumes,
     * such as returning from login or the store page, and not on the first appearance.
     */
    private boolean isAnim;

    /**
     * Coupons parsed by couponResponse; null until that reply arrives. The callback index from
     * CouponListDialog is read against this list.
     */
    private ArrayList<TFCouponInfo> couponArr;

    /**
     * Store-owner bottom bar, created once in onResume for users with a shop id above 0. The null
     * check stops a second copy being added on every resume.
     */
    private ProductOwnerBottomView ownerView;

    /**
     * Request code matched in onRequestPermissionsResult for the phone-state permission that
     * WeChat sharing asks for.
     */
    public static final int  REQUEST_READ_PHONE_STATE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.product_activity);

        productId = getIntent().getStringExtra("id");

        // With no id the screen shows a toast and stops here. No views are wired, no request is
        // made and viewPager stays null.
        if(TextUtils.isEmpty(productId)) {
            Toast.makeText(this, "商品id异常", Toast.LENGTH_SHORT).show();
            return;
        }

        // initView runs before viewPager is assigned. The segment listener reads viewPager only
        // when tapped, so this order is fine.
        initView();
        viewPager = (ViewPager) findViewById(R.id.product_view_pager);
        // A limit of 3 keeps all three pages attached, so swiping does not send them through
        // destroyItem and re-add them.
        viewPager.setOffscreenPageLimit(3);

        // Page changes come back to onPageSelected, which moves the segment highlight and loads
        // that page's data.
        viewPager.addOnPageChangeListener(this);

        // Starts the load chain: detail, then favorite state and coupons from productResponse.
        featchProductDetail();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        // First resume only sets the flag; the enter animation is left as the caller set it.
        if(!isAnim) {
            isAnim = true;
        } else {
            overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
        }



        super.onResume();

        // A shop id above 0 marks a store owner. Because of the ownerView check this runs once,
        // even if the user becomes an owner after logging in and coming back.
        if(UserInfo.instance().getShopId() > 0 && ownerView == null) {
            ownerView = new ProductOwnerBottomView(this);
            ownerView.setOnOwnerViewListener(new ProductOwnerBottomView.OnOwnerBottomViewListener() {
                @Override
                public void bottomClick(int type) {
                    storeOwnerAction(type);
                }
            });
            FrameLayout bottomLayout = (FrameLayout) findViewById(R.id.product_bottom_view);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            // The owner bar fills the product_bottom_view frame and sits over whatever that frame
            // already holds.
            bottomLayout.addView(ownerView, params);

            // If the detail has already loaded, the earn price is shown now. Otherwise
            // productResponse shows it when the data arrives.
            if(detailInfo != null) {
                ownerView.showEarn(getEarnPrice());
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops any Jzvd video playing on the info page when the screen leaves the foreground.
        Jzvd.releaseAllVideos();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if(requestCode == REQUEST_READ_PHONE_STATE) {//读取手机状态 权限回调
            // An empty results array means the request was cancelled, and it is treated the same
            // as a denial.
            if (grantResults.length <= 0
                    || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this, "分享微信需要你的手机状态权限", Toast.LENGTH_SHORT).show();
            }
        }
    }

    //加载无数据界面
    private void loadNoDataView(String hint) {
        // Removes any earlier placeholder, so at most one is in the layout at a time.
        if(placeholdView != null) {
            productLayout.removeView(placeholdView);
            placeholdView = null;
        }
        placeholdView = new PlaceholdView(this);
        if(!TextUtils.isEmpty(hint)) {
            placeholdView.setHoldTitle(hint);
        }

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        // The margin is in raw pixels, not dp. It leaves a 60 px strip at the top uncovered.
        params.setMargins(0, 60, 0, 0);

        placeholdView.setLayoutParams(params);

        // Tapping the placeholder simply removes it; it does not retry the request.
        placeholdView.setPlaceholdListerner(new PlaceholdView.OnPlaceholdListener() {
            @Override
            public void placeholdOnclick() {
                placeholdAction();
            }
        });

        productLayout.addView(placeholdView);
    }

    //占位界面点击事件
    private void placeholdAction() {
        if(placeholdView != null) {
           productLayout.removeView(placeholdView);
            placeholdView = null;
        }
    }

    private void initView() {
        ImageButton backBtn = (ImageButton) findViewById(R.id.product_top_back);
        backBtn.setOnClickListener(clickListener);

        ImageButton shareBtn = (ImageButton) findViewById(R.id.product_top_share);
        shareBtn.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.common_share));
        shareBtn.setOnClickListener(clickListener);

        ImageView mainMenuBtn = (ImageView) findViewById(R.id.product_main_menu);
        mainMenuBtn.setOnClickListener(clickListener);

        segmentView = (SegmentView) findViewById(R.id.product_segment);
        // Two-way sync: a segment tap moves the pager here, and a swipe moves the segment in
        // onPageSelected.
        segmentView.setOnSegmentClickListener(new SegmentView.onSegmentClickListener() {
            @Override
            public void onSegmentViewClick(View view, int position) {
                viewPager.setCurrentItem(position);
            }
        });

        ImageTitleBtn serverBtn = (ImageTitleBtn) findViewById(R.id.product_server_btn);
        serverBtn.setImgResource(R.drawable.new_server);
        serverBtn.getTextView().setTextColor(Color.parseColor("#EE4F39"));
        serverBtn.setText("客服");
        serverBtn.setOnClickListener(clickListener);

        ImageTitleBtn storeBtn = (ImageTitleBtn) findViewById(R.id.product_store_btn);
        storeBtn.setImgResource(R.drawable.shopbag_store);
        storeBtn.getTextView().setTextColor(Color.parseColor("#EE4F39"));
        storeBtn.setText("店铺");
        storeBtn.setOnClickListener(clickListener);

        favoriteBtn = (ImageTitleBtn) findViewById(R.id.product_favorite_btn);
        favoriteBtn.setImgResource(R.drawable.star_gray);
        favoriteBtn.getTextView().setTextColor(Color.parseColor("#999999"));
        favoriteBtn.setText("收藏");
        // The favorite button has its own listener instead of the shared clickListener, so it is
        // not in the switch below.
        favoriteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               changeFavoriteState();
            }
        });

        Button addShopBag = (Button)findViewById(R.id.product_addShopbag_btn);
        addShopBag.setOnClickListener(clickListener);

        Button buyBtn = (Button)findViewById(R.id.product_buy_btn);
        buyBtn.setOnClickListener(clickListener);
    }

    /**
     * Owner-bar codes: 1 returns to the main screen with tab 3 selected, 2 opens size/color
     * selection (login required), 3 shares. Any other code does nothing.
     */
    private void storeOwnerAction(int tag) {
        if(tag == 1) {
            UserInfo.instance().setTabBarTag(3);
            Intent intent = new Intent(ProductActivity.this, MainActivity.class);
            // CLEAR_TOP brings back an existing MainActivity and finishes the activities above it,
            // including this one. The tab tag is stored in UserInfo before the jump.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        } else if(tag == 2) {
            if (!UserInfo.instance().isLogin()) {
                loginAction();
                return;
            }
            // For owners, confirming in the size popup then goes straight on to cart or buy (see
            // productItemViewEnsure).
            chooseSizeColor();
        } else if(tag == 3) {
            shareAction();
        }
    }

    private void shareAction() {
        // Before the detail data has loaded (or when it failed) there is nothing to share.
        if(detailInfo == null) {
            return;
        }
        ShareDialog share = new ShareDialog(this);
        // Needs at least one roll image. The first image, resized to 200x200, is the share
        // thumbnail.
        String urlStr = detailInfo.getRollImgArray().get(0);
        String imgUrl = MallUtil.qnUrl(urlStr, 200, 200);

        // Shares the name, the id as a string, the member-product share type, the 200x200
        // thumbnail and the sale price. The final flag is passed as true.
        share.showShare(detailInfo.getName(), String.valueOf(detailInfo.getId()), ShareDialog.MemberProdShare, imgUrl, detailInfo.getSalePrice(), true);
    }

    //绘制分享图片到temp_wrap
    private void loadDrawView() {
        // Builds an off-screen share card inside product_temp_wrap. Once the main image loads it
        // is sized and filled, then fetchQRCode runs. qrCodeResponse then draws the QR code,
        // snapshots the card into a bitmap and adds that bitmap as a new view.
        drawView = View.inflate(this, R.layout.owner_share_layout, null);
        FrameLayout wrap = (FrameLayout) findViewById(R.id.product_temp_wrap);
        wrap.addView(drawView);

        String urlStr = detailInfo.getRollImgArray().get(0);

        GlideApp.with(this).load(urlStr)
                .into(new SimpleTarget<Drawable>() {
                    @Override
                    public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                        ImageView shareImg = (ImageView) drawView.findViewById(R.id.owner_share_image);
                        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) shareImg.getLayoutParams();
                        // The image is made square, with each side equal to the screen width in
                        // pixels; for example 1080x1080 on a 1080 px wide screen.
                        int pix = MallUtil.screenWidth(ProductActivity.this);
                        params.height = pix;
                        params.width = pix;
                        shareImg.setLayoutParams(params);
                        shareImg.setImageDrawable(resource);
                        
                        // The QR request waits until the product image is in place, so the later
                        // snapshot holds both images.
                        fetchQRCode(false);

                        TextView titleText = (TextView) drawView.findViewById(R.id.owner_share_title);
                        titleText.setText(UserInfo.instance().getNickName() + "的小店");
                        TextView nameText = (TextView) drawView.findViewById(R.id.owner_share_product_name);
                        nameText.setText("商品名称");
                        TextView priceText = (TextView) drawView.findViewById(R.id.owner_share_product_price);
                        // Price text is the sale price formatted by MallUtil.doubleToString with a
                        // ¥ prefix.
                        priceText.setText("¥" + MallUtil.doubleToString(detailInfo.getSalePrice()));
                    }
                });
    }

    /**
     * Asks the server for a share QR code of type 4 that ties this product to the current user and
     * the owner's shop id.
     */
    private void fetchQRCode(boolean showLoading) {
        try {
            JSONObject rqParams = new JSONObject();
            rqParams.put("USER_ID", UserInfo.instance().getUserId());
            rqParams.put("CODE_TYPE", 4);
            rqParams.put("PROD_CLS_ID", detailInfo.getId());
            rqParams.put("MEMBER_SELLER_ID", UserInfo.instance().getShopId());
            HttpClient.getInstance(this).requestAsyn("XappQrFilter", 1, rqParams, new HttpClient.ReqCallBack() {
                @Override
                public void onReqSuccess(String result) {
                    qrCodeResponse(result, "");
                }

                @Override
                public void onReqFailed(String errorMsg) {
                    qrCodeResponse("", errorMsg);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void qrCodeResponse(String result, String errorMsg) {
        // The loading dialog is cancelled before any branch, so every outcome clears it.
        LoadingDialog.cancel();
        
        if(!TextUtils.isEmpty(errorMsg)) {
            Toast.makeText(this, errorMsg, Toast.LENGTH_SHORT).show();
            return;
        }
        
        try {
            JSONObject response = new JSONObject(result);
            // A missing CODE reads as 0 and takes the error path; a missing ERROR falls back to
            // the net_error string.
            int code = response.optInt("CODE", 0);
            if(code != 200) {
                String msg = response.optString("ERROR");
                if(TextUtils.isEmpty(msg)) {
                    msg = getResources().getString(R.string.net_error);
                }

                Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
                return;
            }

            JSONObject obj = response.optJSONObject("DATA");
            // If DATA is absent, obj is null and the resulting NullPointerException ends in the
            // catch below.
            String qrCode = obj.optString("SHARE_CODE_URL");
            GlideApp.with(this).load(qrCode).into(new SimpleTarget<Drawable>() {
                @Override
                public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                    ImageView qrImg = (ImageView) drawView.findViewById(R.id.owner_share_qr_code);
                    qrImg.setImageDrawable(resource);

                    //把分享区域绘制成图片
                    View view = drawView;
                    // Turns on the drawing cache and builds it so the card's current pixels,
                    // images included, can be read as a bitmap.
                    view.setDrawingCacheEnabled(true);
                    view.buildDrawingCache();
                    Bitmap bitmap = Bitmap.createBitmap(view.getDrawingCache());


                    // Shows the snapshot in a new red-backed ImageView with 40 px padding, stacked
                    // over the card in the same wrap.
                    ImageView img = new ImageView(ProductActivity.this);
                    img.setBackgroundColor(Color.RED);
                    img.setPadding(40, 40, 40, 40);
                    img.setImageBitmap(bitmap);
                    FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

                    FrameLayout layout = (FrameLayout) findViewById(R.id.product_temp_wrap);
                    layout.addView(img, layoutParams);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // login
    private void loginAction() {
        // The login screen is started without waiting for a result. Coming back runs onResume
        // again, which can add the owner bar.
        Intent intent = new Intent(this, TFLoginActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
    }

    //计算saleType
    private String saleType() {
        // Maps presale info to a label: no presale gives "normal", type 1 gives "partial", type 2
        // gives "fully", and any other type stays "normal".
        String type = "normal";
        if(detailInfo.getPresaleInfo() == null) {
            return type;
        }

        if(detailInfo.getPresaleInfo().getPresaleType() == 1) {
            type= "partial";
        } else if(detailInfo.getPresaleInfo().getPresaleType() == 2) {
            type = "fully";
        }
        return type;
    }

    //加入购物车
    private void addShopbag() {
        if(!UserInfo.instance().isLogin()) {//用户没有登录，跳转到登陆页面
            loginAction();
        } else {
            submitShopbag();
        }
    }

    private void submitShopbag() {
        // The dialog is cancelled in shopbagResponse or in the catch below, whichever path runs.
        LoadingDialog.make(this).show();

        try {
            JSONObject rqParams = new JSONObject();
            // Store id, SKU id (the chosen size/color item), class id and code identify the line
            // item. COLOR_ID and SPEC_ID come from the last popup selection.
            rqParams.put("STORE_ID", detailInfo.getStoreInfo().getStoreId());
            rqParams.put("PRODUCT_ID", detailInfo.getProductItem().getId());
            rqParams.put("PRODUCT_CLS_ID", productId);
            rqParams.put("PROD_CLS_CODE", detailInfo.getCode());
            rqParams.put("COLOR_ID", detailInfo.getProductItem().getColorId());
            rqParams.put("SPEC_ID", detailInfo.getProductItem().getSpecId());
            rqParams.put("NAME", detailInfo.getName());
            rqParams.put("PRICE", detailInfo.getSalePrice());
            int number = detailInfo.getProductItem().getCount();
            // A count of 0 means nothing has been picked yet, so 1 is sent; a count of 3 is sent
            // as 3.
            rqParams.put("QTY", number == 0 ? 1 : number);
            // For a flash-sale item PRICE is put again, and JSONObject.put replaces the sale price
            // with the flash-sale price.
            if(detailInfo.getMIAOSHA_DETAIL_ID() > 0) {
                rqParams.put("MIAOSHA_DETAIL_ID", detailInfo.getMIAOSHA_DETAIL_ID());
                rqParams.put("PRICE", detailInfo.getMIAOSHA_PRICE());
            }
            // Store owners add their own user id as SHARE_USER_ID.
            if(UserInfo.instance().getShopId() > 0) {
                rqParams.put("SHARE_USER_ID", UserInfo.instance().getUserId());
            }
            HttpClient.getInstance(this).requestAsyn("CartAdd", 1, rqParams, new HttpClient.ReqCallBack() {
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
            Toast.makeText(this, "加入购物车失败，请稍后重试", Toast.LENGTH_SHORT).show();
        }
    }

    private void shopbagResponse(String result, String errorMsg) {
        LoadingDialog.cancel();
        // A network failure passes an empty result, which fails to parse and ends in the catch
        // with the generic message. errorMsg is only used when the server answers with a non-200
        // code and no ERROR text.
        try {
            JSONObject response = new JSONObject(result);
            // optInt returns 0 when CODE is missing, which takes the failure branch.
            int code = response.optInt("CODE");
            if(code != 200) {
                String msg = response.optString("ERROR");
                if(TextUtils.isEmpty(msg)) {
                    if(TextUtils.isEmpty(errorMsg)) {
                        errorMsg = "加入购物车失败，请稍后重试";
                    }
                    msg = errorMsg;
                }
                Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
                return;
            }

            Toast.makeText(this, "加入购物车成功", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            Toast.makeText(this, "加入购物车失败，请稍后重试", Toast.LENGTH_SHORT).show();
        }
    }

    //购买
    private void buyProduct() {
       if(!UserInfo.instance().isLogin()) {
           loginAction();
       } else {
           submitBuyData();
       }
    }

    //提交购买信息
    private void submitBuyData() {
        // The order screen gets a mixed list under "settle": one ShopInfo for the store, followed
        // by the ProductInfo for this item.
        ArrayList shopInfos = new ArrayList<>();

        // The store id and productId must be numeric strings; parseInt throws
        // otherwise.
        int storeId = Integer.parseInt(detailInfo.getStoreInfo().getStoreId());
        ShopInfo shopInfo = new ShopInfo(detailInfo.getStoreInfo().getStoreName(), detailInfo.getStoreInfo().getCover(), storeId);
        shopInfos.add(shopInfo);

        ProductInfo productInfo = new ProductInfo();
        productInfo.setID(detailInfo.getProductItem().getId());
        productInfo.setCODE(detailInfo.getCode());
        // productId must also be numeric here, since it is sent as the class id.
        productInfo.setLM_PROD_CLS_ID(Integer.parseInt(productId));
        productInfo.setNAME(detailInfo.getName());
        productInfo.setCOLOR_ID(detailInfo.getProductItem().getColorId());
        productInfo.setCOLOR_NAME(detailInfo.getProductItem().getColorName());
        productInfo.setSPEC_ID(detailInfo.getProductItem().getSpecId());
        productInfo.setSPEC_NAME(detailInfo.getProductItem().getSpecName());
        // Flash-sale items carry their detail id and price in addition to the normal price set
        // below.
        if(detailInfo.getMIAOSHA_DETAIL_ID() > 0) {
            productInfo.setMIAOSHA_DETAIL_ID(detailInfo.getMIAOSHA_DETAIL_ID());
            productInfo.setMIAOSHA_PRICE(detailInfo.getMIAOSHA_PRICE());
        }

        // PRICE is always the sale price as a string; the flash-sale price travels in its own
        // field.
        productInfo.setPRICE(String.valueOf(detailInfo.getSalePrice()));
        int number = detailInfo.getProductItem().getCount();
        // As in the cart request, a count of 0 becomes a quantity of 1.
        productInfo.setQTY(number == 0 ? 1 : number);
        String cover;
        // Uses the chosen item's cover, or else the first color's cover. That fallback needs a
        // non-empty color array.
        if(!TextUtils.isEmpty(detailInfo.getProductItem().getCover())) {
            cover = detailInfo.getProductItem().getCover();
        } else {
            cover = detailInfo.getColorArray().get(0).getCover();
        }
        productInfo.setCOVER(cover);

        shopInfos.add(productInfo);

        Intent intent = new Intent(this, OrderConfirmActivity.class);
        intent.putParcelableArrayListExtra("settle", shopInfos);
        if(detailInfo.getMIAOSHA_DETAIL_ID() > 0) {
            // The "seckill" extra is present only for flash-sale items.
            intent.putExtra("seckill", "seckill");
        }
        if(detailInfo.getPresaleInfo() != null) {
            // The sale type is written onto the presale info before it is passed as the "presale"
            // extra, so the order screen gets normal, partial or fully.
            detailInfo.getPresaleInfo().setSaleType(saleType());
            intent.putExtra("presale", detailInfo.getPresaleInfo());
        }
        startActivity(intent);
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
    }

    private void featchFavoriteState() {
        // Guests skip the request, so isFavorite stays -1 and the button stays in its gray "收藏"
        // state.
        if(!UserInfo.instance().isLogin()) {
            return;
        }
        try {
            JSONObject rqParams = new JSONObject();
            rqParams.put("PRODUCT_CLS_ID", productId);
            HttpClient.getInstance(this).requestAsyn("FavoriteProductFilter", 1, rqParams, new HttpClient.ReqCallBack() {
                @Override
                public void onReqSuccess(String result) {
                    favoriteState(result, "");
                }

                @Override
                public void onReqFailed(String errorMsg) {
                    favoriteState("", errorMsg);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void favoriteState(String result, String errorMsg) {
        Log.i("favoriteState: ", result);
        try {
            JSONObject response = new JSONObject(result);

            // getInt and getJSONObject throw on missing keys. Those errors, and an empty result
            // after a network failure, end in the silent catch and leave the button unchanged.
            int code = response.getInt("CODE");
            if (code == 200) {
                JSONObject data = response.getJSONObject("DATA");
                int total = data.getInt("TOTAL");
                // A TOTAL above 0 means favorited (1), otherwise 0. Only the favorited case
                // changes the button, because the gray state is already the default.
                isFavorite = total > 0 ? 1 : 0;

                if(isFavorite == 1) {
                    favoriteBtn.setImgResource(R.drawable.star_red);
                    favoriteBtn.getTextView().setTextColor(Color.parseColor("#ee4f39"));
                    favoriteBtn.setText("取消收藏");
                }
            }
        } catch (Exception e) {

        }
    }

    private void changeFavoriteState() {
        if(!UserInfo.instance().isLogin()) {// 没有登陆，跳转到登陆页面
           loginAction();
        } else {
            String path;
            // Only the favorited state 1 sends a remove; 0, or -1 when the state was never
            // fetched (e.g. signed in after the page loaded), sends an add.
            if(isFavorite != 1) {
                path = "FavoriteProductAdd";
            } else {
                path = "FavoriteProductRemove";
            }

            // Cancelled in both request callbacks and in the catch, so the dialog does not stay on
            // screen.
            LoadingDialog.make(this).show();

            try {
                JSONObject rqParams = new JSONObject();
                rqParams.put("PRODUCT_CLS_ID", productId);
                HttpClient.getInstance(this).requestAsyn(path, 1, rqParams, new HttpClient.ReqCallBack() {
                    @Override
                    public void onReqSuccess(String result) {
                        LoadingDialog.cancel();
                        favoriteStateResponse(result);
                    }

                    @Override
                    public void onReqFailed(String errorMsg) {
                        LoadingDialog.cancel();
                        Toast.makeText(ProductActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
                    }
                });
            } catch (Exception e) {
                LoadingDialog.cancel();
                Toast.makeText(this, "操作失败，请稍后重试", Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void favoriteStateResponse(String result) {
        try {
            JSONObject response = new JSONObject(result);
            int code = response.getInt("CODE");
            String msg;
            if(code == 200) {
                // Flips based on the state before the request: 1 becomes 0, while 0 or -1 (both of
                // which sent an add) become 1.
                if(isFavorite == 1) {
                    msg = "取消收藏成功";
                    isFavorite = 0;

                    favoriteBtn.setImgResource(R.drawable.star_gray);
                    favoriteBtn.getTextView().setTextColor(Color.parseColor("#999999"));
                    favoriteBtn.setText("收藏");
                } else {
                    msg = "收藏成功";
                    isFavorite = 1;

                    favoriteBtn.setImgResource(R.drawable.star_red);
                    favoriteBtn.getTextView().setTextColor(Color.parseColor("#ee4f39"));
                    favoriteBtn.setText("取消收藏");
                }
            } else {
                // On a non-200 code the state is left as it was, and the message reflects which
                // change failed.
                msg = "收藏失败";
                if(isFavorite == 1) {
                    msg = "取消收藏失败";
                }
            }
            Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
        }
    }

    //商品信息点击事件回调
    private void productItemViewClick(int tag) {
        // Codes from the info page: 0 opens size/color, 1 shows the size chart image if a URL
        // exists, 2 jumps to the appraisal page, 3 opens the coupon list. Code 10 is handled
        // earlier in productResponse.
        if(tag == 0) {
            chooseSizeColor();
        } else if(tag == 1) {
            if (!TextUtils.isEmpty(detailInfo.getSizeUrl())) {
                new ShowImageDialog(this, detailInfo.getSizeUrl());
            }
        } else if(tag == 2) {
           viewPager.setCurrentItem(2);
        } else if(tag == 3) {
            CouponListDialog couponListDialog = new CouponListDialog(this, couponArr);
            couponListDialog.setOnCouponDialogListener(new CouponListDialog.OnCouponDialogListener() {
                @Override
                public void couponShouldLogin() {
                    loginAction();
                }

                @Override
                public void couponFetchSuccess(int index) {
                    // The callback's index points into couponArr.
                    TFCouponInfo couponInfo = couponArr.get(index);
                    // Page 0 is always the ProductInfoView, so the taken coupon's name shows
                    // there.
                    ProductInfoView infoView = (ProductInfoView) pageArray.get(0);
                    infoView.updateCoupon(couponInfo.getCpName());
                }
            });
        }
    }

    //赚的钱
    private double getEarnPrice() {
        // Earn price: the sale price by default. Presale type 1 gives deposit plus tail, for
        // example 20 + 80 = 100; any other presale type gives the presale price; otherwise a flash
        // sale gives the flash-sale price.
        double money = detailInfo.getSalePrice();
        if(detailInfo.getPresaleInfo() != null) {
            if(detailInfo.getPresaleInfo().getPresaleType() == 1) {
                money = detailInfo.getPresaleInfo().getPresaleDeposit() + detailInfo.getPresaleInfo().getTailAmount();
            } else {
                money = detailInfo.getPresaleInfo().getPresalePrice();
            }
        } else if (detailInfo.getMIAOSHA_DETAIL_ID() > 0) {
            money = detailInfo.getMIAOSHA_PRICE();
        }
        return money;
    }

    /**
     * 选择尺码或颜色
     */

    private void chooseSizeColor() {
        // The owner bar can be tapped before the detail data has loaded.
        if(detailInfo == null) {
            return;
        }
        //弹出列表
        ArrayList<ProductDetailInfo.ProductColorInfo> colorArr = detailInfo.getColorArray();
        // The popup starts from the sale price and the count chosen last time, which is 0 before
        // any choice.
        double price = detailInfo.getSalePrice();
        int count = detailInfo.getProductItem().getCount();
        ProductItemView itemView = new ProductItemView(this, colorArr, price, count);
        itemView.setProductItemViewListener(new ProductItemView.onProductItemViewListener() {
            @Override
            public void productItemViewEnsure(ProductSizeItem sizeItem, boolean isShopbag) {
                // Stores the choice on the shared product item, so the cart request, the buy data
                // and the info page all read the same selection.
                detailInfo.getProductItem().setColorId(sizeItem.getColorId());
                detailInfo.getProductItem().setSizeId(sizeItem.getSizeId());
                detailInfo.getProductItem().setColorName(sizeItem.getColorName());
                detailInfo.getProductItem().setSpecName(sizeItem.getSpecName());
                detailInfo.getProductItem().setId(sizeItem.getId());
                detailInfo.getProductItem().setCount(sizeItem.getCount());

                ProductInfoView infoView = (ProductInfoView) pageArray.get(0);
                infoView.updateSizeColor();
                // Dismissing triggers the listener below, which restores the window alpha. The
                // field is then cleared so a new popup can take its place.
                popupWindow.dismiss();
                popupWindow = null;
                // Only store owners go straight on to the cart or to buying; other users just
                // record the selection and use the bottom buttons.
                if(UserInfo.instance().getShopId() > 0) {
                    if(isShopbag) {
                        addShopbag();
                    } else {
                        submitBuyData();
                    }
                }
            }
        });
        // Owners see the earn price in the popup, plus a flag for whether the product is a
        // presale.
        if(UserInfo.instance().getShopId() > 0) {
            boolean isPresale = (detailInfo.getPresaleInfo() != null);
            itemView.loadOwnerBottom(getEarnPrice(), isPresale);
        }

        DisplayMetrics dm = getResources().getDisplayMetrics();

        int w=dm.widthPixels;

        // The popup fills the screen width and 70% of its height; for example a 2000 px tall
        // screen gives 1400 px.
        int h=(int)(dm.heightPixels*0.7);

        // Focusable with outside touches enabled, so back or a tap outside closes it and runs the
        // dismiss listener.
        popupWindow = new PopupWindow(itemView, w, h,true);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setAnimationStyle(R.style.anim_popup);
        popupWindow.showAtLocation(viewPager, Gravity.BOTTOM, 0, 0);
        // Undoes the dimming set below: alpha back to 1 and the dim flag cleared.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams params=getWindow().getAttributes();
                params.alpha=1f;
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                getWindow().setAttributes(params);
            }
        });
        WindowManager.LayoutParams params=getWindow().getAttributes();
        // Dims the page behind to 30% opacity while the popup is open.
        params.alpha=0.3f;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getWindow().setAttributes(params);
    }

    //加载大图图片列表
    private void loadProductDetailImageList() {
        // Built with true for this full-screen popup; the embedded pager page uses false.
        ProductImageListView listImage = new ProductImageListView(this, true);
        listImage.setOnImageListClickListener(new ProductImageListView.OnImageListClickListener() {
            @Override
            public void onBackClick() {
                // The back control inside the list closes the popup and clears the shared field.
                popupWindow.dismiss();
                popupWindow = null;
            }
        });
        DisplayMetrics dm = getResources().getDisplayMetrics();

        int w = dm.widthPixels;
        // The popup takes the full screen height.
        int h = (dm.heightPixels);

        popupWindow = new PopupWindow(listImage, w, h, true);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setAnimationStyle(R.style.anim_popup);
        popupWindow.showAtLocation(viewPager, Gravity.BOTTOM, 0, 0);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams params=getWindow().getAttributes();
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                getWindow().setAttributes(params);
            }
        });
        // Unlike the size popup, this sets only the dim flag and leaves the window alpha alone.
        WindowManager.LayoutParams params=getWindow().getAttributes();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getWindow().setAttributes(params);

        // Images are given to the list after the popup is shown.
        listImage.setDataArray(detailInfo.getDetailImgArray());
    }


    /**
     * 加载数据
     */

    //获取商品详情数据
    private void featchProductDetail() {
        // Cancelled in productResponse, or in the catch if the request parameters cannot be built.
        LoadingDialog.make(this).show();
        try {
            JSONObject rqParam = new JSONObject();
            rqParam.put("PROD_CLS_ID", productId);
            HttpClient.getInstance(this).requestAsyn("ProductDetailFilter", 1, rqParam, new HttpClient.ReqCallBack() {
                @Override
                public void onReqSuccess(String result) {
                    productResponse(result, "");
                }

                @Override
                public void onReqFailed(String errorMsg) {
                    productResponse("", errorMsg);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
            LoadingDialog.cancel();
        }
    }

    private void productResponse(String result, String errorMsg) {
        // Cancelled first, so the dialog closes on success, on server error and on network error
        // alike.
        LoadingDialog.cancel();

        if(!TextUtils.isEmpty(errorMsg)) {
            Toast.makeText(this, errorMsg, Toast.LENGTH_SHORT).show();
            return;
        }

        try {
            JSONObject response = new JSONObject(result);
            // getInt throws if CODE is missing; that parse error ends in the catch with the
            // data-error toast.
            int code = response.getInt("CODE");
            if( code != 200) {
                String msg = response.optString("ERROR");
                if(TextUtils.isEmpty(msg)) {
                    msg = getResources().getString(R.string.net_error);
                }
               Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();

                return;
            }

            JSONObject data = response.getJSONObject("DATA");
            detailInfo = new ProductDetailInfo(data);
            if(detailInfo != null) {
                // The owner bar may already exist from onResume; now that prices are known it can
                // show the earn amount.
                if(ownerView != null) {
                    ownerView.showEarn(getEarnPrice());
                }

                ProductInfoView infoView = new ProductInfoView(this);
                infoView.setOnProductInfoViewListener(new ProductInfoView.OnProductInfoViewListener() {
                    @Override
                    public void showPopWindow(int index) {
                        // Index 10 opens the full-screen detail image popup; all other indexes go
                        // to productItemViewClick.
                        if(index == 10) {
                            loadProductDetailImageList();
                        } else {
                            productItemViewClick(index);
                        }
                    }

                    @Override
                    public void tagViewClick(TFTagInfo tagInfo) {
                        tagClick(tagInfo);
                    }
                });
                infoView.setProductInfo(detailInfo);

                //商品详情页
                ProductImageListView listImage = new ProductImageListView(this, false);

                //评价
                ProductAppraiseTable appraiseTable = new ProductAppraiseTable(this);

                // This order sets the page indexes that the segment view, onPageSelected and the
                // casts elsewhere rely on.
                pageArray = new ArrayList<> ();
                pageArray.add(infoView);
                pageArray.add(listImage);
                pageArray.add(appraiseTable);

                // The adapter is set only once the pages exist, so the pager is empty until the
                // detail loads.
                viewPager.setAdapter(new ProductViewPagerAdapter());

                //预售
                if(detailInfo.getPresaleInfo() != null) {
                    // Presale relabels the buy button: type 1 asks for a deposit, and other types
                    // say "buy now".
                    Button buyBtn = (Button) findViewById(R.id.product_buy_btn);
                    if(detailInfo.getPresaleInfo().getPresaleType() == 1) {
                        buyBtn.setText("支付定金");
                    } else {
                       buyBtn.setText("立即抢购");
                    }

                    // The cart button is grayed for presale items; the click handler also ignores
                    // it in that case.
                    Button addShopBagBtn = (Button) findViewById(R.id.product_addShopbag_btn);//加入购物车
                    addShopBagBtn.setBackgroundColor(getResources().getColor(R.color.viewBg));
                    addShopBagBtn.setTextColor(getResources().getColor(R.color.textNormal));
                }

                //更新收藏状态
                featchFavoriteState();

                //更新优惠券
                featchCoupon(false);
            }
        } catch (Exception e) {
            Toast.makeText(this, "数据错误，请稍后重试", Toast.LENGTH_SHORT).show();
        }
    }

    //标签跳转
    private void tagClick(TFTagInfo tagInfo) {
        TagJumpParser.parse(this, tagInfo);
    }

    //获取优惠券
    private void featchCoupon(boolean showLoading) {
        // Loading is optional here, but couponResponse cancels the dialog either way.
        if(showLoading) {//显示加载框
            LoadingDialog.make(this).show();
        }
        try {
            JSONObject rqParam = new JSONObject();
            rqParam.put("PRODUCT_CLS_ID", productId);
            HttpClient.getInstance(this).requestAsyn("CouponPlatFilter", 1, rqParam, new HttpClient.ReqCallBack() {
                @Override
                public void onReqSuccess(String result) {
                    couponResponse(result, "");
                }

                @Override
                public void onReqFailed(String errorMsg) {
                    couponResponse("", errorMsg);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            LoadingDialog.cancel();
        }
    }

    private void couponResponse(String result, String errorMsg) {
        LoadingDialog.cancel();

        if(!TextUtils.isEmpty(errorMsg)) {
            Toast.makeText(this, errorMsg, Toast.LENGTH_SHORT).show();
            return;
        }

        try {
            JSONObject response = new JSONObject(result);

            // A missing CODE reads as 0 and shows the coupon failure toast.
            int code = response.optInt("CODE", 0);
            if(code != 200) {
                Toast.makeText(this, "优惠券信息获取失败", Toast.LENGTH_SHORT).show();
                return;
            }

            // If DATA is missing the array is null, and the loop's NullPointerException ends in
            // the catch.
            JSONArray data = response.optJSONArray("DATA");
            couponArr = new ArrayList<> ();
            for(int i = 0; i < data.length(); i++) {
                JSONObject json = data.optJSONObject(i);
                TFCouponInfo couponInfo = new TFCouponInfo(json);
                couponArr.add(couponInfo);
            }

            // Only the first coupon is checked. If its user status is 1, its name appears on the
            // info page, which exists because coupons are requested only after the pages are
            // built.
            if(couponArr.size() > 0) {
                TFCouponInfo couponInfo = couponArr.get(0);
                if(couponInfo.getUserStatus() == 1) {
                    ProductInfoView infoView = (ProductInfoView) pageArray.get(0);
                    infoView.updateCoupon(couponInfo.getCpName());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {

    }

    @Override
    public void onPageSelected(int i) {
        // Keeps the segment highlight in step with swipes.
        segmentView.setSelect(i);

        // Data loads lazily each time a page is selected: page 1 gets the detail image list again,
        // and page 2 fetches appraisals again for this product.
        if(i == 1) {
            ProductImageListView imageListView = (ProductImageListView) pageArray.get(i);
            imageListView.setDataArray(detailInfo.getDetailImgArray());
        } else if(i == 2) {
            ProductAppraiseTable appraiseTable = (ProductAppraiseTable) pageArray.get(i);
            appraiseTable.featchAppraise(productId);
        }
    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }

    /**
     * Serves the prebuilt views in pageArray instead of creating them; with the offscreen limit of
     * 3 they are all kept attached.
     */
    class ProductViewPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return pageArray.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            // The view itself is the page key, which is why isViewFromObject compares by identity.
            container.addView(pageArray.get(position));
            return pageArray.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {

            container.removeView(pageArray.get(position));
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    /**
     * One listener for the top bar and bottom buttons, dispatching on the clicked view's id.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
           switch (v.getId()) {
               case R.id.product_top_back://返回
                   // Cancels the info page's countdown before finishing. This happens only for the
                   // top back button and only once the pages exist.
                   if (pageArray != null && pageArray.size() > 0) {//取消定时器
                       ProductInfoView infoView = (ProductInfoView) pageArray.get(0);
                       infoView.cancelCountDown();
                   }
                   finish();
                   break;
               case R.id.product_top_share://分享
                   shareAction();
                   break;
               case R.id.product_main_menu://主页
                   // Tab 0 is stored before returning to the main screen; CLEAR_TOP finishes this
                   // screen on the way.
                   UserInfo.instance().setTabBarTag(0);
                   Intent intent = new Intent(ProductActivity.this, MainActivity.class);
                   intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                   startActivity(intent);
                   break;

               case R.id.product_server_btn://客服
                   // Chat needs the detail for title, price and cover, so taps before loading are
                   // ignored.
                   if(detailInfo == null) {
                       return;
                   }
                   // The product id goes in as the chat's order id, with fromOrder "0",
                   // description and item URL empty, and the price formatted by MallUtil.
                   ChatModel chatModel = new ChatModel();
                   chatModel.setTitle(detailInfo.getName());
                   chatModel.setOrderId(productId);
                   chatModel.setPrice(MallUtil.doubleToString(detailInfo.getSalePrice()));
                   chatModel.setFromOrder("0");
                   chatModel.setDescribe("");
                   String cover;
                   // Same cover rule as buying: the chosen item's cover, or else the first color's
                   // cover.
                   if(!TextUtils.isEmpty(detailInfo.getProductItem().getCover())) {
                       cover = detailInfo.getProductItem().getCover();
                   } else {
                       cover = detailInfo.getColorArray().get(0).getCover();
                   }
                   chatModel.setImageUrl(cover);
                   chatModel.setItemUrl("");
                   KeFuHelper.getInstance().configChatModel(chatModel);
                   KeFuHelper.getInstance().startChat();
                   break;
               case R.id.product_store_btn://店铺
                   // Needs a loaded detail with a non-empty store id; otherwise it shows a
                   // product-error toast.
                   if(detailInfo == null || detailInfo.getStoreInfo() == null || TextUtils.isEmpty(detailInfo.getStoreInfo().getStoreId())) {
                       Toast.makeText(ProductActivity.this, "商品异常", Toast.LENGTH_SHORT).show();
                       return;
                   }

                   Intent shopIntent = new Intent(ProductActivity.this, ShopActivity.class);
                   shopIntent.putExtra("id", detailInfo.getStoreInfo().getStoreId());
                   startActivity(shopIntent);
                   overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
                   break;

               case R.id.product_addShopbag_btn://加入购物车
                   // Nothing is added before the detail data has loaded. Presale items cannot be
                   // added to the cart.
                   if(detailInfo == null || detailInfo.getPresaleInfo() != null) {//预售不能加入购物车
                       return;
                   }
                   addShopbag();
                   break;

               case R.id.product_buy_btn://购买
                   // Buying needs the loaded detail; the login check happens inside buyProduct.
                   if(detailInfo == null) {
                       return;
                   }
                  buyProduct();
                   break;
           }
        }
    };

}
