/*
 * Hosts settings fragments. On first creation it pushes the fragment whose class name arrives in
 * the fragment_instance_class_name extra, and showFragmentClass pushes further fragments onto the
 * same stack. While a fragment reports itself resumed, the toolbar home item is left unhandled
 * here so the fragment's own handler acts; otherwise home pops a fragment or finishes. Back does
 * the same unless it has been disabled, and it posts an IdleEvent either way.
 */
package com.velrevio.velrevio.settings;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.velrevio.velrevio.R;
import com.velrevio.velrevio.baseactivities.BaseToolbarActivity;
import com.velrevio.velrevio.events.BusProvider;
import com.velrevio.velrevio.events.payloads.IdleEvent;
import com.velrevio.velrevio.ui.NavigationUtils;

public class SettingsActivity extends BaseToolbarActivity {
    private boolean fragmentResumed = false;
    private boolean backNavigationDisabled = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only on a fresh start, because a restored fragment manager already holds its stack and
        // pushing again would add a duplicate.
        if (savedInstanceState == null) {
            loadFragmentFromArgs(getIntent().getExtras());
        }
    }

    private void loadFragmentFromArgs(Bundle args) {
        if (args != null) {
            // A missing extra yields an empty name, which is still passed on.
            String fragmentInstance = args.getString("fragment_instance_class_name", "");
            showFragmentByName(fragmentInstance);
        }
    }

    @Override
    protected void setupToolbarContent() {
        enableHomeAsUp();
        setToolbarColor(R.color.blue);
        setTitle(R.string.settings_overview_edit_profile);
    }

    @Override
    protected void populateMenu(Menu menu) {
        /*
         * nothing to add
         */
    }

    private void showFragmentByName(String fragmentName) {
        NavigationUtils.pushFragmentByName(this, getSupportFragmentManager(), fragmentName);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        switch (item.getItemId()) {
            case android.R.id.home:
                // Android offers the item to the activity before its fragments, so returning false
                // here passes it on to the fragment.
                if (fragmentResumed) {
                    /*
                     * if fragment is resumed, don't execute default behaviour
                     */
                    handled = false;
                } else {
                    /*
                     * otherwise, navigate back from here
                     */
                    NavigationUtils.popFragmentOrFinish(this, getSupportFragmentManager());
                    handled = true;
                }
                break;

            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    public void setFragmentResumed(boolean fragmentResumed) {
        this.fragmentResumed = fragmentResumed;
    }

    public void setBackNavigationDisabled(boolean backNavigationDisabled) {
        this.backNavigationDisabled = backNavigationDisabled;
    }

    @Override
    public void onBackPressed() {
        if (!backNavigationDisabled) {
            NavigationUtils.popFragmentOrFinish(this, getSupportFragmentManager());
        }
        // Posted even when back navigation is disabled and nothing was popped.
        BusProvider.getBus().post(new IdleEvent());
    }

    public void showFragmentClass(Class fragmentClass) {
        // A null class is ignored.
        if (fragmentClass != null) {
            NavigationUtils.pushFragmentByName(this, getSupportFragmentManager(), fragmentClass.getName());
        }
    }
}
