/*
 * Shows the favourite cities as a flat list of rows with a flag, a name and a ticked favourite
 * box, sorted by server load or by name. setList filters ApplicationController.allCities on
 * isFavourite into a new list and then sorts it. The constructor calls setList before it stores
 * the inflater. Unticking a box saves the change by address and rebuilds the list, so that city
 * drops out, then redraws.
 */
package com.elmedex.elmedex;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.elmedex.elmedex.Servers.City;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import me.grantland.widget.AutofitHelper;

public class CustomFavouriteListAdapter extends BaseAdapter {
    List<City> favouriteCities;
    /**
     * True sorts by ascending server load; false sorts by name, ignoring case.
     */
    Boolean byLoad = Boolean.valueOf(false);
    Context context;
    /**
     * Static, so each new adapter overwrites the inflater shared by all instances.
     */
    private static LayoutInflater inflater;

    public class Holder {
        CheckBox btnFav;
        ImageView imgFlag;
        TextView lblName;
    }

    public CustomFavouriteListAdapter(Context c, Boolean byLoad) {
        this.context = c;
        this.byLoad = byLoad;
        setList();
        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setList() {
        // A new list is built on each call, so sorting it does not reorder allCities.
        this.favouriteCities = new ArrayList();
        Iterator it = ApplicationController.getInstance().allCities.iterator();
        while (it.hasNext()) {
            City city = (City) it.next();
            if (city.isFavourite()) {
                this.favouriteCities.add(city);
            }
        }
        if (this.byLoad.booleanValue()) {
            Collections.sort(this.favouriteCities, new Comparator<City>() {
                public int compare(City lhs, City rhs) {
                    // Double.compare puts the lower load first, so a city with load 0.2 comes
                    // before one with 0.7.
                    return Double.compare(lhs.getServerload(), rhs.getServerload());
                }
            });
        } else {
            Collections.sort(this.favouriteCities, new Comparator<City>() {
                public int compare(City lhs, City rhs) {
                    return lhs.getName().compareToIgnoreCase(rhs.getName());
                }
            });
        }
    }

    public int getCount() {
        if (this.favouriteCities == null) {
            return 0;
        }
        return this.favouriteCities.size();
    }

    public Object getItem(int position) {
        // Returns the boxed position, not the city; callers read favouriteCities by position.
        return Integer.valueOf(position);
    }

    public long getItemId(int position) {
        return (long) position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        Holder holder = new Holder();
        // A fresh row is inflated on every call. convertView is not reused, and the holder is not
        // stored in a tag.
        convertView = inflater.inflate(R.layout.row, null);
        holder.lblName = (TextView) convertView.findViewById(R.id.lblName);
        holder.imgFlag = (ImageView) convertView.findViewById(R.id.imageFlag);
        holder.btnFav = (CheckBox) convertView.findViewById(R.id.btnFav);
        String name = this.favouriteCities.get(position).getName();
        // The flag's country code is looked up from the city's address and then turned into a
        // drawable name, as in the other adapters.
        String countryOfRow = ApplicationController.getInstance().getCountryCodeByAddress(this.favouriteCities.get(position).getAddress());
        this.favouriteCities.get(position).getServerload();
        holder.lblName.setText(name);
        AutofitHelper.create(holder.lblName);
        holder.imgFlag.setImageResource(this.context.getResources().getIdentifier(countryOfRow.toLowerCase(Locale.ROOT), "drawable", this.context.getPackageName()));
        holder.btnFav.setFocusable(false);
        // Always ticked, since every row in this list is a favourite.
        holder.btnFav.setChecked(true);
        // At click time the listener reads the city at the captured position. After an untick,
        // setList rebuilds the list without that city, and notifyDataSetChanged redraws the
        // shorter list.
        holder.btnFav.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String address = CustomFavouriteListAdapter.this.favouriteCities.get(position).getAddress();
                if (((CheckBox) v).isChecked()) {
                    ApplicationController.getInstance().setLocationFavourite(address, true);
                } else {
                    ApplicationController.getInstance().setLocationFavourite(address, false);
                }
                CustomFavouriteListAdapter.this.setList();
                CustomFavouriteListAdapter.this.notifyDataSetChanged();
            }
        });
        return convertView;
    }
}
