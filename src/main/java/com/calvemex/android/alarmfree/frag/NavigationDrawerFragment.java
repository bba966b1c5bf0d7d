package com.calvemex.android.alarmfree.frag;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;

import com.calvemex.android.alarmfree.R;

/**
 * 네비게이션 드로우어 프레그먼트
 * Lists the sections of R.array.navigation_items; the activity that holds it switches sections
 * through NavigationDrawerCallbacks.
 */
public class NavigationDrawerFragment extends Fragment {

    /**
     * Implemented by the activity that holds the drawer.
     */
    public interface NavigationDrawerCallbacks {
        void onNavigationDrawerItemSelected(int position);
    }

    private static final String stateSelectedPosition = "selected_navigation_drawer_position";

    private NavigationDrawerCallbacks callbacks;
    private ActionBarDrawerToggle drawerToggle;
    private DrawerLayout drawerLayout;
    private ListView drawerListView;
    private View fragmentContainerView;

    private int currentSelectedPosition = 0;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement NavigationDrawerCallbacks, or this cast throws
        // ClassCastException on attach.
        callbacks = (NavigationDrawerCallbacks) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            // Keeps the section shown before recreation, so setUp reopens it rather than the first
            // item.
            currentSelectedPosition = savedInstanceState.getInt(stateSelectedPosition);
        }

        // The home button reaches the toggle through this fragment's onOptionsItemSelected.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout's root is the ListView itself, which is returned as the fragment's whole
        // view.
        drawerListView = (ListView) inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
        drawerListView.setAdapter(new ArrayAdapter<String>(getActivity(),
                android.R.layout.simple_list_item_activated_1,
                getResources().getStringArray(R.array.navigation_items)));
        drawerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectItem(position);
            }
        });
        // Marks the restored or default item each time the view is made.
        drawerListView.setItemChecked(currentSelectedPosition, true);
        return drawerListView;
    }

    /**
     * Wires the drawer and its toggle in the action bar, then opens the current section (the alarm
     * list at start). Call after the activity's setContentView.
     */
    public void setUp(int fragmentId, DrawerLayout drawerLayout) {
        // closeDrawer is given this view, so fragmentId must name the view placed as the drawer.
        fragmentContainerView = getActivity().findViewById(fragmentId);
        this.drawerLayout = drawerLayout;

        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        // getSupportActionBar returns null when the activity has no action bar, so the host's
        // theme must supply one.
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);

        drawerToggle = new ActionBarDrawerToggle(getActivity(), drawerLayout,
                R.string.navigation_drawer_open, R.string.navigation_drawer_close);

        // The toggle's indicator follows the drawer state only once the layout has been restored.
        drawerLayout.post(new Runnable() {
            @Override
            public void run() {
                drawerToggle.syncState();
            }
        });
        // Forwarding drawer events keeps the indicator in step as the drawer opens and closes.
        drawerLayout.addDrawerListener(drawerToggle);

        // Shows the current section through the callbacks only after the drawer and toggle are
        // wired.
        selectItem(currentSelectedPosition);
    }

    /**
     * Marks the item, closes the drawer and tells the activity to show that section.
     */
    public void selectItem(int position) {
        // Stored first, so onSaveInstanceState keeps it even when the view, drawer or callbacks
        // are missing.
        currentSelectedPosition = position;

        // selectItem can run before onCreateView, before setUp or after onDetach; each step is
        // skipped while its object is null.
        if (drawerListView != null) {
            drawerListView.setItemChecked(position, true);
        }

        if (drawerLayout != null) {
            drawerLayout.closeDrawer(fragmentContainerView);
        }

        if (callbacks != null) {
            callbacks.onNavigationDrawerItemSelected(position);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropped so that a later selection does not reach the detached activity.
        callbacks = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(stateSelectedPosition, currentSelectedPosition);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle opens or closes the drawer when the home button is pressed.
        if (drawerToggle != null && drawerToggle.onOptionsItemSelected(item)) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
