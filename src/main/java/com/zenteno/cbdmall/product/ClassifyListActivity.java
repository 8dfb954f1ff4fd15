/*
 * Shows a paged grid of products and routes taps on them to the right product page. The launching
 * intent picks one of three modes. A "coupon" extra loads a fixed list of product ids in one
 * request, with no paging. A "parcel" extra carries a category tree whose children become tabs. A
 * plain "classifyId" loads one category. In the category modes, requestClassifyList and
 * classifyResponse share the page counter and arrayList, and ClassifyItemAdapter renders that same
 * list. A tap first fetches the product's detail to choose between the group-buy page and the
 * regular product page. The isClick flag blocks repeat taps until the activity resumes.
 */
package com.zenteno.cbdmall.product;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.dyhdyh.widget.loading.dialog.LoadingDialog;
import com.jwenfeng.library.pulltorefresh.BaseRefreshListener;
import com.jwenfeng.library.pulltorefresh.PullToRefreshLayout;
import com.zenteno.cbdmall.R;
import com.zenteno.cbdmall.Utils.GlideApp;
import com.zenteno.cbdmall.Utils.HttpClient;
import com.zenteno.cbdmall.Utils.MallUtil;
import com.zenteno.cbdmall.Utils.ToastUtils;
import com.zenteno.cbdmall.Utils.Topbar;
import com.zenteno.cbdmall.Utils.UserInfo;
import com.zenteno.cbdmall.extra.TagJumpParser;
import com.zenteno.cbdmall.main.classify.ClassifyDataBean;
import com.zenteno.cbdmall.main.classify.ClassifySubTypeBean;
import com.zenteno.cbdmall.main.mainfragment.AllChannelView;
import com.zenteno.cbdmall.main.mainfragment.ChannelListView;
import com.zenteno.cbdmall.product.tf.AssembleProductActivity;
import com.zenteno.cbdmall.product.tf.TFProductInfo;
import com.zenteno.cbdmall.store.TFTagInfo;
import com.zenteno.cbdmall.views.ProductSortView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**商品列表页面*/
public class ClassifyListActivity extends AppCompatActivity{

    /**
     * False until the first onResume. Later resumes, such as returning from a product page, play
     * the slide-back transition, which mirrors the slide-in played by jumpToProduct.
     */
    private boolean isAnim;
    private GridView gridView;
    private ClassifyItemAdapter adapter;
    private PullToRefreshLayout refreshLayout;
    private List<ClassifySubTypeBean> clasifyArr;//分类数据
    /**
     * Zero-based page index sent with ProductFilter. It advances only after a non-empty response.
     * The value -1 means the server has no more pages, so loadMore returns without a request.
     */
    private int page = 0;

    /**
     * Category id sent as CATEGORY_ID. It comes from the intent or from the selected child tab,
     * and an empty value stops onCreate before any request.
     */
    private String classifyId;
    /**
     * Empty-state view currently on screen, or null when there is none. requestClassifyList
     * removes it before each new request.
     */
    private LinearLayout holderWrap;
    /**
     * Shared by both response handlers, the adapter and the tap handler. It is created on the
     * first successful response, and the adapter is only built after it exists.
     */
    private ArrayList<ShopItemInfo> arrayList;//商品列表

    /**
     * Set on the first product tap and cleared in onCreate and onResume, so only one detail lookup
     * and one navigation happen per visit.
     */
    private boolean isClick;
    /**
     * Full-category overlay while it is shown; set back to null once a choice removes it.
     */
    private AllChannelView allMenuView;
    /**
     * Empty means no sort parameters are sent. When set, isAsc is sent alongside it as IS_ASC.
     */
    private String sortName;//排序字段
    private boolean isAsc;
    private ProductSortView sortView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.classify_list_activity);
        Topbar topbar = findViewById(R.id.classify_list_top);
        topbar.setOnTopbarClick(new Topbar.topbarClickListener() {
            @Override
            public void leftClick() {
                finish();
            }

            @Override
            public void rightClick() {

            }
        });
        // The intent's extras decide which of the three loading modes runs below.
        Intent intent = getIntent();

        refreshLayout = findViewById(R.id.classify_list_refresh);
        // Pull-to-refresh restarts at page 0, and load-more continues from the current page
        // counter.
        refreshLayout.setRefreshListener(new BaseRefreshListener() {
            @Override
            public void refresh() {
                requestClassifyList(true);
            }

            @Override
            public void loadMore() {
                requestClassifyList(false);
            }
        });

        gridView = findViewById(R.id.classify_list_grid);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                gridViewItemClick(position);
            }
        });
        sortView = findViewById(R.id.classify_sort_view);
        ChannelListView channelView = findViewById(R.id.classify_channel_view);
        // Coupon mode hides the channel tabs and disables both refresh and load-more, so the
        // single coupon request is the only load.
        if(intent.hasExtra("coupon")){
            //优惠券数据
            topbar.setTitle(intent.getStringExtra("title"));
            channelView.setVisibility(View.GONE);
            refreshLayout.setCanRefresh(false);
            refreshLayout.setCanLoadMore(false);
            requestCouponProducts(intent.getStringExtra("coupon"));
            // The same margin reset appears in the plain-id branch and in loadSegmentView whenever
            // no tab row is shown.
            LinearLayout wrap = findViewById(R.id.classify_linear_wrap_view);
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) wrap.getLayoutParams();
            params.setMargins(0,0,0,0);
            wrap.setLayoutParams(params);
        }else {
            // In parcel mode classifyId is filled inside loadSegmentView, which must run before
            // the empty-id check below.
            if(intent.hasExtra("parcel")){
                //传入分类数据
                loadSegmentView(topbar);
            }else {
                //传入分类id
                topbar.setTitle(intent.getStringExtra("title"));
                classifyId = intent.getStringExtra("classifyId");
                LinearLayout wrap = findViewById(R.id.classify_linear_wrap_view);
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) wrap.getLayoutParams();
                params.setMargins(0,0,0,0);
                wrap.setLayoutParams(params);
            }
            // With no id, the sort listener and the first request are never set up, so the grid
            // stays empty after the toast.
            if(TextUtils.isEmpty(classifyId)){
                Toast.makeText(this,"商品id异常",Toast.LENGTH_SHORT).show();
                return;
            }

            // Any sort change stores the new field and direction, then reloads from page 0, so
            // pages from different orders never mix.
            sortView.setOnProductSortListener(new ProductSortView.OnProductSortListener() {
                @Override
                public void productSort(String sortName, boolean isAsc, int sortType) {
                    ClassifyListActivity.this.sortName = sortName;
                    ClassifyListActivity.this.isAsc = isAsc;
                    requestClassifyList(true);
                }
            });

            // The first load for both category modes; it starts at page 0 through the refresh
            // path.
            requestClassifyList(true);
        }
        isClick = false;
    }

    @Override
    protected void onResume() {
        // isAnim is flipped on the first resume without animating, so the slide-back plays only
        // when returning to this page.
        if(!isAnim){
            isAnim = true;
        }else {
            overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
        }
        super.onResume();
        isClick = false;
    }

    /**分段列表页面*/
    private void loadSegmentView(Topbar topbar){
        // The parcel may be a ClassifyDataBean or a ClassifySubTypeBean; both supply a title and a
        // child list. Tabs appear only when there are at least two children. The "index" extra
        // picks the starting tab, defaulting to 0, and it must be a valid position in that list.
        // The parcel must carry at least one child, because the last line reads the child at
        // defaultIndex.
        Intent intent = getIntent();
        ChannelListView channelView = findViewById(R.id.classify_channel_view);
        int defaultIndex = 0;
        // getParcelableExtra is read again after this type test, so each branch gets a correctly
        // typed reference to the same extra.
        if(intent.getParcelableExtra("parcel") instanceof ClassifyDataBean){
            ClassifyDataBean dataBean = intent.getParcelableExtra("parcel");
            topbar.setTitle(dataBean.getNAME());
            clasifyArr = dataBean.getCHILDREN();
            if(dataBean.getCHILDREN().size() <= 1){
                LinearLayout wrap = findViewById(R.id.classify_linear_wrap_view);
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) wrap.getLayoutParams();
                params.setMargins(0,0,0,0);
            }
        }else {
            ClassifySubTypeBean typeBean = intent.getParcelableExtra("parcel");
            topbar.setTitle(typeBean.getNAME());
            clasifyArr = typeBean.getCHILDREN();
        }
        // A single child needs no tab bar; its id is still used below with defaultIndex left at 0.
        if(clasifyArr != null && clasifyArr.size() > 1){
            //子分类大于1
            ArrayList<String> arrayList = new ArrayList<>();
            for(ClassifySubTypeBean bean : clasifyArr){
                arrayList.add(bean.getNAME());
            }
            channelView.showChannel(arrayList);
            // The tab highlight and the loaded category both use this same index, so they start in
            // agreement.
            defaultIndex = intent.getIntExtra("index",0);
            channelView.changeTab(defaultIndex);
            channelView.setOnChannelListViewListener(new ChannelListView.ChannelListViewListener() {
                @Override
                public void clickIndexTab(int position) {
                    channelViewClick(position);
                }

                @Override
                public void clickAllMenu(ArrayList<String> titleArr, int selectedIdx) {
                    showAllMenu(titleArr,selectedIdx);
                }
            });
        }else{
            LinearLayout wrap = findViewById(R.id.classify_linear_wrap_view);
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) wrap.getLayoutParams();
            params.setMargins(0,0,0,0);
        }
        //设置分类id
        classifyId = String.valueOf(clasifyArr.get(defaultIndex).getID());
    }

    /**childrnview点击处理*/
    private void channelViewClick(int index){
        ChannelListView channelView = findViewById(R.id.classify_channel_view);
        if(channelView.getCurrentPosition() != index){
            channelView.changeTab(index);
        }
        //重新请求数据
        classifyId = String.valueOf(clasifyArr.get(index).getID());
        requestClassifyList(true);
    }
    /**弹出所有分类*/
    private void showAllMenu(ArrayList<String> arr, int currentIndex) {
        // The overlay fills the content wrap above the list. Its listener reports the chosen index
        // to allMenuAction, which removes it again.
        FrameLayout wrap = findViewById(R.id.classify__wrap_content_view);
        allMenuView = new AllChannelView(this);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        wrap.addView(allMenuView,params);
        allMenuView.showAllMenu(arr,currentIndex);
        allMenuView.setOnAllChannelListener(new AllChannelView.AllChannelListener() {
            @Override
            public void allChannelAction(int action) {
                allMenuAction(action);
            }
        });
    }

    /**全部菜单处理*/
    private void allMenuAction(int action){
        // action is the chosen tab index. Data is reloaded only when it differs from the current
        // tab, but the overlay is removed in every case.
        ChannelListView channelView = findViewById(R.id.classify_channel_view);
        if(channelView.getCurrentPosition() != action){
            classifyId = String.valueOf(clasifyArr.get(action).getID());
            requestClassifyList(true);
            channelView.changeTab(action);
        }
        FrameLayout wrap = findViewById(R.id.classify__wrap_content_view);
        wrap.removeView(allMenuView);
        allMenuView = null;
    }

    /**无数据*/
    private void loadNoDataView(String msg){
        // Builds the empty state: an image 80dp tall with an 80dp top margin, and a message with
        // 10dp margins (80 / 8). It sits on the activity wrap above the grid and is kept in
        // holderWrap, so the next category request can take it down.
        FrameLayout wrap = findViewById(R.id.classify_activity_wrap);
        holderWrap = new LinearLayout(this);
        holderWrap.setBackgroundColor(Color.WHITE);
        holderWrap.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        wrap.addView(holderWrap,params);
        ImageView imageView = new ImageView(this);
        int margins = MallUtil.dp2px(this, 80);
        imageView.setImageResource(R.drawable.comm_request_failed);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        LinearLayout.LayoutParams imgParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                margins);
        imgParams.setMargins(0, margins, 0, 0);
        holderWrap.addView(imageView, imgParams);

        TextView textView = new TextView(this);
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(getResources().getColor(R.color.colorLightGray));
        textView.setTextSize(15);
        textView.setText(msg);
        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        int textMargin = margins/8;
        textParams.setMargins(textMargin, textMargin, textMargin, textMargin);
        holderWrap.addView(textView, textParams);
    }

    /**请求分类列表数据*/
    private void requestClassifyList(boolean isRefresh){
        // On refresh, old items are cleared and the grid is notified before the request, so stale
        // products disappear while loading. The page resets to 0.
        if(isRefresh){
            if(arrayList != null && arrayList.size() > 0){
                arrayList.clear();
                adapter.notifyDataSetChanged();
            }
            page = 0;
        }else {
            // A page of -1, set when a later page came back empty, ends load-more locally with a
            // toast and no network call.
            if(page < 0){
                refreshLayout.finishLoadMore();
                Toast.makeText(this,getResources().getString(R.string.no_more_data),Toast.LENGTH_SHORT).show();
                return;
            }
        }
        // Removing any empty-state view first keeps it from covering results that arrive for the
        // new request.
        if(holderWrap != null){
            FrameLayout wrap = findViewById(R.id.classify_activity_wrap);
            wrap.removeView(holderWrap);
            holderWrap = null;
        }
        try {
            LoadingDialog.make(this).show();
            JSONObject param = new JSONObject();
            param.put("CATEGORY_ID", classifyId);
            if (!TextUtils.isEmpty(sortName)) {
                param.put("SORT_BY", sortName);
                if (isAsc) {
                    param.put("IS_ASC", 1);//1 asc  0desc
                } else {
                    param.put("IS_ASC", 0);
                }
            }
            // The current page index goes with the request. Both outcomes funnel into
            // classifyResponse, with an empty string marking the unused argument.
            HttpClient.getInstance(this).requestAsynWithPageIndex("ProductFilter", page, param, new HttpClient.ReqCallBack() {
                @Override
                public void onReqSuccess(String result) {
                    classifyResponse(result, "");
                }

                @Override
                public void onReqFailed(String errorMsg) {
                    classifyResponse("", errorMsg);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stops the loading dialog and both refresh animations before checking the outcome, so the
     * spinners end on every path. A non-200 CODE shows the server's ERROR text, or a generic
     * network message if that is empty. DATA.CATEGORY_TOPIC holds groups, and each group's
     * PRODUCTS array is flattened into arrayList in order. Example: page 0 returns items, so page
     * becomes 1 and the next load-more asks for page 1. If that reply is empty while items exist,
     * page becomes -1.
     */
    private void classifyResponse(String response, String errorMsg){
        LoadingDialog.cancel();
        refreshLayout.finishLoadMore();
        refreshLayout.finishRefresh();
        if(!TextUtils.isEmpty(errorMsg)){
            Toast.makeText(this, errorMsg, Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            if(arrayList == null){
                arrayList = new ArrayList<>();
            }
            JSONObject obj = new JSONObject(response);
            if(obj.getInt("CODE") != 200){
                String err = obj.optString("ERROR");
                if(TextUtils.isEmpty(err)){
                    err = getResources().getString(R.string.net_error);
                }
                Toast.makeText(this, err, Toast.LENGTH_SHORT).show();
                return;
            }
            JSONObject dataObj = obj.getJSONObject("DATA");
            JSONArray arr = dataObj.getJSONArray("CATEGORY_TOPIC");
            // An empty reply means different things: end of paging when items are already listed,
            // and the empty-state view on a first load.
            if(arr == null || arr.length() == 0){
                //没有数据
                if(arrayList.size() > 0){
                    page = -1;
                    Toast.makeText(this,getResources().getText(R.string.no_more_data),Toast.LENGTH_SHORT).show();
                }else {
                    loadNoDataView("暂无数据");
                }
                return;
            }
            // The counter advances only here, so a failed or empty reply leaves it pointing at the
            // same page for a retry.
            page++;
            for(int i = 0; i < arr.length(); i++){
                JSONObject typeObj = arr.getJSONObject(i);
                JSONArray productArr = typeObj.getJSONArray("PRODUCTS");
                for(int j = 0; j < productArr.length(); j++){
                    JSONObject productObj = productArr.getJSONObject(j);
                    ShopItemInfo itemInfo = new ShopItemInfo(productObj);
                    arrayList.add(itemInfo);
                }
            }
            // The adapter is built once and then only notified, because it reads arrayList
            // directly rather than holding a copy.
            if(adapter == null){
                adapter = new ClassifyItemAdapter();
                gridView.setAdapter(adapter);
            }else {
                adapter.notifyDataSetChanged();
            }
        }catch (Exception e){
            LoadingDialog.cancel();
        }
    }

    /**请求优惠券数据*/
    private void requestCouponProducts(String pids){
        // pids is a comma-separated list of integer ids; for example, "12,34" becomes the JSON
        // array [12,34] sent as PRODUCT_CLS_ID_LIST.
        LoadingDialog.make(this).show();
        try {
            String[] arr = pids.split(",");
            JSONArray productIds = new JSONArray();
            for(int i = 0; i < arr.length; i++){
                int pid = Integer.parseInt(arr[i]);
                productIds.put(pid);
            }
            JSONObject param = new JSONObject();
            param.put("PRODUCT_CLS_ID_LIST",productIds);
            HttpClient.getInstance(this).requestAsyn("CouponProductFilter", 1, param, new HttpClient.ReqCallBack() {
                @Override
                public void onReqSuccess(String result) {
                    couponResponse(result,"");
                }

                @Override
                public void onReqFailed(String errorMsg) {
                    couponResponse("",errorMsg);
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Unlike the paged path, this replaces the whole list with a flat DATA array of products. A
     * missing CODE reads as 0 through optInt, so it counts as a failure. An empty or absent DATA
     * shows the empty state instead.
     */
    private void couponResponse(String response, String errorMsg){
        LoadingDialog.cancel();
        if(!TextUtils.isEmpty(errorMsg)){
            Toast.makeText(this,errorMsg,Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            JSONObject obj = new JSONObject(response);
            if(obj.optInt("CODE",0) != 200){
                Toast.makeText(this,"数据获取失败",Toast.LENGTH_SHORT).show();
                return;
            }
            JSONArray arr = obj.optJSONArray("DATA");
            if(arr == null || arr.length() == 0){
                loadNoDataView("暂无数据");
                return;
            }
            if(arrayList == null){
                arrayList = new ArrayList<>();
            }else {
                arrayList.clear();
            }
            for(int i = 0; i < arr.length(); i++){
                JSONObject productObj = arr.getJSONObject(i);
                ShopItemInfo itemInfo = new ShopItemInfo(productObj);
                arrayList.add(itemInfo);
            }
            if(adapter == null){
                adapter = new ClassifyItemAdapter();
                gridView.setAdapter(adapter);
            }else {
                adapter.notifyDataSetChanged();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**Item 点击事件*/
    private void gridViewItemClick(int index){
        // Drops taps while a detail lookup or navigation is already under way; onResume re-enables
        // taps.
        if(isClick){
            return;
        }
        isClick = true;
        ShopItemInfo itemInfo = arrayList.get(index);
        jumpDetialsAuth(itemInfo.getId());

    }

    /**
     * Looks up the product's detail only to decide which page to open. The group-buy page opens
     * only when the reply has CODE 200, non-null DATA, and DATA parses into a TFProductInfo with
     * assemble info. Request failure, another code, missing DATA or a parse error all open the
     * regular product page instead.
     */
    private void jumpDetialsAuth(int id){
        try {
            JSONObject param = new JSONObject();
            param.put("PROD_CLS_ID",id);
            HttpClient.getInstance(this).requestAsynPost("ProductDetailFilter", param, new HttpClient.ReqCallBack() {
                @Override
                public void onReqSuccess(String result) {
                    if (JSON.parseObject(result).getString("CODE").equals(String.valueOf(200))
                            && JSON.parseObject(result).get("DATA") != null) {
                        try {
                            JSONObject dataObj = new JSONObject(result).optJSONObject("DATA");
                            Log.e("tfProductInfo==", dataObj.toString());
                            TFProductInfo tfFullProductInfo = new TFProductInfo(dataObj);
                            jumpToProduct(id, tfFullProductInfo.getAssembleInfo() == null);
                        }catch (JSONException e){
                            e.printStackTrace();
                            jumpToProduct(id,true);
                        }
                    }else {
                        jumpToProduct(id,true);
                    }
                }

                @Override
                public void onReqFailed(String errorMsg) {
                    jumpToProduct(id,true);
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * The id travels as a string extra named "id". The slide-in here pairs with the slide-back
     * that onResume plays on return.
     */
    private void jumpToProduct(int id,boolean isTfProduct){
        Intent intent;
        if(isTfProduct){
            //分销产品
            intent = new Intent(this, TFProductActivity.class);
        }else {
            //拼团product
            intent = new Intent(this, AssembleProductActivity.class);
        }

        intent.putExtra("id",String.valueOf(id));
        startActivity(intent);
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
    }

    /**标签处理*/
    private void tagAction(TFTagInfo tagInfo){
        TagJumpParser.parse(this,tagInfo);
    }

    // 添加商品至会员店铺
    private void addMemberShare(ImageView imageView, ShopItemInfo info){
        LoadingDialog.make(this).show();
        try {
            JSONObject param = new JSONObject();
            param.put("MEMBER_SELLER_ID", UserInfo.instance().getShopId());
            param.put("PRODUCT_CLS_ID", info.getId());
            Log.e("MembershopProdAdd p", param.toString());
            HttpClient.getInstance(ClassifyListActivity.this).requestAsynPost("MembershopProdAdd", param, new HttpClient.ReqCallBack() {
                @Override
                public void onReqSuccess(String result) {
                    LoadingDialog.make(ClassifyListActivity.this).cancelDialog();
                    Log.e("MembershopProdAdd s=", result);
                    if (JSON.parseObject(result).getString("CODE").equals(String.valueOf(200))) {
                        int resPath;
                        // The new flag is the opposite of the current one: a stored 1 becomes 0
                        // and shows the unchecked icon, and any other value becomes 1 and shows
                        // the checked icon.
                        int sign = info.getIN_MEMBER_STORE() == 1 ? 0 : 1;
                        resPath = sign == 1 ? R.drawable.point_check
                                : R.drawable.point_uncheck;
                        GlideApp.with(ClassifyListActivity.this)
                                .load(resPath)
                                .into(imageView);
                        info.setIN_MEMBER_STORE(sign);
                    }
                }

                @Override
                public void onReqFailed(String errorMsg) {
                    LoadingDialog.make(ClassifyListActivity.this).cancelDialog();
                    Log.e("MembershopProdAdd e=", errorMsg);
                    ToastUtils.showToast(ClassifyListActivity.this, errorMsg);

                }
            });
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the activity's arrayList at every call and uses positions as item ids, so any change
     * to that list must be followed by notifyDataSetChanged.
     */
    class ClassifyItemAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            return arrayList.size();
        }

        @Override
        public Object getItem(int position) {
            return arrayList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ClassifyListItemHold viewHold;
            // Recycled rows keep their holder in the view tag, so child views are looked up only
            // once per inflated row.
            if(convertView == null){
                convertView = View.inflate(ClassifyListActivity.this,R.layout.classify_list_grid_item,null);
                viewHold = new ClassifyListItemHold(convertView);
                convertView.setTag(viewHold);
            }else {
                viewHold = (ClassifyListItemHold) convertView.getTag();
            }
            // These final copies let the click listener below reach this row's icon and product
            // after getView returns.
            final ClassifyListItemHold finalViewHold = viewHold;
            final ShopItemInfo info = arrayList.get(position);
            GlideApp.with(ClassifyListActivity.this)
                    .load(info.getCover())
                    .override(viewHold.imgView.getWidth(),viewHold.imgView.getHeight())
                    .into(viewHold.imgView);
            viewHold.nameField.setText(info.getName());

            String priceStr;

            // Price shown, in order of precedence: presale price, then seckill price, then sale
            // price. The presale banner is created on demand and kept on the holder. A recycled
            // row showing a non-presale product removes it, so banners never leak between
            // products.
            if(info.getPresaleInfo() != null){
                //预售信息
                if(viewHold.preSaleField == null){
                    TextView presaleField = new TextView(ClassifyListActivity.this);
                    presaleField.setBackgroundColor(getResources().getColor(R.color.banner_red));
                    presaleField.setAlpha(0.6f);
                    presaleField.setTextSize(13);
                    presaleField.setTextColor(Color.WHITE);
                    presaleField.setGravity(Gravity.CENTER);
                    presaleField.setText("预售中");
                    int height = (int) (30 * MallUtil.screenDensity(ClassifyListActivity.this));
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            height);
                    params.gravity = Gravity.BOTTOM;
                    viewHold.wrapLayout.addView(presaleField,params);
                    viewHold.preSaleField = presaleField;
                }
                priceStr = MallUtil.doubleToString(info.getPresaleInfo().getPresalePrice());
            }else {
                if(viewHold.preSaleField != null){
                    viewHold.wrapLayout.removeView(viewHold.preSaleField);
                    viewHold.preSaleField = null;
                }
                if(info.isSeckill()){
                    //秒杀商品
                    priceStr = "¥" + MallUtil.doubleToString(info.getSeckillPrice());
                }else {
                    priceStr = "¥" + MallUtil.doubleToString(info.getSalePrice());
                }
            }
            viewHold.priceField.setText(priceStr);

            // Shown only for users with a shop and a gift rule. Earnings are rate × (sale price −
            // minimum price) / 100, with the difference floored at zero. Example: rate 10, sale
            // 59.9, minimum 39.9 gives 10 × 20 / 100 = 2.
            if(UserInfo.instance().getShopId() > 0){
                if(info.getGIFT_RULE() != null){
                    double proBouns = info.getGIFT_RULE().getDISTRIBUTION_REBATE_RATE();
                    double sub = info.getSalePrice() - info.getMiniPrice();
                    if(sub < 0){
                        sub = 0;
                    }
                    proBouns = proBouns * sub;
                    proBouns = proBouns / 100;
                    String proProfit = "预估收益" + MallUtil.doubleToString(proBouns);
                    viewHold.proBouns.setText(proProfit);
                    viewHold.proBouns.setVisibility(View.VISIBLE);
                } else {
                    viewHold.proBouns.setVisibility(View.GONE);
                }
            }else {
                viewHold.proBouns.setVisibility(View.GONE);
            }
            viewHold.describeView.setText(info.getDescribe());
            loadTagView(viewHold.tagWrap, info);

            // The add-to-shop toggle appears only for shop owners; its icon reflects the product's
            // current membership flag.
            if(UserInfo.instance().getShopId() > 0){
                viewHold.imageAdd.setVisibility(View.VISIBLE);
                GlideApp.with(ClassifyListActivity.this)
                        .load(info.getIN_MEMBER_STORE() == 1 ? R.drawable.point_check
                                : R.drawable.point_uncheck)
                        .into(viewHold.imageAdd);
                viewHold.imageAdd.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        addMemberShare(finalViewHold.imageAdd, info);
                    }
                });
            }else {
                viewHold.imageAdd.setVisibility(View.GONE);
            }
            return convertView;
        }
        /**
         * Clears the row first, since recycled rows still hold the previous product's tags. Each
         * tag gets 5dp side padding and a 10dp end margin, and keeps its TFTagInfo as the view
         * tag.
         */
        private void loadTagView(LinearLayout tagWrap, ShopItemInfo info) {
            tagWrap.removeAllViews();
            int margin = MallUtil.dp2px(ClassifyListActivity.this, 10);
            for (int j = 0; j < info.getTagArr().size(); j++) {
                TextView tagField = new TextView(ClassifyListActivity.this);
                tagField.setTextColor(getResources().getColor(R.color.banner_red));
                tagField.setTextSize(12);
                tagField.setGravity(Gravity.CENTER);
                tagField.setBackground(getResources().getDrawable(R.drawable.corner_red_line_2));
                tagField.setPadding(margin / 2, 0, margin / 2, 0);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                params.setMarginEnd(margin);
                tagWrap.addView(tagField, params);

                TFTagInfo tagInfo = info.getTagArr().get(j);
                tagField.setText(tagInfo.getName());
                tagField.setTag(tagInfo);
                tagField.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                    }
                });
            }
        }

        /**
         * Holds a row's views for reuse. The image area's height is set to (screen width in pixels
         * − 15) / 2, so a 1080-pixel screen gives 532. preSaleField is not in the layout; getView
         * adds and removes it as needed.
         */
        class ClassifyListItemHold{
            FrameLayout wrapLayout;
            ImageView imgView, imageAdd;
            TextView nameField,priceField,describeView, proBouns;
            TextView preSaleField;
            LinearLayout tagWrap;
            public ClassifyListItemHold(View view){
                FrameLayout wrapLayout = view.findViewById(R.id.classify_item_img_wrap);
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) wrapLayout.getLayoutParams();
                params.height = (getResources().getDisplayMetrics().widthPixels - 15) / 2;
                wrapLayout.setLayoutParams(params);
                ImageView imgView = view.findViewById(R.id.classify_list_item_img);
                ImageView imageAdd = view.findViewById(R.id.iv_add_to_shop);
                TextView nameField = view.findViewById(R.id.classify_list_item_name);
                TextView priceField = view.findViewById(R.id.classify_list_item_price);
                this.wrapLayout = wrapLayout;
                this.imgView = imgView;
                this.imageAdd = imageAdd;
                this.describeView = view.findViewById(R.id.classify_list_item_describe);
                this.nameField = nameField;
                this.priceField = priceField;
                tagWrap = view.findViewById(R.id.classify_item_tag_wrap);
                proBouns = view.findViewById(R.id.tv_pro_bouns);
            }
        }
    }
}
