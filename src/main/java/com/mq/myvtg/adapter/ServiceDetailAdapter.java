/*
 * Shows one ModelServiceDetail: a header at position 0 and its packages after it. There are no
 * rows at all until setServiceDetail gives a non-null detail. Each package's button text and
 * enabled state follow from its state, its regisState and the tab set by setServiceTab. A button
 * tap sends the package, the register or unregister action, and its code, name and price to the
 * ServiceActionListener. A tap elsewhere on the row goes to the optional ItemClickListener with
 * the package's index.
 */
package com.mq.myvtg.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.mq.myvtg.fragment.ServicesFragment;
import com.mq.myvtg.model.ModelServiceDetail;
import com.mq.myvtg.model.ModelServiceDetailSubPackage;
import com.mq.myvtg.util.AppUtils;
import com.mq.myvtg.util.PackageService.RegistrationAction;
import com.mylumitel.selfcare.app.R;

/**
 * One service: a header row with its picture and name, then a row per package with a button that
 * registers it. Opened from the Subscribed tab, a registered package's button unregisters it;
 * from the Recommend tab it only shows the package as subscribed.
 */
public class ServiceDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_PACKAGE = 1;

    private ModelServiceDetail serviceDetail;
    /**
     * Defaults to Recommend, so without setServiceTab a registered package's button is never
     * enabled for unregistering.
     */
    private ServicesFragment.ServiceTab serviceTab = ServicesFragment.ServiceTab.Recommend;
    private ServiceActionListener actionListener;
    private ItemClickListener itemClickListener;

    public ServiceDetailAdapter(ServiceActionListener actionListener) {
        this.actionListener = actionListener;
    }

    /**
     * Returns this so the call can be chained after the constructor. It does not notify, so rows
     * already bound keep their buttons until they are rebound.
     */
    public ServiceDetailAdapter setServiceTab(ServicesFragment.ServiceTab serviceTab) {
        this.serviceTab = serviceTab;
        return this;
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setServiceDetail(ModelServiceDetail serviceDetail) {
        this.serviceDetail = serviceDetail;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // No detail means no rows, not even the header.
        if (serviceDetail == null)
            return 0;
        // A null package list still gives the header row. Three packages give 4 rows.
        return 1 + (serviceDetail.packages == null ? 0 : serviceDetail.packages.size());
    }

    @Override
    public int getItemViewType(int position) {
        // Any non-zero position is a package. This relies on getItemCount never exceeding
        // packages.size() + 1.
        return position == 0 ? TYPE_HEADER : TYPE_PACKAGE;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater li = LayoutInflater.from(parent.getContext());
        if (viewType == TYPE_HEADER)
            return new HeaderViewHolder(li.inflate(R.layout.cell_service_detail_header, parent, false));
        return new PackageViewHolder(li.inflate(R.layout.cell_service_detail_package, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof HeaderViewHolder) {
            HeaderViewHolder header = (HeaderViewHolder) holder;
            header.nameText.setText(serviceDetail.name);
            AppUtils.loadImage(header.itemView.getContext(), header.image, serviceDetail.imgDesUrl, R.drawable.img_introduce);
            return;
        }
        final PackageViewHolder row = (PackageViewHolder) holder;
        // The listener gets the index in the service's package list, without the header row.
        final int index = position - 1;
        final ModelServiceDetailSubPackage item = serviceDetail.packages.get(index);
        row.nameText.setText(item.name);
        row.priceText.setText(item.price);
        AppUtils.loadImage(row.itemView.getContext(), row.icon, item.iconUrl, R.drawable.ic_default);

        // The action depends only on regisState: registered packages send UnRegister and all
        // others Register, including when the button is disabled below.
        final RegistrationAction action = item.regisState ? RegistrationAction.UnRegister : RegistrationAction.Register;
        // State 2 is checked first, so it disables the button whatever regisState is.
        if (item.state == 2) {
            row.actionButton.setText(R.string.label_services03_btn_processing);
            row.actionButton.setEnabled(false);
        } else if (item.state == 1 || item.regisState) {
            boolean canUnregister = serviceTab == ServicesFragment.ServiceTab.Subscribed && item.regisState;
            row.actionButton.setText(canUnregister ? R.string.cell_service_package_unregister : R.string.label_btn_services_subscribed);
            row.actionButton.setEnabled(canUnregister);
        } else {
            // Any other state with regisState false offers registration.
            row.actionButton.setText(R.string.cell_service_package_register);
            row.actionButton.setEnabled(true);
        }
        // Set on every bind, so the captured item and action belong to the row now shown. A
        // disabled button does not fire it.
        row.actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionListener.onAction(v, item, action, item.code, item.name, item.price);
            }
        });
        row.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The row listener is optional, unlike actionListener, which is called without a
                // null check.
                if (itemClickListener != null)
                    itemClickListener.onItemClick(item, index);
            }
        });
    }

    public interface ServiceActionListener {
        void onAction(View buttonView, ModelServiceDetailSubPackage service, RegistrationAction action, String code, String name, String price);
    }

    public interface ItemClickListener {
        void onItemClick(ModelServiceDetailSubPackage item, int position);
    }

    class HeaderViewHolder extends RecyclerView.ViewHolder {
        ImageView image;
        TextView nameText;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.img_service);
            nameText = (TextView) itemView.findViewById(R.id.txt_name);
        }
    }

    class PackageViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView nameText;
        TextView priceText;
        Button actionButton;

        public PackageViewHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.img_icon);
            nameText = (TextView) itemView.findViewById(R.id.txt_name);
            priceText = (TextView) itemView.findViewById(R.id.txt_price);
            actionButton = (Button) itemView.findViewById(R.id.btn_action);
        }
    }
}
