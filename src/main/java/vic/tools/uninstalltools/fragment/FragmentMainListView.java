/*
 * Shows the installed apps, minus those Checker.isSystemPackage flags and this app itself, as a
 * checkable list that a search box in the action bar filters by name; the delete menu item
 * uninstalls every checked row of the shown list. onActivityCreated runs setup in order: take the
 * activity as context, register for package-removed broadcasts, build mList and wrap it in the
 * adapter, then attach the click listener. Each removal broadcast rebuilds mList in place and
 * clears the search, and onDestroy unregisters the receiver.
 */
package vic.tools.uninstalltools.fragment;

import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SearchView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import vic.tools.uninstalltools.R;
import vic.tools.uninstalltools.activity.MainActivity;
import vic.tools.uninstalltools.adapter.MainListViewAdapter;
import vic.tools.uninstalltools.config.Config;
import vic.tools.uninstalltools.tools.BaseTools;
import vic.tools.uninstalltools.tools.Checker;
import vic.tools.uninstalltools.tools.SearchViewFormatter;

public class FragmentMainListView extends Fragment {

    /** ---------------------------
     * TAGString
     * --------------------------- **/
    private final String	TAG			= "FragmentMainListView";

    /** ---------------------------
     * 控件声明
     * --------------------------- **/
    private ListView					wListView_MainViewList;
    private SearchView					mSearchView;

    /** ---------------------------
     * 变量声明
     * --------------------------- **/
    private Context						mContext;
    /**
     * The adapter keeps this very list as its search source; setListItem clears and refills it in
     * place, so the adapter never has to be rebuilt.
     */
    private ArrayList<HashMap<String, Object>> mList			=	new ArrayList<>();
    private MainListViewAdapter 		myAdapter;

    /** ---------------------------
     * 对象声明
     * --------------------------- **/
    private AdapterView.OnItemClickListener      mMainListItemListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // changeCheck only edits the data; the two following calls redraw the rows so the
            // checkbox shows the new state.
            myAdapter.changeCheck(position);
            myAdapter.notifyDataSetChanged();
            wListView_MainViewList.invalidateViews();
        }
    };

    private BroadcastReceiver					mBroadcastReceiver		=	new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Registered without a handler, so this runs on the main thread and may touch the
            // views.
            updateListView(); // update listview
        }
    };

    private SearchView.OnQueryTextListener mTextListrener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String query) {
            return false;
        }

        @Override
        public boolean onQueryTextChange(String newText) {
            // Filtering finishes asynchronously; returning true marks the change handled.
            myAdapter.getFilter().filter(newText);
            return true;
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without this, onCreateOptionsMenu is never called and neither the search box nor the
        // delete item appears.
        this.setHasOptionsMenu(true);
        return inflater.inflate(R.layout.fragment_main_listview, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Setup waits until here because it needs getView(), which is set only once onCreateView
        // has returned.
        showInitView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        toUnregisterReceiver(); // remove register
    }

    /** ---------------------------
     * 事件委派
     * --------------------------- **/
    public void showInitView() {
        setInitView();
        setInitValue();
        setInitListener();
    }

    public void setInitView() {
        // Set first: the receiver registration and setListItem both use it.
        mContext = getActivity();
        toRegisterReceiver();
        wListView_MainViewList = getView().findViewById(R.id.main_listView);
    }

    public void setInitValue() {
        setListItem();
        myAdapter = new MainListViewAdapter(mContext, mList);
        wListView_MainViewList.setAdapter(myAdapter);
    }

    public void setInitListener() {
        wListView_MainViewList.setOnItemClickListener(mMainListItemListener);
    }

    /** ---------------------------
     * 函数
     * --------------------------- **/
    public void setListItem() {
        mList.clear();
        List<PackageInfo> PackList = mContext.getPackageManager().getInstalledPackages(0);
        for (PackageInfo packageInfo : PackList ) {
            // Rows for which Checker.isSystemPackage returns true, and this app's own package, are
            // left out.
            if (!Checker.isSystemPackage(packageInfo) && !packageInfo.packageName.equals(Config.MY_APP_PACKAGE_NAME)) {
                HashMap<String, Object> map = new HashMap<>();
                map.put("packageName", packageInfo.packageName);
                map.put("appname", packageInfo.applicationInfo.loadLabel(mContext.getPackageManager()).toString());
                map.put("appver", mContext.getResources().getString(R.string.list_item_version) + packageInfo.versionName);
                map.put("appsize", BaseTools.getFloatToString(BaseTools.getApkSize(mContext, packageInfo.packageName)) + mContext.getResources().getString(R.string.list_item_size));
                map.put("appicon", packageInfo.applicationInfo.loadIcon(mContext.getPackageManager()));
                // Every row starts unchecked, so a rebuild after a removal drops all earlier
                // checks.
                map.put("appckeck", false);
                mList.add(map);
            }
        }

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_main, menu);
        // The menu must be inflated first, since setSearchView looks up the action_search item in
        // it.
        setSearchView(menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        ArrayList<HashMap<String, Object>> unIstallData;

        switch (item.getItemId()) {
            case R.id.menu_delete:
                // The shown list is scanned, so with a query active only checked apps matching it
                // are uninstalled: check A, filter to B's name, check B, delete, and only B is
                // passed on.
                unIstallData = myAdapter.callNewList();
                for (int x = 0; x < unIstallData.size(); x++) {
                    if ((Boolean) unIstallData.get(x).get("appckeck")) {
                        BaseTools.uninstallAPP(mContext, (String) unIstallData.get(x).get("packageName"));
                    }
                }
                break;
        }
        // Every item, handled or not, is reported as consumed.
        return true;
    }

    public void updateListView() {
        setListItem();
        myAdapter.notifyDataSetChanged();
        wListView_MainViewList.invalidateViews();
        // Clearing the query reaches onQueryTextChange with an empty string, whose filter points
        // the shown list back at the rebuilt mList.
        mSearchView.setQuery("", false);
        mSearchView.clearFocus();
    }

    public void toRegisterReceiver() {
        IntentFilter mSource = new IntentFilter();
        mSource.addAction(Intent.ACTION_PACKAGE_REMOVED);
        // The removal broadcast carries a package: URI, so the filter needs this scheme to match
        // it.
        mSource.addDataScheme("package");
        mContext.registerReceiver(mBroadcastReceiver, mSource);
    }

    public void toUnregisterReceiver() {
        // Pairs with the registration in setInitView, made on the same context.
        mContext.unregisterReceiver(mBroadcastReceiver);
    }

    private void setSearchView(Menu menu){
        MenuItem item = menu.findItem(R.id.action_search);
        // The themed context makes the box fit the action bar; the cast requires the host to be
        // MainActivity.
        mSearchView = new SearchView(((MainActivity)mContext).getSupportActionBar().getThemedContext());
        new SearchViewFormatter()
                .setSearchIconResource(android.R.drawable.ic_menu_search, true, false)
                .setSearchTextColorResource(R.color.White)
                .setSearchCloseIconResource(R.mipmap.ic_close_white_48dp)
                .setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS)
                .format(mSearchView);
        // The framework's search button is found by its resource name and given the plain menu
        // search icon.
        int searchImgId = getResources().getIdentifier("android:id/search_button", null, null);
        ImageView ivIcon = mSearchView.findViewById(searchImgId);
        ivIcon.setImageResource(android.R.drawable.ic_menu_search);
        MenuItemCompat.setActionView(item, mSearchView);
        // Keeps the text field expanded instead of collapsed to an icon.
        mSearchView.setIconifiedByDefault(false);
        mSearchView.setOnQueryTextListener(mTextListrener);
    }


}
