/*
 * Checks that BeaconResponseProcessor, given a second station list in which two stored presets
 * swap places, sends a change notification for the station provider's content URI. The test
 * initializes the database helper, the station model manager and the processor, in that order, on
 * a plain Robolectric application. It then stores presets "a" at 0 and "b" at 1 and counts the
 * notifications the shadow content resolver has recorded so far. Only notifications recorded after
 * that count are searched.
 */
package com.tallatix.protocol;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;

import com.tallatix.android.content.StationModelCpHelper;
import com.tallatix.android.database.AhaSQLiteOpenHelper;
import com.tallatix.java.sdk.model.impl.StationModelImpl;
import com.tallatix.model.manager.StationModelManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowContentResolver;

import java.util.List;

/** A station list from the server (as a beacon brings it) updates the stored stations and tells the station list. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // the data layer alone, without the app's start-up
public class StationListUpdateTest {

    /**
     * Builds a station from JSON that holds only the user station id and the preset index, so the
     * fixtures differ in nothing else.
     */
    private static StationModelImpl station(String usrStationId, int presetIndex) throws Exception {
        return StationModelImpl.fromJSONObject(new JSONObject().put("usrStationId", usrStationId).put("presetIndex", presetIndex));
    }

    @Test
    public void twoReorderedPresetsNotifyTheStationList() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        AhaSQLiteOpenHelper.initialize(context);
        StationModelManager.Instance.initialize(context);
        BeaconResponseProcessor.Instance.initialize(context);
        BeaconResponseProcessor.Instance.processStationList(List.of(station("a", 0), station("b", 1)), null, 0, false);
        ShadowContentResolver resolver = shadowOf(context.getContentResolver());
        // Skips notifications left by initialization and the first list: if 3 URIs were recorded
        // so far, only entries from index 3 onward are searched.
        int before = resolver.getNotifiedUris().size();

        // both stored presets change places: two modified stations
        BeaconResponseProcessor.Instance.processStationList(List.of(station("a", 1), station("b", 0)), null, 0, false);
        List<ShadowContentResolver.NotifiedUri> notified = resolver.getNotifiedUris();
        // Passes if any new notification equals CONTENT_URI exactly; a notification for a child
        // URI alone would not match.
        assertTrue(notified.subList(before, notified.size()).stream().anyMatch(n -> n.uri.equals(StationModelCpHelper.CONTENT_URI)));
    }
}
