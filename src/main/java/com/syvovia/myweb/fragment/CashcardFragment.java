/*
 * Screen for entering or editing a bank account: it takes a CashcardResponse and an action string
 * from the fragment arguments, fills a form, and posts the result with Volley. onCreateView runs a
 * fixed setup order: views, initial text, listeners, popup windows, then the bank, province and
 * city lists. Three checkboxes open dropdown popups; the province and city popups always open and
 * close together as one side-by-side picker. Every edit or pick calls setSaveEnable, which enables
 * saving only when both text fields are filled and a bank, province and city are all chosen.
 */
package com.syvovia.myweb.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.syvovia.myweb.AppApplication;
import com.syvovia.myweb.R;
import com.syvovia.myweb.activity.Main;
import com.syvovia.myweb.model.Card;
import com.syvovia.myweb.model.CashcardResponse;
import com.syvovia.myweb.util.CommonUtil;
import com.syvovia.myweb.util.ScreenUtils;
import com.syvovia.myweb.util.T;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 添加和修改银行账号界面
 */
public class CashcardFragment extends BackHandledFragment implements View.OnClickListener{
	private TextView name;
	private EditText editbanchname;
	private EditText editcardno;
	private View cancel;
	private View save;
	private View toMain;
	private Context context;
	private View view;
	private ListView bankListView;
	private ListView provinceListView;
	private ListView cityListView;
	private CashcardResponse cashcardResponse;
	private String action;

	private CheckBox cb_bank;
	private CheckBox cb_province;
	private CheckBox cb_city;
	private View bankImg;
	private View provinceImg;
	private View cityImg;
	private View line;
	
	private PopupWindow bankPopupWindow;
	private PopupWindow provincePopupWindow;
	private PopupWindow cityPopupWindow;
	
	/**
	 * Index into both provinces and cashcardResponse.regional, which share order; -1 means no
	 * province chosen.
	 */
	private int lastProvincePosition = -1;
	private ArrayAdapter<String> cityAdapter;
	/**
	 * Backing list of the city adapter, refilled in place when the province changes.
	 */
	private List<String> cities = new ArrayList<String>();
	private List<String> provinces = new ArrayList<String>();
	/**
	 * Index into cities; -1 means no city chosen, which keeps save disabled.
	 */
	private int lastCityPosition = -1;
	private List<Map<String, Object>> bankDatas;
	private SimpleAdapter bankAdapter;
	/**
	 * Index into both bankDatas and cashcardResponse.bank; -1 means no bank chosen.
	 */
	private int lastBankItemPosition = -1;

	private RequestQueue mQueue;
	@Override
	public View onCreateView(LayoutInflater inflater,ViewGroup container, Bundle savedInstanceState) {
		// initView must run first because it reads the arguments and creates the context every
		// later step uses; initPopwindows must come before the three list setups, which attach
		// adapters to the list views it creates.
		initView();
		setData();
		setListener();
		initPopwindows();
		initBankList();
		// Province setup runs before city setup because initCityList reads the
		// lastProvincePosition found here.
		initProvinceList();
		initCityList();
		// In edit mode the prefilled values may already satisfy every condition; a new account
		// always starts with save disabled.
		if("editAccount".equals(action)){
			setSaveEnable();
		}else{
			save.setEnabled(false);
		}
		return view;
	}

	/**
	 * setData runs before setListener, so the text it puts into the fields does not reach the text
	 * watchers.
	 */
	private void setData() {
		GradientDrawable myGrad = new GradientDrawable();
		myGrad.setCornerRadius(CommonUtil.dip2px(context, 6));
		myGrad.setStroke(CommonUtil.dip2px(context, 1), Color.parseColor("#9A9A9A"));
		myGrad.setColor(Color.parseColor("#ffffff"));
		toMain.setBackgroundDrawable(myGrad);
		
		name.setText("姓名："+cashcardResponse.realname);
		if("editAccount".equals(action)){
			 Card card = cashcardResponse.card;
			// Branch name and card number are prefilled only when the card exists and its
			// cardtypeid is not 1.
			if(card!=null&&card.cardtypeid!=1){
				if(card.banchname!=null){
					editbanchname.setText(card.banchname);
				}
				if(card.cardno!=null){
					editcardno.setText(card.cardno);
				}
			}
		}
	}
	private void initView(){
		cashcardResponse = (CashcardResponse) getArguments().getSerializable("cashcardResponse");
		action = getArguments().getString("action");
		context = getActivity();
		mQueue = Volley.newRequestQueue(context);
		
		view = LayoutInflater.from(context).inflate(R.layout.fragment_myaccount_addoredit_cashcard, null);
		name = (TextView) view.findViewById(R.id.name);
		editbanchname = (EditText) view.findViewById(R.id.editbanchname);
		editcardno = (EditText) view.findViewById(R.id.editcardno);
		save = view.findViewById(R.id.save);
		toMain = view.findViewById(R.id.toMain);
		cancel = view.findViewById(R.id.cancel);
		cb_bank = (CheckBox) view.findViewById(R.id.cb_bank);
		cb_province = (CheckBox) view.findViewById(R.id.cb_province);
		cb_city = (CheckBox) view.findViewById(R.id.cb_city);
		line = view.findViewById(R.id.line);
		bankImg = view.findViewById(R.id.bankImg);
		provinceImg = view.findViewById(R.id.provinceImg);
		cityImg = view.findViewById(R.id.cityImg);
	}
	
	private void initPopwindows() {
		View inflate = LayoutInflater.from(context).inflate(R.layout.myaccount_popwindow_bank_listview, null);
		bankListView = (ListView) inflate.findViewById(R.id.list);
		provinceListView = (ListView) LayoutInflater.from(context).inflate(R.layout.myaccount_popwindow_provice_listview, null);
		cityListView = (ListView) LayoutInflater.from(context).inflate(R.layout.myaccount_popwindow_city_listview, null);
		
		bankPopupWindow = new PopupWindow(inflate,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
		// Each region popup is half the screen wide so the two can sit next to each other below
		// the divider line.
		provincePopupWindow = new PopupWindow(provinceListView,ScreenUtils.getScreenWidth(context)/2,ViewGroup.LayoutParams.WRAP_CONTENT);
		cityPopupWindow = new PopupWindow(cityListView,ScreenUtils.getScreenWidth(context)/2,ViewGroup.LayoutParams.WRAP_CONTENT);
		
		CommonUtil.initPopwindow(bankPopupWindow);
		provincePopupWindow.setOutsideTouchable(false);
		cityPopupWindow.setOutsideTouchable(false);
	}

	private void initProvinceList() {
		// provinces keeps the order of regional, so a list position also selects the matching
		// regional entry.
		for (int i = 0; i < cashcardResponse.regional.size(); i++) {
			 provinces.add(cashcardResponse.regional.get(i).province);
		}
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, R.layout.myaccount_province_city_lv_item, provinces);
		provinceListView.setAdapter(adapter);
		
		provinceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Re-picking the current province does nothing, which keeps the chosen city.
				if(position == lastProvincePosition) return;
				// performClick toggles cb_city to checked, and its listener opens both region
				// popups, so the city list is visible for the next pick.
				if(!cityPopupWindow.isShowing()){
					cb_city.performClick();
				}
				cb_province.setText(provinces.get(position));
				lastProvincePosition = position;
				
				// A new province invalidates the city: the list is refilled, the label is reset
				// and lastCityPosition goes back to -1, so save turns off until a city is picked.
				cities.clear();
				cities.addAll(cashcardResponse.regional.get(position).cities);
				
				cityAdapter = null;
				cityAdapter = new ArrayAdapter<String>(context, R.layout.myaccount_province_city_lv_item, cities);
				cityListView.setAdapter(cityAdapter);
				cb_city.setText("城市");
				lastCityPosition = -1;
				
				setSaveEnable();
			}

		});
		// Closing either region popup resets both checkboxes and their colors and arrows.
		provincePopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				dismissCityAndProvince();
			}
		});
		//当action是edit时，判断省份是否已经被选择
		if(action.equals("editAccount")){
			if(cashcardResponse.card == null || cashcardResponse.card.provice == null){
				cb_province.setText("");
				return;
			}else{
				cb_province.setText(cashcardResponse.card.provice);
				// indexOf gives -1 when the saved province is not in the list; the label still
				// shows the saved name, but save stays disabled until a province is picked.
				lastProvincePosition = provinces.indexOf(cashcardResponse.card.provice);
				if (lastProvincePosition != -1){
					provinceListView.setSelection(lastProvincePosition);
				}
			}
		}
	}

	private void initCityList() {
		if(action.equals("editAccount")){
			if(cashcardResponse.card == null || cashcardResponse.card.city == null){
				cb_city.setText("");
			}else{
				cb_city.setText(cashcardResponse.card.city);
				// Cities are loaded only if the saved province was found; otherwise cities stays
				// empty and the saved city cannot be matched, leaving lastCityPosition at -1.
				if (lastProvincePosition != -1){
					cities.addAll(cashcardResponse.regional.get(lastProvincePosition).cities);
				}
				lastCityPosition = cities.indexOf(cashcardResponse.card.city);
				if (lastCityPosition != -1){
					cityListView.setSelection(lastCityPosition);
				}
			}
		}else{
			// copy so that clearing the list later does not empty the first province's cities
			cities.addAll(cashcardResponse.regional.get(0).cities);
		}
		cityAdapter = new ArrayAdapter<String>(context, R.layout.myaccount_province_city_lv_item, cities);
		cityListView.setAdapter(cityAdapter);
		cityListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if(position == lastCityPosition) return;
				
				cb_city.setText(cities.get(position));
				lastCityPosition = position;
				// Dismissing the popups also fires their dismiss listeners, which reset the
				// picker's look.
				cityPopupWindow.dismiss();
				provincePopupWindow.dismiss();
				
				setSaveEnable();
			}
		});
		cityPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				dismissCityAndProvince();
			}
		}); 
	}
	
	private void initBankList(){
		bankDatas = new ArrayList<Map<String,Object>>();
		for (int i = 0; i < cashcardResponse.bank.size(); i++) {
			 Map<String, Object> item = new HashMap<String, Object>();
			 item.put("name", cashcardResponse.bank.get(i).name);
			 bankDatas.add(item);
		}
		// Each row maps the "name" key to the row's name view.
		bankAdapter = new SimpleAdapter(context, bankDatas, R.layout.myaccount_bank_lv_item, new String[]{"name"}, new int[]{R.id.name}){
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View row = super.getView(position, convertView, parent);
				// Rows are recycled, so the marker is set on every bind; it is visible only on the
				// selected row.
				row.findViewById(R.id.img).setVisibility(position == lastBankItemPosition ? View.VISIBLE : View.INVISIBLE);
				return row;
			}
		};
		
		bankListView.setAdapter(bankAdapter);
		bankListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Picking the bank already selected leaves it unchanged.
				if(position == lastBankItemPosition) return;
				
			    view.findViewById(R.id.img).setVisibility(View.VISIBLE);
				if(lastBankItemPosition!=-1){
					// child views are indexed from the first visible row
					View lastItem = bankListView.getChildAt(lastBankItemPosition - bankListView.getFirstVisiblePosition());
					// The previous row is null when it has scrolled out of view; getView then
					// hides its marker when it is bound again.
					if(lastItem != null){
						lastItem.findViewById(R.id.img).setVisibility(View.INVISIBLE);
					}
				}
				lastBankItemPosition = position;
				
				bankPopupWindow.dismiss();
				setSaveEnable();
			}
		});
		bankPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				// The chosen name is copied to the checkbox only when the popup closes; unchecking
				// it then resets its color and arrow through the checkbox listener.
				if(lastBankItemPosition!=-1){
					cb_bank.setText(cashcardResponse.bank.get(lastBankItemPosition).name);
				}
				cb_bank.setChecked(false);
			}
		});
		
		//当action是edit时，判断银行名称是否已经被选择
		if("editAccount".equals(action)){
			if(cashcardResponse.card == null || cashcardResponse.card.bankinfo == null) {return;}
			for (int i = 0; i < cashcardResponse.bank.size(); i++) {
				// Saved bank is matched by exact name; with no match lastBankItemPosition stays -1
				// while the label still shows the saved name.
				if (cashcardResponse.bank.get(i).name.equals(cashcardResponse.card.bankinfo)) {
					lastBankItemPosition = i;
					 bankListView.setSelection(lastBankItemPosition);
					 break;
				}
			}
			if(lastBankItemPosition != -1){
				bankListView.setSelection(lastBankItemPosition);
			}
			cb_bank.setText(cashcardResponse.card.bankinfo);
		}
		
	}
	
	/**
	 * Opening and closing the popups is driven by the checked state, so code that checks or
	 * unchecks a box also shows or hides its popup.
	 */
	private void setCheckBoxListener(CheckBox cb) {
		cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				if(isChecked){
					switch (buttonView.getId()) {
					case R.id.cb_bank:
						cb_bank.setTextColor(Color.parseColor("#ff8201"));
						bankPopupWindow.showAsDropDown(cb_bank);
						bankImg.setBackgroundResource(R.drawable.up_red_arrow);
						break;
					case R.id.cb_province:
					case R.id.cb_city:
						cb_city.setTextColor(Color.parseColor("#ff8201"));
						cb_province.setTextColor(Color.parseColor("#ff8201"));
						line.setBackgroundColor(Color.parseColor("#ff8201"));
						cityImg.setBackgroundResource(R.drawable.up_red_arrow);
						provinceImg.setBackgroundResource(R.drawable.up_red_arrow);
						// City popup is offset by half the screen width, to the right of the
						// province popup under the same line.
						cityPopupWindow.showAsDropDown(line,ScreenUtils.getScreenWidth(context)/2,0);
						provincePopupWindow.showAsDropDown(line);
						// Both boxes are forced checked so either one can close the pair; a box
						// already checked does not fire this listener again.
						cb_province.setChecked(true);
						cb_city.setChecked(true);
						break;
					}
				}else{
					switch (buttonView.getId()) {
					case R.id.cb_bank:
						cb_bank.setTextColor(Color.parseColor("#333333"));
						bankImg.setBackgroundResource(R.drawable.down_gray_anrow);
						bankPopupWindow.dismiss();
						break;
					case R.id.cb_city:
					case R.id.cb_province:
						// Both popups close; their dismiss listeners uncheck the other box too,
						// and an unchanged state fires no further event.
						provincePopupWindow.dismiss();
						cityPopupWindow.dismiss();
						break;
					}
				}
			}
		});
	}
	
	/**
	 * Resets only the look and checked state; unchecking the boxes is what closes the popups
	 * through the checkbox listener.
	 */
	private void dismissCityAndProvince(){
		cb_province.setChecked(false);
		cb_city.setChecked(false);
		cb_province.setTextColor(Color.parseColor("#333333"));
		cb_city.setTextColor(Color.parseColor("#333333"));
		provinceImg.setBackgroundResource(R.drawable.down_gray_anrow);
		cityImg.setBackgroundResource(R.drawable.down_gray_anrow);
		line.setBackgroundColor(getResources().getColor(R.color.my_bg));
	}
	
	private void setListener(){
		setCheckBoxListener(cb_bank);
		setCheckBoxListener(cb_province);
		setCheckBoxListener(cb_city);
		save.setOnClickListener(this);
		toMain.setOnClickListener(this);
		cancel.setOnClickListener(this);
		editbanchname.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count) {}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {}
			@Override
			public void afterTextChanged(Editable s) {
				setSaveEnable();
			}
		});
		editcardno.addTextChangedListener( new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count) {}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {}
			@Override
			public void afterTextChanged(Editable s) {
				// The clear button is shown only while the card number has non-blank text.
				if (editcardno.getText().toString().trim().length() > 0) {
					cancel.setVisibility(View.VISIBLE);
				} else {
					cancel.setVisibility(View.INVISIBLE);
				}
				setSaveEnable();
			}
		});
	}
	
	private void setSaveEnable(){
		// Example: branch and card number filled, bank 2 and province 0 chosen, city -1 gives
		// false, so save stays disabled.
		if(!(editbanchname.getText().toString().trim().length() > 0 
				&& editcardno.getText().toString().trim().length() > 0
				&& lastBankItemPosition != -1
				&& lastCityPosition != -1
				&& lastProvincePosition != -1)){
			save.setEnabled(false);
		}else{
			save.setEnabled(true);
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Clears the card number; the text watcher then hides this button and disables save.
		case R.id.cancel:
			editcardno.setText("");
			break;
			
		case R.id.toMain:
			// Opens Main with a "from" extra and finishes the current activity.
			Intent toMain = new Intent(context, Main.class);
			toMain.putExtra("from", "AddOrEditCashcardActivity");
			startActivity(toMain);
			getActivity().finish();
			break;
			
		case R.id.save:
			saveOrEditCashcardToServer();
			break;
		}
	}
	
	/** 保存/修改银行账户到服务器 */
	private void saveOrEditCashcardToServer() {
		if(!CommonUtil.isNetworkAvailable(context)){
			T.showShortNetError(context);
			return;
		}
		// Only the action "addAccount" uses saveUserCard.do; any other action, including
		// "editAccount", posts to editUserCard.do.
		String url = CommonUtil.getPostUrl("addAccount".equals(action)?"saveUserCard.do":"editUserCard.do");
		StringRequest stringRequest = new StringRequest(Request.Method.POST,url, 
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							JSONObject result = new JSONObject(response);
							// A reply without "result" is ignored and gives no feedback. An
							// exception while handling the reply shows a failure message.
							if (result.has("result")) {
								// Only a "success" result closes the screen; after an add it also
								// sets hasbank to 1 on the shared user info.
								if (result.getString("result").equals("success")) {
									if("addAccount".equals(action)){
										AppApplication.userInfo.hasbank = 1;
										T.showShort(context, "添加成功");
									}else{
										T.showShort(context, "修改成功");
									}
									getActivity().finish();
								}else {
									// Any other result shows the server's msg only when it is
									// present and not blank.
									if (result.has("msg")&& result.getString("msg").trim().length() > 0)
										T.showShort(context, result.getString("msg"));
								}
							}
						} catch (Exception e){
							T.showShort(context, "保存失败");
						}
					}
				},
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						T.showShortNetError(context);
					}
				}){
					@Override
					protected Map<String, String> getParams() {
						Map<String,String> map = new HashMap<String, String>();
						map.put("uid", AppApplication.uid);
						map.put("code", CommonUtil.getCode(AppApplication.safe));
						// lastBankItemPosition is an index into the bank list; save is enabled
						// only when it is not -1.
						map.put("typeid", cashcardResponse.bank.get(lastBankItemPosition).id);
						map.put("cardno", editcardno.getText().toString().trim());
						// Province and city are sent as the checkbox labels, which hold the picked
						// names.
						map.put("province", cb_province.getText().toString());
						map.put("city", cb_city.getText().toString());
						map.put("banchname", editbanchname.getText().toString().trim());
						// Only edits send the id of the existing card.
						if("editAccount".equals(action))
							map.put("cashcardid", cashcardResponse.card.id);
						
						// Added last, so common parameters replace any entry with the same key.
						map.putAll(CommonUtil.commonMapParams(context));
						return map;
					}
		};
		mQueue.add(stringRequest);
	}
	
	@Override
	public boolean onBackPressed() {
		// Returns true when a popup was open and has been closed; the bank popup is checked first,
		// then the region pair.
		if(bankPopupWindow.isShowing()){
			bankPopupWindow.dismiss();
			return true;
		}else if(cityPopupWindow.isShowing()||provincePopupWindow.isShowing()){
			// Unchecking the boxes closes both region popups through the checkbox listener.
			dismissCityAndProvince();
			return true;
		}else{
			return false;
		}
	}
	@Override
	public void onPause() {
		super.onPause();
		// Closes the region picker so its popups are not left open while the fragment is paused.
		dismissCityAndProvince();
	}
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The filter accepts every request, so all pending requests are cancelled and their
		// listeners are not called after the view is gone.
		mQueue.cancelAll(new RequestQueue.RequestFilter() {
			@Override
			public boolean apply(Request<?> request) {
				return true;
			}
		});
		mQueue.stop();
	}

}
