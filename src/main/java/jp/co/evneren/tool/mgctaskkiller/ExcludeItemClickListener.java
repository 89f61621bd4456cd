package jp.co.evneren.tool.mgctaskkiller;

import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

/**
 * Listener for clicks on items in the exclude list.
 * 
 * Updates the Remove button state when items are selected or deselected.
 */
class ExcludeItemClickListener implements AdapterView.OnItemClickListener {
    
    /**
     * Handle clicks on items in the exclude list.
     * 
     * @param parent   The AdapterView that was clicked
     * @param view     The view within the AdapterView that was clicked
     * @param position The position of the view in the adapter
     * @param id       The row id of the item that was clicked
     */
    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        // Update the remove button state based on selections
        ExcludeListDialog.refreshRemoveButton();
        // Refresh the list view
        ((BaseAdapter) ExcludeListDialog.listView.getAdapter()).notifyDataSetChanged();
    }
}
