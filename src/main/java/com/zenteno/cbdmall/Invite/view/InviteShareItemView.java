/*
 * Builds the card's four children once in the constructor and lays them over each other in a
 * FrameLayout. showSize must run before showItem. It records the card width and sizes the QR view
 * from it, and showItem then encodes the invite link into a bitmap of that same size with ZXing.
 * It also loads the poster through GlideApp and sets the label. showCheck can be called alone to
 * move the selection without redrawing the poster or QR code.
 */
package com.zenteno.cbdmall.Invite.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.zenteno.cbdmall.R;
import com.zenteno.cbdmall.Utils.GlideApp;

import java.util.Collections;

/**
 * One invite poster card: the poster image, a QR code of the invite link, the invite code label
 * and, when the card is the selected one, a check mark. Everything is drawn inside the card, so
 * the card itself can be shared as an image.
 */
public class InviteShareItemView extends FrameLayout {

    private final ImageView posterView;
    private final ImageView qrView;
    private final TextView codeView;
    private final View checkView;
    /**
     * Set only by showSize and read by showItem to pick the QR bitmap size; it stays 0 until
     * showSize runs.
     */
    private int itemWidth;

    public InviteShareItemView(Context context) {
        super(context);
        setBackgroundColor(Color.WHITE);
        posterView = new ImageView(context);
        posterView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(posterView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        codeView = new TextView(context);
        codeView.setTextColor(Color.WHITE);
        // Translucent black behind the white text keeps the code readable over any poster.
        codeView.setBackgroundColor(0x99000000);
        codeView.setPadding(12, 6, 12, 6);
        LayoutParams codeParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.START);
        addView(codeView, codeParams);

        qrView = new ImageView(context);
        qrView.setBackgroundColor(Color.WHITE);
        // Zero-sized until showSize gives it real dimensions.
        addView(qrView, new LayoutParams(0, 0, Gravity.BOTTOM | Gravity.END));

        checkView = new View(context);
        checkView.setId(R.id.invite_share_item_check);
        checkView.setBackground(getResources().getDrawable(R.drawable.invite_check));
        checkView.setVisibility(GONE);
        addView(checkView, new LayoutParams(40, 40, Gravity.TOP | Gravity.END));
    }

    /** The card's size in px; the QR code takes a quarter of its width. */
    public void showSize(int width, int height) {
        itemWidth = width;
        // Example: a 720 px card gets a 180 px QR code with a 22 px margin to the bottom and end
        // edges.
        int qrSize = width / 4;
        LayoutParams params = (LayoutParams) qrView.getLayoutParams();
        params.width = qrSize;
        params.height = qrSize;
        params.setMargins(0, 0, qrSize / 8, qrSize / 8);
        qrView.setLayoutParams(params);
        // Text size in sp grows with the card but never drops below 10; a 720 px card gives 12.
        codeView.setTextSize(Math.max(10, width / 60));
    }

    public void showItem(String inviteUrl, String posterUrl, String codeLabel, boolean checked) {
        GlideApp.with(getContext()).load(posterUrl).into(posterView);
        // Math.max keeps the requested size positive when showSize has not run yet and itemWidth
        // is still 0.
        qrView.setImageBitmap(qrCode(inviteUrl, Math.max(1, itemWidth / 4)));
        codeView.setText(codeLabel);
        showCheck(checked);
    }

    public void showCheck(boolean checked) {
        checkView.setVisibility(checked ? VISIBLE : GONE);
    }

    private static Bitmap qrCode(String text, int size) {
        try {
            // The matrix can come back larger than the requested size when the code needs more
            // modules, so the loops use the matrix's own width and height.
            BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size,
                    Collections.singletonMap(EncodeHintType.MARGIN, 1));
            int[] pixels = new int[matrix.getWidth() * matrix.getHeight()];
            for (int y = 0; y < matrix.getHeight(); y++) {
                for (int x = 0; x < matrix.getWidth(); x++) {
                    pixels[y * matrix.getWidth() + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            return Bitmap.createBitmap(pixels, matrix.getWidth(), matrix.getHeight(), Bitmap.Config.ARGB_8888);
        } catch (WriterException e) {
            // A link that cannot be encoded yields a null bitmap, so the QR view shows no code.
            return null;
        }
    }
}
