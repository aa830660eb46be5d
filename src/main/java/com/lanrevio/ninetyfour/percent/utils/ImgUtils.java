/*
 * Decodes an image file at a path into a Bitmap, returning the decoder's result as is, including
 * null when decoding fails.
 */
package com.lanrevio.ninetyfour.percent.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class ImgUtils {
	
	private static final String PATH_IMG = "Android/data/%s/cache";
	
	public static Bitmap getBitmap(final String path) {
		Bitmap drawable;
		
		Bitmap bitmap = BitmapFactory.decodeFile(path);
		
		drawable = bitmap;
		
		return drawable;
	}
}
