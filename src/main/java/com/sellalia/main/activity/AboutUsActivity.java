/*
 * Shows an about page whose text lines are built as TextViews at runtime, and hides a debug path
 * behind the version line. Tapping that line enough times opens a password dialog
 * (initScreenSize). The right password leads to initAppState, which saves a typed trade address
 * under two preference keys and restarts both trade networks; a wrong one shows a thanks dialog.
 * The tap counter lives in two fields shared across taps. The layout is set in initData, and the
 * lookups in initEvents and the list filling in initListeners need it to be in place first.
 */
package com.sellalia.main.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.central.zyqqb.R;
import com.sellalia.common.base.BaseActivity;
import app.skin.res.manager.SkinManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 关于我们
 */
public class AboutUsActivity extends BaseActivity implements View.OnClickListener{

	private TextView tvTitle;
	private TextView tvBack;
	private LinearLayout llContent;
	private int colorText;

	/**
	 * Start time in milliseconds of the current tap series; 0 means no series is running.
	 */
	private long firstClickTime = 0;
	/**
	 * Taps counted in the current series; it is reset together with firstClickTime once the
	 * password dialog opens.
	 */
	private long clickSum = 0;

	/**
	 * 初始化交易的IP和地址
	 */
	private void initAppState() {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		View viewInit = getLayoutInflater().inflate(R.layout.ql_activity_debug_secred_view, null);//获得自定义的布局
		final EditText txtDebugAddr = (EditText)viewInit.findViewById(R.id.txt_debug_address);
		final EditText txtDebugPort = (EditText)viewInit.findViewById(R.id.txt_debug_port);
		Button btnOk = (Button)viewInit.findViewById(R.id.btn_debug_ok);
		dialog.setView(viewInit);
		final AlertDialog dialogInit = dialog.create();
		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				String strName = txtDebugAddr.getText().toString();
				String strPort = txtDebugPort.getText().toString();
				// The address must be non-empty and match Android's IP address pattern. Otherwise
				// a tip is shown, focus returns to the field and the dialog stays open, because
				// this custom button does not dismiss it.
				if (TextUtils.isEmpty(strName) || !Patterns.IP_ADDRESS.matcher(strName).matches()){
					Toast.makeText(AboutUsActivity.this, getString(R.string.txt_debug_ip_tip), Toast.LENGTH_SHORT).show();
					txtDebugAddr.requestFocus();
				} else {
					// The port is only checked for being non-empty; its digits are not parsed
					// here.
					if (TextUtils.isEmpty(strPort)){
						Toast.makeText(AboutUsActivity.this, getString(R.string.txt_debug_port_tip), Toast.LENGTH_SHORT).show();
						txtDebugPort.requestFocus();
					} else {
						try {
							// Both stored address lists are replaced rather than added to, so the
							// entry typed here becomes the only one for each network.
							app.spUtils.remove("addr_trade_qq");
							app.spUtils.remove("addr_trade_gp");
							List<String> tradeAddrs = new ArrayList<>();
							StringBuilder tradeLog = new StringBuilder("");
							tradeLog.append(strName);
							tradeLog.append(":");
							tradeLog.append(strPort);
							tradeLog.append("|");
							tradeLog.append("您输入的IP:");
							tradeLog.append(strName);
							tradeLog.append("Port:");
							tradeLog.append(strPort);
							tradeAddrs.add(tradeLog.toString());
							app.spUtils.putList(tradeAddrs, "addr_trade_qq");
							app.spUtils.putList(tradeAddrs, "addr_trade_gp");
							app.initQqTradeNet(tradeAddrs);
							app.initGpTradeNet(tradeAddrs);
							Toast.makeText(AboutUsActivity.this, getString(R.string.txt_debug_trade_tip), Toast.LENGTH_SHORT).show();
							dialogInit.dismiss();
						} catch (Exception e) {
							// On any failure the stack trace is printed and the dialog is left
							// open.
							e.printStackTrace();
						}
					}
				}
			}
		});
		dialogInit.show();
	}

	/**
	 * 密码框
	 */
	private void initScreenSize() {
		AlertDialog.Builder dialog = new AlertDialog.Builder(AboutUsActivity.this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
		View view = getLayoutInflater().inflate(R.layout.ql_activity_debug_first_view, null);
		final EditText txtDebugTipsName = (EditText)view.findViewById(R.id.txt_debug_tip_name);
		dialog.setView(view);
		// The positive button closes the dialog on any input, so an empty entry just closes it
		// with no further dialog.
		dialog.setPositiveButton(getString(R.string.ql_ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				String strInputName = txtDebugTipsName.getText().toString();
				String strName = getString(R.string.txt_debug_secret_key);
				if (TextUtils.isEmpty(strInputName)){
				} else {
					// The input must equal the txt_debug_secret_key string resource exactly, case
					// included.
					if (strInputName.equals(strName)){
						initAppState();
					} else {
						showDebugThanksDialog();
					}
				}
			}
		});
		dialog.create().show();
	}

	/**
	 * 显示感谢对话框
	 */
	private void showDebugThanksDialog() {
		AlertDialog.Builder dialog = new AlertDialog.Builder(AboutUsActivity.this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
		TextView txtDebugThanks = new TextView(this);
		txtDebugThanks.setPadding(30, 30, 30, 0);
		txtDebugThanks.setText(getString(R.string.txt_debug_thanks));
		txtDebugThanks.setTextColor(getResources().getColor(R.color.notice_black));
		txtDebugThanks.setGravity(Gravity.CENTER);
		dialog.setView(txtDebugThanks);
		// A null listener makes OK only close the dialog.
		dialog.setPositiveButton(getString(R.string.ql_ok), null);
		dialog.create().show();
	}

	@Override
	public void onClick(View v) {
		// Only tvBack is registered with this listener, so any click here closes the page.
		finish();
	}

	@Override
	protected void initEvents() {
		// These lookups return views only if initData has already set the layout.
		tvTitle = (TextView) findViewById(R.id.tv_title);
		tvBack = (TextView) findViewById(R.id.tv_back);
		llContent = (LinearLayout) findViewById(R.id.ll_content);
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		setContentView(R.layout.ql_activity_about_us);
	}

	@Override
	protected void initViews() {
	}

	@Override
	protected void loadData() {
		tvBack.setOnClickListener(this);
	}

	@Override
	protected void handleHandlerMessage(Message msg) {

	}

	@Override
	protected void initListeners() {
		tvTitle.setText("关于我们");
		colorText = SkinManager.getInstance().getColor(R.color.ql_text_main);
		// Reads qsdm from the login section, defaulting to 0; only the value 64 adds the hotline
		// and website lines below.
		int qsdm = iniFile.readInt("login", "qsdm", 0);
		ArrayList<String> lists = new ArrayList<String>();
		lists.add(getString(R.string.ql_about_name));
		lists.add("内部版本号:V5.2.0.43(20200319-1)");
		lists.add(getString(R.string.ql_company));
		if (qsdm == 64){
			lists.add("服务热线：00000");
			lists.add("示例证券公司官网：wap.broker.example");
		}
		for (String text : lists) {
			TextView txtAbout = new TextView(this);
			txtAbout.setText(text);
			txtAbout.setTextSize(16);
			txtAbout.setTextColor(colorText);
			txtAbout.setPadding(20, 20, 0, 0);
			llContent.addView(txtAbout);
			// The version line is found by its exact text, so this string must stay equal to the
			// one added above.
			if (text.equals("内部版本号:V5.2.0.43(20200319-1)")){
				// 连续点击版本号六次后弹出调试密码框
				txtAbout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						Date currentTime = new Date();
						if (firstClickTime == 0){
							firstClickTime = currentTime.getTime();
						}
						// Taps count only within 100000 ms (100 seconds) of the first. For
						// example, six taps in ten seconds open the dialog and clear both fields
						// for a new series.
						if (currentTime.getTime() - firstClickTime < 100000){
							clickSum++;
							if (clickSum >= 6){
								initScreenSize();
								firstClickTime = 0;
								clickSum = 0;
							}
						}
					}
				});
			}
		}
	}
}
