/*
 * Shows the bitmap left in ResourceTaker.saveCardCommentTag and writes it through
 * Utils.savePicToSdCard as a JPEG at quality 90. It then shows a short popup for 1.5 seconds
 * saying whether the save worked.
 */
package com.solnonor.in;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.ImageView;

import com.pelrinor.util.CustomPopupNoButton;
import com.pelrinor.util._AbstractActivity;
import com.solnonor.in.taker.ResourceTaker;
import com.solnonor.in.tools.Utils;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Saves the card picture that the share screen hands over in ResourceTaker.saveCardCommentTag
 * into the gallery's folder, and shows it.
 */
public class SaveCardActivity extends _AbstractActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ImageView card = new ImageView(this);
		card.setImageBitmap(ResourceTaker.saveCardCommentTag);
		setContentView(card);
		// The name carries the local time to the second, in the form IMG, then yyyyMMdd_HHmmss,
		// then _card.jpg.
		String name = "IMG" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + "_card.jpg";
		try {
			Utils.savePicToSdCard(ResourceTaker.saveCardCommentTag, name, Bitmap.CompressFormat.JPEG, 90);
			new CustomPopupNoButton(this).setContent("已保存到相册").setIcon(R.drawable.tick).show(1500);
		} catch (IOException e) {
			new CustomPopupNoButton(this).setContent("保存失败").setIcon(R.drawable.warning).show(1500);
		}
	}
}
