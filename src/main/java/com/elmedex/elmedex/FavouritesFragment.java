/*
 * Hosts the favourites list, first shown sorted by name. Tapping a row saves that city's address
 * and finishes the activity, unless a connection is busy; then it shows a toast and stays open.
 * The two sort methods swap in a new adapter. They need onCreateView to have run first, so that
 * list exists.
 */
package com.elmedex.elmedex;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

public class FavouritesFragment extends Fragment {
    public CustomFavouriteListAdapter adapter;
    ListView list;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_favourites, container, false);
        this.adapter = new CustomFavouriteListAdapter(getActivity(), Boolean.valueOf(false));
        this.list = (ListView) v.findViewById(R.id.listView);
        this.list.setAdapter(this.adapter);
        this.list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Checked on every tap, so the address cannot change while connectionIsBusy is
                // set.
                if (ApplicationController.getInstance().connectionIsBusy) {
                    Toast.makeText(FavouritesFragment.this.getContext(), R.string.disconnect_first, Toast.LENGTH_SHORT).show();
                    return;
                }
                // Reads the city through this.adapter at tap time, so after a sort switch the
                // position matches the new order.
                ApplicationController.getInstance().setSavedAddress(FavouritesFragment.this.adapter.favouriteCities.get(position).getAddress());
                FavouritesFragment.this.getActivity().finish();
            }
        });
        return v;
    }

    public void setListSortedByLoad() {
        // Replaces the adapter instead of re-sorting the old one. The item click listener picks up
        // the new adapter because it reads the field on each tap.
        this.adapter = new CustomFavouriteListAdapter(getActivity(), Boolean.valueOf(true));
        this.list.setAdapter(this.adapter);
    }

    public void setListSortedByCountry() {
        this.adapter = new CustomFavouriteListAdapter(getActivity(), Boolean.valueOf(false));
        this.list.setAdapter(this.adapter);
    }
}
