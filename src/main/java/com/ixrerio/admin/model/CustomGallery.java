package com.ixrerio.admin.model;

/**
 * Plain holder with no JSON keys; isSeleted starts false.
 */
public class CustomGallery {

    public boolean isSeleted = false;
    public String sdcardPath;
}
