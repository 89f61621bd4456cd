package jp.co.evneren.tool.mgctaskkiller;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

/**
 * Array adapter for task list items.
 * 
 * Handles presentation of running app items in the main list view.
 */
class TaskListAdapter extends ArrayAdapter {

    /** Reference to the main configuration/activity instance */
    final MgcTaskKillerConfig config;

    /**
     * Constructor.
     * 
     * @param config    The MgcTaskKillerConfig instance
     * @param context   The current context
     * @param layoutId  Resource ID for list items
     * @param sourceList Source data for the adapter
     */
    TaskListAdapter(MgcTaskKillerConfig config, Context context, 
            int layoutId, List sourceList) {
        super(context, layoutId, sourceList);
        this.config = config;
    }

    /**
     * Create or reuse views for list items.
     * 
     * @param index         Item position
     * @param convertView   Recycled view if available
     * @param parent        Parent view group
     * @return              The view to display
     */
    @Override
    public View getView(int index, View convertView, ViewGroup parent) {
        // Rows are recycled, so the text, icon and pin below are set on every call, and no state
        // from a previous row is kept.
        View view = convertView;

        // Inflate a new view if necessary
        if (view == null) {
            view = config.inflater.inflate(R.layout.task_list_item, null);
        }

        // Find required views
        TextView taskLabel = (TextView) view.findViewById(R.id.task_text);

        // Get application info for this position
        ApplicationInfo appInfo = MgcTaskKillerService.appInfos.get(index);

        // Get the label
        String appName = ((String) config.packageManager.getApplicationLabel(appInfo))
                .replace("\n", " ").trim();

        // Set the icon
        Drawable appIcon = config.packageManager.getApplicationIcon(appInfo).mutate();
        // Rows are read from appInfos by position, so it must stay in the same order as this
        // adapter's list. mutate() keeps the bounds change off the shared icon drawable.
        appIcon.setBounds(0, 0, config.iconWidth, config.iconHeight);
        // setCompoundDrawables uses the drawable's own bounds, so the setBounds call above is
        // required for the icon to show at iconWidth by iconHeight.
        taskLabel.setCompoundDrawables(appIcon, null, null, null);

        // Set the label
        taskLabel.setText(appName);

        // Configure pin icon based on flags
        String packageName = appInfo.packageName;
        
        // Only bit 0x1 picks the pin icon. A package with no entry in packageFlags counts as 0 and
        // gets the blank pin.
        int flags = MgcTaskKillerService.packageFlags.containsKey(packageName) ?
                (MgcTaskKillerService.packageFlags.get(packageName) & 1) : 
                0;

        ImageView pinIcon = (ImageView) view.findViewById(R.id.t_pin);
        // Both icon states are set explicitly, so a recycled row never keeps another package's
        // pin.
        pinIcon.setBackgroundResource(
            flags != 0 ? R.drawable.thumbtacks_icon : R.drawable.thumbtacks_icon_blank);

        return view;
    }

    /**
     * Override to enable all items for click events.
     * 
     * @param index The item index
     * @return true indicating all items are enabled
     */
    @Override
    public boolean isEnabled(int index) {
        return true;
    }
}
