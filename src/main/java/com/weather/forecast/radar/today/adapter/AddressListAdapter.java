/*
 * Shows address search results in a list view. Each row displays an address's formatted text, and
 * tapping the row reports its position to the ItemActionListener. Rows are recycled through a
 * holder stored as the view's tag.
 */
package com.weather.forecast.radar.today.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weather.forecast.radar.today.models.location.Address;
import com.weather.forecast.radar.today.weather.listener.ItemActionListener;
import com.weather.forecast.widget.daily.live.apps.radar.maps.R;

import java.util.ArrayList;

public class AddressListAdapter extends BaseAdapter{
    private Context context;
    private ArrayList<Address> addresses;
    private ItemActionListener listener;

    /**
     * The list is kept by reference, so the caller's changes appear after notifyDataSetChanged; a
     * null list would make getCount throw.
     */
    public AddressListAdapter(Context context, ArrayList<Address> addresses, ItemActionListener listener) {
        this.context = context;
        this.addresses = addresses;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return addresses.size();
    }

    @Override
    public Object getItem(int position) {
        return addresses.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id refers to a different address once the list
        // changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        AddressItemHolder holder;
        // Only a new row is inflated and has its child views looked up; a recycled row reuses the
        // holder from its tag.
        if (convertView == null) {
            holder = new AddressItemHolder();

            LayoutInflater inflater = (LayoutInflater)
                    context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated with a null parent, so the root layout parameters in the item layout are
            // not resolved against the list.
            convertView = inflater.inflate(R.layout.item_search_location,
                    null);
            holder.tvAddress = (TextView) convertView.findViewById(R.id.tv_info_location_search);
            holder.llItem = ((LinearLayout) convertView.findViewById(R.id.ll_item_search));
            convertView.setTag(holder);
        } else {
            holder = (AddressItemHolder) convertView.getTag();
        }
        Address address = addresses.get(position);
        holder.tvAddress.setText(address.getFormatted_address());
        // The listener is replaced on every bind so a recycled row reports its current position;
        // it always passes false as the third argument.
        holder.llItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemAction(v, position,false);
            }
        });
        return convertView;
    }

    public class AddressItemHolder{
        TextView tvAddress;
        LinearLayout llItem;
    }
}
