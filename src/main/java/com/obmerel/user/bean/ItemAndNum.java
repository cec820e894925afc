package com.obmerel.user.bean;

/**
 * 
 * 描述：搜索服务时的一条结果：服务项目、服务编号、参考价格
 * 
 */
public class ItemAndNum {
	private String item;
	private String number;
	private String price;
	/** Match score of the search; results are sorted by it, highest first. */
	public int matchv;
	/** True for an item from the service catalogue, false for the text the user typed. */
	public boolean iscase;

	public ItemAndNum(String item, String number, String price, boolean iscase) {
		this.item = item;
		this.number = number;
		this.price = price;
		this.iscase = iscase;
	}

	public String getItem() {
		return item;
	}

	public String getNumber() {
		return number;
	}

	public String getPrice() {
		return price;
	}
}
