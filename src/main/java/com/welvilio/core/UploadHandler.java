/*
 * Runs on the uploader's worker looper and drives uploads by message code. When a code 2 arrived
 * within 30000 of uptime, code 4 restores response state; otherwise, when config is needed, it
 * rebases the time bases and posts code 1. Code 1 waits for server config, then sets crash and log
 * upload URLs, starts the periodic code-3 cycle and replays saved last-session records; it posts
 * code 10 to shut down when config never arrives or is not usable. Codes 2 and 3 upload, with code
 * 3 rescheduling itself; code 0 initializes the bootstrap and code 8 clears saved data. All codes
 * share one looper, so a blocking message delays the others.
 */
package com.welvilio.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;

import com.welvilio.agent.android.comm.transfer.SDKResponseBean;
import com.welvilio.agent.android.util.JsonUtils;
import com.welvilio.agent.android.util.StringUtils;
import com.welvilio.config.ConfigManager;
import com.welvilio.crash.CrashDumper;
import com.welvilio.activity.ActivityTracker;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * 数据上报Handler
 */
final class UploadHandler extends Handler {
	/**
	 * Removing pending messages of the same code first keeps at most one queued. When needTrace is
	 * false nothing is uploaded and code 3 is not re-posted, so the periodic cycle stops until
	 * another code 3 is sent.
	 */
	private void scheduleUpload(int uploadType) {
		
		//移除之前队列中的消息
		removeMessages(uploadType);
		
		ConfigManager configManager = agent.core.getConfigManager();
		
		agent.logger.debug("handle upload msg:" + uploadType + ",upload need trace:" + configManager.getDataManager().needTrace());

		if (configManager.getDataManager().needTrace()) {
			int type = 0;
			if (uploadType == 3) {
				type = 3;
			} else if (uploadType == 2) {
				type = 2;
			}
			configManager.upload(type);
			if(uploadType == 3){
				// Example: at a reported app uptime of 12000 the next code 3 comes 5000 later;
				// past 30000 it follows the configured upload interval.
				if (AgentConfig.getAppUptimeMs() > 30000L) {
					sendEmptyMessageDelayed(3, configManager.getUploadInterval());
				} else {
					sendEmptyMessageDelayed(3, 5000L);
				}
			}
		}
	}

	UploadHandler(AgentUploader agent, Looper looper) {
		super(looper);
		this.agent = agent;
	}

	@Override
	public final void handleMessage(Message msg) {
		int what = msg.what;
		// When ActivityTracker asks for a delay, this tick's upload is skipped, but one code 3 is
		// re-posted after the upload interval, which keeps the cycle alive.
		if (what == 3) {
			if(!ActivityTracker.shouldDelayUpload()){
				scheduleUpload(3);
			}else{
				//延迟发送数据
				removeMessages(3);
				sendEmptyMessageDelayed(3, 
						agent.core.getConfigManager().getUploadInterval());
			}
		} else if (what == 1) {
			// waitForConfig can sleep about an hour on this looper; when it returns false, code 10
			// is queued and shuts the bootstrap down after this message finishes.
			boolean newConfig = waitForConfig();
			if (!newConfig) {//wait config
				sendEmptyMessage(10);
			}
			//detect bootstrap disabled
			if (!agent.core.isDisabled()) {
				if (newConfig) {
					// The state, enabled and upload-enabled checks must all pass; otherwise code
					// 10 is queued instead.
					ConfigManager config = agent.core.getConfigManager();
					//upload logfile
					if (config.getState() >= 0
							&& config.isEnabled() && config.isUploadEnabled()) {
						CrashDumper.getInstance();
						String crashUrl = agent.core.getConfigManager().getTransport().getServerConfig().getCrashUploadUrl();
						// An empty URL only logs a warning; it is still passed to both setters.
						if(TextUtils.isEmpty(crashUrl)){
							agent.logger.warn("upload crashlog url is null");
						}
						//设置log文件上传url
						AgentConfig.getInstance().setLogFileUploadUrl(crashUrl);
						//设置crash log文件上传url
						CrashDumper.setUploadUrl(crashUrl);
                        // 延迟5000ms发送数据
                        sendEmptyMessageDelayed(3, 5000L);
                        //上传session信息
                        try {
                            // running is cleared only after a fully accepted replay, so later code
                            // 1 messages skip it.
                            if (agent.running) {
                                uploadLastSession(agent.core.getContext(), "exit_upload");
                            }
                        } catch (Exception e) {
                            agent.logger.error("upload last time exception: ", e);
                        }
					} else {
						sendEmptyMessage(10);
					}
				}
			}

		} else if(what == 2) {
           // The time recorded here lets a code 4 within 30000 treat the server as responsive.
           agent.lastResponseTime = SystemClock.uptimeMillis();
           scheduleUpload(2);

		} else if (what == 0){
			// Code 0 runs bootstrap initialization on this worker thread.
			agent.core.initialize();
		} else if(what == 8) {
			// Dropping queued code 8 messages collapses a burst of clear requests into this one.
			removeMessages(8);
			agent.core.getConfigManager().getDataManager().clearSavedData();
			
	    } else if(what == 10){
			// Code 10 ends the agent; the code 1 branch posts it when config is missing or
			// unusable.
			agent.core.shutdown();
			
        }else if(what == 4) {
        	
            
            //check response state
			if(SystemClock.uptimeMillis() - agent.lastResponseTime
					<= 30000L) {
				//recover response state
				agent.logger.debug("Less than 30000ms, recover response state");
				// Example: a code 2 at uptime 100000 and this code 4 at 125000 differ by 25000, so
				// response states are restored and no config is requested. While lastResponseTime
				// is still 0, any code 4 after 30000 of uptime takes the config branch.
				agent.core.getConfigManager().getTransport()
						.getServerConfig().recoverResponseState();
				agent.core.getConfigManager().getDataManager().getResponseState()
						.recover();
				AgentConfig.logger.info("Less than 30000ms, recover response state");
			} else {
				// When no config send is needed, nothing is posted.
				if(!ConfigManager.needSendConfig(agent.core.getContext())) {
					//not need sendConfig
					agent.logger.debug("Welvilio not need sendConfig,stop");
					AgentConfig.logger.debug("WiseAPM not need sendConfig,stop");
				} else {
				//request config
				agent.logger.debug("CONFIG_MSG_COMMON");
				AgentConfig.logger.info("MSG_CONFIG_COMMON");
				//时间校准
				AgentConfig.getInstance().setBaseUptimeMs(SystemClock.uptimeMillis());
				// Both clocks are rebased at the same instant, just before code 1 starts waiting
				// for the config response.
				AgentConfig.getInstance().setBaseElapsedMs(SystemClock.elapsedRealtime());
				sendEmptyMessage(1);
				}
			}
        }
	}
	
	/**
	 * Shares the uploader's core, logger, running flag and lastResponseTime with the rest of the
	 * handler code.
	 */
	private AgentUploader agent;
	/**
	 * 等待请求服务器配置返回
	 * @return 返回为true时表明服务器返回了config配置在指定时间之内,返回false表示配置没有返回
	 */
	private boolean waitForConfig() {
		// Polls with 10000 ms sleeps until config is received or the core is disabled, and gives
		// up once more than 3600000 ms of elapsed real time have passed. The disabled exit also
		// returns true, while an interrupt or other exception returns false.
		try {
			long time = 0L;
			time = SystemClock.elapsedRealtime();

			while ((!agent.core.isDisabled())
					&& (!agent.core.getConfigService().getRequestState().isConfigReceived())) { // need to
														// wait
				if ((SystemClock.elapsedRealtime() - time) > 1000 * 60 * 60 * 1) // time
																					// out
				{
					return false;
				}
				Thread.sleep(10000); // wait
			}
			return true;
		} catch (Exception ex) {
			agent.logger.error("ConfigThread", ex);
		}
		return false;
	}

    /**
     * Upload the last session data
     */
    private void uploadLastSession(Context context, String fileName) {
        // The existence check uses the absolute path under getFilesDir, while the read uses
        // openFileInput with the same name in that directory.
        String path = context.getFilesDir().getAbsolutePath() + "/" + fileName;
        if(new File(path).exists()){
            FileInputStream stream = null;
            InputStreamReader input = null;
            BufferedReader reader = null;
            try {
                stream = context.openFileInput(fileName);
                input = new InputStreamReader(stream);
                reader = new BufferedReader(input);
                List<String> itemList = new ArrayList<String>();
                String lineStr;
                int count = 0;
                boolean isReUpload = false;
                boolean batchFailed = false;
                // Lines are sent in batches of 50, with the rest sent after the loop: 120 lines go
                // out as 50, 50 and 20.
                while ((lineStr = reader.readLine()) != null) {
                    count++;
                    itemList.add(lineStr);
                    if (count % 50 == 0) {
                        if (itemList.size() > 0) {
                            int code = uploadRecords(itemList);
                            // Response codes 19 and 80 are treated as accepted; the saved file
                            // is deleted only when every batch is accepted.
                            if (code == 19 || code == 80) {
                                // isReUpload records that at least one full batch was accepted; a
                                // single failed batch blocks deletion for the whole file.
                                isReUpload = true;
                            } else {
                                batchFailed = true;
                            }
                            itemList.clear();
                            count = 0;
                        }
                    }
                }
                // Only the remainder batch clears running; an accepted remainder after a failed
                // full batch keeps the file.
                if (itemList.size() > 0) {
                    int code = uploadRecords(itemList);
                    if (code != 19 && code != 80) {
                        batchFailed = true;
                    } else if (!batchFailed) {
                        StringUtils.deleteFile(agent.core.getContext(), "exit_upload");
                        agent.running = false;
                        agent.logger.debug("Upload success , delete the last time upload info! ");
                        itemList.clear();
                    }
                }
                /*
                 * Delete the local file if every batch of 50 records
                 * got response code 19 or 80
                 */
                if (isReUpload && !batchFailed) {
                    // With exactly 100 lines, both batches are accepted here and there is no
                    // remainder, so the file is deleted but running stays true.
                    StringUtils.deleteFile(agent.core.getContext(), "exit_upload");
                }
            } catch (Exception e) {
                // Do nothing
            } finally {
                // Closes the stream, reader wrapper and buffered reader whether reading succeeded
                // or not.
                StringUtils.closeQuietly(stream, input, reader);
            }
        }
    }

    /**
     * Uploads the records and returns the response code, or -1 on failure
     */
    private int uploadRecords(List<String> itemList) {
        // Each line is parsed as a JSON list, converted with the current server address and added
        // to one queue, so all lines of a batch go out in a single send. An empty list, or any
        // throwable including a failed parse, yields -1.
        try {
            if (itemList.size() > 0) {
                String serverAddress = agent.core.getConfigManager().getTransport().getServerConfig()
                        .getServerAddress();
                ConcurrentLinkedQueue dataList = new ConcurrentLinkedQueue();
                for (String line : itemList) {
                    agent.logger.verbose("The last config failed upload info："
                            + line);
                    JsonUtils.getInstance();
                    List infos = (List) JsonUtils.fromJson(line,
                            new ResponseListType(this).getType());

                    dataList.addAll(agent.core.getConfigManager().getDataManager().convert(infos,
                            serverAddress));
                }
                SDKResponseBean response = agent.core.getConfigManager().getTransport()
                        .getSender().send(dataList);
                agent.logger.debug("Last time upload result Response : \n"
                        + StringUtils.toLogString(response.toString()));
                // The code comes from the upload-data part of the response.
                return response.mUploadDataResponse.mResponseCode;
            }
        } catch (Throwable t) {
            agent.logger.error("upload last time Exception: ", t);
        }
        return -1;
    }
}
