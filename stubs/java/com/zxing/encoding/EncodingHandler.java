// Stand-in for the zxing helper com.zxing.encoding.EncodingHandler, real: draws a QR code with zxing core.
package com.zxing.encoding;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.EnumMap;
import java.util.Map;

public final class EncodingHandler {
    /** A black-on-white QR code of str, widthAndHeight pixels square (high error correction, so a logo may cover it). */
    public static Bitmap createQRCode(String str, int widthAndHeight) throws WriterException {
        Map<EncodeHintType, Object> hints = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
        BitMatrix matrix = new QRCodeWriter().encode(str, BarcodeFormat.QR_CODE, widthAndHeight, widthAndHeight, hints);
        int w = matrix.getWidth(), h = matrix.getHeight();
        int[] pixels = new int[w * h];
        for (int y = 0; y < h; y++)
            for (int x = 0; x < w; x++)
                pixels[y * w + x] = matrix.get(x, y) ? 0xff000000 : 0xffffffff;
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        return bitmap;
    }

    /** src with logo drawn at its centre, a fifth of its width; src itself when there is no logo. */
    public static Bitmap addLogo(Bitmap src, Bitmap logo) {
        if (src == null || logo == null || logo.getWidth() == 0 || logo.getHeight() == 0) return src;
        int sw = src.getWidth(), sh = src.getHeight(), lw = logo.getWidth(), lh = logo.getHeight();
        float scale = sw / 5f / lw;
        Bitmap out = Bitmap.createBitmap(sw, sh, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        canvas.drawBitmap(src, 0, 0, null);
        canvas.scale(scale, scale, sw / 2f, sh / 2f);
        canvas.drawBitmap(logo, (sw - lw) / 2f, (sh - lh) / 2f, null);
        return out;
    }
}
