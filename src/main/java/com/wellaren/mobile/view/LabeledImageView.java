/*
 * Draws the image as usual, then paints the content description over it. The label is centred
 * horizontally and written in white text with a black shadow, so it can be read on both light and
 * dark art.
 */
package com.wellaren.mobile.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Title-bar button whose art is a plain placeholder shape: it writes its content description as
 * a word across the bottom of the shape, so the button says what it does.
 */
public class LabeledImageView extends ImageView {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public LabeledImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(Color.WHITE);
		paint.setShadowLayer(2, 0, 0, Color.BLACK);
		paint.setTextAlign(Paint.Align.CENTER);
		// The text is 10 scaled pixels high, so it follows the user's font size setting.
		paint.setTextSize(10 * getResources().getDisplayMetrics().scaledDensity);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		CharSequence word = getContentDescription();
		if (word != null) {
			// Align CENTER makes x the middle of the text. The baseline sits one descent above the
			// bottom, so descenders end at the edge.
			canvas.drawText(word.toString(), getWidth() / 2f, getHeight() - paint.descent(), paint);
		}
	}
}
