package com.ixrerio.admin.model;

/**
 * Plain holder with no JSON keys; isSelected starts false.
 */
public class CustomGallery {

    public boolean isSelected = false;
    public String sdcardPath;
}
