package jp.co.evneren.tool.mgctaskkiller;

import android.view.View;

/**
 * Listener for the Remove button in the exclude list dialog.
 * 
 * Removes selected applications from the exclusion list.
 */
class RemoveClickListener implements View.OnClickListener {
    
    /**
     * Handle clicks on the Remove button.
     * 
     * @param view The clicked view
     */
    @Override
    public void onClick(View view) {
        // Remove selected items and close dialog
        ExcludeListDialog.removeSelected();
        // Must run after removeSelected, which reads the dialog's checked positions.
        ExcludeListDialog.dialog.dismiss();
    }
}
