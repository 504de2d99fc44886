/*
 * Hosts two fragments, ZhifuBaoFragment and CashcardFragment, in R.id.content, and the zhifubao
 * and cashcard text tabs switch which one is shown. Both fragments get the same arguments: the
 * optional cashcardResponse extra and the action extra. An action of "editAccount" hides the ll
 * view. If the edited card's cardtypeid is not 1, the screen starts on the cashcard tab. Back
 * presses go first to the fragment registered through setSelectedFragment.
 */
package com.syvovia.myweb.activity.myaccount;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.syvovia.myweb.R;
import com.syvovia.myweb.activity.BaseActivity;
import com.syvovia.myweb.fragment.BackHandledFragment;
import com.syvovia.myweb.fragment.CashcardFragment;
import com.syvovia.myweb.fragment.ZhifuBaoFragment;
import com.syvovia.myweb.inteface.BackHandledInterface;
import com.syvovia.myweb.model.CashcardResponse;

public class AddOrEditCashcardActivity extends BaseActivity implements
		View.OnClickListener, BackHandledInterface {
	// 在这有支付宝的
	private TextView zhifubao;
	// 银行卡
	private TextView cashcard;

	/**
	 * Both fragments are created in initView, but only ZhifuBaoFragment is added there.
	 * CashcardFragment is added the first time its tab is chosen.
	 */
	private Fragment zhifubaoFragment, cashcardFragment;
	/**
	 * These flags ensure each fragment's arguments are set only once, before it is first shown.
	 */
	private boolean firstZhifubao = true;// 第一次要实例化fragment
	private boolean firstCashcard = true;// 第一次要实例化fragment

	private CashcardResponse cashcardResponse;

	private String action;

	private BackHandledFragment mBackHandedFragment;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_myaccount_addoredit);
		// 不为空则已经存在提现账号
		cashcardResponse = (CashcardResponse) getIntent()
				.getSerializableExtra("cashcardResponse");
		// 为editAccount就是修改，否则就是新增
		action = getIntent().getStringExtra("action");
		View view = findViewById(R.id.ll);
		if ("editAccount".equals(action)) {
			view.setVisibility(View.GONE);
		} else {
			view.setVisibility(View.VISIBLE);
		}
		((TextView) findViewById(R.id.title)).setText("账户安全");
		zhifubao = (TextView) findViewById(R.id.zhifubao);
		cashcard = (TextView) findViewById(R.id.cashcard);
		zhifubao.setOnClickListener(this);
		cashcard.setOnClickListener(this);

		zhifubaoFragment = new ZhifuBaoFragment();
		cashcardFragment = new CashcardFragment();

		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		transaction.add(R.id.content, zhifubaoFragment);
		Bundle bundle = new Bundle();
		bundle.putSerializable("cashcardResponse", cashcardResponse);
		bundle.putString("action", action);
		zhifubaoFragment.setArguments(bundle);
		// 数据传递
		firstZhifubao = false;
		transaction.commit();
		// 默认显示支付宝布局
		if (("editAccount".equals(action) && cashcardResponse.card.cardtypeid != 1)) {
			cashcard.performClick();
		}

	}

	@Override
	protected void initData() {

	}

	@Override
	public void onClick(View v) {
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		if (v.getId() == R.id.zhifubao) {
			zhifubao.setTextColor(getResources().getColor(
					R.color.my_withdraw_bg));
			cashcard.setTextColor(getResources().getColor(
					R.color.account_text2));
			// show and hide do not change a fragment's lifecycle state, so onPause and onResume
			// are called by hand to tell each fragment whether it is visible.
			if (cashcardFragment.isAdded()) {
				cashcardFragment.onPause();
			}
			zhifubaoFragment.onResume();
			transaction.show(zhifubaoFragment);
			transaction.hide(cashcardFragment);

			if (firstZhifubao) {
				// 初始化数据
				Bundle bundle = new Bundle();
				bundle.putSerializable("cashcardResponse", cashcardResponse);
				bundle.putString("action", action);
				zhifubaoFragment.setArguments(bundle);
				firstZhifubao = false;
			}
			transaction.commit();
		} else if (v.getId() == R.id.cashcard) {
			zhifubao.setTextColor(getResources().getColor(
					R.color.account_text2));
			cashcard.setTextColor(getResources().getColor(
					R.color.my_withdraw_bg));
			zhifubaoFragment.onPause();
			if (cashcardFragment.isAdded()) {
				cashcardFragment.onResume();
			} else {
				// On the first switch to the card tab the fragment is added in the same
				// transaction that shows it and hides the other.
				transaction.add(R.id.content, cashcardFragment);
			}
			transaction.show(cashcardFragment);
			transaction.hide(zhifubaoFragment);
			if (firstCashcard) {
				Bundle bundle = new Bundle();
				bundle.putSerializable("cashcardResponse", cashcardResponse);
				bundle.putString("action", action);
				cashcardFragment.setArguments(bundle);
				firstCashcard = false;
			}
			transaction.commit();
		}
	}

	@Override
	public void setSelectedFragment(BackHandledFragment selectedFragment) {
		this.mBackHandedFragment = selectedFragment;
	}

	@Override
	public void onBackPressed() {
		// The fragment's onBackPressed returns true when it handled the press. The activity's
		// default back runs only when no fragment is registered or the fragment declines.
		if (mBackHandedFragment == null
				|| !mBackHandedFragment.onBackPressed()) {
			super.onBackPressed();
		}
	}
}
