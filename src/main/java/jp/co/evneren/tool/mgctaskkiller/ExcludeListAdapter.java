package jp.co.evneren.tool.mgctaskkiller;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

/**
 * Adapter for the exclude list items.
 * 
 * Handles presentation of application items in the exclusion list dialog.
 */
class ExcludeListAdapter extends ArrayAdapter {

    /**
     * Constructor.
     * 
     * @param context   The current context
     * @param layoutId  Resource ID for list items
     * @param sourceList Source data for the adapter
     */
    ExcludeListAdapter(Context context, int layoutId, List sourceList) {
        super(context, layoutId, sourceList);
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
        // Recycled rows get their name, icon and checkbox set on every call.
        View view = convertView;
        Drawable appIcon;
        CharSequence appName;

        // Inflate a new view if necessary
        if (view == null) {
            view = ExcludeListDialog.inflater.inflate(R.layout.exclude_list_item, null);
        }

        // Get package info for this position
        final String packageName = ExcludeListDialog.excludedPackages.get(index);

        try {
            // Get application information
            ApplicationInfo appInfo = ExcludeListDialog.packageManager
                    .getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            // Newlines in labels are replaced with spaces so each name shows on one line.
            appName = ((String) ExcludeListDialog.packageManager
                    .getApplicationLabel(appInfo)).replace("\n", " ").trim();
            appIcon = ExcludeListDialog.packageManager.getApplicationIcon(appInfo);
        } catch (PackageManager.NameNotFoundException ex) {
            // Mark the package as not found
            final int flags = MgcTaskKillerService.packageFlags.get(packageName) |
                    0x80;
            // Bit 0x80 marks a package that could not be found. It is set only in memory here, not
            // saved.
            MgcTaskKillerService.packageFlags.put(packageName, flags);
            
            // Use package name as fallback
            appName = packageName.substring(packageName.lastIndexOf(".") + 1);
            // The fallback name is the text after the last dot, for example "a.b.notes" gives
            // "notes". A name with no dot is shown whole.
            appIcon = ExcludeListDialog.appContext.getResources().getDrawable(R.drawable.no_icon);
        }

        // Set the name
        final TextView nameView = (TextView) view.findViewById(R.id.pckg_text);
        nameView.setText(appName);
        
        // Set the icon
        final ImageView iconView = (ImageView) view.findViewById(R.id.pckg_icon);
        // mutate() keeps this row's use of the icon apart from other users of the same drawable.
        iconView.setBackgroundDrawable(appIcon.mutate());

        // Set checkbox state
        final CheckBox checkView = (CheckBox) view.findViewById(R.id.t_check);
        // The checkbox mirrors the ListView's checked state, so it stays correct on recycled rows.
        checkView.setChecked(ExcludeListDialog.listView.isItemChecked(index));

        return view;
    }
}
