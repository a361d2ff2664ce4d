package com.velrevio.velrevio.baseactivities;

import android.view.Menu;

/**
 * A screen with an options menu. The menu resource, if set, is inflated and then handed to
 * populateMenu. The layout is left to the subclass.
 */
public abstract class BaseMenuActivity extends BaseAppCompatActivity {
    private int menuResource;

    protected abstract void populateMenu(Menu menu);

    protected void setMenuResource(int menuResource) {
        this.menuResource = menuResource;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (menuResource != 0) {
            getMenuInflater().inflate(menuResource, menu);
        }
        populateMenu(menu);
        return super.onCreateOptionsMenu(menu);
    }
}
