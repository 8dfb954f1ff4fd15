/*
 * Builds a fixed panel of three tappable invitation tiles in code and reports which tile was
 * tapped. initView stacks two horizontal rows of equal height inside this vertical layout.
 * addItemView fills a row with a white tile holding an icon and a two-line title and description
 * column. Each tile stores its index (2, 3 or 4) as its view tag, and its click handler reads the
 * tag back so that clickItem can forward it to the listener set through
 * setOnPersonalInvterListener.
 */
package com.zenteno.cbdmall.main.personal;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenteno.cbdmall.R;
import com.zenteno.cbdmall.Utils.MallUtil;

public class PersonalInviteView extends LinearLayout {
    /**
     * Stays null until setOnPersonalInvterListener is called; clickItem drops any tap made before
     * that.
     */
    private OnPersonalInvterListener listener;
    public PersonalInviteView(Context context) {
        super(context);
        initView();
    }
    public PersonalInviteView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView(){
        this.setOrientation(LinearLayout.VERTICAL);
        this.setBackground(getResources().getDrawable(R.drawable.corner_gray_bg));
        // This is 10dp in pixels from MallUtil.dp2px, and rows, tiles and margins are sized as
        // multiples or fractions of it, so each row is worth*8, that is 80dp, high.
        int worth = MallUtil.dp2px(getContext(), 10);

        LinearLayout lay1 = new LinearLayout(getContext());
        lay1.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, worth*8);
        this.addView(lay1, params);

        // 邀请店长
        addItemView("邀请顾问店长", "推荐返利", getResources().getDrawable(R.drawable.personal_icon_vip), "#F3854F", lay1, 2);
        // 邀请形象店长
        addItemView("邀请形象店长", "团定授权", getResources().getDrawable(R.drawable.personal_super_vip), "#F16A76", lay1, 3);

        LinearLayout lay2 = new LinearLayout(getContext());
        lay2.setOrientation(LinearLayout.HORIZONTAL);
        // worth/10 is 1dp, the same gap used between tiles. The second row gets its own params,
        // so the first row keeps no top margin.
        params = new LayoutParams(LayoutParams.MATCH_PARENT, worth*8);
        params.setMargins(0, worth/10, 0, 0);
        this.addView(lay2, params);

        // 邀请旗舰店长
        addItemView("邀请旗舰店长", "品牌授权", getResources().getDrawable(R.drawable.personal_shoper), "#5497FC", lay2, 4);
    }

    private void addItemView(String title, String des, Drawable img, String color, LinearLayout lay, int index){
        int worth = MallUtil.dp2px(getContext(), 10);
        LinearLayout itemLay = new LinearLayout(getContext());
        itemLay.setOrientation(LinearLayout.HORIZONTAL);
        itemLay.setBackgroundColor(Color.WHITE);
        // The tag carries the index to the shared click path, so the listener receives 2, 3 or 4
        // for the tile that was tapped.
        itemLay.setTag(index);
        LayoutParams lp = new LayoutParams(0, LayoutParams.MATCH_PARENT);
        // Even indices get a worth/10 right margin. In the first row, tile 2 leaves a 1dp gap
        // before tile 3, and tile 4, alone in its row, ends 1dp short of the right edge. Integer
        // division truncates, so a worth under 10 pixels gives no gap.
        lp.setMargins(0, 0, index%2==0?worth/10:0, 0);
        // Width 0 with weight 1 splits the row equally among its tiles, so a lone tile takes the
        // whole row.
        lp.weight  = 1;
        lay.addView(itemLay, lp);
        itemLay.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                int index = (int) v.getTag();
                clickItem(index);
            }
        });

        ImageView imgView = new ImageView(getContext());
        imgView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        LayoutParams lp1 = new LayoutParams(worth*3, worth*3);
        int space = worth*2;
        // The icon is 30dp square, with 20dp on each side and a 25dp top margin (worth/2 + space =
        // 5 + 20).
        lp1.setMargins(space, worth/2+space,space, 0);
        itemLay.addView(imgView, lp1);
        imgView.setImageDrawable(img);

        LinearLayout lay1 = new LinearLayout(getContext());
        lay1.setOrientation(LinearLayout.VERTICAL);
        LayoutParams ly1 = new LayoutParams(0, worth*4);
        ly1.weight = 1;
        ly1.setMargins(0, worth/2+space, 0, 0);
        itemLay.addView(lay1, ly1);

        TextView label01 = new TextView(getContext());
        // Color.parseColor throws IllegalArgumentException if the string is not a valid colour
        // such as "#F3854F".
        label01.setTextColor(Color.parseColor(color));
        label01.setTextSize(14);
        label01.setGravity(Gravity.CENTER_VERTICAL);
        // Both labels share this one params object, and each is 20dp high, so together they fill
        // the 40dp text column.
        LayoutParams Ltp11 = new LayoutParams(LayoutParams.MATCH_PARENT, space);
        lay1.addView(label01, Ltp11);
        label01.setText(title);

        TextView label02 = new TextView(getContext());
        label02.setTextColor(getResources().getColor(R.color.colorLightGray));
        label02.setTextSize(12);
        label02.setGravity(Gravity.CENTER_VERTICAL);
        lay1.addView(label02, Ltp11);
        label02.setText(des);
    }

    private void clickItem(int index){
        if(listener != null){
            listener.inviteUser(index);
        }
    }

    public void setOnPersonalInvterListener(OnPersonalInvterListener listener) {
        this.listener = listener;
    }


    public interface OnPersonalInvterListener{
        void inviteUser(int num);
    }
}
