/*
 * A message dialog whose layout is built entirely in code. It is a white vertical LinearLayout
 * with rounded corners holding a close bar that is hidden by default, the message text, a divider
 * and a confirm button. setMsg and setConfirmText return this, so calls can be chained before
 * show. show attaches the layout and sizes the window. Confirm only forwards the click to the
 * OnConfirmListener and doesn't dismiss the dialog, so callers close it with dismissDialog.
 */
package com.syvovia.myweb.view;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syvovia.myweb.R;
import com.syvovia.myweb.model.BrandProd;
import com.syvovia.myweb.util.CommonUtil;
import com.syvovia.myweb.util.ScreenUtils;

public class SimpleDialog {
    private AlertDialog alertDialog;
    private LinearLayout linearLayout;
    private Context mContext;
    private RelativeLayout rl_cancle;
    private View cancle;
    private TextView msg;
    private TextView confirm;
    private OnConfirmListener confirmListener;
    /**
     * Holds a product for the caller to read back later. Nothing in this class uses it.
     */
    private BrandProd prod;

    public SimpleDialog(Context context, OnConfirmListener onConfirmListener) {
        confirmListener = onConfirmListener;
        mContext = context;
        init();
    }

    public void setProd(BrandProd prod) {
        this.prod = prod;
    }

    public BrandProd getProd() {
        return prod;
    }

    /**
     * Builds every view once. Later calls only change text or visibility.
     */
    private void init() {
        alertDialog = new AlertDialog.Builder(mContext).create();
        linearLayout = new LinearLayout(mContext);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        linearLayout.setLayoutParams(params);
        linearLayout.setBackgroundColor(Color.parseColor("#ffffff"));
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setGravity(Gravity.CENTER);

        int crossSize = CommonUtil.dip2px(mContext, 20);
        rl_cancle = new RelativeLayout(mContext);
        LinearLayout.LayoutParams params4 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                CommonUtil.dip2px(mContext, 40));
        rl_cancle.setLayoutParams(params4);

        // Pins the 20 dp close cross to the right edge, centred vertically, with a 12 dp right
        // margin.
        RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(crossSize, crossSize);
        params3.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        params3.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        params3.rightMargin = CommonUtil.dip2px(mContext, 12);
        cancle = new View(mContext);
        cancle.setBackgroundResource(R.drawable.store_web_cross);
        cancle.setLayoutParams(params3);
        cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        // A 1 dp grey line along the bottom of the 40 dp close bar.
        View closeBarLine = new View(mContext);
        RelativeLayout.LayoutParams params5 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                CommonUtil.dip2px(mContext, 1));
        params5.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        closeBarLine.setLayoutParams(params5);
        closeBarLine.setBackgroundColor(Color.parseColor("#cbcbcb"));

        rl_cancle.addView(cancle);
        rl_cancle.addView(closeBarLine);
        // The close bar stays hidden until setRlCancleVisible(true).
        setRlCancleVisible(false);

        msg = new TextView(mContext);
        LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        int margin = CommonUtil.dip2px(mContext, 15);
        params1.setMargins(margin, margin, margin, margin);
        msg.setLayoutParams(params1);
        msg.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        msg.setTextColor(Color.parseColor("#333333"));
        msg.setGravity(Gravity.CENTER);

        View divider = new View(mContext);
        LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                CommonUtil.dip2px(mContext, 1));
        divider.setLayoutParams(params2);
        divider.setBackgroundColor(Color.parseColor("#cbcbcb"));

        confirm = new TextView(mContext);
        // Fills the width so the whole lower strip is clickable.
        LinearLayout.LayoutParams params6 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        int padding = CommonUtil.dip2px(mContext, 10);
        confirm.setPadding(padding, padding, padding, padding);
        confirm.setLayoutParams(params6);
        confirm.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        confirm.setTextColor(Color.parseColor("#0074FF"));
        confirm.setGravity(Gravity.CENTER);
        confirm.setText("确定");
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is called directly and the dialog stays open.
                confirmListener.onConfirm();
            }
        });

        linearLayout.addView(rl_cancle);
        linearLayout.addView(msg);
        linearLayout.addView(divider);
        linearLayout.addView(confirm);

        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(Color.parseColor("#ffffff"));
        drawable.setCornerRadius(CommonUtil.dip2px(mContext, 8));
        // Replaces the plain white background set earlier with one that has 8 dp rounded corners.
        linearLayout.setBackgroundDrawable(drawable);
    }

    public void setRlCancleVisible(boolean visible) {
        rl_cancle.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public SimpleDialog setMsg(String text) {
        msg.setText(text);
        return this;
    }

    public SimpleDialog setConfirmText(String text) {
        confirm.setText(text);
        return this;
    }

    /**
     * Lets callers restyle the button and message beyond what the setters offer.
     */
    public TextView getConfirmView() {
        return confirm;
    }

    public TextView getMsgView() {
        return msg;
    }

    public void show() {
        alertDialog.show();
        // Set after show so it replaces the layout AlertDialog installs on first show.
        alertDialog.setContentView(linearLayout);
        WindowManager.LayoutParams layoutParams = alertDialog.getWindow().getAttributes();
        // Four fifths of the screen width, for example 864 px on a 1080 px screen, with the
        // background dimmed by half.
        layoutParams.width = ScreenUtils.getScreenWidth(mContext) * 4 / 5;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.dimAmount = 0.5f;
        alertDialog.getWindow().setAttributes(layoutParams);
    }

    public void dismissDialog() {
        alertDialog.dismiss();
    }

    public interface OnConfirmListener {
        void onConfirm();
    }
}
