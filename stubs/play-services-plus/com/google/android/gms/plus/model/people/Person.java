/*
 * Stand-in for Google Play services' Plus profile type (com.google.android.gms:play-services-plus),
 * which no registry serves: only the member the app reads.
 */
package com.google.android.gms.plus.model.people;

public interface Person {
    String getDisplayName();
}
