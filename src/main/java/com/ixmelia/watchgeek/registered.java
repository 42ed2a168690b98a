/*
 * Shows a QR code for a fixed link, drawn in two theme colors at a size of 80 dp converted to
 * pixels. If the generator returns null, the app icon takes its place and a toast says that
 * generation failed.
 */
package com.ixmelia.watchgeek;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import unnamed.QrCodeGenerator;
import unnamed.ActivityHelper;

public class registered extends AppCompatActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityHelper.init(this);
		setContentView(R.layout.layout_registered);
		ImageView qrImage = findViewById(R.id.registeredicon);
		// The same pixel value is passed for width and height, so the generated bitmap is square.
		int size = ActivityHelper.dpToPx(registered.this, 80.0F);
		Bitmap qrBitmap = QrCodeGenerator.generateQrCode("https://qr-link.example/oJ3K", size, size,
				getResources().getColor(R.color.theme_background), getResources().getColor(R.color.bei_jing_color2));
		if (qrBitmap != null) {
			qrImage.setImageBitmap(qrBitmap);
			qrImage.setScaleType(ImageView.ScaleType.CENTER_CROP); // 确保图片按照指定方式缩放和显示
		} else {
			qrImage.setImageResource(R.drawable.icon);
			Toast.makeText(this, "二维码生成失败", Toast.LENGTH_SHORT).show();
		}
	}
}
