/*
 * Pairs a contact name with a phone number stored as a long. A number that Long.parseLong rejects
 * stays 0, and leading zeros are lost, so "0123" keeps 123.
 */
package com.obmerel.user.bean;

import java.io.Serializable;

public class PhoneInfo implements Serializable{
	 private long number;
	 private String name;
	 
	 public PhoneInfo(String name,String number){
		 this.name=name;
		 try{
			 this.number=Long.parseLong(number);
		 }catch (Exception e) {
			// 号码无法解析时保留0
		}
	 }
	 /**
	  * Leaves name null.
	  */
	 public PhoneInfo(String number){
		 try{
			 this.number=Long.parseLong(number);
		 }catch (Exception e) {
			// 号码无法解析时保留0
		}
	 }
	 public String getName(){
		 return name;
	 }
	 public long getNumber(){
		 return number;
	 }
	
}
