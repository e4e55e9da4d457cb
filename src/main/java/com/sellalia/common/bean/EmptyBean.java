/*
 * Class with no fields or methods, usable as a placeholder type.
 */
package com.sellalia.common.bean;

public class EmptyBean {
}
