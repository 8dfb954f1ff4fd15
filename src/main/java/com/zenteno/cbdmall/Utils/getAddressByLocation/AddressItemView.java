/*
 * One row of the nearby-address list, built from a TagLocationBean. initView inflates the row
 * layout and binds its two text views, and setInfo, called through BaseRecyclerAdapter, shows the
 * place name above its province, city and district.
 */
package com.zenteno.cbdmall.Utils.getAddressByLocation;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zenteno.cbdmall.R;
import com.zenteno.cbdmall.adapter.BaseRecyclerAdapter;
import com.zenteno.cbdmall.module.photoChoose.bean.TagLocationBean;

public class AddressItemView extends LinearLayout implements BaseRecyclerAdapter.BaseRecyclerItem<TagLocationBean> {


    @BindView(R.id.text_address_name)
    TextView addressName;
    @BindView(R.id.text_address_detail)
    TextView addressDetail;

    private Context context;


    public AddressItemView(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    @Override
    public void setInfo(TagLocationBean tagLocationBean, int position, int totalLength) {
        addressName.setText(tagLocationBean.getNAME());
        // The three parts are joined with no separator, unlike the space-separated label in
        // AddNewAddressView.
        addressDetail.setText(tagLocationBean.getPROVINCE() + tagLocationBean.getCITY() + tagLocationBean.getDISTRICT());
    }


    private void initView() {
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        View.inflate(getContext(), R.layout.item_get_address_by_location, this);

        // Binding must follow the inflate, because the two text views exist only after it.
        ButterKnife.bind(this);
    }
}
