/*
 * Collects DNS lookups and socket events in an in-memory queue and appends them as JSON to a file.
 * Callers on any thread use addDnsEvent or addSocketEvent, which copy each event into a PB_ bean,
 * wrap it in a NetRecordBean tagged by type, and queue it. saveToFile drains the queue under the
 * list's lock and puts the snapshot in the shared NetResultBackupBean. It then serializes that
 * bean with JsonUtils and replaces it, so the next save starts empty.
 */
package com.welvilio.agent.android.net.backup;

import android.text.TextUtils;

import com.welvilio.agent.android.util.JsonUtils;
import com.welvilio.net.format.DnsEventData;
import com.welvilio.net.format.SocketEventData;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class NetBackupManager {
	public static boolean enabled = false;
	private NetResultBackupBean resultBackup = new NetResultBackupBean();
	/**
	 * Collections.synchronizedList lets the add methods run on many threads, and saveToFile locks
	 * this same list object while it copies and clears it.
	 */
	private List<NetRecordBean> recordList = Collections.synchronizedList(new ArrayList<NetRecordBean>());

    /**
     * Returns SingletonHolder.INSTANCE, so callers that use this method share one record queue.
     */
    public static NetBackupManager getInstance() {
        return SingletonHolder.INSTANCE;
    }
    
    public final void addDnsEvent(DnsEventData dnsData) {
    	NetRecordBean netRecord = new NetRecordBean();
    	// Type 0 marks a DNS record: only mDnsMsg is set, and mSocketMsg stays null.
    	netRecord.setmType(0); 
    	PB_DnsEventDataBean dnsEvent = new PB_DnsEventDataBean();
    	dnsEvent.setmStartSec(dnsData.getStart_sec());
    	dnsEvent.setmStartUsec(dnsData.getStart_usec());
    	dnsEvent.setmEndSec(dnsData.getEnd_sec());
    	dnsEvent.setmEndUsec(dnsData.getEnd_usec());
    	dnsEvent.setmErrCode(dnsData.getErrCode());
    	String msg = dnsData.getErrMsg();
        // A missing error message is stored as an empty string, so this field is never null in
        // queued records.
        if (msg == null) {
            msg = "";
        }
    	dnsEvent.setmErrMsg(msg);
    	dnsEvent.setmHostname(dnsData.getHostname());
    	int[] ips = dnsData.getIp();
    	// A null or empty address array is not set, so mIp stays null for a lookup that returned
    	// nothing.
    	if(ips != null && ips.length > 0) {
    		dnsEvent.setmIp(ips);
    	}
    	dnsEvent.setmPid(dnsData.getPid());
    	dnsEvent.setmTid(dnsData.getTid());
    	dnsEvent.setmType(dnsData.getType());
    	
    	netRecord.setmDnsMsg(dnsEvent);
    	
    	recordList.add(netRecord);
    }
    
    public final void addSocketEvent(SocketEventData socketData) {
    	NetRecordBean netRecord = new NetRecordBean();
    	// Type 1 marks a socket record, and mDnsMsg stays null.
    	netRecord.setmType(1); 
    	PB_SocketEventDataBean socketEvent = new PB_SocketEventDataBean();
    	socketEvent.setmStartSec(socketData.getStart_sec());
    	socketEvent.setmStartUsec(socketData.getStart_usec());
    	socketEvent.setmEndSec(socketData.getEnd_sec());
    	socketEvent.setmEndUsec(socketData.getEnd_usec());
    	socketEvent.setmErrCode(socketData.getErrCode());
    	socketEvent.setmPid(socketData.getPid());
    	socketEvent.setmTid(socketData.getTid());
    	socketEvent.setmType(socketData.getType());
    	byte[] content = socketData.getContent();
    	// A null payload becomes a zero-length array, so every queued socket record holds an
    	// array.
    	if(content == null)
    	{
    		content = new byte[0];
    	}
    	socketEvent.setmContent(content);
    	socketEvent.setmLocalIP(socketData.getLocalIP());
    	socketEvent.setmLocalPort(socketData.getLocalPort());
    	socketEvent.setmRemoteIp(socketData.getRemoteIP());
    	socketEvent.setmRemotePort(socketData.getRemotePort());
    	socketEvent.setmS(socketData.getSocketId());
    	
    	netRecord.setmSocketMsg(socketEvent);
    	
    	recordList.add(netRecord);
    }
    
    /**
     * Synchronized, so two saves cannot share resultBackup. A null or empty path returns before
     * the queue is touched, and events stay queued for a later call.
     */
    public final synchronized void saveToFile(String path){
    	if(TextUtils.isEmpty(path)) return;
    	
    	NetRecordBean[] records;
    	// Copying and clearing under one lock means an event added by another thread lands either
    	// in this snapshot or in the list for the next save. It is never dropped between the two
    	// steps.
    	synchronized (recordList) {
    		records = recordList.toArray(new NetRecordBean[0]);
    		recordList.clear();
    	}
    	File log = new File(path);
    	FileWriter write = null;
    	try {
    		// 文件事先必须存在
    		if (!log.exists()) {
    			log.createNewFile();
    		}

    		// Append mode: each non-empty save adds another JSON document after what the file
    		// already holds.
    		write = new FileWriter(log, true);
    		// With nothing collected, nothing is written; finally closes the writer and resets the state.
    		if(records.length <= 0) {
    			return;
    		}
    		resultBackup.setmRecords(records);
    		
    		JsonUtils.init();
    		String data = JsonUtils.toJson(resultBackup);
    		write.write(data);
    		write.flush();
    	} catch (Exception e) {
    		e.printStackTrace();
    	} finally {
    		if (write != null) {
    			try {
    				write.close();
    			} catch (IOException ignored) {
    			}
    		}
    		// A fresh bean drops the reference to this call's records, whether or not the write
    		// succeeded.
    		resultBackup = null;
    		resultBackup = new NetResultBackupBean();
    	}
    }
}
