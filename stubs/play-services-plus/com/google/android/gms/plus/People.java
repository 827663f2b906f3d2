/*
 * Stand-in for Google Play services' Plus People API (com.google.android.gms:play-services-plus),
 * which no registry serves: the signed-in user's profile call and the result type the app's
 * ResultCallback names.
 */
package com.google.android.gms.plus;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.plus.model.people.Person;

public interface People {

    /** The signed-in user's profile, or null when the service sent none; needs a connected client. */
    Person getCurrentPerson(GoogleApiClient client);

    /** The result of a people request: its status. */
    interface LoadPeopleResult extends Result {
    }
}
