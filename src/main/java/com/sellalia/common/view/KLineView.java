/*
 * Draws a candlestick chart with moving-average lines in the main area and one lower pane (volume,
 * MACD, KDJ or RSI, chosen by periodType), on top of the layout fields and grid inherited from
 * KLineBgView. Bars arrive as JSON in setKLineData and may be folded into weekly, monthly or
 * yearly bars according to settings saved in preferences. updateVisibleRange then cuts out the
 * window that fits the content width, derives the price range and axis labels, and calls
 * refreshCrosshair, which recomputes the indicator values and schedules a redraw. A horizontal
 * drag moves the window one bar per move event, and a long press shows a crosshair whose bar is
 * reported through OnMoveListener. Releasing the finger requests older bars; the reply reaches
 * dispatchMessage through the handler, is merged on a worker thread by mergeHistory, and message
 * 111 then refreshes the window on the handler's thread.
 */
package com.sellalia.common.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.central.zyqqb.R;
import com.google.gson.Gson;
import com.sellalia.common.app.IClickCallBack;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.base.BaseActivity;
import com.sellalia.common.bean.ConfigBean;
import com.sellalia.common.bean.FlagValue;
import com.sellalia.common.bean.KLineBar;
import com.sellalia.common.bean.OrderRecord;
import com.sellalia.common.bean.PagedList;
import com.sellalia.common.bean.QueryConfig;
import com.sellalia.common.bean.TimeRecordList;
import com.sellalia.utils.DateUtils;
import com.sellalia.utils.DecimalUtils;
import com.sellalia.utils.DialogUtils;
import com.sellalia.utils.LogUtil;
import com.sellalia.utils.MovingAverageUtils;
import com.sellalia.utils.NumberFormatUtils;
import com.sellalia.utils.PrefsHelper;
import com.sellalia.utils.ProgressDialog;
import com.sellalia.utils.WeakActivityHandler;
import app.dataset.RecordSet;
import app.dataset.RequestBuilder;
import app.skin.res.manager.SkinManager;

import java.util.ArrayList;
import java.util.List;

public class KLineView extends KLineBgView {
    private static final String TAG = KLineView.class.getSimpleName();
    /**
     * Created lazily by initHandler on the first history request and handed to app.mHqNet.
     * mergeHistory posts 111 through it, so it must exist before a merge runs.
     */
    protected WeakActivityHandler handler = null;
    /**
     * Application singleton; supplies the network object mHqNet and the preference store spUtils
     * read by getCurStockInfo.
     */
    protected QlMobileApp app = QlMobileApp.getInstance();
    /**
     * Last parsed QueryConfig. Several methods overwrite it from the "k_setingdata" preference
     * right before they use it, so a value read here may be stale.
     */
    private QueryConfig settings;
    //副图指标：0 成交量、1 MACD、2 KDJ、3 RSI
    public int periodType = 0;
    /**
     * Name and value pairs drawn as the lower pane's header. computeIndicators rebuilds them on
     * every refreshCrosshair call.
     */
    List<Legend> legends = new ArrayList<>();
    /**
     * RSI bounds in the same scale as rsiValues, where 1,000,000 means 100 percent.
     * computeIndicators widens them so that they cover at least 200,000 to 800,000.
     */
    public double rsiMax = 0.0;
    public double rsiMin = 0.0;
    /**
     * Vertical range of the lower pane for volume, MACD and KDJ. drawIndicatorChart divides the
     * pane height by indicatorMax - indicatorMin.
     */
    public float indicatorMax = 0.0f;
    public float indicatorMin = 0.0f;
    /**
     * Axis labels for the lower pane. computeIndicators stores one label, the midpoint of the
     * current range.
     */
    protected List<String> indicatorValues = new ArrayList<>();
    /**
     * Index in klines of the rightmost visible bar. When no crosshair is shown, legends take their
     * values at this index.
     */
    protected int lastIndex = 0;
    /**
     * klines.size() as cached by updateVisibleRange. Every indicator array is allocated with this
     * length.
     */
    public int klineCount = 0;

    /**
     * One-based position of the selected bar in klines; getCurrentKLine reads
     * klines.get(selectedIndex - 1). The starting value of -1 is raised to 1 on first use.
     */
    private int selectedIndex = -1;
    /**
     * One-based slot of the crosshair inside the visible window, or 0 when no crosshair is shown.
     * MA legends index their point lists with crossIndex - 1.
     */
    private int crossIndex = 0;
    /**
     * Seven price labels, from the window's highest high down to its lowest low.
     */
    private List<String> priceLabels = new ArrayList<>();
    /**
     * Bars currently charted, oldest first, possibly aggregated. mergeHistory puts older bars in
     * front of them.
     */
    private List<KLineBar> klines = new ArrayList<>();
    /**
     * Bars exactly as received, never aggregated and oldest first. Its first date anchors the next
     * history request, and the list is saved under "k_linedata".
     */
    private List<KLineBar> historyBars = new ArrayList<>();
    /**
     * The klines slice from startPos covering visibleCount bars. It is rebuilt by
     * updateVisibleRange and, in volume mode, again by computeIndicators.
     */
    private List<KLineBar> visibleBars = new ArrayList<>();
    private OnMoveListener moveListener;
    /**
     * Shared wrapper used by toJson. Every call replaces its bars before serialising.
     */
    private PagedList lineData = new PagedList();
    /**
     * Number of bar slots that fit the content width, capped at the bar count. The 27 only lasts
     * until the first updateVisibleRange.
     */
    private int visibleCount = 27;
    /**
     * Raw integer price extremes of the visible window. Candles and MA lines map prices to y
     * through them.
     */
    private int maxPrice = 0;
    private int minPrice = 0;
    /**
     * Volume extremes of the visible window, tracked by updateVisibleRange.
     */
    private long maxVolume = 0L;
    private long minVolume = 0L;
    //单个K线实体宽度
    public float barWidth = 20.0f;
    /**
     * Gap before each bar. One slot is barWidth + barGap wide.
     */
    private float barGap = 2.0f;
    /**
     * True while the crosshair is shown. It selects between crosshair and newest-bar values in
     * refreshCrosshair, the legends and onDraw.
     */
    public boolean touching = false;
    /**
     * How many bars the window is shifted back from the newest bar; 0 shows the latest bars.
     * scrollBy keeps it between 0 and klines.size() - visibleCount.
     */
    private int moveOffset = 0;
    /**
     * Index in klines of the first visible bar, equal to klineCount - visibleCount - moveOffset.
     * The indicator code reads every array from this offset.
     */
    private int startPos;
    /**
     * Down point of the current gesture. During a long-press drag it follows the finger, and
     * refreshCrosshair maps it to a bar slot.
     */
    public float touchDownX;
    public float touchDownY;
    //均线点
    private List<FlagValue> ma1Points = new ArrayList<>();
    /**
     * One list per configured MA period, up to six. Each holds a point per visible slot, built by
     * MovingAverageUtils.
     */
    private List<FlagValue> ma2Points = new ArrayList<>();
    private List<FlagValue> ma3Points = new ArrayList<>();
    private List<FlagValue> ma4Points = new ArrayList<>();
    private List<FlagValue> ma5Points = new ArrayList<>();
    private List<FlagValue> ma6Points = new ArrayList<>();
    /**
     * MACD values for every bar in klines, sized by klineCount.
     */
    private float[] macdDif;
    private float[] macdDea;
    /**
     * KDJ series for every bar, in percent times 10,000, so 1,000,000 means 100.
     */
    private long[] rsv;
    private long[] kValues;
    private long[] dValues;
    private long[] jValues;
    /**
     * Two RSI series, for periods 6 and 12, with one value per bar.
     */
    private double[][] rsiValues;
    /**
     * Precision passed to every DecimalUtils formatting call for prices; set through
     * setPirceTimes.
     */
    public int pricePrecision;
    /**
     * True while a history request is outstanding. ACTION_UP does not request again until a reply
     * or error clears it.
     */
    public boolean refreshing = false;
    /**
     * Set by the long-click listener and cleared on ACTION_UP. While it is set, move events drive
     * the crosshair instead of scrolling.
     */
    private boolean longPressed;
    private Resources resources;

    public KLineView(Context context) {
        super(context);
        // Each constructor ends here so bar sizes and the long-press listener exist whatever the
        // inflation path.
        initDimensions(context);
    }

    public KLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initDimensions(context);
    }

    public KLineView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initDimensions(context);
    }

    /**
     * Replaces the default bar width and gap with dimension resources, and arms the crosshair on
     * long press.
     */
    private void initDimensions(Context context) {
        resources = context.getResources();
        //K线柱状条宽度
        barWidth = context.getResources().getDimension(R.dimen.SPACE_10);
        barGap = context.getResources().getDimension(R.dimen.SPACE_1);
        setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The long press only counts when the gesture started inside the chart content and
                // QlMobileApp.isMove is false. Otherwise the press leaves the view unchanged.
                if (contentRect.contains((int) touchDownX, (int) touchDownY) && !QlMobileApp.isMove) {
                    longPressed = true;
                    touching = true;
                    refreshCrosshair();
                }
                // Returning false reports the long click as not consumed.
                return false;
            }
        });
    }

    /**
     * The argument plays no part. postInvalidate only schedules a redraw, so callers off the UI
     * thread can use it too.
     */
    public void refresh(long microsecond) {
        postInvalidate();
    }

    /**
     * Loads a page of bars. Null or empty input returns early and keeps whatever was charted
     * before.
     */
    public void setKLineData(String dataObj, TimeRecordList timeSeries) {
        PagedList result = new Gson().fromJson(dataObj, PagedList.class);
        if (result == null || result.bars.size() == 0) {
            return;
        } else {
            // historyBars gets its own parse, and klines another below, so the two lists never
            // share bar objects. Changes made to displayed bars, such as useOpenAsReference,
            // therefore never reach the raw list.
            historyBars = new Gson().fromJson(dataObj, PagedList.class).bars;
            PagedList paged = new PagedList();
            paged.bars = historyBars;
            // The raw bars are saved as a PagedList JSON under "k_linedata" in preferences.
            PrefsHelper.getInstance(getContext()).putString("k_linedata", new Gson().toJson(paged));
        }

        klines = new Gson().fromJson(dataObj, PagedList.class).bars;
        // Provisional value; updateVisibleRange recomputes it from the window.
        lastIndex = klines.size() - 1;

        // Settings come from the "k_setingdata" preference and must be present before data is set.
        settings = getKlineSetingInfor();
        // settings.periodId selects the period: 5 weekly, 6 monthly, 7 grouped by calendar year. Any
        // other value keeps the bars as received.
        if (settings.periodId == 5) {
            klines = parseKLineData(aggregateWeekly(klines)).bars;
        } else if (settings.periodId == 6) {
            klines = parseKLineData(aggregateMonthly(klines)).bars;
        } else if (settings.periodId == 7) {
            klines = parseKLineData(aggregateBySpan(klines)).bars;
        }
        // Derives the window, the price range and the labels for the new bars, and triggers
        // indicator computation and a redraw.
        updateVisibleRange();
    }

    /*
     * 请求与最早的数据紧邻的历史数据
     */
    private void requestKLine() {
        // Set before any early return. When settings.klineType is 12, refreshing stays true, so later
        // ACTION_UP events never request again.
        refreshing = true;
        // The current instrument's market and code, read from the "hyinfo" preference.
        OrderRecord stock = getCurStockInfo();
        ConfigBean configBean = new ConfigBean();

        configBean.kind = stock.market;// 市场
        configBean.value = stock.code;//合约号
        settings = getKlineSetingInfor();
        // settings.klineType is the request cycle. 2 and 3 ask cycle 1 with 600 or 900 bars; 12 requests
        // nothing; every other value is sent as its own cycle byte with 900 bars.
        int cycle = settings.klineType;
        if (cycle == 12)
            return;
        if (cycle == 2 || cycle == 3) {
            if (cycle == 2) {
                configBean.maxLevel = 600;
            } else if (cycle == 3) {
                configBean.maxLevel = 900;
            }
            configBean.flagB = 1;
        } else {
            configBean.flagB = (byte) cycle;
            configBean.maxLevel = 900;
        }
        // The request ends the day before the oldest raw bar, so the reply should hold only bars
        // older than those held. The formatted date must be all digits, because maxDate is an int
        // parsed from it.
        String time1 = DateUtils.formatCompactDate(historyBars.get(0).date);
        String timeText1 = "时间1:" + time1;
        String time2 = DateUtils.dateBeforeDays(1, time1);
        String timeText2 = "时间2:" + time2;
        configBean.maxDate = Integer.parseInt(time2);//K线终止时间

        // The handler wraps the context cast to BaseActivity, so this view has to live inside a
        // BaseActivity.
        if (handler == null) {
            initHandler();
        }

        // The handler is installed before sending, so the reply is delivered to this view's
        // handler.
        app.mHqNet.setHandler(handler);
        RequestBuilder.sendRequestDefault(app.mHqNet, configBean);
    }

    /**
     * Writes the first and last visible dates under the main area, then the lower-pane legends in
     * a row below them. Returns early while legends is empty.
     */
    private void drawDatesAndLegends(Canvas canvas) {
        if (legends == null || legends.size() == 0)
            return;

        Paint textPaint = new Paint();
        textPaint.setTextSize(this.textSize);
        textPaint.setAntiAlias(true);
        textPaint.setColor(Color.GRAY);

        // Baseline one text height plus 2 px below mainBottom.
        float py = mainBottom + this.getTextHeight(textPaint) + 2.0f;
        canvas.drawText(DateUtils.formatDateTime(visibleBars.get(0).date), this.leftMargin, py, textPaint);

        String str = DateUtils.formatDateTime(visibleBars.get(visibleBars.size() - 1).date);
        float width = textPaint.measureText(str);
        // Subtracting the measured width right-aligns the last date at the right margin.
        canvas.drawText(str.trim(), viewWidth - rightMargin - width, py, textPaint);

        // t1 moves right by each drawn text's width, and each entry adds i*10 px. With a start of
        // 12 and widths 50 and 30, entries land at 12, 72 and 122.
        float t1 = this.leftMargin + 1.0f + legendPadding;
        for (int i = 0; i < legends.size(); i++) {
            textPaint.setColor(legends.get(i).color);
            float px = t1 + (i * 10);
            float t2 = (float) (mainBottom + (bottomMargin + getTextHeight(textPaint) * 1.5) / 2.0) + 2.0f;
            canvas.drawText(legends.get(i).name + ":" + legends.get(i).value, px, t2, textPaint);

            t1 = px + getTextWidthOf(textPaint, legends.get(i).name + ":" + legends.get(i).value);
        }
    }

    /**
     * One lower-pane header entry: text colour, indicator name and formatted value.
     */
    class Legend {
        public int color;
        public String name;
        public String value;

        public Legend(int color, String name, String value) {
            this.color = color;
            this.name = name;
            this.value = value;
        }
    }

    /**
     * Draws each lower-pane axis label at the left margin. Label i is centred in row i + 1 below
     * lowerTop, so the one label computeIndicators stores sits 1.5 rows down.
     */
    private void drawIndicatorLabels(Canvas canvas) {
        if (indicatorValues == null)
            return;

        Paint textPaint = new Paint();
        textPaint.setTextSize(textSize);
        textPaint.setAntiAlias(true);

        for (int i = 0; i < indicatorValues.size(); i++) {
            float px = this.leftMargin;
            float py = lowerTop + (i + 1) * rowStep + rowStep / 2.0f + this.getTextHeight(textPaint) / 2.0f - 6.0f;
            textPaint.setColor(Color.GRAY);
            canvas.drawText(indicatorValues.get(i), px, py, textPaint);
        }
    }

    /**
     * Draws the seven price labels, label i on gridline i, that is rowStep * i below topMargin.
     * Any other count draws nothing, which protects the fixed loop bound.
     */
    private void drawPriceAxis(Canvas canvas) {
        if (priceLabels == null || priceLabels.size() != 7)
            return;

        Paint textPaint = new Paint();
        textPaint.setTextSize(this.textSize);
        textPaint.setAntiAlias(true);

        for (int i = 0; i < 7; i++) {
            float px = leftMargin;
            float py = topMargin + rowStep * i + this.getTextHeight(textPaint) / 2.0f - 6.0f;
            textPaint.setColor(Color.GRAY);
            canvas.drawText(priceLabels.get(i), px, py, textPaint);
        }
    }

    /**
     * Rebuilds the MA point lists for the window starting at startPos. All six are cleared first,
     * so periods missing from the settings draw nothing.
     */
    private void updateMaLines() {
        ma1Points.clear();
        ma2Points.clear();
        ma3Points.clear();
        ma4Points.clear();
        ma5Points.clear();
        ma6Points.clear();

        List<String> openItems = getOpenItemList();
        if (openItems == null || openItems.size() <= 0)
            return;

        // Each configured period must be a numeric string, because it goes through
        // Integer.parseInt. Entries past the sixth are ignored.
        for (int i = 0; i < openItems.size(); i++) {
            switch (i) {
                case 0:
                    ma1Points = MovingAverageUtils.calcMaPoints(klines, Integer.parseInt(openItems.get(0)), startPos, visibleCount);
                    break;
                case 1:
                    ma2Points = MovingAverageUtils.calcMaPoints(klines, Integer.parseInt(openItems.get(1)), startPos, visibleCount);
                    break;
                case 2:
                    ma3Points = MovingAverageUtils.calcMaPoints(klines, Integer.parseInt(openItems.get(2)), startPos, visibleCount);
                    break;
                case 3:
                    ma4Points = MovingAverageUtils.calcMaPoints(klines, Integer.parseInt(openItems.get(3)), startPos, visibleCount);
                    break;
                case 4:
                    ma5Points = MovingAverageUtils.calcMaPoints(klines, Integer.parseInt(openItems.get(4)), startPos, visibleCount);
                    break;
                case 5:
                    ma6Points = MovingAverageUtils.calcMaPoints(klines, Integer.parseInt(openItems.get(5)), startPos, visibleCount);
                    break;
            }
        }
    }

    /**
     * Groups runs of consecutive bars that DateUtils.isSameWeek places in the same week as the
     * run's first bar, and folds each run into one bar. The result is returned as PagedList JSON.
     */
    private String aggregateWeekly(List<KLineBar> list) {
        List<List<KLineBar>> groups = new ArrayList<>();
        int len = list.size();
        for (int a = 0; a < len; a++) {
            KLineBar first = list.get(a);
            List<KLineBar> group = new ArrayList<>();
            group.add(first);
            for (int b = a + 1; b < len; b++) {
                KLineBar next = list.get(b);
                if (!DateUtils.isSameWeek(String.valueOf(first.date),
                        String.valueOf(next.date))) {
                    // The next group starts at b, because the outer loop's a++ follows. For dates
                    // d0 and d1 in one week and d2 in the next, a becomes 1 and the next group
                    // begins at index 2.
                    a = b - 1;
                    break;
                } else {
                    group.add(next);
                }
                // Reaching the last bar sets a to len - 1, so the outer loop ends after this
                // group. A last bar left on its own forms a group of one, since the inner loop
                // never runs.
                if (b == len - 1) {
                    a = b;
                    break;
                }
            }
            groups.add(group);
        }
        String data = new Gson().toJson(groups);
        data = "周线数据：" + data;
        // Results go into a new list, so the caller's list is left untouched.
        list = new ArrayList<>();
        for (int i = 0; i < groups.size(); i++) {
            List<KLineBar> daylist = groups.get(i);
            KLineBar merged = new KLineBar();
            // Folding rules: open from the first bar; close, date and settlePrice from the last; high/low as
            // the extremes; amount, volume and totalVolume summed; openInterest from the last bar. For example, daily closes
            // 10,11,12 with volumes 5,6,7 give close 12 and volume 18.
            int open = daylist.get(0).openPrice;
            int close = daylist.get(daylist.size() - 1).closePrice;
            int high = daylist.get(0).highPrice;
            int low = daylist.get(0).lowPrice;
            int date = daylist.get(daylist.size() - 1).date;
            int settle = daylist.get(daylist.size() - 1).settlePrice;
            long sumAmount = 0;
            long sumVolume = 0;
            long sumTotalVolume = 0;
            long lastOpenInterest = 0;
            for (KLineBar k : daylist) {
                high = Math.max(high, k.highPrice);
                low = Math.min(low, k.lowPrice);
                sumAmount += k.amount;
                sumVolume += k.volume;
                lastOpenInterest = k.openInterest;
                sumTotalVolume += k.totalVolume;
            }
            merged.openPrice = open;
            merged.closePrice = close;
            merged.highPrice = high;
            merged.lowPrice = low;
            merged.date = date;
            merged.amount = sumAmount;
            merged.volume = sumVolume;
            merged.openInterest = lastOpenInterest;
            merged.settlePrice = settle;
            merged.totalVolume = sumTotalVolume;

            list.add(merged);
        }
        // Each aggregated bar's preClosePrice is the previous bar's close; the first bar uses its own close.
        // This gives the change from the prior period.
        for (int i = 0; i < list.size(); i++) {
            if (i >= 1) {
                list.get(i).preClosePrice = list.get(i - 1).closePrice;
            } else {
                list.get(i).preClosePrice = list.get(i).closePrice;
            }
        }
        // The result is serialised through the shared lineData wrapper. Callers turn it back into
        // bars with parseKLineData.
        return toJson(list);
    }

    /**
     * Works like aggregateWeekly, except that runs are grouped by DateUtils.isSameMonth. The
     * folding and preClosePrice rules are the same.
     */
    private String aggregateMonthly(List<KLineBar> list) {
        List<List<KLineBar>> groups = new ArrayList<>();
        int len = list.size();
        for (int a = 0; a < len; a++) {
            KLineBar first = list.get(a);
            List<KLineBar> group = new ArrayList<>();
            group.add(first);
            for (int b = a + 1; b < len; b++) {
                KLineBar next = list.get(b);
                if (!DateUtils.isSameMonth(String.valueOf(first.date),
                        String.valueOf(next.date))) {
                    a = b - 1;
                    break;
                } else {
                    group.add(next);
                }
                if (b == len - 1) {
                    a = b;
                    break;
                }
            }
            groups.add(group);
        }
        String data = new Gson().toJson(groups);
        data = "月线数据：" + data;
        list = new ArrayList<>();
        for (int i = 0; i < groups.size(); i++) {
            List<KLineBar> daylist = groups.get(i);
            KLineBar merged = new KLineBar();
            int open = daylist.get(0).openPrice;
            int close = daylist.get(daylist.size() - 1).closePrice;
            int high = daylist.get(0).highPrice;
            int low = daylist.get(0).lowPrice;
            int date = daylist.get(daylist.size() - 1).date;
            int settle = daylist.get(daylist.size() - 1).settlePrice;
            long sumAmount = 0;
            long sumVolume = 0;
            long sumTotalVolume = 0;
            long lastOpenInterest = 0;
            for (KLineBar k : daylist) {
                high = Math.max(high, k.highPrice);
                low = Math.min(low, k.lowPrice);
                sumAmount += k.amount;
                sumVolume += k.volume;
                lastOpenInterest = k.openInterest;
                sumTotalVolume += k.totalVolume;
            }
            merged.openPrice = open;
            merged.closePrice = close;
            merged.highPrice = high;
            merged.lowPrice = low;
            merged.date = date;
            merged.amount = sumAmount;
            merged.volume = sumVolume;
            merged.openInterest = lastOpenInterest;
            merged.settlePrice = settle;
            merged.totalVolume = sumTotalVolume;

            list.add(merged);
        }
        for (int i = 0; i < list.size(); i++) {
            if (i >= 1) {
                list.get(i).preClosePrice = list.get(i - 1).closePrice;
            } else {
                list.get(i).preClosePrice = list.get(i).closePrice;
            }
        }
        return toJson(list);
    }

    /**
     * Works like aggregateWeekly, except that runs are grouped by DateUtils.isSameYear. Used when
     * settings.periodId is 7.
     */
    private String aggregateBySpan(List<KLineBar> list) {
        List<List<KLineBar>> groups = new ArrayList<>();
        int len = list.size();
        for (int a = 0; a < len; a++) {
            KLineBar first = list.get(a);
            List<KLineBar> group = new ArrayList<>();
            group.add(first);
            for (int b = a + 1; b < len; b++) {
                KLineBar next = list.get(b);
                if (!DateUtils.isSameYear(String.valueOf(first.date),
                        String.valueOf(next.date))) {
                    a = b - 1;
                    break;
                } else {
                    group.add(next);
                }
                if (b == len - 1) {
                    a = b;
                    break;
                }
            }
            groups.add(group);
        }

        list = new ArrayList<>();
        for (int i = 0; i < groups.size(); i++) {
            List<KLineBar> daylist = groups.get(i);
            KLineBar merged = new KLineBar();
            int open = daylist.get(0).openPrice;
            int close = daylist.get(daylist.size() - 1).closePrice;
            int high = daylist.get(0).highPrice;
            int low = daylist.get(0).lowPrice;
            int date = daylist.get(daylist.size() - 1).date;
            int settle = daylist.get(daylist.size() - 1).settlePrice;
            long sumAmount = 0;
            long sumVolume = 0;
            long sumTotalVolume = 0;
            long lastOpenInterest = 0;
            for (KLineBar k : daylist) {
                high = Math.max(high, k.highPrice);
                low = Math.min(low, k.lowPrice);
                sumAmount += k.amount;
                sumVolume += k.volume;
                lastOpenInterest = k.openInterest;
                sumTotalVolume += k.totalVolume;
            }
            merged.openPrice = open;
            merged.closePrice = close;
            merged.highPrice = high;
            merged.lowPrice = low;
            merged.date = date;
            merged.amount = sumAmount;
            merged.volume = sumVolume;
            merged.openInterest = lastOpenInterest;
            merged.settlePrice = settle;
            merged.totalVolume = sumTotalVolume;

            list.add(merged);
        }
        for (int i = 0; i < list.size(); i++) {
            if (i >= 1) {
                list.get(i).preClosePrice = list.get(i - 1).closePrice;
            } else {
                list.get(i).preClosePrice = list.get(i).closePrice;
            }
        }
        return toJson(list);
    }

    /**
     * Draws candles for the visible window. The high and low bars can also carry a value tag when
     * setting mainSwitchValue is "1".
     */
    private void drawCandles(Canvas canvas) {

        if (visibleBars.size() == 0)
            return;

        Paint borderPen = new Paint();
        borderPen.setAntiAlias(true);
        borderPen.setStrokeWidth(2.0f);
        borderPen.setStyle(Paint.Style.FILL);

        // Integer price span. midSpacing / priceSpan relies on midSpacing being a float, so the
        // division is not an integer one. A flat window (span 0) gives an infinite scale.
        int priceSpan = maxPrice - minPrice;

        // Last visible positions whose high equals maxPrice and whose low equals minPrice. On a
        // tie the later bar wins and carries the tag.
        int highIndex = 0;
        int lowIndex = 0;
        for (int i = 0; i < visibleBars.size(); i++) {
            if (maxPrice == visibleBars.get(i).highPrice) {
                highIndex = i;
            }
            if (minPrice == visibleBars.get(i).lowPrice) {
                lowIndex = i;
            }
        }
        // Settings are re-read from preferences on every draw, so a changed mainSwitchValue
        // appears on the next frame.
        String data = PrefsHelper.getInstance(getContext()).getString("k_setingdata");
        settings = new Gson().fromJson(data, QueryConfig.class);
        int j = 0;
        for (KLineBar k : visibleBars) {
            float y1;
            float y2;
            // Rising and flat bars use the up colour, falling bars the down colour. y1 is always
            // the body's top edge. With maxPrice 1100, minPrice 1000 and midSpacing 300, a price
            // of 1050 maps to topMargin + 150.
            if (k.openPrice <= k.closePrice) {
                borderPen.setColor(resources.getColor(R.color.ql_price_up));
                y1 = topMargin + midSpacing / priceSpan * (maxPrice - k.closePrice);
                y2 = topMargin + midSpacing / priceSpan * (maxPrice - k.openPrice);
            } else {
                borderPen.setColor(resources.getColor(R.color.ql_price_down));
                y1 = topMargin + midSpacing / priceSpan * (maxPrice - k.openPrice);
                y2 = topMargin + midSpacing / priceSpan * (maxPrice - k.closePrice);
            }

            // Slot j spans x1 to x2. With barWidth 20, barGap 2 and leftMargin 0, slot 0 runs from
            // 2 to 22 and slot 1 from 24 to 44.
            float x1 = leftMargin + barGap * (j + 1) + j * barWidth;
            float x2 = leftMargin + barWidth * (j + 1) + barGap * (j + 1);
            // The test is an integer division of the span by open - close. A falling bar with a
            // span of 1000 and a body of 5 gives 200, which is over 100, so it is drawn as a flat
            // line.
            if (k.openPrice == k.closePrice || priceSpan / (k.openPrice - k.closePrice) > 100) {
                //一字
                canvas.drawLine(x1, y1, x2, y1, borderPen);
            } else {
                canvas.drawRect(x1, y1, x2, y2, borderPen);
            }
            // The high-low wick runs down the slot centre, at x2 - barWidth / 2.
            canvas.drawLine(x2 - barWidth / 2, topMargin + midSpacing / priceSpan * (maxPrice - k.highPrice), x2 - barWidth / 2, topMargin + midSpacing / priceSpan * (maxPrice - k.lowPrice), borderPen);

            if (settings.mainSwitchValue.equals("1")) {
                if (highIndex == j) {//最高值
                    // In the right half of a window of at least ten bars, the tag leans left, 40
                    // px back, using positions 2 and 4. Otherwise it leans right, using 1 and 3.
                    // High tags drop 10 px and low tags rise 10 px.
                    if (j >= visibleBars.size() / 2 && visibleBars.size() >= 10) {//位于右半边时标签向左绘制
                        drawTag(canvas, x2 - barWidth / 2, topMargin + midSpacing / priceSpan * (maxPrice - visibleBars.get(highIndex).highPrice), x2 - barWidth / 2 - 40, topMargin + midSpacing / priceSpan * (maxPrice - visibleBars.get(highIndex).highPrice) + 10, DecimalUtils.divideByTenPowToString(visibleBars.get(highIndex).highPrice, pricePrecision, pricePrecision), 2);
                    } else {
                        drawTag(canvas, x2 - barWidth / 2, topMargin + midSpacing / priceSpan * (maxPrice - visibleBars.get(highIndex).highPrice), x2 - barWidth / 2 + 40, topMargin + midSpacing / priceSpan * (maxPrice - visibleBars.get(highIndex).highPrice) + 10, DecimalUtils.divideByTenPowToString(visibleBars.get(highIndex).highPrice, pricePrecision, pricePrecision), 1);
                    }
                }

                if (lowIndex == j) {//最低值
                    if (j >= visibleBars.size() / 2 && visibleBars.size() >= 10) {
                        drawTag(canvas, x2 - barWidth / 2, topMargin + midSpacing / priceSpan * (maxPrice - visibleBars.get(lowIndex).lowPrice), x2 - barWidth / 2 - 40, topMargin + midSpacing / priceSpan * (maxPrice - visibleBars.get(lowIndex).lowPrice) - 10, DecimalUtils.divideByTenPowToString(visibleBars.get(lowIndex).lowPrice, pricePrecision, pricePrecision), 4);
                    } else {
                        drawTag(canvas, x2 - barWidth / 2, topMargin + midSpacing / priceSpan * (maxPrice - visibleBars.get(lowIndex).lowPrice), x2 - barWidth / 2 + 40, topMargin + midSpacing / priceSpan * (maxPrice - visibleBars.get(lowIndex).lowPrice) - 10, DecimalUtils.divideByTenPowToString(visibleBars.get(lowIndex).lowPrice, pricePrecision, pricePrecision), 3);
                    }
                }
            }
            j++;
        }
    }

    /**
     * Draws a leader line from the start point to the end point, then the text at the end point in
     * 30 px type. position 1 puts the text right of and below the end point, 2 left and below, 3
     * right and above, and 4 left and above.
     */
    private void drawTag(Canvas canvas, float startX, float startY, float endX, float endY, String text, int position) {
        Paint tagPen = new Paint();
        tagPen.setAntiAlias(true);
        tagPen.setStrokeWidth(2.0f);
        tagPen.setStyle(Paint.Style.FILL);
        tagPen.setColor(resources.getColor(R.color.notice_black));
        canvas.drawLine(startX, startY, endX, endY, tagPen);
        tagPen.setTextSize(30.0f);
        Rect rect = new Rect();
        char[] chars = text.toCharArray();
        tagPen.getTextBounds("" + text, 0, chars.length, rect);
        float width = rect.width();
        float height = rect.height();
        if (position == 1) {
            canvas.drawText(text, endX, endY + height, tagPen);
        }
        if (position == 2) {
            canvas.drawText(text, endX - width, height + endY, tagPen);
        }
        if (position == 3) {
            canvas.drawText(text, endX, endY, tagPen);
        }
        if (position == 4) {
            canvas.drawText(text, endX - width, endY, tagPen);
        }
    }

    /**
     * Draws the dashed vertical crosshair line through the main area, and the selected bar's date
     * in a rounded box just under mainBottom.
     */
    private void drawCrosshair(Canvas canvas) {
        Paint borderPen = new Paint();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // Each call also switches the whole view to a software layer.
            this.setLayerType(View.LAYER_TYPE_SOFTWARE, borderPen);
        }
        borderPen.setColor(Color.GRAY);
        borderPen.setStyle(Paint.Style.STROKE);
        borderPen.setAntiAlias(true);
        borderPen.setPathEffect(dashEffect);

        // Centre of the one-based slot crossIndex. With barWidth 20, barGap 2 and crossIndex 1, x
        // = 22 - 10 + leftMargin, the same centre drawCandles uses for slot 0.
        float x = crossIndex * (barGap + barWidth) - barWidth / 2 + leftMargin;
        canvas.drawLine(x, topMargin, x, mainBottom, borderPen);

        String time = DateUtils.formatDateTime(getCurrentKLine().date);

        borderPen.setStyle(Paint.Style.FILL);
        borderPen.setColor(getResources().getColor(R.color.sub_text_orange));
        borderPen.setAntiAlias(true);
        borderPen.setTextSize(getResources().getDimension(R.dimen.text_coordinate));
        float width1 = borderPen.measureText(time);

        // The date box flips to the left of the line when the crosshair is in the right half and
        // at slot 10 or later, keeping it inside the view.
        if (crossIndex >= visibleBars.size() / 2 && crossIndex >= 10) {
            canvas.drawRoundRect(new RectF(x - width1 - 10, mainBottom, x, getTextHeight(borderPen) + mainBottom + 10), 10, 10, borderPen);
            borderPen.setColor(getResources().getColor(R.color.ql_txbj_lable));
            canvas.drawText(time, x - width1 - 5, mainBottom + getTextHeight(borderPen), borderPen);
        } else {

            canvas.drawRoundRect(new RectF(x, mainBottom, width1 + x + 10, getTextHeight(borderPen) + mainBottom + 10), 10, 10, borderPen);
            borderPen.setColor(getResources().getColor(R.color.ql_txbj_lable));
            canvas.drawText(time, x + 5, mainBottom + getTextHeight(borderPen), borderPen);

        }
    }

    /**
     * Parses a new QueryConfig from the "k_setingdata" preference on every call; nothing is
     * cached.
     */
    private QueryConfig getKlineSetingInfor() {
        String klineSetingInfor = PrefsHelper.getInstance(getContext()).getString("k_setingdata");
        return new Gson().fromJson(klineSetingInfor, QueryConfig.class);
    }

    /**
     * Maps the cycle in settings.klineType to the list of moving-average periods configured for it.
     * Unlisted cycles get an empty list, which disables the MA lines and their legends.
     */
    private List<String> getOpenItemList() {
        // The list is the settings object's own field, so each call reflects the current
        // preference value.
        settings = getKlineSetingInfor();
        List<String> openItems = new ArrayList<>();
        switch (settings.klineType) {
            case 1:
                openItems = settings.dayTerms;
                break;
            case 2:
                openItems = settings.weekTerms;
                break;
            case 3:
                openItems = settings.monthTerms;
                break;
            case 4:
                openItems = settings.min5Terms;
                break;
            case 5:
                openItems = settings.min60Terms;
                break;
            case 6:
                openItems = settings.min15Terms;
                break;
            case 7:
                openItems = settings.min30Terms;
                break;
            case 12:
                openItems = settings.yearTerms;
                break;
        }
        return openItems;
    }

    /**
     * Returns null when "hyinfo" is empty or missing, and otherwise the parsed record.
     */
    public OrderRecord getCurStockInfo() {
        String hyInfo = app.spUtils.getString("hyinfo");
        if (TextUtils.isEmpty(hyInfo)) {
            return null;
        } else {
            return new Gson().fromJson(hyInfo, OrderRecord.class);
        }
    }

    /**
     * Returns null with no bars. selectedIndex is one-based: -1 or 0 is raised to 1 and saved, so
     * klines.get(0) is returned.
     */
    public KLineBar getCurrentKLine() {
        if (klines.size() < 1) {
            return null;
        }
        if (selectedIndex < 1) {
            selectedIndex = 1;
        }
        return klines.get(selectedIndex - 1);
    }

    /**
     * Draw order matters: grid, axis labels, dates and legends, candles, the lower pane, then the
     * MA lines over the candles, the MA legends, and the crosshair last so it stays on top.
     * updateMaLines runs here so the lines match the current startPos.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        drawPriceAxis(canvas);

        drawIndicatorLabels(canvas);

        drawDatesAndLegends(canvas);

        drawCandles(canvas);

        updateMaLines();

        drawIndicatorChart(canvas);

        drawMaLine(canvas, ma1Points, resources.getColor(R.color.ql_kline_1));
        drawMaLine(canvas, ma2Points, resources.getColor(R.color.ql_kline_2));
        drawMaLine(canvas, ma3Points, resources.getColor(R.color.ql_kline_3));
        drawMaLine(canvas, ma4Points, resources.getColor(R.color.ql_kline_4));
        drawMaLine(canvas, ma5Points, resources.getColor(R.color.ql_kline_5));
        drawMaLine(canvas, ma6Points, resources.getColor(R.color.ql_kline_6));

        drawMaLegends(canvas);

        if (touching) {
            drawCrosshair(canvas);
        }
    }

    /**
     * ACTION_DOWN records the point. ACTION_MOVE inside the content either moves the crosshair or
     * scrolls, and is consumed. ACTION_UP clears the crosshair. Down and up still go to
     * View.onTouchEvent, which long-click detection depends on.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            LogUtil.logWarnWithTag(TAG, "ACTION_DOWN");
            touchDownX = event.getX();
            touchDownY = event.getY();
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            LogUtil.logWarnWithTag(TAG, "ACTION_MOVE");
            if (contentRect.contains((int) event.getX(), (int) event.getY())) {
                float x = event.getX();
                event.getY();
                if (longPressed) {
                    touchDownX = x;
                    touching = true;
                    refreshCrosshair();
                    // Stops the parent from taking over the gesture while the crosshair follows
                    // the finger.
                    getParent().requestDisallowInterceptTouchEvent(true);
                } else {
                    // touchDownX is not updated while scrolling. Once the finger is more than 20
                    // px from the down point, every move event shifts one more bar, so speed
                    // follows the event rate, not the distance.
                    if (Math.abs(x - touchDownX) > 20) {
                        scrollBy(x - touchDownX);
                    }
                }

            }
            return true;
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            LogUtil.logWarnWithTag(TAG, "ACTION_UP");
            // Releasing clears the crosshair. It also requests older data on every release, unless
            // a request is already pending or no bars have arrived yet.
            longPressed = false;
            touching = false;
            refreshCrosshair();
            if (!refreshing && !historyBars.isEmpty()) {
                requestKLine();
            }
        }
        return super.onTouchEvent(event);
    }

    /**
     * Only the sign of offset counts. A drag to the right raises moveOffset by one, toward older
     * bars, up to klines.size() - visibleCount. A drag to the left lowers it to 0, and at 0 it
     * returns without redrawing.
     */
    private void scrollBy(float offset) {
        if (offset >= 0) {
            LogUtil.logWarn("moveNum:" + moveOffset + " total len:" + klines.size() + " show len:" + visibleCount);
            if (moveOffset < klines.size() - visibleCount) {
                moveOffset = moveOffset + 1;
            }
        } else {
            if (moveOffset > 0) {
                moveOffset = moveOffset - 1;
            } else {
                return;
            }
        }
        if (moveOffset >= 0)
            updateVisibleRange();
    }

    /**
     * Must be set before any bars arrive, because refreshCrosshair calls the listener without
     * checking for null.
     */
    public void setOnMoveListener(OnMoveListener listener) {
        moveListener = listener;
    }

    /**
     * Receives whether the crosshair is shown, the selected bar, the crosshair x (0 when hidden),
     * and the base view's centerX and topEdge.
     */
    public interface OnMoveListener {
        void onMove(boolean touching, KLineBar bar, float crosshairX, float centerY, float topY);
    }

    /*
     *
     * 更新在一屏中并且显示出的K线
     */
    public void updateVisibleRange() {
        // With contentWidth 660, barWidth 20 and barGap 2, 30 bars fit. Out of 100 bars with
        // moveOffset 10, startPos is 60 and lastIndex is 89. With only 20 bars, visibleCount
        // becomes 20, moveOffset 0 and startPos 0.
        if (klines.size() == 0)
            return;
        visibleCount = (int) (contentWidth / (barWidth + barGap));
        klineCount = klines.size();
        if (visibleCount > klineCount) {
            moveOffset = 0;
            visibleCount = klineCount;
        }
        // This runs with the previous startPos. onDraw recomputes the MA lines with the final one.
        this.updateMaLines();

        startPos = klineCount - visibleCount - moveOffset;

        // An offset left over from a longer list could push startPos below 0. The window then
        // snaps back to the newest bars.
        if (startPos < 0) {
            moveOffset = 0;
            startPos = klineCount - visibleCount - moveOffset;
        }

        lastIndex = startPos + visibleCount - 1;
        if (lastIndex >= klineCount - 1) {
            lastIndex = klineCount - 1;
        }
        LogUtil.logWarnWithTag(TAG, "mTotalKLines.size():" + klineCount + "startPos:" + startPos + " mshowKLineNum:" + visibleCount + " moveNum:" + moveOffset);

        List<KLineBar> visible = new ArrayList<KLineBar>();
        // Stops at the end of klines even if startPos + visibleCount runs past it.
        for (int i = startPos; i < startPos + visibleCount && i <= klineCount - 1; i++) {
            visible.add(klines.get(i));
        }
        LogUtil.logWarnWithTag(TAG, "一屏展示的K线数：" + visibleCount);
        if (visible.size() == 0)
            return;
        // The first visible bar seeds the extremes; the loop widens them.
        maxPrice = visible.get(0).highPrice;
        minPrice = visible.get(0).lowPrice;
        maxVolume = visible.get(0).volume;

        for (KLineBar k : visible) {
            maxPrice = Math.max(maxPrice, k.highPrice);
            minPrice = Math.min(minPrice, k.lowPrice);
            maxVolume = Math.max(maxVolume, k.volume);
            minVolume = Math.min(minVolume, k.volume);
        }

        visibleBars = visible;
        //最高和最低差值
        int cellH = maxPrice - minPrice;
        //cellH等分为6份
        cellH = DecimalUtils.divideToInt(cellH, 6);

        // divideToInt splits the range into six steps. With a max of 1120 and a min of 1000 the
        // step is 20, giving 1120, 1100, 1080, 1060, 1040 and 1020, then the exact min 1000 as the
        // seventh label.
        priceLabels.clear();
        for (int i = 0; i <= 5; i++) {
            priceLabels.add(DecimalUtils.divideByTenPowToString((float) (maxPrice - cellH * i), pricePrecision, pricePrecision));
        }
        priceLabels.add(DecimalUtils.divideByTenPowToString((float) minPrice, pricePrecision, pricePrecision));
        this.refreshCrosshair();
    }

    /**
     * With no bars this does nothing. Otherwise it places the crosshair or resets it to the newest
     * bar, notifies the listener, recomputes indicators and schedules a redraw.
     */
    public void refreshCrosshair() {
        if (klines.size() == 0)
            return;
        if (touching) {
            // Maps touchDownX to a one-based slot. With leftMargin 0, barWidth 20, barGap 2 and x
            // 50, crossIndex is 2 and margin is 50 - 44 = 6, which is at least 1, so crossIndex
            // becomes 3 and selectedIndex is startPos + 3.
            crossIndex = (int) ((touchDownX - leftMargin) / (barGap + barWidth));
            float margin = (touchDownX - (crossIndex * (barGap + barWidth) + leftMargin));
            if (crossIndex < 0) {
                crossIndex = 0;
            }
            //判断单位内左半边和右半边-就决定是否加1
            if (margin >= barGap / 2.0f) {
                crossIndex += 1;
                selectedIndex = startPos + crossIndex;
            } else {
                //左半边
                selectedIndex = startPos + crossIndex;
            }

            // Caps keep selectedIndex in 1..klineCount and crossIndex in 1..visibleCount, so the
            // list lookups stay valid.
            if (selectedIndex >= klineCount)
                selectedIndex = klineCount;

            if (crossIndex >= visibleCount)
                crossIndex = visibleCount;

            if (selectedIndex < 1) {
                selectedIndex = 1;
            }
            if (crossIndex <= 1) {
                crossIndex = 1;
            }
            //当前K线X坐标
            float crosshairX = crossIndex * (barGap + barWidth) - barWidth / 2 + leftMargin;
            //选中的K线
            KLineBar selectBar = getCurrentKLine();
            //第一条强制显示
            if (selectedIndex <= 1) {
                // Forces useOpenAsReference on the first bar, which the listener side reads.
                selectBar.useOpenAsReference = true;
            }

            // The listener gets the centre x of the crosshair slot, the same value drawCrosshair
            // uses.
            moveListener.onMove(touching, selectBar, crosshairX, centerX, topEdge);
            LogUtil.logWarnWithTag(TAG, "显示悬浮框mdownX=" + crosshairX);
        } else {
            // Without a crosshair, selectedIndex points one past lastIndex, so getCurrentKLine
            // returns the newest visible bar.
            crossIndex = 0;
            selectedIndex = lastIndex + 1;
            moveListener.onMove(touching, getCurrentKLine(), 0, centerX, topEdge);
        }

        //重新计算技术指标值
        computeIndicators();

        // postInvalidate lets this run off the UI thread, as it does after a merge.
        this.postInvalidate();
    }

    /**
     * Fills the series, range, legends and axis label for the lower pane selected by periodType.
     * Series cover all of klines; the range covers only the visible window. Legend values come
     * from selectedIndex - 1 with a crosshair, and from lastIndex without one.
     */
    private void computeIndicators() {

        switch (periodType) {
            case 0://成交量
            {
                // Rebuilds visibleBars from startPos here as well, so volume always matches the
                // current window.
                visibleBars.clear();
                for (int i = startPos; i < startPos + visibleCount && i <= klineCount - 1; i++) {
                    visibleBars.add(klines.get(i));
                }

                // The minimum starts at 0, so volume bars grow from the pane's bottom and the
                // largest reaches lowerTop.
                indicatorMin = 0.0f;
                indicatorMax = visibleBars.get(0).volume;

                for (KLineBar b : visibleBars) {
                    indicatorMax = Math.max(indicatorMax, b.volume);
                    indicatorMin = Math.min(indicatorMin, b.volume);
                }

                legends.clear();
                int textColor = SkinManager.getInstance().getColor(R.color.ql_text_main);
                Legend legend = new Legend(textColor, "成交量", NumberFormatUtils.formatAmountLong(klines.get(touching ? selectedIndex - 1 : lastIndex).volume, 1));
                legends.add(legend);

                indicatorValues.clear();
                // The single axis label is the midpoint of the volume range.
                indicatorValues.add(NumberFormatUtils.formatAmountLong((long) (indicatorMax / 2.0f + indicatorMin / 2.0f), 1));
            }
            break;
            case 1://MACD
            {
                // Evaluates to 26, the longer EMA window.
                int longWindow = Math.max(12, 26);

                float[] emaShort = new float[klineCount];
                float[] emaLong = new float[klineCount];
                macdDea = new float[klineCount];
                macdDif = new float[klineCount];
                for (int i = 0; i < klineCount; i++) {
                    // Both EMA arrays start as closing prices, and the results are read back from
                    // the same arrays.
                    emaShort[i] = klines.get(i).closePrice;
                    emaLong[i] = klines.get(i).closePrice;
                }

                MovingAverageUtils.calcScaledEma(emaShort, klineCount, 12);
                MovingAverageUtils.calcScaledEma(emaLong, klineCount, 26);

                for (int i = 0; i < klineCount; i++) {
                    // DIF is the 12-bar EMA minus the 26-bar EMA. DEA is a copy of DIF smoothed
                    // with a 9-bar EMA.
                    macdDif[i] = emaShort[i] - emaLong[i];
                }
                System.arraycopy(macdDif, 0, macdDea, 0, klineCount);
                MovingAverageUtils.calcEma(macdDea, klineCount, 9);

                int startOffset = Math.max(longWindow - startPos, 0);
                // The range starts at 0 and is widened by DIF, DEA and the histogram 2 * (DIF -
                // DEA), so the zero line always falls inside it.
                indicatorMin = 0.0f;
                indicatorMax = 0.0f;
                for (int i = 0; i < visibleCount; i++) {
                    float m = macdDif[startPos + i];
                    indicatorMax = Math.max(indicatorMax, m);
                    indicatorMin = Math.min(indicatorMin, m);
                }
                startOffset = Math.max(longWindow + 9 - startPos, 0);
                for (int i = 0; i < visibleCount; i++) {
                    float m = macdDea[startPos + i];
                    indicatorMax = Math.max(indicatorMax, m);
                    indicatorMin = Math.min(indicatorMin, m);
                    float p = (macdDif[startPos + i] - macdDea[startPos + i]) * 2.0f;
                    indicatorMax = Math.max(indicatorMax, p);
                    indicatorMin = Math.min(indicatorMin, p);
                }
                // A flat window gets a range of 100, so the drawing code never divides by zero.
                if (indicatorMax <= indicatorMin) {
                    indicatorMax = indicatorMin + 100;
                }

                legends.clear();
                Legend legend1 = new Legend(Color.BLACK, "MACD(12,26,9)  D", DecimalUtils.roundToString(macdDif[touching ? selectedIndex - 1 : lastIndex], pricePrecision, 2));
                Legend legend2 = new Legend(Color.BLUE, "M", DecimalUtils.roundToString(macdDea[touching ? selectedIndex - 1 : lastIndex], pricePrecision, 2));
                Legend legend3 = new Legend(Color.MAGENTA, "D-M", DecimalUtils.roundToString((macdDif[touching ? selectedIndex - 1 : lastIndex] - macdDea[touching ? selectedIndex - 1 : lastIndex]) * 2.0f, pricePrecision, 2));

                legends.add(legend1);
                legends.add(legend2);
                legends.add(legend3);

                indicatorValues.clear();
                // The midpoint is cut to an int before formatting with two decimals.
                indicatorValues.add(DecimalUtils.divideByTenPowToString((float) (int) (indicatorMax / 2.0f + indicatorMin / 2.0f), pricePrecision, 2));
            }
            break;
            case 2://KDJ
            {
                // RSV uses the current bar and up to eight earlier ones; bar 3 looks at bars 0 to
                // 3. It is percent times 10,000: close 105, low 100 and high 110 give 5 *
                // 1,000,000 / 10 = 500,000, which means 50. A window with no range gives
                // 1,000,000.
                int rsv_length = 9;
                int k_length = 3;
                rsv = new long[klineCount];
                kValues = new long[klineCount];
                dValues = new long[klineCount];
                jValues = new long[klineCount];

                for (int i = 0; i < klineCount; i++) {
                    int hh = klines.get(i).highPrice;
                    int ll = klines.get(i).lowPrice;
                    int rsvi = Math.min(i, rsv_length - 1);
                    for (int j = 0; j < rsvi; j++) {
                        hh = Math.max(hh, klines.get(i - j - 1).highPrice);
                        ll = Math.min(ll, klines.get(i - j - 1).lowPrice);
                    }

                    int rsvDiv = hh - ll;
                    if (rsvDiv > 0) {
                        rsv[i] = (klines.get(i).closePrice - ll) * 100L * 10000L / rsvDiv;
                    } else {
                        rsv[i] = 1000000L;
                    }
                }

                // K is (2 * previous K + RSV + 1) / 3 in integer maths, where the + 1 rounds. A
                // previous K of 500,000 and an RSV of 800,000 give 1,800,001 / 3 = 600,000. D
                // smooths K the same way, and J = 3K - 2D.
                kValues[0] = rsv[0];
                for (int i = 1; i < klineCount; i++) {
                    //计算K线
                    kValues[i] = (kValues[i - 1] * (k_length - 1) + rsv[i] + (k_length - 1) / 2) / k_length;
                }

                dValues[0] = kValues[0];
                for (int i = 1; i < klineCount; i++) {
                    //计算D线
                    dValues[i] = (dValues[i - 1] * (k_length - 1) + kValues[i] + (k_length - 1) / 2) / k_length;
                }

                for (int i = 0; i < klineCount; i++) {
                    //计算J线
                    jValues[i] = kValues[i] * 3 - dValues[i] * 2;
                }

                // The maximum starts at 0 and the minimum at the first visible K. The range covers
                // K, D and J across the window.
                indicatorMax = 0.0f;
                LogUtil.logVerboseWithTag("KLineView", "startPos = " + startPos + ", K.length = " + kValues.length);
                indicatorMin = kValues[startPos];
                for (int i = 0; i < visibleCount; i++) {
                    indicatorMax = Math.max(indicatorMax, (float) kValues[startPos + i]);
                    indicatorMax = Math.max(indicatorMax, (float) dValues[startPos + i]);
                    indicatorMax = Math.max(indicatorMax, (float) jValues[startPos + i]);
                    indicatorMin = Math.min(indicatorMin, (float) kValues[startPos + i]);
                    indicatorMin = Math.min(indicatorMin, (float) dValues[startPos + i]);
                    indicatorMin = Math.min(indicatorMin, (float) jValues[startPos + i]);
                }

                legends.clear();
                Legend legend1 = new Legend(Color.BLACK, "KDJ(9,3,3)  K", DecimalUtils.divideByTenPowToString((float) (int) kValues[touching ? selectedIndex - 1 : lastIndex], pricePrecision, 2));
                Legend legend2 = new Legend(Color.BLUE, "D", DecimalUtils.divideByTenPowToString((float) (int) dValues[touching ? selectedIndex - 1 : lastIndex], pricePrecision, 2));
                Legend legend3 = new Legend(Color.MAGENTA, "J", DecimalUtils.divideByTenPowToString((float) (int) jValues[touching ? selectedIndex - 1 : lastIndex], pricePrecision, 2));

                legends.add(legend1);
                legends.add(legend2);
                legends.add(legend3);

                indicatorValues.clear();
                indicatorValues.add(DecimalUtils.divideByTenPowToString((float) (int) (indicatorMax / 2 + indicatorMin / 2), pricePrecision, 2));
            }
            break;

            case 3://RSI
            {
                // RSI for periods 6 and 12. Each bar's change is scaled by 10,000. Up moves go to
                // closeDiff and absolute moves to closeAbsDiff, and the first bar's change is 0.
                int[] rsi_lengths = new int[]{6, 12};

                rsiValues = new double[rsi_lengths.length][klineCount];
                long[] closeDiff = new long[klineCount];
                long[] closeAbsDiff = new long[klineCount];

                long[][] smooth_values = new long[2][klineCount];
                int lastClose = klines.get(0).closePrice;
                for (int i = 0; i < klineCount; i++) {
                    int close = klines.get(i).closePrice;

                    //计算涨跌差值
                    long diff = (close - lastClose) * 10000L;
                    closeDiff[i] = Math.max(diff, 0);
                    closeAbsDiff[i] = Math.abs(diff);

                    lastClose = close;
                }

                //各个窗口
                for (int idx = 0; idx < rsi_lengths.length; idx++) {
                    // smooth_values is reloaded from the raw changes for each period, because the
                    // smoothed results are read from it afterwards.
                    System.arraycopy(closeDiff, 0, smooth_values[0], 0, klineCount);
                    System.arraycopy(closeAbsDiff, 0, smooth_values[1], 0, klineCount);
                    // 平滑
                    MovingAverageUtils.calcSmoothedLongs(smooth_values[0], klineCount, rsi_lengths[idx], 1);
                    MovingAverageUtils.calcSmoothedLongs(smooth_values[1], klineCount, rsi_lengths[idx], 1);

                    rsiValues[idx][0] = 0.0;
                    for (int i = 1; i < klineCount; i++) {
                        // RSI is the rounded smoothed up move over the smoothed absolute move,
                        // times 1,000,000. Smoothed values of 30,000 and 60,000 give 500,000,
                        // which is 50 percent. When the absolute move is 0, the previous value is
                        // kept.
                        if (smooth_values[1][i] > 0)
                            //计算RSI
                            rsiValues[idx][i] = (int) ((smooth_values[0][i] * 1000000 + smooth_values[1][i] / 2) / smooth_values[1][i]);
                        else
                            rsiValues[idx][i] = rsiValues[idx][i - 1];
                    }
                }
                // If startPos + 1 is out of range, the exception is printed and rsiMax and rsiMin
                // keep their old values.
                try {
                    rsiMax = rsiValues[0][startPos + 1];
                    rsiMin = rsiMax;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                //找最大、最小值
                for (int idx = 0; idx < rsi_lengths.length; idx++) {
                    // Starts at 1, matching the startPos + 1 seed above.
                    for (int i = 1; i < visibleCount; i++) {
                        double value = rsiValues[idx][startPos + i];
                        rsiMax = Math.max(rsiMax, value);
                        rsiMin = Math.min(rsiMin, value);
                    }
                }
                // The range is at least 10,000 wide and always covers 200,000 to 800,000. RSI
                // moving between 40 and 60 percent is therefore still drawn on a 20 to 80 scale.
                if (rsiMax <= rsiMin) {
                    rsiMax = rsiMin + 10000.0;
                }
                if (rsiMax < 100.0f * 8000) {
                    rsiMax = 100.0f * 8000;
                }
                if (rsiMin > 100.0f * 2000) {
                    rsiMin = 100.0f * 2000;
                }

                legends.clear();

                // RSI legend values are formatted with no decimal places.
                Legend legend1 = new Legend(Color.BLACK, "RSI(" + rsi_lengths[0] + "," + rsi_lengths[1] + ")  RSI1", DecimalUtils.divideByTenPowToString((float) (int) rsiValues[0][touching ? selectedIndex - 1 : lastIndex], pricePrecision, 0));
                Legend legend2 = new Legend(Color.BLUE, "RSI2", DecimalUtils.divideByTenPowToString((float) (int) rsiValues[1][touching ? selectedIndex - 1 : lastIndex], pricePrecision, 0));

                legends.add(legend1);
                legends.add(legend2);

                indicatorValues.clear();
                indicatorValues.add(DecimalUtils.divideByTenPowToString((float) (int) (rsiMax / 2.0 + rsiMin / 2.0), pricePrecision, 0));
            }
            break;

            default:
                break;
        }
    }

    /**
     * Null or empty input gives a new empty PagedList instead of a parse.
     */
    public PagedList parseKLineData(String dataObj) {
        if (dataObj != null && !dataObj.isEmpty()) {
            return new Gson().fromJson(dataObj, PagedList.class);
        }
        return new PagedList();
    }

    /**
     * Callers use parseKLineData(toJson(x)).bars as a copy, because the round trip through JSON
     * yields new bar objects.
     */
    public String toJson(List<KLineBar> bars) {
        lineData.bars = bars;
        return new Gson().toJson(lineData);
    }

    /**
     * Stores the precision used by every price label, tag and legend.
     */
    public void setPirceTimes(int precision, byte market) {
        pricePrecision = precision;
    }

    /**
     * Writes "MA<period>: value" labels above the main area in their line colours. The value is
     * each list's last point without a crosshair, or the point at crossIndex - 1 with one. A
     * period longer than the bar count shows "--".
     */
    private void drawMaLegends(Canvas canvas) {
        if (ma1Points == null || ma1Points.size() == 0 || getOpenItemList().size() == 0)
            return;

        Paint textPaint = new Paint();
        textPaint.setColor(resources.getColor(R.color.ql_kline_1));
        textPaint.setTextSize(this.textSize);
        textPaint.setAntiAlias(true);

        String ma1 = "";
        // Up to three periods fit on one row. With four or more, the first three go on a higher
        // row and periods four to six on a second row one text height lower.
        if (getOpenItemList().size() < 4) {
            float px = this.leftMargin + legendPadding;
            float py = (topMargin - this.getTextHeight(textPaint)) / 2.0f + this.textSize;
            if (klines.size() >= Integer.parseInt(getOpenItemList().get(0))) {
                ma1 = "MA" + getOpenItemList().get(0) + ": " + DecimalUtils.divideByTenPowToString(ma1Points.get((!touching ? ma1Points.size() : crossIndex) - 1).value, pricePrecision, pricePrecision);
            } else {
                ma1 = "MA" + getOpenItemList().get(0) + ": --";
            }
            canvas.drawText(ma1, px, py, textPaint);

            if (ma2Points != null && ma2Points.size() != 0 && !(getOpenItemList().size() < 2)) {
                textPaint.setColor(resources.getColor(R.color.ql_kline_2));
                // Each label's x adds the widths of earlier labels on its row plus 10 px per gap.
                px = this.leftMargin + 1.0f + legendPadding + getTextWidthOf(textPaint, ma1) + 10;
                String ma2 = "";
                if (klines.size() >= Integer.parseInt(getOpenItemList().get(1))) {
                    ma2 = "MA" + getOpenItemList().get(1) + ": " + DecimalUtils.divideByTenPowToString(ma2Points.get((!touching ? ma2Points.size() : crossIndex) - 1).value, pricePrecision, pricePrecision);
                } else {
                    ma2 = "MA" + getOpenItemList().get(1) + ": --";
                }
                canvas.drawText(ma2, px, py, textPaint);

                if (ma3Points != null && ma3Points.size() != 0 && !(getOpenItemList().size() < 3)) {
                    textPaint.setColor(resources.getColor(R.color.ql_kline_3));
                    px = this.leftMargin + 1.0f + legendPadding + getTextWidthOf(textPaint, ma1) + getTextWidthOf(textPaint, ma2) + 20;
                    String ma3 = "";
                    if (klines.size() >= Integer.parseInt(getOpenItemList().get(2))) {
                        ma3 = "MA" + getOpenItemList().get(2) + ": " + DecimalUtils.divideByTenPowToString(ma3Points.get((!touching ? ma3Points.size() : crossIndex) - 1).value, pricePrecision, pricePrecision);
                    } else {
                        ma3 = "MA" + getOpenItemList().get(2) + ": --";
                    }
                    canvas.drawText(ma3, px, py, textPaint);
                }
            }
        } else {
            float px = this.leftMargin + legendPadding;
            float py = (topMargin - this.getTextHeight(textPaint)) / 2.0f + 5.0f;
            if (klines.size() >= Integer.parseInt(getOpenItemList().get(0))) {
                ma1 = "MA" + getOpenItemList().get(0) + ": " + DecimalUtils.divideByTenPowToString(ma1Points.get((!touching ? ma1Points.size() : crossIndex) - 1).value, pricePrecision, pricePrecision);
            } else {
                ma1 = "MA" + getOpenItemList().get(0) + ": --";
            }
            canvas.drawText(ma1, px, py, textPaint);

            if (ma2Points != null && ma2Points.size() != 0 && !(getOpenItemList().size() < 2)) {
                textPaint.setColor(resources.getColor(R.color.ql_kline_2));
                px = this.leftMargin + 1.0f + legendPadding + getTextWidthOf(textPaint, ma1) + 10;
                String ma2 = "";
                if (klines.size() >= Integer.parseInt(getOpenItemList().get(1))) {
                    ma2 = "MA" + getOpenItemList().get(1) + ": " + DecimalUtils.divideByTenPowToString(ma2Points.get((!touching ? ma2Points.size() : crossIndex) - 1).value, pricePrecision, pricePrecision);
                } else {
                    ma2 = "MA" + getOpenItemList().get(1) + ": --";
                }
                canvas.drawText(ma2, px, py, textPaint);

                if (ma3Points != null && ma3Points.size() != 0 && !(getOpenItemList().size() < 3)) {
                    textPaint.setColor(resources.getColor(R.color.ql_kline_3));
                    px = this.leftMargin + 1.0f + legendPadding + getTextWidthOf(textPaint, ma1) + getTextWidthOf(textPaint, ma2) + 20;
                    String ma3 = "";
                    if (klines.size() >= Integer.parseInt(getOpenItemList().get(2))) {
                        ma3 = "MA" + getOpenItemList().get(2) + ": " + DecimalUtils.divideByTenPowToString(ma3Points.get((!touching ? ma3Points.size() : crossIndex) - 1).value, pricePrecision, pricePrecision);
                    } else {
                        ma3 = "MA" + getOpenItemList().get(2) + ": --";
                    }
                    canvas.drawText(ma3, px, py, textPaint);
                    py = (topMargin - this.getTextHeight(textPaint)) / 2.0f + getTextHeight(textPaint) + 5.0f;
                    // The second row is skipped unless a fourth period is configured and has
                    // points.
                    if (ma4Points == null || ma4Points.size() == 0 || getOpenItemList().size() < 4)
                        return;

                    textPaint.setColor(resources.getColor(R.color.ql_kline_4));
                    px = this.leftMargin + legendPadding;
                    String ma4 = "";
                    if (klines.size() >= Integer.parseInt(getOpenItemList().get(3))) {
                        ma4 = "MA" + getOpenItemList().get(3) + ": " + DecimalUtils.divideByTenPowToString(ma4Points.get((!touching ? ma4Points.size() : crossIndex) - 1).value, pricePrecision, pricePrecision);
                    } else {
                        ma4 = "MA" + getOpenItemList().get(3) + ": --";
                    }
                    canvas.drawText(ma4, px, py, textPaint);
                    if (ma5Points == null || ma5Points.size() == 0 || getOpenItemList().size() < 5)
                        return;

                    textPaint.setColor(resources.getColor(R.color.ql_kline_5));
                    px = this.leftMargin + 1.0f + legendPadding + getTextWidthOf(textPaint, ma4) + 10;
                    String ma5 = "";
                    if (klines.size() >= Integer.parseInt(getOpenItemList().get(4))) {
                        ma5 = "MA" + getOpenItemList().get(4) + ": " + DecimalUtils.divideByTenPowToString(ma5Points.get((!touching ? ma5Points.size() : crossIndex) - 1).value, pricePrecision, pricePrecision);
                    } else {
                        ma5 = "MA" + getOpenItemList().get(4) + ": --";
                    }
                    canvas.drawText(ma5, px, py, textPaint);

                    if (ma6Points != null && ma6Points.size() != 0 && !(getOpenItemList().size() < 6)) {
                        textPaint.setColor(resources.getColor(R.color.ql_kline_6));
                        px = this.leftMargin + 1.0f + legendPadding + getTextWidthOf(textPaint, ma4) + getTextWidthOf(textPaint, ma5) + 20;
                        String ma6 = "";
                        if (klines.size() >= Integer.parseInt(getOpenItemList().get(5))) {
                            ma6 = "MA" + getOpenItemList().get(5) + ": " + DecimalUtils.divideByTenPowToString(ma6Points.get((!touching ? ma6Points.size() : crossIndex) - 1).value, pricePrecision, pricePrecision);
                        } else {
                            ma6 = "MA" + getOpenItemList().get(5) + ": --";
                        }
                        canvas.drawText(ma6, px, py, textPaint);
                    }
                }
            }
        }
    }

    /**
     * Joins one point per visible slot. Slot n, counted from 1, has x = leftMargin + n * (barWidth
     * + barGap) - barWidth / 2, the candle centre. Only valid points within minPrice..maxPrice are
     * used, and the path skips over any point left out.
     */
    private void drawMaLine(Canvas canvas, List<FlagValue> points, int colorValue) {
        if (points == null || points.size() == 0)
            return;

        Paint linePaint = new Paint();
        linePaint.setPathEffect(new CornerPathEffect(2));
        linePaint.setAntiAlias(true);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(2.0f);
        linePaint.setColor(colorValue);

        Path path = new Path();

        //最高和最低差值
        int priceSpan = maxPrice - minPrice;
        // Counts slots from 1, so the first point lands on the first candle's centre.
        int startX = 0;
        boolean isStart = true;
        for (FlagValue pt : points) {
            startX += 1;
            //当前K线X坐标
            float x = leftMargin + barWidth * startX + barGap * startX - barWidth / 2;
            // Same price-to-y mapping as drawCandles, so the lines line up with the candles.
            float y = topMargin + midSpacing / priceSpan * (maxPrice - pt.value);

            if (pt.valid && pt.value >= minPrice && pt.value <= maxPrice) {
                if (isStart) {
                    path.moveTo(x, y);
                    isStart = false;
                } else path.lineTo(x, y);
            }
        }
        canvas.drawPath(path, linePaint);
    }

    /**
     * Draws the series for periodType over the visible slots, mapping value v to y = lowerBottom -
     * (v - min) * pane height / range, rounded to whole pixels.
     */
    private void drawIndicatorChart(Canvas canvas) {
        if (visibleBars.size() == 0)
            return;

        Paint linePaint = new Paint();
        linePaint.setAntiAlias(true);
        float range = indicatorMax - indicatorMin;
        float scale = rsiHeight / range;

        switch (periodType) {
            case 0://成交量
            {
                int index = 0;
                linePaint.setStrokeWidth(2.0f);
                linePaint.setStyle(Paint.Style.FILL);
                for (KLineBar k : visibleBars) {
                    if (k.openPrice <= k.closePrice) {
                        linePaint.setColor(resources.getColor(R.color.ql_price_up));
                    } else {
                        linePaint.setColor(resources.getColor(R.color.ql_price_down));
                    }
                    // Because indicatorMin is 0 in volume mode, the tallest bar's top reaches
                    // lowerTop.
                    float top = (indicatorMax - k.volume) * scale + lowerTop;
                    float left = index * barWidth + leftMargin;
                    index++;
                    // After index++, the rectangle spans the same x1 and x2 that drawCandles uses
                    // for this slot.
                    canvas.drawRect(left + barGap * index, top, barGap * index + (leftMargin + barWidth * index), lowerBottom, linePaint);
                }
            }
            break;
            case 1://MACD
            {
                float x = leftMargin + barWidth / 2.0f;
                float y = lowerBottom - (int) ((macdDif[startPos] - indicatorMin) * rsiHeight / range + 0.5);
                //0轴位置
                float zeroY = lowerBottom - (int) ((0.0f - indicatorMin) * rsiHeight / range + 0.5);
                // The dashed zero line is drawn only when zero lies strictly inside the pane.
                Path path = new Path();
                if (zeroY > lowerTop && zeroY < lowerBottom) {
                    linePaint.setAntiAlias(false);
                    linePaint.setColor(Color.GRAY);
                    linePaint.setStyle(Paint.Style.STROKE);
                    linePaint.setPathEffect(new DashPathEffect(new float[]{4.0f, 4.0f, 4.0f, 4.0f}, 0.0f));
                    path.moveTo(leftMargin, zeroY);
                    path.lineTo(leftMargin + contentWidth, zeroY);
                    canvas.drawPath(path, linePaint);
                }
                Path difPath = new Path();
                linePaint.setAntiAlias(true);
                difPath.moveTo(x, y);
                for (int i = 1; i < visibleCount; i++) {
                    x += barWidth + barGap;
                    difPath.lineTo(x, lowerBottom - (int) ((macdDif[startPos + i] - indicatorMin) * rsiHeight / range + 0.5));
                }
                linePaint.setColor(Color.BLUE);
                linePaint.setPathEffect(new CornerPathEffect(3.0f));
                linePaint.setStyle(Paint.Style.STROKE);
                linePaint.setStrokeWidth(2.0f);
                canvas.drawPath(difPath, linePaint);

                float deaX = leftMargin + barWidth / 2.0f;
                Path deaPath = new Path();
                deaPath.moveTo(deaX, lowerBottom - (int) ((macdDea[startPos] - indicatorMin) * rsiHeight / range + 0.5));
                for (int i = 1; i < visibleCount; i++) {
                    deaX += barWidth + barGap;
                    deaPath.lineTo(deaX, lowerBottom - (int) ((macdDea[startPos + i] - indicatorMin) * rsiHeight / range + 0.5));
                }
                linePaint.setColor(Color.MAGENTA);
                linePaint.setStyle(Paint.Style.STROKE);
                linePaint.setStrokeWidth(2.0f);
                canvas.drawPath(deaPath, linePaint);

                linePaint.setAntiAlias(false);
                float barX = leftMargin + barWidth / 2.0f;
                for (int i = 0; i < visibleCount; i++) {
                    float value = (macdDif[startPos + i] - macdDea[startPos + i]) * 2.0f;
                    float barY = lowerBottom - (int) ((value - indicatorMin) * rsiHeight / range + 0.5);
                    if (value > 0.0f) {
                        linePaint.setColor(resources.getColor(R.color.ql_price_up));
                    } else {
                        linePaint.setColor(resources.getColor(R.color.ql_price_down));
                    }
                    linePaint.setStrokeWidth(2.0f);
                    // Each histogram bar runs from the zero line to its value, in the up colour
                    // when positive and the down colour otherwise.
                    canvas.drawLine(barX, zeroY, barX, barY, linePaint);
                    barX += barWidth + barGap;
                }
            }
            break;
            case 2://KDJ
            {
                float kX = leftMargin;
                Path kPath = new Path();
                kPath.moveTo(kX, lowerBottom - (int) ((kValues[startPos] - indicatorMin) * scale + 0.5));
                for (int i = 1; i < visibleCount; i++) {
                    kX += barWidth + barGap;
                    kPath.lineTo(kX, lowerBottom - (int) ((kValues[startPos + i] - indicatorMin) * scale + 0.5));
                }
                linePaint.setAntiAlias(true);
                linePaint.setStrokeWidth(2.0f);
                linePaint.setColor(Color.BLACK);
                linePaint.setPathEffect(new CornerPathEffect(3.0f));
                linePaint.setStyle(Paint.Style.STROKE);
                canvas.drawPath(kPath, linePaint);

                float dX = leftMargin + barWidth / 2.0f;
                Path dPath = new Path();
                dPath.moveTo(dX, lowerBottom - (int) ((dValues[startPos] - indicatorMin) * scale + 0.5));
                for (int i = 1; i < visibleCount; i++) {
                    dX += barWidth + barGap;
                    dPath.lineTo(dX, lowerBottom - 1.0f - (int) ((dValues[startPos + i] - indicatorMin) * scale + 0.5));
                }
                linePaint.setColor(Color.BLUE);
                linePaint.setStrokeWidth(2.0f);
                linePaint.setStyle(Paint.Style.STROKE);
                canvas.drawPath(dPath, linePaint);

                float jX = leftMargin + barWidth / 2.0f;
                Path jPath = new Path();
                jPath.moveTo(jX, lowerBottom - (int) ((jValues[startPos] - indicatorMin) * scale + 0.5));
                for (int i = 1; i < visibleCount; i++) {
                    jX += barWidth + barGap;
                    jPath.lineTo(jX, lowerBottom - (int) ((jValues[startPos + i] - indicatorMin) * scale + 0.5));
                }
                linePaint.setColor(Color.MAGENTA);
                linePaint.setStrokeWidth(2.0f);
                linePaint.setStyle(Paint.Style.STROKE);
                canvas.drawPath(jPath, linePaint);
            }
            break;
            case 3://RSI
            {
                int[] colors = new int[]{Color.BLUE, Color.MAGENTA};
                for (int c = 0; c < 2; c++) {
                    float x = leftMargin + barWidth / 2.0f;
                    Path path = new Path();
                    boolean isStart = true;
                    for (int i = 0; i < visibleCount; i++) {
                        // Points that would fall outside the pane are skipped. The path then links
                        // the nearest points inside it.
                        float y = lowerBottom - (int) ((rsiValues[c][startPos + i] - rsiMin) * rsiHeight / (rsiMax - rsiMin) + 0.5);
                        //只绘制副图区域内的点
                        if (y >= lowerTop && y <= lowerBottom) {
                            if (isStart) {
                                path.moveTo(x, y);
                                isStart = false;
                            } else {
                                path.lineTo(x, y);
                            }
                        }
                        x += barWidth + barGap;
                    }
                    linePaint.setAntiAlias(true);
                    linePaint.setColor(colors[c]);
                    linePaint.setPathEffect(new CornerPathEffect(3.0f));
                    linePaint.setStrokeWidth(2.0f);
                    linePaint.setStyle(Paint.Style.STROKE);
                    canvas.drawPath(path, linePaint);
                }
            }
            break;
            default:
                break;
        }
    }

    /**
     * Runs on the worker thread started by dispatchMessage. It puts the older bars in dataObj in
     * front of the charted data, adds them to historyBars and saves that, then posts 111 so the
     * window is rebuilt on the handler's thread. klines must hold at least one bar.
     */
    public void mergeHistory(String dataObj) {
        KLineBar firstBar = klines.get(0);
        List<KLineBar> newKlinedata = new ArrayList<>();
        PagedList result = new Gson().fromJson(dataObj, PagedList.class);
        newKlinedata.addAll(result.bars);

        settings = getKlineSetingInfor();
        // For these cycles, raw bars from the start of historyBars through the one dated like the
        // first charted bar are appended (only the first raw bar when no date matches).
        // Aggregation below can then rebuild that first period from raw bars.
        if (settings.klineType == 2 || settings.klineType == 3 || settings.klineType == 12) {
            int index = 0;
            for (int i = 0; i < historyBars.size(); i++) {
                KLineBar bar = historyBars.get(i);
                if (firstBar.date == bar.date) {
                    index = i;
                    break;
                }
            }
            for (int k = 0; k <= index; k++) {
                String data = "数据mTotalKLinesOfBefor:" + new Gson().toJson(historyBars);
                newKlinedata.add(historyBars.get(k));
            }
        }

        newKlinedata = parseKLineData(toJson(newKlinedata)).bars;
        // The first aggregated bar is dropped and rebuilt from the new raw bars. After the old
        // bars are appended, a second aggregation joins any neighbours that fall in one period.
        if (settings.periodId == 5 || settings.periodId == 6 || settings.periodId == 7) {
            List<KLineBar> oldBars = parseKLineData(toJson(klines)).bars;
            oldBars.remove(0);
            if (settings.periodId == 5) {
                newKlinedata = parseKLineData(aggregateWeekly(newKlinedata)).bars;
                newKlinedata.addAll(oldBars);
                newKlinedata = parseKLineData(aggregateWeekly(newKlinedata)).bars;
                klines = newKlinedata;
            } else if (settings.periodId == 6) {
                newKlinedata = parseKLineData(aggregateMonthly(newKlinedata)).bars;
                newKlinedata.addAll(oldBars);
                newKlinedata = parseKLineData(aggregateMonthly(newKlinedata)).bars;
                klines = newKlinedata;
            }
        } else {
            // Without aggregation, the new bars simply go in front of the existing ones.
            newKlinedata.addAll(klines);
            klines = parseKLineData(toJson(newKlinedata)).bars;
        }
        PagedList result1 = new Gson().fromJson(dataObj, PagedList.class);
        // The raw history stays oldest first: new bars, then the old raw bars.
        result1.bars.addAll(historyBars);
        historyBars = parseKLineData(new Gson().toJson(result1)).bars;
        PagedList paged = new PagedList();
        paged.bars = historyBars;
        PrefsHelper.getInstance(getContext()).putString("k_linedata", new Gson().toJson(paged));

        handler.sendEmptyMessage(111);
    }

    /**
     * Cancels and releases the progress dialog, printing any exception instead of throwing it.
     */
    public void dismissProgress() {
        try {
            if (progressDialog != null) {
                progressDialog.cancel();
                progressDialog.dismiss();
                progressDialog = null;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public ProgressDialog progressDialog;

    /**
     * Shows str as the dialog title with an empty body and a single button. Empty text shows
     * nothing.
     */
    public void showMessage(String str) {
        if (TextUtils.isEmpty(str)) {
            return;
        }
        showMessageDialog(str, "", true);
    }

    /**
     * A static field, so one dialog is shared by every instance, and a new message closes the one
     * already shown.
     */
    public static DialogUtils dialog;

    /**
     * Closes any dialog already showing, then opens a new one whose buttons both just dismiss it.
     * Failures are logged, not thrown.
     */
    public void showMessageDialog(String title, String str, boolean singleButton) {
        try {
            try {
                if (dialog != null && dialog.isShowing()) {
                    dialog.cancel();
                    dialog.dismiss();
                    dialog = null;
                }
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            dialog = new DialogUtils(getContext(), title, str, null, singleButton);
            dialog.show();
            dialog.setonClick(new IClickCallBack() {
                @Override
                public void onClickCancel() {
                    dialog.dismiss();
                }

                @Override
                public void onClickOk() {
                    dialog.dismiss();

                }
            });
        } catch (Exception e) {
            LogUtil.logInfoWithTag(TAG, "DialogShow--->" + e.toString());
        }
    }

    /**
     * Handles replies routed through initHandler's handler. For what 100 with arg1 99, an empty
     * page, or one sharing any date with historyBars, clears refreshing and stops; any other page
     * is merged on a new thread. For what 111, the window is rebuilt and refreshing is cleared.
     */
    public void dispatchMessage(Message msg) {
        LogUtil.logWarnWithTag(TAG, "what:" + msg.what + " arg1:" + msg.arg1);
        switch (msg.what) {
            case 100://历史数据
                if (msg.arg1 == 99) {
                    if (msg.obj instanceof PagedList) {
                        PagedList data = (PagedList) msg.obj;
                        if (data == null || data.bars == null || data.bars.size() == 0) {
                            refreshing = false;
                            return;
                        }

                        // The page is serialised before the thread starts, so mergeHistory parses
                        // its own copy.
                        String json = new Gson().toJson(data);
                        for (int i = 0; i < historyBars.size(); i++) {
                            for (int k = 0; k < data.bars.size(); k++) {
                                if (data.bars.get(k) != null) {
                                    if (data.bars.get(k).date == historyBars.get(i).date) {
                                        refreshing = false;
                                        return;
                                    }
                                }
                            }
                        }
                        new Thread() {
                            @Override
                            public void run() {
                                mergeHistory(json);
                            }
                        }.start();
                    }
                }
                break;
            case 111:
                updateVisibleRange();
                refreshing = false;
                break;
        }
    }

    /**
     * Creates the handler once. Errors (-100) clear refreshing and show the text. Replies of type
     * 102 dismiss progress and show their text unless arg1 is 232 or 26 or the text contains one
     * of the listed phrases. Every message except 102 with arg1 4 then reaches dispatchMessage.
     */
    protected void initHandler() {
        if (handler == null) {
            handler = new WeakActivityHandler((BaseActivity) getContext()) {
                @Override
                public void handleMessage(final Message msg) {
                    super.handleMessage(msg);

                    // Messages that arrive after the view has no context are dropped.
                    if (KLineView.this.getContext() == null) {
                        return;
                    }
                    switch (msg.what) {
                        case 106:
                            String message = (String) msg.obj;
                            message.contains("接收委托服务器应答数据超时");
                            break;
                        case 107:
                            String message2 = (String) msg.obj;
                            message2.contains("接收委托服务器应答数据超时");
                            break;
                        case -100:// 错误请求
                            refreshing = false;
                            KLineView.this.dismissProgress();
                            KLineView.this.showMessage((String) msg.obj);
                            break;
                        case 102:
                            KLineView.this.dismissProgress();
                            switch (msg.arg1) {
                                case 232:
                                case 26:
                                    break;
                                // Returns before dispatchMessage, so these replies reach neither
                                // the history handling nor the risk tip.
                                case 4:
                                    return;
                                default:
                                    if (msg.obj instanceof String) {
                                        String text = (String) msg.obj;
                                        // Text containing either listed phrase, or an empty text,
                                        // is not shown.
                                        if (!TextUtils.isEmpty(text) && !text.contains("结果集没有记录") && !((String) msg.obj).contains("接收委托服务器应答数据超时")) {
                                            KLineView.this.showMessage(text);
                                        }
                                    }
                                    break;
                            }
                            break;
                    }
                    KLineView.this.dispatchMessage(msg);
                    // arg1 243 with a RecordSet shows a risk tip over the hosting activity.
                    if (msg.arg1 == 243 && msg.obj != null && msg.obj instanceof RecordSet) {
                        RiskTipHelper.getInstance().showRiskTip((Activity) KLineView.this.getContext(), (RecordSet) msg.obj);
                    }
                }
            };
        }
    }

}
