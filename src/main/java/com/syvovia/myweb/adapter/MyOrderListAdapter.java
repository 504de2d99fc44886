/*
 * Binds order records into the rows of a RecyclerView through ListBaseAdapter, which provides the
 * mDataList field and the getDataList() method used here. The constructor builds one coupon dialog
 * and two icon drawables, and every row shares them. onBindViewHolder fills the common header
 * fields. It then chooses a short layout for orders whose temp is "1", or a full layout with a
 * composed reward line, a styled action button and click handlers. When the dialog reports a
 * coupon success, the returned order replaces the list entry and the list redraws.
 */
package com.syvovia.myweb.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvovia.myweb.R;
import com.syvovia.myweb.activity.order.MyOrderDetailActivity2;
import com.syvovia.myweb.activity.order.RequireReviewActivity;
import com.syvovia.myweb.model.MyOrder2;
import com.syvovia.myweb.util.CommonUtil;
import com.syvovia.myweb.util.ImageUtil;
import com.syvovia.myweb.view.UseBgCouponDialog;

public class MyOrderListAdapter extends ListBaseAdapter<MyOrder2> {

	private Context mContext;
	private LayoutInflater mLayoutInflater; 
    //使用比购券对话框
    private UseBgCouponDialog bgCouponDialog;
    //"奖"字样的图标
    private Drawable rewardDrawable;
    
    //"券"字样的图标
    private Drawable couponDrawable;
    
	public MyOrderListAdapter(Context context) {
		this.mContext = context;
		this.mLayoutInflater = LayoutInflater.from(context);
		
        // One dialog instance serves every row; each show call hands it the order id and the row
        // position.
        this.bgCouponDialog = new UseBgCouponDialog(mContext);
        bgCouponDialog.setUseCouponSuccessInterface(new UseBgCouponDialog.UseCouponSuccessInterface() {
			
			@Override
			public void onRefresh(int position,MyOrder2 item) {
				// The reported position indexes the list directly, so the returned item replaces
				// whatever sits there now; notifyDataSetChanged then rebinds every visible row,
				// not only the changed one.
				getDataList().set(position, item);
				MyOrderListAdapter.this.notifyDataSetChanged();
			}
		});
		
        //"奖"图标，10dp见方
        rewardDrawable = context.getResources().getDrawable(R.drawable.jiang);
        // An ImageSpan draws its Drawable at the drawable's bounds, so the bounds must be set here
        // or the icon takes no space; both icons are sized once and reused by the spans of all
        // rows.
        rewardDrawable.setBounds(0, 0, CommonUtil.dip2px(context, 10), CommonUtil.dip2px(context, 10));
        
        //"券"图标，10dp见方
        couponDrawable = context.getResources().getDrawable(R.drawable.quan);
        couponDrawable.setBounds(0, 0, CommonUtil.dip2px(context, 10), CommonUtil.dip2px(context, 10));
	}
	
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
			int viewType) {
		return new ViewHolder(mLayoutInflater.inflate(R.layout.activity_myaccount_myorderlist_lv_item2, parent,false));
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		// Rows are recycled, so both branches below set the visibility of usecoupon, cashstr,
		// ordertime and productname in each arm; order and vh are final because the click
		// listeners created below capture them.
		final MyOrder2 order = mDataList.get(position);
		final ViewHolder vh = (ViewHolder) holder;
		//商家logo
	    if (order.imageflag != 0) {
	    	// Any nonzero imageflag loads imageurl, using the default drawable both as the
	    	// placeholder and on error; only the value 2 also shows the multi-picture marker.
	    	ImageUtil.myImageLoader(order.imageurl, vh.img, R.drawable.order_default, R.drawable.order_default);
	    }else {
			vh.img.setImageResource(R.drawable.order_default);
		}
	    
	    //店铺名称
	    vh.storename.setText(order.showshop == 0 ? order.storename : (order.storename + "(" + order.shopname + ")"));
	    
	    //是否显示多张图片标识符布局
        vh.morepic.setVisibility(order.imageflag == 2 ? View.VISIBLE : View.GONE);
	    
        //订单号
        vh.orderno.setText("订单号："+order.orderno);
        
        //进行一次判断是否是超高返订单
        if (order.issuper == 1) {
        	vh.issuper.setVisibility(View.VISIBLE);
        	vh.issuper.setText("超高返");
		}else if (order.issuper == 2) {
			vh.issuper.setVisibility(View.VISIBLE);
        	vh.issuper.setText("返本活动");
		}else {
			vh.issuper.setVisibility(View.GONE);
		}
        
        //订单状态名称
        vh.status.setText(order.statusstr);
        // This is reset to 2 on every bind because the temp branch may have lowered it to 1 on
        // this recycled row.
        vh.productname.setMaxLines(2);
        
        //temp为1的订单只显示下单日期、商品名和返利说明
        if (order.temp != null && "1".equals(order.temp)) {
        	vh.usecoupon.setVisibility(View.GONE);
        	vh.suretime.setText("下单日期："+order.ordertime);
        	// With the row listener cleared, tapping a temp order opens nothing; the full branch
        	// installs a fresh listener on each bind.
        	vh.itemView.setOnClickListener(null);
        	//隐藏跟单日期
        	vh.ordertime.setVisibility(View.GONE);
        	
        	vh.usecoupon.setVisibility(View.GONE);
		    
        	//商品名
        	vh.productname.setVisibility(View.VISIBLE);
        	vh.productname.setText(order.productname);
        	
		    //设置返利字样
		    if (order.statusinfo != null && !"".equals(order.statusinfo)) {
			    vh.cashstr.setVisibility(View.VISIBLE);
			    vh.cashstr.setText("返利："+order.statusinfo);
			    
			    //显示返利时商品名只占一行
	        	vh.productname.setMaxLines(1);
			}else {
				vh.cashstr.setVisibility(View.GONE);
			}
		}else {
			vh.usecoupon.setVisibility(View.VISIBLE);
		    vh.cashstr.setVisibility(View.VISIBLE);
		  //显示跟单日期
        	vh.ordertime.setVisibility(View.VISIBLE);
        	//商品名
        	vh.productname.setVisibility(View.GONE);
        	//返利字样：集分宝、贝壳、券、奖
		    String cashStr = "";
		    // Each part is added only when its value is not exactly the string "0", or when its
		    // flag is set, and parts are joined with "+"; e.g. jfb "5", credits "0", cflag 2 with
		    // cmoney "3" and cunit "元", and hdflag 0 give "5集分宝+3元券".
		    if (!"0".equals(order.jfb)) {
		    	cashStr = order.jfb+"集分宝";
			}
		    if (!"0".equals(order.credits)) {
		    	if ("".equals(cashStr)) {
		    		cashStr = cashStr+order.credits+"贝壳";
				}else {
					cashStr = cashStr+"+"+order.credits+"贝壳";
				}
			}
		    if (order.cflag == 2) {
    			if ("".equals(cashStr)) {
    				cashStr = order.cmoney+order.cunit+"券";
				}else {
					cashStr = cashStr+"+"+order.cmoney+order.cunit+"券";
				}
			}
		    if (order.hdflag == 1) {
    			if ("".equals(cashStr)) {
    				cashStr = order.hdjl+order.hdunit+"奖";
				}else {
					cashStr = cashStr+"+"+order.hdjl+order.hdunit+"奖";
				}
			}
		    
		  //没有其他返利时，现金为0则显示无
		    if ("".equals(cashStr)) {
		    	if ("0".equals(order.cashstr)) {
		    		cashStr = "无";
				}else {
					cashStr = order.cashstr+"元";
				}
			}else {
				if (!"0".equals(order.cashstr)) {
					cashStr = order.cashstr+"元+"+cashStr;
				}
			}
		    
		    //用图标替换"券"和"奖"字样
		    String strcashstr = "返利：" + cashStr;
		    SpannableString spannableString = new SpannableString(strcashstr);
		    if (order.cflag == 2) {
		    	// The span covers the first 券 in the full text, one character long, so the icon is
		    	// drawn in place of that character; the 奖 span below works the same way.
		    	spannableString.setSpan(new ImageSpan(couponDrawable, ImageSpan.ALIGN_BASELINE), strcashstr.indexOf("券"), strcashstr.indexOf("券") + 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			}
            
            if (order.hdflag == 1) {
            	spannableString.setSpan(new ImageSpan(rewardDrawable, ImageSpan.ALIGN_BASELINE), strcashstr.indexOf("奖"), strcashstr.indexOf("奖") + 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			}
		    
		    vh.cashstr.setText(spannableString);
		    
		    vh.ordertime.setText("跟单日期："+order.ordertime);
			
		    //用于存放各种背景的GradientDrawable
			final GradientDrawable drawable = new GradientDrawable();
			//设置矩形圆角半径
			drawable.setCornerRadius(CommonUtil.dip2px(mContext, 4));
			//cflag:0无;1可用比购券;2已用比购券
			switch (order.cflag) {
			case 0:
				vh.usecoupon.setVisibility(View.GONE);
				break;
			case 1:
				vh.usecoupon.setVisibility(View.VISIBLE);
				//设置矩形边框宽度、颜色(颜色为自定义)
				drawable.setStroke(CommonUtil.dip2px(mContext, 1), Color.parseColor("#ff4d00"));
				vh.usecoupon.setEnabled(true);
				vh.usecoupon.setText("使用比购券");
				//可用比购券为橘黄色字（自定义）
				vh.usecoupon.setTextColor(Color.parseColor("#ff4d00"));
				break;
			case 2:
				vh.usecoupon.setVisibility(View.VISIBLE);
				//设置矩形边框宽度、颜色(颜色为自定义)
				drawable.setStroke(CommonUtil.dip2px(mContext, 1), Color.parseColor("#cccccc"));
				vh.usecoupon.setEnabled(false);
				vh.usecoupon.setText("已用比购券");
				//已用比购券为灰色字（自定义）
				vh.usecoupon.setTextColor(Color.parseColor("#cccccc"));
				break;
			}
			
			/*
			 * status:0预计审核,1确认,2取消
			 * fhflag:""不可申请 0待申请 1正在复查 2复查通过 3复查否决
			 */
			switch (order.status) {
			case 0:
				//预计审核
				vh.suretime.setText("预计审核："+order.willapprovedtime);
				break;
			case 1:
				//确认时间
				vh.suretime.setText("确认日期："+order.suretime);
				break;
			case 2:
				//取消时间
				vh.suretime.setText("取消日期："+order.suretime);
				
				// For cancelled orders the review flag overrides the coupon state. An empty fhflag
				// hides the button even when cflag is 1, and "0" makes it an orange, enabled
				// review request. Otherwise the button is grey and disabled, and "1" to "3" set
				// its text.
				if ("".equals(order.fhflag)) {
					vh.usecoupon.setVisibility(View.GONE);
				}else {
					vh.usecoupon.setVisibility(View.VISIBLE);
					if ("0".equals(order.fhflag)) {
						drawable.setStroke(CommonUtil.dip2px(mContext, 1), Color.parseColor("#ff4d00"));
						vh.usecoupon.setTextColor(Color.parseColor("#ff4d00"));
						vh.usecoupon.setEnabled(true);
						vh.usecoupon.setText("申请复查");
					}else {
						if ("1".equals(order.fhflag)) {
							vh.usecoupon.setText("正在复查");
						}else if ("2".equals(order.fhflag)) {
							vh.usecoupon.setText("复查通过");
						}else if ("3".equals(order.fhflag)) {
							vh.usecoupon.setText("复查否决");
						}
						//设置矩形边框宽度、颜色(颜色为自定义)
						drawable.setStroke(CommonUtil.dip2px(mContext, 1), Color.parseColor("#cccccc"));
						//复查已申请，按钮不可点击
						vh.usecoupon.setTextColor(Color.parseColor("#cccccc"));
						vh.usecoupon.setEnabled(false);
					}
				}
				break;
			}
			//设置背景
			vh.usecoupon.setBackgroundDrawable(drawable);
			
	      //店铺名点击不做处理
	        vh.storename.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
				}
			});
	        
	        //进入订单详情
	        vh.itemView.setOnClickListener(new View.OnClickListener() {
	        	
	        	@Override
	        	public void onClick(View v) {
	        		//进入订单详情
	        		Intent orderdetailsIntent = new Intent(mContext, MyOrderDetailActivity2.class);
	        		orderdetailsIntent.putExtra("orderid", order.id);
	        		mContext.startActivity(orderdetailsIntent);
	        	}
	        });
	        
	        //使用比购券或申请复查
	        vh.usecoupon.setOnClickListener(new View.OnClickListener() {
	        	
	        	@Override
	        	public void onClick(View v) {
	        		//弹窗对话框
					if (order.cflag == 1 && order.status != 2) {
						bgCouponDialog.show(order.id, position);
					}else {
						if ("0".equals(order.fhflag)) {
							//提出复查活动
							Intent orderfuchaIntent = new Intent(mContext, RequireReviewActivity.class);
							orderfuchaIntent.putExtra("orderid", order.id);
							mContext.startActivity(orderfuchaIntent);
						}
					}
				}
			});
		}
	}

	private class ViewHolder extends RecyclerView.ViewHolder {
		// 店铺名
		private TextView storename;				
		// 订单状态
		private TextView status;					
		// 订单号
		private TextView orderno;				
		// 返利字样
		private TextView cashstr;
		// 跟单日期
		private TextView ordertime;
		// 预计审核/确认/取消日期，使用比购券/申请复查按钮
		private TextView suretime, usecoupon;
		// 商家图片
		private ImageView img;
		// 超高返，返本活动标志
		private TextView issuper;
		// 商品名称
		private TextView productname;
		// 多图标识符
		private View morepic;

		public ViewHolder(View itemView) {
			super(itemView);

			// 店铺名
			storename = (TextView) itemView.findViewById(R.id.storename);

			// 订单状态
			status = (TextView) itemView.findViewById(R.id.status);

			// 订单号
			orderno = (TextView) itemView.findViewById(R.id.orderno);

			// 返利字样
			cashstr = (TextView) itemView.findViewById(R.id.cashstr);

			// 跟单日期
			ordertime = (TextView) itemView.findViewById(R.id.ordertime);

			// 预计审核/确认/取消日期
			suretime = (TextView) itemView.findViewById(R.id.suretime);

			// 使用比购券/申请复查按钮
			usecoupon = (TextView) itemView.findViewById(R.id.usecoupon);

			// 商家图片
			img = (ImageView) itemView.findViewById(R.id.img);

			// 超高返，返本活动标志
			issuper = (TextView) itemView.findViewById(R.id.issuper);
			// 商品名称
			productname = (TextView) itemView.findViewById(R.id.productname);
			// 多图标识符
			morepic = itemView.findViewById(R.id.morepic);
		}
	}

}
