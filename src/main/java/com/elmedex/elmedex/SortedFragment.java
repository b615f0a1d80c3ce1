/*
 * Shows servers from a CustomSortedListAdapter built with byLoad, allCities and searchString,
 * which callers set before the view is created. A non-null searchString marks search mode: the
 * layout gets 170 px of top padding and the list takes no initial focus. Tapping a row saves that
 * entry's address through ApplicationController and finishes the activity, unless a connection is
 * marked busy. filter swaps in a new adapter for a search string, and the selection methods hide
 * or show the list's selector through its alpha.
 */
package com.elmedex.elmedex;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

public class SortedFragment extends Fragment {
    public Boolean byLoad = false;
    public Boolean allCities = true;
    public String searchString = null;
    public CustomSortedListAdapter adapter;
    ListView list;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_sorted, container, false);

        if (searchString != null) {
            LinearLayout sortedFragmentLayout = (LinearLayout)view.findViewById(R.id.sorted_fragment_layout);
            sortedFragmentLayout.setPadding(0, 170, 0, 0);
        }

        // The fields are read only here, so changing them later needs filter to take effect.
        adapter = new CustomSortedListAdapter(getActivity(), byLoad, allCities, searchString);

        list = (ListView) view.findViewById(R.id.listView);
        list.setAdapter(adapter);

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int item, long l) {
                // check whether its free to connect to
                if (ApplicationController.getInstance().connectionIsBusy)
                    Toast.makeText(getContext(), R.string.disconnect_first, Toast.LENGTH_SHORT).show();
                else {
                    // The clicked position indexes adapter.sortedCities, so the adapter's rows
                    // must follow that list's order.
                    String address = adapter.sortedCities.get(item).getAddress();
                    ApplicationController.getInstance().setSavedAddress(address);
                    getActivity().finish();
                }
            }
        });

        if (searchString == null) {
            list.requestFocus();
        }
        // The selector starts hidden until restoreListSelection is called.
        clearListSelection();

        return view;
    }

    public void clearListSelection() {
        list.getSelector().setAlpha(0);
    }

    public void restoreListSelection() {
        list.getSelector().setAlpha(255);
    }

    public void filter (String filterString){
        // Needs list from onCreateView; the new adapter keeps byLoad and allCities and uses
        // filterString as the search.
        this.adapter = new CustomSortedListAdapter(getActivity(), byLoad, allCities, filterString);
        list.setAdapter(adapter);
    }
}
