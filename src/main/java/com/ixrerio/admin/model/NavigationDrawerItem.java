/*
 * Plain model for one drawer row, read by NavigationDrawerListAdapter.
 */
package com.ixrerio.admin.model;

/**
 * One side-drawer entry: an id, its title and whether it is the selected one.
 */
public class NavigationDrawerItem {
    private int id;
    private String title;
    /**
     * False until setSlected is called.
     */
    private boolean selected;

    public NavigationDrawerItem(int id, String title) {
        this.id = id;
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public boolean isSelected() {
        return selected;
    }

    /**
     * The item does not know about the others, so whoever marks one item selected must clear the
     * rest.
     */
    public void setSlected(boolean selected) {
        this.selected = selected;
    }
}
