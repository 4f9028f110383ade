package com.talmeria.main.zmit2.chat.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.talmeria.main.AppApplication;
import com.talmeria.main.zmit2.chat.common.SystemUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One page of the expression panel. An expression travels in the message text as its name, e.g.
 * "[微笑]", and is shown as a picture wherever the text is displayed (parseTextFace). The pictures
 * are drawn from emoji glyphs, so the face id of an expression is its index in the table.
 */
public class ExpressionAdapter extends BaseAdapter {

	/** Expressions per page: 3 rows of the 6-column grid. */
	private static final int PAGE_SIZE = 18;
	private static final int FACE_SIZE_DP = 30;

	private static final String[] FACE_NAMES = { "[微笑]", "[憨笑]", "[呲牙]", "[笑哭]", "[眨眼]",
			"[害羞]", "[色]", "[亲亲]", "[得意]", "[调皮]", "[吐舌]", "[流汗]", "[尴尬]", "[无语]",
			"[失望]", "[难过]", "[流泪]", "[大哭]", "[发怒]", "[生气]", "[惊讶]", "[惊恐]", "[疑问]",
			"[睡觉]", "[困]", "[晕]", "[口罩]", "[委屈]", "[抓狂]", "[冷汗]", "[奋斗]", "[胜利]",
			"[强]", "[弱]", "[鼓掌]", "[OK]", "[拜托]", "[爱心]", "[心碎]", "[玫瑰]", "[礼物]",
			"[蛋糕]", "[咖啡]", "[啤酒]", "[太阳]", "[月亮]", "[闪电]", "[便便]", "[炸弹]", "[猪头]",
			"[骷髅]", "[恶魔]", "[鬼脸]", "[再见]" };

	private static final int[] FACE_GLYPHS = { 0x1F60A, 0x1F604, 0x1F601, 0x1F602, 0x1F609,
			0x1F633, 0x1F60D, 0x1F618, 0x1F60E, 0x1F61C, 0x1F61B, 0x1F613, 0x1F605, 0x1F612,
			0x1F61E, 0x1F614, 0x1F622, 0x1F62D, 0x1F620, 0x1F621, 0x1F632, 0x1F631, 0x2753,
			0x1F634, 0x1F62A, 0x1F635, 0x1F637, 0x1F625, 0x1F616, 0x1F630, 0x1F4AA, 0x270C,
			0x1F44D, 0x1F44E, 0x1F44F, 0x1F44C, 0x1F64F, 0x2764, 0x1F494, 0x1F339, 0x1F381,
			0x1F382, 0x2615, 0x1F37A, 0x2600, 0x1F319, 0x26A1, 0x1F4A9, 0x1F4A3, 0x1F437,
			0x1F480, 0x1F608, 0x1F61D, 0x1F44B };

	private static final Pattern FACE_PATTERN = Pattern.compile("\\[[^\\[\\]]{1,4}\\]");
	private static final Map<String, Integer> FACE_INDEX = new HashMap<String, Integer>();
	private static final SparseArray<Bitmap> FACE_BITMAPS = new SparseArray<Bitmap>();

	static {
		for (int i = 0; i < FACE_NAMES.length; i++) {
			FACE_INDEX.put(FACE_NAMES[i], i);
		}
	}

	private Context mContext;
	private int mPageIndex;

	public ExpressionAdapter(Context context, int pageIndex) {
		mContext = context;
		mPageIndex = pageIndex;
	}

	public static int getPageSize() {
		return PAGE_SIZE;
	}

	/** The name of the expression at this index over all pages, or "" past the end. */
	public static String getFaceName(int index) {
		return index >= 0 && index < FACE_NAMES.length ? FACE_NAMES[index] : "";
	}

	/** The face id to pass to getDrawable; -1 past the end. */
	public static int getFaceImage(int index) {
		return index >= 0 && index < FACE_NAMES.length ? index : -1;
	}

	/**
	 * The picture of a face id, with its bounds set to its size so it can go into an ImageSpan;
	 * an empty picture for an unknown id.
	 */
	public static Drawable getDrawable(int faceId) {
		Bitmap bitmap = getFaceBitmap(faceId);
		BitmapDrawable drawable = new BitmapDrawable(AppApplication.getApp().getResources(),
				bitmap);
		drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		return drawable;
	}

	private static synchronized Bitmap getFaceBitmap(int faceId) {
		Bitmap bitmap = FACE_BITMAPS.get(faceId);
		if (bitmap != null) {
			return bitmap;
		}
		int size = SystemUtil.dip2px(FACE_SIZE_DP);
		bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		if (faceId >= 0 && faceId < FACE_GLYPHS.length) {
			Canvas canvas = new Canvas(bitmap);
			Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			paint.setTextSize(size * 0.8f);
			paint.setTextAlign(Paint.Align.CENTER);
			String glyph = new String(Character.toChars(FACE_GLYPHS[faceId]));
			Paint.FontMetrics fm = paint.getFontMetrics();
			float baseline = size / 2f - (fm.ascent + fm.descent) / 2f;
			canvas.drawText(glyph, size / 2f, baseline, paint);
		}
		FACE_BITMAPS.put(faceId, bitmap);
		return bitmap;
	}

	/**
	 * The text with every known expression name shown as its picture; "" for null.
	 */
	public static CharSequence parseTextFace(String text) {
		if (text == null) {
			return "";
		}
		SpannableString spannable = new SpannableString(text);
		Matcher matcher = FACE_PATTERN.matcher(text);
		while (matcher.find()) {
			Integer index = FACE_INDEX.get(matcher.group());
			if (index != null) {
				ImageSpan span = new ImageSpan(getDrawable(index), ImageSpan.ALIGN_BOTTOM);
				spannable.setSpan(span, matcher.start(), matcher.end(),
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		return spannable;
	}

	@Override
	public int getCount() {
		int start = mPageIndex * PAGE_SIZE;
		return Math.max(0, Math.min(PAGE_SIZE, FACE_NAMES.length - start));
	}

	@Override
	public Object getItem(int position) {
		return getFaceName(mPageIndex * PAGE_SIZE + position);
	}

	@Override
	public long getItemId(int position) {
		return mPageIndex * PAGE_SIZE + position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView;
		if (convertView instanceof ImageView) {
			imageView = (ImageView) convertView;
		} else {
			imageView = new ImageView(mContext);
			int pad = SystemUtil.dip2px(4);
			imageView.setPadding(pad, pad, pad, pad);
			imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			imageView.setLayoutParams(new AbsListView.LayoutParams(
					AbsListView.LayoutParams.MATCH_PARENT, SystemUtil.dip2px(FACE_SIZE_DP + 12)));
		}
		int faceId = getFaceImage(mPageIndex * PAGE_SIZE + position);
		imageView.setImageDrawable(getDrawable(faceId));
		imageView.setContentDescription(getFaceName(mPageIndex * PAGE_SIZE + position));
		return imageView;
	}
}
