/*
 * Callback that receives a chosen time as separate integers plus its text form.
 */
package com.mc.youyuanhui.widget;

public interface TimeSelectListener {			
			 public void showTime(int day, int selected_num, int hour_int, int minute_int,String timeString);
}
