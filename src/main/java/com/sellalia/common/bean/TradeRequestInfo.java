/*
 * Empty marker class with no fields or methods.
 */
package com.sellalia.common.bean;

public class TradeRequestInfo {
}
