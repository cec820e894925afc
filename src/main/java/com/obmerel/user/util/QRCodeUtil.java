/*
 * Encodes the content as a QR code with ZXing and paints each module black or white into an ARGB
 * bitmap. It then draws an optional logo in the centre and writes the image to filePath as a
 * quality-100 JPEG.
 */
package com.obmerel.user.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * 生成二维码图片（中间可加logo）并保存到文件
 */
public class QRCodeUtil {

	/**
	 * @return true when the image file was written; never throws
	 */
	public static boolean createQRImage(String content, int widthPix, int heightPix, Bitmap logoBm, String filePath) {
		try {
			if (content == null || content.length() == 0) {
				return false;
			}
			Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
			hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
			// Level H lets about 30% of the code words be recovered, which leaves room for a logo
			// that covers the middle.
			hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
			// Keeps a quiet zone two modules wide around the code.
			hints.put(EncodeHintType.MARGIN, 2);
			BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, widthPix, heightPix, hints);
			int[] pixels = new int[widthPix * heightPix];
			for (int y = 0; y < heightPix; y++) {
				for (int x = 0; x < widthPix; x++) {
					// Pixels are indexed row-major. Example: with a width of 200, x 5 at y 1 lands
					// at index 205.
					pixels[y * widthPix + x] = matrix.get(x, y) ? 0xff000000 : 0xffffffff;
				}
			}
			Bitmap bitmap = Bitmap.createBitmap(widthPix, heightPix, Bitmap.Config.ARGB_8888);
			bitmap.setPixels(pixels, 0, widthPix, 0, 0, widthPix, heightPix);
			if (logoBm != null) {
				// logo占二维码宽度的1/5，居中
				float scale = widthPix / 5f / logoBm.getWidth();
				Canvas canvas = new Canvas(bitmap);
				canvas.scale(scale, scale, widthPix / 2f, heightPix / 2f);
				canvas.drawBitmap(logoBm, (widthPix - logoBm.getWidth()) / 2f, (heightPix - logoBm.getHeight()) / 2f, null);
			}
			FileOutputStream out = new FileOutputStream(filePath);
			// The return value is compress's result, which reports whether the JPEG was written to
			// the stream.
			boolean ok = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.close();
			return ok;
		} catch (Exception e) {
			return false;
		}
	}
}
