/*
 * Feeds a ListView with one row per app, each a map holding package name, label, version text,
 * size text, icon and a checked flag under the key "appckeck". getView binds a row's map to a
 * reused holder of five views, the Filter narrows the shown rows by a case-insensitive name match,
 * and changeCheck flips a row's flag in both lists. callNewList hands back the shown list so the
 * caller can act on the checked rows.
 */
package vic.tools.uninstalltools.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import vic.tools.uninstalltools.R;

/**
 * Two lists are kept. originalData is what the filter searches and filteredData is what the rows
 * show. Both start as the same list object, the caller's list, and a toggle always reaches it.
 */
public class MainListViewAdapter extends BaseAdapter implements Filterable {

    /** ---------------------------
     * TAGString
     * --------------------------- **/
    private final String	TAG			= "MainListViewAdapter";

    /** ---------------------------
     * 变量声明
     * --------------------------- **/
    private ArrayList<HashMap<String, Object>> originalData = null;
    /**
     * After a non-empty filter this is a new list of copied rows; after an empty one it is
     * originalData again.
     */
    private ArrayList<HashMap<String, Object>> filteredData = null;

    /** ---------------------------
     * 对象声明
     * --------------------------- **/
    private LayoutInflater myInflater;

    /**
     * The list is stored, not copied, so rows the caller adds or removes appear after
     * notifyDataSetChanged while no non-empty filter is active.
     */
    public MainListViewAdapter(Context context, ArrayList<HashMap<String, Object>> arrayList) {
        myInflater = LayoutInflater.from(context);
        originalData = arrayList;
        filteredData = arrayList;
    }

    /**
     * position indexes the shown list. The row is replaced by a new map with the "appckeck" flag
     * flipped, in the shown list and, as filtered rows are copies, at the equal row of
     * originalData too. A row without the flag throws on unboxing.
     */
    public void changeCheck(int position) {
        // The new row carries only these six keys; any other key in the old row is lost.
        HashMap<String, Object> map = new HashMap<>();
        map.put("packageName", filteredData.get(position).get("packageName"));
        map.put("appname", filteredData.get(position).get("appname"));
        map.put("appver", filteredData.get(position).get("appver"));
        map.put("appsize", filteredData.get(position).get("appsize"));
        map.put("appicon", filteredData.get(position).get("appicon"));
        if ((Boolean) filteredData.get(position).get("appckeck")) {
            map.put("appckeck", false);
        } else {
            map.put("appckeck", true);
        }
        // Looked up before the replacement below: indexOf compares maps by content, so it finds
        // the original row a filtered copy was made from, e.g. shown row 0 copied from original
        // row 3 gives 3. Searched after the replacement, a filtered row's flipped flag would match
        // nothing and give -1.
        int index = originalData.indexOf(filteredData.get(position));
        filteredData.set(position, map);
        if (index != -1) {
            originalData.set(index, map);
        }
    }

    @Override
    public int getCount() {
        return filteredData.size();
    }

    @Override
    public Object getItem(int position) {
        return filteredData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position in the shown list, so the same app gets a different id when the
        // filter changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewTag holder = null;
        if (convertView == null) {  //若 converView 還沒有東西, 那就直接抓一個row layout
            convertView = myInflater.inflate(R.layout.main_listview_item, null);
            holder = new ViewTag(
                    convertView.findViewById(R.id.list_item_appName),
                    convertView.findViewById(R.id.list_item_appVer),
                    convertView.findViewById(R.id.list_item_appSize),
                    convertView.findViewById(R.id.list_item_appIcon),
                    convertView.findViewById(R.id.list_item_appCheckbox)
                    );
            convertView.setTag(holder);
        } else {
            // A recycled row reuses the ViewTag stored by setTag, so the view lookups run once per
            // inflated row.
            holder = (ViewTag) convertView.getTag();
        }
        // Every row needs all six keys: a missing text value throws on toString and a missing flag
        // throws on unboxing at the checkbox.
        holder.wTextView_AppName.setText(filteredData.get(position).get("appname").toString());
        holder.wTextView_AppVer.setText(filteredData.get(position).get("appver").toString());
        holder.wTextView_AppSize.setText(filteredData.get(position).get("appsize").toString());
        holder.wImageView_AppIcon.setImageDrawable((Drawable) filteredData.get(position).get("appicon"));
        holder.wCheckbox_appCheck.setChecked((Boolean) filteredData.get(position).get("appckeck"));
        return convertView;
    }


    public class ViewTag {
        TextView wTextView_AppName;
        TextView wTextView_AppVer;
        TextView wTextView_AppSize;
        ImageView wImageView_AppIcon;
        CheckBox wCheckbox_appCheck;

        public ViewTag(TextView appname, TextView appver, TextView appsize, ImageView image, CheckBox checkbox) {
            this.wTextView_AppName = appname;
            this.wTextView_AppVer = appver;
            this.wTextView_AppSize = appsize;
            this.wImageView_AppIcon = image;
            this.wCheckbox_appCheck = checkbox;
        }
    }

    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults oReturn = new FilterResults();
                ArrayList<HashMap<String, Object>> results = new ArrayList<>();
                if (constraint != null && constraint.length() != 0) {
                    Log.d(TAG, constraint.toString());
                    for (int x = 0; x < originalData.size(); x++) {
                        // Both sides are upper-cased, so the match ignores case: "calc" keeps a
                        // row labelled "Calculator".
                        if (originalData.get(x).get("appname").toString().toUpperCase().contains(constraint.toString().toUpperCase())) {
                            // Matching rows are copied, so later changes to the shown list reach
                            // originalData only through changeCheck.
                            HashMap<String, Object> map = new HashMap<>();
                            map.put("packageName", originalData.get(x).get("packageName"));
                            map.put("appname", originalData.get(x).get("appname"));
                            map.put("appver", originalData.get(x).get("appver"));
                            map.put("appsize", originalData.get(x).get("appsize"));
                            map.put("appicon", originalData.get(x).get("appicon"));
                            map.put("appckeck", originalData.get(x).get("appckeck"));
                            results.add(map);
                        }
                    }
                    oReturn.values = results;
                    oReturn.count = results.size();
                } else {
                    // A null or empty query returns originalData itself, so the shown list becomes
                    // the caller's list again, with any checks made while filtered.
                    oReturn.values = originalData;
                    oReturn.count = originalData.size();
                }
                return oReturn;
            }

            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                filteredData = (ArrayList<HashMap<String, Object>>) results.values;
                notifyDataSetChanged();
            }
        };
    }

    /**
     * Returns the live shown list, not a copy: while a query is active, only its matching rows and
     * their checks.
     */
    public ArrayList<HashMap<String, Object>> callNewList() {
        return filteredData;
    }

}
