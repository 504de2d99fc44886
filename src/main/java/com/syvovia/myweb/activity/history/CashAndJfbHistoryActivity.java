/*
 * Shows a history screen in one of two modes, picked by the isCash intent extra, which sets the
 * title, the header labels and the help text. Two radio buttons switch between two
 * CashAndJfbHistotyFragment instances that share isCash and differ in their second argument. The
 * first fragment is added at start. The second is added on the first switch, and after that each
 * switch only shows one fragment and hides the other. fitData is the entry point that fills the
 * header's totals.
 */
package com.syvovia.myweb.activity.history;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.syvovia.myweb.R;
import com.syvovia.myweb.activity.BaseActivity;
import com.syvovia.myweb.fragment.CashAndJfbHistotyFragment;
import com.syvovia.myweb.util.CommonUtil;
import com.syvovia.myweb.view.SimpleDialog;

public class CashAndJfbHistoryActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {
    /**
     * Read once from the intent with true as the default; it also becomes the first constructor
     * argument of both fragments.
     */
    private boolean isCash;

    /**
     * Added to the content container in initData.
     */
    private Fragment inFragment;

    /**
     * Created in initData but added to the container only on the first switch to the out button.
     */
    private Fragment outFragment;

    private RadioGroup ll_button;
    private TextView money;
    private TextView tip;

    private RadioButton in;
    private RadioButton out;
    /**
     * The selected button gets a red background and white text, the other a white background and
     * gray text; initData and onCheckedChanged both apply this pairing.
     */
    private int red;
    private int gray;
    private int white;
    private TextView sumGet;
    private View help;
    private SimpleDialog helpDialog;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_cashandjfb_history);
        isCash = getIntent().getBooleanExtra("isCash", true);
        TextView title = (TextView) findViewById(R.id.title);
        if (isCash) {
            title.setText("现金收支明细");
        } else {
            title.setText("集分宝收支明细");
        }
         money = (TextView) findViewById(R.id.money);
         tip = (TextView) findViewById(R.id.tip);
        help = findViewById(R.id.help);
        sumGet = (TextView) findViewById(R.id.sumGet);
        ll_button = (RadioGroup) findViewById(R.id.ll_button);
        GradientDrawable radio = new GradientDrawable();
        red = Color.parseColor("#FF6600");
        gray = Color.parseColor("#666666");
        white = Color.WHITE;
        radio.setStroke(CommonUtil.dip2px(CashAndJfbHistoryActivity.this, 1), red);
        ll_button.setBackgroundDrawable(radio);
        in = (RadioButton) findViewById(R.id.in);
        out = (RadioButton) findViewById(R.id.out);

    }

    @Override
    protected void initData() {
        help.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The help dialog is built once and reused; its confirm button only dismisses it.
                if (helpDialog==null){
                    helpDialog= new SimpleDialog(context, new SimpleDialog.OnConfirmListener() {
                        @Override
                        public void onConfirm() {
                            helpDialog.dismissDialog();
                        }
                    });
                }
                String msg= isCash? "可以提取到您的支付宝账户或者银行卡里面":"可以提取到您的支付宝账户，在淘宝网购物时可以当现金使用，100集分宝=1元" ;

                helpDialog.setMsg(msg).show();
            }
        });
        // The screen starts with the in button styled as selected, matching inFragment being the
        // only fragment added below.
        in.setBackgroundColor(red);
        in.setTextColor(white);
        out.setBackgroundColor(white);
        out.setTextColor(gray);
        ll_button.setOnCheckedChangeListener(this);
        inFragment= new CashAndJfbHistotyFragment(isCash,true);
        FragmentTransaction bt = getSupportFragmentManager().beginTransaction();
        bt.add(R.id.content,inFragment);
        bt.commit();
        outFragment= new CashAndJfbHistotyFragment(isCash,false);
    }
    /**
     * Fills the header from caller-supplied strings; in non-cash mode it also makes tip visible,
     * and nothing in this class hides it again.
     */
    public void fitData(String money,String sumGet){
        if (isCash) {
            this.money.setText("现金："+money);
        } else {
            this.money.setText("集分宝："+money);
            this.tip.setVisibility(View.VISIBLE);
        }
        this.sumGet.setText("累计获得："+sumGet);

    }
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        FragmentTransaction bt = getSupportFragmentManager().beginTransaction();
        // Any checked id other than in is handled as the out button.
        if (checkedId==R.id.in){
            in.setBackgroundColor(red);
            in.setTextColor(white);
            out.setBackgroundColor(white);
            out.setTextColor(gray);
            // outFragment may not be attached yet if out was never chosen, so onPause is called
            // only after it has been added; inFragment needs no such check because initData always
            // adds it.
            if (outFragment.isAdded()){
                outFragment.onPause();
            }
            bt.show(inFragment);
            bt.hide(outFragment);
            bt.commit();
        }else {
            out.setBackgroundColor(red);
            out.setTextColor(white);
            in.setBackgroundColor(white);
            in.setTextColor(gray);
            inFragment.onPause();
            // The out fragment is added on first use only; later switches just show and hide, so
            // each fragment keeps its view and state.
            if (!outFragment.isAdded()){
                bt.add(R.id.content,outFragment);
            }
            bt.show(outFragment);
            bt.hide(inFragment);
            bt.commit();
        }

    }
}
