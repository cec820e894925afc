/*
 * Declares CommentBean, a class with no fields or methods of its own.
 */
package com.obmerel.user.bean;

public class CommentBean{

}
