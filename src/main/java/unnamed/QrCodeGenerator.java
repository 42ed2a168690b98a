/*
 * Draws a QR code for a string into an ARGB_8888 Bitmap. ZXing's QRCodeWriter builds a BitMatrix,
 * each module set in it becomes colorBlack, and every other pixel becomes colorWhite. Any failure
 * during encoding or bitmap creation is printed, and the method returns null.
 */
package unnamed;

import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.HashMap;
import java.util.Map;

/**
 * 二维码生成
 */
public abstract class QrCodeGenerator {

    /**
     * @param colorBlack 码点颜色
     * @param colorWhite 空白处颜色
     * @return 生成失败时为 null
     */
    public static Bitmap generateQrCode(String content, int width, int height, int colorBlack, int colorWhite) {
        try {
            Map<EncodeHintType, Object> hints = new HashMap<>();
            // The hint makes ZXing encode the content as UTF-8, so characters outside Latin-1
            // survive.
            hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
            BitMatrix bitMatrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, height, hints);
            // The matrix is never smaller than the code itself, so its own size is used.
            int w = bitMatrix.getWidth();
            int h = bitMatrix.getHeight();
            int[] pixels = new int[w * h];
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    // Row-major index: with w = 3, the module at x = 1, y = 2 lands at 2 * 3 + 1 =
                    // 7.
                    pixels[y * w + x] = bitMatrix.get(x, y) ? colorBlack : colorWhite;
                }
            }
            return Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
