/*
 * Adapts ApplicationController's server list into an expandable list. Each group is a country row
 * with a flag, a title and an up or down arrow, and each child is a city name with a favourite
 * checkbox. Ticking or unticking a checkbox saves the favourite by address, rereads the list
 * through setList and redraws. Group drawing with a null or empty list hands control to reloadApp,
 * which restarts SplashActivity. Both row kinds cache their child views in a holder stored as the
 * view tag, so recycled views skip findViewById.
 */
package com.elmedex.elmedex;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.elmedex.elmedex.Servers.City;
import com.elmedex.elmedex.Servers.Server;

import io.sentry.core.Sentry;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import me.grantland.widget.AutofitHelper;

public class CustomExpandableListAdapter extends AnimatedExpandableListView.AnimatedExpandableListAdapter {
    private Context context;
    /**
     * Holds the same list object as ApplicationController's servers field, not a copy, so changes
     * made to that list show here without calling setList.
     */
    private List<Server> expandableCountries;

    public CustomExpandableListAdapter(Context context) {
        this.context = context;
        this.setList();
    }

    /**
     * Rereads the shared reference. It runs from the constructor and after each favourite toggle,
     * so the adapter follows a list that ApplicationController has replaced.
     */
    public void setList() {
        this.expandableCountries = ApplicationController.getInstance().servers;
    }

    /**
     * Runs when there are no groups to draw. It records a Sentry breadcrumb, shows a long toast
     * and starts SplashActivity; FLAG_ACTIVITY_CLEAR_TOP clears activities above it if it is
     * already in the task.
     */
    private void reloadApp() {
        Sentry.addBreadcrumb("this.expandableCountries == null || this.expandableCountries.size() == 0");
        Toast.makeText(this.context.getApplicationContext(), Error.ERROR_SOMETHING_WENT_WRONG.getDescription(), Toast.LENGTH_LONG).show();
        Intent intent = new Intent(this.context, SplashActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        this.context.startActivity(intent);
    }

    @Override
    public Object getChild(int listPosition, int expandedListPosition) {
        // Rebuilds every city name on each call, then picks index expandedListPosition. An index
        // past the last city throws IndexOutOfBoundsException.
        ArrayList<Object> childList = new ArrayList();
        Iterator it = this.expandableCountries.get(listPosition).getCities().iterator();
        while (it.hasNext()) {
            childList.add(((City) it.next()).getName());
        }
        return childList.get(expandedListPosition);
    }

    @Override
    public View getRealChildView(final int listPosition, final int expandedListPosition, boolean isLastChild, View view, ViewGroup viewGroup) {
        // The text comes from getChild, and the City is fetched again directly so its favourite
        // flag can be read below.
        String expandedListTextCity = (String) getChild(listPosition, expandedListPosition);
        Server country = this.expandableCountries.get(listPosition);
        City city = this.expandableCountries.get(listPosition).getCities().get(expandedListPosition);
        FavViewHolder favViewHolder;
        // Only a newly inflated view gets a new FavViewHolder. A recycled view reuses its tag,
        // which assumes every recycled child view was inflated from list_item.
        if (view == null) {
            view = ((LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.list_item, null);
            favViewHolder = new FavViewHolder();
            favViewHolder.tvName = (TextView) view.findViewById(R.id.lblName);
            favViewHolder.ivFav = (CheckBox) view.findViewById(R.id.btnFav);
            view.setTag(favViewHolder);
        } else {
            favViewHolder = (FavViewHolder) view.getTag();
        }
        view.setClickable(false);
        favViewHolder.tvName.setText(expandedListTextCity);
        AutofitHelper.create(favViewHolder.tvName);
        city.getServerload();
        // Only ever hidden here, never made visible again; the checked state and listener are
        // still set below.
        if (ApplicationController.getInstance().isDirectToTV()) {
            favViewHolder.ivFav.setVisibility(View.INVISIBLE);
        }
        // Not focusable, so the checkbox does not take focus away from the list row.
        favViewHolder.ivFav.setFocusable(false);
        if (city.isFavourite()) {
            favViewHolder.ivFav.setChecked(true);
        } else {
            favViewHolder.ivFav.setChecked(false);
        }
        // A new listener replaces the one a recycled view held. At click time it looks the city up
        // again from the captured positions, saves the checked state by address, then reloads and
        // redraws.
        favViewHolder.ivFav.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String address = CustomExpandableListAdapter.this.expandableCountries.get(listPosition).getCities().get(expandedListPosition).getAddress();
                if (((CheckBox) v).isChecked()) {
                    ApplicationController.getInstance().setLocationFavourite(address, true);
                } else {
                    ApplicationController.getInstance().setLocationFavourite(address, false);
                }
                CustomExpandableListAdapter.this.setList();
                CustomExpandableListAdapter.this.notifyDataSetChanged();
            }
        });
        return view;
    }

    @Override
    public int getRealChildrenCount(int listPosition) {
        return this.expandableCountries.get(listPosition).getCities().size();
    }

    @Override
    public Object getGroup(int listPosition) {
        if (listPosition < this.expandableCountries.size()) {
            return this.expandableCountries.get(listPosition).getCountry();
        } else {
            return null;
        }
    }

    @Override
    public int getGroupCount() {
        return this.expandableCountries.size();
    }

    @Override
    public View getGroupView(int listPosition, boolean isExpanded, View view, ViewGroup viewGroup) {
        // A null or empty list means server data is missing. reloadApp runs, and the view passed
        // in, possibly null, is returned unchanged.
        if (this.expandableCountries == null || this.expandableCountries.size() == 0) {
            reloadApp();
        } else {
            ViewHolder listTitleViewHolder;
            String listTitle = (String) getGroup(listPosition);
            if (view == null) {
                view = ((LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.list_group, null);
                listTitleViewHolder = new ViewHolder();
                listTitleViewHolder.ivFlag = (ImageView) view.findViewById(R.id.imageFlag);
                listTitleViewHolder.tvName = (TextView) view.findViewById(R.id.listTitle);
                listTitleViewHolder.ivArrow = (ImageView) view.findViewById(R.id.imageArrow);
                view.setTag(listTitleViewHolder);
            } else {
                listTitleViewHolder = (ViewHolder) view.getTag();
            }
            view.setClickable(false);
            String code = this.expandableCountries.get(listPosition).getCountryCode();
            // A missing code falls back to US. The code is lowercased with Locale.ROOT to name a
            // drawable, so "DE" looks up drawable de; getIdentifier returns 0 when no such
            // drawable exists.
            if (code == null) {
                code = "US";
            }
            listTitleViewHolder.ivFlag.setImageResource(this.context.getResources().getIdentifier(code.toLowerCase(Locale.ROOT), "drawable", this.context.getPackageName()));
            listTitleViewHolder.tvName.setText(listTitle);
            if (isExpanded) {
                listTitleViewHolder.ivArrow.setImageResource(R.drawable.arrow_up);
            } else {
                listTitleViewHolder.ivArrow.setImageResource(R.drawable.arrow_down);
            }
        }
        return view;
    }

    @Override
    public long getChildId(int listPosition, int expandedListPosition) {
        // Ids are plain positions and hasStableIds returns false, so an id does not follow a city
        // when the list reorders.
        return (long) expandedListPosition;
    }

    @Override
    public long getGroupId(int listPosition) {
        return (long) listPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int listPosition, int expandedListPosition) {
        return true;
    }

    /**
     * Caches the group row's flag, title and arrow views in the view tag, so findViewById runs
     * once per inflated group view.
     */
    static class ViewHolder {
        ImageView ivArrow;
        ImageView ivFlag;
        TextView tvName;

        ViewHolder() {
        }
    }

    static class FavViewHolder {
        CheckBox ivFav;
        TextView tvName;

        FavViewHolder() {
        }
    }
}
