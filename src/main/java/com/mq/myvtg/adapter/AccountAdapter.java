/*
 * setData keeps the given list by reference and redraws every row. Each bind takes one item and
 * formats its amount with AppUtils.formatMoney, adding the unit after a space when there is one.
 * It formats the expiry through DateUtils with the pattern dd/MM/yyyy.
 */
package com.mq.myvtg.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mq.myvtg.model.ModelAccountDetail.ModelAccountDetailItem;
import com.mq.myvtg.util.AppUtils;
import com.mq.myvtg.util.DateUtils;
import com.mylumitel.selfcare.app.R;

import java.util.ArrayList;
import java.util.List;

/** The subscriber's balances, one row per account: name, amount with its unit, expiry date. */
public class AccountAdapter extends RecyclerView.Adapter<AccountAdapter.AccountViewHolder> {
    /**
     * Starts empty, so getItemCount is 0 before the first setData.
     */
    private List<ModelAccountDetailItem> items = new ArrayList<>();

    /** A null list empties the rows. */
    public void setData(List<ModelAccountDetailItem> items) {
        // The list is not copied, so a caller that edits it later must call setData again to
        // redraw.
        this.items = items == null ? new ArrayList<ModelAccountDetailItem>() : items;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public AccountViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_account_detail, parent, false);
        return new AccountViewHolder(view);
    }

    @Override
    public void onBindViewHolder(AccountViewHolder holder, int position) {
        ModelAccountDetailItem item = items.get(position);
        holder.nameText.setText(item.name);
        String value = AppUtils.formatMoney(holder.itemView.getContext(), item.value);
        // With unit "MB" the row reads the formatted amount, a space, then "MB". A null unit
        // leaves the formatted amount alone.
        holder.valueText.setText(item.unit == null ? value : value + " " + item.unit);
        // Accounts that never expire have no date line.
        holder.expireText.setVisibility(item.expireDate == null ? View.GONE : View.VISIBLE);
        holder.expireText.setText(holder.itemView.getContext().getString(R.string.cell_account_detail_expire,
                DateUtils.formatDate(item.expireDate, "dd/MM/yyyy")));
    }

    /**
     * Looks up the three text views once per inflated row, so each bind only sets their text and
     * visibility.
     */
    static class AccountViewHolder extends RecyclerView.ViewHolder {
        TextView nameText;
        TextView valueText;
        TextView expireText;

        AccountViewHolder(View itemView) {
            super(itemView);
            nameText = (TextView) itemView.findViewById(R.id.txt_name);
            valueText = (TextView) itemView.findViewById(R.id.txt_value);
            expireText = (TextView) itemView.findViewById(R.id.txt_expire);
        }
    }
}
