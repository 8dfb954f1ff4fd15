/*
 * A form view for entering a new delivery address that validates the input and hands it to
 * AddNewAddressPresenter, while also serving as that presenter's IAddNewAddressView. Region
 * picking, location lookup and closing are not done here: those clicks go to an
 * AddNewAddressViewListener. The caller feeds the chosen region back through setArea,
 * setTagLocation or setAreaData, which fill the province, city and county fields sent with the
 * save. The phone field is prefilled from the stored account, and a successful save reaches the
 * listener through addAddressSuccess.
 */
package com.zenteno.cbdmall.Utils.addnewaddress;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dyhdyh.widget.loading.dialog.LoadingDialog;
import com.zenteno.cbdmall.R;
import com.zenteno.cbdmall.Utils.MallUtil;
import com.zenteno.cbdmall.module.photoChoose.bean.TagLocationBean;

import java.util.HashMap;

public class AddNewAddressView extends LinearLayout implements IAddNewAddressView {


    private ImageView imgClose;

    private LinearLayout layoutAddAddress;
    private EditText editName;
    private EditText editPhone;
    private TextView textSelectArea;
    private EditText editAddressDetail;
    private Button btnSave;
    private LinearLayout layoutLocation;

    /**
     * Created once in initView with this view as its IAddNewAddressView.
     */
    private AddNewAddressPresenter presenter;
    /**
     * May be null; every use checks it first, so clicks before setAddNewAddressViewListener are
     * dropped.
     */
    private AddNewAddressViewListener addNewAddressViewListener;


    /**
     * Each constructor runs initView, so the layout and handlers are in place however the view is
     * built.
     */
    public AddNewAddressView(Context context) {
        super(context);
        initView();
    }

    public AddNewAddressView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public AddNewAddressView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public void setAddNewAddressViewListener(AddNewAddressViewListener addNewAddressViewListener) {
        this.addNewAddressViewListener = addNewAddressViewListener;
    }

    /**
     * Inflates the layout into this LinearLayout itself and wires the click and text handlers;
     * each call inflates another copy of the layout into the view.
     */
    public void initView() {

        View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_add_address_view, this);


        layoutAddAddress = (LinearLayout) view.findViewById(R.id.layout_add_address);

        editName = (EditText) view.findViewById(R.id.edit_address_name);
        editPhone = (EditText) view.findViewById(R.id.edit_address_phone);
        textSelectArea = (TextView) view.findViewById(R.id.text_select_area);

        editAddressDetail = (EditText) view.findViewById(R.id.edit_address_detail);
        btnSave = (Button) view.findViewById(R.id.btn_save);

        layoutLocation = (LinearLayout) view.findViewById(R.id.layout_location);

        // When no account is stored, the phone field keeps whatever the layout gives it.
        if (MallUtil.getAccount(getContext()) != null) {
            String account = MallUtil.getAccount(getContext());
            editPhone.setText(account);
        }

        imgClose = (ImageView) view.findViewById(R.id.img_close);


        presenter = new AddNewAddressPresenter(getContext(), this);

        // 拦截点击，避免穿透到下层
        layoutAddAddress.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });


        // Only forwards the click; this view holds no region until setArea, setTagLocation or
        // setAreaData is called.
        textSelectArea.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (addNewAddressViewListener != null) {
                    addNewAddressViewListener.onSelectAreaListener();
                }
            }
        });

        // Only forwards the click; a location the host picks can be shown with setTagLocation.
        layoutLocation.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (addNewAddressViewListener != null) {
                    addNewAddressViewListener.onSelectArreaByLocation();
                }
            }
        });

        btnSave.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in field order and stop at the first failure, so a tap shows at most
                // one toast. String.valueOf turns each Editable into plain text, and the phone
                // must also pass MallUtil.isMobileNO.
                String name = String.valueOf(editName.getText());
                if (TextUtils.isEmpty(name)) {
                    showToast("\u8bf7\u8f93\u5165\u6536\u8d27\u4eba");
                    return;
                }
                String phone = String.valueOf(editPhone.getText());
                if (TextUtils.isEmpty(phone)) {
                    showToast("\u8bf7\u8f93\u5165\u6536\u8d27\u4eba\u624b\u673a\u53f7");
                    return;
                }
                if (!MallUtil.isMobileNO(phone)) {
                    showToast("\u8bf7\u8f93\u5165\u6b63\u786e\u624b\u673a\u53f7");
                    return;
                }

                // The area is accepted only if it is non-empty and differs from a fixed text that
                // this check treats as no selection.
                String areaStr = (String) textSelectArea.getText();
                if (TextUtils.isEmpty(areaStr) || areaStr.equals("\u9009\u62e9\u5730\u533a")) {
                    showToast("\u8bf7\u9009\u62e9\u6240\u5728\u533a\u57df");
                    return;
                }

                String detailAddressStr = String.valueOf(editAddressDetail.getText());
                if (TextUtils.isEmpty(detailAddressStr)) {
                    showToast("\u8bf7\u8f93\u5165\u8be6\u7ec6\u5730\u5740");
                    return;
                }


                // isDefault is always false from this form. province, city and county come from
                // the fields last set by setAreaData, not from splitting areaStr.
                presenter.addNewAddess(name, phone, areaStr, detailAddressStr, false, province, city, county);

            }
        });

        imgClose.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (addNewAddressViewListener != null) {
                    addNewAddressViewListener.onCloseAddAddressListener();
                }

            }
        });

        // Only changes the save button's background: the red style while the detail field has
        // text, the unclick style when it is empty. The button stays clickable either way, and an
        // empty detail is rejected by the save handler.
        editAddressDetail.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() > 0) {
                    btnSave.setBackgroundResource(R.drawable.corner_red);
                } else {
                    btnSave.setBackgroundResource(R.drawable.corner_red_unclick);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }


    /**
     * The presenter passes the context it was built with, which is this view's own context.
     */
    @Override
    public void showLoading(Context context) {
        LoadingDialog.make(context).show();
    }

    @Override
    public void hideLoading(Context context) {
        // Cancels through LoadingDialog's static cancel rather than a dialog held by this view.
        LoadingDialog.cancel();
    }

    @Override
    public void showToast(String msg) {
        Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void addAddressSuccess() {
        if (addNewAddressViewListener != null) {
            addNewAddressViewListener.onAddAddressSuccessListener();
        }
    }


    /**
     * Written only by setAreaData; until then all three are null.
     */
    private String province, city, county;


    /**
     * Expects String values under the keys province, city and county; a missing key shows as the
     * text "null" in the label. For example, province A, city B and county C give the label "A B
     * C". The detail field is cleared, so a detail typed for an earlier region is dropped.
     */
    public void setArea(HashMap areaMap) {
        String provinceString = (String) areaMap.get("province");
        String cityString = (String) areaMap.get("city");
        String countyString = (String) areaMap.get("county");

        String areaString = provinceString + " " + cityString + " " + countyString;
        textSelectArea.setText(areaString);

        editAddressDetail.setText("");


        setAreaData(provinceString, cityString, countyString);
    }

    /**
     * Unlike setArea, fills the detail field with the location's NAME instead of clearing it, and
     * uses DISTRICT as the county.
     */
    public void setTagLocation(TagLocationBean tagLocation) {
        textSelectArea.setText(tagLocation.getPROVINCE() + " " + tagLocation.getCITY() + " " + tagLocation.getDISTRICT());
        editAddressDetail.setText(tagLocation.getNAME());

        setAreaData(tagLocation.getPROVINCE(), tagLocation.getCITY(), tagLocation.getDISTRICT());
    }

    /**
     * The only writer of province, city and county; calling it directly sets them without changing
     * the visible label.
     */
    public void setAreaData(String provinceStr, String cityStr, String countyStr) {
        province = provinceStr;
        city = cityStr;
        county = countyStr;
    }


    /**
     * Callbacks the host implements; none of them fires while the listener field is null.
     */
    public interface AddNewAddressViewListener {
        /**
         * 添加地址成功后触发事件
         */
        public void onAddAddressSuccessListener();

        /**
         * 点击X时触发事件
         */
        public void onCloseAddAddressListener();

        /***
         * 点击选择地域后触发事件
         */
        public void onSelectAreaListener();

        /**
         * 使用当前定位作为地址信息
         */
        public void onSelectArreaByLocation();
    }


}
