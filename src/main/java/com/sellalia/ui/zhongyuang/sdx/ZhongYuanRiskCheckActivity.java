/*
 * Runs a risk questionnaire screen. On start it asks the trade network layer for the questions,
 * then their options, then a result text, and sends each request only after the previous reply
 * reaches handleHandlerMessage. Replies arrive as RecordTable rows, which become RiskQuestion
 * objects in the shared data list. RiskAdapter shows that list as one row per question plus a
 * final submit row. Submitting packs all answers into one string and sends it; the reply opens
 * RiskTestDialog, where confirm clears the answers for another try and cancel finishes with
 * RESULT_OK.
 */
package com.sellalia.ui.zhongyuang.sdx;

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
import com.sellalia.common.app.IClickCallBack;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.base.BaseActivity;
import com.sellalia.common.bean.BasicInfoResponse;
import com.sellalia.common.bean.SecurityDetail;
import com.sellalia.common.view.RiskTestDialog;
import com.sellalia.login.RiskQuestion;
import com.sellalia.utils.DialogUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ZhongYuanRiskCheckActivity extends BaseActivity {
	private static final String TAG = ZhongYuanRiskCheckActivity.class.getSimpleName();
    RecyclerView recyclerView;
    private TextView titleView;
    /**
     * Read from the "from_where" extra. A value of 1 routes every request through mTradeqqNet with
     * qqAccountInfo; any other value, including the default 0 when the key is absent from a
     * non-null bundle, routes through mTradegpNet with gpAccountInfo.
     */
    private int fromWhere;
    /**
     * Sent as the type field of every request, so questions, options, results and the submitted
     * answers all use the same value.
     */
    private String type = "1";
    /**
     * Filled by the function 36 reply and given options by the 37 reply. The adapter later holds
     * this same list object and appends its placeholder row to it.
     */
    private List<RiskQuestion> data = new ArrayList<>();
    /**
     * Stays null until the function 39 reply arrives with at least one question; resetAnswers
     * reads its items.
     */
    private RiskAdapter adapter;
    
    @Override
    protected void initData(Bundle savedInstanceState) {
        setContentView(R.layout.activity_rise_check);
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void initEvents() {
        findViewById(R.id.tv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitWithResult();
            }
        });

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Question rows (view type 0) are kept out of the recycled pool. bindItem only inflates
        // radio buttons into an empty group, so a pooled holder would otherwise keep another
        // question's options at a new position.
        recyclerView.getRecycledViewPool().setMaxRecycledViews(0,0);
        titleView = (TextView) findViewById(R.id.tv_title);
        
        // Requests start only when the intent has extras; with none, nothing is queried and the
        // list stays empty. Any exception while reading the extra or sending the first request is
        // printed and the screen is left as it is.
        Bundle extras = getIntent().getExtras();
        if (null != extras) {
        	try {
        		fromWhere = extras.getInt("from_where");
        
        		queryRiskQuestions(type);
        	} catch (Exception e) {
        		e.printStackTrace();
        	}
        }
    }

    @Override
    protected void initListeners() {

    }

    @Override
    protected void loadData() {

    }
    
    @Override
    public void onBackPressed() {
    	// The back key leaves the same way as the on-screen back button, with result code 101.
    	exitWithResult();
    }
    
    @Override
    protected void handleHandlerMessage(Message message) {
    	// A message with what 100 carries a reply, with the request's function id in arg1 and a
    	// RecordTable in obj. Ids 36, 37 and 39 form the loading chain, and 34 is the reply to a
    	// submit.
    	switch (message.what) {
    	case 100:
    		int functionid = message.arg1;
    		if (functionid == 34) {
    			showRiskTestDialog(((RecordTable) message.obj).getString(559)); // 风险
    		} else if (functionid == 36) {
    			RecordTable result = (RecordTable) message.obj;

                // Clearing first means a repeated 36 reply replaces the question list instead of
                // appending to it.
                this.data.clear();
                int idx = 0;
                int count = result.getRowCount();
                while (idx < count) {
                	result.seekRow(idx);
                	
                    int id = result.getInt(682);
                    String title = result.getString(685);
                    int multi = result.getInt(683);
                    
                    RiskQuestion q = new RiskQuestion();
                    q.id = id;
                    // ++idx both advances the loop and gives 1-based display numbers, so row 0
                    // becomes question 1 with a title of "1、" followed by its text.
                    q.number = ++idx;
                    q.choiceType = multi;
                    q.title = q.number + "、" + title;
                    data.add(q);
                }
                // Options are requested only after all questions exist, because the 37 reply
                // attaches each option to a question found by id.
                queryRiskAnswers(type);
    		} else if (functionid == 37) {
    			RecordTable result = (RecordTable) message.obj;

                int idx = 0;
                int count = result.getRowCount();
            	while (idx < count) {
                	result.seekRow(idx);
                	
                    // Each row is one option, added in reply order, so an option's position in
                    // options plus one becomes the tag on its button in bindItem. Rows whose id
                    // matches no question are dropped.
                    String answers = result.getString(687);
                    RiskQuestion question = null;
                    int id = result.getInt(682);
                    if((question = RiskQuestion.findById(id, data)) != null) {
                    	question.options.add(answers);
                    }
                    idx++;
                }
                // The result text is requested last; the list is shown only when it arrives.
                queryRiskResults(type);
    		} else if (functionid == 39) {
    			RecordTable result = (RecordTable) message.obj;
    			String resultInfo = result.getString(693);
    			titleView.setText(resultInfo);
    			
    			// The adapter is installed only here, after the last reply, so the list appears
    			// with every option in place. With no questions nothing is shown, not even the
    			// submit row.
    			if (data != null && data.size() > 0) {
    				adapter = new RiskAdapter(this, data);
    				recyclerView.setAdapter(adapter);	
    			}
    		}
    		break;
    	case 102:
    		// For what 102, only a String payload is handled: it is shown as a toast and the
    		// activity exits with 101. Any other payload leaves the screen unchanged.
    		Object obj = message.obj;
    		if (obj instanceof String) {
    			Toast.makeText(ZhongYuanRiskCheckActivity.this, obj.toString(), Toast.LENGTH_SHORT).show();
        		exitWithResult();
    		}
    		
    		break;
    	}
    }
    
    /**
     * Shows one row per question and, at the last position, the submit row. It holds the
     * activity's own data list, so answers written here are what the submit check and resetAnswers
     * read.
     */
    private class RiskAdapter extends RecyclerView.Adapter<RiskAdapter.RiskViewHolder> {

        private List<RiskQuestion> items;

        public RiskAdapter(ZhongYuanRiskCheckActivity activity, List<RiskQuestion> items) {
            this.items = items;

            // Trailing placeholder item rendered as the submit button row
            RiskQuestion question = new RiskQuestion();
            question.title = "last_item";
            this.items.add(question);
        }

        @Override
        public void onBindViewHolder(ZhongYuanRiskCheckActivity.RiskAdapter.RiskViewHolder holder, int position) {
            holder.bindItem(items.get(position));
        }

        @Override
        public ZhongYuanRiskCheckActivity.RiskAdapter.RiskViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == 0) {
                return new RiskViewHolder(getLayoutInflater().inflate(R.layout.activity_rise_check_item, parent, false), viewType);
            } else {
                return new RiskViewHolder(getLayoutInflater().inflate(R.layout.activity_rise_check_button_item, parent, false), viewType);
            }
        }

        @Override
        public int getItemCount() {
            return items.size();
        }


        @Override
        public int getItemViewType(int position) {
            // The last position is always the placeholder added by the constructor, so it gets
            // view type 1 and the button layout. Every other position uses the question layout.
            return position == items.size() - 1? 1 : 0;
        }

        class RiskViewHolder extends RecyclerView.ViewHolder {
            private TextView itemTitleView;
            private TextView lastDividerView;
            private RadioGroup answerGroup;
            private LinearLayout multiChoiceLayout;
            /**
             * The question currently bound to this holder. The radio listener writes the chosen
             * answer into it, so bindItem must have set it first.
             */
            private RiskQuestion item;
            private LayoutInflater inflater;

            RiskViewHolder(View itemView, int viewType) {
                super(itemView);
                inflater = ZhongYuanRiskCheckActivity.this.getLayoutInflater();
                lastDividerView = (TextView) itemView.findViewById(R.id.tv_last_divide);

                // Only question rows look up the title, radio group and check box layout; on the
                // submit row these fields stay null, and bindItem skips them for the placeholder.
                if (viewType == 0) {
                	itemTitleView = (TextView) itemView.findViewById(R.id.txt_risk_check_item_title);
                	answerGroup = (RadioGroup) itemView
							.findViewById(R.id.rg_check_datas);

				multiChoiceLayout = (LinearLayout) itemView.findViewById(R.id.line_multiple_choose);

				// Stores the checked button's tag, its 1-based option position set in bindItem, as
				// a string; choosing the second option gives answer "2".
				answerGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						if (item != null) {
							RadioButton rb = (RadioButton) group.findViewById(checkedId);
							item.answer = rb.getTag() + "";
						}
					}
				});
			} else {
				itemView.findViewById(R.id.button_submit).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
                        //分2种提交 一种单选 一种多选提交

                        StringBuilder builder = new StringBuilder();
                        // The builder starts with the prompt text so missing question numbers can
                        // be appended after it.
                        builder.append("您还有第");
                        boolean canSubmit = true;
                        // Every item is checked. A single-choice question passes with a non-empty
                        // answer, and a multi-choice question passes with at least one selection.
                        // Any other choiceType passes unchecked, and the placeholder is skipped.
                        // Every other question appends its number and a comma, and blocks
                        // submission.
                        for (Iterator<RiskQuestion> iterator = items.iterator(); iterator.hasNext(); ) {
                            RiskQuestion question = iterator.next();
                            if (question.choiceType == 0) {
                                if (!TextUtils.isEmpty(question.answer)) {
                                    continue;
                                }
                            } else if (question.choiceType == 1) {
                                if (!"last_item".equals(question.title) && question.selectedAnswers.size() > 0) {
                                    continue;
                                }
                            } else {
                                continue;
                            }
                            if ("last_item".equals(question.title)) {
                                continue;
                            }
                            builder.append(question.number)
                                    .append(",");
                            canSubmit = false;
                        }


                        // The last comma is dropped before the closing text, so missing questions
                        // 2 and 5 give "您还有第2,5题没有做完.".
                        if (!canSubmit) {
                            builder.deleteCharAt(builder.length() - 1);
                            builder.append("题没有做完.");
                            Toast.makeText(ZhongYuanRiskCheckActivity.this, builder.toString(), Toast.LENGTH_SHORT).show();

                        } else {
                            try {
                                // The answers are sent only after the user confirms in this
                                // dialog; an exception while building or showing it is printed and
                                // nothing is sent.
                                DialogUtils dialogUtils = new DialogUtils(ZhongYuanRiskCheckActivity.this, "提示", "您确认提交委托？", null, false);
                                dialogUtils.setonClick(new IClickCallBack() {
                                    @Override
                                    public void onClickOk() {
                                        // The builder still holds the prompt text from the check,
                                        // so it is emptied before the answer string is built.
                                        builder.replace(0, builder.length(), "");
                                        for (RiskQuestion question : items) {
                                            if ("last_item".equals(question.title)) {
                                                continue;
                                            }
                                            // Each question adds "number:answer;", with
                                            // multi-choice values joined by commas in the order
                                            // they were ticked. Answer 2 on question 1 and ticks 1
                                            // then 3 on question 2 give "1:2;2:1,3;".
                                            builder.append(question.number)
                                            .append(":");
                                            if (question.choiceType == 0) {
                                                builder.append(question.answer);
                                            } else if (question.choiceType == 1) {
                                                for (int i = 0; i < question.selectedAnswers.size(); i++) {
                                                    int answer = question.selectedAnswers.get(i);
                                                    if(i == question.selectedAnswers.size() - 1) {
                                                        builder.append(answer);
                                                    } else {
                                                        builder.append(answer).append(",");
                                                    }
                                                }
                                            }
                                            builder.append(";");
                                        }
                                        // The whole packed string goes out in one request, and its
                                        // reply comes back as function 34.
                                        submitRiskAnswers(builder.toString());
                                    }

                                    @Override
                                    public void onClickCancel() {
                                    }
                                });
                                dialogUtils.show();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
            }
            }
            
            /**
             * Placeholder rows are left as they are. A single-choice row gets radio buttons and a
             * multi-choice row gets check boxes, then the checked state is restored from the
             * stored answers, so a row drawn again shows the current choices.
             */
            public void bindItem(RiskQuestion item) {
            	this.item = item;
            	
            	if (!"last_item".equals(this.item.title)) {
            		lastDividerView.setVisibility(View.VISIBLE);

                    List<String> answers = item.options;
                    itemTitleView.setText(item.title);
                    
                    if (item.choiceType == 0) {
                    	// Radio buttons are added only to an empty group, so binding the same
                    	// holder again keeps a single set of options.
                    	if (answerGroup.getChildCount() <= 0) {
                    		for (int i = 0; i < answers.size(); i++) {
                                RadioButton rb = (RadioButton) inflater.inflate(R.layout.activity_risk_check_radiobutton, answerGroup, false);
                                // Tags are 1-based option positions; these are the values stored
                                // as answers and sent on submit.
                                rb.setTag(i + 1);
                                answerGroup.addView(rb);
                                rb.setText(answers.get(i));
                            }
                    	}		
                    } else if (item.choiceType == 1) {
                    	for (int i = 0; i < answers.size(); i++) {
                            CheckBox checkBox = (CheckBox) inflater.inflate(R.layout.activity_risk_check_checkbox, answerGroup, false);
                            // Each box updates the question's selection list on click: its tag is
                            // added when checked and removed when unchecked.
                            checkBox.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (checkBox.getTag() == null) {
                                        return;
                                    }
                                    int answer = Integer.valueOf(checkBox.getTag().toString());
                                    if (checkBox.isChecked()) {
                                        item.selectedAnswers.add(answer);
                                    } else {
                                        try {
                                            // The cast to Integer makes remove delete the matching
                                            // value instead of the element at that index.
                                            // Unchecking option 3 removes the entry 3, not the
                                            // fourth entry.
                                            item.selectedAnswers.remove((Integer) answer);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            });
                            checkBox.setTag(i + 1);
                            multiChoiceLayout.addView(checkBox);
                            checkBox.setText(answers.get(i));
                        }
                    }
                    
                    if (item.choiceType == 0) {
                        for (int i = 0; i < answers.size(); i++) {
                            // Radio button i stands for answer i+1, and only the matching button
                            // is checked. With no answer, every button is unchecked.
                            RadioButton radioButton = (RadioButton) answerGroup.getChildAt(i);
                            if (!TextUtils.isEmpty(item.answer)) {
                                if (Integer.valueOf(item.answer) == i + 1) {
                                    radioButton.setChecked(true);
                                }
                            } else {
                            	radioButton.setChecked(false);
                            }
                        }
                    } else if (item.choiceType == 1) {
                        // A stored selection n checks the box at index n-1, which matches the
                        // 1-based tags set above.
                        for (Integer answer : item.selectedAnswers) {
                            ((CheckBox) multiChoiceLayout.getChildAt(answer - 1)).setChecked(true);
                        }

                        // With no selections left (for example after resetAnswers), the boxes
                        // are unchecked so the row matches the cleared state.
                        if (item.selectedAnswers.size() == 0) {
                            int total = multiChoiceLayout.getChildCount();
                            for (int i = 0; i < total; i++) {
                                ((CheckBox) multiChoiceLayout.getChildAt(i)).setChecked(false);
                            }
                        }
                    }
            	}
            }
        }

    }

    /**
     * 风险的结果 对话框
     */
    private void showRiskTestDialog(String title) {
        // Shows the text from the submit reply. Cancel dismisses the dialog and finishes with
        // RESULT_OK; confirm clears every answer through resetAnswers and keeps the screen open
        // for another try.
        final RiskTestDialog riskTestDialog = RiskTestDialog.newInstance(title);
        riskTestDialog.setOnRiskTestListener(new RiskTestDialog.OnRiskTestListener() {
            @Override
            public void onCancel() {
                riskTestDialog.dismiss();
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onConfirm() {
            	resetAnswers();
            	
                riskTestDialog.dismiss();
            }
        });
        riskTestDialog.show(getFragmentManager(), "");
    }
    
    private void exitWithResult() {
    	// Result 101 is used by the back button, the back key and the what 102 message path,
    	// unlike RESULT_OK, which is set after the result dialog is cancelled.
    	setResult(101);
        finish();
    }
    
    /**
     * 提交风险答案
     */
    private void submitRiskAnswers(String answers) {
    	// The handler is set on the chosen network object before sending, so the function 34 reply
    	// reaches handleHandlerMessage here. Account and password come from the selected login
    	// config.
    	QlMobileApp app = QlMobileApp.getInstance();
    	SecurityDetail detail = new SecurityDetail();
    	detail.type = type;
    	detail.answer = answers;
    	if (fromWhere == 1) {
    		app.mTradeqqNet.setHandler(messageHandler);

    		BasicInfoResponse.LoginConfig loginConfig = app.qqAccountInfo.loginConfig;
    		
    		detail.account = loginConfig.account;
    		detail.password = loginConfig.password;
    		
    		app.mTradeqqNet.sendQuery34(detail);
    	} else {
    		app.mTradegpNet.setHandler(messageHandler);

    		BasicInfoResponse.LoginConfig loginConfig = app.gpAccountInfo.loginConfig;
    		
    		detail.account = loginConfig.account;
    		detail.password = loginConfig.password;
    		
    		app.mTradegpNet.sendQuery34(detail);
    	}
    }

    /**
     * 查测风险提问
     */
    private void queryRiskQuestions(String type) {
    	// Starts the loading chain; its function 36 reply builds the question list.
    	QlMobileApp app = QlMobileApp.getInstance();
    	SecurityDetail detail = new SecurityDetail();
    	detail.type = type;
    	if (fromWhere == 1) {
    		app.mTradeqqNet.setHandler(messageHandler);

    		BasicInfoResponse.LoginConfig loginConfig = app.qqAccountInfo.loginConfig;
    		
    		detail.account = loginConfig.account;
    		detail.password = loginConfig.password;
    		
    		app.mTradeqqNet.sendQuery36(detail);
    	} else {
    		app.mTradegpNet.setHandler(messageHandler);

    		BasicInfoResponse.LoginConfig loginConfig = app.gpAccountInfo.loginConfig;
    		
    		detail.account = loginConfig.account;
    		detail.password = loginConfig.password;
    		
    		app.mTradegpNet.sendQuery36(detail);
    	}
    }

    /**
     * 查测风险答案
     */
    private void queryRiskAnswers(String type) {
    	// Called from the 36 reply; its function 37 reply fills each question's options.
    	QlMobileApp app = QlMobileApp.getInstance();
    	SecurityDetail detail = new SecurityDetail();
    	detail.type = type;
    	if (fromWhere == 1) {
    		app.mTradeqqNet.setHandler(messageHandler);

    		BasicInfoResponse.LoginConfig loginConfig = app.qqAccountInfo.loginConfig;
    		
    		detail.account = loginConfig.account;
    		detail.password = loginConfig.password;
    		
    		app.mTradeqqNet.sendQuery37(detail);
    	} else {
    		app.mTradegpNet.setHandler(messageHandler);

    		BasicInfoResponse.LoginConfig loginConfig = app.gpAccountInfo.loginConfig;
    		
    		detail.account = loginConfig.account;
    		detail.password = loginConfig.password;
    		
    		app.mTradegpNet.sendQuery37(detail);
    	}
    }

    /**
     * 查测风险结果
     */
    private void queryRiskResults(String type) {
        // Called from the 37 reply; its function 39 reply sets the title and installs the adapter.
        QlMobileApp app = QlMobileApp.getInstance();
    	SecurityDetail detail = new SecurityDetail();
    	detail.type = type;
    	if (fromWhere == 1) {
    		app.mTradeqqNet.setHandler(messageHandler);

    		BasicInfoResponse.LoginConfig loginConfig = app.qqAccountInfo.loginConfig;
    		
    		detail.account = loginConfig.account;
    		detail.password = loginConfig.password;
    		
    		app.mTradeqqNet.sendQuery39(detail);
    	} else {
    		app.mTradegpNet.setHandler(messageHandler);

    		BasicInfoResponse.LoginConfig loginConfig = app.gpAccountInfo.loginConfig;
    		
    		detail.account = loginConfig.account;
    		detail.password = loginConfig.password;
    		
    		app.mTradegpNet.sendQuery39(detail);
    	}
    }
    
    /**
     * 初始化题目
     */
    private void resetAnswers() {
    	try {
                // Walks adapter.items, including the placeholder, and empties each single answer
                // and each multi-choice selection; then every row is bound again to show the
                // cleared state. Any exception, such as a null adapter, finishes the activity.
                for (RiskQuestion question : adapter.items) {
                    question.answer = "";
                    if (question.choiceType == 1)
                        question.selectedAnswers.clear();
                }
                adapter.notifyDataSetChanged();
    	} catch (Exception e) {
    		finish();
    	}
    }
    
}
