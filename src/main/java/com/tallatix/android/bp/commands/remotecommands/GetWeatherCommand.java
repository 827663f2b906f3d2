/*
 * Answers the head unit's weather request. execute checks the packet length, then reads units,
 * mode and coordinates, and uses the session's last known location when a coordinate is zero. It
 * then tells the head unit a reply is pending, calls the weather API and reports analytics events.
 * The resulting WeatherReport is stored in the shared instance's weatherReport field and handed to
 * getWeatherResponsePacket, which encodes the current conditions, a per-day forecast list and, in
 * expanded mode, per-day condition segments. The packet's body and error code are packaged and
 * written to the head unit through BPService.writeToHTM.
 */
package com.tallatix.android.bp.commands.remotecommands;

import com.tallatix.android.app.UserSettings;
import com.tallatix.android.bp.commands.clientcommands.NotifyPendingRequest;
import com.tallatix.android.bp.genericHandler.HeadUnitSettings;
import com.tallatix.android.bp.service.BPService;
import com.tallatix.android.bp.utils.BinaryDataPacket;
import com.tallatix.android.bp.utils.Utility;
import com.tallatix.android.sdk.AndroidExtensions.AhaServiceSingleton;
import com.tallatix.java.sdk.DailyWeatherReport;
import com.tallatix.java.sdk.ExpandedWeatherConditions;
import com.tallatix.java.sdk.WeatherReport;
import com.tallatix.java.sdk.enums.MeasureUnits;
import com.tallatix.java.sdk.impl.AhaApiStaticFactory;
import com.tallatix.java.sdk.impl.SessionImpl;
import com.tallatix.java.sdk.impl.api.AhaApi;
import com.tallatix.java.sdk.impl.api.AhaApiEnum;
import com.tallatix.java.sdk.impl.api.weather.WeatherApiRequest;
import com.tallatix.java.sdk.impl.api.weather.WeatherApiResponse;
import com.tallatix.java.sdk.log.ALog;
import com.tallatix.java.sdk.platform.PlatformGeoLocation;

import java.io.UnsupportedEncodingException;
import java.util.Collections;
import java.util.List;

public class GetWeatherCommand implements RemoteCommandInterface {

    /**
     * Created eagerly and returned by getInstance. Because weatherReport is an instance field,
     * every call shares it through this object.
     */
    private static GetWeatherCommand Instance = new GetWeatherCommand();
    private static final String TAG = "AHA_BINARY-" + GetWeatherCommand.class.getSimpleName();
    private static final boolean DEBUG = false;
    /**
     * Stands in for null strings, so getBytes can be called on every string field without a null
     * check at the call.
     */
    private static final String EMPTY_STRING = new String();
    /**
     * Read when the class is initialized and read again at the start of each execute call.
     */
    private static String make = HeadUnitSettings.getConnectedHuMake();
    /**
     * Lives on the shared instance, so it carries over from one execute call to the next. It is
     * reassigned when processRequest succeeds and cleared when it fails.
     */
    private WeatherReport weatherReport;

    public static GetWeatherCommand getInstance() {
        return Instance;
    }

    @Override
    public void execute(byte[] dataPacket, int fRequestId) {
        log("GetWeatherCommand called");
        // Refreshed on every call, so both analytics events name the head unit connected now
        // rather than the one seen when the class was loaded.
        make = HeadUnitSettings.getConnectedHuMake();
        byte[] request = null;
        if (dataPacket != null) {
            request = new byte[dataPacket.length];
            System.arraycopy(dataPacket, 0, request, 0, dataPacket.length);
        }
        log("Request PacketData from HU >>>" + Utility.hexString(request));
        // ERROR starts at 0x21 and drops to 0 only when the API call returns. The packet built
        // afterwards then sets the final value.
        int ERROR = 0x21;
        // The minimum of 28 bytes covers units at 10, mode at 11, latitude at 12 and longitude at
        // 20, each coordinate taking eight bytes (12-19 and 20-27).
        if (request == null || request.length < 28) {
            ALog.e(TAG, "Weather request packet too short.");
            byte[] errorResponse = Utility.packageResponse(fRequestId, ERROR, null);
            log("ERROR code : " + ERROR);
            BPService.writeToHTM(errorResponse);
            return;
        }
        boolean isExpandedWeather = false;
        byte units = request[10];
        log("UNITS : " + units);
        byte weatherMode = request[11];
        log("WEATHER_MODE : " + weatherMode);
        double lat = Utility.byteArr2double(request, 12);
        log("LATITUDE : " + lat);
        double lon = Utility.byteArr2double(request, 20);
        log("LONGITUTE : " + lon);
        // A coordinate of exactly 0.0 is taken to mean none was sent. Both coordinates are then
        // replaced from the session's last known location when one exists; otherwise the zero
        // values go to the API unchanged.
        if (lat == 0.0 || lon == 0.0) {
            ALog.e(TAG, "HU didn't send lat & lon.");
            // Lets pick from App side then
            if (SessionImpl.getInstance() != null && SessionImpl.getInstance().getLastKnownLocation() != null) {
                PlatformGeoLocation mLocation = SessionImpl.getInstance().getLastKnownLocation();
                lat = mLocation.getLatitude();
                lon = mLocation.getLongitude();
                ALog.i(TAG, "Latitude : " + lat + ":: Longitude:" + lon);
            }
        }
        // Units 0x00 selects METRIC and every other value selects US. Only mode 0x01 requests the
        // expanded forecast.
        MeasureUnits unit = units == 0x00 ? MeasureUnits.METRIC : MeasureUnits.US;
        // The pending notice goes out before the API call, so it is sent even when the call later
        // fails.
        NotifyPendingRequest.getInstance().send((short) fRequestId, EXPECTED_DELAY);
        AhaApi api = AhaApiStaticFactory.Instance.getApi(AhaApiEnum.WEATHER);
        WeatherApiRequest weatherRequest;
        // The request carries the display language of the overridden locale.
        String locale = UserSettings.getOverriddenLocale().getDisplayLanguage();
        weatherRequest = new WeatherApiRequest(lat, lon, unit, locale, weatherMode == 0x01);
        byte[] response = null;
        try {
            WeatherApiResponse weatherApiResponse = (WeatherApiResponse) api.processRequest(weatherRequest);
            // These labels feed only the analytics event. A units value other than 0x00 or 0x01
            // leaves both labels UNKNOWN, even when the mode is known, because the mode check sits
            // inside the units check.
            String weatherUnits = "UNKNOWN";
            String weatherMode1 = "UNKNOWN";
            if (units == 0x00) {
                weatherUnits = "CELSIUS";
            } else if (units == (byte) 0x01) {
                weatherUnits = "FAHRENHEIT";
            }
            if (units == 0x00) {
                if (weatherMode == 0x00) {
                    weatherMode1 = "BASIC FORECAST";
                } else if (weatherMode == (byte) 0x01) {
                    weatherMode1 = "EXPANDED FORECAST";
                }
            } else if (units == (byte) 0x01) {
                if (weatherMode == 0x00) {
                    weatherMode1 = "BASIC FORECAST";
                } else if (weatherMode == (byte) 0x01) {
                    weatherMode1 = "EXPANDED FORECAST";
                }
            }
            AhaServiceSingleton.getInstance().requestSendHUWeatherRequestEvents(make, weatherUnits, weatherMode1, lat, lon);
            weatherReport = weatherApiResponse.getWeatherReport();
            ERROR = 0;
        } catch (Exception e) {
            ALog.e(TAG, "Weather API request failed: " + e);
            // Clearing the shared field on failure keeps a report from an earlier call out of this
            // reply. The encoder then returns a packet with no body and 0x21.
            weatherReport = null;
            response = null;
        }

        BinaryDataPacket weatherPacket = null;
        try {
            // Recomputed from the same rule used for the API request, so the encoder and the
            // request agree on expanded mode.
            isExpandedWeather = weatherMode == 0x01 ? true : false;
            weatherPacket = getWeatherResponsePacket(weatherReport, isExpandedWeather);
            // The encoder returns either a body with code 0 or no body with 0x21, so ERROR always
            // ends as one of those two unless encoding throws.
            if (weatherPacket != null) {
                response = weatherPacket.getDataPacket();
                ERROR = weatherPacket.getErrorCode();
            }
        } catch (UnsupportedEncodingException e) {
            ERROR = 0x21;
        }

        // Build packet
        response = Utility.packageResponse(fRequestId, ERROR, response);
        log("ERROR code : " + ERROR);
        log("Response PacketData to HU <<<" + Utility.hexString(response));
        BPService.writeToHTM(response);
    }

    /**
     * Writes latitude and longitude as eight bytes each, then the current temperature as two
     * bytes, then the description and icon URL strings, a one-byte day count and the day records.
     * A string is its two-byte UTF-8 length followed by its bytes. Each field first extends
     * weatherPacket by its width and is then written at offset. For the description Sunny (5
     * bytes), a 10-byte icon URL and no days, the body is 8+8+2+2+5+2+10+1 = 38 bytes.
     */
    private BinaryDataPacket getWeatherResponsePacket(final WeatherReport report, boolean isExpandedWeather)
            throws UnsupportedEncodingException {
        byte[] weatherPacket = null;
        int offset = 0;
        // A null report, the case after an API failure, produces a packet with no body and error
        // 0x21, which execute sends as it is.
        if (report == null) {
            return new BinaryDataPacket(null, 0x21);
        }
        weatherPacket = Utility.expandByteArray(weatherPacket, 8);
        Utility.double2bytearray(weatherPacket, report.getLatitude(), offset);
        offset += 8;
        weatherPacket = Utility.expandByteArray(weatherPacket, 8);
        Utility.double2bytearray(weatherPacket, report.getLongitude(), offset);
        offset += 8;
        weatherPacket = Utility.expandByteArray(weatherPacket, 2);
        Utility.int2Byte(weatherPacket, ((short) report.getTemperature()), offset, 2);
        offset += 2;
        String description = report.getDescription();
        if (description == null) {
            description = EMPTY_STRING;
        }
        byte[] descriptionBytes = description.getBytes("UTF-8");
        short descriptionSize = (short) descriptionBytes.length;
        weatherPacket = Utility.expandByteArray(weatherPacket, 2);
        Utility.int2Byte(weatherPacket, descriptionSize, offset, 2);
        offset += 2;
        weatherPacket = Utility.expandByteArray(weatherPacket, descriptionSize);
        System.arraycopy(descriptionBytes, 0, weatherPacket, offset, descriptionBytes.length);
        offset += descriptionSize;
        // getIconUrl is called twice: once for the null test and once for toString.
        String iconURL = report.getIconUrl() == null ? null : report.getIconUrl().toString();
        if (iconURL == null) {
            iconURL = EMPTY_STRING;
        }
        byte[] iconURLBytes = iconURL.getBytes("UTF-8");
        short iconURLSize = (short) iconURLBytes.length;
        weatherPacket = Utility.expandByteArray(weatherPacket, 2);
        Utility.int2Byte(weatherPacket, iconURLSize, offset, 2);
        offset += 2;
        weatherPacket = Utility.expandByteArray(weatherPacket, iconURLBytes.length);
        System.arraycopy(iconURLBytes, 0, weatherPacket, offset, iconURLBytes.length);
        offset += iconURLSize;

        // The analytics event receives the raw description, which may be null, but the icon URL
        // after it has been replaced when null.
        AhaServiceSingleton.getInstance().requestSendHUWeatherResponseEvents(make, report.getLatitude(), report.getLongitude(),
                report.getTemperature(), report.getDescription(), iconURL);
        List<DailyWeatherReport> dailyReports = report.getDailyReports();

        int dailyReportSize = dailyReports.size();
        ALog.i(TAG, "DailyWeatherReport list size : " + dailyReportSize);
        weatherPacket = Utility.expandByteArray(weatherPacket, 1);
        // The day count goes ahead of the records so the reader knows how many to parse; only its
        // low eight bits are stored.
        weatherPacket[offset++] = (byte) dailyReportSize;

        // //////////////////// Add daily weather records////////////////
        for (int i = 0; i < dailyReportSize; i++) {
            DailyWeatherReport dailyWeatherReport = dailyReports.get(i);
            weatherPacket = Utility.expandByteArray(weatherPacket, 1);
            weatherPacket[offset++] = (byte) dailyWeatherReport.getDayOfWeek();
            String day = dailyWeatherReport.getDay();
            if (day == null) {
                day = EMPTY_STRING;
            }
            byte[] dayBytes = day.getBytes("UTF-8");
            short daySize = (short) dayBytes.length;
            weatherPacket = Utility.expandByteArray(weatherPacket, 2);
            Utility.int2Byte(weatherPacket, daySize, offset, 2);
            offset += 2;
            weatherPacket = Utility.expandByteArray(weatherPacket, dayBytes.length);
            System.arraycopy(dayBytes, 0, weatherPacket, offset, dayBytes.length);
            offset += daySize;
            weatherPacket = Utility.expandByteArray(weatherPacket, 2);
            Utility.int2Byte(weatherPacket, (short) dailyWeatherReport.getMaxTemperature(), offset, 2);
            offset += 2;
            ALog.i(TAG, "DailyWeatherReport RESP : MaxTemperature " + dailyWeatherReport.getMaxTemperature());
            weatherPacket = Utility.expandByteArray(weatherPacket, 2);
            Utility.int2Byte(weatherPacket, (short) dailyWeatherReport.getMinTemperature(), offset, 2);
            offset += 2;
            ALog.i(TAG, "DailyWeatherReport RESP : MinTemperature " + dailyWeatherReport.getMinTemperature());
            weatherPacket = Utility.expandByteArray(weatherPacket, 1);
            weatherPacket[offset++] = (byte) dailyWeatherReport.getProbabilityOfPrecipitation();
            ALog.i(TAG, "DailyWeatherReport RESP : ProbabilityOfPrecipitation " + dailyWeatherReport.getProbabilityOfPrecipitation());
            String reportDescription = dailyWeatherReport.getReportDescription();
            if (reportDescription == null) {
                reportDescription = EMPTY_STRING;
            }
            ALog.i(TAG, "DailyWeatherReport RESP : desc " + reportDescription);

            byte[] reportDescriptionBytes = reportDescription.getBytes("UTF-8");
            short reportDescriptionSize = (short) reportDescriptionBytes.length;
            weatherPacket = Utility.expandByteArray(weatherPacket, 2);
            Utility.int2Byte(weatherPacket, reportDescriptionSize, offset, 2);
            offset += 2;
            weatherPacket = Utility.expandByteArray(weatherPacket, reportDescriptionBytes.length);
            System.arraycopy(reportDescriptionBytes, 0, weatherPacket, offset, reportDescriptionBytes.length);
            offset += reportDescriptionSize;

            // The daily icon URL is used as a String directly. The top-level and segment icons are
            // converted first, with toString and toExternalForm.
            String iconUrl = dailyWeatherReport.getIconUrl() != null ? dailyWeatherReport.getIconUrl() : EMPTY_STRING;

            ALog.i(TAG, "DailyWeatherReport RESP : iconUrl " + iconUrl);
            byte[] iconUrlBytes = iconUrl.getBytes("UTF-8");
            short iconUrlBytesSize = (short) iconUrlBytes.length;
            weatherPacket = Utility.expandByteArray(weatherPacket, 2);
            Utility.int2Byte(weatherPacket, iconUrlBytesSize, offset, 2);
            offset += 2;
            weatherPacket = Utility.expandByteArray(weatherPacket, iconUrlBytes.length);
            System.arraycopy(iconUrlBytes, 0, weatherPacket, offset, iconUrlBytes.length);
            offset += iconUrlBytesSize;

            List<ExpandedWeatherConditions> expandedConditions = dailyWeatherReport.getExpandedConditions();

            // A missing list counts as empty, so its size is zero.
            if (expandedConditions == null) {
                expandedConditions = Collections.emptyList();
            }
            int expandedConditionsSize = expandedConditions.size();
            weatherPacket = Utility.expandByteArray(weatherPacket, 1);
            // In basic mode a zero count is written and any conditions in the report are skipped.
            // In expanded mode the real count is written and each condition follows.
            if (isExpandedWeather == false) {
                weatherPacket[offset++] = (byte) 0x00;
            } else {
                weatherPacket[offset++] = (byte) expandedConditionsSize;
                ALog.i(TAG, "Expanded Conditions list Size : " + expandedConditionsSize);
                // Each segment holds: an id byte, the name string, a two-byte temperature, a
                // precipitation byte, then the description and icon URL strings, in that order.
                for (ExpandedWeatherConditions conditions : expandedConditions) {
                    // Get segment Id(byte)
                    int segmentid = conditions.getSegmentId();
                    weatherPacket = Utility.expandByteArray(weatherPacket, 1);
                    weatherPacket[offset++] = (byte) segmentid;
                    // Get Segment name(String X-Length Byte)
                    byte[] segmentNameBytes = conditions.getSegmentName().getBytes("UTF-8");
                    short segmentNameBytesSize = (short) segmentNameBytes.length;
                    weatherPacket = Utility.expandByteArray(weatherPacket, 2);
                    Utility.int2Byte(weatherPacket, segmentNameBytesSize, offset, 2);
                    offset += 2;
                    weatherPacket = Utility.expandByteArray(weatherPacket, segmentNameBytes.length);
                    System.arraycopy(segmentNameBytes, 0, weatherPacket, offset, segmentNameBytes.length);
                    offset += segmentNameBytesSize;
                    // Get Temperature
                    int temperature = conditions.getTemperature();
                    weatherPacket = Utility.expandByteArray(weatherPacket, 2);
                    Utility.int2Byte(weatherPacket, (short) temperature, offset, 2);
                    offset += 2;
                    // Get ProbabilityOfPrecipitation
                    int probabilityOfPrecipitation = conditions.getProbabilityOfPrecipitation();
                    weatherPacket = Utility.expandByteArray(weatherPacket, 1);
                    weatherPacket[offset++] = (byte) probabilityOfPrecipitation;
                    // Get Description
                    String descriptionSE = conditions.getDescription();
                    if (descriptionSE == null) {
                        descriptionSE = EMPTY_STRING;
                    }
                    byte[] descriptionSEBytes = descriptionSE.getBytes("UTF-8");
                    short descriptionSESize = (short) descriptionSEBytes.length;
                    weatherPacket = Utility.expandByteArray(weatherPacket, 2);
                    Utility.int2Byte(weatherPacket, descriptionSESize, offset, 2);
                    offset += 2;
                    weatherPacket = Utility.expandByteArray(weatherPacket, descriptionSEBytes.length);
                    System.arraycopy(descriptionSEBytes, 0, weatherPacket, offset, descriptionSEBytes.length);
                    offset += descriptionSESize;
                    // Get IconUrl
                    String iconUrlSE;
                    if (conditions.getIconUrl() == null) {
                        iconUrlSE = EMPTY_STRING;
                    } else {
                        iconUrlSE = conditions.getIconUrl().toExternalForm();
                    }
                    byte[] iconUrlSEBytes = iconUrlSE.getBytes("UTF-8");
                    short iconUrlSESize = (short) iconUrlSEBytes.length;
                    weatherPacket = Utility.expandByteArray(weatherPacket, 2);
                    Utility.int2Byte(weatherPacket, iconUrlSESize, offset, 2);
                    offset += 2;
                    weatherPacket = Utility.expandByteArray(weatherPacket, iconUrlSEBytes.length);
                    System.arraycopy(iconUrlSEBytes, 0, weatherPacket, offset, iconUrlSEBytes.length);
                    offset += iconUrlSESize;
                }
            }
        }

        // A packet built here always carries error code 0; the null-report check above is the only
        // path that returns 0x21.
        return new BinaryDataPacket(weatherPacket, 0);
    }

    /**
     * DEBUG is false, so nothing is printed, although callers still build their message strings.
     */
    private static void log(final String message) {
        if (DEBUG) {
            ALog.d(TAG, message);
        }
    }

}
