/*
 * Adds nothing to BaseInfo, so it carries only the inherited fields.
 */
package com.sellalia.common.bean;

public class EmptyInfo extends BaseInfo {
}
