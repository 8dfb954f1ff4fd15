/*
 * Shows a two-pane category browser: a left ListView of top-level categories and a right
 * three-column RecyclerView grid built from the selected one. When the fragment starts or becomes
 * visible with no categories held, it sends a CategoryNavFilter request and parses the CATEGORIES
 * array of the reply into listArray. It then flattens the category at indexRow into recycleArray
 * rows of three kinds: cover image, section title and grid cell. Clicking a left row changes
 * indexRow and rebuilds those rows, clicking a grid cell opens a shop or a subcategory screen, and
 * tapping the top bar opens search. Both adapters read the shared lists directly, so a list must
 * be refilled or replaced before the matching notify call.
 */
package com.zenteno.cbdmall.main;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dyhdyh.widget.loading.dialog.LoadingDialog;
import com.zenteno.cbdmall.R;
import com.zenteno.cbdmall.Utils.GlideApp;
import com.zenteno.cbdmall.Utils.HttpClient;
import com.zenteno.cbdmall.Utils.MallUtil;
import com.zenteno.cbdmall.attach.SearchActivity;
import com.zenteno.cbdmall.main.classify.ClassifyDataBean;
import com.zenteno.cbdmall.main.classify.ClassifyRecycleData;
import com.zenteno.cbdmall.main.classify.ClassifySubTypeBean;
import com.zenteno.cbdmall.main.classify.SubCategoryActivity;
import com.zenteno.cbdmall.product.ShopActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 分类页
 */
public class ClassifyFragment extends Fragment {

    private GestureDetector gestureDetector;
    private ListView listView;
    private RecyclerView recyclerView;

    /**
     * Screen density truncated to an int, used only to scale the 100-unit margin when the width is
     * computed in onCreateView.
     */
    private int density;
    /**
     * Index into listArray of the highlighted left row; it starts at 0 so the first category is
     * shown after a load, and it is not reset when new data arrives.
     */
    private int indexRow = 0;

    /**
     * Top-level categories from the server; stays null until the first successful reply, and
     * onStart and onHiddenChanged fetch again while it is null or empty.
     */
    private List<ClassifyDataBean> listArray;
    /**
     * Flattened rows for the grid: item type 1 is the cover, 2 a section title and 3 a grid cell;
     * the span lookup, the adapter and the click handler all index into it by adapter position.
     */
    private ArrayList<ClassifyRecycleData> recycleArray;

    private ClassifyListAdapter listAdapter;
    private ClassifyRecycleAdapter recycleAdapter;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        //加载布局文件
        View layView = inflater.inflate(R.layout.classify_fragment, container, false);

        //绑定视图
        listView = layView.findViewById(R.id.classify_fragment_list);
        recyclerView = layView.findViewById(R.id.classify_fragment_recycle);

        layView.findViewById(R.id.classify_frag_top).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                jumpSearchActivity();
            }
        });

        //获取布局参数
        density = (int) MallUtil.screenDensity(getActivity());
        // Screen width less 100 times the density; e.g. 1080 px at density 3 gives 1080 - 300 =
        // 780 px, and the params below are then 780 by 2 * 780 / 5 = 312 px.
        int width = (int) MallUtil.screenWidth(getActivity()) - 100 * density;
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, 2 * width / 5);

        //设置搜索框显示内容
        TextView holder = layView.findViewById(R.id.classify_search_holder);
        // The hint text is taken from MallUtil for the current activity instead of being fixed in
        // the layout.
        holder.setText(MallUtil.getSearchHold(getActivity()));

        return layView;
    }

    @Override
    public void onStart() {
        // Fetching only when nothing is loaded keeps a return to this screen from reloading; a
        // failed or rejected request leaves listArray as it was, so the next start tries again.
        if (listArray == null || listArray.size() == 0) {
            featchClassify(true);
        }
        super.onStart();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Fragments switched with hide and show do not pass through onStart again, so becoming
        // visible also starts the fetch when no categories are held.
        if (!hidden && (listArray == null || listArray.size() == 0)) {
            featchClassify(true);
        }
    }

    /**
     * 获取分类数据
     *
     * @param show
     */
    private void featchClassify(boolean show) {
        // The loading dialog is shown before the request and cancelled on success, on failure, and
        // when building the request throws.
        try {
            LoadingDialog.make(getActivity()).show();
            org.json.JSONObject object = new org.json.JSONObject();
            object.put("FOR_VENDER", 1);
            // Sends CategoryNavFilter with FOR_VENDER set to 1; on success the raw reply text goes
            // to classifyResponse after the dialog closes.
            HttpClient.getInstance(getActivity()).requestAsyn("CategoryNavFilter", 1, object, new HttpClient.ReqCallBack() {
                @Override
                public void onReqSuccess(String result) {
                    LoadingDialog.cancel();
                    classifyResponse(result);
                }

                @Override
                public void onReqFailed(String errorMsg) {
                    LoadingDialog.cancel();
                    Toast.makeText(getActivity(), "数据获取失败", Toast.LENGTH_SHORT).show();
                }
            });
        } catch (Exception e) {
            LoadingDialog.cancel();
            e.printStackTrace();
        }
    }

    /**
     * 处理服务器返回数据
     *
     * @param result
     */
    private void classifyResponse(String result) {
        // Any CODE other than 200 shows a busy toast and leaves both lists untouched; a missing
        // DATA object also returns without changes.
        JSONObject object = JSON.parseObject(result);
        if (object.getInteger("CODE") != 200) {
            Toast.makeText(getActivity(), "服务繁忙", Toast.LENGTH_SHORT).show();
            return;
        }
        JSONObject dataObj = object.getJSONObject("DATA");
        if (dataObj == null) return;
        //更新listView数据
        listArray = JSON.parseArray(String.valueOf(dataObj.getJSONArray("CATEGORIES")), ClassifyDataBean.class);
        loadListView();

        //配置recycle
        recycleArray = new ArrayList<>();
        configRecycle();
        configRecycleData();

    }

    /**
     * 初始化listView
     */
    private void loadListView() {

        // Setting the listener on every reply replaces the previous one, so repeated loads do not
        // stack handlers.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                listViewItemClick(position);
            }
        });

        // The adapter is attached once; later replies only notify, and since it reads listArray
        // directly the new list is picked up.
        if (listAdapter == null) {
            listAdapter = new ClassifyListAdapter();
            listView.setAdapter(listAdapter);
        } else {
            listAdapter.notifyDataSetChanged();
        }
    }

    /**
     * listView点击事件
     *
     * @param position
     */
    private void listViewItemClick(int position) {
        // Order matters: indexRow changes first so the list redraw moves the red highlight, and
        // the grid is then rebuilt from the same index.
        indexRow = position;
        listAdapter.notifyDataSetChanged();
        configRecycleData();
    }

    /**
     * 配置recycleView
     */
    private void configRecycle() {
        // Three columns; the lookup gives each grid cell (type 3) one column and makes covers and
        // titles span all three, so each title starts a new row.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 3);
        recyclerView.setLayoutManager(gridLayoutManager);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (recycleArray.get(position).getItemType() == 3) {
                    return 1;
                } else {
                    return 3;
                }
            }
        });
    }

    /**
     * 刷新recycle数据
     */
    private void configRecycleData() {

        // Clearing keeps the same list object that the adapter and span lookup already read.
        if (recycleArray.size() > 0) {
            recycleArray.clear();
        }

        //获取listView选中数据，无分类时不加载
        if (indexRow >= listArray.size()) return;
        // Reached only when indexRow is within listArray; an empty category list returns just
        // above with recycleArray cleared.
        ClassifyDataBean info = listArray.get(indexRow);

        //查看是否需要加入封面图
        if (info.getFLAT_URL() != null && info.getFLAT_URL().length() > 0) {
            ClassifyRecycleData bean = new ClassifyRecycleData();
            bean.setItemType(1);
            bean.setCover(info.getFLAT_URL());
            recycleArray.add(bean);
        }

        //加载recycleView数据
        if (info.getNODE_HEIGHT() == 3) {
            for (ClassifySubTypeBean subtype : info.getCHILDREN()) {
                ClassifyRecycleData titleData = new ClassifyRecycleData();
                titleData.setItemType(2);
                titleData.setName(subtype.getNAME());

                recycleArray.add(titleData);
                for (ClassifySubTypeBean thirdType : subtype.getCHILDREN()) {
                    ClassifyRecycleData thirdData = new ClassifyRecycleData();
                    thirdData.setItemType(3);
                    thirdData.setSubTypeBean(thirdType);
                    recycleArray.add(thirdData);
                }
            }
        } else {
            for (ClassifySubTypeBean subtype : info.getCHILDREN()) {
                ClassifyRecycleData secondData = new ClassifyRecycleData();
                secondData.setItemType(3);
                secondData.setSubTypeBean(subtype);
                recycleArray.add(secondData);
            }
        }

        // Same attach-once pattern as the left list; later calls issue a full notify.
        if (recycleAdapter == null) {
            recycleAdapter = new ClassifyRecycleAdapter();
            recyclerView.setAdapter(recycleAdapter);
        } else {
            recycleAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 配置listView的适配器
     */
    class ClassifyListAdapter extends BaseAdapter {

        /**
         * Counts and items come straight from listArray, so replacing that list and notifying is
         * enough to refresh the rows.
         */
        @Override
        public int getCount() {
            return listArray.size();
        }

        @Override
        public Object getItem(int position) {
            return listArray.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // A new cell gets 5 dp padding and match-parent params once; recycled cells keep them,
            // so only colors and text are set on each bind.
            if (convertView == null) {
                convertView = View.inflate(getContext(), R.layout.all_channel_menu_cell, null);
                TextView titleView = convertView.findViewById(R.id.all_channel_menu_cell_text);
                int padding = MallUtil.dp2px(getContext(), 5);
                titleView.setPadding(padding, padding, padding, padding);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                titleView.setLayoutParams(params);
            }

            ClassifyDataBean item = (ClassifyDataBean) getItem(position);
            TextView text = convertView.findViewById(R.id.all_channel_menu_cell_text);
            // The selected row gets the red-line drawable and red text, and every other row is
            // reset to white and normal text, since a recycled view may still carry the highlight.
            if (indexRow == position) {
                text.setBackground(getResources().getDrawable(R.drawable.view_left_red_line));
                text.setTextColor(getResources().getColor(R.color.banner_red));
            } else {
                text.setBackgroundColor(Color.WHITE);
                text.setTextColor(getResources().getColor(R.color.textNormal));
            }
            text.setText(item.getNAME());
            return convertView;
        }
    }

    /**
     * 配置recycleView的适配器
     */

    class ClassifyRecycleAdapter extends RecyclerView.Adapter {

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

            // View types equal the ClassifyRecycleData item types returned by getItemViewType; any
            // other type yields null.
            if (viewType == 1) {
                View view = LayoutInflater.from(getContext()).inflate(R.layout.product_image_list_item, parent, false);
                return new ClassifyRecycleImageHolder(view);
            } else if (viewType == 2) {
                View view = LayoutInflater.from(getContext()).inflate(R.layout.item_classify_title, parent, false);
                return new ClassifyRecycleTitleHolder(view);
            } else if (viewType == 3) {
                View view = LayoutInflater.from(getContext()).inflate(R.layout.classify_grid_item, parent, false);
                return new ClassifyRecycleItemHolder(view);
            }
            return null;
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

            ClassifyRecycleData info = recycleArray.get(position);
            if (info.getItemType() == 1) {
                ClassifyRecycleImageHolder imageHolder = (ClassifyRecycleImageHolder) holder;
                // The cover URL is built by MallUtil.qnUrl for the full grid width and half that
                // height, matching the image holder's height.
                String url = MallUtil.qnUrl(info.getCover(), recyclerView.getWidth(), recyclerView.getWidth() / 2);
                GlideApp.with(getContext())
                        .load(url)
                        .placeholder(getResources().getDrawable(R.drawable.placehold_main))
                        .into(imageHolder.imageView);
            } else if (info.getItemType() == 2) {
                ClassifyRecycleTitleHolder titleHolder = (ClassifyRecycleTitleHolder) holder;
                titleHolder.textView.setText(info.getName());
            } else {
                ClassifyRecycleItemHolder itemHolder = (ClassifyRecycleItemHolder) holder;
                itemHolder.updateInfo(info.getSubTypeBean(), position);
            }
        }

        @Override
        public int getItemViewType(int position) {
            ClassifyRecycleData info = recycleArray.get(position);
            return info.getItemType();
        }

        @Override
        public int getItemCount() {
            return recycleArray.size();
        }

        /**
         * 轮播图Holder
         */
        class ClassifyRecycleImageHolder extends RecyclerView.ViewHolder {

            ImageView imageView;

            public ClassifyRecycleImageHolder(View itemView) {
                super(itemView);
                imageView = itemView.findViewById(R.id.product_detail_item_image);
                // Half the RecyclerView's current width, so a 1080 px wide grid gives a 540 px
                // tall banner.
                int height = recyclerView.getWidth() / 2;
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
                imageView.setLayoutParams(layoutParams);
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        clickBanner();
                    }
                });
            }
        }

        /**
         * 标题Holder
         */
        class ClassifyRecycleTitleHolder extends RecyclerView.ViewHolder {

            TextView textView;

            public ClassifyRecycleTitleHolder(View itemView) {
                super(itemView);
                textView = itemView.findViewById(R.id.all_channel_menu_cell_text);
                textView.setGravity(Gravity.CENTER_VERTICAL);
            }
        }

        /**
         * item Holder
         */
        class ClassifyRecycleItemHolder extends RecyclerView.ViewHolder {

            TextView textView;
            ImageView imageView;

            /**
             * Adapter position of the bound row, set in updateInfo and read by the click listener
             * to find the row in recycleArray.
             */
            int positon;

            public ClassifyRecycleItemHolder(View itemView) {
                super(itemView);
                textView = itemView.findViewById(R.id.classify_item_title);
                imageView = itemView.findViewById(R.id.classify_item_img);

                int gap = MallUtil.dp2px(getContext(), 5);
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) imageView.getLayoutParams();
                // Side of the square image: grid width less four 5 dp gaps, split three ways; at
                // 1080 px wide with a 15 px gap that is (1080 - 60) / 3 = 340 px.
                layoutParams.width = (recyclerView.getWidth() - 4 * gap) / 3;
                layoutParams.height = (recyclerView.getWidth() - 4 * gap) / 3;
                imageView.setLayoutParams(layoutParams);

                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        jumpClassifyActivity(positon);
                    }
                });
            }

            public void updateInfo(ClassifySubTypeBean info, int position) {
                positon = position;
                textView.setText(info.getNAME());
                // The image is requested at a third of the grid width in both dimensions.
                String url = MallUtil.qnUrl(info.getCOVER(), recyclerView.getWidth() / 3, recyclerView.getWidth() / 3);
                GlideApp.with(getContext())
                        .load(url)
                        .placeholder(getResources().getDrawable(R.drawable.placehold_main))
                        .into(imageView);
            }
        }
    }

    /**
     * 点击搜索框跳转到搜索页
     */
    private void jumpSearchActivity() {
        Intent intent = new Intent(getActivity(), SearchActivity.class);
        startActivity(intent);
        // The transition has to follow startActivity to apply to that launch.
        getActivity().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
    }

    /**
     * 点击分类中的图片
     *
     * @param position
     */
    private void jumpClassifyActivity(int position) {

        // Clicks come only from cell rows, which carry a sub-type bean; brand shops open
        // ShopActivity with the id passed as a string.
        ClassifySubTypeBean info = recycleArray.get(position).getSubTypeBean();
        if (info.getIS_BRAND_SHOP() == 1) {
            Intent intent = new Intent(getActivity(), ShopActivity.class);
            intent.putExtra("id", String.valueOf(info.getID()));
            startActivity(intent);
        } else {
            // For other cells the title and index are looked up again in the selected category; if
            // no ID matches they stay empty and 0.
            String title = "";
            int index = 0;
            ClassifyDataBean classify = listArray.get(indexRow);
            if (classify.getNODE_HEIGHT() == 3) {
                for (ClassifySubTypeBean sub : classify.getCHILDREN()) {
                    for (int i = 0; i < sub.getCHILDREN().size(); i++) {
                        ClassifySubTypeBean child = sub.getCHILDREN().get(i);
                        if (child.getID() == info.getID()) {
                            title = child.getNAME();
                            index = i;
                            // The break leaves only the inner loop, so the outer loop keeps
                            // scanning later subtypes and a later match overwrites title and
                            // index; index is the position within that subtype's children.
                            break;
                        }
                    }
                }
            } else {
                // Here index is the position among the category's direct children; e.g. a match on
                // the third child gives index 2.
                for (int i = 0; i < classify.getCHILDREN().size(); i++) {
                    ClassifySubTypeBean sub = classify.getCHILDREN().get(i);
                    if (sub.getID() == info.getID()) {
                        title = sub.getNAME();
                        index = i;
                        break;
                    }
                }
            }
            Intent intent = new Intent(getActivity(), SubCategoryActivity.class);
            intent.putExtra("id", String.valueOf(info.getID()));
            intent.putExtra("title", title);
            intent.putExtra("index", index);
            startActivity(intent);
        }
        // The same slide transition follows either launch.
        getActivity().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
    }

    /**
     * 点击广告图
     */
    private void clickBanner() {

    }

}
