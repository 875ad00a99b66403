/*
 * Callback through which CustomDialog factories report the user's choice as one value.
 */
package com.mc.youyuanhui.widget;

public interface DialogListener {			
			 public void showDialog(Object object);   
		}
