/*
 * BaseInfo plus relatedName and relatedCode strings, both null until set.
 */
package com.sellalia.common.bean;

public class RelatedInfo extends BaseInfo {
    public String relatedName;
    public String relatedCode;
}
