/*
 * Builds spannable strings that colour one or several character ranges in a fixed red-pink. It
 * also pulls the first double-quoted value after "src" out of an HTML image tag. Both helpers are
 * static and need no instance.
 */
package com.welnolor.shark.util;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;

public class TextUtil {
	private static final String TAG = TextUtil.class.getSimpleName();
	/**
	 * One span object is shared by every call of the single-range overload; the array overload
	 * creates a fresh span for each range instead.
	 */
	private static ForegroundColorSpan highlightSpan = new ForegroundColorSpan(Color.rgb(255, 64, 96));
	
	private ForegroundColorSpan redSpan = new ForegroundColorSpan(Color.RED);
	private ForegroundColorSpan whiteSpan = new ForegroundColorSpan(Color.WHITE);
	private ForegroundColorSpan blueSpan = new ForegroundColorSpan(Color.BLUE);
	private ForegroundColorSpan greenSpan = new ForegroundColorSpan(Color.GREEN);
	private ForegroundColorSpan yellowSpan = new ForegroundColorSpan(Color.YELLOW);

	private Context mContext;

	public void init(Context context) {
		this.mContext = context;

		
	}

	/**
	 * Generate single highlight string, start <= text < end
	 * @param targetStr
	 * @param start
	 * @param end
	 * @return
	 */
	public static SpannableStringBuilder generateHighlightText(String targetStr, int start, int end) {
			SpannableStringBuilder builder = new SpannableStringBuilder(targetStr);
			// Start is inclusive and end exclusive. EXCLUSIVE_EXCLUSIVE keeps text later inserted
			// at either edge uncoloured, and out-of-range indices make setSpan throw.
			builder.setSpan(highlightSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			return builder;
		}
	
		/**
		 * Highlight every [start, end) pair in splitIds,
		 * e.g. {0, 1, 3, 5} highlights the ranges 0-1 and 3-5
		 * 
		 * @param targetStr
		 * @param splitIds
		 * @return
		 */
	public static SpannableStringBuilder generateHighlightText(String targetStr, int[] splitIds) {
			SpannableStringBuilder builder = new SpannableStringBuilder(targetStr);
			// With an odd count the error is logged and the text comes back with no highlight at
			// all.
			if (splitIds.length % 2 != 0) {
				Log.e(TAG, "参数错误！传入数组参数错误！");
			} else {
				int start, end;
				for (int i = 0; i < splitIds.length; i++) {
					start = splitIds[i];
					// The pre-increment reads the pair's end, and the loop's own i++ then moves to
					// the next pair's start, so i steps by two per range.
					end = splitIds[++i];
	
					builder.setSpan(new ForegroundColorSpan(Color.rgb(255, 64, 96)), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
			}
	
			return builder;
		}
		
	
	public static String extractImgUriFromHTMLTag(String originImageStr) {
	    int srcIdx = originImageStr.indexOf("src");

	    if (srcIdx ==  -1) {
	        Log.e(TAG, String.format("extractImgUriFromHTMLTag with uri : <%s> ERROR!", originImageStr));
	        return "";
	    }

	    // Searching from srcIdx + 1 skips past "src" to its first double quote. For <img
	    // src="a.png"> the two quotes enclose a.png, and only the text between the first two
	    // double quotes after "src" is returned.
	    int firstDoubleQuotationMarksIdx = originImageStr.indexOf("\"", (srcIdx + 1));
	    if (firstDoubleQuotationMarksIdx ==  -1) {
	        Log.e(TAG, String.format("extractImgUriFromHTMLTag with uri : <%s> ERROR!", originImageStr));
	        return "";
	    }

	    int secondDoubleQuotationMarksIdx = originImageStr.indexOf("\"", (firstDoubleQuotationMarksIdx + 1));
	    if (secondDoubleQuotationMarksIdx ==  -1) {
	        Log.e(TAG, String.format("extractImgUriFromHTMLTag with uri : <%s> ERROR!", originImageStr));
	        return "";
	    }

	    Log.d(TAG, "srcIdx:" + srcIdx + " firstDoubleQuotationMarksIdx:" + firstDoubleQuotationMarksIdx + " secondDoubleQuotationMarksIdx:" + secondDoubleQuotationMarksIdx);

	    return originImageStr.substring(firstDoubleQuotationMarksIdx + 1, secondDoubleQuotationMarksIdx);
	}
	
}
