/*
 * Shows the city list as animated expandable groups where opening one group collapses the one
 * opened before. A child click turns the city name into an address through ApplicationController.
 * If a connection is busy, a confirmation dialog appears, and confirming sets reconnectNeeded,
 * saves the address and opens ConnectActivity; otherwise the address is saved and the host
 * activity finishes. Public helpers swap the container R.id.all_fragment between this list and a
 * SortedFragment tagged "SORTED_FRAGMENT", and toggle the selector's alpha.
 */
package com.elmedex.elmedex;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

/**
 * A simple {@link Fragment} subclass.
 */
public class AllFragment extends Fragment {

    /**
     * Holds the group last clicked, or -1 before any click; the click handler uses it to collapse
     * the previously opened group.
     */
    int expandedSectionPosition = -1;
    CustomExpandableListAdapter expandableListAdapter;
    AnimatedExpandableListView expandableListView;

    public AllFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_all, container, false);

        expandableListView = (AnimatedExpandableListView) v.findViewById(R.id.expandableListView);

        // When isDirectToTV is false, the selector is made fully transparent so no highlight is
        // drawn.
        if (!ApplicationController.getInstance().isDirectToTV()) {
            expandableListView.getSelector().setAlpha(0);
        }

        expandableListAdapter = new CustomExpandableListAdapter(getActivity());
        expandableListView.setAdapter(expandableListAdapter);

        expandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

            @Override
            public boolean onGroupClick(ExpandableListView parent, View v,
                                        int groupPosition, long id) {
                // Example: the recorded group is 1 and group 3 is clicked, so group 1 collapses
                // with animation and 3 is recorded; clicking 3 again keeps 3 recorded and the
                // toggle below collapses it.
                if (expandedSectionPosition == -1 || expandedSectionPosition == groupPosition) {
                    expandedSectionPosition = groupPosition;
                } else {
                    expandableListView.collapseGroupWithAnimation(expandedSectionPosition);
                    expandedSectionPosition = groupPosition;
                }

                if (expandableListView.isGroupExpanded(groupPosition)) {
                    expandableListView.collapseGroupWithAnimation(groupPosition);
                }
                else {
                    expandableListView.expandGroupWithAnimation(groupPosition);
                }

                // Reapplied after every click so the selector stays transparent outside
                // direct-to-TV mode.
                if (!ApplicationController.getInstance().isDirectToTV()) {
                    expandableListView.getSelector().setAlpha(0);
                }
                // Returning true consumes the click, so the list's default expand/collapse does
                // not run on top of the animated toggle.
                return true;
            }
        });

        expandableListView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {

            @Override
            public void onGroupCollapse(int groupPosition) {
            }
        });

        expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
                                        int childPosition, long id) {

                // The child's toString value is the city name used as the lookup key for the
                // address.
                String selected = expandableListAdapter.getChild(groupPosition, childPosition).toString();

                final String address = ApplicationController.getInstance().getAddressByCityName(selected);
                if (ApplicationController.getInstance().connectionIsBusy) {

                    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                // Only the positive button acts; Cancel matches no case, so the
                                // dialog just closes and nothing is saved.
                                case DialogInterface.BUTTON_POSITIVE:
                                    // reconnectNeeded is set before the address is saved and
                                    // ConnectActivity is started.
                                    ApplicationController.getInstance().reconnectNeeded = true;
                                    ApplicationController.getInstance().setSavedAddress(address);

                                    Intent intent = new Intent(getActivity(), ConnectActivity.class);
                                    startActivity(intent);
                                    break;
                            }
                        }
                    };

                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

                    builder
                            .setMessage(getString(R.string.location_change_message))
                            .setTitle("Routeway")
                            .setPositiveButton("Connect", dialogClickListener)
                            .setNegativeButton("Cancel", dialogClickListener)
                            .show();

                } else {
                    // With no busy connection, the address is saved and the host activity
                    // finishes, leaving this picker.
                    ApplicationController.getInstance().setSavedAddress(address);
                    getActivity().finish();
                }
                return false;
            }
        });

        return v;
    }

    /**
     * Converts dips to pixels and rounds to the nearest integer for positive input; for example,
     * at density 2.0, 16 becomes 32.5 and truncates to 32.
     */
    public int GetPixelFromDips(float pixels) {
        final float scale = getResources().getDisplayMetrics().density;
        return (int) (pixels * scale + 0.5f);
    }

    /**
     * Needs onCreateView to have run, because expandableListView is assigned there; alpha 0 hides
     * the selector.
     */
    public void clearListSelection() {
            expandableListView.getSelector().setAlpha(0);
    }

    /**
     * Alpha 255 makes the selector fully opaque again.
     */
    public void restoreListSelection() {
            expandableListView.getSelector().setAlpha(255);
    }


    public void showAllList() {
        // Replaces the container only when the tagged sorted fragment exists and is visible;
        // otherwise the full list is already shown and nothing happens.
        SortedFragment fragment = (SortedFragment)getFragmentManager().findFragmentByTag("SORTED_FRAGMENT");

        if (fragment!=null && fragment.isVisible()) {
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            // A fresh AllFragment is placed in the container, not this instance.
            Fragment all = new AllFragment();
            transaction.replace(R.id.all_fragment, all);
            transaction.commit();
        }
    }

    /**
     * Sets byLoad to false and allCities to true before the transaction; the tag lets showAllList
     * find this fragment later.
     */
    public void showSortedByCountryList() {
        SortedFragment sortedFragment = new SortedFragment();
        sortedFragment.byLoad = false;
        sortedFragment.allCities = true;
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.replace(R.id.all_fragment, sortedFragment, "SORTED_FRAGMENT");
        transaction.commit();
    }

    /**
     * Same as the country view but with byLoad set to true.
     */
    public void showSortedByLoadList() {
        SortedFragment sortedFragment = new SortedFragment();
        sortedFragment.byLoad = true;
        sortedFragment.allCities = true;
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.replace(R.id.all_fragment, sortedFragment, "SORTED_FRAGMENT");
        transaction.commit();
    }
}
