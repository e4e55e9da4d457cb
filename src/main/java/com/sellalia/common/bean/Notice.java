/*
 * Persistent record built on LitePal's DataSupport base class. It holds a code, data text, a name,
 * two doubles (noterday and yesterday) and the ints cq, dq, tp, xg and xq. Every getter returns
 * its field directly and every setter assigns without checks, so nulls and any numbers pass
 * through unchanged.
 */
package com.sellalia.common.bean;

import org.litepal.crud.DataSupport;

public class Notice extends DataSupport{
    /**
     * Code, Data and Name are capitalised field names, reached only through getCode, getData and
     * getName and their setters.
     */
    private String Code;
    private int cq;
    private String Data;
    private int dq;
    private String Name;
    private double noterday;
    private int tp;
    private int xg;
    private int xq;
    private double yesterday;

    /**
     * Explicit no-argument constructor that leaves the strings null and the numbers zero.
     */
    public Notice() {
    }

    public String getCode() {
        return this.Code;
    }

    public int getCq() {
        return this.cq;
    }

    public String getData() {
        return this.Data;
    }

    public int getDq() {
        return this.dq;
    }

    public String getName() {
        return this.Name;
    }

    public double getNoterday() {
        return this.noterday;
    }

    public int getTp() {
        return this.tp;
    }

    public int getXg() {
        return this.xg;
    }

    public int getXq() {
        return this.xq;
    }

    public double getYesterday() {
        return this.yesterday;
    }

    public void setCode(String str) {
        this.Code = str;
    }

    public void setCq(int i) {
        this.cq = i;
    }

    public void setData(String str) {
        this.Data = str;
    }

    public void setDq(int i) {
        this.dq = i;
    }

    public void setName(String str) {
        this.Name = str;
    }

    public void setNoterday(double d) {
        this.noterday = d;
    }

    public void setTp(int i) {
        this.tp = i;
    }

    public void setXg(int i) {
        this.xg = i;
    }

    public void setXq(int i) {
        this.xq = i;
    }

    public void setYesterday(double d) {
        this.yesterday = d;
    }
}
