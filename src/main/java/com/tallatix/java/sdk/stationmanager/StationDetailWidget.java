/*
 * Widget describing one station in full: its id, names, description, publisher, tags, category
 * path, languages, region, group, content URL and type, logos and priority. It also carries user
 * preset, deletable, explicit and disabled flags.
 */
package com.tallatix.java.sdk.stationmanager;

public interface StationDetailWidget extends WidgetBase {

	public String getStationTitleShort();

	public String getStationId();

	public String getStationDescription();

	public String getStationHomePageUrl();

	public String getName();

	public String getPublisherName();

	public String getTags();

	public String getCategoryPath();

	public String getLanguages();

	public String getRegion();

	public String getStationGroup();

	public String getContentUrl();

	public String getContentType();

	public String getHighlight();

	public String getLogoSmallUrl();

	public boolean isUserPreset();

	public boolean isDeletable();

	public boolean isExplicit();

	public boolean isDisabled();

	public int getPriority();

	public String getPartnerLogoUrl();

	public String getSubHeader();

}
