/*
 * Collects notice data pushed in by callers, stores it as Notice rows through LitePal, and turns
 * the stored rows into lists of ToggleItem headers and lines for display. Expiry input
 * (setSecurityList) and other notice input (addImportantNotices) are only marked dirty. The
 * NoticePollingThread started by startPolling writes that input to the database, and each save
 * replaces only its own part of the table, split on the xq column. buildNoticeList reads the table
 * alone. buildMyNoticeList also pairs it with the position, price, rights and holding lists, so
 * those setters must run before it for the account view to be complete. Both builders fill and
 * return the same shared items list, which the next build clears.
 */
package app.notice;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.text.TextUtils;

import com.central.zyqqb.R;
import com.sellalia.common.bean.Notice;
import com.sellalia.common.bean.ChedanItem;
import com.sellalia.common.bean.OptionInfo;
import com.sellalia.common.bean.OrderInfo;
import com.sellalia.common.bean.PositionInfo;
import com.sellalia.common.bean.StockData;
import com.sellalia.common.bean.StockItem;
import com.sellalia.common.bean.ToggleItem;
import com.sellalia.utils.DateUtils;
import com.sellalia.utils.LogUtil;

import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.litepal.crud.DataSupport;
import org.litepal.tablemanager.Connector;

/**
 * getInstance keeps one shared instance in a static field. Its fields are read and written both by
 * callers and by the polling thread.
 */
public class NoticeManager  {

	/**
	 * Account positions, matched by code against stored notices in buildMyNoticeList; each
	 * position's market value is passed on to addNoticeItem.
	 */
	private List<PositionInfo> marketList = new ArrayList<PositionInfo>();
	/**
	 * Result list returned by both builders. It is the same object every time, so a caller holding
	 * an earlier result sees it cleared and refilled by the next build.
	 */
	private ArrayList<ToggleItem> items = new ArrayList<ToggleItem>();
	/**
	 * Strong reference used by buildMyNoticeList for its own resource lookups. buildNoticeList and
	 * addNoticeItem go through contextRef instead and stop once that reference has been cleared.
	 */
	private Context context = null;
	/**
	 * Per-section counter, reset before each section and checked afterwards to drop that section's
	 * header when nothing was added.
	 */
	private int count = 0;
	private WeakReference<Context> contextRef = null;
	/**
	 * Pending expiry input, replaced by a copy in setSecurityList and read by the polling thread.
	 */
	private List<StockItem> securityList = new ArrayList<StockItem>();
	/**
	 * Pending input for saveImportantNotices. Every access in this class locks on this list, and
	 * the polling thread clears it after saving.
	 */
	private List<StockData> importantList = new ArrayList<StockData>();
	/**
	 * Option quotes. Expiry lines in buildMyNoticeList need it to be non-empty, and kind 5 in
	 * addNoticeItem reads strike price and type from it.
	 */
	private List<OptionInfo> priceList = new ArrayList<OptionInfo>();
	private List<OrderInfo> holdingList;
	/**
	 * Rights entries; one produces a line only when its code matches a notice and its date string
	 * equals today's string.
	 */
	private List<ChedanItem> rightsList = new ArrayList<ChedanItem>();
	/**
	 * Set when new expiry input waits. Both dirty flags are volatile so the polling thread sees
	 * writes made on other threads.
	 */
	private volatile boolean securityDirty = false;
	private volatile boolean importantDirty = false;
	private Handler handler;
	/**
	 * Loop condition of the polling thread, cleared by both stopPolling and stopWorker.
	 */
	private volatile boolean running = true;
	/**
	 * Set by stopPolling and never cleared here. Once true, a polling thread that ends posts
	 * message 1000 to the handler if one is set.
	 */
	private volatile boolean stopRequested = false;
	/**
	 * Refreshed from DateUtils.today() at the start of each save and build, then compared as a
	 * string against stored dates.
	 */
	private String today;
	private static final String TAG = "b";

	private static NoticeManager instance;

	private NoticeManager(Context context) {
		this.context =  context;
		contextRef = new WeakReference<Context>(context);
		holdingList = new ArrayList<OrderInfo>();
	}

	/**
	 * 初始化数据库
	 */
	public void initDatabase(){
		Connector.getDatabase();
	}
	
	/**
	 * Copies the entries into the existing list rather than keeping the caller's list, so later
	 * changes by the caller are not seen. A null argument throws NullPointerException from addAll;
	 * the three setters below work the same way.
	 */
	public void setHoldingList(List<OrderInfo> holdingList) {
		this.holdingList.clear();
		this.holdingList.addAll(holdingList);
	}

	public void setRightsList(List<ChedanItem> chedanList){
		rightsList.clear();
		rightsList.addAll(chedanList);
	}

	public void setMarketList(List<PositionInfo> result) {
		marketList.clear();
		marketList.addAll(result);
	}

	public void setPriceList(List<OptionInfo> priceList2) {
		priceList.clear();
		priceList.addAll(priceList2);
	}

	/**
	 * Creates the instance lazily with the first context passed in. Later calls return that
	 * instance and ignore their argument.
	 */
	public static NoticeManager getInstance(Context context) {
		if (instance == null) {
			instance = new NoticeManager(context);
		}
		return instance;
	}

	/**
	 * Replaces the rows whose xq is not 1 with one row per non-null entry, copying name, code, xg,
	 * dq, cq, suspendFlag as tp, and date as text. The delete runs before the empty check, so a
	 * null or empty list leaves only the xq = 1 rows. An exception from any save ends the loop
	 * with a log line and keeps the rows saved so far. importantDirty is cleared either way.
	 */
	public void saveImportantNotices(List<StockData> importantStocks) {

		//这里只保留Xq=1的数据
		DataSupport.deleteAll(Notice.class,"xq != ?","1");
		
		if(importantStocks==null||importantStocks.size()==0){
			importantDirty = false;
			return;
		}
		
		LogUtil.logWarnWithTag(TAG, "重要通告29返回数据长度===============>"+importantStocks.size());
		
		LogUtil.logWarn("deleteAll-------------->删除不是26的数据"+DataSupport.count(Notice.class));
		
			if (importantStocks.size() > 0) {
				try {
					
					for (StockData stock : importantStocks) {
						if(stock!=null){
							Notice note = new Notice();
							note.setName(stock.name);
							note.setCode(stock.code);
							note.setXg(stock.xg);
							note.setTp(stock.suspendFlag);
							note.setDq(stock.dq);
							note.setCq(stock.cq);
							note.setData(stock.date + "");
							note.save();
						}
					}
				} catch (Exception e) {
					LogUtil.logVerboseWithTag(TAG, "savaNotice: " + e.getLocalizedMessage());
				}
			}
			importantDirty = false;
		
		LogUtil.logWarn("数据库存储的数据-------------->"+DataSupport.count(Notice.class));
		
	}

	/**
	 * Replaces the xq = 1 rows with one row per non-null entry carrying name, code, noterday,
	 * yesterday and xq = 1. As in saveImportantNotices, the delete comes first, so a null or empty
	 * list just empties this part of the table.
	 */
	public void saveExpiryNotices(List<StockItem> securityList) {

		//先删除数据库内xq=1的数据(26的数据--到期数据)
		DataSupport.deleteAll(Notice.class, "xq = ?","1");
		
		if(securityList==null||securityList.size()==0){
			securityDirty = false;
			return;
		}
		
			today = DateUtils.today();

			if (securityList == null) {
				return;
			}

			LogUtil.logWarn("deleteAll-------------->删除26的数据"+DataSupport.count(Notice.class));
			
			if (securityList.size() > 0) {
				// Any exception, including one from a null dates list in the loop below, ends the
				// loop with a log line and keeps earlier rows; securityDirty is still cleared
				// afterwards.
				try {
					
					String todayYearMonth = today.substring(0, 6); // 去掉日，后两位
					
					for (StockItem stock : securityList) {
						if(stock!=null){
							Notice note = new Notice();
							note.setName(stock.name);
							note.setCode(stock.code);
							note.setNoterday(stock.noterday);
							note.setYesterday(stock.yesterday);
							// Data becomes the first entry of dates whose decimal text contains
							// the first six characters of today's string. If no entry matches,
							// setData is never called, and buildNoticeList later skips the row
							// because its data is empty.
							for (Integer maturityDate : stock.dates) {
								if((maturityDate+"").contains(todayYearMonth)){
									note.setData(maturityDate+"");
									break;
								}
							}
							note.setXq(1);
							note.save();
						}
					}
				} catch (Exception e) {
					LogUtil.logVerboseWithTag(TAG, "savaXq: " + e.getLocalizedMessage());
				}
			}
			securityDirty = false;
		
	}

	/**
	 * Builds four sections from the stored rows in a fixed order: tp = 1, cq = 1, xq = 1 rows
	 * within the day window, and xg = 1. Each section adds its header first and removes it again
	 * when its counter stays zero, so only non-empty sections appear. A line's flag is true when
	 * the name contains 购; the xg section also requires non-empty data. If the weak context is
	 * gone, the cleared shared list is returned.
	 */
	public ArrayList<ToggleItem> buildNoticeList() {

		today = DateUtils.today();

		items.clear();
		Context context = contextRef.get();

		if (context == null) {
			return items;
		}

		/* 停牌提醒 */
		List<Notice> tpList = DataSupport.where("tp = ? ",1+"").find(Notice.class);
		count = 0;

		//停牌提醒("tp",1)
		ToggleItem header= new ToggleItem(true, "停牌提醒:",true);
		items.add(header);
		//遍历数据
		for (Notice notice : tpList) {
			String item = String.format(context.getResources().getString(R.string.sqlite_all_tp), notice.getName());
			items.add(new ToggleItem(false, item, notice.getName().indexOf("购") != -1));
			count ++;
		}
		if(count == 0){
			items.remove(header);
		}

		/* 除权调整 */
		List<Notice> cqList = DataSupport.where("cq = ? ",1+"").find(Notice.class);
		count = 0;

		//除权调整("cq",1)
		ToggleItem headerCq= new ToggleItem(true, "除权调整:",true);
		items.add(headerCq);
		//遍历数据
		for (Notice notice : cqList) {
			String item = String.format(context.getResources().getString(R.string.sqlite_all_cq), notice.getName(),
					notice.getData());
			items.add(new ToggleItem(false, item, notice.getName().indexOf("购") != -1));
			count ++;
		}
		if(count == 0){
			items.remove(headerCq);
		}

		/* 到期提醒 */
		List<Notice> dqList = DataSupport.where("xq = ? ",1+"").find(Notice.class);
		count = 0;

		//到期提醒("xq" ,1)
		ToggleItem headerDq= new ToggleItem(true, "到期提醒:",true);
		items.add(headerDq);
		//遍历数据
		for (Notice notice : dqList) {

			if(!TextUtils.isEmpty(notice.getData())){

				// A row is kept only when DateUtils.daysBetween(data, today) is between 0 and 5
				// inclusive. daysBetween is called twice with the same arguments.
				if(DateUtils.daysBetween(notice.getData(), today)<=5 && DateUtils.daysBetween(notice.getData(), today)>=0){
					// First format argument: the trimmed name, the code in parentheses, and
					// characters four and five of today's string.
					String amount = notice.getName().trim()+"("+notice.getCode()+")"+ today.substring(4, 6);

					String item = String.format(context.getResources().getString(R.string.sqlite_all_dq), amount, notice.getData());
					items.add(new ToggleItem(false, item.trim(), notice.getName().indexOf("购") != -1));
					count ++;
				}
			}
		}
		if(count == 0){
			items.remove(headerDq);
		}

		/* 新挂合约 */
		List<Notice> xgList = DataSupport.where("xg = ? ",1+"").find(Notice.class);
		count = 0;

		//新挂合约("xg",1)
		ToggleItem headerXg= new ToggleItem(true, "新挂合约:",true);
		items.add(headerXg);
		//遍历数据
		for (Notice notice : xgList) {
			// Only NumberFormatException and missing-resource errors are caught, so a failing row
			// is printed and skipped while the section goes on.
			try {
				String item = String.format(context.getResources().getString(R.string.sqlite_all_xg), notice.getName());
				items.add(new ToggleItem(false, item,!TextUtils.isEmpty(notice.getData())&&notice.getName().indexOf("购")!=-1));
				count ++;
			} catch (NumberFormatException e) {
				e.printStackTrace();
			} catch (Resources.NotFoundException e) {
				e.printStackTrace();
			}
		}
		if(count == 0){
			items.remove(headerXg);
		}

		return items;
	}

	/**
	 * Starts a new polling thread on each call. running is set first so that the new thread's loop
	 * is entered.
	 */
	public void startPolling() {
		running = true;
		NoticePollingThread thread = new NoticePollingThread();
		thread.start();
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	/**
	 * A logged-out user gets a fixed header and a 无数据 line. Otherwise each position, rights entry
	 * or holding is paired with notices of the same code, and addNoticeItem writes the line for a
	 * kind number: 1 for tp = 1, 2 and 3 for cq = 1, 5 for xq rows within the day window, 4 for
	 * rights dated today. A notice appears once for every position sharing its code. A null
	 * isLogin throws NullPointerException when unboxed.
	 */
	public ArrayList<ToggleItem> buildMyNoticeList(Boolean isLogin) {

		today = DateUtils.today();

		items.clear();
		//未登录状态
		if(!isLogin){
			ToggleItem headerNo= new ToggleItem(true, "未登录期权账号",true);
			items.add(headerNo);
			items.add(new ToggleItem(false,"无数据",true));
		}else{

			//读取数据库
			List<Notice> noticeList = DataSupport.findAll(Notice.class);
			count = 0;

			//停牌期权("tp",1)
			ToggleItem headerStop= new ToggleItem(true, "停牌期权:",true);
			items.add(headerStop);

			//遍历数据
			for (PositionInfo positionInfo : marketList) {
				LogUtil.logVerboseWithTag(TAG, "queryMyQq: market = " + positionInfo.market);

				for (Notice notice : noticeList) {
					if (TextUtils.equals(notice.getCode(), positionInfo.code) &&
							notice.getTp() == 1){
						addNoticeItem(positionInfo.market, notice, 1);
						count++;
					}
				}
			}
			if(count == 0){
				items.remove(headerStop);
			}

			//除权调整("cq"=1)
			count = 0;
			ToggleItem header= new ToggleItem(true, "除权调整:",true);
			items.add(header);

			//遍历数据
			for (PositionInfo positionInfo : marketList) {
				for (Notice notice : noticeList) {
					if (TextUtils.equals(notice.getCode(), positionInfo.code) &&
							notice.getCq() == 1){
						addNoticeItem(positionInfo.market, notice, 2);
						count++;
					}
				}
			}
			if(count == 0){
				items.remove(header);
			}

			//备兑补足提醒
			count = 0;
			ToggleItem headerBuZu= new ToggleItem(true, "备兑补足提醒:",true);
			items.add(headerBuZu);
			//遍历数据
			for (PositionInfo positionInfo : marketList) {
				// Same pairing as the cq section above, but kind 3 words the line by market and by
				// whether the data equals today.
				for (Notice notice : noticeList) {
					if (TextUtils.equals(notice.getCode(), positionInfo.code) &&
							notice.getCq() == 1){
						addNoticeItem(positionInfo.market, notice, 3);
						count++;
					}
				}
			}
			if(count == 0){
				items.remove(headerBuZu);
			}

			//到期提醒("xq" ,1)
			count = 0;
			header= new ToggleItem(true, "到期提醒:",true);
			items.add(header);
			List<Notice> xqList = DataSupport.where("xq = ? ",1+"").find(Notice.class);
			//遍历数据
			for (PositionInfo positionInfo : marketList) {
				for (Notice notice : xqList) {
					// priceList must be non-empty here because kind 5 in addNoticeItem returns
					// without adding a line when it is empty.
					if (TextUtils.equals(notice.getCode(), positionInfo.code) &&
							!TextUtils.isEmpty(notice.getData()) && priceList.size() > 0 &&
							DateUtils.daysBetween(notice.getData(), today)<=5 &&
							DateUtils.daysBetween(notice.getData(), today)>=0){
						addNoticeItem(positionInfo.market, notice, 5);
						count++;
					}
				}
			}
			// Footnote placed after the expiry lines. It is removed together with the header when
			// no expiry line was added.
			ToggleItem item = new ToggleItem(false,"*实值合约是以合约标的昨收价计算所得.仅供参考", false);

			items.add(item);

			if(count == 0){
				items.remove(header);
				items.remove(item);
			}

			//行权提醒
			count = 0;
			ToggleItem headerDqXq= new ToggleItem(true, "行权提醒:",true);
			items.add(headerDqXq);
			//遍历数据
			for (ChedanItem item2 : rightsList) {
				for (Notice notice : noticeList) {
					if (TextUtils.equals(notice.getCode(), item2.code) &&
							today.equals(item2.date)){
						addNoticeItem(item2.market, notice, 4);
						count++;
					}
				}
			}
			if(count == 0){
				items.remove(headerDqXq);
			}

			//组合策略
			count = 0;
			ToggleItem headerXq= new ToggleItem(true, "组合策略到期自动解除追加保证金提醒:",true);
			items.add(headerXq);
			//遍历数据
			for (OrderInfo orderInfo : holdingList) {
				// These four strategy codes warn when DateUtils.daysBeforeToday gives 2 to 5. At
				// exactly 2 the date slot reads 今; otherwise it shows the yyyyMMdd date two days
				// before expiry from twoDaysBefore.
				if(TextUtils.equals("CNSJC", orderInfo.strategyCode) ||
						TextUtils.equals("CXSJC", orderInfo.strategyCode) ||
						TextUtils.equals("PNSJC", orderInfo.strategyCode) ||
						TextUtils.equals("PXSJC", orderInfo.strategyCode)){

					int days = DateUtils.daysBeforeToday(orderInfo.expireDate +"");
					if(days >=2 && days<=5){
						String item2;
						if(days != 2){
							item2 = String.format(context.getResources().getString(R.string.sqlite_my_hbxq),
									orderInfo.name, orderInfo.code,
									orderInfo.amount, twoDaysBefore(orderInfo.expireDate));
						}else{
							item2 = String.format(context.getResources().getString(R.string.sqlite_my_hbxq),
									orderInfo.name, orderInfo.code,
									orderInfo.amount, "今");
						}
						item = new ToggleItem(false, item2,true);
						items.add(item);
						count++;
					}
				}else if(TextUtils.equals("KS", orderInfo.strategyCode)||
						TextUtils.equals("KKS", orderInfo.strategyCode)){

					// KS and KKS use a 0 to 3 window instead, and show the expiry date itself, or
					// 今 at 0.
					int days = DateUtils.daysBeforeToday(orderInfo.expireDate +"");
					if(days >=0 && days<=3){
						String item2;
						if(days != 0){
							item2 = String.format(context.getResources().getString(R.string.sqlite_my_hbxq1),
									orderInfo.name, orderInfo.code,
									orderInfo.amount, orderInfo.expireDate+"");
						}else{
							item2 = String.format(context.getResources().getString(R.string.sqlite_my_hbxq1),
									orderInfo.name, orderInfo.code,
									orderInfo.amount, "今");
						}
						item = new ToggleItem(false, item2,true);
						items.add(item);
						count++;
					}
				}
			}
			if(count == 0){
				items.remove(headerXq);
			}

			// Reached only when every section removed its header, which leaves the logged-in view
			// with a single placeholder line.
			if(items.size() == 0){
				items.add(new ToggleItem(false,"无相关数据",true));
			}
		}

		return items;
	}

	/**
	 * Ends the polling loop and marks the stop as requested, so the thread notifies the handler
	 * after its last pass.
	 */
	public void stopPolling() {
		running = false;
		stopRequested = true;
	}

	/**
	 * Formats one line for the given kind and appends it to items, with a flag that is true when
	 * the name contains 购. Kind 0, unlisted kinds, a failed kind 3 date parse, and kind 5 with an
	 * option type other than 0 or 1 all append a line with empty text. A cleared weak context, and
	 * kind 5 with no prices, append nothing.
	 */
	private void addNoticeItem( int market, Notice notice,int kind) {
		today = DateUtils.today();

		Context context = contextRef.get();
		if (context == null) {
			return;
		}
		String item = "";

		switch (kind) {

			case 0:
				break;
			case 1:
				item = String.format(context.getResources().getString(R.string.sqlite_my_tp), notice.getName());
				break;
			case 2:
				item = String.format(context.getResources().getString(R.string.sqlite_my_cqtz), notice.getName(),
						notice.getData());
				break;
			case 3:
				// Market 19 parses data as yyyyMMdd and prints it in 年月日 form; a parse failure is
				// caught and leaves the text empty. Other markets compare data with
				// DateUtils.today(): equal text selects sqlite_my_bdbz, otherwise sqlite_my_cqbd
				// is used with the date.
				if(market == 19){
					//深圳期权
					try {
						Date date = parseDate(notice.getData());
						String formattedDate = formatDate(date);
						item = String.format(context.getResources().getString(R.string.sqlite_my_cqbd_shenzhen), notice.getName(),
								formattedDate);

					}catch (Exception e) {
						e.printStackTrace();
					}
				}else {
					if(!DateUtils.today().equals(notice.getData())) {
						item = String.format(context.getResources().getString(R.string.sqlite_my_cqbd), notice.getName(),
								notice.getData());
					}else {
						item = String.format(context.getResources().getString(R.string.sqlite_my_bdbz), notice.getName());
					}
				}

				break;
			case 4:
				item = String.format(context.getResources().getString(R.string.sqlite_my_xq), notice.getName());
				break;
			case 5:
				//到期提醒
				if(priceList==null||priceList.size()==0){
					return;
				}

				//从数据库拿到的 yesterday
				List<Notice> noticeList2 = DataSupport.where("xq = ? ",1+"").find(Notice.class);
				double yesterday = 0;
				double hqPrice = 0;
				int type = 0;
				for (OptionInfo info : priceList) {
					if(notice.getCode().equals(info.sectorCode)){
						for (Notice notice2 : noticeList2) {
							if(notice2.getCode().equals(info.code)){
								yesterday = notice2.getNoterday();
							}
						}

						hqPrice = info.strikePrice;
						type = info.type;
					}
				}

				String msg = "yesterdayPrice="+yesterday+"=HQprice="+hqPrice;

				// Type 0 measures yesterday against the strike and type 1 the reverse; the
				// thresholds ±10 and 0 then pick one of five strings. Example: yesterday 11 and
				// strike 10 give 10.0 for type 0, choosing szqc_1, while type 1 gets
				// calcChangePercent(10, 11) = -9.1, choosing szqc_3. A change of exactly 0,
				// including the all-zero no-match case, falls to szqc_5.
				switch(type){
					case 0:
						//认购
						if(calcChangePercent(yesterday,hqPrice)>=10){
							item = String.format(context.getResources().getString(R.string.sqlite_my_szqc_1),
									notice.getName(), notice.getCode(), notice.getData());
						}else if(calcChangePercent(yesterday,hqPrice)>0&&
								calcChangePercent(yesterday,hqPrice)<10){

							msg = "=precent="+calcChangePercent(yesterday,hqPrice)+
									"yesterdayPrice="+yesterday+"=HQprice="+hqPrice;

							item = String.format(context.getResources().getString(R.string.sqlite_my_szqc_2),
									notice.getName(), notice.getCode(), notice.getData());
						}else if(calcChangePercent(yesterday,hqPrice)<0&&
								calcChangePercent(yesterday,hqPrice)>-10){
							item = String.format(context.getResources().getString(R.string.sqlite_my_szqc_3),
									notice.getName(), notice.getCode(), notice.getData());
						}else if(calcChangePercent(yesterday,hqPrice)<=-10){
							item = String.format(context.getResources().getString(R.string.sqlite_my_szqc_4),
									notice.getName(), notice.getCode(), notice.getData());
						}else{
							item = String.format(context.getResources().getString(R.string.sqlite_my_szqc_5),
									notice.getName(), notice.getCode(), notice.getData());
						}
						break;
					case 1:
						//认沽
						if(calcChangePercent(hqPrice,yesterday)>=10){
							item = String.format(context.getResources().getString(R.string.sqlite_my_szqc_1),
									notice.getName(), notice.getCode(), notice.getData());
						}else if(calcChangePercent(hqPrice,yesterday)>0&&
								calcChangePercent(hqPrice,yesterday)<10){
							item = String.format(context.getResources().getString(R.string.sqlite_my_szqc_2),
									notice.getName(), notice.getCode(), notice.getData());
						}else if(calcChangePercent(hqPrice,yesterday)<0&&
								calcChangePercent(hqPrice,yesterday)>-10){
							item = String.format(context.getResources().getString(R.string.sqlite_my_szqc_3),
									notice.getName(), notice.getCode(), notice.getData());
						}else if(calcChangePercent(hqPrice,yesterday)<0&&
								calcChangePercent(hqPrice,yesterday)<=-10){
							item = String.format(context.getResources().getString(R.string.sqlite_my_szqc_4),
									notice.getName(), notice.getCode(), notice.getData());
						}else{
							item = String.format(context.getResources().getString(R.string.sqlite_my_szqc_5),
									notice.getName(), notice.getCode(), notice.getData());
						}
						break;
					case 2:
						break;
				}

		}
		items.add(new ToggleItem(false, item, notice.getName().indexOf("购") != -1));
	}

	/**
	 * Builds a new formatter on each call. Text that cannot be parsed as yyyyMMdd throws
	 * ParseException to the caller.
	 */
	private Date parseDate(String data) throws ParseException {
		SimpleDateFormat inputFormat = new SimpleDateFormat("yyyyMMdd");
		return inputFormat.parse(data);
	}

	private String formatDate(Date date) {
		SimpleDateFormat outputFormat = new SimpleDateFormat("yyyy年MM月dd日");
		return outputFormat.format(date);
	}

	/**
	 * Subtracts two calendar days, so month and year boundaries roll over, and returns yyyyMMdd
	 * text. If the number cannot be parsed as a date, it falls back to subtracting 2 from the
	 * number itself.
	 */
	private String twoDaysBefore(long expireDate) {
		try {
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(parseDate(expireDate + ""));
			calendar.add(Calendar.DAY_OF_MONTH, -2);
			return new SimpleDateFormat("yyyyMMdd").format(calendar.getTime());
		} catch (ParseException e) {
			return expireDate - 2 + "";
		}
	}

	/**
	 * value 相对 base 的变化百分比,四舍五入保留一位小数; base 为 0 时返回 0
	 */
	public double calcChangePercent(double value, double base) {
		// Example: value 11 and base 10 give (11 − 10) / 10 × 100 = 10.0; value 10 and base 11
		// give -9.0909…, rounded half up to -9.1.
		if (base != 0.0) {
			return new BigDecimal((value - base) / base * 100.0).setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
		}
		return 0.0;
	}

	/**
	 * Inner class, so it reads the manager's flags and lists directly. Each pass saves expiry data
	 * when securityDirty is set. It also saves and clears the pending important notices under the
	 * importantList lock, so addImportantNotices waits until both steps finish. The loop repeats
	 * without pausing until running is cleared.
	 */
	class NoticePollingThread extends Thread {

		@Override
		public void run() {
			super.run();
			//循环保存待写入的数据,直到停止
			while (running) {
				if (securityDirty) {
					LogUtil.logWarn("保存36接口数据");
					saveExpiryNotices(securityList);
				}

				if (importantDirty) {
					LogUtil.logWarn("重要通告接口数据");
					synchronized (importantList) {
						saveImportantNotices(importantList);
						if (null != importantList) {
							importantList.clear();
						}
					}
				}
			}
			// After the loop, message 1000 is sent only when a stop was requested and a handler is
			// set. Both dirty flags are then cleared, dropping any pending input.
			if (stopRequested && handler!=null) {
				handler.sendEmptyMessage(1000);
			}
			importantDirty = false;
			securityDirty = false;
		}

	}

	/**
	 * 停止工作线程
	 */
	public void stopWorker() {
		// Ends the loop without setting stopRequested, so no handler message follows unless
		// stopPolling ran earlier.
		running = false;
	}

	/**
	 * A null list is stored as null; the next save then clears the xq = 1 rows and returns.
	 */
	public void setSecurityList(List<StockItem> list) {

		// Keeps a copy of the caller's list and flags it for the polling thread.
		this.securityList = list == null ? null : new ArrayList<StockItem>(list);
		this.securityDirty = true;
	}

	/**
	 * Appends under the importantList lock. With dirty false, the entries wait until a later call
	 * sets the flag. A null list throws from addAll.
	 */
	public void addImportantNotices(List<StockData> list, boolean dirty) {
		synchronized (importantList) {
			importantList.addAll(list);
			if (dirty) {
				importantDirty = true;
			}
		}
	}

}
