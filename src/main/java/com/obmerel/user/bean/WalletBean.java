/*
 * Holds wallet display data as one process-wide instance reached through getInstance. Every caller
 * reads and writes the same fields, so each screen sees the last values set. All fields start as
 * empty strings except cardtype, which starts as "0". balance and fetchnum pass through
 * Utils.getNumStyleIsString when set, so their getters return that formatted form and not the raw
 * input.
 */
package com.obmerel.user.bean;

import com.obmerel.user.util.Utils;

import java.io.Serializable;

/**
 * 钱包基本信息的Bean
 * 单例模式
 * 
 *
 */
public class WalletBean implements Serializable{
	private String balance;
	private String fetchstate;
	private String fetchflag;
	private String fetchbtnstr;
	private String fetchnum;
	private String fetchtip;
	private String fetcheststr;
	private String param;
	private String fetchresult;
	private String cardtype="0";
	private String yajin="";
	private String danchebalance="";
	private String yajinstate="";
	/**
	 * volatile makes the fully built instance visible to threads that read it outside the lock in
	 * getInstance.
	 */
	private static volatile WalletBean singleton;
	/**
	 * Private so that getInstance is the only way to obtain an instance; it resets every field to
	 * its starting value.
	 */
	private WalletBean() {
		balance = "";
		fetchstate = "";
		fetchflag = "";
		fetchbtnstr = "";
		fetchnum = "";
		fetchtip = "";
		fetcheststr = "";
		param = "";
		fetchresult= "";
		cardtype="0";
		yajin="";
		danchebalance="";
		yajinstate="";
	};
	
	public String getCardtype() {
		return cardtype;
	}

	public void setCardtype(String cardtype) {
		this.cardtype = cardtype;
	}

	public String getYajin() {
		return yajin;
	}

	public void setYajin(String yajin) {
		this.yajin = yajin;
	}

	public String getDanchebalance() {
		return danchebalance;
	}

	public void setDanchebalance(String danchebalance) {
		this.danchebalance = danchebalance;
	}

	public String getYajinstate() {
		return yajinstate;
	}

	public void setYajinstate(String yajinstate) {
		this.yajinstate = yajinstate;
	}

	//外部只用调用此方法来初始化walletbean，此类采用单例模式
	public static WalletBean getInstance(){
		// The unlocked first check avoids taking the lock once the instance exists. The second
		// check inside the lock stops two threads that both saw null from each building their own
		// instance.
		if(singleton==null){
			synchronized (WalletBean.class) {
				if(singleton==null){
					singleton =new WalletBean();
				}
			}
		}
		return singleton;
	}
	
	public String getFetchresult() {
		return fetchresult;
	}

	public void setFetchresult(String fetchresult) {
		this.fetchresult = fetchresult;
	}

	public String getBalance() {
		return balance;
	}

	public void setBalance(String balance) {
		// Stored after formatting by Utils.getNumStyleIsString, so getBalance may not return the
		// exact string passed here.
		this.balance = Utils.getNumStyleIsString(balance);
	}

	public String getFetchstate() {
		return fetchstate;
	}

	public void setFetchstate(String fetchstate) {
		this.fetchstate = fetchstate;
	}

	public String getFetchflag() {
		return fetchflag;
	}

	public void setFetchflag(String fetchflag) {
		this.fetchflag = fetchflag;
	}

	public String getFetchbtnstr() {
		return fetchbtnstr;
	}

	public void setFetchbtnstr(String fetchbtnstr) {
		this.fetchbtnstr = fetchbtnstr;
	}

	public String getFetchnum() {
		return fetchnum;
	}

	public void setFetchnum(String fetchnum) {
		// Formatted the same way as balance before storage.
		this.fetchnum = Utils.getNumStyleIsString(fetchnum);
	}

	public String getFetchtip() {
		return fetchtip;
	}

	public void setFetchtip(String fetchtip) {
		this.fetchtip = fetchtip;
	}

	public String getFetcheststr() {
		return fetcheststr;
	}

	public void setFetcheststr(String fetcheststr) {
		this.fetcheststr = fetcheststr;
	}

	public String getParam() {
		return param;
	}

	public void setParam(String param) {
		this.param = param;
	}

	@Override
	public String toString() {
		// Lists only the first eight fields; cardtype, yajin, danchebalance, yajinstate and
		// fetchresult are left out of the output.
		return "WalletBean [balance=" + balance + ", fetchstate=" + fetchstate
				+ ", fetchflag=" + fetchflag + ", fetchbtnstr=" + fetchbtnstr
				+ ", fetchnum=" + fetchnum + ", fetchtip=" + fetchtip
				+ ", fetcheststr=" + fetcheststr + ", param=" + param + "]";
	}
	
}
