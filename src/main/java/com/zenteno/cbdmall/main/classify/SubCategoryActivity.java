/*
 * Shows a grid of products for one category, fetched page by page from the "CategoryProductFilter"
 * request and appended to arrayList, which the grid's adapter displays. Pull to refresh, a new
 * sort choice and a segment tap each clear the list and restart at page 0. Pull-up loads the next
 * page until an empty reply marks the end. The first successful reply also builds the segment bar
 * from the category's children. Tapping a product first asks "ProductDetailFilter" for its details
 * and then opens one of two product screens, depending on whether the reply carries assemble info.
 */
package com.zenteno.cbdmall.main.classify;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.dyhdyh.widget.loading.dialog.LoadingDialog;
import com.jwenfeng.library.pulltorefresh.BaseRefreshListener;
import com.jwenfeng.library.pulltorefresh.PullToRefreshLayout;
import com.zenteno.cbdmall.R;
import com.zenteno.cbdmall.Utils.HttpClient;
import com.zenteno.cbdmall.Utils.Topbar;
import com.zenteno.cbdmall.product.ShopItemInfo;
import com.zenteno.cbdmall.product.TFProductActivity;
import com.zenteno.cbdmall.product.tf.AssembleProductActivity;
import com.zenteno.cbdmall.product.tf.TFProductInfo;
import com.zenteno.cbdmall.views.ProductSortView;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubCategoryActivity extends AppCompatActivity {
    private Topbar topbar;

    private ArrayList<ShopItemInfo> arrayList;
    private String classifyId;
    private PullToRefreshLayout refreshLayout;
    private GridView gridView;
    private ClassifyItemAdapter adapter;
    /**
     * Index of the next page to request. It starts at 0 and rises by one after each non-empty
     * reply; -1 means the end was reached, so load-more stops without sending a request.
     */
    private int page;
    /**
     * Built once, from the first successful reply. Later replies leave it and the segment bar as
     * they are, so segmentClick can index it by the bar's tap position.
     */
    private ArrayList<SegmentItemData> segmentArr;
    /**
     * Segment highlighted when the bar is first built, taken from the "index" extra and 0 when
     * that extra is absent.
     */
    private int segmentIndex;
    /**
     * False only until the first onResume, so the slide-back transition plays on later resumes but
     * not when the screen first opens.
     */
    private boolean isAnim;
    private ProductSortView sortView;
    /**
     * Sort key and direction chosen in the sort view. While sortName is empty, neither of them is
     * sent with the request.
     */
    private String sortName;
    private boolean isAsc;
    /**
     * Set once a grid tap starts opening a product, so further taps are ignored. onResume clears
     * it when the user comes back.
     */
    private boolean isClick;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sub_category);

        topbar = (Topbar)findViewById(R.id.sub_category_bar);
        topbar.setOnTopbarClick(new Topbar.topbarClickListener() {
            @Override
            public void leftClick() {
                finish();
            }

            @Override
            public void rightClick() {

            }
        });

        Intent intent = getIntent();
        String title = intent.getStringExtra("title");
        if (TextUtils.isEmpty(title)) title = "";
        topbar.setTitle(title);

        classifyId = intent.getStringExtra("id");
        // Without a category id, none of the list views are wired up and no request is made; only
        // the title is set.
        if (TextUtils.isEmpty(classifyId)) return;
        segmentIndex = intent.getIntExtra("index", 0);

        refreshLayout = (PullToRefreshLayout)findViewById(R.id.sub_category_list_refresh);
        refreshLayout.setRefreshListener(new BaseRefreshListener() {
            @Override
            public void refresh() {
                fetchClassifyData(true);
            }

            @Override
            public void loadMore() {
                fetchClassifyData(false);
            }
        });

        gridView = (GridView)findViewById(R.id.sub_category_list_grid);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                gridViewItemClick(position);
            }
        });

        sortView = (ProductSortView)findViewById(R.id.sub_category_sort_view);
        sortView.setOnProductSortListener(new ProductSortView.OnProductSortListener() {
            @Override
            public void productSort(String sortText, boolean isAsc, int position) {
                // The new sort choice is stored and the list is reloaded from page 0 with it.
                sortName = sortText;
                SubCategoryActivity.this.isAsc = isAsc;
                fetchClassifyData(true);
            }
        });

        arrayList = new ArrayList<>();
        fetchClassifyData(true);
    }

    @Override
    protected void onResume() {
        if (!isAnim) {
            isAnim = true;
        }
        else {
            // Plays on returning from a product screen, using the slide in the reverse direction
            // of the one jumpToProduct uses to open it.
            overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
        }
        super.onResume();
        isClick = false;
    }

    private void segmentClick(int index) {
        // The index comes from the segment bar, whose titles were added in the same order as
        // segmentArr. Switching segment replaces classifyId and reloads from page 0, and the
        // current sort choice is kept.
        SegmentItemData item = segmentArr.get(index);
        classifyId = String.valueOf(item.getId());
        fetchClassifyData(true);
    }

    private void gridViewItemClick(int index) {
        // A second tap before the first product screen has opened and been left returns here,
        // because only onResume clears the flag.
        if (isClick) return;
        isClick = true;
        ShopItemInfo item = arrayList.get(index);
        jumpDetialsAuth(item.getId());
    }

    private void jumpDetialsAuth(final int itemId) {
        try {
            JSONObject obj = new JSONObject();
            obj.put("PROD_CLS_ID", itemId);
            HttpClient.getInstance(this).requestAsynPost("ProductDetailFilter", obj, new HttpClient.ReqCallBack() {
                @Override
                public void onReqSuccess(String result) {
                    // The assemble screen can open only when the reply parses as a JSON object
                    // whose CODE is the string "200" and whose DATA is an object. Any other reply,
                    // a parse error or a failed request falls back to TFProductActivity.
                    if (JSON.isValidObject(result) && String.valueOf(200).equals(JSON.parseObject(result).getString("CODE")) && JSON.parseObject(result).get("DATA") instanceof Map) {
                        try {
                            JSONObject jsonObj = new JSONObject(result);
                            JSONObject tfObj = jsonObj.optJSONObject("DATA");
                            Log.e("tfProductInfo==", tfObj.toString());
                            TFProductInfo tfProductInfo = new TFProductInfo(tfObj);
                            // A null assemble info passes true, which opens TFProductActivity;
                            // otherwise AssembleProductActivity opens.
                            jumpToProduct(itemId, tfProductInfo.getAssembleInfo() == null);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            jumpToProduct(itemId, true);
                        }
                    } else {
                        jumpToProduct(itemId, true);
                    }
                }

                @Override
                public void onReqFailed(String errorMsg) {
                    jumpToProduct(itemId, true);
                }
            });
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void jumpToProduct(int productId, boolean isTfProduct) {
        Intent intent =  isTfProduct == true ?  new Intent(SubCategoryActivity.this, TFProductActivity.class) : new Intent(SubCategoryActivity.this, AssembleProductActivity.class);
        // The product id is passed as a string under "id", whichever screen is chosen.
        intent.putExtra("id", String.valueOf(productId));
        startActivity(intent);
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
    }

    private void fetchClassifyData(final boolean isRefresh) {
        if (isRefresh) {
            // Clearing the list and notifying first keeps the grid from showing stale items while
            // the new first page loads.
            if (arrayList != null && arrayList.size() > 0) {
                arrayList.clear();
                if (adapter != null) adapter.notifyDataSetChanged();
            }
            page = 0;
        }
        else {
            // page is -1 only after an empty reply that followed loaded items. finishLoadMore
            // stops the spinner here, since no reply will arrive to stop it.
            if (page < 0) {
                refreshLayout.finishLoadMore();
                Toast.makeText(SubCategoryActivity.this, getResources().getString(R.string.no_more_data), Toast.LENGTH_SHORT).show();
                return;
            }
        }

        try {
            // The dialog is cancelled in classifyResponse, which runs on both success and failure.
            LoadingDialog.make(SubCategoryActivity.this).show();
            JSONObject obj = new JSONObject();
            obj.put("CATEGORY_ID", classifyId);
            if (!TextUtils.isEmpty(sortName)) {
                obj.put("SORT_BY", sortName);
                // IS_ASC is sent as 1 or 0, and only together with SORT_BY.
                if (isAsc)obj.put("IS_ASC", 1);
                else obj.put("IS_ASC", 0);
            }

            // For example, with page at 2 this asks for page index 2, and a non-empty reply then
            // raises page to 3.
            HttpClient.getInstance(this).requestAsynWithPageIndex("CategoryProductFilter", page, obj, new HttpClient.ReqCallBack() {
                @Override
                public void onReqSuccess(String result) {
                    classifyResponse(result, "");
                }

                @Override
                public void onReqFailed(String errorMsg) {
                    classifyResponse("", errorMsg);
                }
            });
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void classifyResponse(String result, String errorMsg) {
        LoadingDialog.cancel();
        // Both indicators are finished on every reply, whichever one started the request, so
        // neither keeps spinning.
        refreshLayout.finishLoadMore();
        refreshLayout.finishRefresh();
        if (!TextUtils.isEmpty(errorMsg)) {
            Toast.makeText(SubCategoryActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
            return;
        }

        try {
            if (arrayList == null) arrayList = new ArrayList<>();
            JSONObject jsonObject = new JSONObject(result);
            // A non-200 CODE shows the server's ERROR text, or the generic network-error string
            // when there is none, and leaves both the list and page unchanged.
            if (jsonObject.getInt("CODE") != 200) {
                String errorString = jsonObject.optString("ERROR");
                if (TextUtils.isEmpty(errorString))
                    errorString = getResources().getString(R.string.net_error);
                Toast.makeText(SubCategoryActivity.this, errorString, Toast.LENGTH_SHORT).show();
                return;
            }

            JSONObject jsonData = jsonObject.getJSONObject("DATA");
            if (segmentArr == null) {
                segmentArr = new ArrayList<>();
                // Only the first entry of CATEGORIES is used. Its NAME replaces the title from the
                // intent, and its CHILDREN become the segment titles, in order.
                JSONArray jsonArray = jsonData.optJSONArray("CATEGORIES");
                if (jsonArray != null && jsonArray.length() > 0) {
                    JSONObject obj = jsonArray.optJSONObject(0);
                    JSONArray list = obj.optJSONArray("CHILDREN");
                    String title = obj.optString("NAME", "");
                    if (!TextUtils.isEmpty(title)) topbar.setTitle(title);
                    ArrayList<String> titleArr = new ArrayList<>();
                    if (list != null && list.length() > 0) {
                        for (int i = 0; i < list.length(); i++) {
                            JSONObject itemObj = list.optJSONObject(i);
                            SegmentItemData item = new SegmentItemData(itemObj);
                            segmentArr.add(item);
                            titleArr.add(item.getName());
                        }
                    }

                    LinearLayout wrap = (LinearLayout)findViewById(R.id.sub_category_wrap);
                    SegmentHorView horView = new SegmentHorView(this);
                    wrap.addView(horView);
                    // segmentIndex only sets the initial highlight. This first request was made
                    // with the id from the intent.
                    horView.loadSegment(titleArr, segmentIndex);
                    horView.setOnHorSegmentListener(new SegmentHorView.OnHorSegmentListener() {
                        @Override
                        public void segmentClickAtIndex(int index) {
                            segmentClick(index);
                        }
                    });
                }
            }

            // A missing CATEGORY_TOPIC makes getJSONArray throw, which the catch below handles,
            // leaving the list as it was.
            JSONArray listArr = jsonData.getJSONArray("CATEGORY_TOPIC");
            if (listArr == null || listArr.length() == 0) {
                // An empty reply after items have loaded marks the end (page -1) and tells the
                // user. An empty first page shows nothing and keeps page at 0, so a later
                // load-more asks for page 0 again.
                if (arrayList.size() > 0) {
                    page = -1;
                    Toast.makeText(this, getResources().getText(R.string.no_more_data), Toast.LENGTH_SHORT).show();
                }
                return;
            }

            // page is raised before the products are parsed, so a reply that fails part way
            // through still advances it.
            page++;
            for (int j = 0; j < listArr.length(); j++) {
                // Products from every topic are flattened into one list in reply order, and topic
                // boundaries are not kept.
                JSONArray proArr = listArr.getJSONObject(j).getJSONArray("PRODUCTS");
                for (int i = 0; i < proArr.length(); i++) {
                    JSONObject obj = proArr.getJSONObject(i);
                    ShopItemInfo itemInfo = new ShopItemInfo(obj);
                    arrayList.add(itemInfo);
                }
            }
            // The adapter is created on the first successful load. A reply that breaks off part
            // way leaves items in arrayList without one, so a refresh checks it before notifying.
            if (adapter == null) {
                adapter = new ClassifyItemAdapter(this, arrayList);
                gridView.setAdapter(adapter);
            }
            else {
                adapter.setArrayList(arrayList);
            }
        }
        catch (Exception e) {
            // Parse errors end here: the dialog is closed and no message is shown.
            LoadingDialog.cancel();
        }
    }
}
