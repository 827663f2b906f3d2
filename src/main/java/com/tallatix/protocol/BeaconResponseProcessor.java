/*
 * Applies beacon responses and policy changes to the stored station list. The eager singleton
 * registers itself with CurrentPolicy when constructed. Beacon responses go through the base
 * class's station list processing, and policy changes mark stations as included or excluded
 * through StationModelManager. Included ids are kept in a field so that a later null policy can
 * undo them.
 */
package com.tallatix.protocol;

import com.tallatix.android.sdk.AndroidExtensions.AhaServiceSingleton;
import com.tallatix.java.sdk.impl.BeaconManager;
import com.tallatix.java.sdk.impl.BeaconResponseImpl;
import com.tallatix.java.sdk.impl.CurrentPolicy;
import com.tallatix.java.sdk.impl.Policy;
import com.tallatix.model.manager.StationModelManager;

import java.util.ArrayList;
import java.util.List;

public class BeaconResponseProcessor extends ServerResponseProcessorBase implements BeaconManager.IOnBeaconResponseListener,
        CurrentPolicy.OnPolicyChangedListener {

    private static final String TAG = BeaconResponseProcessor.class.getSimpleName();
    private static final boolean DEBUG = false;
    private static void log(String message) {
    }

    public static final BeaconResponseProcessor Instance = new BeaconResponseProcessor();

    /**
     * Holds the included station ids of the last policy that had any; read when the policy becomes
     * null.
     */
    List<String> list = null;
    private BeaconResponseProcessor() {
        // Runs when the class initializes Instance, so policy callbacks start from that point
        // without any explicit registration call.
        CurrentPolicy.Instance.add(this);
    }

    @Override
    public void onBeaconResponse(BeaconResponseImpl beaconResponse, boolean update) {
        // Throws unless initialize gave this instance a Context.
        verify();
        if (AhaServiceSingleton.getInstance().isLoggedIn() && beaconResponse != null && beaconResponse.getStations() != null) {
            // There is no last played station, so no station is made current. The update flag is
            // passed as deleteMissing, so true marks every stored station missing from the
            // response as deleted.
            processStationList(beaconResponse.getStations(), null, 0, update);
        } else {
            log("onBeaconResponse beaconResponse is null or station list is null--->" + AhaServiceSingleton.getInstance().isLoggedIn());
        }
    }

    @Override
    public void onPolicyChanged(Policy currentPolicy) {
        if (currentPolicy != null) {
            int incluDeStationCount = currentPolicy.getIncludeStationCount();
            if (incluDeStationCount > 0) {
                // Replaces the stored list rather than adding to it, so only the latest includes
                // are kept.
                list = new ArrayList<String>(incluDeStationCount);
                for (int i = 0; i < incluDeStationCount; i++) {
                    String stationId = currentPolicy.getIncludeStationId(i);
                    list.add(stationId);
                }
                StationModelManager.Instance.markStationAsIncluded(list);
            }
            int excludeStationCount = currentPolicy.getExcludeStationCount();
            if (excludeStationCount > 0) {
                // This local list shadows the field, so excluded ids are not kept; undoing them
                // relies on unmarkStationsAsExcluded clearing every exclusion.
                List<String> list = new ArrayList<String>(excludeStationCount);
                for (int i = 0; i < excludeStationCount; i++) {
                    String stationId = currentPolicy.getExcludeStationId(i);
                    list.add(stationId);
                }
                StationModelManager.Instance.markStationsAsExcluded(list);
            }
            // Excluded providers are passed as a separate list, so StationModelManager marks by
            // provider rather than by station id.
            int providerCount = currentPolicy.getExcludeProviderCount();
            if (providerCount > 0) {
                List<String> pList = new ArrayList<String>(providerCount);
                for (int i = 0; i < providerCount; i++) {
                    String provider = currentPolicy.getExcludeProvider(i);
                    pList.add(provider);
                }
                StationModelManager.Instance.markStationsAsExcludedForProviders(pList);
            }
        } else {
            // A null policy undoes every exclusion, then undoes the stored includes if a policy
            // ever set any.
            StationModelManager.Instance.unmarkStationsAsExcluded();

            if (list != null) {
                StationModelManager.Instance.unmarkStationAsIncluded(list);
            }
        }
    }
}
