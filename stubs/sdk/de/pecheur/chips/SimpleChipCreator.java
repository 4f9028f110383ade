// Stand-in for the chips library (de.pecheur.chips): draws each entry of a ChipEditTextView as a
// rounded grey chip, with a small "x" mark after the name when asked for.
package de.pecheur.chips;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.style.ReplacementSpan;

public class SimpleChipCreator {

	private static final int CHIP_COLOR = Color.rgb(0xdd, 0xdd, 0xdd);
	private static final int TEXT_COLOR = Color.rgb(0x33, 0x33, 0x33);

	private final boolean showDeleteMark;

	public SimpleChipCreator(boolean showDeleteMark) {
		this.showDeleteMark = showDeleteMark;
	}

	/** A span that draws the given name as a chip in place of the text it covers. */
	ReplacementSpan createChip(Context context, String name) {
		float density = context.getResources().getDisplayMetrics().density;
		return new ChipSpan(showDeleteMark ? name + "  \u00d7" : name, density);
	}

	/** Draws one chip. */
	static final class ChipSpan extends ReplacementSpan {

		private final String label;
		private final float padding;
		private final float gap;

		ChipSpan(String label, float density) {
			this.label = label;
			padding = 8 * density;
			gap = 4 * density;
		}

		@Override
		public int getSize(Paint paint, CharSequence text, int start, int end,
				Paint.FontMetricsInt fm) {
			if (fm != null) {
				paint.getFontMetricsInt(fm);
				int extra = (int) (gap / 2);
				fm.ascent -= extra;
				fm.top -= extra;
				fm.descent += extra;
				fm.bottom += extra;
			}
			return (int) Math.ceil(paint.measureText(label) + 2 * padding + gap);
		}

		@Override
		public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top,
				int y, int bottom, Paint paint) {
			int oldColor = paint.getColor();
			Paint.Style oldStyle = paint.getStyle();
			float width = paint.measureText(label) + 2 * padding;
			RectF rect = new RectF(x, top + gap / 4, x + width, bottom - gap / 4);
			float radius = rect.height() / 2;
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(CHIP_COLOR);
			canvas.drawRoundRect(rect, radius, radius, paint);
			paint.setColor(TEXT_COLOR);
			canvas.drawText(label, x + padding, y, paint);
			paint.setColor(oldColor);
			paint.setStyle(oldStyle);
		}
	}
}
