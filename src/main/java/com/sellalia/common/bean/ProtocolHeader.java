/*
 * Header fields with fixed defaults: protocolId 0x65, version 1 and encrypt 0. sequence is cast
 * from 0xFFFF, which stores -1 in the short.
 */
package com.sellalia.common.bean;

public class ProtocolHeader {
    public byte protocolId = 0x65;
    public byte version = 0x01;
    public byte encrypt = 0x00;
    public short flags = 0x00;
    public short sequence = (short) 0xFFFF;
    public byte market;
    public byte stockType;
    public byte sortType;
    public short start;
    public int num;
    public short count;
}
