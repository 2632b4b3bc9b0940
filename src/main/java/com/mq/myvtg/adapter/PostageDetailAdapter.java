/*
 * Builds a list with a summary row at position 0, one row per charge record after it, and an
 * optional loading row at the end. The summary shows the amount and record count given at
 * construction. addItems appends a page and records whether more pages exist. The loading row
 * appears only while setShowFooter(true) is in effect and that flag is true. Record times go
 * through DateUtils.formatDate with a format from resources, and fees through
 * AppUtils.formatMoney.
 */
package com.mq.myvtg.adapter;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mq.myvtg.model.ModelPostageDetailInfo;
import com.mq.myvtg.util.AppUtils;
import com.mq.myvtg.util.DateUtils;
import com.mylumitel.selfcare.app.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Charge detail rows under a summary row (the amount and the record count of the charge type).
 * The loading row at the end shows while the footer is on and more pages may come.
 */
public class PostageDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_SUMMARY = 0;
    private static final int TYPE_ITEM = 1;
    private static final int TYPE_FOOTER = 2;

    /**
     * Fixed at construction; later pages do not change the summary.
     */
    private final double amount;
    private final int recordCount;
    private List<ModelPostageDetailInfo> items = new ArrayList<>();
    private boolean showFooter;
    /**
     * Starts true, so the footer can show before the first page arrives. Each addItems call
     * overwrites it.
     */
    private boolean hasMore = true;

    public PostageDetailAdapter(double amount, int recordCount) {
        this.amount = amount;
        this.recordCount = recordCount;
    }

    public void setShowFooter(boolean showFooter) {
        this.showFooter = showFooter;
        notifyDataSetChanged();
    }

    /** A null page adds nothing. */
    public void addItems(List<ModelPostageDetailInfo> page, boolean hasMore) {
        // Stored even when the page is null, so a null last page with hasMore false still hides
        // the footer.
        this.hasMore = hasMore;
        if (page != null)
            items.addAll(page);
        notifyDataSetChanged();
    }

    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }

    public List<ModelPostageDetailInfo> getItems() {
        return items;
    }

    private boolean footerShown() {
        return showFooter && hasMore;
    }

    @Override
    public int getItemCount() {
        // Five records, with the footer on and more pending, give 7 rows: the summary at 0,
        // records at 1 to 5, and the loading row at 6. With no records the count is still 1, for
        // the summary.
        return 1 + items.size() + (footerShown() ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0)
            return TYPE_SUMMARY;
        // Records sit at positions 1 to items.size(), so any position up to the size is a record
        // and the one after it is the footer.
        return position <= items.size() ? TYPE_ITEM : TYPE_FOOTER;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater li = LayoutInflater.from(parent.getContext());
        if (viewType == TYPE_FOOTER) {
            View view = li.inflate(R.layout.cell_loadmore_bottom, parent, false);
            ((AnimationDrawable) ((ImageView) view.findViewById(R.id.icon_loading)).getDrawable()).start();
            return new RecyclerView.ViewHolder(view) {
            };
        }
        // Both layouts use RowViewHolder. The summary layout needs tv_title and tv_fee; the record
        // layout also needs tv_time.
        int layout = viewType == TYPE_SUMMARY ? R.layout.cell_postage_detail_summary : R.layout.cell_postage_detail;
        return new RowViewHolder(li.inflate(layout, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (!(holder instanceof RowViewHolder))
            return;
        RowViewHolder row = (RowViewHolder) holder;
        Context context = holder.itemView.getContext();
        if (position == 0) {
            row.feeText.setText(AppUtils.formatMoney(context, amount));
            // The summary title shows the count given at construction, not items.size(), so it
            // stays at the total while pages are still loading.
            row.titleText.setText(String.valueOf(recordCount));
            return;
        }
        // Minus one because the summary occupies position 0.
        ModelPostageDetailInfo item = items.get(position - 1);
        row.titleText.setText(item.isdn);
        String time = DateUtils.formatDate(item.time, context.getString(R.string.date_format_tracuoc_01_cell));
        // The duration is added in seconds only when positive: 45 gives the time, two spaces and
        // "45s", while 0 shows the time alone.
        row.timeText.setText(item.duration > 0 ? time + "  " + item.duration + "s" : time);
        row.feeText.setText(AppUtils.formatMoney(context, item.fee));
    }

    class RowViewHolder extends RecyclerView.ViewHolder {
        TextView titleText;
        TextView timeText;
        TextView feeText;

        public RowViewHolder(View itemView) {
            super(itemView);
            titleText = (TextView) itemView.findViewById(R.id.tv_title);
            timeText = (TextView) itemView.findViewById(R.id.tv_time);
            feeText = (TextView) itemView.findViewById(R.id.tv_fee);
        }
    }
}
