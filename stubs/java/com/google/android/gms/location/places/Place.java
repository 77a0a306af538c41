/*
 * Stand-in for the Places API's Place (com.google.android.gms.location.places.Place) of Google
 * Play services, used because that library is not served here. A place picked by the user; only
 * its name is read.
 */
package com.google.android.gms.location.places;

public interface Place {

    CharSequence getName();
}
