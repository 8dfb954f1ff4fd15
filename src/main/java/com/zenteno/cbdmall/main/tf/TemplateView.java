/*
 * Fetches a template by code from "TemplateFilter" behind a loading dialog, then rebuilds every
 * child view from DATA.MODULES, keeping one TFTemplateInfo per module in sections. addSection adds
 * an optional title row for each module, then a thumb view or a column of images chosen by TYPE.
 * "More" links and image taps go through open to TemplateJumpParser, and buy taps open the product
 * page. The stored code lets a finished countdown reload the same template, and OnTemplateListener
 * gets the template's title after each rebuild.
 */
package com.zenteno.cbdmall.main.tf;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dyhdyh.widget.loading.dialog.LoadingDialog;
import com.zenteno.cbdmall.R;
import com.zenteno.cbdmall.Utils.GlideApp;
import com.zenteno.cbdmall.Utils.HttpClient;
import com.zenteno.cbdmall.Utils.MallUtil;
import com.zenteno.cbdmall.Utils.ToastUtils;
import com.zenteno.cbdmall.Utils.UserInfo;
import com.zenteno.cbdmall.extra.TemplateJumpParser;
import com.zenteno.cbdmall.main.MainModel;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The sections of a template page (the home tab, TemplateActivity) stacked top to bottom, as the
 * backend's TemplateFilter gives them for a code: a header (MainItemTitle, with a countdown and a
 * "more" link), then a seckill's products or one product's images (MainThumbView), or images that
 * open their targets. A countdown's end loads the page again.
 */
public class TemplateView extends LinearLayout {

    /**
     * Last code given to loadTemplate, reused when a countdown ends.
     */
    private String code;
    /**
     * Index i is module i and also the index a title row reports back in itemMoreClick. Empty
     * until a response brings modules, which is what isLoaded reads.
     */
    private List<TFTemplateInfo> sections = new ArrayList<>();
    private OnTemplateListener listener;

    public TemplateView(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public TemplateView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void loadTemplate(String code) {
        this.code = code;
        // The dialog is cancelled in both callbacks, so it closes whether the request succeeds or
        // fails.
        LoadingDialog.make(getContext()).show();
        JSONObject param = new JSONObject();
        try {
            param.put("CODE", code);
        } catch (Exception e) {
            e.printStackTrace();
        }
        HttpClient.getInstance(getContext()).requestAsynPost("TemplateFilter", param, new HttpClient.ReqCallBack() {
            @Override
            public void onReqSuccess(String result) {
                LoadingDialog.cancel();
                try {
                    JSONObject obj = new JSONObject(result);
                    // getInt throws when CODE is absent, ending in the logging catch below. A code
                    // other than 200 shows the server's ERROR, or the net_error string when that
                    // is empty, and keeps the sections already shown.
                    if (obj.getInt("CODE") != 200) {
                        String error = obj.optString("ERROR");
                        ToastUtils.showToast(getContext(), TextUtils.isEmpty(error) ? getResources().getString(R.string.net_error) : error);
                        return;
                    }
                    // getJSONObject throws when DATA is absent, and that too is only logged,
                    // leaving the page as it was.
                    showTemplate(obj.getJSONObject("DATA"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onReqFailed(String errorMsg) {
                LoadingDialog.cancel();
                ToastUtils.showToast(getContext(), errorMsg);
            }
        });
    }

    public boolean isLoaded() {
        // A response without MODULES leaves this false, so MainFragment tries again on its next
        // start or show.
        return !sections.isEmpty();
    }

    private void showTemplate(JSONObject data) {
        // Views and sections are cleared together so that list indexes keep matching the title
        // rows built from them.
        removeAllViews();
        sections.clear();
        JSONArray modules = data.optJSONArray("MODULES");
        for (int i = 0; modules != null && i < modules.length(); i++) {
            sections.add(new TFTemplateInfo(modules.optJSONObject(i)));
            // addSection reads sections.get(i), so the module must be added before this call.
            addSection(i);
        }
        if (listener != null) {
            listener.templateLoaded(data.optString("TITLE"));
        }
    }

    private void addSection(int index) {
        final TFTemplateInfo info = sections.get(index);
        // Images are screen width by half of it: a 1080 px screen gives 1080 by 540 views, and the
        // same size is asked of MallUtil.qnUrl.
        int width = MallUtil.screenWidth(getContext());
        // A section without a title gets no header row, so its countdown and "more" link are not
        // shown either.
        if (!TextUtils.isEmpty(info.getTitle())) {
            MainItemTitle titleView = new MainItemTitle(getContext());
            titleView.itemTitle(info.getTitle());
            titleView.setIndex(index);
            titleView.setOnMainItemListener(new MainItemTitle.OnMainItemListener() {
                @Override
                public void itemMoreClick(int index) {
                    // The index is looked up in sections at tap time, so it reads whatever the
                    // latest rebuild stored there.
                    open(sections.get(index).getMoreItem(), sections.get(index).getTitle());
                }

                @Override
                public void countDownFinish() {
                    // Reloads the same code, and the rebuild replaces the title row whose
                    // countdown ended.
                    loadTemplate(code);
                }
            });
            // The listener is set first: a countdown already at its end finishes at once.
            if (!TextUtils.isEmpty(info.getTime())) {
                titleView.updatTime(info.getTime());
            }
            // The "more" link is shown only when MORE_TEXT is non-empty.
            titleView.showMore(!TextUtils.isEmpty(info.getMoreText()), info.getMoreText());
            // The header is a fixed 50 dp high, converted to pixels.
            addView(titleView, new LayoutParams(LayoutParams.MATCH_PARENT, MallUtil.dp2px(getContext(), 50)));
        }
        // One buy listener is shared by both thumb branches; it turns the product class id into
        // text for the PRODUCT target. The casts here and in open need the view's context to be an
        // Activity.
        MainThumbView.OnMainThumbListener buy = new MainThumbView.OnMainThumbListener() {
            @Override
            public void buyAction(int clsId) {
                TemplateJumpParser.parse((Activity) getContext(), TemplateJumpParser.PRODUCT, String.valueOf(clsId));
            }
        };
        // A SECKILL with no products or a THUMB with no items adds nothing beyond its title, and
        // so does any other TYPE.
        if ("SECKILL".equals(info.getType()) && info.getProducts().length() > 0) {
            MainThumbView thumbView = new MainThumbView(getContext());
            thumbView.setMainModel(new MainModel(info.getProducts()));
            thumbView.setOnMainThumbListener(buy);
            addView(thumbView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        } else if ("THUMB".equals(info.getType()) && !info.getItemArr().isEmpty()) {
            MainThumbView thumbView = new MainThumbView(getContext());
            thumbView.setTemplateInfo(info);
            thumbView.setOnMainThumbListener(buy);
            addView(thumbView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        } else if ("IMAGE".equals(info.getType())) {
            for (final TFTemplateItem item : info.getItemArr()) {
                ImageView imageView = new ImageView(getContext());
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                imageView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        open(item, info.getTitle());
                    }
                });
                addView(imageView, new LayoutParams(width, width / 2));
                GlideApp.with(this).load(MallUtil.qnUrl(item.getMediaUrl(), width, width / 2))
                        .placeholder(getResources().getDrawable(R.drawable.placehold_main)).into(imageView);
            }
        }
    }

    /** A web page (PAGE_URL, "{user}" replaced by the user's id) or the in-app target. */
    private void open(TFTemplateItem item, String title) {
        if (!TextUtils.isEmpty(item.getPageUrl())) {
            // String.replace swaps every "{user}" in the address for the user's id.
            String url = item.getPageUrl().replace("{user}", UserInfo.instance().getUserId());
            TemplateJumpParser.parse((Activity) getContext(), TemplateJumpParser.WEB, url, title);
        } else {
            // Without a PAGE_URL, the SUB_PAGE_URL_TYPE and PAGE_PARAM go to the parser along with
            // the section title.
            TemplateJumpParser.parse((Activity) getContext(), item.getSubPageUrlType(), item.getPageParam(), title);
        }
    }

    public void setOnTemplateListener(OnTemplateListener listener) {
        this.listener = listener;
    }

    public interface OnTemplateListener {
        /** The page was (re)built; title is the template's own title. */
        void templateLoaded(String title);
    }
}
