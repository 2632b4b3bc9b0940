/*
 * The constructor chosen fixes the mode: a non-null packageActionListener means buy rows. The row
 * count and holder kind both follow that test. Buy rows come from packages; their volume strip is
 * built by BuyDataFragment.populateVolumeLevels and the choice is kept on the holder. Plan rows
 * come from items, with a register button set by state. The filter is built on the first getFilter
 * over allItems and items. clear and addItems therefore change those lists in place.
 */
package com.mq.myvtg.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mq.myvtg.base.Session;
import com.mq.myvtg.fragment.changeservice.BuyDataFragment;
import com.mq.myvtg.model.ModelDataPackage;
import com.mq.myvtg.model.ModelDataVolumeLevel;
import com.mq.myvtg.model.ModelMainPackage;
import com.mq.myvtg.util.AppUtils;
import com.mq.myvtg.util.ListFilter;
import com.mylumitel.selfcare.app.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Data packages in one of two kinds of rows, chosen by the constructor's listener: the
 * subscriber's packages with the volumes that can be bought on them (OnPackageActionListener), or
 * the plans that can be registered, searchable (DataPackageListener). allItems is the filter's
 * source and items the displayed copy it writes into.
 */
public class DataPackageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {
    /**
     * Set only by the first constructor; when non-null the adapter shows buy rows.
     */
    private OnPackageActionListener packageActionListener;
    /**
     * Set only by the second constructor and used by plan rows.
     */
    private DataPackageListener dataPackageListener;
    private Session session;
    private List<ModelMainPackage> packages = new ArrayList<>();
    private List<ModelDataPackage> allItems = new ArrayList<>();
    private List<ModelDataPackage> items = new ArrayList<>();
    private ListFilter<ModelDataPackage> filter;

    public DataPackageAdapter(OnPackageActionListener listener) {
        this.packageActionListener = listener;
    }

    public DataPackageAdapter(DataPackageListener listener) {
        this.dataPackageListener = listener;
    }

    public void setSession(Session session) {
        this.session = session;
    }

    public void setPackages(List<ModelMainPackage> packages) {
        // A null list becomes empty; otherwise the given list is kept by reference.
        this.packages = packages == null ? new ArrayList<ModelMainPackage>() : packages;
        notifyDataSetChanged();
    }

    /**
     * Returns the displayed list itself, not a copy.
     */
    public List<ModelDataPackage> getItems() {
        return items;
    }

    public List<ModelDataPackage> getAllItems() {
        return allItems;
    }

    public void clear() {
        allItems.clear();
        items.clear();
        notifyDataSetChanged();
    }

    public void addItems(List<ModelDataPackage> list) {
        // Null is ignored. The new packages go into both lists, so they show at once without
        // passing through the filter.
        if (list == null)
            return;
        allItems.addAll(list);
        items.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public Filter getFilter() {
        // Made once, on first request, bound to these two list objects.
        if (filter == null) {
            filter = new ListFilter<>();
            filter.setResultList(items);
            filter.setSourceList(allItems);
            filter.setAdapter(this);
        }
        return filter;
    }

    @Override
    public int getItemCount() {
        // In buy mode with 3 packages and 10 plans the count is 3; items is not consulted.
        return packageActionListener != null ? packages.size() : items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater li = LayoutInflater.from(parent.getContext());
        // There is a single view type, so the holder kind comes from the mode.
        if (packageActionListener != null)
            return new BuyViewHolder(li.inflate(R.layout.cell_buy_data_package, parent, false));
        return new PlanViewHolder(li.inflate(R.layout.cell_data_package, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof BuyViewHolder)
            bindBuyRow((BuyViewHolder) holder, packages.get(position));
        else
            bindPlanRow((PlanViewHolder) holder, items.get(position), position);
    }

    /**
     * Holders are recycled, so the selection is cleared on every bind. Otherwise a row could keep
     * a level chosen on another package.
     */
    private void bindBuyRow(final BuyViewHolder row, final ModelMainPackage mainPackage) {
        row.nameText.setText(mainPackage.name);
        row.nameText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                packageActionListener.onPackageClick(mainPackage);
            }
        });
        // The strip starts on its zero level, which buys nothing.
        row.selectedLevel = null;
        boolean hasLevels = mainPackage.levels != null && !mainPackage.levels.isEmpty();
        row.levelsLayout.setVisibility(hasLevels ? View.VISIBLE : View.GONE);
        row.buyButton.setVisibility(hasLevels ? View.VISIBLE : View.GONE);
        // Without levels the strip and the buy button are hidden and no strip is built.
        if (hasLevels)
            BuyDataFragment.populateVolumeLevels(row.itemView.getContext(), mainPackage.levels, row.levelsLayout,
                    new BuyDataFragment.OnVolumeSelectedListener() {
                        @Override
                        public void onVolumeSelected(ModelDataVolumeLevel level) {
                            // A zero-volume level clears the choice. Picking the zero level after
                            // 500 leaves selectedLevel null.
                            row.selectedLevel = level.volume == 0 ? null : level;
                        }
                    });
        row.buyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads selectedLevel when tapped, not when bound, so it sends the latest choice.
                packageActionListener.onBuyVolume(row.selectedLevel, mainPackage);
            }
        });
    }

    /**
     * position is the adapter position at bind time and is captured by both listeners.
     */
    private void bindPlanRow(PlanViewHolder row, final ModelDataPackage dataPackage, final int position) {
        row.nameText.setText(dataPackage.name);
        row.desText.setText(dataPackage.shortDes);
        AppUtils.loadImage(row.itemView.getContext(), row.icon, dataPackage.iconUrl, R.drawable.ic_default);
        // 1 registered, 2 processing: neither can be registered again.
        if (dataPackage.state == 1)
            row.registerButton.setText(R.string.label_btn_services_subscribed);
        else if (dataPackage.state == 2)
            row.registerButton.setText(R.string.label_services03_btn_processing);
        else
            row.registerButton.setText(R.string.label_btn_doigoi);
        // Any state other than 1 or 2, for example 0, leaves the button enabled with the change
        // label.
        row.registerButton.setEnabled(dataPackage.state != 1 && dataPackage.state != 2);
        // Passed to onRegister so the listener receives this row's button.
        final Button button = row.registerButton;
        row.registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dataPackageListener.onRegister(button, dataPackage, position);
            }
        });
        row.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dataPackageListener.onItemClick(dataPackage, position);
            }
        });
    }

    public interface OnPackageActionListener {
        void onPackageClick(ModelMainPackage mainPackage);

        /** level is null while the zero level is chosen. */
        void onBuyVolume(ModelDataVolumeLevel level, ModelMainPackage mainPackage);
    }

    public interface DataPackageListener {
        void onRegister(Button button, ModelDataPackage dataPackage, int position);

        void onItemClick(ModelDataPackage dataPackage, int position);
    }

    class BuyViewHolder extends RecyclerView.ViewHolder {
        TextView nameText;
        LinearLayout levelsLayout;
        Button buyButton;
        /**
         * The level chosen in this row's strip, or null for none or the zero level.
         */
        ModelDataVolumeLevel selectedLevel;

        public BuyViewHolder(View itemView) {
            super(itemView);
            nameText = (TextView) itemView.findViewById(R.id.txt_name);
            levelsLayout = (LinearLayout) itemView.findViewById(R.id.layout_levels);
            buyButton = (Button) itemView.findViewById(R.id.btn_buy);
        }
    }

    class PlanViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView nameText;
        TextView desText;
        Button registerButton;

        public PlanViewHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.img_icon);
            nameText = (TextView) itemView.findViewById(R.id.txt_name);
            desText = (TextView) itemView.findViewById(R.id.txt_des);
            registerButton = (Button) itemView.findViewById(R.id.btn_register);
        }
    }
}
