// Stand-in for LRecyclerView's (com.github.jdsjlzx) LRecyclerViewAdapter: wraps the app's adapter with the pull-refresh row, header views and the loading footer.
package com.github.jdsjlzx.recyclerview;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.github.jdsjlzx.view.LoadingFooter;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows: 0 is the pull-refresh row, then the header views, then the wrapped adapter's items (their
 * positions passed on less the rows above), and last the footer. Header, refresh and footer rows
 * take a whole line in a grid.
 */
public class LRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	private static final int TYPE_REFRESH = Integer.MIN_VALUE;
	private static final int TYPE_FOOTER = Integer.MIN_VALUE + 1;
	private static final int TYPE_HEADER_FIRST = Integer.MIN_VALUE + 2;

	private final RecyclerView.Adapter innerAdapter;
	private final List<View> headerViews = new ArrayList<View>();
	// Each header view keeps its own view type, so a removed header's holder is never reused for another.
	private final List<Integer> headerTypes = new ArrayList<Integer>();
	private int nextHeaderType = TYPE_HEADER_FIRST;
	View refreshHeader;
	LoadingFooter footer;

	public LRecyclerViewAdapter(RecyclerView.Adapter innerAdapter) {
		this.innerAdapter = innerAdapter;
		innerAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
			@Override
			public void onChanged() {
				notifyDataSetChanged();
			}

			@Override
			public void onItemRangeChanged(int positionStart, int itemCount) {
				notifyItemRangeChanged(positionStart + offset(), itemCount);
			}

			@Override
			public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
				notifyItemRangeChanged(positionStart + offset(), itemCount, payload);
			}

			@Override
			public void onItemRangeInserted(int positionStart, int itemCount) {
				notifyItemRangeInserted(positionStart + offset(), itemCount);
			}

			@Override
			public void onItemRangeRemoved(int positionStart, int itemCount) {
				notifyItemRangeRemoved(positionStart + offset(), itemCount);
			}

			@Override
			public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
				notifyDataSetChanged();
			}
		});
	}

	public RecyclerView.Adapter getInnerAdapter() {
		return innerAdapter;
	}

	public LoadingFooter getFooterView() {
		return footer;
	}

	public void addHeaderView(View view) {
		headerViews.add(view);
		headerTypes.add(nextHeaderType++);
		notifyDataSetChanged();
	}

	/** Takes the header views out of the list. */
	public void removeHeaderView() {
		if (headerViews.isEmpty()) {
			return;
		}
		headerViews.clear();
		headerTypes.clear();
		notifyDataSetChanged();
	}

	private int offset() {
		return 1 + headerViews.size();
	}

	private boolean isSpecial(int position) {
		return position < offset() || position == getItemCount() - 1;
	}

	@Override
	public int getItemCount() {
		return offset() + innerAdapter.getItemCount() + 1;
	}

	@Override
	public int getItemViewType(int position) {
		if (position == 0) {
			return TYPE_REFRESH;
		}
		if (position < offset()) {
			return headerTypes.get(position - 1);
		}
		if (position == getItemCount() - 1) {
			return TYPE_FOOTER;
		}
		return innerAdapter.getItemViewType(position - offset());
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = null;
		if (viewType == TYPE_REFRESH) {
			view = refreshHeader != null ? refreshHeader : new View(parent.getContext());
		} else if (viewType == TYPE_FOOTER) {
			view = footer != null ? footer : new View(parent.getContext());
		} else if (headerTypes.contains(viewType)) {
			view = headerViews.get(headerTypes.indexOf(viewType));
		}
		if (view == null) {
			return innerAdapter.onCreateViewHolder(parent, viewType);
		}
		if (!(view.getLayoutParams() instanceof RecyclerView.LayoutParams)) {
			int height = view.getLayoutParams() != null ? view.getLayoutParams().height : ViewGroup.LayoutParams.WRAP_CONTENT;
			view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
		}
		return new RecyclerView.ViewHolder(view) {
		};
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		if (!isSpecial(position)) {
			innerAdapter.onBindViewHolder(holder, position - offset());
		}
	}

	@Override
	public void onAttachedToRecyclerView(RecyclerView recyclerView) {
		super.onAttachedToRecyclerView(recyclerView);
		RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
		if (manager instanceof GridLayoutManager) {
			final GridLayoutManager gridManager = (GridLayoutManager) manager;
			gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
				@Override
				public int getSpanSize(int position) {
					return isSpecial(position) ? gridManager.getSpanCount() : 1;
				}
			});
		}
	}
}
