// Stand-in for the Google Places SDK (old API): prediction type filter (the shipped entries are all addresses).
package com.google.android.libraries.places.api.model;

public enum TypeFilter {
    ADDRESS
}
