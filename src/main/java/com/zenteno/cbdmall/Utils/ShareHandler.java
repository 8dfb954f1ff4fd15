/*
 * Registers the app with WeChat on each call. It stops with a toast when WeChat is not installed;
 * otherwise it sends the bitmap as an image message with a JPEG thumbnail to the chat or timeline
 * scene.
 */
package com.zenteno.cbdmall.Utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;

/**
 * Hands an image to WeChat: to a chat (session) or to the moments timeline.
 */
public class ShareHandler {

    private static final String APP_ID = "YOUR_WX_APP_ID";
    private static final int THUMB_SIZE = 150;

    /** title, when not empty, goes with the image. */
    public static void shareWX(Bitmap bitmap, boolean toTimeline, String title, Context context) {
        IWXAPI api = WXAPIFactory.createWXAPI(context, APP_ID, true);
        api.registerApp(APP_ID);
        if (!api.isWXAppInstalled()) {
            ToastUtils.showToast(context, "该设备未安装微信");
            return;
        }
        WXMediaMessage msg = new WXMediaMessage(new WXImageObject(bitmap));
        if (!TextUtils.isEmpty(title)) {
            msg.title = title;
        }
        // The thumbnail is 150px wide and keeps the picture's aspect ratio: a 600×800 bitmap gives
        // 150×200. The Math.max calls guard against a zero width in the division and keep the
        // height at least 1.
        int thumbHeight = Math.max(1, THUMB_SIZE * bitmap.getHeight() / Math.max(1, bitmap.getWidth()));
        ByteArrayOutputStream thumb = new ByteArrayOutputStream();
        Bitmap.createScaledBitmap(bitmap, THUMB_SIZE, thumbHeight, true).compress(Bitmap.CompressFormat.JPEG, 80, thumb);
        msg.thumbData = thumb.toByteArray();

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // A time-based transaction id tells this request apart from earlier ones.
        req.transaction = "img" + System.currentTimeMillis();
        req.message = msg;
        req.scene = toTimeline ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        api.sendReq(req);
    }
}
