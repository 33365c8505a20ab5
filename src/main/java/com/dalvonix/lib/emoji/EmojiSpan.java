package com.dalvonix.lib.emoji;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.style.DynamicDrawableSpan;

/**
 * Shows an emoji code as its picture, size by size pixels, aligned as given
 * ({@link DynamicDrawableSpan#ALIGN_BOTTOM} or {@link DynamicDrawableSpan#ALIGN_BASELINE}).
 */
public class EmojiSpan extends DynamicDrawableSpan {
	private final Context context;
	private final int resId;
	private final int size;

	public EmojiSpan(Context context, int resId, int verticalAlignment, int size) {
		super(verticalAlignment);
		this.context = context;
		this.resId = resId;
		this.size = size;
	}

	@Override
	public Drawable getDrawable() {
		Drawable drawable = context.getResources().getDrawable(resId);
		drawable.setBounds(0, 0, size, size);
		return drawable;
	}
}
