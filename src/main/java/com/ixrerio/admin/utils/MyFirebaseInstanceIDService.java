/*
 * Empty class with no fields or methods.
 */
package com.ixrerio.admin.utils;

public class MyFirebaseInstanceIDService {
}
