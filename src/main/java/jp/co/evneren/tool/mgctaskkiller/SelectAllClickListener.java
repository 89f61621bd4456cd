package jp.co.evneren.tool.mgctaskkiller;

import android.view.View;
import android.widget.CheckBox;

/**
 * Listener for the "Select All" checkbox in the exclude list dialog.
 * 
 * Toggles selection of all items in the list.
 */
class SelectAllClickListener implements View.OnClickListener {
    
    /**
     * Handle clicks on the Select All checkbox.
     * 
     * @param view The clicked view
     */
    @Override
    public void onClick(View view) {
        // Toggle all items based on checkbox state
        final boolean checked = ((CheckBox) view).isChecked();
        // A CheckBox has already toggled when onClick runs, so this reads the new state.
        ExcludeListDialog.setAllChecked(checked);
    }
}
