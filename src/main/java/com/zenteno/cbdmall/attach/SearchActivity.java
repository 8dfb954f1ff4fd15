/*
 * Provides product keyword search: a text field, a history overlay shown while the field has
 * focus, and a paged grid of results that loads more on pull-up. Submitting text or tapping a
 * history entry stores the keyword in searchStr, hides the overlay and calls featchSearchData,
 * which posts ProductSearch with the current page. searchResponse appends the products to
 * dataArray, which SearchItemAdapter reads directly. The page field also tracks state: it is reset
 * to 0 on refresh, advanced after each non-empty page and set to -1 once a later page comes back
 * empty. Tapping a result first asks ProductDetailFilter which detail screen to open.
 */
package com.zenteno.cbdmall.attach;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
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
import com.zenteno.cbdmall.Utils.UserInfo;
import com.zenteno.cbdmall.product.ShopItemInfo;
import com.zenteno.cbdmall.product.TFProductActivity;
import com.zenteno.cbdmall.product.tf.AssembleProductActivity;
import com.zenteno.cbdmall.product.tf.TFProductInfo;
import com.zenteno.cbdmall.store.TFTagInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchActivity extends AppCompatActivity {

    private ImageView clearBtn;                 // 清空按钮。
    private GridView gridView;                  // 搜索结果集。
    private EditText editText;                  // 搜索文本
    private boolean isAnim;                     // 是否跳转已过动画
    private SearchHistroy histroyView;          // 历史搜索列表。
    private FrameLayout searchView;             // 主视图。
    private int searchHeight;
    private float dentiny;                      // 手机显示密度
    private SearchItemAdapter itemAdapter;      // 搜索结果
    private PullToRefreshLayout refreshLayout;  // 上拉加载view
    /**
     * Shared with SearchItemAdapter, which reads it directly, so grid positions are indices into
     * this list.
     */
    private ArrayList<ShopItemInfo> dataArray;  // 搜索的数据集
    /**
     * Zero-based index sent with ProductSearch; -1 marks that a later page came back empty, which
     * stops loadMore without sending a request.
     */
    private int page;                           // 内容加载页数
    private String searchStr;                   // 搜索的文本。

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        isAnim = false;
        searchHeight = 0;
        page = 0;
        dentiny = MallUtil.screenDensity(this);
        dataArray = new ArrayList<>();

        ImageView imageView = (ImageView) findViewById(R.id.search_back_img);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        clearBtn = (ImageView) findViewById(R.id.search_clear_img);
        clearBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editText.setText("");
            }
        });

        searchView = (FrameLayout) findViewById(R.id.search_activity_view);
        editText = (EditText) findViewById(R.id.search_edit_text);
        editText.setHint(MallUtil.getSearchHold(this));
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action is handled; for empty input the toast is shown
                // and false leaves the event unconsumed.
                if(actionId == EditorInfo.IME_ACTION_SEARCH){
                    if(TextUtils.isEmpty(editText.getText())){
                        Toast.makeText(SearchActivity.this,"请输入搜索内容",Toast.LENGTH_SHORT).show();
                        return false;
                    }else {
                        // Clearing focus, when the field had it, also fires the focus listener
                        // below, which removes the history overlay.
                        editText.clearFocus();
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                    }
                    // The keyword is kept in searchStr so refresh and loadMore repeat the same
                    // query even if the field is edited afterwards.
                    searchStr = editText.getText().toString();
                    saveSearchContent(searchStr);
                    featchSearchData(true);
                    return true;
                }
                return false;
            }
        });
        // Gaining focus shows the history overlay and losing it removes it.
        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                loadHistoryView(hasFocus);
            }
        });

        refreshLayout = (PullToRefreshLayout) findViewById(R.id.search_refresh_layout);
        refreshLayout.setRefreshListener(new BaseRefreshListener() {
            @Override
            public void refresh() {
                featchSearchData(true);
            }

            @Override
            public void loadMore() {
                featchSearchData(false);
            }
        });
        gridView = (GridView) findViewById(R.id.search_grid_view);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                gridViewItemClick(position);
            }
        });
        // The history overlay is shown on open, before the field has focus.
        loadHistoryView(true);
    }

    @Override
    protected void onResume() {
        // The first resume is the initial open and keeps the default transition; each later
        // resume, such as returning from a product page, plays the slide-back animation.
        if(!isAnim) {
            isAnim = true;
        }else {
            overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
        }
        super.onResume();
    }

    /**
     * 加载搜索的历史记录。
     *
     * @param show 显示或隐藏历史记录的view。
     */
    private void loadHistoryView(boolean show){
        Log.i("loadHistoryView: ","view:" + show);
        // Hiding removes and drops the overlay, so the next show builds a new SearchHistroy that
        // rereads the stored history.
        if(!show){
            searchView.removeView(histroyView);
            histroyView = null;
            return;
        }
        // Repeated show calls while an overlay exists are ignored, so at most one is attached.
        if(histroyView != null) return;
        histroyView = new SearchHistroy(this);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        // The overlay starts 44dp down from the top; at a density of 3.0 that is a 132 px top
        // margin.
        params.setMargins(0,(int)(dentiny*44.0f),0,0);
        searchView.addView(histroyView,params);
        histroyView.setOnSearchHistoryListener(new SearchHistroy.OnSearchHistoryListener() {
            @Override
            public void searchHistoryClickIndex(String keyword) {
                // searchStr is set before the fetch so the tapped keyword becomes the query; the
                // text field just mirrors it.
                searchStr = keyword;
                editText.clearFocus();
                editText.setText(keyword);
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                featchSearchData(true);
            }
        });
    }

    /**
     * 保存搜索历史。
     *
     * @param content 搜索的文本。
     */
    private void saveSearchContent(String content){
        Map<String,String> map = new HashMap<>();
        map.put("title",content);

        // The time string built here is the same one later shown beside the keyword in the history
        // list.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm",Locale.getDefault());
        String time = dateFormat.format(new Date(System.currentTimeMillis()));
        map.put("time",time);
        MallUtil.saveSearchHistory(this,map);

        // If the overlay is still attached, the entry is appended to it without rereading storage.
        if(histroyView != null) histroyView.updateListview(content,time);
    }

    /**
     * 拉取正文数据。
     *
     * @param isFirst true为刷新，false为加载更多。
     */
    private void featchSearchData(boolean isFirst){
        loadHistoryView(false);
        // A refresh empties the grid at once and restarts from page 0.
        if(isFirst){
            dataArray.clear();
            if(itemAdapter != null) itemAdapter.notifyDataSetChanged();
            page = 0;
        }else {
            // page -1 means an earlier request returned an empty page; no request is sent, so the
            // load-more indicator is stopped here because searchResponse will not run.
            if(page < 0){
                refreshLayout.finishLoadMore();
                Toast.makeText(this,"没有更多了",Toast.LENGTH_SHORT).show();
                return;
            }
        }
        LoadingDialog.make(this).show();
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("KEY_WORDS",searchStr);
            // Both callbacks route into searchResponse; a failure passes an empty result together
            // with the error text.
            HttpClient.getInstance(this).requestAsynWithPageIndex(
                    "ProductSearch",
                    page,
                    jsonObject,
                    new HttpClient.ReqCallBack() {

                        @Override
                        public void onReqSuccess(String result) {
                            searchResponse(result,"");
                        }

                        @Override
                        public void onReqFailed(String errorMsg) {
                            searchResponse("",errorMsg);
                        }
                    });
        } catch (Exception e) {
            // If building the request throws, no callback will run, so the dialog and both refresh
            // indicators are closed here.
            LoadingDialog.cancel();
            refreshLayout.finishRefresh();
            refreshLayout.finishLoadMore();
        }
    }

    /**
     * 处理搜索结果。
     *
     * @param result 拉取后返回文本。
     * @param errorMsg 拉取失败原因说明。
     */
    private void searchResponse(String result,String errorMsg){
        // Both indicators and the loading dialog are closed first, whatever the outcome.
        refreshLayout.finishLoadMore();
        refreshLayout.finishRefresh();
        LoadingDialog.cancel();
        try {
            JSONObject jsonObject = new JSONObject(result);
            if(jsonObject.getInt("CODE") == 200){
                JSONArray jsonArray = jsonObject.getJSONObject("DATA").getJSONArray("PRODUCTS");
                // An empty first page only shows a toast, while an empty later page also marks the
                // end of results with page -1.
                if(jsonArray.length() == 0){
                    if(page == 0){
                        Toast.makeText(this,"暂无数据",Toast.LENGTH_SHORT).show();
                    }else {
                        page = -1;
                        Toast.makeText(this,"没有更多数据",Toast.LENGTH_SHORT).show();
                    }
                    return;
                }else {
                    // Example: a first search at page 0 that returns products leaves page at 1, so
                    // loadMore asks for page 1; if that page is empty, page becomes -1 and the
                    // next loadMore returns early in featchSearchData.
                    page++;
                }
                for (int i=0;i<jsonArray.length();i++){
                    JSONObject infoObj = jsonArray.getJSONObject(i);
                    ShopItemInfo info = new ShopItemInfo(infoObj);
                    dataArray.add(info);
                }

                // The adapter is created on the first non-empty response and only notified
                // afterwards.
                if(itemAdapter == null){
                    itemAdapter = new SearchItemAdapter();
                    gridView.setAdapter(itemAdapter);
                }else {
                    itemAdapter.notifyDataSetChanged();
                }

            }else {
                // On the success path errorMsg is always empty, so a non-200 CODE shows the
                // generic message.
                if(errorMsg.length() > 0){
                    Toast.makeText(this,errorMsg,Toast.LENGTH_SHORT).show();
                }else {
                    Toast.makeText(this,"搜索失败，请稍后重试",Toast.LENGTH_SHORT).show();
                }
            }
        } catch (Exception e) {
            // 请求失败时result为空，无法解析，直接提示失败原因
            if(!TextUtils.isEmpty(errorMsg)){
                Toast.makeText(this,errorMsg,Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * gridview的点击事件。
     *
     * @param position 获取item的信息。
     */
    private void gridViewItemClick(int position){
        // The position maps straight into dataArray because the adapter reads that list without
        // copying.
        ShopItemInfo info = dataArray.get(position);
        jumpDetialsAuth(info.getId());
    }

    /**
     * 根据商品详情判断进入普通商品页面还是拼团商品页面。
     *
     * @param id 获取item的id。
     */
    private void jumpDetialsAuth(final int id) {
        try {
            final JSONObject jsonObject = new JSONObject();
            jsonObject.put("PROD_CLS_ID", id);
            HttpClient.getInstance(this).requestAsynPost("ProductDetailFilter", jsonObject, new HttpClient.ReqCallBack() {
                @Override
                public void onReqSuccess(String result) {
                    // Only a well-formed reply whose CODE reads as "200" and whose DATA is an
                    // object is inspected; comparing CODE as a string also accepts a numeric 200.
                    if (JSON.isValidObject(result) && (200 + "").equals(JSON.parseObject(result).getString("CODE")) && JSON.parseObject(result).get("DATA") instanceof Map) {
                        try {
                            JSONObject jsonObject = new JSONObject(result).optJSONObject("DATA");
                            Log.e("tfProductInfo==",jsonObject.toString());
                            TFProductInfo tfProductInfo=new TFProductInfo(jsonObject);
                            // A product with no assemble info opens the ordinary detail page; one
                            // with assemble info opens the assemble page.
                            jumpToProduct(id, tfProductInfo.getAssembleInfo() == null);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            jumpToProduct(id, true);
                        }

                    } else {
                        // Every other outcome, including a failed request or a parse error, falls
                        // back to the ordinary detail page.
                        jumpToProduct(id, true);
                    }
                }

                @Override
                public void onReqFailed(String errorString) {
                    jumpToProduct(id, true);
                }
            });
        }catch (Exception e){
            e.printStackTrace(); }
    }

    /**
     * 跳转项目正文。
     *
     * @param productId 跳转id
     * @param isTFProduct true跳转TFProductActivity，否则跳转AssembleProductActivity。
     */
    private void jumpToProduct(int productId, boolean isTFProduct) {
        Intent intent = new Intent(this, isTFProduct ? TFProductActivity.class : AssembleProductActivity.class);
        // The id travels as a String extra under the key "id".
        intent.putExtra("id", String.valueOf(productId));
        startActivity(intent);
        overridePendingTransition(R.anim.slide_right_in,R.anim.slide_left_out);
    }

    /**
     * 搜索结果适配器。
     */
    class SearchItemAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return dataArray.size();
        }

        @Override
        public Object getItem(int position) {
            return dataArray.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            SearchItemHold holder;
            // Rows are recycled; a new row gets a SearchItemHold stored as its tag, and a reused
            // row reads it back.
            if(convertView == null){
                convertView = View.inflate(SearchActivity.this,R.layout.classify_list_grid_item,null);
                holder = new SearchItemHold(convertView);
                convertView.setTag(holder);
            }else {
                holder = (SearchItemHold)convertView.getTag();
            }
            ShopItemInfo info = dataArray.get(position);
            GlideApp.with(SearchActivity.this)
                    .load(info.getCover())
                    .override(holder.imgView.getWidth(),holder.imgView.getHeight())
                    .into(holder.imgView);
            holder.nameField.setText(info.getName());
            holder.describeView.setText(info.getDescribe());
            // A seckill price above zero takes precedence over the sale price; for example a
            // seckill price of 0 and a sale price of 59.9 shows ¥ followed by MallUtil's text for
            // 59.9.
            String priceText = info.getSeckillPrice() > 0 ?
                    "¥" +MallUtil.doubleToString(info.getSeckillPrice()):
                    "¥" +MallUtil.doubleToString(info.getSalePrice());
            holder.priceField.setText(priceText);

            //process bouns
            if (UserInfo.instance().getShopId() > 0&&info.getGIFT_RULE()!=null) {
                double percentage = info.getGIFT_RULE().getDISTRIBUTION_REBATE_RATE();
                double bounsValue=(info.getSalePrice()-info.getMiniPrice() <0)?0:info.getSalePrice()-info.getMiniPrice();
                String priceTextBonus = "预估收益" + MallUtil.doubleToString(bounsValue*percentage / 100f);
                holder.proBouns.setText(priceTextBonus);
                holder.proBouns.setVisibility(View.VISIBLE);
            } else {
                holder.proBouns.setVisibility(View.GONE);
            }
            // A recycled row may still hold tags from an earlier product, so the wrap is cleared
            // when this one has none.
            if(info.getTagArr().size() > 0){
                loadTagView(holder.tagWrap,info);
            }else {
                holder.tagWrap.removeAllViews();
            }
            return convertView;
        }

        private void loadTagView(LinearLayout view, ShopItemInfo info){
            // Cleared first for the same reason, then one TextView is added for each tag.
            view.removeAllViews();
            // Each tag gets 5dp of padding on both sides and a 10dp end margin, all taken from one
            // 10dp value.
            int divWidth = MallUtil.dp2px(SearchActivity.this,10);
            for(int i=0;i<info.getTagArr().size();i++){
                TextView textView = new TextView(SearchActivity.this);
                textView.setTextColor(getResources().getColor(R.color.banner_red));
                textView.setTextSize(12f);
                textView.setGravity(Gravity.CENTER);
                textView.setBackground(getResources().getDrawable(R.drawable.corner_red_line_2));
                textView.setPadding(divWidth/2,0,divWidth/2,0);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                params.setMarginEnd(divWidth);
                view.addView(textView,params);

                // Each tag element is cast to TFTagInfo, so the list must hold only that type.
                TFTagInfo tag = (TFTagInfo)info.getTagArr().get(i);
                textView.setText(tag.getName());
                textView.setTag(tag);
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
            }
        }

        class SearchItemHold {
            ImageView imgView;
            TextView priceField;
            TextView nameField;
            TextView describeView;
            LinearLayout tagWrap;
            TextView proBouns;

            public SearchItemHold(View view) {
                imgView = (ImageView) view.findViewById(R.id.classify_list_item_img);
                ViewGroup.LayoutParams layoutParams = imgView.getLayoutParams();
                int screenWidth = getResources().getDisplayMetrics().widthPixels;
                // The image height is set to half of the screen width less 5 px; a 1080 px wide
                // screen gives (1080 − 5) / 2 = 537.
                layoutParams.height = (screenWidth-5)/2;
                imgView.setLayoutParams(layoutParams);
                nameField = (TextView) view.findViewById(R.id.classify_list_item_name);
                priceField = (TextView) view.findViewById(R.id.classify_list_item_price);
                describeView = (TextView) view.findViewById(R.id.classify_list_item_describe);
                tagWrap = (LinearLayout) view.findViewById(R.id.classify_item_tag_wrap);
                proBouns = (TextView)view.findViewById(R.id.tv_pro_bouns);
            }

        }
    }
}
