/*
 * Adapts a list of items to a RecyclerView, building every data row from one layout and binding it
 * through the subclass's convert. Row count and row type are worked out on each call from the
 * current data and three optional extras: a header container, an empty-view container and a
 * load-more footer whose look follows a LoadMoreView status. Binding the footer while its status
 * is idle marks it loading and asks the RequestLoadMoreListener for the next page. The caller then
 * reports back through loadMoreComplete, loadMoreFail or loadMoreEnd, which clear the loading flag
 * and redraw the footer. Each holder gets a back reference to the adapter so child-view clicks can
 * reach the adapter's listener.
 */
package vc.xandroid.core.adapter.base;

import android.animation.ObjectAnimator;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import vc.xandroid.core.adapter.base.loadmore.LoadMoreView;

/**
 * A RecyclerView adapter over a data list, one item layout bound by {@link #convert}. Positions are
 * laid out as: an optional header row, the data rows, and a load-more footer while load-more is on.
 * With an empty view set and no data, the empty view is the only row. Listener positions are data
 * indexes (the header is not counted).
 */
public abstract class BaseQuickAdapter<T, K extends BaseViewHolder> extends RecyclerView.Adapter<K> {
    /**
     * View type codes for the extra rows; data rows use type 0, which getItemViewType,
     * onBindViewHolder and onViewAttachedToWindow rely on to tell them apart.
     */
    public static final int HEADER_VIEW = 0x00000111;
    public static final int LOADING_VIEW = 0x00000222;
    public static final int EMPTY_VIEW = 0x00000555;

    public interface OnItemClickListener {
        void onItemClick(BaseQuickAdapter adapter, View view, int position);
    }

    public interface OnItemLongClickListener {
        boolean onItemLongClick(BaseQuickAdapter adapter, View view, int position);
    }

    public interface OnItemChildClickListener {
        void onItemChildClick(BaseQuickAdapter adapter, View view, int position);
    }

    public interface RequestLoadMoreListener {
        void onLoadMoreRequested();
    }

    /**
     * Inflated for every data row; the list-only constructor passes 0 here.
     */
    private final int layoutResId;
    /**
     * Kept by reference: the constructor and setNewData store the caller's list itself, and
     * addData and remove change that list in place.
     */
    protected List<T> mData;
    /**
     * Every added header goes into this one vertical LinearLayout, so the header takes a single
     * adapter position however many views it holds.
     */
    private LinearLayout headerLayout;
    /**
     * Created once by the first setEmptyView; later calls only swap its child.
     */
    private FrameLayout emptyLayout;
    private LoadMoreView loadMoreView;
    private RequestLoadMoreListener requestLoadMoreListener;
    private RecyclerView recyclerView;
    /**
     * Turned on by setOnLoadMoreListener, switched by setEnableLoadMore.
     */
    private boolean loadMoreEnable;
    /**
     * Cleared by loadMoreEnd and restored by loadMoreComplete, setNewData and
     * setOnLoadMoreListener.
     */
    private boolean nextLoadEnable = true;
    /**
     * True from a request until a completion call, so a second bind of the footer cannot send a
     * second request.
     */
    private boolean loading;
    private boolean openAnimation;
    /**
     * Highest layout position already faded in; starting at -1 lets position 0 animate, and
     * setNewData resets it.
     */
    private int lastAnimatedPosition = -1;
    private OnItemClickListener onItemClickListener;
    private OnItemLongClickListener onItemLongClickListener;
    private OnItemChildClickListener onItemChildClickListener;

    public BaseQuickAdapter(@LayoutRes int layoutResId, @Nullable List<T> data) {
        this.layoutResId = layoutResId;
        // A null list becomes an empty ArrayList, so mData is never null.
        this.mData = data == null ? new ArrayList<T>() : data;
    }

    public BaseQuickAdapter(@Nullable List<T> data) {
        this(0, data);
    }

    public BaseQuickAdapter(@LayoutRes int layoutResId) {
        this(layoutResId, null);
    }

    protected abstract void convert(K helper, T item);

    /** The footer used for load-more. */
    protected LoadMoreView getDefaultLoadMoreView() {
        // Subclasses that enable load-more must override this; it is called lazily, only when a
        // footer is first needed.
        throw new IllegalStateException(getClass().getName() + " has no load-more view");
    }

    private LoadMoreView loadMoreView() {
        // Created once and cached, so every status change and every footer bind works on the same
        // instance.
        if (loadMoreView == null) loadMoreView = getDefaultLoadMoreView();
        return loadMoreView;
    }

    @NonNull
    public List<T> getData() {
        return mData;
    }

    @Nullable
    public T getItem(int position) {
        // Takes a data index; out-of-range indexes give null instead of throwing.
        return position >= 0 && position < mData.size() ? mData.get(position) : null;
    }

    public void setNewData(@Nullable List<T> data) {
        mData = data == null ? new ArrayList<T>() : data;
        // With load-more in use, a new list starts from idle; after loadMoreEnd, for example,
        // nextLoadEnable turns true again so the footer can return.
        if (requestLoadMoreListener != null) {
            nextLoadEnable = true;
            loading = false;
            loadMoreView().setLoadMoreStatus(LoadMoreView.STATUS_DEFAULT);
        }
        lastAnimatedPosition = -1;
        // A full refresh, since the new list can change whether the empty view and footer rows
        // exist.
        notifyDataSetChanged();
    }

    public void addData(T data) {
        mData.add(data);
        notifyDataSetChanged();
    }

    public void addData(Collection<? extends T> newData) {
        mData.addAll(newData);
        notifyDataSetChanged();
    }

    public void remove(int position) {
        // The position is a data index, without the header offset.
        mData.remove(position);
        notifyDataSetChanged();
    }

    public void remove(T item) {
        // Removes only the first element equal to item; does nothing when none is found.
        int position = mData.indexOf(item);
        if (position >= 0) remove(position);
    }

    /** Rows fade in the first time they appear. */
    public void openLoadAnimation() {
        openAnimation = true;
    }

    public void setEmptyView(@LayoutRes int layoutResId, ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(layoutResId, parent, false);
        // The wrapper copies the inflated view's width and height into RecyclerView.LayoutParams,
        // and uses MATCH_PARENT for both when the view has no layout params.
        if (emptyLayout == null) {
            emptyLayout = new FrameLayout(view.getContext());
            ViewGroup.LayoutParams lp = view.getLayoutParams();
            emptyLayout.setLayoutParams(new RecyclerView.LayoutParams(
                    lp == null ? ViewGroup.LayoutParams.MATCH_PARENT : lp.width,
                    lp == null ? ViewGroup.LayoutParams.MATCH_PARENT : lp.height));
        }
        // Replaces any earlier empty view.
        emptyLayout.removeAllViews();
        emptyLayout.addView(view);
        notifyDataSetChanged();
    }

    public void addHeaderView(View header) {
        if (headerLayout == null) {
            headerLayout = new LinearLayout(header.getContext());
            headerLayout.setOrientation(LinearLayout.VERTICAL);
            headerLayout.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        headerLayout.addView(header);
        notifyDataSetChanged();
    }

    public int getHeaderLayoutCount() {
        // Yields only 0 or 1: an empty header container counts as no header.
        return headerLayout == null || headerLayout.getChildCount() == 0 ? 0 : 1;
    }

    private int getEmptyViewCount() {
        // The empty view counts only when it holds a view and the data list is empty; getItemCount
        // then reports it as the only row, hiding the header and footer.
        return emptyLayout != null && emptyLayout.getChildCount() > 0 && mData.isEmpty() ? 1 : 0;
    }

    private int getLoadMoreViewCount() {
        // The footer needs a listener, load-more turned on and at least one item.
        if (requestLoadMoreListener == null || !loadMoreEnable || mData.isEmpty()) return 0;
        // After loadMoreEnd(true) the footer row goes away; after loadMoreEnd(false) it stays to
        // show the end view.
        return !nextLoadEnable && loadMoreView().isLoadEndGone() ? 0 : 1;
    }

    private int getLoadMorePosition() {
        // The footer follows the header and the data: with a header and 10 items it sits at
        // position 11.
        return getHeaderLayoutCount() + mData.size();
    }

    @Override
    public int getItemCount() {
        // Otherwise, with a header, 10 items and a footer, the count is 1 + 10 + 1 = 12.
        if (getEmptyViewCount() == 1) return 1;
        return getHeaderLayoutCount() + mData.size() + getLoadMoreViewCount();
    }

    @Override
    public int getItemViewType(int position) {
        if (getEmptyViewCount() == 1) return EMPTY_VIEW;
        // With a header, position 0 gives -1 and so HEADER_VIEW, positions 1 to size give data
        // rows, and position size + 1 gives the footer.
        int dataPosition = position - getHeaderLayoutCount();
        if (dataPosition < 0) return HEADER_VIEW;
        return dataPosition < mData.size() ? 0 : LOADING_VIEW;
    }

    @NonNull
    @Override
    public K onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        K holder;
        switch (viewType) {
            case HEADER_VIEW:
                // The same wrapper view is handed to every holder of this type, so it is first
                // taken out of any parent it still has; adding a view that already has a parent
                // throws.
                holder = createBaseViewHolder(detach(headerLayout));
                break;
            case EMPTY_VIEW:
                holder = createBaseViewHolder(detach(emptyLayout));
                break;
            case LOADING_VIEW:
                holder = createBaseViewHolder(LayoutInflater.from(parent.getContext()).inflate(loadMoreView().getLayoutId(), parent, false));
                // A tap on the failed footer asks again.
                holder.itemView.setOnClickListener(v -> {
                    if (loadMoreView().getLoadMoreStatus() == LoadMoreView.STATUS_FAIL) {
                        loadMoreView().setLoadMoreStatus(LoadMoreView.STATUS_DEFAULT);
                        // Rebinding the footer with idle status runs autoLoadMore in
                        // onBindViewHolder, which sends the new request.
                        notifyItemChanged(getLoadMorePosition());
                    }
                });
                break;
            default:
                final K itemHolder = createBaseViewHolder(LayoutInflater.from(parent.getContext()).inflate(layoutResId, parent, false));
                // The position is read at click time and offset by the header, so the listener
                // gets the current data index, not the one at creation.
                itemHolder.itemView.setOnClickListener(v -> {
                    if (onItemClickListener != null)
                        onItemClickListener.onItemClick(this, v, itemHolder.getLayoutPosition() - getHeaderLayoutCount());
                });
                // Without a listener this returns false, leaving the long press unconsumed.
                itemHolder.itemView.setOnLongClickListener(v -> onItemLongClickListener != null
                        && onItemLongClickListener.onItemLongClick(this, v, itemHolder.getLayoutPosition() - getHeaderLayoutCount()));
                holder = itemHolder;
        }
        // Lets BaseViewHolder.addOnClickListener reach the child-click listener and the header
        // count.
        holder.adapter = this;
        return holder;
    }

    private static View detach(View view) {
        if (view.getParent() != null) ((ViewGroup) view.getParent()).removeView(view);
        return view;
    }

    @SuppressWarnings("unchecked")
    protected K createBaseViewHolder(View view) {
        // The cast is unchecked; when K is a subclass of BaseViewHolder this method must be
        // overridden to build that subclass.
        return (K) new BaseViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull K holder, int position) {
        // Dispatches on the holder's view type, which onCreateViewHolder fixed from
        // getItemViewType.
        switch (holder.getItemViewType()) {
            case HEADER_VIEW:
            case EMPTY_VIEW:
                break;
            case LOADING_VIEW:
                // Binding the footer is what triggers loading; autoLoadMore runs first so convert
                // draws the footer with the loading status it has just set.
                autoLoadMore();
                loadMoreView().convert(holder);
                break;
            default:
                // The adapter position minus the header gives the data index.
                convert(holder, mData.get(position - getHeaderLayoutCount()));
        }
    }

    @Override
    public void onViewAttachedToWindow(@NonNull K holder) {
        super.onViewAttachedToWindow(holder);
        int position = holder.getLayoutPosition();
        // Only data rows beyond the highest position faded so far animate: after rows 0 to 7
        // appear the mark is 7, so row 8 fades in on scrolling down but row 3 does not on
        // scrolling back.
        if (openAnimation && holder.getItemViewType() == 0 && position > lastAnimatedPosition) {
            ObjectAnimator.ofFloat(holder.itemView, "alpha", 0f, 1f).setDuration(300).start();
            lastAnimatedPosition = position;
        }
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Kept so autoLoadMore can post its request through the view.
        this.recyclerView = recyclerView;
    }

    /** The footer came into view: ask for the next page, once, unless a page is already loading. */
    private void autoLoadMore() {
        // Only an idle footer sends a request; loading, failed and ended footers return here.
        if (loadMoreView().getLoadMoreStatus() != LoadMoreView.STATUS_DEFAULT) return;
        loadMoreView().setLoadMoreStatus(LoadMoreView.STATUS_LOADING);
        if (!loading) {
            loading = true;
            // Posting defers the listener call out of the bind pass in which this runs, so the
            // listener can change the adapter's data.
            if (recyclerView != null) recyclerView.post(() -> requestLoadMoreListener.onLoadMoreRequested());
            else requestLoadMoreListener.onLoadMoreRequested();
        }
    }

    public void setOnLoadMoreListener(RequestLoadMoreListener listener, RecyclerView recyclerView) {
        requestLoadMoreListener = listener;
        loadMoreEnable = true;
        nextLoadEnable = true;
        loading = false;
        // An attached RecyclerView already recorded by onAttachedToRecyclerView is kept.
        if (this.recyclerView == null) this.recyclerView = recyclerView;
    }

    public void setEnableLoadMore(boolean enable) {
        // Only a footer that appears or disappears causes a refresh: with a listener and 5 items,
        // disabling drops the count from 1 to 0.
        int oldCount = getLoadMoreViewCount();
        loadMoreEnable = enable;
        if (oldCount != getLoadMoreViewCount()) {
            loadMoreView().setLoadMoreStatus(LoadMoreView.STATUS_DEFAULT);
            notifyDataSetChanged();
        }
    }

    /** The page has loaded and more may follow. */
    public void loadMoreComplete() {
        if (getLoadMoreViewCount() == 0) return;
        loading = false;
        nextLoadEnable = true;
        loadMoreView().setLoadMoreStatus(LoadMoreView.STATUS_DEFAULT);
        notifyItemChanged(getLoadMorePosition());
    }

    public void loadMoreFail() {
        if (getLoadMoreViewCount() == 0) return;
        loading = false;
        // The status stays FAIL, so autoLoadMore sends nothing more until the footer is tapped.
        loadMoreView().setLoadMoreStatus(LoadMoreView.STATUS_FAIL);
        notifyItemChanged(getLoadMorePosition());
    }

    public void loadMoreEnd() {
        loadMoreEnd(false);
    }

    /** No more pages: the footer shows its end view, or goes away when gone is true. */
    public void loadMoreEnd(boolean gone) {
        if (getLoadMoreViewCount() == 0) return;
        loading = false;
        // Clearing nextLoadEnable before setting the gone flag makes getLoadMoreViewCount return 0
        // when gone is true, matching the removal below.
        nextLoadEnable = false;
        loadMoreView().setLoadMoreEndGone(gone);
        // The footer's position still equals header count plus data size, so it is the row
        // removed.
        if (gone) {
            notifyItemRemoved(getLoadMorePosition());
        } else {
            loadMoreView().setLoadMoreStatus(LoadMoreView.STATUS_END);
            notifyItemChanged(getLoadMorePosition());
        }
    }

    public void setOnItemClickListener(@Nullable OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    public void setOnItemLongClickListener(@Nullable OnItemLongClickListener listener) {
        onItemLongClickListener = listener;
    }

    public void setOnItemChildClickListener(@Nullable OnItemChildClickListener listener) {
        onItemChildClickListener = listener;
    }

    @Nullable
    public OnItemChildClickListener getOnItemChildClickListener() {
        return onItemChildClickListener;
    }
}
