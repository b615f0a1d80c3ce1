/*
 * Hosts the server list screen: a tabbed pager with an all-servers tab and, except on TV, a
 * favourites tab, plus a toolbar search view that swaps a SortedFragment into the servers_fragment
 * container. onCreate builds the fragment list once. Each onResume makes a new ViewPagerAdapter
 * over that same list, rebinds the tabs and selects the tab given in the EXTRA_SELECTED_TAB extra.
 * onCreateOptionsMenu wires the search view, whose listeners create searchFragment when it expands
 * and pop it off the back stack when it closes. dispatchKeyEvent moves D-pad focus between the
 * search view and the result list, keeping keyboardIsOpen and previousSelected as state across key
 * events.
 */
package com.elmedex.elmedex;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.Selection;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class ServersActivity extends AppCompatActivity{
    /**
     * Intent extra key holding the tab index to select on resume; a missing key reads as 0, the
     * all tab.
     */
    public static final String EXTRA_SELECTED_TAB = "com.elmedex.tab";
    private Toolbar toolbar;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    SearchView searchViewAndroidActionBar;
    MenuItem searchViewItem;
    /**
     * Created anew each time the search view expands; dispatchKeyEvent and the query listener
     * reach its list through this field, so they act on the latest search.
     */
    SortedFragment searchFragment;
    private ViewPagerAdapter adapter;
    /**
     * Pager pages in order: index 0 is allFragment, index 1 the favourites tab when not on TV. The
     * adapter keeps this same list, and its getItemPosition relies on these indexes.
     */
    private List<Fragment> data;
    private AllFragment allFragment;
    /**
     * Reference time for the 180 ms gate in dispatchKeyEvent.
     */
    long previousTime = 0;
    /**
     * Set when an up key at the top of the results forces the soft keyboard open, and cleared by
     * back and by other up events; while it is set, that up key does not reopen the keyboard.
     */
    boolean keyboardIsOpen = false;

    /**
     * Result row seen at the previous up-key event, or -1 until one is recorded. Two consecutive
     * up events at row 0 are needed before focus leaves the list.
     */
    int previousSelected = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Phones are locked to portrait; tablets and TV keep any orientation.
        if (!ApplicationController.getInstance().isDirectToTV()
                && !ApplicationController.getInstance().isTablet()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.activity_servers);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        allFragment = new AllFragment();
        data = new ArrayList<>();
        data.add(allFragment);
        // TV gets only the all tab, which is why onResume also hides the tab strip there.
        if (!ApplicationController.getInstance().isDirectToTV()) {
            data.add(new FavouritesFragment());
        }
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        tabLayout = (TabLayout) findViewById(R.id.tabs);
    }

    @Override
    protected void onResume() {
        // Every resume rebuilds the pager from the intent's tab index, so returning to the
        // activity reselects the tab it was opened with.
        Bundle bundle = getIntent().getExtras();
        int selectedTab = bundle.getInt(EXTRA_SELECTED_TAB);

        // A new adapter over the shared data list; the fragments themselves are created once in
        // onCreate and reused.
        adapter = new ViewPagerAdapter(getSupportFragmentManager(), data);
        viewPager.setAdapter(adapter);
        // The listener of an earlier resume goes; setupWithViewPager below adds the tabs' own again.
        viewPager.clearOnPageChangeListeners();
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            // notifyDataSetChanged makes the pager call getItemPosition for each page, and that is
            // where the adapter reloads the all and favourites lists, so this call is the refresh.
            @Override
            public void onPageSelected(int position) {
                //refresh fragments when the page changes
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        tabLayout.setupWithViewPager(viewPager);
        // getTabAt returns null for an index with no tab, e.g. 1 on TV where only one page exists,
        // and then the current tab stays selected.
        TabLayout.Tab tab = tabLayout.getTabAt(selectedTab);
        if (tab != null) {
            tab.select();
        }
        if (ApplicationController.getInstance().isDirectToTV()) {
            tabLayout.setVisibility(View.GONE);
        }
        super.onResume();
    }

    private void showInputMethod(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(view, 0);
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Events that arrive within 180 ms of previousTime get false without reaching the
        // superclass, so no view handles them.
        if (System.currentTimeMillis()-previousTime > 180) {
            // The search fragment is looked up by the tag it is added with in the search click
            // listener, through the fragment manager of the all tab.
            SortedFragment myFragment = (SortedFragment) data.get(0).getFragmentManager().findFragmentByTag("SORTED_FRAGMENT");
            if (myFragment != null && myFragment.isVisible()) {
                if (!myFragment.list.hasFocus()) {
                    switch (event.getKeyCode()) {
                        case KeyEvent.KEYCODE_DPAD_DOWN:
                            // Down moves focus into the results and selects the first row;
                            // setSelection is posted so it runs after the focus change has been
                            // processed.
                            myFragment.list.requestFocus();
                            myFragment.list.post(() -> myFragment.list.setSelection(0));
                            break;
                    }
                }
            }

            //SearchView key handling
            if (searchViewAndroidActionBar != null && !searchViewAndroidActionBar.isIconified()) {
                // Only reached while the search view is expanded. None of these cases consumes the
                // event; each one ends in the superclass dispatch.
                switch (event.getKeyCode()) {
                    case KeyEvent.KEYCODE_BACK:
                        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                        // Back hides the keyboard of whichever view has focus and records it as
                        // closed, so a later up key at the top of the list can open it again.
                        inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                        keyboardIsOpen = false;
                        break;
                    case KeyEvent.KEYCODE_DPAD_DOWN:
                        // The first check covers focus on the search view itself; the second,
                        // inside this expanded branch, moves focus in from anywhere other than the
                        // list.
                        if (searchViewAndroidActionBar.hasFocus() && !searchFragment.list.hasFocus()) {
                            searchFragment.list.requestFocus();
                            searchFragment.list.post(() -> searchFragment.list.setSelection(0));
                        }
                        if (!searchViewAndroidActionBar.isIconified() && !searchFragment.list.hasFocus()) {
                            searchFragment.list.requestFocus();
                            searchFragment.list.post(() -> searchFragment.list.setSelection(0));
                        }
                        break;
                    // Center behaves like down when the list lacks focus, taking the user into the
                    // results.
                    case KeyEvent.KEYCODE_DPAD_CENTER:
                        if (!searchViewAndroidActionBar.isIconified() && !searchFragment.list.hasFocus()) {
                            searchFragment.list.requestFocus();
                            searchFragment.list.post(() -> searchFragment.list.setSelection(0));
                        }
                        break;
                    case KeyEvent.KEYCODE_DPAD_UP:
                        // Key events are counted, not presses, and the position is read before the
                        // superclass moves the selection. E.g. starting from row 1: an event
                        // records 1; once the list is at row 0 the next event records 0; the next
                        // event, with row 0 selected and previousSelected 0, focuses the search
                        // view and forces the keyboard open.
                        if (searchFragment.list.getSelectedItemPosition() == 0 && previousSelected == 0) {
                            if (searchViewAndroidActionBar != null && !keyboardIsOpen) {
                                searchViewAndroidActionBar.requestFocus();
                                InputMethodManager inputMethodManager1 = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                                // SHOW_FORCED keeps the keyboard up until it is closed explicitly,
                                // which the back case does.
                                inputMethodManager1.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
                                keyboardIsOpen = true;
                            } else {
                                keyboardIsOpen = false;
                                previousSelected = searchFragment.list.getSelectedItemPosition();
                            }
                        } else {
                            keyboardIsOpen = false;
                            previousSelected = searchFragment.list.getSelectedItemPosition();
                        }
                        break;
                }
                return super.dispatchKeyEvent(event);
            }
            return super.dispatchKeyEvent(event);
        }
        return false;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Back while the search view is expanded collapses it and clears its focus instead of
        // passing the key to the superclass; returning false leaves the event unconsumed.
        if (keyCode == KeyEvent.KEYCODE_BACK && !searchViewAndroidActionBar.isIconified()) {
            searchViewAndroidActionBar.setIconified(true);
            searchViewAndroidActionBar.clearFocus();
            return false;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);

        searchViewItem = menu.findItem(R.id.action_search);
        // The action view of the search menu item. dispatchKeyEvent skips all search handling
        // until this field is set.
        searchViewAndroidActionBar = (SearchView) MenuItemCompat.getActionView(searchViewItem);
        // Using the full screen width in pixels as the maximum lets the expanded search field grow
        // across the toolbar.
        int widthPixels = Resources.getSystem().getDisplayMetrics().widthPixels;
        searchViewAndroidActionBar.setMaxWidth(widthPixels);
        searchViewAndroidActionBar.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String query) {

                // Submitting moves focus from the text field to the results, so the D-pad
                // continues in the list.
                searchViewAndroidActionBar.clearFocus();
                searchFragment.list.requestFocus();
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Each keystroke rebuilds the result adapter with the new text; returning false
                // lets the search view carry out its default action as well.
                searchFragment.filter(newText);
                return false;
            }
        });
        //change magnifying glass search icon
        ImageView searchIcon = (ImageView)searchViewAndroidActionBar.findViewById(R.id.search_mag_icon);
        searchIcon.setImageResource(R.drawable.search_icon);

        //change control panel look-n-feel
        final AppCompatImageView button = (AppCompatImageView) searchViewAndroidActionBar.findViewById(R.id.search_button);
        // While the collapsed search button is focused, it gets the circle background and the all
        // tab's list selector is hidden, so only one item looks selected; losing focus reverses
        // both.
        button.setOnFocusChangeListener( (v, hasFocus) -> {
            if (hasFocus) {
                button.setBackground(getResources().getDrawable(R.drawable.circle_shape));
                allFragment.clearListSelection();
            } else {
                button.setBackground(null);
                allFragment.restoreListSelection();
            }
        });

        final EditText searchInput = (EditText) searchViewAndroidActionBar.findViewById(R.id.search_src_text);
        // Keeps the keyboard from switching to its full-screen extract editor, so the search field
        // and the results stay visible.
        searchInput.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        // change cursor color
        try {
            // Reflection sets TextView's private cursor drawable field; if the field is absent or
            // inaccessible, the default cursor stays.
            Field field = TextView.class.getDeclaredField("mCursorDrawableRes");
            field.setAccessible(true);
            field.set(searchInput, R.drawable.cursor);
        } catch (NoSuchFieldException | IllegalAccessException ignored) {
        }

        //here we move cursor to the end of the text
        searchInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    // Gaining focus places the caret after the last character, so typing appends
                    // to the current query.
                    int position = searchInput.length();
                    Editable etext = searchInput.getText();
                    Selection.setSelection(etext, position);
                }
                // The search fragment exists only after the search view has expanded; while the
                // text field has focus, its list selector is hidden.
                if (searchFragment != null) {
                    if (hasFocus) {
                        searchFragment.clearListSelection();
                    } else {
                        searchFragment.restoreListSelection();
                    }
                }
            }
        });

        //change underline color for search text
        searchViewAndroidActionBar.findViewById(R.id.search_plate).setBackgroundColor(getResources().getColor(R.color.textColorPrimary));

        //for TV we need to disable default clean button
        if (ApplicationController.getInstance().isDirectToTV()) {
            try {
                // The close button is found by reflection on SearchView's private field, then
                // disabled and drawn transparent, so on TV the query cannot be cleared with it;
                // any failure is only logged.
                Field searchField = SearchView.class.getDeclaredField("mCloseButton");
                searchField.setAccessible(true);
                ImageView mSearchCloseButton = (ImageView) searchField.get(searchViewAndroidActionBar);
                if(mSearchCloseButton != null) {
                    mSearchCloseButton.setEnabled(false);
                    mSearchCloseButton.setImageDrawable(new ColorDrawable(Color.TRANSPARENT));
                }
            } catch (Exception e) {
                Log.e("", "Error finding close button", e);
            }
        }

        final TextView tvCaption = (TextView) findViewById(R.id.tvCaption);
        //method below is need to show keyboard in case it is closed
        searchViewAndroidActionBar.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                // Any key reaching the search view asks for the soft keyboard on its focused
                // child; returning false lets the key continue to normal handling.
                showInputMethod(view.findFocus());

                return false;
            }
        });
        searchViewAndroidActionBar.setOnSearchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Expanding search hides the caption and tabs and puts a fresh result fragment
                // over the servers container.
                tvCaption.setVisibility(View.GONE);
                tabLayout.setVisibility(View.GONE);

                searchFragment = new SortedFragment();
                // byLoad and allCities are set true and searchString is empty rather than null, so
                // SortedFragment uses its search layout: top padding and no initial list focus.
                searchFragment.byLoad = searchFragment.allCities = true;

                searchFragment.searchString = "";
                FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
                // The back stack entry lets onClose remove the results with popBackStackImmediate;
                // the tag is the one dispatchKeyEvent looks up.
                trans.addToBackStack(null);
                trans.replace(R.id.servers_fragment, searchFragment, "SORTED_FRAGMENT");
                trans.commit();

                Log.d("SearchFragment", searchViewAndroidActionBar.getY() + ", " + searchViewAndroidActionBar.getHeight());
            }
        });

        searchViewAndroidActionBar.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                tvCaption.setVisibility(View.VISIBLE);
                // Tabs come back only off TV, matching onResume, which hides them on TV.
                if (!ApplicationController.getInstance().isDirectToTV()) {
                    tabLayout.setVisibility(View.VISIBLE);
                }
                // Removes the search results added on expand, uncovering the pager beneath; the
                // count check skips the pop when the back stack is empty.
                if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                    getSupportFragmentManager().popBackStackImmediate();
                }
                // Returning false keeps SearchView's own close behaviour of clearing and
                // collapsing the field.
                return false;
            }
        });
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Pager adapter over the activity's shared fragment list; getItemPosition doubles as the
     * refresh hook for both tabs.
     */
    class ViewPagerAdapter extends FragmentPagerAdapter {
        private final List<String> mFragmentTitleList = new ArrayList<>();
        private List<Fragment> mFragmentList;

        public ViewPagerAdapter(FragmentManager manager, List<Fragment> data) {
            super(manager);
            // The list is kept by reference, so addFragment also grows the activity's data list.
            mFragmentList = data;
        }

        @Override
        public Fragment getItem(int position) {
            if (position == 0) {
                return mFragmentList.get(0);
            } else if (position == 1) {
                return mFragmentList.get(1);
            }

            return mFragmentList.get(position);
        }

        @Override
        public int getItemPosition(Object object) {
            // Called by the pager for each page after notifyDataSetChanged. Index 0 must be an
            // AllFragment and index 1 a FavouritesFragment, or the casts fail; their adapters
            // reload and redraw. Returning the index keeps a page where it is, while an object not
            // in the list returns POSITION_NONE and is removed.
            int index = mFragmentList.indexOf(object);
            if (index == 0) {
                // deal with tab "ALL"
                AllFragment frag = (AllFragment) object;
                frag.expandableListAdapter.setList();
                frag.expandableListAdapter.notifyDataSetChanged();
                frag.showAllList();
            } else if (index == 1) {
                // deal with tab "FAVOURITES"
                FavouritesFragment frag = (FavouritesFragment) object;
                frag.adapter.setList();
                frag.adapter.notifyDataSetChanged();
            }

            if (index >= 0)
                return index;
            else
                return POSITION_NONE;
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        public void addFragment(Fragment fragment, String title) {
            // Titles are kept in a separate list indexed like the fragments, so both must be added
            // together here.
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Positions 0 and 1 use fixed titles; later positions read mFragmentTitleList, which
            // only addFragment fills.
            if (position == 0) {
                return "All";
            } else if (position == 1) {
                return "Favourites";
            }
            return mFragmentTitleList.get(position);
        }
    }
}
