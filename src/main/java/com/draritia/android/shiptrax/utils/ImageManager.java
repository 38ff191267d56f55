/*
 * Builds ship marker bitmaps from PNGs in assets and caches them by look. getIcon loads the
 * status's image, or its "_selected" variant, scales it and, with detailed icons, tints it by ship
 * type and fades noaa ships. The result is kept in icons under a key from getKey, and
 * getCachedImage also wraps it once as a map descriptor. getImage turns the cached icon for moving
 * ships, and getImageWithTitle draws label lines under an icon. initialize must run first, because
 * loading needs its assets and label sizes need its density.
 */
package com.draritia.android.shiptrax.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.RectF;

import com.draritia.android.shiptrax.entity.IconData;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Ship icons from assets/icons: one image per status icon name (moored, moving, anchored) and a
 * "_selected" one for the selected ship. With detailed icons the ship type tints the icon and
 * noaa ships are drawn half transparent. Icons are scaled by AppConstants.IMAGE_SCALE.
 */
public class ImageManager {

	private static final String ICONS_FOLDER = "icons/";
	private static final String DEFAULT_ICON = "moored";
	private static final String MOVING_ICON = "moving";

	// Same order as AppConstants.SHIP_TYPES.
	private static final int[] TYPE_COLORS = {
		0xFF757575, // unspecified
		0xFF2E7D32, // cargo
		0xFFEF6C00, // highspeedcraft
		0xFF1565C0, // passenger
		0xFF6A1B9A, // pleasure
		0xFF5D4037, // tanker
		0xFF00838F  // tug
	};

	/**
	 * An alpha of 128 out of 255 draws noaa ships at about half opacity.
	 */
	private static final int NOAA_ALPHA = 128;
	private static final float LABEL_TEXT_DP = 11f;
	private static final int LABEL_TEXT_COLOR = 0xFF202020;
	private static final int LABEL_BOX_COLOR = 0xE0FFFFFF;

	private static AssetManager assets;
	/**
	 * Screen density, which turns the label sizes from dp into pixels; it stays 1 until initialize
	 * runs.
	 */
	private static float density = 1f;

	/**
	 * Neither cache is ever cleared. Because the key holds everything that changes the look, one
	 * entry serves every ship with that look.
	 */
	private static HashMap<String, Bitmap> icons = new HashMap<String, Bitmap>();
	private static HashMap<String, BitmapDescriptor> descriptors = new HashMap<String, BitmapDescriptor>();

	public static void initialize(Context context) {
		assets = context.getApplicationContext().getAssets();
		density = context.getResources().getDisplayMetrics().density;
	}

	/**
	 * The unturned icon as a descriptor, built once per look.
	 */
	public static BitmapDescriptor getCachedImage(String type, String status, boolean selected, boolean noaa) {
		String key = getKey(type, status, selected, noaa);
		BitmapDescriptor descriptor = descriptors.get(key);
		if (descriptor == null) {
			// A descriptor is built on first use of each key and reuses the bitmap cached for
			// getImage.
			descriptor = BitmapDescriptorFactory.fromBitmap(getIcon(type, status, selected, noaa));
			descriptors.put(key, descriptor);
		}
		return descriptor;
	}

	/**
	 * The icon, turned to the heading when the status's icon is "moving", anchored on its centre.
	 */
	public static IconData getImage(String type, String status, Double heading, boolean selected, boolean noaa) {
		Bitmap icon = getIcon(type, status, selected, noaa);
		// Only the "moving" icon is turned, clockwise by the heading in degrees. Each call makes a
		// new rotated bitmap that is not cached; the bitmap grows to hold the turned corners, and
		// the centre anchor still fits.
		if (heading != null && getIconName(status).equals(MOVING_ICON)) {
			Matrix matrix = new Matrix();
			matrix.postRotate(heading.floatValue());
			icon = Bitmap.createBitmap(icon, 0, 0, icon.getWidth(), icon.getHeight(), matrix, true);
		}
		return new IconData(icon, 0.5f, 0.5f);
	}

	/**
	 * The icon with the non-empty lines written under it, dark on a light box; the anchor stays
	 * on the icon's centre.
	 */
	public static IconData getImageWithTitle(Bitmap icon, String[] lines) {
		ArrayList<String> texts = new ArrayList<String>();
		for (String line : lines) {
			if (!StringUtils.isEmpty(line))
				texts.add(line);
		}

		Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setColor(LABEL_TEXT_COLOR);
		textPaint.setTextSize(LABEL_TEXT_DP * density);
		textPaint.setTextAlign(Paint.Align.CENTER);
		Paint.FontMetrics metrics = textPaint.getFontMetrics();
		// Ascent is negative, so descent minus ascent gives a positive line height.
		float lineHeight = metrics.descent - metrics.ascent;
		float padding = 2 * density;

		float textWidth = 0;
		for (String text : texts)
			textWidth = Math.max(textWidth, textPaint.measureText(text));

		int boxWidth = 0;
		int boxHeight = 0;
		if (!texts.isEmpty()) {
			// For example, at density 2 the padding is 4 px. A widest line of 60 px gives a box 68
			// px wide, and two lines of 30 px give a box 68 px high.
			boxWidth = (int) Math.ceil(textWidth + 2 * padding);
			boxHeight = (int) Math.ceil(lineHeight * texts.size() + 2 * padding);
		}

		int iconHeight = icon.getHeight();
		// The bitmap is as wide as the wider of the icon and the box, and both are centred. With
		// no lines there is no box, and the bitmap is the icon alone.
		int width = Math.max(icon.getWidth(), boxWidth);
		int height = iconHeight + boxHeight;

		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawBitmap(icon, (width - icon.getWidth()) / 2f, 0, null);

		if (!texts.isEmpty()) {
			Paint boxPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			boxPaint.setColor(LABEL_BOX_COLOR);
			RectF box = new RectF((width - boxWidth) / 2f, iconHeight, (width + boxWidth) / 2f, height);
			canvas.drawRoundRect(box, 3 * density, 3 * density, boxPaint);

			// The first baseline sits the padding below the icon, moved down by the ascent so that
			// the top of the text meets the padding.
			float y = iconHeight + padding - metrics.ascent;
			for (String text : texts) {
				canvas.drawText(text, width / 2f, y, textPaint);
				y += lineHeight;
			}
		}

		// The vertical anchor points at the icon's centre. For example, an icon 40 px high with a
		// box 30 px high gives 20 / 70 ≈ 0.29.
		return new IconData(bitmap, 0.5f, (iconHeight / 2f) / height);
	}

	private static String getIconName(String status) {
		AppConstants.ShipStatusEnum shipStatus = AppConstants.ShipStatusEnum.findByCode(status);
		// Unknown status codes fall back to the moored icon.
		return shipStatus == null ? DEFAULT_ICON : shipStatus.getIconName();
	}

	private static int getTypeIndex(String type) {
		for (int i = 0; i < AppConstants.SHIP_TYPES.length; i++) {
			if (AppConstants.SHIP_TYPES[i].equalsIgnoreCase(type))
				return i;
		}
		// The type is matched without regard to case; an unknown or null type gets the unspecified
		// index.
		return AppConstants.UNSPECIFIED_SHIP_INDEX;
	}

	/**
	 * Everything that changes the look: the icon name, the selection, the scale, and with
	 * detailed icons the type and noaa.
	 */
	private static String getKey(String type, String status, boolean selected, boolean noaa) {
		StringBuilder key = new StringBuilder(getIconName(status)).append('|').append(selected)
				.append('|').append(AppConstants.IMAGE_SCALE);
		// Without detailed icons, type and noaa do not change the look, so they stay out of the
		// key and all types share one entry.
		if (AppConstants.ALLOW_DETAILED_ICONS)
			key.append('|').append(getTypeIndex(type)).append('|').append(noaa);
		return key.toString();
	}

	private static Bitmap getIcon(String type, String status, boolean selected, boolean noaa) {
		String key = getKey(type, status, selected, noaa);
		Bitmap icon = icons.get(key);
		if (icon == null) {
			icon = createIcon(type, status, selected, noaa);
			icons.put(key, icon);
		}
		return icon;
	}

	private static Bitmap createIcon(String type, String status, boolean selected, boolean noaa) {
		Bitmap source = loadIcon(getIconName(status) + (selected ? "_selected" : "") + ".png");

		// Each side is at least 1 px; for example, 48 px at scale 0.5 gives 24 px.
		int width = Math.max(1, Math.round(source.getWidth() * AppConstants.IMAGE_SCALE));
		int height = Math.max(1, Math.round(source.getHeight() * AppConstants.IMAGE_SCALE));

		Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
		// SRC_IN paints the type colour wherever the source image has alpha, so the shape is kept.
		// TYPE_COLORS is indexed by the type's position in SHIP_TYPES.
		if (AppConstants.ALLOW_DETAILED_ICONS) {
			// The selected icon keeps its own colour so it stands out.
			if (!selected)
				paint.setColorFilter(new PorterDuffColorFilter(TYPE_COLORS[getTypeIndex(type)],
						PorterDuff.Mode.SRC_IN));
			if (noaa)
				paint.setAlpha(NOAA_ALPHA);
		}

		Bitmap icon = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(icon);
		canvas.drawBitmap(source, null, new Rect(0, 0, width, height), paint);
		return icon;
	}

	private static Bitmap loadIcon(String name) {
		InputStream in = null;
		try {
			in = assets.open(ICONS_FOLDER + name);
			return BitmapFactory.decodeStream(in);
		} catch (IOException e) {
			Logger.debug("IMG", "Missing icon " + name);
			// A missing file throws, so every status icon name needs both a plain PNG and a
			// _selected PNG in assets/icons.
			throw new IllegalStateException("Missing icon " + name, e);
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
	}
}
