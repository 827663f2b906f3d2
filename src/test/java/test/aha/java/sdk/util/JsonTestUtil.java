/*
 * Shared assertion helpers that compare parsed station, station description, content and
 * content-update objects against expected values given as arguments. Extending TestCase lets the
 * static methods call the inherited JUnit assertions unqualified, so each check throws
 * AssertionFailedError at the first mismatch. Maps and lists use null-aware equality helpers, and
 * lists of longs and strings can be built from arrays to serve as expected values. Action
 * definition lists are compared element by element with isEqualTo. All public helpers are static,
 * so any test can call them without an instance.
 */
package test.aha.java.sdk.util;

import com.tallatix.java.sdk.impl.ActionDefinitionImpl;
import com.tallatix.java.sdk.impl.IJsonFieldNameConstants;
import com.tallatix.java.sdk.impl.StationDescriptionImpl;
import com.tallatix.java.sdk.model.impl.ContentModelImpl;
import com.tallatix.java.sdk.model.impl.ContentUpdateModelImpl;
import com.tallatix.java.sdk.model.impl.StationModelImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import junit.framework.TestCase;

public class JsonTestUtil extends TestCase implements IJsonFieldNameConstants{
    /**
     * Returns true when both refer to the same map, including when both are null; otherwise it
     * uses a.equals(b). A null expected with a non-null actual gives false, and so does the
     * reverse, since HashMap.equals(null) is false. Example: null and null give true, while {} and
     * null give false.
     */
    private static boolean isHashMapsEqual( HashMap a, HashMap b )
    {
        return a == b || ( a != null && a.equals( b ) );
    }
    
    /**
     * Uses the same null-aware rule as the map helper. List.equals also requires the same order,
     * so [1, 2] and [2, 1] are not equal.
     */
    private static boolean isListsEqual( List a, List b )
    {
        return a == b || ( a != null && a.equals( b ) );
    }
    
    /**
     * Boxes each value into a Long, so the result equals any list of Long with the same values in
     * the same order. An empty array gives an empty list, and a null array throws
     * NullPointerException.
     */
    public static List aslistOfLongs(long[] longs)
    {
        List listOfLongs = new ArrayList();
        for(int index=0; index<longs.length; index++){
            listOfLongs.add( new Long(longs[index]));
           }
        return listOfLongs;
    }
    public static List aslistOfStrings(String[] strings)
    {
        List listOfStrings = new ArrayList();
        for(int index=0; index<strings.length; index++){
            listOfStrings.add( strings[index]);
           }
        return listOfStrings;
    }

    /**
     * Both lists must hold ActionDefinitionImpl objects in the same order. The size check runs
     * first, so the loop never indexes past the end of the second list. Each pair is compared with
     * isEqualTo, and the failure message names both action ids, for example "expected 3 but actual
     * is 5".
     */
    public static void testActionDefList(List actiondefs_0, List actiondefs_1){
        String str0;
        ActionDefinitionImpl actiondefimpl0;
        ActionDefinitionImpl actiondefimpl1;        
        assertEquals(actiondefs_0.size(), actiondefs_1.size());        
        for (int i = 0 ; i < actiondefs_0.size() ; i++)
        {
            actiondefimpl0 = (ActionDefinitionImpl) actiondefs_0.get(i);
            actiondefimpl1 = (ActionDefinitionImpl) actiondefs_1.get(i);
            str0 = "expected " + actiondefimpl0.getActionId() + " but actual is " + actiondefimpl1.getActionId();
            assertTrue(str0,  actiondefimpl0.isEqualTo(actiondefimpl1));
        }
    }
    
    /**
     * Checks each description field in turn and stops at the first mismatch. The cache policy is
     * compared through its hint string, so getStationCachePolicy must not return null here. A null
     * customParams passes only when the actual map is also null.
     */
    public static void testStationDescription(
            StationDescriptionImpl actual, 
            String stationID,                       String descversion,
            String smID,                            String name,
            String longname,                        String iconURL,
            String about,                           int presetIndex,
            int prefetchMax,                        String stationClass,
            boolean featured,                       String cachePolicy,
            String logoURL,                         String stationLabel,
            String configAppURL,                    int mostRecentId,
            String phoneticNames,                   List viewModes,
            List actionDefs,                        HashMap customParams)
    {
        assertNotNull(actual);
        //station desc        
        assertEquals(stationID, actual.getStationId());
        assertEquals(descversion, actual.getDescriptionVersion());
        assertEquals(smID, actual.getSmId());
        assertEquals(name, actual.getName());
        assertEquals(longname, actual.getLongName());
        assertEquals(iconURL, actual.getIconURL());
        assertEquals(about, actual.getAbout());
        assertEquals(presetIndex, actual.getPresetIndex());
        assertEquals(prefetchMax, actual.getPrefetchMax());
        assertEquals(stationClass, actual.getStationClass());
        assertEquals(featured, actual.isFeatured());
        assertEquals(cachePolicy, actual.getStationCachePolicy().getHintString());
        assertEquals(logoURL, actual.getContentProviderLogoURL());
        assertEquals(stationLabel,actual.getStationContentProviderName());
        assertEquals(configAppURL, actual.getConfigAppUrl());
        assertEquals(phoneticNames, actual.getPhoneticNames());
        assertEquals(viewModes, actual.getViewModes());
        //actiondeflist
        testActionDefList( actionDefs, actual.getActionDefs());
        //custom params
        assertTrue("customParams failed", isHashMapsEqual(customParams, actual.getCustomParams()));
        //@TODO
        //recent items aren't checked yet
    }    
    
    
    /**
     * Expected values are boxed, so assertEquals compares them with equals, and a null expected
     * passes only against a null getter result. There is no null check of actual itself, so a null
     * actual throws NullPointerException rather than failing an assertion.
     */
    public static void testStationModel(
            StationModelImpl actual, 
            String usr_stationid,                       Long stationver,
            String extAppStatus,                        String state,
            Integer presetindex,                        Integer station_order)
    {
        assertEquals(usr_stationid, actual.getUsrStationId());
        assertEquals(stationver, actual.getStationStateVer());
        assertEquals(extAppStatus, actual.getStationStateExtAppStatus());
        assertEquals(state, actual.getStationStateStatus());
        assertEquals(presetindex, actual.getPresetIndex());
        assertEquals(station_order, actual.getStationOrder());
    }

        
    /**
     * Both id lists are compared as whole lists, so order and duplicates count. An expected [a, b]
     * fails against [b, a] or against [a, a, b].
     */
    public static void testContentUpdateModel(
            ContentUpdateModelImpl actual, 
            String contentVer,                          boolean hasNext,
            boolean hasPrevious,                        boolean deleteAll,
            List contentidsToBeDeleted,                 List updatedOrderedList)
    {
        assertNotNull(actual);
        assertEquals(contentVer, actual.getContentVer());
        assertEquals(hasNext, actual.hasMoreNextContent());
        assertEquals(hasPrevious, actual.hasMorePreviousContent());
        assertEquals(deleteAll, actual.isDeleteAll());
        assertTrue("contentIdsListToBeDeleted failed", 
                isListsEqual(contentidsToBeDeleted, actual.getContentIdsToBeDeletedList()));
        assertTrue("updatedOrderedList failed", 
                    isListsEqual(updatedOrderedList, actual.getUpdatedOrderedList()));
    }
    
    
    /**
     * Numeric and boolean fields are passed boxed, so a null expected can match a null getter
     * result. customParams follows the same null-aware map rule as testStationDescription.
     */
    public static void testContentModel(
            ContentModelImpl actual, 
            String contentID,                           String contentType,
            String contenturl,                          String imgurl,
            String title,                               String likeStatus,
            Long elapsedTime,                           Long elapsedBytes,
            Long elapsedTimeStamp,                      String cachePolicy,
            Boolean canPrefch,                          String srcsmID, 
            HashMap customParams)
    {
        assertNotNull(actual);
        assertEquals(contentID, actual.getContentId());
        assertEquals(contentType, actual.getContentType());
        assertEquals(contenturl, actual.getContentUrl());
        assertEquals(imgurl, actual.getImageUrl());
        assertEquals(title, actual.getTitle());
        assertEquals(likeStatus, actual.getLikeStatus());
        assertEquals(elapsedTime, actual.getElapsedTime());
        assertEquals(elapsedBytes, actual.getElapsedBytes());
        assertEquals(elapsedTimeStamp, actual.getElapsedTimestamp());
        assertEquals(cachePolicy, actual.getCachePolicy());
        assertEquals(canPrefch, actual.isCanPrefetch());
        assertEquals(srcsmID, actual.getSourceSmId());
        assertTrue("customParams failed", isHashMapsEqual(customParams, actual.getCustomParams()));
    }
}
