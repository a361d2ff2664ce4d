package com.velrevio.velrevio.baseactivities;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.velrevio.velrevio.R;
import com.velrevio.velrevio.engines.VelrevioUtils;

/**
 * A screen with a toolbar over a container (R.id.container) that subclasses fill with fragments.
 * The toolbar is the support action bar, and its home button goes back.
 */
public abstract class BaseToolbarActivity extends BaseMenuActivity {
    protected Toolbar toolbar;

    /**
     * Runs in onCreate once the toolbar is the action bar: title, colour and home button.
     */
    protected abstract void setupToolbarContent();

    protected int getLayoutId() {
        return R.layout.activity_toolbar;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setupToolbarContent();
    }

    protected void enableHomeAsUp() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    /**
     * Takes a colour resource id.
     */
    protected void setToolbarColor(int colorRes) {
        if (toolbar != null) {
            toolbar.setBackgroundColor(VelrevioUtils.getColor(this, colorRes));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
