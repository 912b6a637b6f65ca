package com.pelrinor.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.solnonor.in.DiaryActivity;

/** A user's name in a comment line: drawn in the name colour, and a tap opens that user's diary. */
public class CommentNameClickableSpan extends ClickableSpan {

	private final String name;
	private final Integer userId;
	private final Context context;

	public CommentNameClickableSpan(String name, Integer userId, Context context) {
		this.name = name;
		this.userId = userId;
		this.context = context;
	}

	@Override
	public void updateDrawState(TextPaint paint) {
		paint.setColor(Color.parseColor("#4A4A4A"));
		paint.setFakeBoldText(true);
		paint.setUnderlineText(false);
	}

	@Override
	public void onClick(View widget) {
		context.startActivity(new Intent(context, DiaryActivity.class).putExtra("user_id", userId)
				.putExtra("user_name", name));
	}
}
