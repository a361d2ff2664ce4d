/*
 * Base for dialogs that show a list of ActionItems under the title and message, with a cancel
 * button. getItems() is called once in onCreate to build the ListAdapter. Layouts from
 * getLayoutId() overrides must still contain the lb_dialog list and the tv_dialog_cancel button.
 */
package com.velrevio.velrevio.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.velrevio.velrevio.R;
import com.velrevio.velrevio.profiles.ActionItem;
import com.velrevio.velrevio.views.CustomButton;

import java.util.List;

public abstract class ListDialog extends BaseDialog {
    protected ListView listView;
    protected CustomButton cancelButton;

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_list;
    }

    public ListDialog(Context context, String title, String message) {
        super(context, title, message);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        listView = (ListView) findViewById(R.id.lb_dialog);
        ListAdapter adapter = new ListAdapter(this, getItems());
        listView.setAdapter(adapter);

        cancelButton = (CustomButton) findViewById(R.id.tv_dialog_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // cancel() reaches onCancelled() only when shouldNotifyCancel() returns true.
                cancel();
            }
        });
    }

    protected abstract List<ActionItem> getItems();
}
