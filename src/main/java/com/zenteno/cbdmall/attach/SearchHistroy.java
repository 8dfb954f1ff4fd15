/*
 * A history overlay view that lists stored search keywords with their times, loaded from
 * MallUtil's saved list when the view is built. SimpleAdapter maps the "title" and "time" keys of
 * each entry onto a row, and tapping a row hands its title to the registered
 * OnSearchHistoryListener. updateListview and clearSearchHistory change that same list in place
 * and then notify the adapter.
 */
package com.zenteno.cbdmall.attach;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;

import com.zenteno.cbdmall.R;
import com.zenteno.cbdmall.Utils.MallUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 搜索历史列表。
 */

public class SearchHistroy extends RelativeLayout{

    private SimpleAdapter adapter;
    /**
     * Entries are maps keyed by "title" and "time", in the order they are displayed.
     */
    private ArrayList arrayList;
    private ListView listView;
    private Button clearBtn;

    private OnSearchHistoryListener listener;

    public SearchHistroy(Context context) {
        super(context);
        initView(context);
    }

    public SearchHistroy(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public SearchHistroy(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context){
        LayoutInflater.from(context).inflate(R.layout.search_history_layout,this,true);
        listView = (ListView)findViewById(R.id.search_history_listview);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.i("onItemClick: ","index:" + position);
                // Without a listener, taps are only logged.
                if(listener != null){
                    HashMap map = (HashMap)arrayList.get(position);
                    String value = (String)map.get("title");
                    listener.searchHistoryClickIndex(value);
                }
            }
        });
        String[] from ={"title","time"};
        // initDataList runs before the adapter is built because the adapter binds to whatever list
        // arrayList holds at that moment.
        initDataList();
        adapter = new SimpleAdapter(getContext(),arrayList, R.layout.search_item_cell,from,
                new int[]{R.id.search_item_title,R.id.search_item_time});
        listView.setAdapter(adapter);

        clearBtn = (Button)findViewById(R.id.search_history_clear);
        clearBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                clearSearchHistory();
            }
        });
    }

    /**
     * 刷新数据列表的方法。
     * @param time 搜索时间。
     * @param title 添加的搜索文本。
     */
    public void updateListview(String title,String time){
        // Empty titles are skipped, but the adapter is notified either way; new entries go to the
        // end of the list.
        if(!TextUtils.isEmpty(title)){
            Map map = new HashMap();
            map.put("title",title);
            map.put("time",time);
            arrayList.add(map);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * 清理搜索历史。
     */
    public void clearSearchHistory(){
        // Clears both the stored history and the visible rows.
        MallUtil.clearSearchHistory(getContext());
        arrayList.clear();
        adapter.notifyDataSetChanged();
    }

    /**
     * 获取搜索的历史列表。
     */
    public void initDataList(){
        arrayList = MallUtil.getSearchHistory(getContext());
    }

    public void setOnSearchHistoryListener(OnSearchHistoryListener listener){
        this.listener = listener;
    }

    /**
     * 单独接口方式实现点击返回信息。
     */
    public interface OnSearchHistoryListener{
        void searchHistoryClickIndex(String keyword);
    }

}
