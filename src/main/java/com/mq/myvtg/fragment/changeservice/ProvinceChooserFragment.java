/*
 * Lets the user pick one province or district from a list supplied by setItems, narrowed by typing
 * in a search box. The caller configures it through chained setters (filter type, items, parent
 * id, result target) before it is shown. onCreateView passes items and parentId to a
 * ProvinceAdapter. Each text change feeds the adapter's filter and toggles the clear button.
 * Picking an item sends it to the result target and closes the screen.
 */
package com.mq.myvtg.fragment.changeservice;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.mq.myvtg.adapter.ProvinceAdapter;
import com.mq.myvtg.base.BaseFragment;
import com.mq.myvtg.model.ModelSimpleIdName;
import com.mq.myvtg.util.PackageService;
import com.mylumitel.selfcare.app.R;

import java.util.List;

public class ProvinceChooserFragment extends BaseFragment {
    /**
     * Chooses both the title and the key used for the result event; it defaults to Province.
     */
    private PackageService.AreaType filterType = PackageService.AreaType.Province;
    /**
     * Passed to the adapter along with the items; "-1" is used when setParentId is not called.
     */
    private String parentId = "-1";
    private ProvinceAdapter adapter;
    /**
     * Stays null unless setResultTarget is called.
     */
    private String resultTarget;
    private EditText searchInput;
    private View clearButton;
    private List<ModelSimpleIdName> items;

    private TextWatcher searchWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // The adapter is created in onCreateView before this watcher is attached, so it is set
            // whenever this runs.
            adapter.getFilter().filter(s.toString());
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // The clear button shows only while there is text to clear.
            clearButton.setVisibility(s.length() == 0 ? View.GONE : View.VISIBLE);
        }
    };

    @Override
    protected boolean hasBackButton() {
        return true;
    }

    @Override
    protected int getCloseButtonBg() {
        return R.drawable.bg_btn_state_close;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frgmt_find_store_province, container, false);
        initHeader(view);
        // setting recycleview
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recycleview);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL,
                false);
        recyclerView.setLayoutManager(linearLayoutManager);
        adapter = new ProvinceAdapter(new ProvinceAdapter.ProvinceSelectListener() {
            @Override
            public void onProvinceSelected(ModelSimpleIdName province) {
                // The result goes to the screen named by resultTarget (set with setResultTarget), with
                // the filter type's value as key and the chosen item. The screen then closes.
                sendEvent(resultTarget, filterType.getValue(), province);
                goBack();
            }
        });
        // Reads items and parentId as set at this moment, so the setters must be called before the
        // view is created.
        adapter.setProvinces(items, parentId);
        recyclerView.setAdapter(adapter);

        searchInput = (EditText) view.findViewById(R.id.input_search);
        searchInput.addTextChangedListener(searchWatcher);

        clearButton = view.findViewById(R.id.btn_clear_search);
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing the text goes through the watcher, which filters with an empty string
                // and hides the clear button.
                searchInput.setText("");
            }
        });

        return view;
    }

    public ProvinceChooserFragment setFilterType(PackageService.AreaType filterType) {
        this.filterType = filterType;
        return this;
    }

    public ProvinceChooserFragment setItems(List<ModelSimpleIdName> items) {
        this.items = items;
        return this;
    }

    @Override
    protected String getTitle() {
        // Any type other than Province gets the district label.
        return getString(filterType == PackageService.AreaType.Province ? R.string.label_province_choose
                : R.string.label_distric_choose);
    }

    public ProvinceChooserFragment setParentId(String parentId) {
        this.parentId = parentId;
        return this;
    }

    public ProvinceChooserFragment setResultTarget(String resultTarget) {
        this.resultTarget = resultTarget;
        return this;
    }
}
