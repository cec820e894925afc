/*
 * Single-method callback; implementers act when checkCodeFinish is called.
 */
package com.obmerel.user.balance.bike;

/**
 * 安全验证码界面点击确定后走这个回调
 */
public interface CheckCodeCompleteListener {
	void checkCodeFinish();
}
