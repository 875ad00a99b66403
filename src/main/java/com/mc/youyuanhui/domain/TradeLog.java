package com.mc.youyuanhui.domain;

/**
 * Read-only trade record holding tid, trade_time, an ischarge flag, an int money amount and a
 * description.
 */
public class TradeLog {
	private int tid;
	private int trade_time;
	private int ischarge;
	private int money;
	private String description;
	
	public int getTid() {
		return tid;
	}
	public int getTrade_time() {
		return trade_time;
	}
	public int getIscharge() {
		return ischarge;
	}
	public int getMoney() {
		return money;
	}
	public String getDescription() {
		return description;
	}
}
