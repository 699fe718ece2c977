package com.fenrero.pfclient.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * A utility class for Bitmap operations
 * 
 */
public class BitmapUtil {

	public static final int HORIZONTAL = 0;
	public static final int VERTICAL = 1;

	/**
	 * Loads the Bitmap for the file path scaled to the given boundary
	 * Boundary_type can be either HORIZONTAL or VERTICAL
	 * 
	 * @param src
	 *            file path of the image
	 * @param boundary
	 *            boundary (width or height) to which the image is scaled as per
	 *            boundary_type
	 * @param boundary_type
	 *            can be either HORIZONTAL or VERTICAL
	 * @return Bitmap scaled to the given boundary
	 */
	public static Bitmap loadBitampFromFileScaledToBoundary(String src,
			int boundary, int boundary_type) {
		Bitmap toReturn = null;

		BitmapFactory.Options options_bounds = new BitmapFactory.Options();
		options_bounds.inJustDecodeBounds = true;
		// A bounds-only decode reads the image size without allocating pixels.
		BitmapFactory.decodeFile(src, options_bounds);

		int original_dimension = 0;
		// Any other boundary_type leaves the dimension at 0, and neither scaling branch below
		// runs, so null is returned.
		if (boundary_type == HORIZONTAL)
			original_dimension = options_bounds.outWidth;
		else if (boundary_type == VERTICAL)
			original_dimension = options_bounds.outHeight;

		int sample_factor;

		// Counts down from 10 and stops at the first factor where original_dimension / 2^factor is
		// still at least boundary. If none fits, the loop ends at 1. Example: width 4000, boundary
		// 500 stops at 3, since 4000/8 = 500.
		for (sample_factor = 10; sample_factor > 1; sample_factor--) {
			if (boundary <= (original_dimension / Math.pow(2, sample_factor)))
				break;
		}

		BitmapFactory.Options options_sampled = new BitmapFactory.Options();
		options_sampled.inScaled = true;
		options_sampled.inPreferredConfig = Bitmap.Config.ARGB_8888;
		// The loop value itself, not 2^value, is passed as inSampleSize.
		options_sampled.inSampleSize = sample_factor;

		Bitmap tempBmp = BitmapFactory.decodeFile(src, options_sampled);

		if (tempBmp != null) {
			if (boundary_type == HORIZONTAL) {
				// Exact rescale that keeps the aspect ratio. A 1333x1000 sample scaled to boundary
				// 500 gives height (int)(1000 × 0.375) = 375.
				float scaleFactor = (float) boundary / tempBmp.getWidth();
				int vert_size = (int) (tempBmp.getHeight() * scaleFactor);

				toReturn = Bitmap.createScaledBitmap(tempBmp, boundary,
						vert_size, false);
			} else if (boundary_type == VERTICAL) {
				float scaleFactor = (float) boundary / tempBmp.getHeight();
				int hori_size = (int) (tempBmp.getWidth() * scaleFactor);

				toReturn = Bitmap.createScaledBitmap(tempBmp, hori_size,
						boundary, false);
			}

			if (toReturn != tempBmp)
				tempBmp.recycle();
		}

		// Null when the file cannot be decoded.
		return toReturn;
	}

	public static Bitmap loadBitmapFromFile(String path) {
		BitmapFactory.Options opt = new BitmapFactory.Options ();
		opt.inScaled = true;
		opt.inPreferredConfig = Bitmap.Config.ARGB_8888;

		return BitmapFactory.decodeFile (path, opt);
	}

	public static Bitmap loadBitmapFromResource (Context context, int resourceId) {
		BitmapFactory.Options opt = new BitmapFactory.Options ();
		opt.inScaled = true;
		opt.inPreferredConfig = Bitmap.Config.ARGB_8888;

		return BitmapFactory.decodeResource (context.getResources (), resourceId, opt);
	}

	/**
	 * Only the out* size fields are filled; no bitmap is returned or kept.
	 */
	public static BitmapFactory.Options loadBitmapOptions (Context context, int resourceId) {
		BitmapFactory.Options opt = new BitmapFactory.Options ();
		opt.inJustDecodeBounds = true;
		BitmapFactory.decodeResource (context.getResources (), resourceId, opt);
		return opt;
	}

	public static BitmapFactory.Options loadBitmapOptions (String path) {
		BitmapFactory.Options opt = new BitmapFactory.Options ();
		opt.inJustDecodeBounds = true;
		BitmapFactory.decodeFile (path, opt);
		return opt;
	}
}
