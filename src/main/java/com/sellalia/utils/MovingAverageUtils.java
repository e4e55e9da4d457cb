package com.sellalia.utils;

import com.sellalia.common.bean.FlagValue;
import com.sellalia.common.bean.KLineBar;

import java.util.ArrayList;
import java.util.List;

/**
 * 指标计算
 */
public final class MovingAverageUtils {

	/**计算移动平均线
	 * @param bars K线数据
	 * @param days 均线天数
	 * @param start 起始位置
	 * @param count 计算个数
	 * @return 移动平均线(maList)
	 */
	public static List<FlagValue> calcMaPoints(List<KLineBar> bars,int days,int start, int count) {
		
		List<FlagValue> maList= new ArrayList<FlagValue>();
		FlagValue value;
		
		if(bars==null){
			return maList;
		}
		
		//计算均线
		for (int i = start; i < start+count && i < bars.size(); i++) {
			value = new FlagValue();
			// Before a full window exists the partial sum is still divided by days, so early
			// values run low and are flagged false. Example: with 5 days, i=1 and closes 10 and 20
			// gives 30/5=6.
			if(i<days-1){
				int maSum = 0;
				for(int j=0;j<=i;j++){
					maSum += bars.get(j).closePrice;
				}
				// Integer division drops the fraction.
				value.value = maSum/days;
				value.flag = false;
			}else{
				int maSum = 0;
				for(int j=i-(days-1);j<=i;j++){
					maSum += bars.get(j).closePrice;
				}
				// Full window of days closes ending at i; flag true marks a complete average.
				value.value = maSum/days;
				value.flag = true;
			}
			
			maList.add(value);
		}
		LogUtil.logWarn("MAList size:"+maList.size());
		
		return maList;
	}
	
	
	 /**计算EMA
	 * @param out out[0....n-1]:原数组，结果写回
	 * @param n
	 * @param dayCount 天数
	 */
	public static void calcEma(float out[], int n, int dayCount){
	    float ema = 0;
	    int i;
	    for (i=0;i<n;i++){
	        // The smoothing factor is 2/(N+1); the first element seeds the average unchanged.
	        if (i>0)
	            ema=ema*(dayCount-1)/(float)(dayCount+1)+out[i]*2.0f/(float)(dayCount+1);
	        else
	            ema=out[i];
	        out[i]=ema;
	    }
	}

	 
	/**计算EMA，输入值按10000缩小
	 * @param out out[0....n-1]:原数组，结果写回
	 * @param n
	 * @param dayCount 天数
	 */
	public static void calcScaledEma(float out[], int n, int dayCount){
	    float ema = 0;
	    int i;
	    for (i=0;i<n;i++){
	        if (i>0)
	            ema=out[i]*2.0f/(10000.0f*(float)(dayCount+1))+ema*(dayCount-1)/(float)(dayCount+1);
	        else
	            ema=out[i]/10000.0f;
	        out[i]=ema;
	    }
	    System.out.print("------------------------------");
	}
	
	/** 计算SMA
	 * @param out out[0....n-1]:原数组，结果写回
	 * @param n
	 * @param sn
	 * @param sm
	 */
	public static void calcSmoothedLongs(long out[], int n, int sn, int sm){
		//SMA(CLOSE_OF_DAY,3,1)
		int i;
		long sma;
		// Requires sm < sn, otherwise the array is left untouched; n must be at least 1 because
		// out[0] is read.
		if (sm>=sn)
			return;
		sma =  out[0];
		for (i=1;i<n;i++)
		{
			
		   // Weighted step (sn-sm)/sn old plus sm/sn new; adding sn/2 rounds to nearest instead of
		   // truncating. Example: sn=3, sm=1, previous 10, new 13 gives (20+13+1)/3=11.
		   sma=((sn-sm)*sma+sm*out[i]+sn/2)/sn;
		   
		   out[i]=sma;
		}
	}
}
