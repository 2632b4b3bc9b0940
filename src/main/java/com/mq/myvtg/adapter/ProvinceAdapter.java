/*
 * Lists provinces with a check icon on the selected one and a divider under every row but the
 * last, and the list can be filtered. setProvinces keeps the caller's list as the filter source
 * and a copy as the shown list. getFilter hands both lists to a single ListFilter, which updates
 * this adapter. Tapping a row shows its check icon and passes the province to the listener.
 */
package com.mq.myvtg.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.mq.myvtg.model.ModelSimpleIdName;
import com.mq.myvtg.util.ListFilter;
import com.mylumitel.selfcare.app.R;

import java.util.ArrayList;
import java.util.List;

public class ProvinceAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {
    private List<ModelSimpleIdName> allProvinces = new ArrayList<>();
    private List<ModelSimpleIdName> provinces = new ArrayList<>();
    /**
     * A province is drawn as checked only if its id equals this value, so before setProvinces only
     * an id of "-1" would match.
     */
    private String selectedId = "-1";
    private ListFilter<ModelSimpleIdName> filter;
    private ProvinceSelectListener listener;

    public ProvinceAdapter(ProvinceSelectListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return provinces == null ? 0 : provinces.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater li = LayoutInflater.from(parent.getContext());
        View view = li.inflate(R.layout.cell_find_store_province, parent, false);
        return new ProvinceViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final ProvinceViewHolder provinceViewHolder = (ProvinceViewHolder) holder;
        final ModelSimpleIdName province = provinces.get(position);
        provinceViewHolder.nameText.setText(province.name);
        // A null selectedId matches a province whose id is null. Otherwise the ids are compared
        // with equals. Example: with selectedId "5", only the row with id "5" gets the check.
        boolean selected = selectedId == null ? province.id == null : selectedId.equals(province.id);
        provinceViewHolder.checkIcon.setVisibility(selected ? View.VISIBLE : View.INVISIBLE);
        // The last row hides its divider: with 4 rows, positions 0 to 2 show one and position 3
        // does not.
        provinceViewHolder.dividerView.setVisibility(position != provinces.size() - 1 ? View.VISIBLE : View.INVISIBLE);
        provinceViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only this row's icon changes; selectedId is not updated, and other rows keep
                // their icon until they are bound again.
                provinceViewHolder.checkIcon.setVisibility(View.VISIBLE);
                // A listener must have been passed to the constructor, or this tap throws.
                listener.onProvinceSelected(province);
            }
        });
    }

    public void setProvinces(List<ModelSimpleIdName> provinces, String selectId) {
        // Null input is ignored, and the previous lists stay in place.
        if (provinces == null) {
            return;
        }
        // New list objects are assigned here. getFilter captures the lists only the first time it
        // runs, so it sees these lists only if it is first called after setProvinces. No
        // notifyDataSetChanged is called here.
        allProvinces = provinces;
        this.provinces = new ArrayList<>();
        this.provinces.addAll(provinces);
        selectedId = selectId;
    }

    @Override
    public Filter getFilter() {
        if (filter == null) {
            filter = new ListFilter<>();
            filter.setResultList(provinces);
            filter.setSourceList(allProvinces);
            filter.setAdapter(this);
        }
        return filter;
    }

    public interface ProvinceSelectListener {
        void onProvinceSelected(ModelSimpleIdName province);
    }

    class ProvinceViewHolder extends RecyclerView.ViewHolder {
        ImageView checkIcon;
        ImageView dividerView;
        TextView nameText;

        public ProvinceViewHolder(View itemView) {
            super(itemView);
            checkIcon = (ImageView) itemView.findViewById(R.id.img_icon);
            dividerView = (ImageView) itemView.findViewById(R.id.line);
            nameText = (TextView) itemView.findViewById(R.id.txt_name);
        }
    }
}
