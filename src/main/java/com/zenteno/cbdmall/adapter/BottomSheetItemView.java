/*
 * Shows one AddressBean as a row with name, phone and a joined address, and serves as a
 * BaseRecyclerItem in BaseRecyclerAdapter. The constructor inflates the layout into this view and
 * binds the three text views, so setInfo can run right after construction.
 */
package com.zenteno.cbdmall.adapter;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zenteno.cbdmall.R;
import com.zenteno.cbdmall.module.comment.bean.AddressBean;

public class BottomSheetItemView extends LinearLayout implements BaseRecyclerAdapter.BaseRecyclerItem<AddressBean> {

    @BindView(R.id.text_code)
    TextView textCode;
    @BindView(R.id.text_phone)
    TextView textPhone;
    @BindView(R.id.text_address)
    TextView textAddress;

    private Context context;

    public BottomSheetItemView(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    @Override
    public void setInfo(AddressBean addressBean, int position, int totalLength) {

        textCode.setText(addressBean.getNAME());
        textPhone.setText(addressBean.getPHONENO());
        // Parts are joined with single spaces; a null part appears as the text "null" through
        // string concatenation.
        String address = addressBean.getPROVINCE() + " " + addressBean.getCITY() + " " + addressBean.getCOUNTY() + " " + addressBean.getADDRESS();
        textAddress.setText(address);
    }

    private void initView() {
        // Full width, with height from content, so the row spans the RecyclerView.
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        View.inflate(getContext(), R.layout.item_bottom_sheet_dialog, this);
        ButterKnife.bind(this);


    }
}
