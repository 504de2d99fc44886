/*
 * Builds a form for adding or editing a withdrawal bank card: the fragment reads a
 * CashcardResponse and an action string from its arguments, fills bank, province and city pick
 * lists shown in popup windows, and posts the entered card to the server. onCreateView fixes the
 * call order: initView must run first because every later step reads the views and arguments it
 * sets, and initProvinceList must precede initCityList because in edit mode the city list depends
 * on lastProvincePosition. The three last*Position fields hold the shared selection state, read by
 * setSaveEnable, the popups' dismiss listeners and the request parameters. Province and city
 * popups open and close together.
 */
package com.syvovia.myweb.storm.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.syvovia.myweb.AppApplication;
import com.syvovia.myweb.R;
import com.syvovia.myweb.activity.Main;
import com.syvovia.myweb.storm.model.Card;
import com.syvovia.myweb.storm.model.CashcardResponse;
import com.syvovia.myweb.util.CommonUtil;
import com.syvovia.myweb.util.ScreenUtils;
import com.syvovia.myweb.util.T;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Every inflate call in this fragment passes a null parent, which this lint suppression covers.
 */
@SuppressLint("InflateParams")
public class CashcardFragment extends BackHandledFragment implements
		OnClickListener {

	private Context context;
	private View view;
	private View toMain, save, cancel;
	private RequestQueue mQueue;
	private TextView name;
	private CheckBox cb_bank, cb_province, cb_city;
	private ListView bankListView, provinceListView, cityListView;
	private SimpleAdapter bankAdapter;
	private List<Map<String, Object>> bankDatas;
	private CashcardResponse cashcardResponse;
	private EditText editbanchname, editcardno;
	private String action;
	private PopupWindow bankPopupWindow, provincePopupWindow, cityPopupWindow;
	/**
	 * Selection indices into provinces, cities and cashcardResponse.bank; -1 means nothing chosen
	 * yet, and save stays disabled while any of them is -1.
	 */
	private int lastProvincePosition = -1, lastCityPosition = -1,
			lastBankItemPosition = -1;
	/**
	 * provinces is filled in cashcardResponse.regional order, so a province index also indexes
	 * regional; cities holds only the chosen province's city names and is what the city adapter
	 * shows.
	 */
	private List<String> cities = new ArrayList<String>(), provinces = new ArrayList<String>();
	private ArrayAdapter<String> cityAdapter;
	private View bankImg,provinceImg,cityImg,line;

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		initView();
		setData();
		setListener();
		initPopwindows();
		initBankList();
		initProvinceList();
		initCityList();
		// setData fills the edit texts before setListener attaches the text watchers, so no
		// watcher has run yet; in edit mode the button state is computed here from the prefilled
		// values, while in add mode nothing is chosen and save starts disabled.
		if ("editAccount".equals(action)) {
			setSaveEnable();
		} else {
			save.setEnabled(false);
		}
		return view;
	}

	private void setData() {
		GradientDrawable gd = new GradientDrawable();
		gd.setCornerRadius(CommonUtil.dip2px(context, 6));
		gd.setStroke(CommonUtil.dip2px(context, 1), Color.parseColor("#9A9A9A"));
		gd.setColor(Color.parseColor("#ffffff"));
		toMain.setBackgroundDrawable(gd);
		name.setText("姓名：" + cashcardResponse.realname);
		if (("editAccount").equals(action)) {
			// editAccount
			Card card = cashcardResponse.card;
			// Branch name and card number are prefilled only for a card whose cardtypeid is not 1;
			// otherwise both fields start empty.
			if (card != null && card.cardtypeid != 1) {
				if (card.banchname != null) {
					editbanchname.setText(card.banchname);
				}
				if (card.cardno != null) {
					editcardno.setText(card.cardno);
				}
			}
		}
	}

	private void initView() {
		// Both arguments are required: a missing action makes the action.equals calls in
		// initProvinceList and initCityList throw.
		cashcardResponse = (CashcardResponse) getArguments().getSerializable(
				"cashcardResponse");
		action = getArguments().getString("action");
		context = getActivity();
		// The queue belongs to this fragment's view and is stopped in onDestroyView.
		mQueue = Volley.newRequestQueue(context);
		view = LayoutInflater.from(context).inflate(
				R.layout.fragment_myaccount_addoredit_cashcard, null);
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
		View bankPopView = LayoutInflater.from(context).inflate(
				R.layout.myaccount_popwindow_bank_listview, null);
		bankListView = (ListView) bankPopView.findViewById(R.id.list);
		provinceListView = (ListView) LayoutInflater.from(context).inflate(
				R.layout.myaccount_popwindow_provice_listview, null);
		cityListView = (ListView) LayoutInflater.from(context).inflate(
				R.layout.myaccount_popwindow_city_listview, null);
		// The bank popup spans the full width; the province and city popups each take half the
		// screen so they can sit side by side under line.
		bankPopupWindow = new PopupWindow(bankPopView,
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		provincePopupWindow = new PopupWindow(provinceListView,
				ScreenUtils.getScreenWidth(context) / 2, LayoutParams.WRAP_CONTENT);
		cityPopupWindow = new PopupWindow(cityListView,
				ScreenUtils.getScreenWidth(context) / 2, LayoutParams.WRAP_CONTENT);
		CommonUtil.initPopwindow(bankPopupWindow);
		provincePopupWindow.setOutsideTouchable(false);
		cityPopupWindow.setOutsideTouchable(false);
	}

	private void initProvinceList() {
		// Names are copied in regional order so a clicked list position maps straight back to
		// cashcardResponse.regional.
		for (int i = 0; i < cashcardResponse.regional.size(); i++) {
			provinces.add(cashcardResponse.regional.get(i).province);
		}
		ArrayAdapter<String> provinceAdapter = new ArrayAdapter<String>(
				context, R.layout.myaccount_province_city_lv_item, provinces);
		provinceListView.setAdapter(provinceAdapter);
		provinceListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Reselecting the current province does nothing. A new one opens the city popup if
				// it is closed (performClick toggles cb_city), swaps in that province's cities and
				// clears the city choice, so save turns off until a city is picked again.
				if (position != lastProvincePosition) {
					if (!cityPopupWindow.isShowing()) {
						cb_city.performClick();
					}
					cb_province.setText(provinces.get(position));
					lastProvincePosition = position;
					cities.clear();
					cities.addAll(cashcardResponse.regional.get(position).cities);
					cityAdapter = null;
					cityAdapter = new ArrayAdapter<String>(context,
							R.layout.myaccount_province_city_lv_item, cities);
					cityListView.setAdapter(cityAdapter);
					cb_city.setText("城市");
					lastCityPosition = -1;
					setSaveEnable();
				}
			}
		});
		// Closing either popup resets both checkboxes, colours and arrows through
		// dismissCityAndProvince.
		provincePopupWindow.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss() {
				dismissCityAndProvince();
			}
		});
		// actionEditAccount
		if (action.equals("editAccount")) {
			if (cashcardResponse.card != null
					&& cashcardResponse.card.provice != null) {
				cb_province.setText(cashcardResponse.card.provice);
				// indexOf gives -1 when the saved province is not in regional; then initCityList
				// loads no cities and save stays off until the user picks a province.
				lastProvincePosition = provinces
						.indexOf(cashcardResponse.card.provice);
				if (lastProvincePosition != -1) {
					provinceListView.setSelection(lastProvincePosition);
				}
			} else {
				cb_province.setText("");
			}
		}
	}

	private void initCityList() {
		if (action.equals("editAccount")) {
			// actionEditAccount
			if (cashcardResponse.card != null
					&& cashcardResponse.card.city != null) {
				cb_city.setText(cashcardResponse.card.city);
				if (lastProvincePosition != -1) {
					// Cities are loaded only when the saved province was found; otherwise cities
					// stays empty, indexOf yields -1 and no city counts as chosen.
					cities.addAll(cashcardResponse.regional.get(lastProvincePosition).cities);
				}
				lastCityPosition = cities.indexOf(cashcardResponse.card.city);
				if (lastCityPosition != -1) {
					cityListView.setSelection(lastCityPosition);
				}
			} else {
				cb_city.setText("");
			}
		} else {
			// copy so that clearing the shown list leaves the region data intact
			cities.addAll(cashcardResponse.regional.get(0).cities);
		}
		// In add mode cities was preloaded from the first region, which requires regional to be
		// non-empty even though no province is chosen yet.
		cityAdapter = new ArrayAdapter<String>(context,
				R.layout.myaccount_province_city_lv_item, cities);
		cityListView.setAdapter(cityAdapter);
		cityListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Picking a city closes both popups; their dismiss listeners then reset the
				// checkbox states.
				if (position != lastCityPosition) {
					cb_city.setText(cities.get(position));
					lastCityPosition = position;
					cityPopupWindow.dismiss();
					provincePopupWindow.dismiss();
					setSaveEnable();
				}
			}
		});
		cityPopupWindow.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss() {
				dismissCityAndProvince();

			}
		});
	}

	private void initBankList() {
		bankDatas = new ArrayList<Map<String, Object>>();
		// Each bank name is wrapped in a one-key map for SimpleAdapter, keeping bank order so a
		// row position is also an index into cashcardResponse.bank.
		for (int i = 0; i < cashcardResponse.bank.size(); i++) {
			Map<String, Object> name = new HashMap<String, Object>();
			name.put("name", cashcardResponse.bank.get(i).name);
			bankDatas.add(name);
		}
		bankAdapter = new SimpleAdapter(context, bankDatas,
				R.layout.myaccount_bank_lv_item, new String[] { "name" },
				new int[] { R.id.name }) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// Rows are recycled, so the check mark's visibility is set on every bind from
				// lastBankItemPosition rather than left over from an earlier row.
				View row = super.getView(position, convertView, parent);
				row.findViewById(R.id.img).setVisibility(position == lastBankItemPosition ? View.VISIBLE : View.INVISIBLE);
				return row;
			}
		};
		bankListView.setAdapter(bankAdapter);
		bankListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (position != lastBankItemPosition) {
					// Visible rows are updated in place; with lastBankItemPosition 12 and first
					// visible position 10, the old row is child 2. If the old row is scrolled off,
					// getChildAt returns null and getView redraws it correctly when it reappears.
					view.findViewById(R.id.img).setVisibility(View.VISIBLE);
					if (lastBankItemPosition != -1) {
						// child views are indexed from the first visible row
						View lastItem = bankListView.getChildAt(lastBankItemPosition
								- bankListView.getFirstVisiblePosition());
						if (lastItem != null) {
							lastItem.findViewById(R.id.img)
									.setVisibility(View.INVISIBLE);
						}
					}
					lastBankItemPosition = position;
					bankPopupWindow.dismiss();
					setSaveEnable();
				}
			}
		});
		bankPopupWindow.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss() {
				// The label changes only on dismiss, so closing the popup without a pick keeps the
				// previous bank; unchecking cb_bank runs the checkbox listener, which restores the
				// gray text and arrow.
				if (lastBankItemPosition != -1) {
					cb_bank.setText(cashcardResponse.bank
							.get(lastBankItemPosition).name);
				}
				cb_bank.setChecked(false);
			}
		});
		// actionEditAccount
		if ("editAccount".equals(action)) {
			if (cashcardResponse.card != null
					&& cashcardResponse.card.bankinfo != null) {
				// Banks are matched by name; with no match lastBankItemPosition stays -1, so the
				// label shows the saved bankinfo but save stays off until a bank is chosen.
				for (int i = 0; i < cashcardResponse.bank.size(); i++) {
					if (cashcardResponse.bank.get(i).name
							.equals(cashcardResponse.card.bankinfo)) {
						lastBankItemPosition = i;
						bankListView.setSelection(lastBankItemPosition);
						break;
					}
				}
				if (lastBankItemPosition != -1) {
					bankListView.setSelection(lastBankItemPosition);
				}
				cb_bank.setText(cashcardResponse.card.bankinfo);
			}
		}
	}

	/**
	 * One listener serves all three checkboxes and branches on the view id; province and city
	 * share a branch so they behave as one control.
	 */
	private void setCheckBoxListener(final CheckBox checkBox) {
		checkBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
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
						// The city popup is shifted right by half the screen width so it sits
						// beside the province popup under line.
						cityPopupWindow.showAsDropDown(line,
								ScreenUtils.getScreenWidth(context) / 2, 0);
						provincePopupWindow.showAsDropDown(line);
						// Checking both keeps them in step; setChecked on a box already checked
						// does not notify again, so this does not loop.
						cb_province.setChecked(true);
						cb_city.setChecked(true);
						break;
					default:
						break;
					}
				} else {
					switch (buttonView.getId()) {
					case R.id.cb_bank:
						cb_bank.setTextColor(Color.parseColor("#333333"));
						bankImg.setBackgroundResource(R.drawable.down_gray_anrow);
						bankPopupWindow.dismiss();
						break;
					case R.id.cb_province:
					case R.id.cb_city:
						// Dismissing these popups fires their dismiss listeners, which uncheck
						// both boxes and restore the colours.
						provincePopupWindow.dismiss();
						cityPopupWindow.dismiss();
						break;

					default:
						break;
					}
				}
			}
		});
	}
	
	/**
	 * Unchecking here re-enters the checkbox listener's else branch, which dismisses both popups,
	 * so calling this alone also closes them, as onBackPressed and onPause rely on.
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

	private void setListener() {
		setCheckBoxListener(cb_bank);
		setCheckBoxListener(cb_province);
		setCheckBoxListener(cb_city);
		save.setOnClickListener(this);
		toMain.setOnClickListener(this);
		cancel.setOnClickListener(this);
		editbanchname.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				setSaveEnable();
			}
		});
		editcardno.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// The cancel button clears the card number, so it is shown only while the trimmed
				// number is non-empty.
				if (editcardno.getText().toString().trim().length() > 0) {
					cancel.setVisibility(View.VISIBLE);
				} else {
					cancel.setVisibility(View.INVISIBLE);
				}
				setSaveEnable();
			}
		});
	}

	private void setSaveEnable() {
		// Save needs a trimmed non-empty branch name and card number plus a chosen bank, province
		// and city; a branch name of only spaces trims to length 0 and keeps save off.
		if (editbanchname.getText().toString().trim().length() > 0
				&& editcardno.getText().toString().trim().length() > 0
				&& lastBankItemPosition != -1 && lastCityPosition != -1
				&& lastProvincePosition != -1) {
			save.setEnabled(true);
		} else {
			save.setEnabled(false);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.toMain:
			// Returns to Main with a from extra and finishes the host activity.
			Intent intent = new Intent(context, Main.class);
			intent.putExtra("from", "AddOrEditCashcardActivity");
			startActivity(intent);
			getActivity().finish();
			break;
		case R.id.cancel:
			editcardno.setText("");
			break;
		case R.id.save:
			saveOrEditCashcardToServer();
			break;

		default:
			break;
		}
	}

	/**
	 * add or edit cashcard to server
	 */
	private void saveOrEditCashcardToServer() {
		// A 0 result shows the network error toast and sends nothing.
		if (CommonUtil.isNetworkAvailable(context) == 0) {
			T.showShortNetError(context);
		} else {
			// Only action "addAccount" posts to saveUserCard.do; any other action, editAccount
			// included, posts to editUserCard.do.
			StringRequest stringRequest = new StringRequest(Method.POST,
					CommonUtil.getPostUrl(("addAccount").equals(action) ? "saveUserCard.do"
							: "editUserCard.do"),
					new Response.Listener<String>() {

						@Override
						public void onResponse(String response) {
							try {
								JSONObject jsonObject = new JSONObject(response);
								// A response without result does nothing; success closes the
								// activity; any other result shows msg when it is non-blank, and a
								// parse failure shows the save-failed toast.
								if (jsonObject.has("result")) {
									if (jsonObject.getString("result").equals(
											"success")) {
										// Adding also marks the shared AppApplication.userInfo as
										// having a bank card.
										if (("addAccount").equals(action)) {
											// add Account
											AppApplication.userInfo.hasbank = 1;
											T.showShort(context, "添加成功");
										} else {
											T.showShort(context, "修改成功");
										}
										getActivity().finish();
									} else {
										if (jsonObject.has("msg")
												&& jsonObject
														.getString("msg")
														.trim()
														.length() > 0) {
											T.showShort(context,
													jsonObject.getString("msg"));
										}
									}
								}

							} catch (Exception e) {
								T.showShort(context, "保存失败");
							}
						}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							T.showShortNetError(context);
						}
					}) {
				@Override
				protected Map<String, String> getParams() {
					Map<String, String> requestParams = new HashMap<String, String>();
					requestParams.put("versioncode",
							CommonUtil.getVersionCode(context) + "");
					requestParams.put("channel", "tencentstore");
					requestParams.put("uid", AppApplication.uid);
					requestParams
							.put("code", CommonUtil.getCode(AppApplication.safe));
					requestParams.put("opsys", "apk");
					requestParams.put("typeid",
							cashcardResponse.bank.get(lastBankItemPosition).id);
					requestParams
							.put("cardno", editcardno.getText().toString().trim());
					requestParams.put("province", cb_province.getText()
							.toString());
					requestParams
							.put("city", cb_city.getText().toString());
					requestParams.put("banchname",
							editbanchname.getText().toString().trim());
					// The existing card id is sent only when editing a card that was loaded.
					if ("editAccount".equals(action) && cashcardResponse.card != null) {
						requestParams.put("cashcardid",
								cashcardResponse.card.id);
					}
					requestParams.put("equipno",
							CommonUtil.getDeviceId(context));
					return requestParams;
				}
			};
			mQueue.add(stringRequest);
		}
	}

	@Override
	public boolean onBackPressed() {
		// Returns true, consuming the back press, only when a popup was open and has been closed;
		// the bank popup is checked first.
		boolean result = false;
		if (bankPopupWindow.isShowing()) {
			bankPopupWindow.dismiss();
			result = true;
		} else if (cityPopupWindow.isShowing() || provincePopupWindow.isShowing()) {
			dismissCityAndProvince();
			result = true;
		}
		return result;
	}
	@Override
	public void onPause() {
		super.onPause();
		// Resetting here closes the province and city popups so they are not left showing while
		// the fragment is paused.
		dismissCityAndProvince();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Stops the queue created in initView so it does not outlive the view.
		if (mQueue != null) {
			mQueue.stop();
		}
	}
}
