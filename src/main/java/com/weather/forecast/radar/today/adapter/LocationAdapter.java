/*
 * Shows saved locations in a RecyclerView in one of two modes. In normal mode each row has a
 * delete icon, and tapping a row reports its position to the ItemActionListener. In edit mode the
 * icon is hidden, tapping a row toggles its formatted address in the selection, and selected rows
 * are highlighted. Deletion asks for confirmation, then removes the selected addresses by text or
 * one row by position, and notifies the LocationActionListener.
 */
package com.weather.forecast.radar.today.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weather.forecast.radar.today.database.Preference;
import com.weather.forecast.radar.today.models.location.Address;
import com.weather.forecast.radar.today.weather.listener.ItemActionListener;
import com.weather.forecast.widget.daily.live.apps.radar.maps.R;

import java.util.ArrayList;
import java.util.List;

public class LocationAdapter extends RecyclerView.Adapter {
    private boolean editMode = false;
    private Context context;
    private ArrayList<Address> addresses = new ArrayList<>();
    private ItemActionListener listener;
    private LocationActionListener actionListener;
    /**
     * The selection is keyed by formatted address, so two entries with the same text are selected
     * and highlighted together.
     */
    private List<String> selected = new ArrayList<>();

    // bind callback of the support adapter
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        onBindViewHolder((LocationViewHolder) holder, position);
    }

    /**
     * Returns the live list, so a caller's changes affect highlighting on the next bind.
     */
    public List<String> getSelected() {
        return selected;
    }

    public void setSelected(List<String> selected) {
        this.selected = selected;
    }

    /**
     * Switching mode in either direction clears the selection and rebinds all rows.
     */
    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        selected.clear();
        notifyDataSetChanged();
    }

    public boolean hasNoSelection() {
        return selected.isEmpty();
    }

    public LocationAdapter(Context context, ArrayList<Address> addresses, boolean editMode, ItemActionListener listener, LocationActionListener actionListener) {
        this.context = context;
        this.addresses = addresses;
        this.editMode = editMode;
        this.listener = listener;
        this.actionListener = actionListener;
    }

    public LocationViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        View base = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_location, parent, false);
        return new LocationViewHolder(base);
    }

    public void onBindViewHolder(LocationViewHolder holder, final int position) {
        // Reset first because rows are recycled; without it a reused row would keep a previous
        // highlight.
        holder.llLocation.setBackgroundColor(Color.parseColor("#00000000"));
        if (editMode) {
            holder.ivDelete.setVisibility(View.GONE);
            if (selected.contains(addresses.get(position).getFormatted_address())) {
                holder.llLocation.setBackgroundColor(Color.parseColor("#81BEF7"));
            }
        } else {
            holder.ivDelete.setVisibility(View.VISIBLE);
        }
        holder.tvLocation.setText(addresses.get(position).getFormatted_address());
        // The click listeners capture the position from this bind, so positions stay current only
        // when rows are rebound after removals.
        holder.ivDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDeleteDialog(position);
            }
        });
        holder.llLocation.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (editMode) {
                    toggleSelection(addresses.get(position).getFormatted_address());
                } else {
                    listener.onItemAction(v, position, false);
                }
            }
        });
    }

    /**
     * After the list changes, every row is rebound so the highlight follows the selection.
     */
    private void toggleSelection(String address) {
        if (selected.contains(address)) {
            selected.remove(address);
        } else {
            selected.add(address);
        }
        notifyDataSetChanged();
    }

    public void showDeleteDialog(final int position) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
        alertDialog.setTitle(R.string.dialog_delete_address);
        alertDialog.setMessage(R.string.dialog_msg_delete_address);
        alertDialog.setPositiveButton(R.string. dialog_button_delete, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The dialog's action depends on the mode when the button is pressed, not when the
                // dialog opened: in edit mode it deletes the selection instead of the row.
                if (editMode) {
                    deleteSelected();
                } else {
                    deleteAt(position);
                }

            }
        });

        alertDialog.setNegativeButton(R.string.dialog_button_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        alertDialog.show();
    }

    /**
     * Removes database entries by formatted address and leaves addresses unchanged here; the
     * selection is cleared before onDataChanged, so the listener sees none.
     */
    private void deleteSelected() {
        for (int i = 0; i < selected.size(); i++) {
            Preference.removeAddressInDB(context, selected.get(i));
        }
        selected.clear();
        actionListener.onDataChanged();
    }

    /**
     * Removes index position from the list and passes the same index to Preference.removeDataBase.
     * notifyItemRangeChanged rebinds rows from position onward so their listeners get the shifted
     * positions: deleting position 1 of 4 leaves 3 items, and rows from 1 on are rebound.
     */
    private void deleteAt(int position) {
        addresses.remove(position);
        Preference.removeDataBase(context, position);
        notifyItemRemoved(position);
        notifyItemRangeChanged(position, addresses.size());
        actionListener.onDataChanged();
    }

    // item count
    @Override
    public int getItemCount() {
        return addresses.size();
    }

    public static class LocationViewHolder extends RecyclerView.ViewHolder {
        private TextView tvLocation;
        private ImageView ivDelete;
        private LinearLayout llLocation;
        public LocationViewHolder(View itemView) {
            super(itemView);
            tvLocation = (TextView) itemView.findViewById(R.id.tvInfoLocation);
            ivDelete = (ImageView) itemView.findViewById(R.id.ivDelete);
            llLocation = (LinearLayout) itemView.findViewById(R.id.ll_my_location);
        }
    }

    /**
     * Called after each delete path so the owner can refresh its data.
     */
    public interface LocationActionListener {
        void onDataChanged();
    }
}
