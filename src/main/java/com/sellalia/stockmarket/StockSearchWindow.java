/*
 * Shows a full-screen popup for searching stocks, typed on an on-screen keyboard built from the
 * layout instead of the system one. Each key press rewrites the EditText from inputBuffer; the
 * TextWatcher then flags pendingRequest, and DelayRequestThread, polling every 500 ms, sends the
 * current text through RequestBuilder.sendCodeRequest on app.mHqNet. Replies reach handler as
 * message 100 carrying a StockListEx, whose stocks showResults puts in the list. Tapping a row
 * stores that stock as JSON under "hyinfo" in PrefsHelper and opens SubMainActivity. One instance
 * is shared through getInstance, which rebuilds the views on each later call.
 */
package com.sellalia.stockmarket;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import app.dataset.RequestBuilder;

import com.central.zyqqb.R;
import com.google.gson.Gson;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.bean.OrderRecord;
import com.sellalia.common.bean.StockData;
import com.sellalia.common.bean.StockListEx;
import com.sellalia.main.activity.SubMainActivity;
import com.sellalia.utils.LogUtil;
import com.sellalia.utils.PrefsHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StockSearchWindow {
	
    private static final String TAG = "SearchWnd";

    QlMobileApp app;
    Context context;
    ListView searchList;
    List<Map<String, String>> searchResults;
    SimpleAdapter resultAdapter;
    List<StockData> resultStocks;
    /**
     * volatile because the worker reads it each tick to decide whether to keep running, while the
     * UI thread nulls it on dismiss.
     */
    volatile DelayRequestThread requestThread;
    boolean finished = false;
    /**
     * Set by the UI thread on each text change and cleared by the worker; starting true makes the
     * first tick send a request with whatever text the field then holds.
     */
    volatile boolean pendingRequest = true;
    PopupWindow popupWindow;
    View contentView;
    EditText searchEdit;
    View keyboardView;
    View anchorView;
    /**
     * A Handler built with no arguments binds to the looper of the thread that creates the
     * instance, so handleMessage runs there; initPopup installs it on app.mHqNet.
     */
    Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			// Only what 100 is acted on, and its obj is cast to StockListEx, so that message must
			// carry one.
			if(msg.what == 100)
        	{
				StockListEx ret = (StockListEx)msg.obj;
        		showResults(ret.stocks);
        	}
			super.handleMessage(msg);
		}
	};
    /**
     * Collapses edits made within one 500 ms sleep into one request: pressing 6, 0 and 0 inside
     * one interval sends a single query for "600" instead of three.
     */
    public class DelayRequestThread extends Thread
    {
    	public void run()
    	{
			while (!finished && requestThread == this)
			{
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
			if ( pendingRequest )
			{
				// Cleared before the send, so an edit made while the request is in flight is
				// queried on a later tick.
				pendingRequest = false;
            	LogUtil.logWarnWithTag(TAG, "DelayRequestThread--->send request! txt = " + searchEdit.getText().toString());
				sendRequest(searchEdit.getText().toString());
			}
			}
    	}
    }
    
    /**
     * Created on first use and kept for every later getInstance call.
     */
    static StockSearchWindow instance;
    
    /**
     * The first call builds the instance; later calls swap in the new app, context and anchor and
     * rebuild the popup through refresh.
     */
    public static StockSearchWindow getInstance(QlMobileApp aApp, Context wcontext, Handler whandler, View anchorV)
    {
    	if (instance == null)
    	{
    		instance = new StockSearchWindow(aApp, wcontext, whandler, anchorV);
    	}
    	else
    	{
    		instance.refresh(aApp, wcontext, whandler, anchorV);
    	}
    	
		return instance;
    }
    
    private void refresh(QlMobileApp aApp, Context wcontext, Handler whandler, View anchorV)
    {
    	app = aApp;
    	context = wcontext;
    	anchorView = anchorV;
    	initPopup();
    }
    
    
    private StockSearchWindow(QlMobileApp aApp, Context wcontext, Handler whandler, View anchorV)
    {
        app = aApp;
        context = wcontext;
        anchorView = anchorV;
        initPopup();
    }

    public void show()
    {
        // Placed at the top of the anchor's window; the popup was built with MATCH_PARENT width
        // and height, so it covers that window.
        popupWindow.showAtLocation(anchorView, Gravity.TOP, 0, 0);
    }

    public void initPopup()
    {
    	// Routes network replies to this window's handler; each rebuild installs it again.
    	app.mHqNet.setHandler(handler);
    
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(R.layout.ql_activity_pop_search, null);

        // The final true makes the popup focusable, so it takes focus while shown.
        popupWindow = new PopupWindow(contentView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);

        popupWindow.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.bg_popwindow));
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Dropping the reference ends the loop, since it runs only while it is the held
                // thread; the next initPopup then starts another thread.
                requestThread = null;
            }
        });

        // init the result list
        searchList = (ListView)contentView.findViewById(R.id.searchlist);
        searchResults = new ArrayList<Map<String, String>>();
        // Each row map's "code" and "name" values fill R.id.code and R.id.name in the row layout;
        // showResults refills searchResults and then notifies this adapter.
        resultAdapter = new SimpleAdapter(context, searchResults, R.layout.ql_item_search_list_item,
                new String[] {"code", "name"}, new int[] {R.id.code, R.id.name});
        searchList.setAdapter(resultAdapter);
        searchList.setOnItemClickListener(new AdapterView.OnItemClickListener(){

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id)
            {
                selectResult(position);
            }

        });

        // Runs after inflation because it looks its buttons up in contentView and sets
        // keyboardView, which the touch listener below reads.
        initKeyboard();

        // NOTE::
        // use of the default keybaord is not allowed, we will follow our own implementation,
        // to init the search_edit view
        searchEdit = (EditText)contentView.findViewById(R.id.search_edit);
        searchEdit.setInputType(InputType.TYPE_NULL); // hide the default keyboard, very important
        searchEdit.setOnTouchListener(new View.OnTouchListener()
        {
			public boolean onTouch(View v, MotionEvent event) {
				// Any touch on the field brings back the custom keyboard if it was hidden.
				if (keyboardView.getVisibility() == View.GONE)
		        {
					keyboardView.setVisibility(View.VISIBLE);
				}
				
				// clear the input when the right-hand drawable is tapped
				final Drawable clearIcon = searchEdit.getCompoundDrawables()[2]; // Table.LEFT=0;top=1;Buttom=3;RIGHT=2
				if (clearIcon != null && event.getAction() == MotionEvent.ACTION_UP)
				{
				    // The strip at the right edge, as wide as the icon and inside the padding,
				    // acts as the clear button: with width 400, right padding 10 and an icon 32
				    // wide, touches with x above 358 clear.
				    if (event.getX() > searchEdit.getWidth() - searchEdit.getPaddingRight() - clearIcon.getIntrinsicWidth())
				    {
				    	searchEdit.setText("");
				    	// The buffer is reset too, or the next key press would copy the old text
				    	// back from it.
				    	inputBuffer = new StringBuffer();
				    }
				}
				// Returning false lets the EditText handle the touch normally as well.
				return false;
			}

        });
        searchEdit.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void afterTextChanged(Editable editable) {
                String key = editable.toString();
                LogUtil.logWarnWithTag(TAG, "key = " + key);
                // Moves the cursor to the end after every change; key presses, deletes and the
                // clear action all call setText, so each of them passes through here and marks a
                // request pending.
                searchEdit.setSelection(key.length());
                setPendingRequest();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {

            }
        });

        TextView cancelBtn = (TextView)contentView.findViewById(R.id.cancel_btn);
        cancelBtn.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v)
            {
                dismiss();
            }

        });
        
        // Starts a worker only when none is held, so a refresh without a dismiss keeps the running
        // one.
        if (requestThread == null)
        {
            requestThread = new DelayRequestThread();
            requestThread.start();
        }
        
    }

    /**
     * Dismissing fires the onDismiss listener, which ends the worker.
     */
    public void dismiss() {
    	if (popupWindow != null)
    	{
            popupWindow.dismiss();
    	}
    }

    private void setPendingRequest()
    {
    	pendingRequest = true;
    }

    /**
     * Holds the typed text; keys and deletes edit this buffer and then copy it into searchEdit, so
     * the buffer, not the field, is what they work from.
     */
    private StringBuffer inputBuffer;
    private void initKeyboard()
    {
        keyboardView = (View)contentView.findViewById(R.id.own_keyboard);
        inputBuffer = new StringBuffer();

        // Every slot must be non-null because the loop below sets a listener on each; slot 10 is a
        // detached Button created only to fill that slot.
        Button buttons[] = new Button[42]; // 0-----9: 0 ~ 9,
        // 10: reserved; 11: 600,12: 601,13: 000,14: 002,15:ABC; 16~41: all the A~Z btns

        buttons[0] = (Button)contentView.findViewById(R.id.btn_0);
        buttons[1] = (Button)contentView.findViewById(R.id.btn_1);
        buttons[2] = (Button)contentView.findViewById(R.id.btn_2);
        buttons[3] = (Button)contentView.findViewById(R.id.btn_3);
        buttons[4] = (Button)contentView.findViewById(R.id.btn_4);
        buttons[5] = (Button)contentView.findViewById(R.id.btn_5);
        buttons[6] = (Button)contentView.findViewById(R.id.btn_6);
        buttons[7] = (Button)contentView.findViewById(R.id.btn_7);
        buttons[8] = (Button)contentView.findViewById(R.id.btn_8);
        buttons[9] = (Button)contentView.findViewById(R.id.btn_9);
        buttons[10] = new Button(this.context);
        buttons[11] = (Button)contentView.findViewById(R.id.btn_600);
        buttons[12] = (Button)contentView.findViewById(R.id.btn_601);
        buttons[13] = (Button)contentView.findViewById(R.id.btn_000);
        buttons[14] = (Button)contentView.findViewById(R.id.btn_002);
        buttons[15] = (Button)contentView.findViewById(R.id.btn_300);
        buttons[16] = (Button)contentView.findViewById(R.id.btn_A);
        buttons[17] = (Button)contentView.findViewById(R.id.btn_B);
        buttons[18] = (Button)contentView.findViewById(R.id.btn_C);
        buttons[19] = (Button)contentView.findViewById(R.id.btn_D);
        buttons[20] = (Button)contentView.findViewById(R.id.btn_E);
        buttons[21] = (Button)contentView.findViewById(R.id.btn_F);
        buttons[22] = (Button)contentView.findViewById(R.id.btn_G);
        buttons[23] = (Button)contentView.findViewById(R.id.btn_H);
        buttons[24] = (Button)contentView.findViewById(R.id.btn_I);
        buttons[25] = (Button)contentView.findViewById(R.id.btn_J);
        buttons[26] = (Button)contentView.findViewById(R.id.btn_K);
        buttons[27] = (Button)contentView.findViewById(R.id.btn_L);
        buttons[28] = (Button)contentView.findViewById(R.id.btn_M);
        buttons[29] = (Button)contentView.findViewById(R.id.btn_N);
        buttons[30] = (Button)contentView.findViewById(R.id.btn_O);
        buttons[31] = (Button)contentView.findViewById(R.id.btn_P);
        buttons[32] = (Button)contentView.findViewById(R.id.btn_Q);
        buttons[33] = (Button)contentView.findViewById(R.id.btn_R);
        buttons[34] = (Button)contentView.findViewById(R.id.btn_S);
        buttons[35] = (Button)contentView.findViewById(R.id.btn_T);
        buttons[36] = (Button)contentView.findViewById(R.id.btn_U);
        buttons[37] = (Button)contentView.findViewById(R.id.btn_V);
        buttons[38] = (Button)contentView.findViewById(R.id.btn_W);
        buttons[39] = (Button)contentView.findViewById(R.id.btn_X);
        buttons[40] = (Button)contentView.findViewById(R.id.btn_Y);
        buttons[41] = (Button)contentView.findViewById(R.id.btn_Z);
        
        for (int i = 0; i < buttons.length; ++i)
        {
        	// Each key appends its whole label, so a key labelled with several characters adds
        	// them all at once.
        	buttons[i].setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View view) {
                        // The limit is checked before appending, so a multi-character key can pass
                        // it: with 7 characters typed, a three-character key leaves 10.
                        if (inputBuffer.length() < maxInputLength)
                        {
                            inputBuffer.append(((Button)view).getText().toString());
                            searchEdit.setText(inputBuffer.toString());
                        }
                    }
                });
        }
        
        ImageButton delBtn1 = (ImageButton)contentView.findViewById(R.id.btn_del_1);
        ImageButton delBtn2 = (ImageButton)contentView.findViewById(R.id.btn_del_2);
        // Both delete buttons remove the last character and do nothing on an empty buffer.
        delBtn1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (inputBuffer.length() > 0)
				{
					inputBuffer.deleteCharAt(inputBuffer.length() - 1);
					searchEdit.setText(inputBuffer.toString());
				}
			}
		});
        
        delBtn2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (inputBuffer.length() > 0)
				{
					inputBuffer.deleteCharAt(inputBuffer.length() - 1);
					searchEdit.setText(inputBuffer.toString());
				}
			}
		});
        
        // init the viewGroups & the buttons to turn between <num,letters>
        View ll_number = (View)contentView.findViewById(R.id.tablelayout_number);
        View ll_letters = (View)contentView.findViewById(R.id.tablelayout_char);
        final Button btn300 = (Button)contentView.findViewById(R.id.btn_300);
        // This replaces the append listener the loop gave btn_300 in slot 15, since a view keeps
        // one click listener; it now only switches to the letter layout, and only when its label
        // starts with "ABC".
        btn300.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (btn300.getText().toString().startsWith("ABC"))
				{
					ll_number.setVisibility(View.GONE);
					ll_letters.setVisibility(View.VISIBLE);
				}
			}
		});
        
        // Switches back from the letter layout to the number layout.
        Button btn = (Button)contentView.findViewById(R.id.btn_turn123);
        btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ll_number.setVisibility(View.VISIBLE);
				ll_letters.setVisibility(View.GONE);
			}
		});
    }

    private void sendRequest(String key)
    {
    	LogUtil.logWarnWithTag(TAG, "sendRequest--->key = " + key);
    	// Nothing comes back here; the reply arrives later through handler as message 100.
    	RequestBuilder.sendCodeRequest(app.mHqNet, key);
    }

    private void selectResult(int pos)
    {
        // pos indexes resultStocks directly, which matches the list because showResults adds rows
        // in the same order as the stock list it keeps.
        StockData stock = resultStocks.get(pos);
        OrderRecord record = new OrderRecord();
        record.name = stock.name;
        record.market = stock.market;
        record.code = stock.code;
        // The chosen stock is handed over through preferences, not the intent; the intent only
        // carries sub_index 2.
        PrefsHelper.getInstance(context).putString("hyinfo", new Gson().toJson(record));
        Intent intent = new Intent(anchorView.getContext(), SubMainActivity.class);
        intent.putExtra("sub_index", 2);
        anchorView.getContext().startActivity(intent);
    }
    
    private int maxInputLength = 8;
    
    private void showResults(List<StockData> stocks)
    {
    	// A null or empty reply returns early, so the previous results stay on screen instead of
    	// the list clearing.
    	if (stocks == null || stocks.size() <= 0)
    		return;
        searchResults.clear();
        // Kept so that selectResult can map a tapped row back to its StockData.
        resultStocks = stocks;

        Map<String, String> map;
        for (StockData stock : stocks)
        {
            map = new HashMap<String,String>();
            map.put("code", stock.code);
            map.put("name", stock.name);
            searchResults.add(map);
        }
        resultAdapter.notifyDataSetChanged();
    }
}
