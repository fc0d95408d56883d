/*
 * Adds no behaviour to RadioGroup; the two-argument constructor is the one layout inflation calls.
 */
package com.cytario.triparoundtheworld;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioGroup;

/**
 * The settings page switch: a row of radio buttons.
 */
public class SegmentedRadioGroup extends RadioGroup {

	public SegmentedRadioGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
