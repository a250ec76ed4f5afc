/*
 * Turns the text codes <E1> to <E14> in a string into inline smiley images by placing ImageSpans
 * over them, and returns the styled text.
 */
package com.ixvilin.application;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;

import java.util.HashMap;
import java.util.Map;

public class EmojiUtil {

	/**
	 * Maps each code to its drawable. Every key ends in '>', so no key is a prefix of another, and
	 * "<E1>" never matches inside "<E10>".
	 */
	static final HashMap<String, Integer> emojiMap = new HashMap<String, Integer>();
	
	static {
		emojiMap.put("<E1>", R.drawable.smiley_1);
		emojiMap.put("<E2>", R.drawable.smiley_2);
		emojiMap.put("<E3>", R.drawable.smiley_3);
		emojiMap.put("<E4>", R.drawable.smiley_4);
		emojiMap.put("<E5>", R.drawable.smiley_5);
		emojiMap.put("<E6>", R.drawable.smiley_6);
		emojiMap.put("<E7>", R.drawable.smiley_7);
		emojiMap.put("<E8>", R.drawable.smiley_8);
		emojiMap.put("<E9>", R.drawable.smiley_9);
		emojiMap.put("<E10>", R.drawable.smiley_10);
		emojiMap.put("<E11>", R.drawable.smiley_11);
		emojiMap.put("<E12>", R.drawable.smiley_12);
		emojiMap.put("<E13>", R.drawable.smiley_13);
		emojiMap.put("<E14>", R.drawable.smiley_14);
		

	}

	public static Spannable getSmiledText(Context context, String text) {
		SpannableStringBuilder builder = new SpannableStringBuilder(text);
		// Checks every key at every position. On a match, i jumps to the last character of the
		// code; for example, in "a<E2>b" the match at 1 covers 1 to 5, i becomes 4, and the loop
		// goes on at 5.
		for (int i = 0; i < builder.length(); i += 1) {
			for (Map.Entry<String, Integer> entry : emojiMap.entrySet()) {
				int length = entry.getKey().length();
				if (i + length <= builder.length()) {
					if (builder.subSequence(i, i + length).toString().equals(entry.getKey())) {
						builder.setSpan(new ImageSpan(context, entry.getValue()), i, i + length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						i += length - 1;
						break;
					}
				}
			}
		}
		// The original characters remain in the text; the spans only draw images over them.
		return builder;
	}

}
