/*
 * Drives one ListView through three levels, with two fields as the whole state: province null
 * means the province level, city null means the city level, and both set means the county level. A
 * tap fills the next field and back clears the deepest one that is set. After each change
 * showLevel rebuilds the title and the list from that state. area.json must be an array of objects
 * with a name and a city array, each city having a name and a county array of plain strings.
 */
package com.zenteno.cbdmall.Utils.addnewaddress;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zenteno.cbdmall.R;
import com.zenteno.cbdmall.Utils.MallUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The area choice of the add-address form: lists the provinces of res/raw/area.json, then the
 * cities of the chosen one, then their counties; the last tap reports
 * {"province","city","county"}. Back goes one step up, and from the provinces closes the choice.
 */
public class SelectAreaView extends LinearLayout {

    private TextView textTitle;
    private ListView listArea;
    private JSONArray provinces;
    private JSONObject province;
    private JSONObject city;
    private OnAreaSelectListener onAreaSelectListener;

    public SelectAreaView(Context context) {
        super(context);
        View view = LayoutInflater.from(context).inflate(R.layout.layout_select_area_view, this);
        textTitle = (TextView) view.findViewById(R.id.text_area_title);
        listArea = (ListView) view.findViewById(R.id.list_area);
        ImageView imgBack = (ImageView) view.findViewById(R.id.img_area_back);
        try {
            // Read once per view; an IOException leaves an empty province list, so the view shows
            // only its title.
            provinces = JSON.parseArray(MallUtil.inputStreamToStriing(getResources().openRawResource(R.raw.area)));
        } catch (IOException e) {
            provinces = new JSONArray();
        }
        imgBack.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing city returns to the same province's cities; clearing province returns
                // to all provinces.
                if (city != null) {
                    city = null;
                } else if (province != null) {
                    province = null;
                } else {
                    if (onAreaSelectListener != null) {
                        onAreaSelectListener.onCloseAreaSelect();
                    }
                    // The return skips showLevel, so the province list stays as it is when the
                    // choice closes.
                    return;
                }
                showLevel();
            }
        });
        listArea.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (province == null) {
                    // position indexes the list showLevel built for this level, which keeps the
                    // JSON array's order.
                    province = provinces.getJSONObject(position);
                } else if (city == null) {
                    city = province.getJSONArray("city").getJSONObject(position);
                } else {
                    HashMap<String, String> area = new HashMap<>();
                    area.put("province", province.getString("name"));
                    area.put("city", city.getString("name"));
                    // Position 2 picks the third county string of the chosen city. The state stays
                    // at the county level after reporting, so another tap reports again.
                    area.put("county", city.getJSONArray("county").getString(position));
                    if (onAreaSelectListener != null) {
                        onAreaSelectListener.onAreaSelected(area);
                    }
                    return;
                }
                showLevel();
            }
        });
        showLevel();
    }

    public void setOnAreaSelectListener(OnAreaSelectListener onAreaSelectListener) {
        this.onAreaSelectListener = onAreaSelectListener;
    }

    private void showLevel() {
        List<String> names = new ArrayList<>();
        if (province == null) {
            textTitle.setText("选择省份");
            for (int i = 0; i < provinces.size(); i++) {
                names.add(provinces.getJSONObject(i).getString("name"));
            }
        } else if (city == null) {
            textTitle.setText(province.getString("name"));
            JSONArray cities = province.getJSONArray("city");
            for (int i = 0; i < cities.size(); i++) {
                names.add(cities.getJSONObject(i).getString("name"));
            }
        } else {
            textTitle.setText(province.getString("name") + " " + city.getString("name"));
            names.addAll(city.getJSONArray("county").toJavaList(String.class));
        }
        // A new ArrayAdapter for each level; item_select_area must be a TextView layout for
        // ArrayAdapter to fill it.
        listArea.setAdapter(new ArrayAdapter<>(getContext(), R.layout.item_select_area, names));
    }

    public interface OnAreaSelectListener {
        void onAreaSelected(HashMap<String, String> area);

        void onCloseAreaSelect();
    }
}
