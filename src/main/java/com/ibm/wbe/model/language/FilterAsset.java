/*
 * Wraps a RepFilter as an editable asset, creating an empty filter on first access, setting its
 * expression from the root of a DSL semantic tree, and reading or writing its text verbalization.
 */
package com.ibm.wbe.model.language;

import com.ibm.bdsl.runtime.DSLSemanticTree;
import com.ibm.wbe.model.RepFilter;

import java.util.Locale;

public class FilterAsset extends AssetObject {
    public FilterAsset() {
        super();
    }

    public FilterAsset(RepFilter filter) {
        super();
        setAsset(filter);
    }

    public void fromTree(DSLSemanticTree tree) {
        getAsset().setExp(toExp(tree.getRoot()));
    }

    /**
     * Creates and stores an empty RepFilter on first access, so the other methods never get null.
     */
    protected RepFilter getAsset() {
        RepFilter filter = (RepFilter) super.getAsset();
        if (filter == null) {
            filter = new RepFilter();
            setAsset(filter);
        }
        return filter;
    }

    public String getText(Locale locale) {
        String s = getAsset().getTextVerbalization(locale);
        return (s != null && s.length() > 0) ? s : "TODO: generate text here";
    }

    public boolean setText(Locale locale, String text) {
        // Clearing every verbalization first leaves only the given locale's text on the filter.
        getAsset().removeAllTextVerbalizations();
        return getAsset().setTextVerbalization(locale, text);
    }

}
