/*
 * Shows ApplicationController's recommended cities as rows with a flag, a name and a favourite
 * checkbox, ordered by server load or by name. Unlike the favourites adapter, it keeps the shared
 * list itself rather than a filtered copy. So sorting in setList reorders that shared list for
 * every other reader of it. Toggling a box saves the favourite by address, sorts again and
 * redraws. Rows stay in place, since this list is never filtered.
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
import java.util.List;
import java.util.Locale;

import me.grantland.widget.AutofitHelper;

public class CustomRecommendedListAdapter extends BaseAdapter {
    Context context;
    List<City> recommendedCities;
    /**
     * True sorts by ascending server load; false sorts by name, ignoring case.
     */
    Boolean byLoad = Boolean.valueOf(false);
    private static LayoutInflater inflater;

    public class Holder {
        CheckBox btnFav;
        ImageView imgFlag;
        TextView lblName;
    }

    public CustomRecommendedListAdapter(Context c, Boolean byLoad) {
        this.context = c;
        this.byLoad = byLoad;
        setList();
        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setList() {
        // The new ArrayList is replaced at once by the shared recommendedCities reference, and
        // that shared list is what gets sorted.
        this.recommendedCities = new ArrayList();
        this.recommendedCities = ApplicationController.getInstance().recommendedCities;
        // Collections.sort is stable, so cities with equal load or equal names keep their current
        // relative order.
        if (this.byLoad.booleanValue()) {
            Collections.sort(this.recommendedCities, new Comparator<City>() {
                public int compare(City lhs, City rhs) {
                    return Double.compare(lhs.getServerload(), rhs.getServerload());
                }
            });
        } else {
            Collections.sort(this.recommendedCities, new Comparator<City>() {
                public int compare(City lhs, City rhs) {
                    return lhs.getName().compareToIgnoreCase(rhs.getName());
                }
            });
        }
    }

    public int getCount() {
        // Guards against a null list by reporting zero rows.
        if (this.recommendedCities == null) {
            return 0;
        }
        return this.recommendedCities.size();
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
        String name = this.recommendedCities.get(position).getName();
        // The country code comes from the city's address. Lowercased with Locale.ROOT, it names
        // the flag drawable, and getIdentifier returns 0 when none matches.
        String countryOfRow = ApplicationController.getInstance().getCountryCodeByAddress(this.recommendedCities.get(position).getAddress());
        this.recommendedCities.get(position).getServerload();
        holder.lblName.setText(name);
        AutofitHelper.create(holder.lblName);
        holder.imgFlag.setImageResource(this.context.getResources().getIdentifier(countryOfRow.toLowerCase(Locale.ROOT), "drawable", this.context.getPackageName()));
        // Hides the checkbox in direct-to-TV mode; its checked state is still set below.
        if (ApplicationController.getInstance().isDirectToTV()) {
            holder.btnFav.setVisibility(View.INVISIBLE);
        }
        if (ApplicationController.getInstance().isDirectToTV()) {
            holder.btnFav.setVisibility(View.INVISIBLE);
        }
        holder.btnFav.setFocusable(false);
        // The checked state mirrors the city's own favourite flag, since a recommended city may or
        // may not be a favourite.
        if (this.recommendedCities.get(position).isFavourite()) {
            holder.btnFav.setChecked(true);
        } else {
            holder.btnFav.setChecked(false);
        }
        // At click time the listener reads the city at the captured position. It saves the new
        // state by address, then re-sorts and redraws.
        holder.btnFav.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String address = CustomRecommendedListAdapter.this.recommendedCities.get(position).getAddress();
                if (((CheckBox) v).isChecked()) {
                    ApplicationController.getInstance().setLocationFavourite(address, true);
                } else {
                    ApplicationController.getInstance().setLocationFavourite(address, false);
                }
                CustomRecommendedListAdapter.this.setList();
                CustomRecommendedListAdapter.this.notifyDataSetChanged();
            }
        });
        return convertView;
    }
}
