/*
 * Shows a risk questionnaire passed in the launching intent, collects answers and submits them as
 * one string. initEvents reads the title, question list, protocol index and origin from the extras
 * and attaches a RiskCheckAdapter, which adds a submit row after the questions. Single-choice
 * answers go into each RiskQuestion's answer and multi-choice answers into its selectedAnswers.
 * The submit button checks the questions, builds an id:answer; string and calls sendRiskAnswer,
 * which sends it on the qq or gp trade connection chosen by fromWhere. handleHandlerMessage shows
 * the reply text as a toast and closes the screen.
 */
package com.sellalia.ui.pingan.sdx;

import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import app.dataset.RecordTable;

import com.central.zyqqb.R;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.base.BaseActivity;
import com.sellalia.common.bean.BasicInfoResponse;
import com.sellalia.common.bean.SecurityDetail;
import com.sellalia.login.RiskQuestion;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PingAnRiskCheckActivity extends BaseActivity {

	private final static String TAG = PingAnRiskCheckActivity.class.getSimpleName();

	/**
	 * 1 sends through the qq trade connection and account. Any other value, including 0 when the
	 * extra is missing, uses the gp side.
	 */
	private int fromWhere;

	RecyclerView recyclerView;

	/**
	 * Read from the extras and sent along with the answers.
	 */
	private String protocolIndex;

	@Override
	protected void initEvents() {

		findViewById(R.id.tv_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		recyclerView = (RecyclerView) findViewById(R.id.recyclerView);

		recyclerView.setLayoutManager(new LinearLayoutManager(this));
		// Question rows (type 0) are not kept in the shared pool, so a question is not rebound
		// onto a holder that still carries another question's buttons; bind only adds radio
		// buttons to an empty group.
		recyclerView.getRecycledViewPool().setMaxRecycledViews(0, 0);

		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			try {
				protocolIndex = bundle.getString("protical_index");
				fromWhere = bundle.getInt("from_where");
				tv_title.setText(bundle.getString("paper_title"));
				// The adapter appends the submit row to its own copy of the list.
				List<RiskQuestion> list = (List<RiskQuestion>) bundle.getSerializable("paper_item");
				// With no list or an empty list no adapter is set, so neither questions nor the
				// submit button appear. Any exception while reading extras is printed and leaves
				// the screen the same way.
				if (list != null && list.size() > 0) {
					RiskCheckAdapter riskCheckAdapter = new RiskCheckAdapter(this, list);
					recyclerView.setAdapter(riskCheckAdapter);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void initViews() {

	}


	@Override
	protected void initListeners() {

	}

	@Override
	protected void loadData() {

	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		setContentView(R.layout.activity_rise_check);
	}

	@Override
	protected void handleHandlerMessage(Message msg) {
		// 102 carries a String to show. 100 with arg1 34, the number in sendQuery34, carries a
		// RecordTable whose field 559 supplies the text shown. Both close the screen after the
		// toast; other messages are ignored.
		switch (msg.what) {
			case 102:
				Object obj = msg.obj;
				if (obj instanceof String) {
					Toast.makeText(this, obj.toString(), Toast.LENGTH_SHORT).show();
					finish();
				}
				break;
			case 100:
				if (msg.arg1 == 34) {
					RecordTable record = (RecordTable) msg.obj;
					String result = record.getString(559);
					Toast.makeText(this, result, Toast.LENGTH_SHORT).show();
					finish();
				}
				break;
		}
	}

	private class RiskCheckAdapter extends RecyclerView.Adapter<RiskCheckAdapter.RiskCheckViewHolder> {

		/**
		 * Holds the caller's RiskQuestion objects plus the sentinel, so answers recorded by the
		 * holders land in those same objects.
		 */
		private List<RiskQuestion> items;

		public RiskCheckAdapter(PingAnRiskCheckActivity activity, List<RiskQuestion> items) {
			this.items = new ArrayList<RiskQuestion>(items);
			// trailing entry that is shown as the submit button
			RiskQuestion question = new RiskQuestion();
			question.title = "last_item";
			this.items.add(question);
		}

		@Override
		public void onBindViewHolder(RiskCheckViewHolder holder, int position) {
			RiskQuestion risk = items.get(position);
			holder.bind(risk);
		}

		@Override
		public RiskCheckViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			if (viewType == 0) {
				View view = getLayoutInflater().inflate(R.layout.activity_rise_check_item, parent, false);
				return new RiskCheckViewHolder(view, viewType);
			} else {
				View view = getLayoutInflater().inflate(R.layout.activity_rise_check_button_item, parent, false);

				return new RiskCheckViewHolder(view, viewType);
			}
		}

		@Override
		public int getItemCount() {
			return items.size();
		}

		@Override
		public int getItemViewType(int position) {
			// Only the last position, the sentinel, is type 1; with five questions there are six
			// items and position 5 gets the button layout.
			int i = position != (items.size() - 1) ? 0 : 1;
			return i;
		}

		class RiskCheckViewHolder extends RecyclerView.ViewHolder {
			private TextView titleView;
			private RadioGroup radioGroup;

			private LinearLayout checkContainer;

			/**
			 * Question currently bound; it is null until the first bind, which the radio listener
			 * checks for.
			 */
			private RiskQuestion item;

			private LayoutInflater inflater = getLayoutInflater();

			RiskCheckViewHolder(View itemView, int itemViewType) {
				super(itemView);
				if (itemViewType == 0) {
					titleView = (TextView) itemView.findViewById(R.id.txt_risk_check_item_title);
					radioGroup = (RadioGroup) itemView.findViewById(R.id.rg_check_datas);
					checkContainer = (LinearLayout) itemView.findViewById(R.id.line_multiple_choose);
					radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(RadioGroup group, int checkedId) {
							if (item != null) {
								// The button's tag is its 1-based option number, stored in answer
								// as a String.
								RadioButton indicatedButton = (RadioButton) group.findViewById(checkedId);
								item.answer = String.valueOf(indicatedButton.getTag());
							}
						}
					});
				} else {
					View button = itemView.findViewById(R.id.button_submit);
					button.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// A single-choice question needs a non-empty answer and a multi-choice
							// one at least one selection; other choice types and the sentinel are
							// not checked. Unanswered ids are joined with commas, so ids 3 and 7
							// produce 您还有第3,7题没有做完.
							StringBuilder noAnswerWhereId = new StringBuilder();
							noAnswerWhereId.append("您还有第");
							boolean isSubmit = true;
							for (RiskQuestion question : items) {
								if (question.choiceType == 0) {
									if (TextUtils.isEmpty(question.answer) && !"last_item".equals(question.title)) {
										isSubmit = false;
										noAnswerWhereId.append(question.id).append(",");
									}
								} else if (question.choiceType == 1) {
									if (!"last_item".equals(question.title) && question.selectedAnswers.size() <= 0) {
										isSubmit = false;
										noAnswerWhereId.append(question.id).append(",");
									}
								}
							}
							if (!isSubmit) {
								// Drops the trailing comma; at least one id was appended whenever
								// isSubmit is false.
								noAnswerWhereId.deleteCharAt(noAnswerWhereId.length()-1);
								Toast.makeText(PingAnRiskCheckActivity.this,noAnswerWhereId.append("题没有做完.").toString(),Toast.LENGTH_SHORT).show();
								return;
							}

							StringBuilder analyzer = new StringBuilder();
							noAnswerWhereId.replace(0, noAnswerWhereId.length(), "");
							// Builds id:answer; per question, with multi-choice selections joined
							// by colons in the order they were ticked. Answer 2 for question 1 and
							// ticks 1 then 3 for question 2 give 1:2;2:1:3;.
							for (RiskQuestion question : items) {
								if(!"last_item".equals(question.title)) {
									analyzer.append(question.id).append(":");
									if (question.choiceType == 0) {
										analyzer.append(question.answer);
									} else if (question.choiceType == 1) {
										for (int i = 0; i < question.selectedAnswers.size(); i++) {
											int selectAnswer = question.selectedAnswers.get(i);
											if (i == question.selectedAnswers.size() - 1) {
												analyzer.append(selectAnswer);
											} else {
												analyzer.append(selectAnswer).append(":");
											}
										}
									}
									analyzer.append(";");
								}
							}
							sendRiskAnswer(analyzer.toString());
						}
					});
				}
			}

			public void bind(final RiskQuestion risk) {
				item = risk;
				// The sentinel row has no widgets to fill, so binding it only sets item.
				if (!"last_item".equals(item.title)) {
					List<String> options = risk.options;
					titleView.setText(risk.title);
					if (risk.choiceType == 0) {
						// Options are added only to an empty group and tagged 1 to n, matching the
						// number the listener stores.
						if (radioGroup.getChildCount() <= 0) {
							for (int i = 0; i < options.size(); i++) {
								RadioButton radioButton = (RadioButton) inflater.inflate(R.layout.activity_risk_check_radiobutton, radioGroup, false);
								radioButton.setTag(i + 1);
								radioGroup.addView(radioButton);
								radioButton.setText(options.get(i));
							}
						}
					} else if (risk.choiceType == 1) {
						// Check boxes are tagged 1 to n; ticking adds that number to
						// selectedAnswers, and unticking removes every copy of it.
						for (int i = 0; i < options.size(); i++) {
							final CheckBox checkBox = (CheckBox) inflater.inflate(R.layout.activity_risk_check_checkbox, radioGroup, false);
							checkBox.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									int indicated = Integer.valueOf(checkBox.getTag().toString());
									if (checkBox.isChecked()) {
										risk.selectedAnswers.add(indicated);
									} else {
										checkBox.setChecked(false);
										Iterator<Integer> iterator = risk.selectedAnswers.iterator();
										while (iterator.hasNext()) {
											int next = iterator.next();
											if (next == indicated) {
												iterator.remove();
											}
										}
									}

								}
							});
							checkBox.setTag(i + 1);
							checkContainer.addView(checkBox);
							checkBox.setText(options.get(i));
						}
					}

					// Restores a saved single answer by checking the button whose 1-based position
					// equals it, then returns from bind. answer must hold a number for
					// Integer.valueOf to parse.
					if (risk.choiceType == 0) {
						for (int i = 0; i < options.size(); i++) {
							RadioButton radioButton = (RadioButton) radioGroup.getChildAt(i);
							if (!TextUtils.isEmpty(risk.answer) && Integer.valueOf(risk.answer) == i + 1) {
								radioButton.setChecked(true);
								return;
							}
						}
					} else if (risk.choiceType == 1) {
						for (int index : risk.selectedAnswers) {
							// Stored numbers are 1-based tags, so the child index is the number
							// minus one.
							CheckBox checkBox = (CheckBox) checkContainer.getChildAt(index-1);
							checkBox.setChecked(true);
						}
					}
				}
			}
		}
	}

	/**
	 * Sets this activity's messageHandler on the chosen trade connection before sending, and takes
	 * account and password from that side's login config.
	 */
	private void sendRiskAnswer(String riskAnswer) {
		QlMobileApp mQLMobileApp = QlMobileApp.getInstance();
		SecurityDetail in = new SecurityDetail();
		in.protocolIndex = protocolIndex;
		in.answer = riskAnswer;
		if (fromWhere == 1) {
			mQLMobileApp.mTradeqqNet.setHandler(messageHandler);

			BasicInfoResponse.LoginConfig loginInfo = mQLMobileApp.qqAccountInfo.loginConfig;
			in.account = loginInfo.account;
			in.password = loginInfo.password;
			mQLMobileApp.mTradeqqNet.sendQuery34(in);
		} else {
			mQLMobileApp.mTradegpNet.setHandler(messageHandler);

			BasicInfoResponse.LoginConfig loginInfo = mQLMobileApp.gpAccountInfo.loginConfig;
			in.account = loginInfo.account;
			in.password = loginInfo.password;
			mQLMobileApp.mTradegpNet.sendQuery34(in);
		}
	}
}
