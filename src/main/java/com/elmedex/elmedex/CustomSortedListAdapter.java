/*
 * Builds one sorted, optionally filtered city list and shows each city as a row with a flag, a
 * name and a favourite checkbox. setList takes either the shared allCities list or a new list of
 * favourites and sorts it by load or by name. Then, if searchString is set, it keeps only names
 * that contain the search text, ignoring case. When allCities is true, the shared list is sorted
 * in place, even when the search filter then copies it. Each favourite toggle reruns all of
 * setList and redraws.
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

public class CustomSortedListAdapter extends BaseAdapter {
    /**
     * True lists every city; false lists only favourites.
     */
    Boolean allCities;
    Context context;
    /**
     * True sorts by ascending server load; false sorts by name, ignoring case.
     */
    Boolean byLoad;
    private static LayoutInflater inflater;
    /**
     * Null means no name filtering.
     */
    String searchString;
    List<City> sortedCities;

    public class Holder {
        CheckBox btnFav;
        ImageView imgFlag;
        TextView lblName;
    }

    public CustomSortedListAdapter(Context c, Boolean byLoad, Boolean allCities, String searchString) {
        this.context = c;
        this.byLoad = byLoad;
        this.allCities = allCities;
        this.searchString = searchString;
        setList();
        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Sorting happens before filtering, and the filter keeps the sorted order because it copies
     * cities in iteration order.
     */
    private void setList() {
        this.sortedCities = new ArrayList();
        if (this.allCities.booleanValue()) {
            this.sortedCities = ApplicationController.getInstance().allCities;
        } else {
            List<City> favouriteCities = new ArrayList();
            Iterator it = ApplicationController.getInstance().allCities.iterator();
            while (it.hasNext()) {
                City city = (City) it.next();
                if (city.isFavourite()) {
                    favouriteCities.add(city);
                }
            }
            this.sortedCities = favouriteCities;
        }
        if (this.byLoad.booleanValue()) {
            Collections.sort(this.sortedCities, new Comparator<City>() {
                public int compare(City lhs, City rhs) {
                    return Double.compare(lhs.getServerload(), rhs.getServerload());
                }
            });
        } else {
            Collections.sort(this.sortedCities, new Comparator<City>() {
                public int compare(City lhs, City rhs) {
                    return lhs.getName().compareToIgnoreCase(rhs.getName());
                }
            });
        }
        if (this.searchString != null) {
            List<City> newSortedCities = new ArrayList();
            Iterator it = this.sortedCities.iterator();
            while (it.hasNext()) {
                City city = (City) it.next();
                String cityName = city.getName();
                // Both sides are lowercased with the default locale, so a search for "par" matches
                // a city named "Paris".
                if (cityName.toLowerCase().contains(this.searchString.toLowerCase())) {
                    newSortedCities.add(city);
                }
            }
            this.sortedCities = newSortedCities;
        }
    }

    public int getCount() {
        if (this.sortedCities == null) {
            return 0;
        }
        return this.sortedCities.size();
    }

    public Object getItem(int position) {
        // Returns the boxed position, not the city.
        return Integer.valueOf(position);
    }

    public long getItemId(int position) {
        return (long) position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        Holder holder = new Holder();
        // A fresh row is inflated on every call; convertView is not reused.
        convertView = inflater.inflate(R.layout.row, null);
        holder.lblName = (TextView) convertView.findViewById(R.id.lblName);
        holder.imgFlag = (ImageView) convertView.findViewById(R.id.imageFlag);
        holder.btnFav = (CheckBox) convertView.findViewById(R.id.btnFav);
        String name = this.sortedCities.get(position).getName();
        // The country code is looked up from the address and lowercased with Locale.ROOT to name
        // the flag drawable; getIdentifier returns 0 when none matches.
        String countryOfRow = ApplicationController.getInstance().getCountryCodeByAddress(this.sortedCities.get(position).getAddress());
        this.sortedCities.get(position).getServerload();
        holder.lblName.setText(name);
        AutofitHelper.create(holder.lblName);
        holder.imgFlag.setImageResource(this.context.getResources().getIdentifier(countryOfRow.toLowerCase(Locale.ROOT), "drawable", this.context.getPackageName()));
        // Hides the checkbox in direct-to-TV mode; its checked state is still set below.
        if (ApplicationController.getInstance().isDirectToTV()) {
            holder.btnFav.setVisibility(View.INVISIBLE);
        }
        holder.btnFav.setFocusable(false);
        if (this.sortedCities.get(position).isFavourite()) {
            holder.btnFav.setChecked(true);
        } else {
            holder.btnFav.setChecked(false);
        }
        // The captured position indexes whatever list exists at click time. In favourites-only
        // mode, unticking rebuilds the list without that city before the redraw.
        holder.btnFav.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String address = CustomSortedListAdapter.this.sortedCities.get(position).getAddress();
                if (((CheckBox) v).isChecked()) {
                    ApplicationController.getInstance().setLocationFavourite(address, true);
                } else {
                    ApplicationController.getInstance().setLocationFavourite(address, false);
                }
                CustomSortedListAdapter.this.setList();
                CustomSortedListAdapter.this.notifyDataSetChanged();
            }
        });
        return convertView;
    }
}
