/*
 * Builds a bottom-sheet share dialog whose views are made in code and sends the chosen item to
 * WeChat, either as a mini-program card in a chat or as an image on the timeline. A button press
 * runs shareActionClick. For logged-in users it may first register the item with the user's member
 * shop (addMemberShare, addResponse). It then either builds and sends a card (miniProgramShare,
 * beginMiniShare, miniPath) or renders a poster, fetches its QR code and posts a capture of it
 * (loadDrawView, fetchQRCode, qrCodeResponse, drawShare, shareCycle). The steps hand off through
 * shared fields and network callbacks, so showShare or shareImage, plus setShareId where needed,
 * must run before a button is pressed. Error responses and failed image loads end in dismissShare,
 * which also cancels the loading indicator.
 */
package com.zenteno.cbdmall.views;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.dyhdyh.widget.loading.dialog.LoadingDialog;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.zenteno.cbdmall.AppUrl;
import com.zenteno.cbdmall.R;
import com.zenteno.cbdmall.Utils.GlideApp;
import com.zenteno.cbdmall.Utils.HttpClient;
import com.zenteno.cbdmall.Utils.MallUtil;
import com.zenteno.cbdmall.Utils.ShareHandler;
import com.zenteno.cbdmall.Utils.ShotScreenUtils;
import com.zenteno.cbdmall.Utils.UserInfo;
import com.zenteno.cbdmall.login.TFLoginActivity;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class ShareDialog {

    /**
     * Values of shareType. ShareDialogImage skips login and all server calls. MemberProdShare,
     * MemberStoreShare and PattenPageShare skip the member-shop registration step. fetchQRCode
     * sends the value as CODE_TYPE, and miniPath picks the mini-program page from it.
     * BrandStoreShare and MemberStoreProduct have no branch of their own in miniPath and fall to
     * the plain product page.
     */
    public static final int ShareDialogImage = 0;
    public static final int BrandStoreShare = 3;
    public static final int MemberProdShare = 4;
    public static final int MemberStoreShare = 5;
    public static final int FundingShare = 6;
    public static final int AssembleShare = 7;
    public static final int ProductNomal = 8;
    public static final int AssembleProduct = 9;
    public static final int MemberStoreProduct = 10;
    public static final int PattenPageShare = 12;

    /**
     * Both createWXAPI and registerApp get this id before each send; userName fills
     * WXMiniProgramObject.userName for the chat card.
     */
    private static final String app_id = "YOUR_WX_APP_ID";
    private static final String userName = "YOUR_MINI_PROGRAM_ID";

    private LinearLayout shareView;
    private Context context;
    private Dialog dialog;
    /**
     * isCycle records which button was pressed: true for the timeline button, tag 2. addResponse
     * runs later in a network callback and reads it to resume on the same path. isCheck is flipped
     * only by checkAction.
     */
    private boolean isCheck,isCycle;
    private ImageView checkView;
    /**
     * shareType, pathId and shareId together name what is shared. fetchQRCode and miniPath read
     * them to choose the request key and the page path, and fetchQRCode may overwrite shareType.
     */
    private int shareType;
    private int shareId;
    /**
     * thumbUrl first holds the image used for the poster or the chat thumbnail; qrCodeResponse
     * replaces it with the QR code address once that arrives. weburl, when not empty, becomes the
     * card's webpage link and the timeline image's path, and describe becomes the card's
     * description.
     */
    private String title,thumbUrl,pathId,describe,weburl;
    private Bitmap shareBitmap;
    private double price;
    /**
     * drawView stays null until loadDrawView inflates the poster. qrCodeResponse tests it to
     * decide whether to draw the QR code into the poster or to download the code and share it
     * alone.
     */
    private View drawView;
    private TextView titleView,contentView;
    private ScrollView scrollView;


    /**
     * Shop owners (shop id above zero) get the layout with a description line, others the plain
     * one; this choice decides whether titleView and contentView exist. The window sits at the
     * bottom of the screen and spans the full screen width in pixels.
     */
    public ShareDialog(Context context){
        this.context = context;
        if(UserInfo.instance().getShopId() > 0){
            initMemberShare();
        }else {
            initNormalShareView();
        }
        shareView.setBackground(context.getResources().getDrawable(R.drawable.corner_bg_white));
        dialog = new Dialog(context,R.style.BottomDialog);
        dialog.setContentView(shareView);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        shareView.measure(0,0);
        WindowManager.LayoutParams params = window.getAttributes();
        params.x = 0;
        params.y = 0;
        params.width = context.getResources().getDisplayMetrics().widthPixels;
        params.alpha=9.0f;
        window.setAttributes(params);
    }

    /**
     * Can run more than once: the loading indicator is cancelled each time, but the dialog only
     * the first time, since the field is nulled afterwards. The show methods call dialog.show() on
     * that field, so each new share needs a new ShareDialog.
     */
    public void dismissShare(){
        LoadingDialog.cancel();
        if(dialog != null){
            dialog.dismiss();
            dialog = null;
        }
    }

    /**
     * Shows the sheet for a prepared bitmap. With shareBitmap set, loadDrawView uses it for the
     * poster and miniProgramShare uses it as the card thumbnail without downloading thumbUrl.
     */
    public void showShare(String title,String pathId,int shareType,Bitmap shareBitmap){
        this.title = title;
        this.pathId = pathId;
        this.shareType = shareType;
        this.shareBitmap = shareBitmap;
        dialog.show();
        // For shop owners the decor view gets 10dp padding at the left, right and bottom, so the
        // rounded sheet stands off the screen edges.
        if(UserInfo.instance().getShopId() > 0){
            int padding = MallUtil.dp2px(context,10);
            Window window = dialog.getWindow();
            window.getDecorView().setPadding(padding,0,padding,padding);
        }
    }

    /**
     * Shows the sheet for a remote image: thumbUrl is downloaded later for the poster or the chat
     * thumbnail, and a distributePrice above zero is printed on the poster.
     */
    public void showShare(String title,String pathId,int shareType,String thumbUrl,double distributePrice,boolean isProduct){
        this.title = title;
        this.pathId = pathId;
        this.thumbUrl = thumbUrl;
        this.shareType = shareType;
        this.price = distributePrice;
        // The header texts go into titleView and contentView, which exist only in the shop-owner
        // layout, hence the same shop id test the constructor uses. Group-buy and crowdfunding
        // invitations get a title with an empty body. Other shares get a product or store title
        // with a note on earning from purchases made through the shared link or QR code.
        if(UserInfo.instance().getShopId() > 0){
            if(shareType == AssembleShare){
                updateShareContent("邀请参团","");
                String content = UserInfo.instance().getNickName() + "邀请您参团";
            }else if(shareType == FundingShare){
                updateShareContent("邀请参加众筹","");
                String content = UserInfo.instance().getNickName() + "邀请您参加众筹";
            }else {
                if(isProduct)updateShareContent("分享商品","您可以通过分享商品到好友或者朋友圈，当有用户通过您分享的链接或者二维码来购买商品时，您可以获取更多收益");
                else updateShareContent("分享店铺","您可以通过分享店铺到好友或者朋友圈，当有用户通过您分享的链接或者二维码来购买商品时，您可以获取更多收益");
            }
        }
        dialog.show();
        if(UserInfo.instance().getShopId() > 0){//当前为店主用户
            int padding = MallUtil.dp2px(context,10);
            Window window = dialog.getWindow();
            window.getDecorView().setPadding(padding,0,padding,padding);
        }
    }

    /**
     * Marks the share as a plain image. shareActionClick then hands the bitmap straight to
     * ShareHandler.shareWX, with no login check, loading indicator or server call.
     */
    public void shareImage(Bitmap shareBitmap){
        shareType = ShareDialogImage;
        this.shareBitmap = shareBitmap;
        dialog.show();
    }

    /**
     * Must be set before a button press for group-buy and crowdfunding shares. fetchQRCode sends
     * it as the activity or funding id, and miniPath puts it in the group-buy page path.
     */
    public void setShareId(int shareId){
        this.shareId = shareId;
    }

    /**
     * Plain layout: a title row, the two-button share row and a cancel row, stacked vertically.
     * Its title view is a local variable, so the titleView and contentView fields stay null in
     * this layout.
     */
    private void initNormalShareView(){
        shareView = new LinearLayout(context);
        shareView.setBackgroundColor(Color.WHITE);
        shareView.setOrientation(LinearLayout.VERTICAL);
        int padding = MallUtil.dp2px(context,10);
        shareView.setPadding(0,padding,0,0);
        ViewGroup.LayoutParams viewP = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
        shareView.setLayoutParams(viewP);

        int height = MallUtil.dp2px(context,30);
        //标题
        TextView titleView = new TextView(context);
        titleView.setBackgroundColor(Color.WHITE);
        titleView.setTextSize(15);
        titleView.setTextColor(context.getResources().getColor(R.color.textNormal));
        titleView.setGravity(Gravity.CENTER);
        titleView.setText("分享");
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,height);
        shareView.addView(titleView,params);

        height = MallUtil.dp2px(context,50f);
        addShareWrap(height);

        //取消按钮
        TextView cancel = new TextView(context);
        cancel.setBackground(context.getResources().getDrawable(R.drawable.view_top_line));
        cancel.setTextSize(15);
        cancel.setTextColor(context.getResources().getColor(R.color.textNormal));
        cancel.setGravity(Gravity.CENTER);
        cancel.setText(context.getResources().getString(R.string.normal_cancel));
        LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        shareView.addView(cancel, params2);
        cancel.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                cancelAction();
            }
        });
    }

    /**
     * Shop-owner layout. It is like the plain one but has a red title with a contentView under it,
     * both kept in fields so updateShareContent can change them for each share.
     */
    private void initMemberShare(){
        scrollView = new ScrollView(context);
        scrollView.setBackgroundColor(Color.WHITE);
        ViewGroup.LayoutParams scrollP = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        scrollView.setLayoutParams(scrollP);

        shareView = new LinearLayout(context);
        shareView.setBackgroundColor(Color.WHITE);
        shareView.setOrientation(LinearLayout.VERTICAL);
        int padding = MallUtil.dp2px(context,10);
        shareView.setPadding(0,padding/2,0,padding/2);
        ViewGroup.LayoutParams viewP = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        scrollView.setLayoutParams(viewP);

        int height = MallUtil.dp2px(context,30);
        titleView = new TextView(context);
        titleView.setTextSize(16);
        titleView.setTextColor(context.getResources().getColor(R.color.banner_red));
        titleView.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams titleP = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        shareView.addView(titleView,titleP);
        titleView.setText("分享");

        contentView = new TextView(context);
        contentView.setTextColor(context.getResources().getColor(R.color.colorLightGray));
        contentView.setTextSize(14);
        contentView.setGravity(Gravity.CENTER_VERTICAL);
        contentView.setPadding(padding,0,padding,0);
        LinearLayout.LayoutParams contentP = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        shareView.addView(contentView,contentP);

        height = MallUtil.dp2px(context,50f);
        addShareWrap(height);

        //取消按钮
        TextView cancel = new TextView(context);
        cancel.setBackground(context.getResources().getDrawable(R.drawable.view_top_line));
        cancel.setTextSize(15);
        cancel.setTextColor(context.getResources().getColor(R.color.textNormal));
        cancel.setGravity(Gravity.CENTER);
        cancel.setText(context.getResources().getString(R.string.normal_cancel));
        LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        shareView.addView(cancel, params2);
        cancel.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                cancelAction();
            }
        });
    }

    /**
     * Works only with the shop-owner layout; in the plain layout both fields are null.
     */
    private void updateShareContent(String title,String content){
        titleView.setText(title);
        contentView.setText(content);
    }

    /**
     * Adds a horizontal row under the header, padded 10dp top and bottom and set 10dp below the
     * previous view. It holds the friend button (tag 1, link icon) and the timeline button (tag 2,
     * QR code icon).
     */
    private void addShareWrap(int height){
        int width = MallUtil.screenWidth(context);
        LinearLayout wrap = new LinearLayout(context);
        wrap.setBackground(context.getResources().getDrawable(R.drawable.view_top_line));
        wrap.setOrientation(LinearLayout.HORIZONTAL);
        int padding = MallUtil.dp2px(context,10);
        wrap.setPadding(0,padding,0,padding);
        LinearLayout.LayoutParams wrapP = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        wrapP.setMargins(0,padding,0,0);
        shareView.addView(wrap, wrapP);

        addShareBtn(wrap,height,R.drawable.icon_link,R.string.friend_share,1);
        addShareBtn(wrap,height,R.drawable.icon_qr_code,R.string.cycle_share,2);
    }

    /**
     * Zero width with weight 1 lets the two buttons split the row equally. The tag decides the
     * target: the click listener reads it back and passes true, meaning the timeline, only for tag
     * 2.
     */
    private void addShareBtn(LinearLayout wrap,int height,int drawId,final int titleId,final int tag){
        RelativeLayout btnLayout = new RelativeLayout(context);
        btnLayout.setBackgroundColor(Color.WHITE);
        btnLayout.setTag(tag);
        LinearLayout.LayoutParams btnP = new LinearLayout.LayoutParams(0, height);
        btnP.weight = 1;
        wrap.addView(btnLayout, btnP);
        btnLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int clickedTag = (Integer)view.getTag();
                shareActionClick( clickedTag == 2);
            }
        });

        // The icon is a square three fifths of the button height, computed in integers: a 150 px
        // height gives 150 / 5 = 30, times 3 = 90 px. It sits at the top of the button, with the
        // caption at the bottom.
        int width = height / 5 * 3;
        ImageView image = new ImageView(context);
        image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        RelativeLayout.LayoutParams iamgeP = new RelativeLayout.LayoutParams(width, width);
        iamgeP.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        iamgeP.addRule(RelativeLayout.CENTER_HORIZONTAL);
        btnLayout.addView(image,iamgeP);
        GlideApp.with(context).load(context.getResources().getDrawable(drawId)).into(image);

        TextView textView = new TextView(context);
        textView.setTextSize(13);
        textView.setTextColor(context.getResources().getColor(R.color.textNormal));
        textView.setGravity(Gravity.CENTER);
        RelativeLayout.LayoutParams titleP = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        titleP.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        btnLayout.addView(textView, titleP);
        textView.setText(context.getResources().getString(titleId));
    }

    /**
     * Adds a 40dp row holding a check icon of half that size (20dp) and a caption. A tap anywhere
     * in the row toggles the check through checkAction.
     */
    private void addCheckView(){
        LinearLayout layout = new LinearLayout(context);
        layout.setBackgroundColor(Color.WHITE);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER);
        int itemH = MallUtil.dp2px(context,40);
        LinearLayout.LayoutParams contentP = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemH);
        shareView.addView(layout, contentP);
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkAction();
            }
        });

        checkView = new ImageView(context);
        checkView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        checkView.setBackgroundColor(Color.WHITE);
        checkView.setImageDrawable(context.getResources().getDrawable(R.drawable.select));
        int imageW = itemH / 2;
        LinearLayout.LayoutParams imageP = new LinearLayout.LayoutParams(imageW, imageW);
        layout.addView(checkView, imageP);

        TextView textView = new TextView(context);
        textView.setTextColor(context.getResources().getColor(R.color.textNormal));
        textView.setTextSize(12);
        textView.setGravity(Gravity.CENTER);
        textView.setText("分享此商品后添加到店铺精选");
        int padding = MallUtil.dp2px(context,10);
        LinearLayout.LayoutParams textViewP = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        textViewP.setMarginStart(padding);
        layout.addView(textView, textViewP);
    }

    /**
     * Flips isCheck, then shows the selected icon when it is true and the unselected icon when it
     * is false.
     */
    private void checkAction(){
        isCheck = !isCheck;
        if(isCheck){
            checkView.setImageDrawable(context.getResources().getDrawable(R.drawable.select));
        }else {
            checkView.setImageDrawable(context.getResources().getDrawable(R.drawable.unselect));
        }
    }

    private void cancelAction(){
        dismissShare();
    }

    /**
     * Routes a button press. When the user is not logged in, it opens the login screen and closes
     * the sheet. When logged in, it shows the loading indicator, which stays until dismissShare or
     * a send. Member product, member store and pattern page shares go straight to their target;
     * the others first register the item with the user's member shop if the user has one. Example:
     * a ProductNomal timeline share by a shop owner runs addMemberShare, addResponse,
     * loadDrawView, fetchQRCode, qrCodeResponse, drawShare, then shareCycle.
     */
    private void shareActionClick(boolean isCycle){
        if(shareType == ShareDialogImage){
            ShareHandler.shareWX(shareBitmap,isCycle,"",context);
            return;
        }
        if(UserInfo.instance().isLogin()){
            LoadingDialog.make(context).show();
            // Kept in a field because addResponse reads it after the asynchronous request returns.
            this.isCycle = isCycle;
            boolean isNeedShop = (shareType != MemberProdShare && shareType != MemberStoreShare && shareType != PattenPageShare);
            if(!isNeedShop){
                if(isCycle){
                    loadDrawView();
                }else {
                    miniProgramShare();
                }
                return;
            }
            if(isCycle){
                if(UserInfo.instance().getShopId() > 0){
                    addMemberShare();
                }else {
                    loadDrawView();
                }
            }else {
                if(UserInfo.instance().getShopId() > 0){
                    addMemberShare();
                }else {
                    miniProgramShare();
                }
            }
        }else{
            Intent intent = new Intent(context,TFLoginActivity.class);
            context.startActivity(intent);
            dismissShare();
        }
    }

    /**
     * Posts the shop id and pathId to MembershopProdAdd. Success and failure both go to
     * addResponse, with an empty string in the slot that does not apply. A JSONException while
     * building the body is only printed.
     */
    private void addMemberShare(){
        try{
            JSONObject param = new JSONObject();
            param.put("MEMBER_SELLER_ID",UserInfo.instance().getShopId());
            param.put("PRODUCT_CLS_ID",pathId);
            HttpClient.getInstance(context).requestAsynPost("MembershopProdAdd", param, new HttpClient.ReqCallBack(){
                @Override
                public void onReqSuccess(String result) {
                    addResponse(result,"");
                }

                @Override
                public void onReqFailed(String errorMsg) {
                    addResponse("",errorMsg);
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * An error string takes precedence over the result. With CODE 200 the share goes on. Timeline
     * shares of a member store go straight to fetchQRCode without a poster, so qrCodeResponse
     * takes its download branch. Other timeline shares build the poster, and chat shares send the
     * card. Any other code shows the server's ERROR text, or the generic network message when that
     * is empty, and closes the sheet. A body that is not JSON is only printed.
     */
    private void addResponse(String result,String error){
        if(!TextUtils.isEmpty(error)){
            Toast.makeText(context,error,Toast.LENGTH_SHORT).show();
            dismissShare();
            return;
        }
        try{
            JSONObject jsonObject = new JSONObject(result);
            int code = jsonObject.optInt("CODE",0);
            if(code == 200){
                if(isCycle){
                    if(shareType == MemberStoreShare){
                        fetchQRCode(false);
                    }else{
                        loadDrawView();
                    }
                }else {
                    miniProgramShare();
                }
            }else {
                LoadingDialog.cancel();
                String errorMsg = jsonObject.optString("ERROR");
                if(TextUtils.isEmpty(errorMsg))errorMsg = context.getResources().getString(R.string.net_error);
                Toast.makeText(context,errorMsg,Toast.LENGTH_SHORT).show();
                dismissShare();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Inflates the poster, sets its drawing area to a square with sides of screen width, and adds
     * it to the sheet so it is laid out and drawShare can capture it later. The image view's
     * height is scaled to keep the picture's proportions at the sheet's width. For example, a
     * sheet 1080 px wide and a 540 x 800 image give a ratio of 2.0 and a height of 1600 px.
     */
    private void loadDrawView(){
        drawView = View.inflate(context,R.layout.owner_share_layout,null);
        LinearLayout drawLayout = drawView.findViewById(R.id.layout_share_draw);
        ViewGroup.LayoutParams drawP = new ViewGroup.LayoutParams(MallUtil.screenWidth(context), MallUtil.screenWidth(context));
        drawLayout.setLayoutParams(drawP);

        shareView.addView(drawView);
        // A supplied bitmap is used at once, with the title as its caption. Otherwise Glide loads
        // thumbUrl, and the caption, product name and price are filled in its callback. Both paths
        // end in fetchQRCode, and a failed load ends the share through shareCycle(null).
        if(shareBitmap != null){
            int myViewWidth = shareView.getWidth();
            int height = shareBitmap.getHeight();
            int width = shareBitmap.getWidth();

            double radio = (double) myViewWidth * 1.0 / (double)width;

            ImageView imageView = drawView.findViewById(R.id.owner_share_image);
            LinearLayout.LayoutParams params= (LinearLayout.LayoutParams) imageView.getLayoutParams();
            params.height = (int) (radio * height);
            imageView.setLayoutParams(params);
            imageView.setImageBitmap(shareBitmap);
            TextView textView = drawView.findViewById(R.id.owner_share_title);
            textView.setText(title);
            fetchQRCode(false);
        }else {
            GlideApp.with(context).load(thumbUrl).into(new SimpleTarget<Drawable>() {
                @Override
                public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                    ImageView imageView = drawView.findViewById(R.id.owner_share_image);
                    LinearLayout.LayoutParams params= (LinearLayout.LayoutParams) imageView.getLayoutParams();

                    int myViewWidth = shareView.getWidth();
                    int height = resource.getIntrinsicHeight();
                    int width = resource.getIntrinsicWidth();

                    double radio = (double) myViewWidth * 1.0 / (double)width;
                    params.height = (int) (radio * height);
                    imageView.setLayoutParams(params);
                    imageView.setImageDrawable(resource);
                    fetchQRCode(false);
                    TextView shopNameView = drawView.findViewById(R.id.owner_share_title);
                    // The caption depends on the type: a crowdfunding invitation, a group-buy
                    // invitation, or the user's shop, each starting with the user's nickname.
                    String shopString = shareType == FundingShare
                            ? UserInfo.instance().getNickName() + "邀请你参加众筹"
                            : shareType == AssembleShare
                            ? UserInfo.instance().getNickName() + "邀请你参加拼团"
                            : UserInfo.instance().getNickName() + "的小店";
                    shopNameView.setText(shopString);
                    TextView tileView = drawView.findViewById(R.id.owner_share_product_name);
                    tileView.setText(title);
                    // The price line is filled only for a positive price, so a zero price leaves
                    // the layout's own text in place.
                    if(price > 0){
                        TextView priceView = drawView.findViewById(R.id.owner_share_product_price);
                        priceView.setText("¥" + MallUtil.doubleToString(price));
                    }

                }

                @Override
                public void onLoadFailed(@Nullable Drawable errorDrawable) {
                    shareCycle(null);
                }
            });
        }
    }

    /**
     * Asks XappQrFilter for a QR code. The request carries the user id, CODE_TYPE and one id whose
     * key depends on the type. Store shares send pathId as BRAND_SHOP_ID, group-buy and
     * crowdfunding shares send shareId, pattern pages send pathId as PATTEN_CODE, and all other
     * types send pathId as PROD_CLS_ID. Shop owners also send their shop id. The reply goes to
     * qrCodeResponse.
     */
    private void fetchQRCode(final boolean isthu){
        try{
            JSONObject param = new JSONObject();
            param.put("USER_ID",UserInfo.instance().getUserId());
            // 小于品牌店铺的类型按商品分享处理
            if(shareType < BrandStoreShare)shareType = MemberProdShare;
            // The rewrite above changes the field itself, so a type of 0 stays 4 for every later
            // read, miniPath included.
            param.put("CODE_TYPE",shareType);
            if(shareType == MemberStoreShare){
                param.put("BRAND_SHOP_ID",pathId);
            }else if(shareType == AssembleShare){
                param.put("ASSEMBLE_ACTIVITY_ID",shareId);
            }else if(shareType == FundingShare){
                param.put("FUNDING_ID",shareId);
            }else if(shareType == PattenPageShare){
                param.put("PATTEN_CODE",pathId);
            }else {
                param.put("PROD_CLS_ID",pathId);
            }
            if(UserInfo.instance().getShopId() > 0)param.put("MEMBER_SELLER_ID",UserInfo.instance().getShopId());
            HttpClient.getInstance(context).requestAsyn("XappQrFilter", 1,param, new HttpClient.ReqCallBack() {
                @Override
                public void onReqSuccess(String result) {
                    qrCodeResponse(result,"");
                }

                @Override
                public void onReqFailed(String errorMsg) {
                    qrCodeResponse("",errorMsg);
                }
            });
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * On CODE 200, the QR address from DATA.SHARE_CODE_URL replaces thumbUrl. If a poster exists,
     * the code is drawn into it and the poster is captured; if not, the code image itself is
     * downloaded and shared. A missing DATA object throws inside the try and is only printed.
     */
    private void qrCodeResponse(String result,String error){
        if(!TextUtils.isEmpty(error)){
            Toast.makeText(context,error,Toast.LENGTH_SHORT).show();
            dismissShare();
            return;
        }
        try{
            JSONObject jsonObject = new JSONObject(result);
            int code = jsonObject.optInt("CODE",0);
            if(code == 200){

                JSONObject dataObj = jsonObject.optJSONObject("DATA");
                thumbUrl = dataObj.optString("SHARE_CODE_URL");
                if(drawView != null){
                    GlideApp.with(context).load(thumbUrl).into(new SimpleTarget<Drawable>() {
                        @Override
                        public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                            ImageView qrImage = drawView.findViewById(R.id.owner_share_qr_code);
                            qrImage.setImageDrawable(resource);
                            // The capture runs 500 ms later on the main looper rather than inside
                            // this callback, which gives the poster a layout and draw pass with
                            // the new QR image before it is read.
                            Handler handler = new Handler(Looper.getMainLooper());
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    drawShare();
                                }
                            },500);
                        }

                        @Override
                        public void onLoadFailed(@Nullable Drawable errorDrawable) {
                            shareCycle(null);
                        }
                    });
                }else{
                    // Android does not allow network reads on the main thread, so the download
                    // runs on its own thread with a 5 s connect timeout. The result, or null after
                    // any exception, is posted back to the main looper, where shareCycle shows
                    // toasts and touches the dialog. decodeStream returns null for data it cannot
                    // decode, and shareCycle treats that as a failure.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try{
                                //把网络访问的代码放在这里
                                URL url = new URL(thumbUrl);
                                HttpURLConnection connection = (HttpURLConnection)url.openConnection();
                                connection.setConnectTimeout(5000);
                                connection.setDoInput(true);
                                InputStream input = connection.getInputStream();
                                final Bitmap bitmap = BitmapFactory.decodeStream(input);
                                input.close();
                                Handler handler = new Handler(Looper.getMainLooper());
                                handler.post(new Runnable(){
                                    @Override
                                    public void run() {
                                        shareCycle(bitmap);
                                    }
                                });
                            }catch(Exception e){
                                e.printStackTrace();
                                new Handler(Looper.getMainLooper()).post(new Runnable(){
                                    @Override
                                    public void run() {
                                        shareCycle(null);
                                    }
                                });
                            }
                        }
                    }).start();

                }
            }else {
                String errorMsg = jsonObject.optString("ERROR");
                if(TextUtils.isEmpty(errorMsg))errorMsg = context.getResources().getString(R.string.net_error);
                Toast.makeText(context,errorMsg,Toast.LENGTH_SHORT).show();
                dismissShare();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Builds the poster's drawing cache and turns the view into a bitmap through
     * ShotScreenUtils.getViewBp. An exception there closes the sheet without sending anything.
     */
    private void drawShare(){
        View myView = drawView;
        myView.setDrawingCacheEnabled(true);
        myView.buildDrawingCache();
        try {
            Bitmap bitmap = ShotScreenUtils.getViewBp(myView);
            shareCycle(bitmap);
        }catch (Exception e){
            dismissShare();
            e.printStackTrace();
        }
    }

    /**
     * Sends the bitmap to the WeChat timeline. The loading indicator and the dialog are closed
     * before the request goes out. Without a bitmap (the image could not be had) they close with
     * the network message.
     */
    private void shareCycle(Bitmap bitmap){
        if(bitmap == null){
            Toast.makeText(context,R.string.net_error,Toast.LENGTH_SHORT).show();
            dismissShare();
            return;
        }
        // The bitmap is scaled to its own width and height before being wrapped. The request goes
        // to the timeline scene with a transaction id that starts with img.
        int currentWidth = bitmap.getWidth();
        int currentHeight = bitmap.getHeight();
        Bitmap thumbBmp = Bitmap.createScaledBitmap(bitmap, currentWidth, currentHeight, true);
        WXImageObject imageObject = new WXImageObject(thumbBmp);
        imageObject.imagePath = weburl;
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imageObject;
        LoadingDialog.cancel();
        dismissShare();

        // 构造一个Req
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("img");
        req.message = msg;
        req.scene = SendMessageToWX.Req.WXSceneTimeline;
        // A new API object is created and the app is registered on every send, before sendReq.
        IWXAPI api = WXAPIFactory.createWXAPI(context, app_id, true);
        api.registerApp(app_id);
        api.sendReq(req); // 发送到微信

    }

    /**
     * A prepared bitmap becomes the thumbnail directly. Otherwise thumbUrl is downloaded on a
     * worker thread with a 5 s connect timeout, and beginMiniShare is posted back to the main
     * looper with the decoded bitmap, or with null when the download throws.
     */
    private void miniProgramShare(){
        if(shareBitmap != null){
            beginMiniShare(shareBitmap);
        }else {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try{
                        URL url = new URL(thumbUrl);
                        HttpURLConnection connection = (HttpURLConnection)url.openConnection();
                        connection.setConnectTimeout(5000);
                        connection.setDoInput(true);
                        InputStream input = connection.getInputStream();
                        final Bitmap bitmap = BitmapFactory.decodeStream(input);
                        input.close();
                        Handler handler = new Handler(Looper.getMainLooper());
                        handler.post(new Runnable(){
                            @Override
                            public void run() {
                                beginMiniShare(bitmap);
                            }
                        });
                    }catch(Exception e){
                        e.printStackTrace();
                        new Handler(Looper.getMainLooper()).post(new Runnable(){
                            @Override
                            public void run() {
                                beginMiniShare(null);
                            }
                        });
                    }
                }
            }).start();
        }

    }

    /**
     * 微信分享小程序
     * */
    private void beginMiniShare(Bitmap bm){
        // Without a bitmap (the download failed or could not be decoded) the share stops there.
        if(bm == null){
            Log.i("beginMiniShare: ","");
            Toast.makeText(context,R.string.net_error,Toast.LENGTH_SHORT).show();
            dismissShare();
            return;
        }
        // The thumbnail is JPEG at quality 90 unless the bitmap's in-memory size, not its
        // compressed size, passes 1,200,000 bytes; then the quality drops in proportion. A 1080 x
        // 1920 ARGB_8888 bitmap holds 8,294,400 bytes, so 1200000 / 8294400 = 0.1447, times 100,
        // cast to 14.
        int quality = 90;
        int size = bm.getByteCount();
        if(size > 1200000)
        {
            quality  = (int) ((1200000/(double) size) * 100);
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.JPEG,quality,baos);
        byte[] bytes = baos.toByteArray();
        IWXAPI msgApi = WXAPIFactory.createWXAPI(context, app_id, true);
        msgApi.registerApp(app_id);

        WXMiniProgramObject miniProgramObj = new WXMiniProgramObject();
        // An empty weburl, including null, falls back to the constant link; otherwise weburl is
        // used as the card's webpage link.
        if(TextUtils.isEmpty(weburl))
            miniProgramObj.webpageUrl="http://www.shop.example/wechatoauth/au.ashx?t=3&wid=YOUR_WX_ORIGINAL_ID&redirect=http://www.shop.example?1=1"; // 兼容低版本的网页链接
        else
            miniProgramObj.webpageUrl = weburl;
        miniProgramObj.miniprogramType = AppUrl.shareType();// 正式版:0，测试版:1，体验版:2
        /*原始id*/
        miniProgramObj.userName = userName;
        // The page path comes from miniPath, so it depends on shareType, pathId and shareId. The
        // loading indicator and the sheet close here, before the message is assembled and sent.
        miniProgramObj.path = miniPath();
        LoadingDialog.cancel();
        dismissShare();

        // An empty title falls back to the app name, and an empty describe leaves the description
        // unset.
        WXMediaMessage msg = new WXMediaMessage(miniProgramObj);
        /*小程序消息title*/
        if(TextUtils.isEmpty(title)){
            msg.title = context.getResources().getString(R.string.app_name);
        } else {
            msg.title = title;
        }
        /*小程序消息desc*/
        if(!TextUtils.isEmpty(describe))msg.description = describe;
        msg.thumbData = bytes; /*小程序消息封面图片*/
        Log.e("shareMsg==", "msg.title=" + msg.title + " msg.desc=" + msg.description + " msg.thum" + msg.thumbData);

        // Sent to a chat, with a transaction id made of miniProgram followed by the millisecond
        // clock.
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("miniProgram");
        req.message = msg;
        req.scene = SendMessageToWX.Req.WXSceneSession;// 目前只支持会话
        Log.e("shareMsg==2", "123");
        msgApi.sendReq(req);
    }

    /**
     * Tags a request with type plus the current time in milliseconds, or with the time alone when
     * type is null; the ternary binds as (type == null) ? time : (type + time).
     */
    private String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type
                + System.currentTimeMillis();
    }

    /**
     * Maps shareType to a mini-program page. Store shares by a shop owner open the member shop
     * page with the user as shareUser; other store shares open the plain shop page. Group-buy
     * activities use shareId. The member product, crowdfunding and group-buy product pages carry
     * pathId as pid together with shareUser. Types without a branch, such as ProductNomal (8), get
     * the plain product page: pathId 123 gives /pages/product/product?pid=123.
     */
    private String miniPath(){
        String path = "";
        if(shareType == MemberStoreShare){
            if(UserInfo.instance().getShopId() > 0){
                path = "/pages/memberShopView/memberShopView?shareUser=" + UserInfo.instance().getUserId() + "&shopid=" + pathId;
            }else {
                path = "/pages/shop/shop?storeid=" + pathId;
            }
        }else if(shareType == MemberProdShare){
            path = "/pages/product/product?shareUser=" + UserInfo.instance().getUserId() + "&pid=" + pathId;
        }else if(shareType == AssembleShare){
            path = "/pages/assembleActivity/assembleActivity?activityid=" + shareId + "&type=2";
        }else if(shareType == FundingShare){
            path = "/pages/fundingProduct/fundingProduct?pid=" + pathId + "&shareUser=" + UserInfo.instance().getUserId();
        }else if(shareType == AssembleProduct){
            path = "/pages/assembleProduct/assembleProduct?pid=" + pathId + "&shareUser=" + UserInfo.instance().getUserId();
        }else if(shareType == PattenPageShare){
            path = "/pages/pattenView/pattenView?code=" + pathId;
        }else {
            path = "/pages/product/product?pid=" + pathId;
        }
        return path;
    }

}
