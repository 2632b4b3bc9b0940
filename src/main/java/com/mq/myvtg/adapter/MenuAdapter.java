/*
 * Shows the fixed menu rows in ITEMS and reports a tap by the row's drawable id. Labels come from
 * the held Resources and rows are inflated from the held Context; bindContext swaps both, so rows
 * follow the current activity's language. setSubInfo stores subscriber data, rebinds the rows, and
 * then calls the listener's onDataChanged. Only the personal-information row reads that data.
 */
package com.mq.myvtg.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mq.myvtg.model.ModelSubInfo;
import com.mylumitel.selfcare.app.R;

/**
 * The menu of the "More" tab. Each row is an icon and a label; a tap reports the row's icon
 * drawable id, which is the item's key. The personal-information row also shows the subscriber's
 * name.
 */
public class MenuAdapter extends RecyclerView.Adapter<MenuAdapter.MenuViewHolder> {
    /**
     * Each inner array is {icon drawable id, label string id}, in row order. The icon is what the
     * listener receives, so the icons must stay distinct.
     */
    private static final int[][] ITEMS = {
            {R.drawable.more_ic_state_personal_information, R.string.label_person_info},
            {R.drawable.more_ic_state_news, R.string.label_header_new},
            {R.drawable.more_ic_state_3g4g, R.string.label_exp},
            {R.drawable.more_ic_state_loyalty, R.string.cell_more_menu_loyalty},
            {R.drawable.more_ic_state_customer_service, R.string.label_util_item_cskh},
            {R.drawable.more_ic_state_change_language, R.string.cell_more_menu_language},
            {R.drawable.more_ic_state_rating, R.string.cell_more_menu_rating},
            {R.drawable.more_ic_state_pwd, R.string.label_change_pwd},
            {R.drawable.more_ic_state_logout, R.string.cell_more_menu_logout}};

    /**
     * Used to inflate new rows; bindContext replaces it.
     */
    private Context context;
    private OnItemClickListener listener;
    private Resources resources;
    /**
     * Null until setSubInfo is called. While it is null, or its name is null, the name line stays
     * hidden.
     */
    private ModelSubInfo subInfo;

    public MenuAdapter(Context context, OnItemClickListener listener, Resources resources) {
        this.context = context;
        this.listener = listener;
        this.resources = resources;
    }

    /** Points the adapter at the current activity, whose language the labels follow. */
    public void bindContext(Context context) {
        this.context = context;
        resources = context.getResources();
        notifyDataSetChanged();
    }

    /**
     * The listener is called without a null check, so it must not be null.
     */
    public void setSubInfo(ModelSubInfo subInfo) {
        this.subInfo = subInfo;
        notifyDataSetChanged();
        listener.onDataChanged();
    }

    @Override
    public int getItemCount() {
        return ITEMS.length;
    }

    @Override
    public MenuViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating from the held context rather than the parent's makes new rows use the activity
        // set by bindContext.
        return new MenuViewHolder(LayoutInflater.from(context).inflate(R.layout.cell_more_menu, parent, false));
    }

    @Override
    public void onBindViewHolder(MenuViewHolder holder, int position) {
        final int icon = ITEMS[position][0];
        holder.iconView.setImageResource(icon);
        holder.nameText.setText(resources.getString(ITEMS[position][1]));
        // Only the personal-information row can show a name. With subInfo.name "A" that row shows
        // A; with a null subInfo the line is gone.
        boolean showName = icon == R.drawable.more_ic_state_personal_information && subInfo != null && subInfo.name != null;
        holder.subText.setVisibility(showName ? View.VISIBLE : View.GONE);
        // The text is reset to empty when hidden, so a recycled holder never keeps an earlier
        // name.
        holder.subText.setText(showName ? subInfo.name : "");
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onItemClick(icon);
            }
        });
    }

    public interface OnItemClickListener {
        void onDataChanged();

        void onItemClick(int resId);
    }

    class MenuViewHolder extends RecyclerView.ViewHolder {
        ImageView iconView;
        TextView nameText;
        TextView subText;

        MenuViewHolder(View itemView) {
            super(itemView);
            iconView = (ImageView) itemView.findViewById(R.id.img_icon);
            nameText = (TextView) itemView.findViewById(R.id.txt_name);
            subText = (TextView) itemView.findViewById(R.id.txt_sub);
        }
    }
}
