package jp.co.evneren.tool.mgctaskkiller;

import android.view.View;

/**
 * Listener for the Cancel button in the exclude list dialog.
 * 
 * Closes the dialog without making changes.
 */
class CancelClickListener implements View.OnClickListener {
    
    /**
     * Handle clicks on the Cancel button.
     * 
     * @param view The clicked view
     */
    @Override
    public void onClick(View view) {
        // Just close the dialog
        ExcludeListDialog.dialog.dismiss();
    }
}
