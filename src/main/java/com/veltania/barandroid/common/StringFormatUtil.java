/*
 * Builds styled text in which a substring is shown bold and in a color resolved from a resource
 * ID. The single-string form uses the values set by the four-argument constructor and styles only
 * the first occurrence. The list form does the same for each TextColorModel and joins the results
 * in order.
 */
package com.veltania.barandroid.common;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.CharacterStyle;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;

import com.veltania.barandroid.model.TextColorModel;

import java.util.ArrayList;

public class StringFormatUtil {

	private String wholeStr;
	private String highlightStr;
	private SpannableStringBuilder spBuilder;
	private Context mContext;
	private int start = 0;
	private int end = 0;
	private int color;

	/**
	 * Leaves wholeStr and highlightStr null, so only the list form of fillColor is usable after
	 * this constructor.
	 */
	public StringFormatUtil(Context context) {
		mContext = context;
	}

	public StringFormatUtil(Context context, String wholeStr,
			String highlightStr, int color) {
		mContext = context;
		this.wholeStr = wholeStr;
		this.highlightStr = highlightStr;
		this.color = color;
	}

	public SpannableString fillColor() {
		SpannableString msp = null;
		if (TextUtils.isEmpty(wholeStr) || TextUtils.isEmpty(highlightStr)) {
			return null;
		} else {
			if (!wholeStr.contains(highlightStr)) {
				return null;
			}
			start = wholeStr.indexOf(highlightStr);
			// Example: wholeStr "Qty: 12" with highlightStr "12" gives start 5 and end 7.
			end = start + highlightStr.length();
			spBuilder = new SpannableStringBuilder(wholeStr);
			color = mContext.getResources().getColor(color);
			CharacterStyle charaStyle = new ForegroundColorSpan(color);
			// EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge outside the styled range.
			spBuilder.setSpan(charaStyle, start, end,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			msp = new SpannableString(spBuilder);
			msp.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), start,
					end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return msp;
	}

	public SpannableStringBuilder fillColor(ArrayList<TextColorModel> textList) {
		SpannableStringBuilder spBuilderM = new SpannableStringBuilder("");
		for (TextColorModel strText : textList) {
			String wholeStrC = strText.getWholeStr();
			String highlightStrC = strText.getHighlightStr();
			// One empty or non-matching entry makes the whole call return null, discarding the
			// parts already built. An empty list returns an empty builder.
			if (TextUtils.isEmpty(wholeStrC)
					|| TextUtils.isEmpty(highlightStrC)) {
				return null;
			} else {
				if (!wholeStrC.contains(highlightStrC)) {
					return null;
				}
				int startC = wholeStrC.indexOf(highlightStrC);
				int endC = startC + highlightStrC.length();
				SpannableStringBuilder spBuilderC = new SpannableStringBuilder(
						wholeStrC);
				int colorC = mContext.getResources().getColor(
						strText.getColor());
				CharacterStyle charaStyle = new ForegroundColorSpan(colorC);
				spBuilderC.setSpan(charaStyle, startC, endC,
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				spBuilderC.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), startC,
						endC, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				// The pieces are appended with no separator between them.
				spBuilderM.append(spBuilderC);
			}
		}
		return spBuilderM;
	}
}
