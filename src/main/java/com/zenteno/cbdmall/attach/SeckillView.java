/*
 * Loads in two chained steps: a request without a period id fetches the periods, rebuilds the
 * countdown tabs and then requests the first period's products, while a request with an id
 * replaces the product list. Both replies go through seckillResponse, which closes the loading
 * dialog and sends any failed, unparsable or non-200 reply to seckillNoData. The countdown drives
 * further loads: picking a tab reloads that period, and a finished countdown starts again from the
 * period list. productArray is shared by the adapter and the item click handler, which both index
 * it by list position.
 */
package com.zenteno.cbdmall.attach;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dyhdyh.widget.loading.dialog.LoadingDialog;
import com.zenteno.cbdmall.R;
import com.zenteno.cbdmall.Utils.GlideApp;
import com.zenteno.cbdmall.Utils.HttpClient;
import com.zenteno.cbdmall.Utils.MallUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * 秒杀列表。
 *
 * The period tabs and countdown (CountDownView) over the products of the chosen period.
 * featchSeckill("") loads the periods (SeckillTimeFilter) and then the first one's products;
 * featchSeckill(id) loads that period's products (SeckillProductFilter). A failure or no periods
 * reaches the host through seckillNoData, a product tap through jumpProductDetail.
 */
public class SeckillView extends LinearLayout {

    /**
     * Holds the period tabs; its getSeckillStatue decides each row's button text and whether the
     * button is enabled.
     */
    private CountDownView countDownView;
    private ListView listView;
    /**
     * Products of the chosen period, in list order; a row's position is its index here.
     */
    private ArrayList<SeckillProductInfo> productArray = new ArrayList<>();
    private SeckillAdapter adapter;
    private OnSeckillListener listener;

    /**
     * With only a Context constructor, the view is built in code; inflating it from layout XML
     * needs the two-argument constructor.
     */
    public SeckillView(Context context) {
        super(context);
        initView();
    }

    private void initView() {
        setOrientation(VERTICAL);
        // attachToRoot true puts the layout's children directly under this vertical LinearLayout.
        LayoutInflater.from(getContext()).inflate(R.layout.seckill_view, this, true);
        countDownView = (CountDownView) findViewById(R.id.seckill_count_down);
        listView = (ListView) findViewById(R.id.seckill_list_view);
        // Shown whenever the adapter has zero items, for example right after loadPeriods clears
        // the list.
        listView.setEmptyView(findViewById(R.id.seckill_empty_text));
        adapter = new SeckillAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (listener != null) {
                    // The position is used as an index into productArray, so the list must have no
                    // header rows; the product id is passed as decimal text.
                    listener.jumpProductDetail(String.valueOf(productArray.get(position).getPRODUCT_CLS_ID()));
                }
            }
        });
        countDownView.setOnCountDownViewListener(new CountDownView.CountDownViewListener() {
            @Override
            public void chooseIndexTime(String timeID) {
                featchSeckill(timeID);
            }

            @Override
            public void countDownTimeOver() {
                // When the countdown ends, the whole period list is fetched again and the first
                // period is shown.
                featchSeckill("");
            }
        });
    }

    /**
     * 拉取秒杀数据。
     *
     * @param timeId 场次id，为空时重新拉取所有场次并显示第一场。
     */
    public void featchSeckill(String timeId) {
        // Shown before the request; seckillResponse cancels it in both callbacks, and the catch
        // cancels it if building the request throws.
        LoadingDialog.make(getContext()).show();
        try {
            JSONObject jsonObject = new JSONObject();
            String function = "SeckillTimeFilter";
            // A null or empty id asks for the periods with an empty body; any other id asks for
            // that period's products.
            if (!TextUtils.isEmpty(timeId)) {
                function = "SeckillProductFilter";
                jsonObject.put("MIAOSHA_ID", timeId);
            }
            // Captured so the callback knows which reply it is handling: featchSeckill("") gives
            // true and the reply goes to loadPeriods.
            final boolean isPeriod = TextUtils.isEmpty(timeId);
            HttpClient.getInstance(getContext()).requestAsynPost(function, jsonObject, new HttpClient.ReqCallBack() {
                @Override
                public void onReqSuccess(String result) {
                    seckillResponse(result, "", isPeriod);
                }

                @Override
                public void onReqFailed(String errorMsg) {
                    // The empty result makes the JSON parse throw, so the message passed on stays
                    // the network error text.
                    seckillResponse("", errorMsg, isPeriod);
                }
            });
        } catch (Exception e) {
            LoadingDialog.cancel();
        }
    }

    /**
     * The message starts as errorMsg and becomes the reply's ERROR once the reply parses; every
     * path that does not reach the return ends in seckillNoData with that message.
     */
    private void seckillResponse(String result, String errorMsg, boolean isPeriod) {
        LoadingDialog.cancel();
        String message = errorMsg;
        try {
            JSONObject jsonObject = new JSONObject(result);
            message = jsonObject.optString("ERROR");
            // getInt throws when CODE is missing or not numeric, so such a reply also ends in
            // seckillNoData, with its ERROR text or an empty one.
            if (jsonObject.getInt("CODE") == 200) {
                JSONArray jsonArray = jsonObject.getJSONArray("DATA");
                if (isPeriod) {
                    loadPeriods(jsonArray);
                } else {
                    // A product reply replaces the list as a whole, not appending to it.
                    productArray.clear();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        productArray.add(new SeckillProductInfo(jsonArray.getJSONObject(i)));
                    }
                    adapter.notifyDataSetChanged();
                }
                // Skips the seckillNoData call for a handled reply.
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (listener != null) listener.seckillNoData(message);
    }

    private void loadPeriods(JSONArray jsonArray) throws Exception {
        // Tabs and products are cleared first, so the previous period's rows are gone while the
        // next request runs.
        countDownView.clearTimeSegment();
        productArray.clear();
        adapter.notifyDataSetChanged();
        // An empty period list reports the fixed text and sends no product request.
        if (jsonArray.length() == 0) {
            if (listener != null) listener.seckillNoData("暂无秒杀活动");
            return;
        }
        ArrayList<SeckillInfo> periods = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            periods.add(new SeckillInfo(jsonArray.getJSONObject(i)));
        }
        countDownView.setTimeSegmentArray(periods);
        // Chains the second request; for periods with ids 12 and 15 this calls
        // featchSeckill("12"). The first dialog was already cancelled at the start of
        // seckillResponse.
        featchSeckill(String.valueOf(periods.get(0).getId()));
    }

    public void setOnSeckillListener(OnSeckillListener listener) {
        this.listener = listener;
    }

    public interface OnSeckillListener {
        /**
         * Gets the server's ERROR text, the network error text, or the fixed no-activity text.
         */
        void seckillNoData(String errorMsg);

        void jumpProductDetail(String productId);
    }

    /**
     * 秒杀商品适配器。
     */
    class SeckillAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return productArray.size();
        }

        @Override
        public Object getItem(int position) {
            return productArray.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position serves as the id; rows have no other stable key.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row keeps its old views, so every field below is set again on each call.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.seckill_product_item, parent, false);
            }
            SeckillProductInfo info = productArray.get(position);
            GlideApp.with(getContext()).load(info.getCOVER()).into((ImageView) convertView.findViewById(R.id.seckill_item_img));
            ((TextView) convertView.findViewById(R.id.seckill_item_name)).setText(info.getPRODUCT_NAME());
            ((TextView) convertView.findViewById(R.id.seckill_item_price)).setText("¥" + MallUtil.doubleToString(info.getPRICE()));
            TextView originView = (TextView) convertView.findViewById(R.id.seckill_item_origin);
            originView.setText("¥" + MallUtil.doubleToString(info.getORIGIN_PRODUCT_PRICE()));
            // OR-ing the flag keeps the strike-through exactly once, even on a recycled row.
            originView.setPaintFlags(originView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            ((TextView) convertView.findViewById(R.id.seckill_item_count)).setText(
                    "限购" + info.getORDER_MAX_QTY() + "件  已抢" + info.getLOCKED_QTY() + "/" + info.getQTY());
            // The button follows the chosen period: running periods sell until the stock is gone.
            TextView actionView = (TextView) convertView.findViewById(R.id.seckill_item_action);
            // Sold out once the locked count reaches the stock: 10/10 is sold out, and so is a
            // stock of 0.
            boolean soldOut = info.getLOCKED_QTY() >= info.getQTY();
            // A period whose status is false shows 即将开始 whatever the stock; otherwise a sold-out
            // row shows 已抢光 and any other row shows 马上抢, which is the only enabled case.
            actionView.setText(!countDownView.getSeckillStatue() ? "即将开始" : soldOut ? "已抢光" : "马上抢");
            actionView.setEnabled(countDownView.getSeckillStatue() && !soldOut);
            return convertView;
        }
    }
}
