package com.obratix.android.model;

/**
 * A tourist session: the same fields as an account's, kept in its own store.
 */
public class TouristUserParceable extends UserParcelable {
}
