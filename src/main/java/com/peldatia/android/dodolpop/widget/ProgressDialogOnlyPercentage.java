/*
 * Shows a ProgressDialog whose count label is hidden, so only the percentage stays visible.
 */
package com.peldatia.android.dodolpop.widget;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class ProgressDialogOnlyPercentage extends ProgressDialog{
	public ProgressDialogOnlyPercentage(Context context) {
		super(context);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Hide the "current/max" number label via reflection, leaving only the percentage visible
		try { 
			Method method = TextView.class.getMethod("setVisibility", Integer.TYPE);
			// Scans the parent class's declared fields for one named mProgressNumber, ignoring
			// case, and sets that view to GONE. If the field is missing or access fails, the
			// exception is printed and the dialog keeps its default labels.
			Field[] declaredFields = getClass().getSuperclass().getDeclaredFields();
			for (Field field : declaredFields) {
				if (field.getName().equalsIgnoreCase("mProgressNumber")) { 
					field.setAccessible(true);
					TextView progressNumberView = (TextView) field.get(this);
					method.invoke(progressNumberView , View.GONE);
				}
			}
		} catch (Exception e) { 
			e.printStackTrace(); 
		}
	}
}
