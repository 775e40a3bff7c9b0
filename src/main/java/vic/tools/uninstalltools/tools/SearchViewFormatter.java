/*
 * Keeps the chosen look of a SearchView in fields through chained setters, then has format push
 * those values into the SearchView's built-in child views. The setters only store values and
 * return the same formatter, so calls can be chained and their order does not matter. Nothing
 * reaches the view until format runs, and each later format call reapplies the current values to
 * whatever SearchView it is given. Children are found at run time by their framework id names, and
 * getView turns each name into a view.
 */
package vic.tools.uninstalltools.tools;

import android.content.res.Resources;
import android.view.View;
import android.widget.ImageView;
import android.widget.SearchView;
import android.widget.TextView;

/**
 * Collects the look of a SearchView and applies it to the view's own children, found by their
 * framework ids, when format is called.
 */
public class SearchViewFormatter {

    /** ---------------------------
     * 变量声明
     * --------------------------- **/
    private int 	mSearchIconResource;
    /**
     * When both of these flags are false, format leaves the magnifier icons as they are and the
     * icon resource goes unused.
     */
    private boolean	mSearchIconInside;
    private boolean	mSearchIconOutside;
    private int 	mSearchTextColorResource;
    private int 	mSearchCloseIconResource;
    private int 	mInputType;

    /**
     * inside puts the icon in the expanded field, outside on the button of the collapsed view.
     */
    public SearchViewFormatter setSearchIconResource(int searchIconResource, boolean inside, boolean outside) {
        mSearchIconResource = searchIconResource;
        mSearchIconInside = inside;
        mSearchIconOutside = outside;
        return this;
    }

    /**
     * The value is a color resource id, not a color; format resolves it through the SearchView's
     * resources, so it must name a color that exists.
     */
    public SearchViewFormatter setSearchTextColorResource(int searchTextColorResource) {
        mSearchTextColorResource = searchTextColorResource;
        return this;
    }

    public SearchViewFormatter setSearchCloseIconResource(int searchCloseIconResource) {
        mSearchCloseIconResource = searchCloseIconResource;
        return this;
    }

    public SearchViewFormatter setInputType(int inputType) {
        mInputType = inputType;
        return this;
    }

    /**
     * Each lookup is cast straight to ImageView or TextView, so it relies on the framework ids
     * naming children of those types.
     */
    public void format(SearchView searchView) {
        if (mSearchIconInside) {
            ((ImageView) getView(searchView, "search_mag_icon")).setImageResource(mSearchIconResource);
        }
        if (mSearchIconOutside) {
            ((ImageView) getView(searchView, "search_button")).setImageResource(mSearchIconResource);
        }
        ((TextView) getView(searchView, "search_src_text"))
                .setTextColor(searchView.getResources().getColor(mSearchTextColorResource));
        ((ImageView) getView(searchView, "search_close_btn")).setImageResource(mSearchCloseIconResource);
        searchView.setInputType(mInputType);
    }

    /**
     * The full name with the android package means getIdentifier needs no separate type or
     * package, and the id is resolved against the SearchView's own resources.
     */
    private View getView(SearchView searchView, String name) {
        Resources resources = searchView.getResources();
        return searchView.findViewById(resources.getIdentifier("android:id/" + name, null, null));
    }
}
