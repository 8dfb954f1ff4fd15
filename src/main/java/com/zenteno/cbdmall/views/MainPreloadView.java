/*
 * Shows a full-screen dimmed overlay with one promotional image centred above a round close
 * button, both built in code. showView stores the template item and loads its media into the image
 * through Glide. Clicking the image works out where to go and reports it through
 * OnMainPreloadListener, and the close button only tells the listener to dismiss. The view never
 * hides or removes itself, so the listener owns that. showView must run before the image can be
 * clicked, since the click handler reads the stored item.
 */
package com.zenteno.cbdmall.views;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zenteno.cbdmall.R;
import com.zenteno.cbdmall.Utils.GlideApp;
import com.zenteno.cbdmall.Utils.MallUtil;
import com.zenteno.cbdmall.Utils.UserInfo;
import com.zenteno.cbdmall.extra.TemplateJumpParser;
import com.zenteno.cbdmall.main.tf.TFTemplateItem;

public class MainPreloadView extends LinearLayout {
    private Context mContext;
    private ImageView imageView;
    private OnMainPreloadListener listener;

    private TFTemplateItem templateItem;
    private String url;

    public MainPreloadView(Context context) {
        super(context);
        mContext = context;
        initView();
    }

    public MainPreloadView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView();
    }

    private void initView() {
        setOrientation(VERTICAL);
        setBackgroundColor(getResources().getColor(R.color.viewfinder_mask));
        setGravity(Gravity.CENTER);
        // Clickable so touches on the dimmed background are consumed here instead of reaching
        // views underneath.
        setClickable(true);

        // 20dp in pixels: the image's side margins, and doubled (40dp) for the close button's
        // width and height.
        int pageMargin = MallUtil.dp2px(getContext(), 20);
        MallUtil.screenWidth(getContext());

        imageView = new ImageView(getContext());
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(pageMargin, 0, pageMargin, 0);
        addView(imageView, layoutParams);
        imageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                templeJump();
            }
        });

        ImageView closeBtn = new ImageView(getContext());
        closeBtn.setId(R.id.main_preload_close);
        closeBtn.setScaleType(ImageView.ScaleType.CENTER_CROP);
        closeBtn.setImageDrawable(getResources().getDrawable(R.drawable.cycle_close));
        LayoutParams layoutParams1 = new LayoutParams(pageMargin * 2, pageMargin * 2);
        addView(closeBtn, layoutParams1);
        closeBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissView();
            }
        });
    }

    /**
     * When the item has a page URL, any {user} placeholder is replaced with the current user ID.
     * Otherwise the jump is handed to TemplateJumpParser, which needs mContext to be an Activity.
     * The listener is called in both cases, so after a parsed jump it receives the empty or null
     * URL.
     */
    private void templeJump(){
        url = templateItem.getPageUrl();
        if (!TextUtils.isEmpty(url)) {
            url = url.replace("{user}", UserInfo.instance().getUserId());
        } else {
            TemplateJumpParser.parse((Activity) mContext, templateItem.getSubPageUrlType(), templateItem.getPageParam());
        }

        if (listener != null) {
            listener.showPreloadViewUrl(url);
        }
    }

    private void dismissView(){
        if (listener != null) {
            listener.preloadViewDismiss();
        }
    }

    public void showView(TFTemplateItem templateItem) {
        this.templateItem = templateItem;
        GlideApp.with(getContext()).load(templateItem.getMediaUrl()).placeholder(getResources().getDrawable(R.drawable.placehold_main)).into(imageView);
    }

    public void setOnMainPreloadListener(OnMainPreloadListener listener) {
        this.listener = listener;
    }

    public interface OnMainPreloadListener{
        void showPreloadViewUrl(String url);
        void preloadViewDismiss();
    }
}
