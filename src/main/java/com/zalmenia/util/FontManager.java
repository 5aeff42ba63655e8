package com.zalmenia.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.minovel.thermotouch.R;

import java.util.HashMap;

/**
 * Applies the asset fonts to views. Typefaces are loaded once per path.
 */
public class FontManager {
	private static final String TITLE_FONT = "fonts/Montserrat-Bold.otf";
	private static final String TEXT_FONT = "fonts/KOZGOPRO-BOLD.OTF";
	private static final HashMap<String, Typeface> fonts = new HashMap<String, Typeface>();

	private static Typeface getFont(Context context, String path) {
		Typeface typeface = fonts.get(path);
		if (typeface == null) {
			typeface = Typeface.createFromAsset(context.getAssets(), path);
			fonts.put(path, typeface);
		}
		return typeface;
	}

	/** Sets the font on every TextView under root. */
	public static void changeFonts(ViewGroup root, Activity act, String path) {
		Typeface typeface = getFont(act, path);
		for (int i = 0; i < root.getChildCount(); i++) {
			View v = root.getChildAt(i);
			if (v instanceof TextView) {
				((TextView) v).setTypeface(typeface);
			} else if (v instanceof ViewGroup) {
				changeFonts((ViewGroup) v, act, path);
			}
		}
	}

	/** Sets the title font on the title text under root only. */
	public static void changeTitleFontType(View root, Activity act) {
		((TextView) root.findViewById(R.id.title_text)).setTypeface(getFont(act, TITLE_FONT));
	}

	/** Font of the temperature and status text. */
	public static Typeface getTextFontType(Context context) {
		return getFont(context, TEXT_FONT);
	}
}
