// Stand-in for Google Play services places UI: the autocomplete fragment, named by the app
// only as a type, so it is an empty platform Fragment.
package com.google.android.gms.location.places.ui;

public class PlaceAutocompleteFragment extends android.app.Fragment {
}
