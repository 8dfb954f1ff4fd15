/*
 * Shows a group-buy product page: it loads the product detail for the id passed in the Intent,
 * builds a scrolling header, and lists images for the selected detail tab below it. The header
 * holds media, prices, spec choice, open groups, delivery address, reviews, shop and tabs.
 * doBusiness starts the flow with fetchDetail, and its reply in detailResponse fills productInfo,
 * which every later step reads. Choosing a spec goes through ProductItemDialog into
 * updateGoodsInfo, which stores confirmItem and refreshes the prices. Confirming then calls
 * submitProduct, which packs shop, product and totals for the order confirmation screen. A shared
 * CountDownTimer ticks the open-group rows, and a notify view polls only while the screen is
 * resumed.
 */
package com.zenteno.cbdmall.product.tf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.dyhdyh.widget.loading.dialog.LoadingDialog;
import com.zenteno.cbdmall.MainActivity;
import com.zenteno.cbdmall.R;
import com.zenteno.cbdmall.Utils.BottomSheetDialogUtils;
import com.zenteno.cbdmall.Utils.GlideApp;
import com.zenteno.cbdmall.Utils.HttpClient;
import com.zenteno.cbdmall.Utils.LocationUtils;
import com.zenteno.cbdmall.Utils.MallUtil;
import com.zenteno.cbdmall.Utils.Topbar;
import com.zenteno.cbdmall.Utils.UserInfo;
import com.zenteno.cbdmall.base.BaseActivity;
import com.zenteno.cbdmall.groupbuy.EqualSeprateSegment;
import com.zenteno.cbdmall.groupbuy.MineAssembleActivity;
import com.zenteno.cbdmall.login.TFLoginActivity;
import com.zenteno.cbdmall.main.ProductInfo;
import com.zenteno.cbdmall.main.ShopInfo;
import com.zenteno.cbdmall.module.comment.NewAppraiseActivity;
import com.zenteno.cbdmall.module.comment.bean.AddressBean;
import com.zenteno.cbdmall.module.photoChoose.bean.TagLocationBean;
import com.zenteno.cbdmall.pay.OrderConfirmActivity;
import com.zenteno.cbdmall.product.ProductMediaView;
import com.zenteno.cbdmall.product.ProductSizeItem;
import com.zenteno.cbdmall.product.ShopActivity;
import com.zenteno.cbdmall.views.AssembleNotifyView;
import com.zenteno.cbdmall.views.ShareDialog;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class AssembleProductActivity extends BaseActivity {

    /**
     * Product id read from the Intent extra "id"; it is sent as PROD_CLS_ID, passed to the review
     * screen, and parsed as an int when an order is submitted.
     */
    private String clsId;

    /**
     * Null until detailResponse parses a reply with CODE 200; nearly every view-building and order
     * method reads it without a null check, so they must run only after that point.
     */
    private TFProductInfo productInfo;  // 商品信息

    private ListView listView;

    /**
     * Text of the spec row in the header; updateGoodsInfo rewrites it with the chosen color, spec
     * and count.
     */
    private TextView productItemView;

    /**
     * The spec the user (or initDefaultProduct) last confirmed; while it is null, prices fall back
     * to product-level values and submitProduct reopens the spec dialog instead of ordering.
     */
    private ProductSizeItem confirmItem;

    /**
     * Selects which list the adapter shows: 1 detail images, 2 size picture, 3 certificates, 4
     * questions. The values match the tab tags built in loadProductArticle.
     */
    private int listType;

    private Boolean saleP;

    /**
     * Pixel width of the screen, used to scale every detail image to full width while keeping its
     * aspect ratio.
     */
    private int screenWidth;

    private AssembleProductAdapter adapter;

    private LinearLayout userViewWrap;

    /**
     * One row view per open group, kept in the same order as productInfo.getAssembleUsers() so one
     * index addresses both lists.
     */
    private ArrayList<ProductAssembleUserView> userViewArr;

    /**
     * Overlay that polls group-buy notices; it is created in detailResponse and started and
     * stopped with the activity lifecycle.
     */
    private AssembleNotifyView notifyView;

    private ProductDeliverView deliverView;

    private ProductAssembelUserListView userListView;

    private TextView tvPrice, tvBuyStraight;
    private boolean isAnim;//使用来控制进入界面时有淡出动画的

    @Override
    protected void onResume() {
        // The first resume only sets the flag, so the slide transition is applied on later
        // resumes, such as coming back from a screen this page opened.
        if (!isAnim)
            isAnim = true;
        else
            overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
        super.onResume();
        // notifyView exists only after a successful detail load, so before that no polling starts.
        // Polling restarts here each time because onPause stops it.
        if (notifyView != null) {
            notifyView.beginFetchData(String.valueOf(productInfo.getId()));
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (notifyView != null) {
            notifyView.stopNotify();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling here keeps the timer from ticking the row views after the activity is gone;
        // the field is nulled so countDownTick and countDownEnd see that no timer is running.
        if (downTimer != null) {
            downTimer.cancel();
            downTimer = null;
        }
        if (notifyView != null) {
            notifyView.stopNotify();
        }

    }

    @Override
    public int bindLayout() {
        return R.layout.activity_assemble_product;
    }

    @Override
    public void doBusiness(Context mContext) {
        Topbar topbar = findViewById(R.id.assemble_product_bar);
        topbar.setTitle(getResources().getString(R.string.assemble_detail));
        topbar.setOnTopbarClick(new Topbar.topbarClickListener() {
            @Override
            public void leftClick() {
                finish();
            }

            @Override
            public void rightClick() {

            }
        });

        // Without an id, the method stops after the toast, so no list, bottom bar or detail
        // request is set up.
        clsId = getIntent().getStringExtra("id");
        if (TextUtils.isEmpty(clsId)) {
            Toast.makeText(this, "商品id错误", Toast.LENGTH_SHORT).show();
            return;
        }

        addTopBarExtraView(topbar);

        listView = findViewById(R.id.assemble_product_list_view);

        // Tab 1, the detail images, is the default; productSegmentClick compares against this
        // value to ignore taps on the current tab.
        listType = 1;
        // Set before fetchDetail because the adapter and image sizing read screenWidth once the
        // reply arrives.
        screenWidth = MallUtil.screenWidth(this);
        fetchDetail();
    }

    private void addTopBarExtraView(Topbar topbar) {
        LinearLayout extraWrap = topbar.findViewById(R.id.normal_bar_extra_wrap);
        // margin is 10dp in pixels. Each icon is a 4 × margin square (40dp); the home icon gets
        // margin/2 (5dp) padding and the share icon a full margin of padding plus start and end
        // margins.
        int margin = MallUtil.dp2px(this, 10);

        ImageView ivHome = new ImageView(this);
        ivHome.setImageDrawable(getResources().getDrawable(R.drawable.home_white));
        ivHome.setPadding(margin / 2, margin / 2, margin / 2, margin / 2);
        LinearLayout.LayoutParams ivHomeParam = new LinearLayout.LayoutParams(margin * 4, margin * 4);
        extraWrap.addView(ivHome, ivHomeParam);

        ivHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                jumpMain();
            }
        });

        ImageView share = new ImageView(this);
        share.setImageDrawable(getResources().getDrawable(R.drawable.share_white));
        share.setPadding(margin, margin, margin, margin);
        LinearLayout.LayoutParams shareParam = new LinearLayout.LayoutParams(margin * 4, margin * 4);
        shareParam.setMarginStart(margin);
        shareParam.setMarginEnd(margin);
        extraWrap.addView(share, shareParam);

        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareProduct();
            }
        });
    }


    /**
     * The loading dialog shown here is cancelled in detailResponse on both the success and failure
     * callbacks, or in the catch if building the request throws.
     */
    private void fetchDetail() {
        try {
            LoadingDialog.make(AssembleProductActivity.this).show();
            JSONObject reqParam = new JSONObject();
            reqParam.put("PROD_CLS_ID", clsId);
            HttpClient.getInstance(this).requestAsynPost("ProductDetailFilter", reqParam, new HttpClient.ReqCallBack() {
                @Override
                public void onReqSuccess(String result) {
                    // Success and failure share one handler: an empty error string marks success,
                    // and a non-empty one is shown as a toast.
                    detailResponse(result, "");
                }

                @Override
                public void onReqFailed(String errorMsg) {
                    detailResponse("", errorMsg);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            LoadingDialog.cancel();
        }
    }

    /**
     * 商品详情请求返回
     */
    private void detailResponse(String result, String errorMsg) {
        // The dialog is cancelled first so that every return path below leaves it closed.
        LoadingDialog.cancel();
        if (!TextUtils.isEmpty(errorMsg)) {
            Toast.makeText(this, errorMsg, Toast.LENGTH_SHORT).show();
            return;
        }

        try {
            JSONObject jsonObject = new JSONObject(result);
            // A missing CODE defaults to 0 and is treated as failure; the toast shows the server's
            // ERROR text, or a generic network message when that is empty.
            if (jsonObject.optInt("CODE", 0) != 200) {
                String errMsg = jsonObject.optString("ERROR");
                if (TextUtils.isEmpty(errMsg)) {
                    errMsg = getResources().getString(R.string.net_error);
                }
                Toast.makeText(this, errMsg, Toast.LENGTH_SHORT).show();
                return;
            }

            JSONObject data = jsonObject.optJSONObject("DATA");
            // Order matters: the bottom bar is wired first, then loadProductView builds the header
            // and ends in initDefaultProduct, which may pick a spec and refresh the bottom bar a
            // second time with that spec's price.
            productInfo = new TFProductInfo(data);
            loadBottomView();
            loadProductView();


            notifyView = new AssembleNotifyView(this);
            FrameLayout.LayoutParams notifyParam = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT);
            // The notify overlay is added to the root FrameLayout above the list, pushed down
            // 40dp, and begins polling for this product id at once.
            notifyParam.setMargins(0, MallUtil.dp2px(this, 40), 0, 0);
            ((FrameLayout) findViewById(R.id.assemble_product_wrap)).addView(notifyView, notifyParam);
            notifyView.beginFetchData(String.valueOf(productInfo.getId()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 图片高度加载
     */
    private void loadImageHeight() {
        // One background thread per detail item asks the image host for the image size and stores
        // the scaled height on the item. Example: with screenWidth 1080 and an image of 750 ×
        // 1500, the height is 1080 / 750 × 1500 = 2160.
        for (int i = 0; i < productInfo.getDetailArr().size(); i++) {
            ProductArticleItem item = productInfo.getDetailArr().get(i);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        String url = item.getCover() + "?imageInfo";
                        URL sizeURL = new URL(url);

                        HttpURLConnection connection = (HttpURLConnection) sizeURL.openConnection();
                        connection.setConnectTimeout(3000);
                        connection.setRequestMethod("GET");
                        int code = connection.getResponseCode();
                        if (code == 200) {
                            InputStream inputStream = connection.getInputStream();
                            String info = MallUtil.inputStreamToStriing(inputStream);
                            if (TextUtils.isEmpty(info))
                                return;

                            JSONObject result = new JSONObject(info);
                            int width = result.optInt("width", 0);
                            int height = result.optInt("height", 0);

                            int imgHeight = (int) (((float) screenWidth / (float) width) * height);
                            // A missing width or height is read as 0, which gives a non-positive
                            // or undefined result; only a positive height is stored, so the
                            // adapter then measures the image itself.
                            if (imgHeight > 0) {
                                item.setHeight(imgHeight);
                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                }
            }).start();
        }

    }

    /**
     * Runs again after every spec choice through updateInfo, so the texts and click listeners are
     * reset each time instead of added to.
     */
    private void loadBottomView() {
        tvBuyStraight = findViewById(R.id.assemble_buy_straight);
        String buyStraight = getResources().getString(R.string.buy_straight) + " ¥" + MallUtil.doubleToString(productInfo.getSalePrice());
        tvBuyStraight.setText(buyStraight);
        tvBuyStraight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The straight-buy button opens the spec dialog in sale-price mode; its confirm
                // then calls submitProduct(false).
                chooseProductItem(true);
            }
        });

        TextView tvAssemble = findViewById(R.id.assemble_buy_group);

        // The group price comes from the chosen spec: its sale price when EVENT_TYPE is 1,
        // otherwise its event price. Before any spec is chosen, the product-level group price is
        // shown.
        if (confirmItem != null) {
            if (productInfo.getEVENT_TYPE() == 1) {
                tvAssemble.setText(getResources().getString(R.string.assemble_price) + " ¥"
                        + MallUtil.doubleToString(confirmItem.getSalePrice()));
            } else {
                tvAssemble.setText(getResources().getString(R.string.assemble_price) + " ¥"
                        + MallUtil.doubleToString(confirmItem.getEventPrice()));
            }
        } else {
            tvAssemble.setText(getResources().getString(R.string.assemble_price) + " ¥"
                    + MallUtil.doubleToString(productInfo.getAssemblePrice()));
        }

        tvAssemble.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The group button opens the spec dialog with the product's own event type; its
                // confirm then calls submitProduct(true).
                chooseProductItem(false);
            }
        });
    }

    /**
     * Builds the whole list header top to bottom: media, name, price row, spec row, open groups
     * (when any), delivery address, reviews, recommendations (when a template exists), shop, then
     * detail tabs. The header is attached before the adapter is set.
     */
    private void loadProductView() {
        LinearLayout wrap = (LinearLayout) LayoutInflater.from(this)
                .inflate(R.layout.main_design_img, listView, false);
        wrap.setBackgroundColor(getResources().getColor(R.color.viewBg));

        ProductMediaView mediaView = new ProductMediaView(this);
        // The media view takes the slide images and an optional video source and cover.
        mediaView.loadView(productInfo.getSlideArr(), productInfo.getVideoSrc(), productInfo.getVideoCover());
        LinearLayout.LayoutParams mediaParam = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        wrap.addView(mediaView, mediaParam);

        int padding = MallUtil.dp2px(this, 10);
        int borderWidth = MallUtil.px2dp(this, 1.0f);

        TextView nameView = new TextView(this);
        nameView.setTextSize(14);
        nameView.setBackgroundColor(Color.WHITE);
        nameView.setTextColor(getResources().getColor(R.color.textNormal));
        nameView.setPadding(padding, padding, padding, padding);
        nameView.setText(productInfo.getName());
        LinearLayout.LayoutParams nameParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        wrap.addView(nameView, nameParam);

        LinearLayout priceWrap = new LinearLayout(this);
        priceWrap.setBackgroundColor(Color.WHITE);
        priceWrap.setOrientation(LinearLayout.HORIZONTAL);
        priceWrap.setPadding(padding, 0, padding, padding);
        LinearLayout.LayoutParams priceWrapParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        wrap.addView(priceWrap, priceWrapParam);

        tvPrice = new TextView(this);
        tvPrice.setTextColor(getResources().getColor(R.color.banner_red));
        tvPrice.setTextSize(13f);
        String price = "¥" + MallUtil.doubleToString(productInfo.getAssemblePrice());
        String before = getResources().getString(R.string.assemble_price) + "：";
        // The text is label + price + "/" + fee unit; the span enlarges only the price part.
        // Example: if the label with its colon is 4 chars and the price is "¥99", characters 4 to
        // 7 render at 16sp while the rest stay at 13sp.
        SpannableString priceString = new SpannableString(before + price + "/" + getResources().getString(R.string.fee_type));
        priceString.setSpan(new AbsoluteSizeSpan(16, true), before.length(),
                before.length() + price.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvPrice.setText(priceString);

        LinearLayout.LayoutParams priceParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        priceWrap.addView(tvPrice, priceParam);

        TextView unassemblePrice = new TextView(this);
        unassemblePrice.setTextColor(getResources().getColor(R.color.colorLightGray));
        unassemblePrice.setTextSize(13f);
        String originalPrice = "¥" + MallUtil.doubleToString(productInfo.getPrice());
        unassemblePrice.setText(originalPrice);
        // The original price is drawn struck through. Its weight of 1 takes the spare width, which
        // pushes the group-count text to the right edge of the row.
        unassemblePrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        LinearLayout.LayoutParams oPriceParam = new LinearLayout.LayoutParams(0,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        oPriceParam.weight = 1;
        oPriceParam.setMarginStart(padding);
        priceWrap.addView(unassemblePrice, oPriceParam);

        TextView groupCount = new TextView(this);
        groupCount.setTextColor(getResources().getColor(R.color.banner_red));
        groupCount.setTextSize(13f);
        // Every "?" in the count resource is replaced by the total group quantity from the
        // assemble info.
        String assembleCount = getResources().getString(R.string.assemble_count).replace("?",
                String.valueOf(productInfo.getAssembleInfo().getTotalAssembleQty()));
        groupCount.setText(assembleCount);
        LinearLayout.LayoutParams groupCountParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        priceWrap.addView(groupCount, groupCountParam);

        LinearLayout productItemWrap = new LinearLayout(this);
        productItemWrap.setBackground(getResources().getDrawable(R.drawable.view_bottom_line));
        // The wrapper's top and bottom padding comes from px2dp(1.0f), which is then used as a
        // pixel value.
        productItemWrap.setPadding(padding, borderWidth, padding, borderWidth);
        productItemWrap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                double price;
                if (confirmItem != null) {
                    if (productInfo.getEVENT_TYPE() == 1)
                        price = confirmItem.getSalePrice();
                    else
                        price = confirmItem.getEventPrice();
                } else {
                    price = productInfo.getAssemblePrice();
                }
                // When EVENT_TYPE is 1 the spec row acts like the straight-buy button (sale-price
                // mode, direct order); otherwise it acts like the group button.
                chooseProductItem(productInfo.getEVENT_TYPE() == 1);
            }
        });
        int heightDp = MallUtil.dp2px(this, 44);
        LinearLayout.LayoutParams itemWrapParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                heightDp);
        itemWrapParam.setMargins(0, padding, 0, 0);
        wrap.addView(productItemWrap, itemWrapParam);

        productItemView = new TextView(this);
        productItemView.setTextSize(13);
        productItemView.setTextColor(getResources().getColor(R.color.textNormal));
        productItemView.setGravity(Gravity.CENTER_VERTICAL);
        productItemView.setText(getResources().getString(R.string.choose_item));
        LinearLayout.LayoutParams productItemParam = new LinearLayout.LayoutParams(0,
                LinearLayout.LayoutParams.MATCH_PARENT);
        productItemParam.weight = 1;
        productItemWrap.addView(productItemView, productItemParam);

        ImageView rightArrow = new ImageView(this);
        rightArrow.setImageDrawable(getResources().getDrawable(R.drawable.right_arrow));
        rightArrow.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        LinearLayout.LayoutParams arrowParam = new LinearLayout.LayoutParams(padding * 2, padding * 2);
        arrowParam.setMargins(0, padding, 0, 0);
        productItemWrap.addView(rightArrow, arrowParam);

        // The open-groups block and its countdown timer are only built when the product has at
        // least one open group, so downTimer stays null otherwise.
        if (productInfo.getAssembleUsers().size() > 0) {
            loadAssembleView(wrap, padding);
        }

        //deliverView
        deliverView = new ProductDeliverView(this);
        LinearLayout.LayoutParams deliverViewParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        deliverView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The address picker opens only after getAddressData has loaded saved addresses;
                // with none, or before the reply, the tap does nothing.
                if (mAddressData == null || mAddressData.size() <= 0) {
                    return;
                }
                BottomSheetDialogUtils.showBottomSheetDialog(AssembleProductActivity.this, AssembleProductActivity.this, mAddressData, new BottomSheetDialogUtils.OnItemSelectedLisener() {
                    @Override
                    public void onItemSeleced(AddressBean addressBean) {
                        StringBuffer buffer = new StringBuffer();
                        buffer.append(addressBean.getPROVINCE()).append(" ").append(addressBean.getCITY()).append(" ").append(addressBean.getCOUNTY())
                                .append(" ").append(addressBean.getADDRESS());
                        // Picking an address updates both the shown text and currentAddressBean,
                        // which submitProduct passes on to the order screen.
                        deliverView.setData(buffer.toString(), true);
                        currentAddressBean = addressBean;
                    }
                });
            }
        });
        wrap.addView(deliverView, deliverViewParams);
        // The address request starts only after deliverView is attached, because getAddressData
        // returns early while deliverView is null.
        getAddressData();

        //productAppraise
        ProductAppraiseView appraiseView = new ProductAppraiseView(this);
        LinearLayout.LayoutParams appraiseParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        appraiseParam.setMargins(0, padding, 0, 0);
        wrap.addView(appraiseView, appraiseParam);
        appraiseView.setOnProductAppraiseListener(new ProductAppraiseView.OnProductAppraiseListener() {
            @Override
            public void showAllProductAppraise() {
                //显示全部评论
                showAllAppraise();
            }
        });
        appraiseView.loadAppraise(productInfo.getCommentCount(), productInfo.getProductComment());

        // The recommendation block needs the product id and category id as strings, plus this
        // activity for its own navigation.
        if (productInfo.getTemplateInfo() != null) {  //有模板的才需要显示这个view，不然就不显示
            ProductGuessAndHotView guessAndHotView = new ProductGuessAndHotView(this);
            LinearLayout.LayoutParams guessParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            guessParam.setMargins(0, padding, 0, 0);
            wrap.addView(guessAndHotView, guessParam);
            guessAndHotView.showTemplateView(productInfo.getTemplateInfo(), productInfo.getId() + "", productInfo.getCategoryId() + "");
            guessAndHotView.setActivity(this);
        }

        ProductShopView shopView = new ProductShopView(this);
        LinearLayout.LayoutParams shopParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        shopParam.setMargins(0, padding, 0, padding);
        wrap.addView(shopView, shopParam);
        shopView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                jumpShopActivity();
            }
        });
        shopView.showShopInfo(productInfo.getStoreInfo());

        // The tab bar is the last header element, so the detail images from the adapter appear
        // directly under it.
        loadProductArticle(wrap);
        // The header is added before setAdapter because older ListView versions accept header
        // views only before an adapter is set.
        listView.addHeaderView(wrap);

        adapter = new AssembleProductAdapter(this);
        listView.setAdapter(adapter);
        // Runs after the header exists, because picking a default spec writes into productItemView
        // and tvPrice.
        initDefaultProduct();
    }

    /**
     * Saved delivery addresses from ReceiverFilter; it stays empty when the user has none, which
     * disables the address picker.
     */
    private List<AddressBean> mAddressData = new ArrayList<>();
    /**
     * The address sent to the order screen: the default or first saved address, or the user's pick
     * from the bottom sheet.
     */
    private AddressBean currentAddressBean;

    private void getAddressData() {

        if (deliverView == null)
            return;

        // Requests the first page (index 0) of up to 50 saved addresses. A failed request is
        // ignored, so the delivery view keeps whatever it showed.
        HttpClient.getInstance(AssembleProductActivity.this).requestAsynWithPageIndex("ReceiverFilter", 0, 50, null, new HttpClient.ReqCallBack() {
            @Override
            public void onReqSuccess(String result) {
                Log.e("ReceiverFilter s=", result);
                // CODE is compared as a string with "200". Any other code, or an empty DATA array,
                // falls back to a location-based address lookup.
                String code = JSON.parseObject(result).getString("CODE");
                if (code.equals("200")) {
                    if (JSON.parseObject(result).getJSONArray("DATA") != null && JSON.parseObject(result).getJSONArray("DATA").size() > 0) {
                        // DATA is serialized back to text and parsed into AddressBean objects,
                        // which replaces the initial empty list that the picker checks.
                        mAddressData = JSON.parseArray(String.valueOf(JSON.parseObject(result).getJSONArray("DATA")), AddressBean.class);
                        setAddressData(mAddressData);
                    } else {
                        //没有收货地址，调用定位接口
                        getAddressByLatLng();
                    }
                } else {
                    //没有收货地址，调用定位接口
                    getAddressByLatLng();
                }
            }

            @Override
            public void onReqFailed(String errorMsg) {

            }
        });
    }

    /**
     * Builds the open-groups block. A summary row with a "show more" link appears only when there
     * are more than two groups, and below it a scroll area holds one row view per group.
     */
    private void loadAssembleView(LinearLayout wrap, int padding) {
        userViewWrap = new LinearLayout(this);
        userViewWrap.setBackground(getResources().getDrawable(R.drawable.view_top_line));
        userViewWrap.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams userParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        wrap.addView(userViewWrap, userParam);

        // The summary row is 4 × padding tall, which is 40dp with the 10dp padding passed in from
        // loadProductView.
        if (productInfo.getAssembleUsers().size() > 2) {
            LinearLayout moreCountWrap = new LinearLayout(this);
            moreCountWrap.setBackgroundColor(Color.WHITE);
            moreCountWrap.setOrientation(LinearLayout.HORIZONTAL);
            LinearLayout.LayoutParams moreCountParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    padding * 4);
            userViewWrap.addView(moreCountWrap, moreCountParam);

            moreCountWrap.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showMoreUser();
                }
            });

            TextView tvGroupCount = new TextView(this);
            tvGroupCount.setTextColor(getResources().getColor(R.color.textNormal));
            tvGroupCount.setTextSize(14);
            tvGroupCount.setGravity(Gravity.CENTER_VERTICAL);
            tvGroupCount.setPadding(padding, 0, padding, 0);
            LinearLayout.LayoutParams countParam = new LinearLayout.LayoutParams(0,
                    LinearLayout.LayoutParams.MATCH_PARENT);
            countParam.weight = 1;
            moreCountWrap.addView(tvGroupCount, countParam);
            if (productInfo.getAssembleUsers() != null) {
                tvGroupCount.setText(String.valueOf(productInfo.getAssembleUsers().size()) +
                        getResources().getString(R.string.product_assemble_num));
            } else {
                tvGroupCount.setText("0" + getResources().getString(R.string.product_assemble_num));
            }


            TextView showMore = new TextView(this);
            showMore.setTextColor(getResources().getColor(R.color.colorLightGray));
            showMore.setTextSize(14);
            showMore.setGravity(Gravity.CENTER_VERTICAL);
            showMore.setPadding(padding, 0, padding, 0);
            LinearLayout.LayoutParams showMoreParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.MATCH_PARENT);
            moreCountWrap.addView(showMore, showMoreParam);
            showMore.setText(getResources().getString(R.string.show_more));

            ImageView rightArrow = new ImageView(this);
            rightArrow.setImageDrawable(getResources().getDrawable(R.drawable.right_arrow));
            rightArrow.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            LinearLayout.LayoutParams rightArrowParam = new LinearLayout.LayoutParams(padding * 2, LinearLayout.LayoutParams.MATCH_PARENT);
            moreCountWrap.addView(rightArrow, rightArrowParam);
        }

        userViewArr = new ArrayList<>();
        ScrollView scrollView = new ScrollView(this);
        scrollView.setBackgroundColor(Color.WHITE);
        // The scroll area shows one row at 6 × padding (60dp) and grows to 120dp when there are
        // two or more groups; further rows need scrolling or the "show more" list.
        int scrollHeight = padding * 6;
        if (productInfo.getAssembleUsers().size() > 1)
            scrollHeight *= 2;
        LinearLayout.LayoutParams scrollViewParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, scrollHeight);
        userViewWrap.addView(scrollView, scrollViewParams);

        LinearLayout userWrap = new LinearLayout(this);
        userWrap.setBackgroundColor(Color.WHITE);
        userWrap.setOrientation(LinearLayout.VERTICAL);
        FrameLayout.LayoutParams userWrapParam = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        scrollView.addView(userWrap, userWrapParam);

        // Row views are added in the same order as the group list, which assembleUserTimeOver
        // relies on to remove both entries by one index.
        for (int i = 0; i < productInfo.getAssembleUsers().size(); i++) {
            ProductAssembleUserView userView = new ProductAssembleUserView(this);
            userWrap.addView(userView);
            userViewArr.add(userView);
            userView.setOnProductAssembleUserListener(new ProductAssembleUserView.OnProductAssembleUserListener() {
                @Override
                public void productAssembleUserApply(String assembleId) {   // 加入某人的团，跳转到个人团详情
                    applyUserAssemble(assembleId);
                }

                @Override
                public void productAssembleUserTimeOut(int id) {
                    // A row reports its group id once its own countdown reaches zero, and the row
                    // is then removed.
                    assembleUserTimeOver(id);
                }
            });
            userView.loadUserView(productInfo.getAssembleUsers().get(i));
        }
        // One timer for the whole block drives every row's countdown, instead of a timer per row.
        beginCountDown();
    }


    /**
     * 初始化默认商品规格参数
     */
    public void initDefaultProduct() {

        // Picks the first in-stock spec, in color order. For each color it scans specs whose
        // trimmed color name matches and takes the first with stock left (list quantity minus sold
        // quantity greater than 0). Example: list 10, sold 10 gives 0 and is skipped; list 10,
        // sold 7 gives 3 and is chosen with a count of 1.
        for (int i = 0; i < productInfo.getColorArr().size(); i++) {
            ProductColorInfo colorInfo = productInfo.getColorArr().get(i);
            String colorName = colorInfo.getName().trim();
            boolean hasFound = false;
            for (int j = 0; j < productInfo.getSizeArr().size(); j++) {
                ProductSizeItem sizeItem = productInfo.getSizeArr().get(j);
                String sizeColor = sizeItem.getColorName().trim();
                if (sizeColor.equals(colorName)) {
                    int qty = sizeItem.getListQty() - sizeItem.getSaleQty();
                    if (qty > 0) {
                        sizeItem.setCount(1);
                        updateGoodsInfo(sizeItem);
                        hasFound = true;
                        break;
                    }
                }
            }
            // The outer loop stops once a spec is chosen. When every spec is sold out, confirmItem
            // stays null and product-level prices remain shown.
            if (hasFound) {
                break;
            }
        }

    }


    /**
     * Lays a full-screen list of all open groups over the page root. Any action in the list closes
     * it; a non-empty group id also opens that group's detail first.
     */
    private void showMoreUser() {
        FrameLayout wrap = findViewById(R.id.assemble_product_wrap);
        userListView = new ProductAssembelUserListView(this);
        FrameLayout.LayoutParams listParam = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        wrap.addView(userListView, listParam);
        userListView.loadUserlist(productInfo.getAssembleUsers());
        userListView.setOnAssembleUserListener(new ProductAssembelUserListView.OnAssembleListUserListener() {
            @Override
            public void assembleUserAction(String assembleId) {     // 用户点击某人的详情,并参与拼团
                if (!TextUtils.isEmpty(assembleId)) {
                    applyUserAssemble(assembleId);
                }
                closeUserListView();

            }
        });
    }

    private void loadProductArticle(LinearLayout wrap) {
        int padding = MallUtil.dp2px(this, 10);

        // Tabs are built as maps with a title and a numeric tag; the tag is passed back on click
        // and becomes listType.
        EqualSeprateSegment segment = new EqualSeprateSegment(this);
        LinearLayout.LayoutParams segmentParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                padding * 4);
        wrap.addView(segment, segmentParams);

        // The detail tab (tag 1) is always present; the size, certificate and question tabs (tags
        // 2 to 4) are added only when their data is non-null.
        ArrayList<HashMap> segArr = new ArrayList<>();
        HashMap map = new HashMap();
        map.put("title", getResources().getString(R.string.product_detail));
        map.put("tag", 1);
        segArr.add(map);
        if (productInfo.getSizePicItem() != null) {
            map = new HashMap();
            map.put("title", getResources().getString(R.string.product_size));
            map.put("tag", 2);
            segArr.add(map);
        }
        if (productInfo.getCertificatioinArr() != null) {
            map = new HashMap();
            map.put("title", getResources().getString(R.string.product_report));
            map.put("tag", 3);
            segArr.add(map);
        }
        if (productInfo.getQuestionArr() != null) {
            map = new HashMap();
            map.put("title", getResources().getString(R.string.product_question));
            map.put("tag", 4);
            segArr.add(map);
        }

        segment.loadSegmentInfo(segArr);
        segment.setOnEqualSegmentListener(new EqualSeprateSegment.OnEqualSegmentListener() {
            @Override
            public void clickSegment(int tag) {
                productSegmentClick(tag);
            }
        });
    }


    /**
     * 拼团倒计时
     */

    private CountDownTimer downTimer;

    private void beginCountDown() {
        // Runs for 14,400 seconds and ticks once per second; each tick asks every group row to
        // recompute its remaining time.
        downTimer = new CountDownTimer(14400 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                countDownTick();
            }

            @Override
            public void onFinish() {
                countDownEnd();
            }
        };
        downTimer.start();
    }


    /**
     * countDown 每一秒的操作
     */
    private void countDownTick() {
        // When no group rows remain, for example after every group has timed out and been removed,
        // the timer cancels itself so it stops ticking empty work.
        if (userViewArr == null || userViewArr.size() == 0) {
            if (downTimer != null) {
                downTimer.cancel();
                downTimer = null;
            }
            return;
        }
        for (int i = 0; i < userViewArr.size(); i++) {
            userViewArr.get(i).calcInterval();
        }
    }

    /**
     * Cancels the timer and clears the field when its full duration has run out.
     */
    private void countDownEnd() {
        if (downTimer != null) {
            downTimer.cancel();
            downTimer = null;
        }
    }

    private void closeUserListView() {
        FrameLayout wrap = findViewById(R.id.assemble_product_wrap);
        // Removes the overlay added by showMoreUser; the rows in the header are left as they were.
        wrap.removeView(userListView);
    }

    /**
     * 参与某人的团，跳转到拼团详情
     */
    private void applyUserAssemble(String assembleId) {
        // The group id travels as the "assemble" extra, and the slide animation matches the other
        // forward navigations on this page.
        Intent intent = new Intent(this, MineAssembleActivity.class);
        intent.putExtra("assemble", assembleId);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_right_in,
                R.anim.slide_left_out);

    }

    /**
     * 倒计时结束
     */
    private void assembleUserTimeOver(int id) {
        // Finds the group by id and removes its view from the scroll area, from userViewArr and
        // from the product's group list at the same index, keeping the two lists aligned. Only the
        // first match is removed.
        for (int i = 0; i < productInfo.getAssembleUsers().size(); i++) {
            int assembleId = productInfo.getAssembleUsers().get(i).getId();
            if (id == assembleId) {
                ((ViewGroup) userViewArr.get(i).getParent()).removeView(userViewArr.get(i));
                userViewArr.remove(i);
                productInfo.getAssembleUsers().remove(i);
                break;
            }
        }
    }

    /**
     * 显示全部评论
     */
    private void showAllAppraise() {
        // Opens the full review list for this product id.
        NewAppraiseActivity.start(this, clsId);
    }

    /**
     * 选择商品规格属性
     */
    private void chooseProductItem(final boolean saleP) {
        // In straight-buy mode the dialog gets event type 1, which the rest of this class treats
        // as sale-price mode; otherwise it gets the product's real event type. The current
        // confirmItem is passed in as the starting choice.
        ProductItemDialog dialog = new ProductItemDialog(this);
        dialog.itemShow(this, productInfo.getColorArr(), productInfo.getSizeArr(),
                saleP ? 1 : productInfo.getEVENT_TYPE(), confirmItem);
        dialog.setOnProductItemDialogListener(new ProductItemDialog.OnProductItemDialogListener() {
            @Override
            public void comfirmProductItem(ProductSizeItem sizeItem) {
                updateGoodsInfo(sizeItem);
                // The confirmed spec is stored first, because submitProduct reads confirmItem.
                // Straight buy (saleP true) submits a normal order, and the group mode submits a
                // group order.
                submitProduct(!saleP);
            }

            @Override
            public void addProductItem(ProductSizeItem sizeItem) {

            }
        });

    }

    private void updateGoodsInfo(ProductSizeItem sizeItem) {
        // Builds the spec summary label, for example "<label>：Red XL x2", from the color name,
        // spec name and count.
        String item = getResources().getString(R.string.product_choose) + "："
                + sizeItem.getColorName() + " " + sizeItem.getSpecName() + " x" + sizeItem.getCount();
        productItemView.setText(item);
        // confirmItem must be set before updateInfo, which reads it without a null check.
        confirmItem = sizeItem;

        updateInfo();
    }

    /**
     * Refreshes every price text for the chosen spec: the bottom bar through loadBottomView, the
     * header group price, and the straight-buy price.
     */
    private void updateInfo() {
        loadBottomView();

        if (tvPrice != null) {
            String price;
            // Like the bottom bar, the header price uses the spec's sale price when EVENT_TYPE is
            // 1, otherwise its event price; the span covers only the price, as in loadProductView.
            if (productInfo.getEVENT_TYPE() == 1)
                price = "¥" + MallUtil.doubleToString(confirmItem.getSalePrice());
            else
                price = "¥" + MallUtil.doubleToString(confirmItem.getEventPrice());
            String before = getResources().getString(R.string.assemble_price) + "：";
            SpannableString priceString = new SpannableString(before + price + "/" + getResources().getString(R.string.fee_type));
            priceString.setSpan(new AbsoluteSizeSpan(16, true), before.length(),
                    before.length() + price.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            tvPrice.setText(priceString);
        }


        if (tvBuyStraight != null) {
            String buyStraight = getResources().getString(R.string.buy_straight) + " ¥" + MallUtil.doubleToString(confirmItem.getSalePrice());
            tvBuyStraight.setText(buyStraight);
        }
    }


    /**
     * 介绍类型的点击
     */
    private void productSegmentClick(int tag) {
        // Tapping the current tab does nothing; a new tab only changes listType and refreshes the
        // adapter, which reads listType in getCount and getView.
        if (listType == tag)
            return;
        listType = tag;
        if (adapter != null)
            adapter.notifyDataSetChanged();

    }

    /**
     * 跳转到店铺页
     */
    private void jumpShopActivity() {
        Intent intent = new Intent(this, ShopActivity.class);
        // The store id is passed as it comes from the store info, under the "id" extra.
        intent.putExtra("id", productInfo.getStoreInfo().getStoreId());
        startActivity(intent);
        overridePendingTransition(R.anim.slide_right_in,
                R.anim.slide_left_out);

    }

    /**
     * 计算合计
     */
    private HashMap saveShopTotalInfo(int shopId, ArrayList settle) {
        // The loop overwrites rather than sums, so the last ProductInfo in the list decides the
        // totals. submitProduct always adds exactly one. Example: QTY 2 at price 49.5 gives
        // count 2 and price "99".
        int count = 0;
        double price = 0;
        HashMap map = new HashMap();
        for (int i = 0; i < settle.size(); i++) {
            Object object = settle.get(i);
            if (object instanceof ProductInfo) {
                ProductInfo product = (ProductInfo) object;
                count = product.getQTY();
                price = Double.parseDouble(product.getPRICE()) * product.getQTY();
            }
        }
        // Returns a map with the shop id, the item count and the total price formatted as a
        // string; submitProduct appends it as the last entry of the settle list.
        map.put("id", shopId);
        map.put("count", count);
        map.put("price", MallUtil.doubleToString(price));
        return map;
    }

    /**
     * 提交商品
     */
    private void submitProduct(boolean assembel) {
        // With no spec chosen, the dialog reopens in the matching mode: a group order opens group
        // mode (confirm submits a group order again), and a direct order opens sale-price mode.
        if (confirmItem == null) {
            if (assembel) {
                chooseProductItem(false);
            } else {
                chooseProductItem(true);
            }
            return;
        }

        // A user who is not logged in goes to the login screen, and nothing is submitted; the user
        // has to confirm again after logging in.
        if (!UserInfo.instance().isLogin()) {
            //跳转到登录页面
            startActivity(new Intent(this, TFLoginActivity.class));
            overridePendingTransition(R.anim.slide_right_in,
                    R.anim.slide_left_out);
            return;
        }
        // The settle list is built in a fixed order: ShopInfo first, then the ProductInfo, then
        // the totals map from saveShopTotalInfo.
        ArrayList settle = new ArrayList();

        int shopId = Integer.parseInt(productInfo.getStoreInfo().getStoreId());

        ShopInfo shopInfo = new ShopInfo(productInfo.getStoreInfo().getStoreName(), productInfo.getStoreInfo().getCover(), shopId);
        //设置默认配送方式
        shopInfo.setDeliveryId(productInfo.getDeliveryId());
        settle.add(shopInfo);

        ProductInfo product = new ProductInfo();
        product.setID(confirmItem.getId());
        product.setCODE(productInfo.getCode());
        //设置默认配送方式
        product.setDeliveryId(productInfo.getDeliveryId());
        product.setWeight(confirmItem.getWeight());
        product.setNumber(confirmItem.getNumber());
        product.setLM_PROD_CLS_ID(Integer.parseInt(clsId));
        product.setNAME(productInfo.getName());
        product.setCOLOR_ID(confirmItem.getColorId());
        product.setCOLOR_NAME(confirmItem.getColorName());
        product.setSPEC_ID(confirmItem.getSpecId());
        product.setSPEC_NAME(confirmItem.getSpecName());
        product.setGIFT_RULE(productInfo.getGIFT_RULE());

        // Group orders price the item like the displayed group price: sale price when EVENT_TYPE
        // is 1, else event price. Flash-sale fields are set only when a flash-sale id exists. A
        // direct order always uses the sale price and copies the flash-sale fields
        // unconditionally.
        if (assembel) {
            if (productInfo.getEVENT_TYPE() == 1) {
                product.setPRICE(String.valueOf(confirmItem.getSalePrice()));

                if (productInfo.getMiaoshaId() > 0){
                    product.setMIAOSHA_DETAIL_ID(productInfo.getMiaoshaId());
                    product.setMIAOSHA_PRICE(productInfo.getMiaoshaPrice());
                }
            } else {
                product.setPRICE(String.valueOf(confirmItem.getEventPrice()));
                if (productInfo.getMiaoshaId() > 0){
                    product.setMIAOSHA_DETAIL_ID(productInfo.getMiaoshaId());
                    product.setMIAOSHA_PRICE(confirmItem.getEventPrice());
                }
            }
        } else {
            product.setPRICE(String.valueOf(confirmItem.getSalePrice()));

            product.setMIAOSHA_DETAIL_ID(productInfo.getMiaoshaId());
            product.setMIAOSHA_PRICE(productInfo.getMiaoshaPrice());
        }

        int qty = confirmItem.getCount();
        // A count of 0 is sent as 1, so an order always has at least one item.
        product.setQTY(qty == 0 ? 1 : qty);

        // cover 优先取规格中的
        String cover = confirmItem.getCover();
        if (TextUtils.isEmpty(cover) && productInfo.getSlideArr() != null && productInfo.getSlideArr().size() > 0) {
            cover = productInfo.getSlideArr().get(0);
        }
        product.setCOVER(cover);

        // Only group orders carry the assemble id and group price, matching the "assemble" extra
        // added below.
        if (assembel) {
            product.setAssembleId(productInfo.getAssembleInfo().getId());
            if (productInfo.getEVENT_TYPE() == 1) {
                product.setAssemblePrice(confirmItem.getSalePrice());
            } else {
                product.setAssemblePrice(confirmItem.getEventPrice());
            }
        }
        settle.add(product);
        settle.add(saveShopTotalInfo(shopId, settle));

        Intent intent = new Intent(this, OrderConfirmActivity.class);
        intent.putParcelableArrayListExtra("settle", settle);
        if (assembel) {
            intent.putExtra("assemble", "assemble");
        }

        // The chosen or default saved address is passed when known. An address found through the
        // location lookup is only shown, not stored here, so it is not passed on.
        if (currentAddressBean != null) {
            intent.putExtra("addressBean", currentAddressBean);
        }

        startActivity(intent);
        overridePendingTransition(R.anim.slide_right_in,
                R.anim.slide_left_out);

    }

    /**
     * Serves the rows under the header from whichever list listType selects; all its data comes
     * from productInfo, so it is only created after the detail has loaded.
     */
    class AssembleProductAdapter extends BaseAdapter{

        private Context context;

        public AssembleProductAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            // Tab 1 returns the detail list size directly; tabs 2 to 4 return 0 when their data is
            // null; tab 2 shows its single size picture as one row.
            if (listType == 1) {
                return productInfo.getDetailArr().size();
            } else if (listType == 2) {
                if (productInfo.getSizePicItem() != null)
                    return 1;
            } else if (listType == 3) {
                if (productInfo.getCertificatioinArr() != null)
                    return productInfo.getCertificatioinArr().size();
            } else if (listType == 4) {
                if (productInfo.getQuestionArr() != null)
                    return productInfo.getQuestionArr().size();
            }
            return 0;
        }

        @Override
        public Object getItem(int position) {
            return productInfo.getSlideArr().get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final AssembleProductHolder holder;
            // Recycled row views keep their holder in the view tag, so the image view is looked up
            // only once per inflated row.
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.product_image_list_item, null);
                ImageView imageView = convertView.findViewById(R.id.product_detail_item_image);
                holder = new AssembleProductHolder();
                holder.imageView = imageView;
                convertView.setTag(holder);
            } else {
                holder = (AssembleProductHolder) convertView.getTag();
            }

            final ProductArticleItem item;

            // The item comes from the same listType that getCount used; any value other than 1 to
            // 3 falls through to the question list.
            if (listType == 1) {
                item = productInfo.getDetailArr().get(position);
            } else if (listType == 2) {
                item = productInfo.getSizePicItem();
            } else if (listType == 3) {
                item = productInfo.getCertificatioinArr().get(position);
            } else {
                item = productInfo.getQuestionArr().get(position);
            }

            // A height stored earlier (by an earlier load of this row) is applied before Glide
            // loads, so the row keeps its size while the image arrives.
            if (item.getHeight() > 0) {
                LinearLayout.LayoutParams imgParam = (LinearLayout.LayoutParams) holder.imageView.getLayoutParams();
                imgParam.height = item.getHeight();
                holder.imageView.setLayoutParams(imgParam);
                GlideApp.with(context).load(item.getCover()).into(holder.imageView);
            } else {
                final AssembleProductHolder tempHolder = holder;
                final ProductArticleItem articleItem = item;
                // Without a known height, the drawable is loaded into a custom target, and the
                // height is worked out from its intrinsic size scaled to screenWidth.
                GlideApp.with(context).load(item.getCover()).into(new SimpleTarget<Drawable>() {
                    @Override
                    public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                        int imgHeight = resource.getIntrinsicHeight();
                        int imgWidth = resource.getIntrinsicWidth();
                        // Example: screenWidth 1080 and an intrinsic size of 540 × 900 give 1080 /
                        // 540 × 900 = 1800 pixels.
                        int rowHeight = (int) (screenWidth * 1.0 / (imgWidth * 1.0) * imgHeight);

                        // Storing the height on the item sends later binds of this row down the
                        // first branch, which sets the height before loading.
                        articleItem.setHeight(rowHeight);
                        LinearLayout.LayoutParams imgParam = (LinearLayout.LayoutParams) tempHolder.imageView.getLayoutParams();
                        imgParam.height = rowHeight;
                        imgParam.weight = screenWidth;
                        tempHolder.imageView.setLayoutParams(imgParam);
                        tempHolder.imageView.setImageDrawable(resource);
                    }
                });
            }
            return convertView;
        }

        class AssembleProductHolder {
            private ImageView imageView;
        }
    }

    /**
     * 跳转到首页
     */
    private void jumpMain() {
        // Tab 0 is stored first so MainActivity can show that tab. CLEAR_TOP finishes the
        // activities above an existing MainActivity in the task and brings it back.
        UserInfo.instance().setTabBarTag(0);
        Intent intent = new Intent(this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    private void shareProduct() {
        // Sharing needs the loaded product and a cover, so it does nothing before the detail has
        // loaded or when the product has no slide images.
        if (productInfo == null || productInfo.getSlideArr() == null || productInfo.getSlideArr().size() == 0)
            return;

        ShareDialog dialog = new ShareDialog(this);
        String cover = productInfo.getSlideArr().get(0);
        // The first slide image is resized to 300 × 300 through the image-host URL helper and used
        // as the share thumbnail.
        cover = MallUtil.qnUrl(cover, 300, 300);
        // With every size sold out no spec is chosen, and the product-level group price is shared.
        double price = confirmItem != null ? confirmItem.getEventPrice() : productInfo.getAssemblePrice();
        // Shares the name, the product id as a string, the group-product share type, the thumbnail
        // and the price.
        dialog.showShare(productInfo.getName(), String.valueOf(productInfo.getId()), ShareDialog.AssembleProduct, cover, price, true);
    }

    /**
     * 获取定位
     */
    private void getAddressByLatLng() {
        // Only the first location result is used to ask the server for a matching region; later
        // location changes are ignored.
        LocationUtils.getInstance(this).getLngAndLat(new LocationUtils.OnLocationResultListener() {
            @Override
            public void onLocationResult(Location location) {
                try {
                    JSONObject reqParam = new JSONObject();
                    reqParam.put("LONGITUDE", location.getLongitude());
                    reqParam.put("LATITUDE", location.getLatitude());
                    // The loading dialog opens once coordinates are in hand and is cancelled in
                    // getDefaultAddressResponse, or in the catch if building the request throws.
                    LoadingDialog.make(AssembleProductActivity.this).show();
                    HttpClient.getInstance(AssembleProductActivity.this).requestAsyn("LocationFilter", 1,
                            reqParam, new HttpClient.ReqCallBack() {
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
     * 获取默认地址返回
     */
    private void getDefaultAddressResponse(String result, String errorMsg) {
        LoadingDialog.cancel();
        try {
            JSONObject replyJson = new JSONObject(result);
            // getInt throws when CODE is missing, and the catch then only prints the trace, with
            // no toast.
            int code = replyJson.getInt("CODE");
            if (code != 200) {
                // The toast text is chosen in this order: the server's ERROR, then the request's
                // error message, then a fixed fallback text.
                String msg = replyJson.optString("ERROR");
                if (TextUtils.isEmpty(msg)) {
                    if (TextUtils.isEmpty(errorMsg)) {
                        errorMsg = "获取默认地址失败，请稍后重试";
                    }
                } else {
                    errorMsg = msg;
                }
                Toast.makeText(AssembleProductActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
                return;
            }
            // Only province, city and district of the first result are shown; currentAddressBean
            // is not set here, so the order screen gets no address from this path.
            if (JSON.parseObject(result).getJSONArray("DATA") != null && JSON.parseObject(result).getJSONArray("DATA").size() > 0) {
                List<TagLocationBean> data = JSON.parseArray(String.valueOf(JSON.parseObject(result).getJSONArray("DATA")), TagLocationBean.class);
                if (data != null && data.size() > 0) {
                    TagLocationBean bean = data.get(0);
                    deliverView.setData(bean.getPROVINCE() + " " + bean.getCITY() + " " + bean.getDISTRICT(), true);
                }
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * The caller passes a non-empty list. Without a default flag the first address is used. The
     * loop does not break, so the last address with ISDEFAULT 1 wins: for [A, B(default),
     * C(default)] it picks C.
     */
    private void setAddressData(List<AddressBean> addresses) {
        AddressBean addressBean = addresses.get(0);
        for (int i = 0; i < addresses.size(); i++) {
            if (addresses.get(i).getISDEFAULT() == 1) {
                addressBean = addresses.get(i);
            }
        }
        //默认地址未设置的时候取第一个
        currentAddressBean = addressBean;
        StringBuffer buffer = new StringBuffer();
        buffer.append(addressBean.getPROVINCE()).append(" ").append(addressBean.getCITY()).append(" ").append(addressBean.getCOUNTY())
                .append(" ").append(addressBean.getADDRESS());
        deliverView.setData(buffer.toString(), true);
    }
}
