/*
 * Loads typefaces from the app's fonts asset folder and applies them to text views and checkboxes,
 * doing nothing when the view or the font is null.
 */
package com.selsavan.libcommon.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.CheckBox;
import android.widget.TextView;

public class FontHelper {

	/**
	 * Each call creates a new Typeface from the asset file, and nothing is cached here.
	 */
	public static Typeface getFontOmnesATTRegular(Context context) {
		//OmnesATT-Regular.otf
		return Typeface.createFromAsset(context.getAssets(),"fonts/OmnesATT-Regular.otf");
	}
	
	public static Typeface getFontOmnesATTLight(Context context) {
		//OmnesATT-Light.otf
		return Typeface.createFromAsset(context.getAssets(),"fonts/OmnesATT-Light.otf");
	}
	
	public static Typeface getFontOmnesATTMedium(Context context) {
		//OmnesATT-Medium.otf
		return Typeface.createFromAsset(context.getAssets(),"fonts/OmnesATT-Medium.otf");
	}
	public static void setTextviewFont (TextView tv, Typeface font) {
		// The null guard lets callers pass a font that failed to load without an extra check.
		if (tv != null && font != null) {
			tv.setTypeface(font);
		}
	}
	
	public static void setCheckBoxFont (CheckBox cb, Typeface font) {
		if (cb != null && font != null) {
			cb.setTypeface(font);
		}
	}
}
