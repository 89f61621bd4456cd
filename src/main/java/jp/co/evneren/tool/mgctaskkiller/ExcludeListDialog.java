package jp.co.evneren.tool.mgctaskkiller;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Map;

/**
 * Dialog for managing the list of excluded applications.
 * 
 * Shows the list of excluded applications and allows
 * them to be removed from the exclusion list.
 */
public class ExcludeListDialog {

    /** Application context */
    static Context appContext;
    
    /** PackageManager for app information */
    static PackageManager packageManager;
    
    /** Main dialog instance */
    static Dialog dialog;
    
    /** List view showing excluded applications */
    static ListView listView;
    
    /** LayoutInflater for creating views */
    static LayoutInflater inflater;
    
    /** Remove button in the dialog */
    private static Button removeButton;
    
    /** List of package names in the exclusion list */
    static ArrayList<String> excludedPackages = new ArrayList<String>();

    /**
     * Build and set up the dialog.
     */
    static void buildDialog() {
        // Initialize dialog components
        inflater = (LayoutInflater) appContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new dialog and adapter are built on each show, over the shared excludedPackages list.
        dialog = new Dialog(appContext);
        dialog.setContentView(R.layout.exclude_list_base);
        dialog.setTitle(R.string.label_exclude_list);

        // Set up the list view
        listView = (ListView) dialog.findViewById(R.id.main_list);
        listView.setEmptyView(dialog.findViewById(R.id.list_empty));
        // Multiple-choice mode makes the ListView track the checked positions that
        // refreshRemoveButton and removeSelected read.
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        listView.setAdapter(new ExcludeListAdapter(appContext, R.layout.exclude_list_item, excludedPackages));

        // Select All checkbox
        dialog.findViewById(R.id.all_check).setOnClickListener(new SelectAllClickListener());

        // Remove button
        removeButton = (Button) dialog.findViewById(R.id.excl_remove);
        removeButton.setOnClickListener(new RemoveClickListener());
        // Starts disabled, because nothing is checked yet.
        setRemoveButtonEnabled(false);

        // Cancel button
        dialog.findViewById(R.id.excl_cancel).setOnClickListener(new CancelClickListener());

        // Set up item click listener
        listView.setOnItemClickListener(new ExcludeItemClickListener());
    }

    /**
     * Show the exclude list dialog.
     * 
     * @param context The calling context
     */
    static void show(Context context) {
        // removeSelected casts appContext to MgcTaskKillerConfig, so show must be given that
        // activity.
        appContext = context;
        packageManager = context.getPackageManager();

        // Build list of excluded packages
        excludedPackages.clear();
        // The list is rebuilt on every show and follows packageFlags iteration order, so positions
        // are valid only for this dialog instance.
        for (Map.Entry<String, Integer> entry : MgcTaskKillerService.packageFlags.entrySet()) {
            final String packageName = entry.getKey();
            final int flags = entry.getValue();
            
            // Bit 0x2 marks a package as excluded; only those packages are listed.
            if ((flags & 2) != 0) {
                excludedPackages.add(packageName);
            }
        }

        // Build and show the dialog
        buildDialog();
        dialog.show();
    }

    /**
     * Set the checked state of all items.
     * 
     * @param checked Whether items should be checked
     */
    static void setAllChecked(boolean checked) {
        for (int i = 0; i < excludedPackages.size(); i++) {
            listView.setItemChecked(i, checked);
        }
        // Uses the requested state directly instead of re-reading the checked positions.
        setRemoveButtonEnabled(checked);
    }

    /**
     * Update the enabled state of the remove button.
     * 
     * @param enabled Whether the button should be enabled
     */
    private static void setRemoveButtonEnabled(boolean enabled) {
        int textColor = appContext.getResources().getColor(R.color.button_text_enable);
        
        if (!enabled) {
            textColor = appContext.getResources().getColor(R.color.button_text_disable);
        }
        
        removeButton.setTextColor(textColor);
        // Disabling only turns off clickability and greys the text; the listener stays attached.
        removeButton.setClickable(enabled);
    }

    /**
     * Check if any items are selected and update button state.
     */
    static void refreshRemoveButton() {
        boolean anySelected = false;
        final SparseBooleanArray checkedItems = listView.getCheckedItemPositions();
        
        for (int i = 0; i < checkedItems.size(); i++) {
            // The array can hold unchecked positions with the value false, so each value is
            // tested, not just the size.
            if (checkedItems.get(checkedItems.keyAt(i))) {
                anySelected = true;
                break;
            }
        }
        
        setRemoveButtonEnabled(anySelected);
    }

    /**
     * Remove selected applications from the exclusion list.
     */
    static void removeSelected() {
        final SparseBooleanArray checkedItems = listView.getCheckedItemPositions();
        
        // Remove in reverse order to maintain indices
        for (int i = checkedItems.size() - 1; i >= 0; i--) {
            final int position = checkedItems.keyAt(i);
            
            if (checkedItems.get(position)) {
                final String packageName = excludedPackages.get(position);
                // Clears the 0x2 exclusion bit and the 0x80 bit that ExcludeListAdapter sets for
                // packages it cannot find.
                final int flags = MgcTaskKillerService.packageFlags.get(packageName) & 
                        ~0x82;
                
                if ((MgcTaskKillerService.packageFlags.get(packageName) & 0x80) != 0) {
                    // Remove the stored setting
                    AppSettings.removeSetting(appContext, packageName);
                } else {
                    // Update flags
                    MgcTaskKillerService.packageFlags.put(packageName, flags);
                    // Both the in-memory flags and the stored setting are updated, so the change
                    // survives a reload.
                    AppSettings.setIntSetting(appContext, packageName, flags);
                }
            }
        }

        // Refresh UI
        ((MgcTaskKillerConfig) appContext).reloadTasks();
    }
}
