package jp.co.evneren.tool.mgctaskkiller;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

/**
 * Listener for clicks on task list items.
 * 
 * Toggles the flag of the clicked application and updates its pin icon.
 */
class PinItemClickListener implements AdapterView.OnItemClickListener {
    /** Reference to the main configuration/activity instance */
    final MgcTaskKillerConfig config;

    /**
     * Constructor.
     * 
     * @param config The MgcTaskKillerConfig instance
     */
    PinItemClickListener(MgcTaskKillerConfig config) {
        this.config = config;
    }

    /**
     * Handle clicks on list items.
     * 
     * This method:
     * - Toggles the flag for the selected application
     * - Updates the pin icon's visual appearance
     * 
     * @param parent The AdapterView that was clicked
     * @param view The view within the AdapterView that was clicked
     * @param position The position of the view in the adapter
     * @param id The row id of the item that was clicked
     */
    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        // Toggle the flag
        final int flags = config.toggleAppFlag(position);

        // Update pin icon appearance based on flag status
        ImageView pinIcon = (ImageView) view.findViewById(R.id.t_pin);
        // Uses the flags returned by the toggle, with the same 0x1 bit as TaskListAdapter, so only
        // the clicked row is redrawn and the list is not reloaded.
        pinIcon.setBackgroundResource(
            (flags & 1) != 0 ? 
                    R.drawable.thumbtacks_icon : R.drawable.thumbtacks_icon_blank);
    }
}
