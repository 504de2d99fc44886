// Stand-in for LRecyclerView's (com.github.jdsjlzx) LoadingFooter: the last row of the list, telling the load-more state in a line of text.
package com.github.jdsjlzx.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

public class LoadingFooter extends TextView {

	public enum State {
		Normal, TheEnd, Loading, NetWorkError
	}

	private State state = State.Normal;

	public LoadingFooter(Context context) {
		super(context);
		int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
		setPadding(0, pad, 0, pad);
		setGravity(Gravity.CENTER);
		setTextColor(Color.GRAY);
		setVisibility(GONE);
	}

	public State getState() {
		return state;
	}

	/** Normal hides the footer; the other states show their text. */
	public void setState(State state) {
		this.state = state;
		switch (state) {
		case Loading:
			setText("正在加载...");
			break;
		case TheEnd:
			setText("没有更多了");
			break;
		case NetWorkError:
			setText("网络不给力，点击重试");
			break;
		default:
			setText("");
			break;
		}
		setVisibility(state == State.Normal ? GONE : VISIBLE);
	}
}
