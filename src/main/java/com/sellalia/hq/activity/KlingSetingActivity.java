/*
 * Edits the K-line chart settings, which are kept as one QueryConfig serialized by Gson into the
 * preference "k_setingdata". initListeners copies the stored values into the widgets, and loadData
 * attaches the click, switch and radio listeners. Each handler reloads the whole config, changes
 * its own fields and writes it all back, so values saved by other handlers are kept. The six
 * moving-average switches are mirrored in checkedStates and saved as a list of period strings
 * under the current K-line type. Picking another type from the picker saves that type and reloads
 * its own list into the switches.
 */
package com.sellalia.hq.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.central.zyqqb.R;
import com.google.gson.Gson;
import com.sellalia.common.base.BaseActivity;
import com.sellalia.common.bean.QueryConfig;
import com.sellalia.common.view.MarketPicker;
import com.sellalia.common.view.SwitchView;
import com.sellalia.utils.PrefsHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * desc   : K线设置
 */
public class KlingSetingActivity extends BaseActivity implements View.OnClickListener{
	private TextView tvBack;
	private TextView titleText;
    private SwitchView mainSwitch;
	private RelativeLayout klineTermLayout;
	private TextView klineTermText;
	private SwitchView switch5;
	private SwitchView switch10;
	private SwitchView switch20;
	private SwitchView switch42;
	private SwitchView switch60;
	private SwitchView switch120;
	private RadioGroup radioGroup;
	//k线类型
	//5分钟对应4
	//15分钟对应6
	//30分钟对应7
	//60分钟对应5
	//日K对应1
	//周K对应2
	//月K对应3
	//年K对应12
	public int klineType;
	/**
	 * Holds "0", "1" or "2" for radiobtn_1, radiobtn_2 and radiobtn_3, as read by applyRadioChoice
	 * and written by RadioChoiceListener.
	 */
	public String radioChoice;
	/**
	 * Position 0 to 7 in the picker list built in onClick, kept next to klineType by
	 * applyKlineType.
	 */
	public int klineTermIndex;
	/**
	 * "1" means the main switch is open and "0" means closed; applyMainSwitch leaves the switch as
	 * it is for any other value.
	 */
	public String mainSwitchValue;
	/**
	 * Index i maps to the moving-average period in the order 5, 10, 20, 42, 60, 120, the same
	 * order used by the switches and by saveSelectedTerms and restoreSelectedTerms.
	 */
	public boolean[] checkedStates = { false, false, false, false, false, false };



	/**
	 * Period strings such as "5" or "42", always in the ascending order that saveSelectedTerms
	 * walks.
	 */
	public List<String> selectedTerms = new ArrayList<String>();
	/**
	 * Working copy of the stored config, replaced by a fresh loadSettings result before each
	 * change is written.
	 */
	QueryConfig settingData;

	@Override
	protected void initEvents() {

		// Only looks up views here; no listener is attached until loadData, so nothing is saved
		// while the views are found.
		tvBack = (TextView)findViewById(R.id.tv_back);
		titleText = (TextView)findViewById(R.id.tv_title);

        radioGroup=(RadioGroup) findViewById(R.id.radiogroup);

		RadioButton re_radiobtn_1=(RadioButton) findViewById(R.id.radiobtn_1);
		RadioButton re_radiobtn_2=(RadioButton) findViewById(R.id.radiobtn_2);
		RadioButton re_radiobtn_3=(RadioButton) findViewById(R.id.radiobtn_3);



        mainSwitch= (SwitchView) findViewById(R.id.switchButton);
		klineTermLayout=(RelativeLayout) findViewById(R.id.re_klineterm);
		klineTermText=(TextView) findViewById(R.id.tv_klineterm);

		switch5= (SwitchView) findViewById(R.id.switchButton5);
		switch10= (SwitchView) findViewById(R.id.switchButton10);
		switch20= (SwitchView) findViewById(R.id.switchButton20);
		switch42= (SwitchView) findViewById(R.id.switchButton42);
		switch60= (SwitchView) findViewById(R.id.switchButton60);
		switch120= (SwitchView) findViewById(R.id.switchButton120);
	}
   

	//加载配置中的数据
	@Override
	protected void initListeners() {
		
		// Pushes the stored config into the widgets in this order: radio choice, main switch, type
		// label, then the period switches for the current type.
		titleText.setText("k线设置");
		settingData=loadSettings();
		radioChoice=settingData.radioChoice;
		mainSwitchValue=settingData.mainSwitchValue;
		//K线周期
		klineType=settingData.klineType;
		klineTermIndex=settingData.klineTermIndex;
		String settingDataStr=settingData.toString();
		String bb="k线信息------------------："+settingDataStr;
		radioChoice=settingData.radioChoice;

		applyRadioChoice(radioChoice);

		mainSwitchValue=settingData.mainSwitchValue;
		applyMainSwitch(mainSwitchValue);

		klineType=settingData.klineType;
		// getTermName falls back to "日线" for a type it does not know, so the label is never empty.
		String termName=getTermName(klineType);
		klineTermText.setText(termName);

		// Loads the config again and opens only the switches listed for the stored klineType.
		refreshKlineSelection();
	}

	/**
	 * Each call parses a new object, so unsaved edits to an earlier settingData are dropped when
	 * it is replaced.
	 */
	private QueryConfig loadSettings() {
		Gson gson = new Gson();
		return gson.fromJson(PrefsHelper.getInstance(appContext).getString("k_setingdata"), QueryConfig.class);
	}

	/**
	 * Writes the whole config, replacing every field stored before.
	 */
	private void saveSettings(QueryConfig config) {
		PrefsHelper.getInstance(appContext).putString("k_setingdata", new Gson().toJson(config));
	}

   //根据配置设置开关状态
	public  void applyMainSwitch(String data) {
		switch (data) {
		case "0":
			mainSwitch.setOpened(false);
			break;
		case "1":
			mainSwitch.setOpened(true);
			break;
		default:
			break;
		}
	}

	//根据配置选中单选按钮
	public  void applyRadioChoice(String data) {
		switch (data) {
		case "0":
			radioGroup.check(R.id.radiobtn_1);
			break;
		case "1":
			radioGroup.check(R.id.radiobtn_2);
			break;
		case "2":
			radioGroup.check(R.id.radiobtn_3);
			break;
		default:
			break;
		}
	}


	//关闭所有均线周期开关
	public void closeAllTermSwitches() {

		this.switch5.setOpened(false);
		this.switch10.setOpened(false);
		this.switch20.setOpened(false);
		this.switch42.setOpened(false);
		this.switch60.setOpened(false);
		this.switch120.setOpened(false);
	}



	//将选择的均线周期加入到集合中并保存
	public void saveSelectedTerms() {
		// Walks the flags by index, so the list follows switch order; for example, flags set at 1
		// and 3 give ["10", "42"].
		this.selectedTerms.clear();
		for (int i = 0; i < this.checkedStates.length; i++) {
			switch (i) {
			case 0:
				if (this.checkedStates[0]) {
					selectedTerms.add("5");
				}
				break;
			case 1:
				if (this.checkedStates[1]) {
					selectedTerms.add("10");
				}
				break;
			case 2:
				if (this.checkedStates[2]) {
					selectedTerms.add("20");
				}
				break;
			case 3:
				if (this.checkedStates[3]) {
					selectedTerms.add("42");
				}
				break;
			case 4:
				if (this.checkedStates[4]) {
					selectedTerms.add("60");
				}
				break;
			case 5:
				if (this.checkedStates[5]) {
					selectedTerms.add("120");
				}
				break;
			}
		}
		// Reloads before writing so the main switch and radio choice saved by other handlers are
		// not overwritten with stale values.
		settingData=loadSettings();
		// klinetype，1：日线 2：周线 3：月线 4：5分钟 5：60分钟 6：15分钟 7：30分钟 12：年
		switch (this.settingData.klineType) {
		case 1:
			settingData.dayTerms=copyTermList(selectedTerms);
			break;
		case 2:
			settingData.weekTerms=copyTermList(selectedTerms);
			break;
		case 3:
			settingData.monthTerms=copyTermList(selectedTerms);
			break;
		case 4:
			settingData.min5Terms=copyTermList(selectedTerms);
			break;
		case 5:
			settingData.min60Terms=copyTermList(selectedTerms);
			break;
		case 6:
			settingData.min15Terms=copyTermList(selectedTerms);
			break;
		case 7:
			settingData.min30Terms=copyTermList(selectedTerms);
			break;
		case 12:
			settingData.yearTerms=copyTermList(selectedTerms);
			break;
		}
		saveSettings(settingData);
	}

	//根据集合中存放的均线周期值，进行开关状态的切换
	public void restoreSelectedTerms(List<String>selectedTerms){
		// Clears both the views and the flags, because closeAllTermSwitches leaves checkedStates
		// untouched.
		closeAllTermSwitches();
		checkedStates[0] = false;
		checkedStates[1] = false;
		checkedStates[2] = false;
		checkedStates[3] = false;
		checkedStates[4] = false;
		checkedStates[5] = false;
		// Keeps a reference to the list passed in, which saveSelectedTerms clears before refilling.
		this.selectedTerms = selectedTerms;
		// Strings not among the six periods are skipped, and a repeated value just sets the same
		// flag again.
		for (int i=0;i<selectedTerms.size();i++) {
			String switchValue = selectedTerms.get(i);

			switch (switchValue) {
				case "5":
					checkedStates[0] = true;
					switch5.setOpened(true);
					break;
				case "10":
					checkedStates[1] = true;
					switch10.setOpened(true);
					break;
				case "20":
					checkedStates[2] = true;
					switch20.setOpened(true);
					break;
				case "42":
					checkedStates[3] = true;
					switch42.setOpened(true);
					break;
				case "60":
					checkedStates[4] = true;
					switch60.setOpened(true);
					break;
				case "120":
					checkedStates[5] = true;
					switch120.setOpened(true);
					break;
			}
		}
	}
	
	/**
	 * One instance serves the main switch and all six period switches and tells them apart by view
	 * id.
	 */
	public class SwitchChangeListener  implements SwitchView.OnStateChangedListener{
		@Override
		public void onSwitchClosed(View view) {
			// The main switch saves only mainSwitchValue; every other switch just changes one
			// flag. Both then fall through to saveSelectedTerms, which saves the periods again.
			int id=view.getId();
			if(id==R.id.switchButton){
				mainSwitch.setOpened(false);
				mainSwitchValue="0";
				settingData=loadSettings();
				settingData.mainSwitchValue=mainSwitchValue;
				saveSettings(settingData);
			}
			else if(id==R.id.switchButton5){
				checkedStates[ 0] = false;
				switch5.setOpened(false);
			}
			else if(id==R.id.switchButton10){
				checkedStates[ 1] = false;
				switch10.setOpened(false);
			}
			else if(id==R.id.switchButton20){
				checkedStates[ 2] = false;
				switch20.setOpened(false);
			}
			else if(id==R.id.switchButton42){
				checkedStates[ 3] = false;
				switch42.setOpened(false);
			}
			else if(id==R.id.switchButton60){
				checkedStates[ 4] = false;
				switch60.setOpened(false);
			}
			else if(id==R.id.switchButton120){
				checkedStates[ 5] = false;
				switch120.setOpened(false);
			}
			saveSelectedTerms();
		}

		@Override
		public void onSwitchOpened(View view) {
			// Mirrors onSwitchClosed with opening: the main switch stores "1", and a period switch
			// sets its flag to true before the periods are saved.
			int id=view.getId();
			if(id==R.id.switchButton){
				mainSwitch.setOpened(true);
				mainSwitchValue="1";
				settingData=loadSettings();
				settingData.mainSwitchValue=mainSwitchValue;
				saveSettings(settingData);
			}
			else if(id==R.id.switchButton5){
				checkedStates[ 0] = true;
				switch5.setOpened(true);
			}
			else if(id==R.id.switchButton10){
				checkedStates[ 1] = true;
				switch10.setOpened(true);
			}
			else if(id==R.id.switchButton20){
				checkedStates[ 2] = true;
				switch20.setOpened(true);
			}
			else if(id==R.id.switchButton42){
				checkedStates[ 3] = true;
				switch42.setOpened(true);
			}
			else if(id==R.id.switchButton60){
				checkedStates[ 4] = true;
				switch60.setOpened(true);
			}
			else if(id==R.id.switchButton120){
				checkedStates[5] = true;
				switch120.setOpened(true);
			}
			saveSelectedTerms();
		}
	} 
	//单选按钮选择
	public class RadioChoiceListener implements RadioGroup.OnCheckedChangeListener{
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// An id outside the three buttons keeps the previous radioChoice, which is then saved
			// again.
			if(checkedId==R.id.radiobtn_1){
				radioChoice="0";
			}
			else if(checkedId==R.id.radiobtn_2){
				radioChoice="1";
			}
			else if(checkedId==R.id.radiobtn_3){
				radioChoice="2";
			}
			settingData=loadSettings();
			settingData.radioChoice=radioChoice;
			saveSettings(settingData);
		}
	}

	/**
	 * Turns a picker position into a type; for example, index 3 gives klineType 5 and
	 * klineTermIndex 3. An index outside 0 to 7 keeps the previous values. The switches are then
	 * refilled from the list saved for the new type.
	 */
	private void applyKlineType(int index) {
		switch (index) {
			case 0:
				klineType=4;
				klineTermIndex=0;
				break;
			case 1:
				klineType=6;
				klineTermIndex=1;
				break;
			case 2:
				klineType=7;
				klineTermIndex=2;
				break;
			case 3:
				klineType=5;
				klineTermIndex=3;
				break;
			case 4:
				klineType=1;
				klineTermIndex=4;
				break;
			case 5:
				klineType=2;
				klineTermIndex=5;
				break;
			case 6:
				klineType=3;
				klineTermIndex=6;
				break;
			case 7:
				klineType=12;
				klineTermIndex=7;
				break;
		}
		settingData=loadSettings();
		settingData.klineType=klineType;
		settingData.klineTermIndex=klineTermIndex;
		saveSettings(settingData);
		refreshKlineSelection();
	}

	/**
	 * Inverse of applyKlineType, read from the stored type; for example, type 12 gives index 7,
	 * and an unknown type gives 0.
	 */
	private  int getKlineIndex(){
		int index=0;
		settingData=loadSettings();
		// klinetype，1：日线 2：周线 3：月线 4：5分钟 5：60分钟 6：15分钟 7：30分钟 12：年
		switch (this.settingData.klineType) {
			case 1:
				index=4;
				break;
			case 2:
				index=5;
				break;
			case 3:
				index=6;
				break;
			case 4:
				index=0;
				break;
			case 5:
				index=3;
				break;
			case 6:
				index=1;
				break;
			case 7:
				index=2;
				break;
			case 12:
				index=7;
				break;
		}
		return index;
	}

	/**
	 * Must run after klineType is saved, because it reads the type from preferences rather than
	 * from the field.
	 */
	public void refreshKlineSelection() {
		settingData = loadSettings();
		// klinetype，1：日线 2：周线 3：月线 4：5分钟 5：60分钟 6：15分钟 7：30分钟 12：年
		switch (this.settingData.klineType) {
			case 1:
				this.restoreSelectedTerms(settingData.dayTerms);
				break;
			case 2:
				this.restoreSelectedTerms(settingData.weekTerms);
				break;
			case 3:
				this.restoreSelectedTerms(settingData.monthTerms);
				break;
			case 4:
				this.restoreSelectedTerms(settingData.min5Terms);
				break;
			case 5:
				this.restoreSelectedTerms(settingData.min60Terms);
				break;
			case 6:
				this.restoreSelectedTerms(settingData.min15Terms);
				break;
			case 7:
				this.restoreSelectedTerms(settingData.min30Terms);
				break;
			case 12:
				this.restoreSelectedTerms(settingData.yearTerms);
				break;
		}
	}
	//借助Gson序列化得到列表的副本
	private List<String> copyTermList(List<String> src) {
		// The JSON round trip gives a list separate from the one passed in; dayTerms only carries
		// it through serialization.
		QueryConfig holder = new QueryConfig();
		holder.dayTerms = src;
		String json = new Gson().toJson(holder);
		QueryConfig copy = new Gson().fromJson(json, QueryConfig.class);
		return copy.dayTerms;
	}
	//获取周期的名称
	private String getTermName(int klineType){
		// Starts at "日线" so an unmatched type still yields a name.
		String termName="日线";
		switch (klineType) {
			case 1:
				termName="日线";
				break;
			case 2:
				termName="周线";
				break;
			case 3:
				termName="月线";
				break;
			case 4:
				termName="5分钟线";
				break;
			case 5:
				termName="60分钟线";
				break;
			case 6:
				termName="15分钟线";
				break;
			case 7:
				termName="30分钟线";
				break;
			case 12:
				termName="年线";
				break;
		}
		return termName;
	}
	@Override
	protected void loadData() {

		tvBack.setOnClickListener(this);
		klineTermLayout.setOnClickListener(this);
		// A single shared listener works because every handler branches on the view id.
		SwitchChangeListener switchChangeListener=new SwitchChangeListener();
		mainSwitch.setOnStateChangedListener(switchChangeListener);
		switch5.setOnStateChangedListener(switchChangeListener);
		switch10.setOnStateChangedListener(switchChangeListener);
		switch20.setOnStateChangedListener(switchChangeListener);
		switch42.setOnStateChangedListener(switchChangeListener);
		switch60.setOnStateChangedListener(switchChangeListener);
		switch120.setOnStateChangedListener(switchChangeListener);
		radioGroup.setOnCheckedChangeListener(new RadioChoiceListener());
	}

	MarketPicker popup;
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tv_back:
				finish();
				break;
			case R.id.re_klineterm:
				// The order of these names must match the index cases in applyKlineType and
				// getKlineIndex.
				List<String> termsList=new ArrayList<>();
				termsList.add("5分钟线");
				termsList.add("15分钟线");
				termsList.add("30分钟线");
				termsList.add("60分钟线");
				termsList.add("日线");
				termsList.add("周线");
				termsList.add("月线");
				termsList.add("年线");
				// getKlineIndex supplies the current position; a pick updates the label with the
				// chosen name and then saves the type through applyKlineType.
				popup = MarketPicker.getInstance(appContext, termsList, new MarketPicker.OnMarketSelectedListener() {
					@Override
					public void onMarketSelected(String name, int index) {
						klineTermText.setText(name);
						applyKlineType(index);
					}
				},getKlineIndex());
				popup.showAtBottom(klineTermLayout);
				break;
		}
	}


	@Override
	protected void handleHandlerMessage(Message msg) {

	}

	@Override
	protected void initViews() {

	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		// The findViewById lookups in initEvents depend on this layout having been set first.
		setContentView(R.layout.ql_activity_klineseting);
	}
}
