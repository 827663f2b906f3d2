/*
 * Builds fixed widget trees for a station-manager UI without contacting any server. One group of
 * factories parses an embedded JSON string into a WidgetList and moves its widgets into a plain
 * WidgetBaseImpl container. A second group assembles category, station-list, banner, header and
 * search widgets item by item from WidgetListItemData. Composite builders such as
 * getListForOnClickCategory, getStationList and getSearchResults call the single-widget builders
 * and store the results, in a fixed order, as the container's child list. Every call builds new
 * objects, and the only static field is a constant, so results carry no state between calls; a
 * separate instance method reads JSON text from disk.
 */
package com.tallatix.java.sdk.impl.util;

import com.tallatix.java.sdk.stationmanager.StationDetailWidget;
import com.tallatix.java.sdk.stationmanager.WidgetBase;
import com.tallatix.java.sdk.stationmanager.WidgetList;
import com.tallatix.java.sdk.stationmanager.WidgetListItemData;
import com.tallatix.java.sdk.stationmanager.impl.CategoryWidgetImpl;
import com.tallatix.java.sdk.stationmanager.impl.FeaturedBannerWidgetImpl;
import com.tallatix.java.sdk.stationmanager.impl.HeaderWidgetImpl;
import com.tallatix.java.sdk.stationmanager.impl.SearchWidgetImpl;
import com.tallatix.java.sdk.stationmanager.impl.StationDetailWidgetImpl;
import com.tallatix.java.sdk.stationmanager.impl.StationListWidgetImpl;
import com.tallatix.java.sdk.stationmanager.impl.TwoByOneBannerWidgetImpl;
import com.tallatix.java.sdk.stationmanager.impl.WidgetBaseImpl;
import com.tallatix.java.sdk.stationmanager.impl.WidgetListImpl;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * All builders are static; an instance is created only where a method is reached through new
 * DummyData(), and for loadJSONFromFile, which is an instance method.
 */
public class DummyData {
	
 // This will be path to the folder containing JSON files
  public static final String JSON_RESOURCES_PATH = "../java/com/tallatix/java/sdk/stationmanager/resources/";

			
	/**
	 * Parses the home JSON from getHomeListData, then keeps only the parsed widget list; header,
	 * widget name id and more URL on the returned container are all set to null, so nothing but
	 * the child widgets comes from the JSON.
	 */
	public static WidgetBase getHomeList(){
		WidgetList widgetList = null;
		try{
		   String json=new DummyData().getHomeListData();
			// org.json's tokenizer accepts the unquoted keys used in these embedded strings, such
			// as widgets: and type:, so the text need not be strict JSON.
			widgetList=WidgetListImpl.fromJSONObject(new JSONObject(json));
		}catch(JSONException e){
			e.printStackTrace();
		}
		WidgetBaseImpl widgetBase=new WidgetBaseImpl();
		widgetBase.setHeader(null);
		// The count is the constant 6, not the parsed size: the home JSON holds two top-level
		// widgets, a FEATURED_BANNER and a CATEGORY, yet the container reports 6.
		widgetBase.setTotalCountOfListItems(6);
		widgetBase.setWidgetNameId(null);  
		widgetBase.setMoreURL(null);			
		widgetBase.setWidgetList(widgetList.getWidgetList());
		return  widgetBase;
	}
	
	/**
	 * Same parse-and-wrap sequence as getHomeList, fed by getSearchDataSet, whose JSON holds four
	 * top-level widgets in order: SEARCH, HEADER, CATEGORY and STATION.
	 */
	public static WidgetBase getSearchData(){
		WidgetList widgetList = null;
		try{
			String json=new DummyData().getSearchDataSet();
			widgetList=WidgetListImpl.fromJSONObject(new JSONObject(json));
		}catch(JSONException e){
			e.printStackTrace();
		}
		WidgetBaseImpl widgetBase=new WidgetBaseImpl();
		widgetBase.setHeader(null);
		// Fixed at 6 as in the other parsed builders; the search JSON yields four child widgets.
		widgetBase.setTotalCountOfListItems(6);
		widgetBase.setWidgetNameId(null);  
		widgetBase.setMoreURL(null);			
		widgetBase.setWidgetList(widgetList.getWidgetList());
		return  widgetBase;
		
	}
	
	/**
	 * Same parse-and-wrap sequence, fed by getFeaturedData; despite the name, that JSON holds a
	 * HEADER widget followed by one CATEGORY widget, not a banner.
	 */
	public static WidgetBase getFeaturedDataList(){
		WidgetList widgetList = null;
		try{
			String json=new DummyData().getFeaturedData();
			widgetList=WidgetListImpl.fromJSONObject(new JSONObject(json));
		}catch(JSONException e){
			e.printStackTrace();
		}
		WidgetBaseImpl widgetBase=new WidgetBaseImpl();
		widgetBase.setHeader(null);
		widgetBase.setTotalCountOfListItems(6);
		widgetBase.setWidgetNameId(null);  
		widgetBase.setMoreURL(null);			
		widgetBase.setWidgetList(widgetList.getWidgetList());
		return  widgetBase;
	}
	
	/**
	 * Same parse-and-wrap sequence, fed by getHorizontalStationDetail, whose JSON holds exactly
	 * one STATION_DETAIL widget, so the returned container has a single child.
	 */
	public static WidgetBase getHorizonal(){
		WidgetList widgetList = null;
		try{
			String json=new DummyData().getHorizontalStationDetail();
			widgetList=WidgetListImpl.fromJSONObject(new JSONObject(json));
		}catch(JSONException e){
			e.printStackTrace();
		}
		WidgetBaseImpl widgetBase=new WidgetBaseImpl();
		widgetBase.setHeader(null);
		widgetBase.setTotalCountOfListItems(6);
		widgetBase.setWidgetNameId(null);  
		widgetBase.setMoreURL(null);			
		widgetBase.setWidgetList(widgetList.getWidgetList());
		return  widgetBase;
	}
	
	/**
	 * Same parse-and-wrap sequence, fed by getCategoryListData, whose JSON holds a HEADER widget
	 * followed by two STATION widgets of four stations each.
	 */
	public static WidgetBase getCategory(){
		WidgetList widgetList = null;
		try{
			String json=new DummyData().getCategoryListData();
			widgetList=WidgetListImpl.fromJSONObject(new JSONObject(json));
		}catch(JSONException e){
			e.printStackTrace();
		}
		WidgetBaseImpl widgetBase=new WidgetBaseImpl();
		widgetBase.setHeader(null);
		widgetBase.setTotalCountOfListItems(6);
		widgetBase.setWidgetNameId(null);  
		widgetBase.setMoreURL(null);			
		widgetBase.setWidgetList(widgetList.getWidgetList());
		return  widgetBase;
	}
	
	/**
	 * Composes a four-child page: search box, a plain header, the featured banner list and the
	 * paged category list, each taken from its own builder.
	 */
	public static WidgetBase getListForOnClickCategory(){
		WidgetBaseImpl containerWidget=new WidgetBaseImpl();
		containerWidget.setHeader(null);
		containerWidget.setTotalCountOfListItems(4);
		containerWidget.setWidgetNameId(null);  
		containerWidget.setMoreURL(null);
		List<WidgetBase> widgetList=new ArrayList<WidgetBase>();
		WidgetBaseImpl searchWidget = getSearchWidget();
		WidgetBaseImpl header=new HeaderWidgetImpl();
		header.setHeader("Aha and Partner Solutions");
		// The cast holds because getFeaturedList always constructs a FeaturedBannerWidgetImpl,
		// which is assigned to a WidgetBaseImpl variable inside that method.
		WidgetBaseImpl featuredList = (WidgetBaseImpl) getFeaturedList();
	
		WidgetBaseImpl category=getOnClickCategoryList();
		// The add order fixes the display order of the children, so reordering these lines
		// reorders the page.
		widgetList.add(searchWidget);
		widgetList.add(header);
		widgetList.add(featuredList);
		widgetList.add(category);
		containerWidget.setWidgetList(widgetList);
		return containerWidget;
		
	}
	
	/**
	 * Builds a CategoryWidgetImpl with six fixed entries plus a more-URL for further pages;
	 * private, so it is reached only through getListForOnClickCategory.
	 */
	private static WidgetBaseImpl getOnClickCategoryList()
	{
		WidgetBaseImpl categoryListWidget = new CategoryWidgetImpl();
		// The percent-encoded braces form literal {SESSION_ID}, {START} and {COUNT} placeholders;
		// nothing here substitutes them, so the URL is stored with the placeholders intact.
		String categoryURL="https://stations-staging.example/stationmanager-api/app/sm/CategoryData?sessionId=%7BSESSION_ID%7D&categoryPath=ahapartners-eightTrack-personal-Explore&widgetId=110&categoryListStart=%7BSTART%7D&categoryListCount=%7BCOUNT%7D";
		categoryListWidget.setMoreURL(categoryURL);
		categoryListWidget
				.setTotalCountOfListItems(6);
		categoryListWidget
				.setHeader("Categories");
		List widgets = new ArrayList();
		
		WidgetListItemData category1 = new WidgetListItemData();
		category1.setImageURL(null);
		category1.setSubTitle(null);
		category1.setTitle("Aha");
		// The item id is a query fragment, categoryPath followed by categoryName, rather than a
		// full URL; entries with an image or subtitle use the same setters but here both are null.
		String categoryPath = "categoryPath=ahapartners-aha&categoryName=Aha";
		category1.setWidgetListItemID(categoryPath);
		
		WidgetListItemData category2 = new WidgetListItemData();
		category2.setImageURL(null);
		category2.setSubTitle(null);
		category2.setTitle("8tracks");
		String categoryPath1 = "categoryPath=ahapartners-eightTrack&categoryName=8tracks";
		category2.setWidgetListItemID(categoryPath1);
		
		WidgetListItemData category3 = new WidgetListItemData();
		category3.setImageURL(null);
		category3.setSubTitle(null);
		category3.setTitle("AccuRadio");
		String categoryPath2 = "categoryPath=ahapartners-accuradio&categoryName=AccuRadio";
		category3.setWidgetListItemID(categoryPath2);
		
		WidgetListItemData category4 = new WidgetListItemData();
		category4.setImageURL(null);
		category4.setSubTitle(null);
		category4.setTitle("American Public Media");
		// In this form-encoded value a plus stands for a space, so the category name reads with
		// spaces once decoded.
		String categoryPath3 = "categoryPath=ahapartners-apm&categoryName=American+Public+Media";
		category4.setWidgetListItemID(categoryPath3);
		
		WidgetListItemData category5 = new WidgetListItemData();
		category5.setImageURL(null);
		category5.setSubTitle(null);
		category5.setTitle("Blog Talk Radio");
		String categoryPath4 = "categoryPath=ahapartners-blogtalk&categoryName=Blog+Talk+Radio";
		category5.setWidgetListItemID(categoryPath4);
		
		WidgetListItemData category6 = new WidgetListItemData();
		category6.setImageURL(null);
		category6.setSubTitle(null);
		category6.setTitle("CBC");
		String categoryPath5 = "categoryPath=ahapartners-cbc&categoryName=CBC";
		category6.setWidgetListItemID(categoryPath5);
		
		widgets.add(category1);
		widgets.add(category2);
		widgets.add(category3);
		widgets.add(category4);
		widgets.add(category5);
		widgets.add(category6);
		categoryListWidget.setWidgetList(widgets);
		return categoryListWidget;
		
	}
	

	/**
	 * Builds the top-level category list of seven entries; moreURL is null, so no further page is
	 * offered beyond these seven.
	 */
	public static WidgetBase getCategoryList()
	{
		WidgetBaseImpl categoryListWidget = new CategoryWidgetImpl();
		categoryListWidget.setMoreURL(null);
		categoryListWidget
				.setTotalCountOfListItems(7);
		categoryListWidget
				.setHeader("Categories");
		List widgets = new ArrayList();
		
		WidgetListItemData category1 = new WidgetListItemData();
		category1.setImageURL(null);
		category1.setSubTitle(null);
		category1.setTitle("AudioBooks");
		String categoryPath = "categoryPath=audiobooks&categoryName=Audiobooks";
		category1.setWidgetListItemID(categoryPath);
		
		WidgetListItemData category2 = new WidgetListItemData();
		category2.setImageURL(null);
		category2.setSubTitle(null);
		category2.setTitle("Music");
		String categoryPath1 = "categoryPath=music&categoryName=Music";
		category2.setWidgetListItemID(categoryPath1);
		
		WidgetListItemData category3 = new WidgetListItemData();
		category3.setImageURL(null);
		category3.setSubTitle(null);
		category3.setTitle("News");
		String categoryPath2 = "categoryPath=news&categoryName=News";
		category3.setWidgetListItemID(categoryPath2);
		
		WidgetListItemData category4 = new WidgetListItemData();
		category4.setImageURL(null);
		category4.setSubTitle(null);
		category4.setTitle("Social");
		String categoryPath3 = "categoryPath=social&categoryName=Social";
		category4.setWidgetListItemID(categoryPath3);
		
		WidgetListItemData category5 = new WidgetListItemData();
		category5.setImageURL(null);
		category5.setSubTitle(null);
		category5.setTitle("Sports");
		String categoryPath4 = "categoryPath=sports&categoryName=Sports";
		category5.setWidgetListItemID(categoryPath4);
		
		WidgetListItemData category6 = new WidgetListItemData();
		category6.setImageURL(null);
		category6.setSubTitle(null);
		category6.setTitle("Talk");
		String categoryPath5 = "categoryPath=talk&categoryName=Talk";
		category6.setWidgetListItemID(categoryPath5);
		
		WidgetListItemData category7 = new WidgetListItemData();
		category7.setImageURL(null);
		category7.setSubTitle(null);
		category7.setTitle("Aha and Partner Stations");
		String categoryPath6 = "categoryPath=ahapartners&categoryName=Aha+and+Partner+Stations";
		category7.setWidgetListItemID(categoryPath6);
		
		widgets.add(category1);
		widgets.add(category2);
		widgets.add(category3);
		widgets.add(category4);
		widgets.add(category5);
		widgets.add(category6);
		widgets.add(category7);
		categoryListWidget.setWidgetList(widgets);
		return categoryListWidget;
}


/**
 * Builds a two-item featured banner whose entries carry title, subtitle and banner image URL.
 */
public static WidgetBase getFeaturedList()
{
			WidgetBaseImpl featuredListWidget = new FeaturedBannerWidgetImpl();
			featuredListWidget.setMoreURL(null);
			featuredListWidget
					.setHeader("Featured");
			featuredListWidget
					.setTotalCountOfListItems(2);
			WidgetListItemData station1 = new WidgetListItemData();
			station1.setTitle("Hit Music");
			station1.setSubTitle("Browse the top HITS stations from AccuRadio");
			String widgetItemID = "categoryPath=ahapartners-accuradio&categoryName=";
					station1.setWidgetListItemID(widgetItemID);
			String imageURl = "http://s3-us-west-2.amazonaws.com/banner-images-live/3_AccuRadio_720x320.png";
			station1.setImageURL(imageURl);
			WidgetListItemData station2 = new WidgetListItemData();
			station2.setTitle("Deezer Music");
			station2.setSubTitle("Sign-up for an account now and link it with Aha");
			station2.setImageURL("http://s3-us-west-2.amazonaws.com/banner-images-live/38_Deezer_Black_720x320.png");
			String widgetItemID2 = "https://stations.example/stationmanager-api/app/sm/StationListPage?sessionId=%7BSESSION_ID%7D&categoryPath=home&queryParamId=28";
			station2.setWidgetListItemID(widgetItemID2);
		
			List stationLists = new ArrayList();
			stationLists.add(station1);
			stationLists.add(station2);
			
		featuredListWidget.setWidgetList(stationLists);
		return featuredListWidget;
	}


/**
 * Builds a two-item TwoByOneBannerWidgetImpl; unlike getFeaturedList, both item ids are full URLs.
 */
public static WidgetBase getTwoByOneList()
{
	WidgetBaseImpl twoByOneWidget = new TwoByOneBannerWidgetImpl();
	
	twoByOneWidget.setMoreURL(null);
	twoByOneWidget.setHeader("TWOBYONE");
	twoByOneWidget.setTotalCountOfListItems(2);
	WidgetListItemData station1 = new WidgetListItemData();
	
	String imageURl = "http://s3-us-west-2.amazonaws.com/banner-images-live/61_rdio-SquareLinked.jpg";
	station1.setImageURL(imageURl);
	station1.setTitle("Rdio Music");
	station1.setSubTitle("Access your Rdio favorites!");
	String widgetItemID1 = "https://stations.example/stationmanager-api/app/sm/CategoriesPage?sessionId=%7BSESSION_ID%7D&categoryPath=ahapartners-rdio&categoryName=";
			station1.setWidgetListItemID(widgetItemID1);
			WidgetListItemData station2 = new WidgetListItemData();
			String widgetItemID2 = "https://stations.example/stationmanager-api/app/sm/CategoriesPage?sessionId=%7BSESSION_ID%7D&categoryPath=ahapartners-somafm&categoryName=";
			station2.setWidgetListItemID(widgetItemID2);
			station2.setTitle("SomaFM Radio");
			station2.setSubTitle("Commercial free music");
			station2.setImageURL("http://s3-us-west-2.amazonaws.com/banner-images-live/55_SomaFM_Black_360x360.png");
			List stationLists = new ArrayList();
			stationLists.add(station1);
			stationLists.add(station2);
			
    twoByOneWidget.setWidgetList(stationLists);
	return twoByOneWidget;
}

	 /**
	  * Builds the search box widget, holding a single item that packs the prefill text and the
	  * results URL into its id.
	  */
	 public static WidgetBaseImpl getSearchWidget()
	{
		WidgetBaseImpl widget = new SearchWidgetImpl();
		widget.setHeader("Search");
		widget.setTotalCountOfListItems(0);
		widget.setWidgetList(null);
		widget.setMoreURL(null);
		List listItems = new ArrayList();
		
		WidgetListItemData searchText = new WidgetListItemData();
		searchText.setTitle("Search");
		// Two key=value parts are joined with "||"; the url part itself contains "&" and "=", so
		// splitting on "||" has to come first or the URL is cut apart. The key is spelled
		// prefillTex as written.
		String searchTextData = "prefillTex=Search||url=https://stations.example/stationmanager-api/app/sm/SearchResultsPage?sessionId=%7BSESSION_ID%7D&categoryPath=ahapartners&searchTerm=%7BSEARCH_TERM%7D";
		searchText.setWidgetListItemID(searchTextData);
		listItems.add(searchText);
		widget.setWidgetList(listItems);
		return widget;
	}
	 

	 /**
	  * Composes a two-child page: the search widget followed by the six-station list, in that
	  * order.
	  */
	 public static WidgetBaseImpl getStationList()
		{
			WidgetBaseImpl widget = new WidgetBaseImpl();
			widget.setHeader(null);
			widget.setTotalCountOfListItems(4);
			widget.setWidgetNameId(null);
			widget.setMoreURL(null);
			List<WidgetBase> widgets = new ArrayList<WidgetBase>();

			WidgetBaseImpl searchWidget = getSearchWidget();
			WidgetBaseImpl subStationList = getSubStationList();
			widgets.add(searchWidget);
			widgets.add(subStationList);
			widget.setWidgetList(widgets);
			return widget;
		}
	 

	
  /**
   * Builds a StationListWidgetImpl with six stations; every image URL is null and each id pairs a
   * categoryPath with a stationId.
   */
  public static WidgetBaseImpl getSubStationList()
	{
		WidgetBaseImpl station = new StationListWidgetImpl();
		station.setMoreURL(null);
		station.setTotalCountOfListItems(6);
		station.setHeader("Stations");

		List stationLists = new ArrayList();

		WidgetListItemData station1 = new WidgetListItemData();
		station1.setTitle("Abraham Lincoln:  A Commemoration 15 April 2015");
		station1.setSubTitle("LibriVox");
		station1.setImageURL(null);
		// Station ids take the form categoryPath=...&stationId=..., so each entry names both the
		// station and the category it was listed under.
		String widgetItemID = "categoryPath=audiobooks-biography&stationId=n-1356389";
		station1.setWidgetListItemID(widgetItemID);

		WidgetListItemData station2 = new WidgetListItemData();
		station2.setTitle("Black Rock FM");
		station2.setImageURL(null);
		station2.setSubTitle("SomaFM");
		String widgetItem = "categoryPath=ahapartners-somafm&stationId=n-1118068";
		station2.setWidgetListItemID(widgetItem);

		WidgetListItemData station3 = new WidgetListItemData();
		station3.setImageURL(null);
		station3.setSubTitle("SomaFM");
		station3.setTitle("Boot Liquor");
		String widgetItem3 = "categoryPath=ahapartners-somafm&stationId=n-1118066";
		station3.setWidgetListItemID(widgetItem3);

		WidgetListItemData station4 = new WidgetListItemData();
		station4.setTitle("Christmas Rocks");
		station4.setSubTitle("SomaFM");
		station4.setImageURL(null);
		String widgetItem4 = "categoryPath=ahapartners-somafm&stationId=n-1372103";
		station4.setWidgetListItemID(widgetItem4);

		WidgetListItemData station5 = new WidgetListItemData();
		station5.setImageURL(null);
		station5.setSubTitle("SomaFM");
		station5.setTitle("Covers");
		String widgetItem5 = "categoryPath=ahapartners-somafm&stationId=n-1118072";
		station5.setWidgetListItemID(widgetItem5);

		WidgetListItemData station6 = new WidgetListItemData();
		station6.setTitle("Digitalis");
		station6.setImageURL(null);
		station6.setSubTitle("SomaFM");
		String widgetItem6 = "categoryPath=ahapartners-somafm&stationId=n-1118073";
		station6.setWidgetListItemID(widgetItem6);
		
		stationLists.add(station1);
		stationLists.add(station2);
		stationLists.add(station3);
		stationLists.add(station4);
		stationLists.add(station5);
		stationLists.add(station6);
		
		
		station.setWidgetList(stationLists);
		return station;
	}
	
  /**
   * Builds one station-detail widget from an inline JSON string instead of assembling it with
   * setters.
   */
  public static StationDetailWidget getStationDetails()
	{
		StationDetailWidgetImpl  stationDetail=new StationDetailWidgetImpl();
		try{
			// Unlike the other embedded strings, this one uses quoted keys and is strict JSON; the
			// detail fields sit under a top-level "stationDetail" key.
			String jsonString="{\"stationDetail\":{\"name\":\"Abraham Lincoln:  A Commemoration 15 April 2015\",\"id\":\"n-1356389\",\"contentType\":\"audio/mpeg\",\"description\":\"A late night blend of deep-house and downtempo chill.\",\"publisher\":\"SomaFM\",\"languages\":[\"English\"],\"categoryPath\":\"ahapartners-somafm\",\"logoSmallUrl\":\"http://images.example/iconimages/604463_300_9915c05a84196f8631cba7db74854b75.png\",\"deletable\":true,\"stationTitleShort\":\"Beat Blender\",\"partnerLogoUrl\":\"http://images.example/image/radio/somafm_logo_150x50.png\",\"contentUrl\":\"http://www.archive.org/download/lincolncommemoration_1412_librivox/lincolncommemoration_01_various_64kb.mp3\",\"subHeader\":\"Radio Stations\"}}";
			JSONObject jobject=new JSONObject(jsonString);
			// The whole root object is passed in, not the inner stationDetail object, so
			// initializeFromJSONObject receives the wrapper key as well.
			stationDetail.initializeFromJSONObject(jobject);
			}catch(JSONException e){
				// On a parse error the trace is printed and the freshly constructed, uninitialized
				// StationDetailWidgetImpl is still returned.
				e.printStackTrace();
			}
		return stationDetail;
	}
  
  /**
   * Composes the search results page from four children: search box, "Search Results" header,
   * matching categories and matching stations.
   */
  public static WidgetBaseImpl getSearchResults()
	{
	
		// Only the count and the child list are set on this container; header, widget name id and
		// more URL are left as the WidgetBaseImpl constructor leaves them, unlike the other
		// containers, which set them to null.
		WidgetBaseImpl widget = new WidgetBaseImpl();
		widget.setTotalCountOfListItems(4);
	
		List<WidgetBase> widgets = new ArrayList<WidgetBase>();
		
		WidgetBaseImpl searchWidget = getSearchWidget();
		WidgetBaseImpl header = getHeaderWidget();
		WidgetBaseImpl searchCategory = getSearchCategoryList();
		WidgetBaseImpl searchStatinList = getSearchStationList();
		// The add order fixes the display order: search box first, then the header above the
		// category and station sections.
		widgets.add(searchWidget);
		widgets.add(header);
		widgets.add(searchCategory);
		widgets.add(searchStatinList);
		widget.setWidgetList(widgets);
		
		return widget;
	}
 
	/**
	 * A HeaderWidgetImpl with only its header text set; count, list and more URL are not touched.
	 */
	private static WidgetBaseImpl getHeaderWidget()
	{
		WidgetBaseImpl header = new HeaderWidgetImpl();
		header.setHeader("Search Results");
		return header;
	}	
	
  /**
   * Builds a five-station result list with a null more URL, so these five are the whole list.
   */
  public static WidgetBaseImpl getSearchStationList()
	{
		WidgetBaseImpl station = new StationListWidgetImpl();
		station.setMoreURL(null);
		station.setTotalCountOfListItems(5);
		station.setHeader("Stations");
		List listItems = new ArrayList();
		WidgetListItemData station1 = new WidgetListItemData();
		station1.setTitle("Science Fantastic with Michio Kaku");
		station1.setSubTitle("Talk Radio Network");
		station1.setImageURL(null);
        String stationNameItem = "categoryPath=home&stationId=n-1316217";
		station1.setWidgetListItemID(stationNameItem);
	
		WidgetListItemData station2 = new WidgetListItemData();
		station2.setTitle("Detour Talk");
		station2.setImageURL(null);
		// This entry has a null subtitle as well as a null image, so a renderer must cope with
		// both being absent.
		station2.setSubTitle(null);
		String stationNameItem1 = "categoryPath=home&stationId=n-1045308";
		station2.setWidgetListItemID(stationNameItem1);
		
		WidgetListItemData station3 = new WidgetListItemData();
		station3.setImageURL(null);
		station3.setSubTitle("Ian Corless");
		station3.setTitle("Talk Ultra");
		String stationNameItem2 = "categoryPath=home&stationId=n-1317794";
		station3.setWidgetListItemID(stationNameItem2);
		
		WidgetListItemData station4 = new WidgetListItemData();
		station4.setTitle("NP_Alan Colmes Show");
		station4.setSubTitle("FOX News Talk");
		station4.setImageURL(null);
		String stationNameItem3 = "categoryPath=home&stationId=n-1156365";
		station4.setWidgetListItemID(stationNameItem3);
		
		WidgetListItemData station5 = new WidgetListItemData();
		station5.setImageURL(null);
		station5.setSubTitle("Bala Cynwyd, PA, US");
		station5.setTitle("Talk Radio 1210 WPHT");
		String stationNameItem4 = "categoryPath=home&stationId=n-674";
		station5.setWidgetListItemID(stationNameItem4);
		
		listItems.add(station1);
		listItems.add(station2);
		listItems.add(station3);
		listItems.add(station4);
		listItems.add(station5);

		station.setWidgetList(listItems);
		return station;
	}
  
  /**
   * Builds four matching categories for the search results page; private, so it is reached only
   * through getSearchResults.
   */
  private static WidgetBaseImpl getSearchCategoryList()
	{
		WidgetBaseImpl categories = new CategoryWidgetImpl();
		categories.setMoreURL(null);
		categories.setTotalCountOfListItems(4);
		categories.setHeader("Categories");
		List categoryLists = new ArrayList();
		WidgetListItemData categoryListItem1 = new WidgetListItemData();
		categoryListItem1.setImageURL(null);
		categoryListItem1.setSubTitle(null);
		categoryListItem1.setTitle("Talk (Aha and Partner Stations->Live 365)");
		String categoryItemIDData1 = "categoryPath=ahapartners-live365-talk&categoryName=Talk";
		categoryListItem1.setWidgetListItemID(categoryItemIDData1);

		WidgetListItemData categoryListItem2 = new WidgetListItemData();
		categoryListItem2.setImageURL(null);
		categoryListItem2.setSubTitle(null);
		categoryListItem2.setTitle("News/Talk (Aha and Partner Stations->CBS Radio)");
		// The slash in the category name is percent-encoded as %2F, so it stays part of the
		// categoryName value instead of acting as a separator.
		String categoryItemIDData2 = "categoryPath=ahapartners-cbs-newstalk&categoryName=News%2FTalk";
		categoryListItem2.setWidgetListItemID(categoryItemIDData2);

		WidgetListItemData categoryListItem3 = new WidgetListItemData();
		categoryListItem3.setImageURL(null);
		categoryListItem3.setSubTitle(null);
		categoryListItem3.setTitle("Talk");
		String categoryItemIDData3 = "categoryPath=talk&categoryName=Talk";
		categoryListItem3.setWidgetListItemID(categoryItemIDData3);

		WidgetListItemData categoryListItem4 = new WidgetListItemData();
		categoryListItem4.setImageURL(null);
		categoryListItem4.setSubTitle(null);
		categoryListItem4.setTitle("Talk Radio (Talk)");
		String categoryItemIDData4 = "categoryPath=talk-talkradio&categoryName=Talk+Radio";
		categoryListItem4.setWidgetListItemID(categoryItemIDData4);
		
		categoryLists.add(categoryListItem1);
		categoryLists.add(categoryListItem2);
		categoryLists.add(categoryListItem3);
		categoryLists.add(categoryListItem4);

		categories.setWidgetList(categoryLists);
		
		return categories;
	}
	/**
	 * Prints the working directory listing, then reads the given file line by line
	 * and returns its content joined together.
	 */
	public String loadJSONFromFile(String fileName) throws IOException {
		  // The three handles start as null so the finally block can close only the ones actually
		  // opened.
		  FileInputStream inputStream=null;
		  InputStream resourceAsStream=null;
		  BufferedReader bufferedReader=null;
		  // A StringBuffer accumulates the lines; each readLine result is appended in order.
		  StringBuffer stringBuilder = new StringBuffer();
		  try{
				 String str = System.getProperty("user.dir");
				 System.out.println("Current working directory : " + str );
				 
				  // new File("") made absolute resolves to the working directory, so the loop
				  // below lists that directory's direct entries.
				  File dirPath = new File("");  
	
				    File FileList[] = dirPath.getAbsoluteFile().listFiles();  
	
				    // Each entry is printed as a file or a directory; an entry that is neither is
				    // skipped without output.
				    for(int n = 0; n < FileList.length; n++) {  
	
					    if (FileList[n].isFile()) {  
	
						      System.out.println ("File " + FileList[n].getName());  
	
					    } else if (FileList[n].isDirectory()) {  
	
					      System.out.println ("Directory " + FileList[n].getName());  
	
					    }  
	
					 }  
		  // Several files are opened before reading starts, when they exist. If the requested file
		  // is missing, the FileNotFoundException is printed and an empty string is returned. Other
		  // I/O errors propagate to the caller.
		  File input=new File("com/tallatix/java/sdk/impl/util/"+fileName);		
		  if(input.exists()){
			  inputStream=new FileInputStream(input);
		  }
		  resourceAsStream=DummyData.class.getResourceAsStream("com/tallatix/java/sdk/impl/util/"+fileName);
	      File file=new File(fileName);
		  if(resourceAsStream!=null){
			  resourceAsStream.close();
		  }
		  // Resolved next to the DummyData class; this stream stays open until the finally block
		  // closes it.
		  resourceAsStream=this.getClass().getResourceAsStream("DummyData01.txt");
		  if(inputStream!=null){
			  inputStream.close();
			  inputStream=null;
		  }
		  // Looked up in the working directory; when present it is opened but not read, and the
		  // finally block closes it.
		  File jsonFile=new File("DummyData01.json");
		  if(jsonFile.exists()){
			  inputStream=new FileInputStream(jsonFile);
		  }
			  // The text that is returned comes only from fileName resolved against the working
			  // directory; FileReader decodes it with the platform default charset.
			  bufferedReader=new BufferedReader(new FileReader(file));
		      String line = bufferedReader.readLine();
		      while(line != null){
		    	  stringBuilder.append(line);
		    	  // Appending "" adds nothing, so line breaks are dropped: the two lines {"a": and
		    	  // 1} come back as {"a":1}.
		    	  stringBuilder.append("");
		    	  line = bufferedReader.readLine();
		      }
			}catch(FileNotFoundException ex){	
				ex.printStackTrace();
			}finally{
				// Each open handle is closed in turn; an IOException from a close escapes to the
				// caller and skips the closes after it.
				if(bufferedReader !=null ){
					bufferedReader.close();
				}
				if(inputStream !=null ){
					inputStream.close();
				}
				if(resourceAsStream !=null ){
					resourceAsStream.close();
				}
			}
			// Whatever was read is returned; after a FileNotFoundException this may be a partial
			// or empty string.
			return stringBuilder.toString();	
			}
	
	
	
	public void getMoreStationList()
	{
		
	}	
	
	public void getMoreCategory()
	{
		
	}
	
	/**
	 * Returns the home page JSON: one FEATURED_BANNER widget with two banners, then one CATEGORY
	 * widget whose seven subcategories match the entries built by getCategoryList.
	 */
	public static String getHomeListData(){
		StringBuffer builder=new StringBuffer();
		// Subcategory queryStrings carry a literal {SESSION_ID} placeholder in percent-encoded
		// form; the CATEGORY widget declares totalCount 7 alongside its seven entries.
		builder.append("{widgets: [{type: \"FEATURED_BANNER\",data: {widgetNameId: \"Home - Feature (Deezer-Unlinked)_49\",bannerJsonList: {fitToWidth: 1,bannerJson: [{title: \"Hit Music\",subTitle: \"Browse the top HITS stations from AccuRadio\",bannerDataUrl: \"https://stations.example/stationmanager-api/app/sm/CategoriesPage?sessionId=%7BSESSION_ID%7D&categoryPath=ahapartners-accuradio&categoryName=\",bannerImageUrl: \"http://s3-us-west-2.amazonaws.com/banner-images-live/3_AccuRadio_720x320.png\"},{title: \"Deezer Music\",subTitle: \"Sign-up for an account now and link it with Aha\",bannerDataUrl: \"https://stations.example/stationmanager-api/app/sm/StationListPage?sessionId=%7BSESSION_ID%7D&categoryPath=home&queryParamId=28\",bannerImageUrl: \"http://s3-us-west-2.amazonaws.com/banner-images-live/38_Deezer_Black_720x320.png\"}]}}},{type: \"CATEGORY\",data: {widgetNameId: \"null_11\",subCategories: [{name: \"Audiobooks\",queryString: \"sessionId=%7BSESSION_ID%7D&categoryPath=audiobooks&categoryName=Audiobooks\"},{name: \"Music\",queryString: \"sessionId=%7BSESSION_ID%7D&categoryPath=music&categoryName=Music\"},{name: \"News\",queryString: \"sessionId=%7BSESSION_ID%7D&categoryPath=news&categoryName=News\"},{name: \"Social\",queryString: \"sessionId=%7BSESSION_ID%7D&categoryPath=social&categoryName=Social\"},{name: \"Sports\",queryString: \"sessionId=%7BSESSION_ID%7D&categoryPath=sports&categoryName=Sports\"},{name: \"Talk\",queryString: \"sessionId=%7BSESSION_ID%7D&categoryPath=talk&categoryName=Talk\"},{name: \"Aha and Partner Stations\",queryString: \"sessionId=%7BSESSION_ID%7D&categoryPath=ahapartners&categoryName=Aha+and+Partner+Stations\"}],pageBaseUrl: \"https://stations.example/stationmanager-api/app/sm/CategoriesPage\",totalCount: 7}}]}");
		return builder.toString();
	}
	/**
	 * Returns a HEADER widget followed by one CATEGORY widget; the category entry declares
	 * totalCount 50 and pairs each name with its percent-encoded query string.
	 */
	private static String getFeaturedData(){
		StringBuffer builder=new StringBuffer();
		// Names with "&", "'", "/" or parentheses appear raw in name but percent-encoded in
		// categoryName, for example %26, %27, %2F and %28/%29.
		builder.append("{widgets: [{type: \"HEADER\",data: {headerText: \"AccuRadio\",widgetNameId: \"null_28\"}},{type: \"CATEGORY\",data: {widgetNameId: \"null_11\",subCategories: [{name: \"00s\",queryString: \"sessionId=%7BSESSION_ID%7D&categoryPath=ahapartners-accuradio-00s&categoryName=00s\"},{name: \"50s\",queryString: \"sessionId=%7BSESSION_ID%7D&categoryPath=ahapartners-accuradio-50s&categoryName=50s\"},{name: \"60s\",queryString: \"sessionId=%7BSESSION_ID%7D&categoryPath=ahapartners-accuradio-60s&categoryName=60s\"},{name: \"70s\",queryString: \"sessionId=%7BSESSION_ID%7D&categoryPath=ahapartners-accuradio-70s&categoryName=70s\"},{name: \"80s\",queryString: \"sessionId=%7BSESSION_ID%7D&categoryPath=ahapartners-accuradio-80s&categoryName=80s\"},{name: \"90s\",queryString: \"sessionId=%7BSESSION_ID%7D&categoryPath=ahapartners-accuradio-90s&categoryName=90s\"},{name: \"Adult Contemporary\",queryString: \"sessionId=%7BSESSION_ID%7D&categoryPath=ahapartners-accuradio-adultcont&categoryName=Adult+Contemporary\"},{name: \"Alt-Country\",queryString: \"sessionId=%7BSESSION_ID%7D&categoryPath=ahapartners-accuradio-altcountry&categoryName=Alt-Country\"},{name: \"Alternative Rock\",queryString: \"sessionId=%7BSESSION_ID%7D&categoryPath=ahapartners-accuradio-altrock&categoryName=Alternative+Rock\"},{name: \"Alt Rock Classics\",queryString: \"sessionId=%7BSESSION_ID%7D&categoryPath=ahapartners-accuradio-arc&categoryName=Alt+Rock+Classics\"},{name: \"Americana\",queryString: \"sessionId=%7BSESSION_ID%7D&categoryPath=ahapartners-accuradio-americana&categoryName=Americana\"},{name: \"Artist Features\",queryString: \"sessionId=%7BSESSION_ID%7D&categoryPath=ahapartners-accuradio-artistfeatures&categoryName=Artist+Features\"},{name: \"Bluegrass\",queryString: \"sessionId=%7BSESSION_ID%7D&categoryPath=ahapartners-accuradio-bluegrass&categoryName=Bluegrass\"},{name: \"Blues\",queryString: \"sessionId=%7BSESSION_ID%7D&categoryPath=ahapartners-accuradio-blues&categoryName=Blues\"},{name: \"Brit Rock\",queryString: \"sessionId=%7BSESSION_ID%7D&categoryPath=ahapartners-accuradio-britrock&categoryName=Brit+Rock\"},{name: \"Broadway\",queryString: \"sessionId=%7BSESSION_ID%7D&categoryPath=ahapartners-accuradio-broadway&categoryName=Broadway\"},{name: \"Cabaret\",queryString: \"sessionId=%7BSESSION_ID%7D&categoryPath=ahapartners-accuradio-cabaret&categoryName=Cabaret\"},{name: \"Canadian\",queryString: \"sessionId=%7BSESSION_ID%7D&categoryPath=ahapartners-accuradio-canadian&categoryName=Canadian\"},{name: \"Celtic\",queryString: \"sessionId=%7BSESSION_ID%7D&categoryPath=ahapartners-accuradio-celtic&categoryName=Celtic\"},{name: \"Chill\",queryString: \"sessionId=%7BSESSION_ID%7D&categoryPath=ahapartners-accuradio-chill&categoryName=Chill\"},{name: \"Christian\",queryString: \"sessionId=%7BSESSION_ID%7D&categoryPath=ahapartners-accuradio-christian&categoryName=Christian\"},{name: \"Classical\",queryString: \"sessionId=%7BSESSION_ID%7D&categoryPath=ahapartners-accuradio-classical&categoryName=Classical\"},{name: \"Classic Rock\",queryString: \"sessionId=%7BSESSION_ID%7D&categoryPath=ahapartners-accuradio-classicrock&categoryName=Classic+Rock\"},{name: \"Comedy\",queryString: \"sessionId=%7BSESSION_ID%7D&categoryPath=ahapartners-accuradio-comedy&categoryName=Comedy\"},{name: \"Country\",queryString: \"sessionId=%7BSESSION_ID%7D&categoryPath=ahapartners-accuradio-country&categoryName=Country\"},{name: \"Dance\",queryString: \"sessionId=%7BSESSION_ID%7D&categoryPath=ahapartners-accuradio-dance&categoryName=Dance\"},{name: \"Disco\",queryString: \"sessionId=%7BSESSION_ID%7D&categoryPath=ahapartners-accuradio-disco&categoryName=Disco\"},{name: \"Electronic\",queryString: \"sessionId=%7BSESSION_ID%7D&categoryPath=ahapartners-accuradio-electronic&categoryName=Electronic\"},{name: \"Folk\",queryString: \"sessionId=%7BSESSION_ID%7D&categoryPath=ahapartners-accuradio-folk&categoryName=Folk\"},{name: \"French Pop\",queryString: \"sessionId=%7BSESSION_ID%7D&categoryPath=ahapartners-accuradio-frenchpop&categoryName=French+Pop\"},{name: \"Hip-Hop\",queryString: \"sessionId=%7BSESSION_ID%7D&categoryPath=ahapartners-accuradio-hiphop&categoryName=Hip-Hop\"},{name: \"Hits / Top 40\",queryString: \"sessionId=%7BSESSION_ID%7D&categoryPath=ahapartners-accuradio-top40&categoryName=Hits+%2F+Top+40\"},{name: \"Indie Rock\",queryString: \"sessionId=%7BSESSION_ID%7D&categoryPath=ahapartners-accuradio-indierock&categoryName=Indie+Rock\"},{name: \"Jazz\",queryString: \"sessionId=%7BSESSION_ID%7D&categoryPath=ahapartners-accuradio-jazz&categoryName=Jazz\"},{name: \"Latin Hits\",queryString: \"sessionId=%7BSESSION_ID%7D&categoryPath=ahapartners-accuradio-latinhits&categoryName=Latin+Hits\"},{name: \"Listeners' Top 100\",queryString: \"sessionId=%7BSESSION_ID%7D&categoryPath=ahapartners-accuradio-listener100&categoryName=Listeners%27+Top+100\"},{name: \"Lite Rock & Pop\",queryString: \"sessionId=%7BSESSION_ID%7D&categoryPath=ahapartners-accuradio-ac&categoryName=Lite+Rock+%26+Pop\"},{name: \"Love Songs Radio\",queryString: \"sessionId=%7BSESSION_ID%7D&categoryPath=ahapartners-accuradio-lovesongsradio&categoryName=Love+Songs+Radio\"},{name: \"Metal\",queryString: \"sessionId=%7BSESSION_ID%7D&categoryPath=ahapartners-accuradio-metal&categoryName=Metal\"},{name: \"Most popular on AccuRadio\",queryString: \"sessionId=%7BSESSION_ID%7D&categoryPath=ahapartners-accuradio-mostpopular&categoryName=Most+popular+on+AccuRadio\"},{name: \"oldies\",queryString: \"sessionId=%7BSESSION_ID%7D&categoryPath=ahapartners-accuradio-oldies&categoryName=oldies\"},{name: \"Opera\",queryString: \"sessionId=%7BSESSION_ID%7D&categoryPath=ahapartners-accuradio-opera&categoryName=Opera\"},{name: \"Pop Standards\",queryString: \"sessionId=%7BSESSION_ID%7D&categoryPath=ahapartners-accuradio-popstandards&categoryName=Pop+Standards\"},{name: \"Punk & Underground Rock\",queryString: \"sessionId=%7BSESSION_ID%7D&categoryPath=ahapartners-accuradio-punk&categoryName=Punk+%26+Underground+Rock\"},{name: \"R&B\",queryString: \"sessionId=%7BSESSION_ID%7D&categoryPath=ahapartners-accuradio-rnb&categoryName=R%26B\"},{name: \"Reggae\",queryString: \"sessionId=%7BSESSION_ID%7D&categoryPath=ahapartners-accuradio-reggae&categoryName=Reggae\"},{name: \"Smooth Jazz\",queryString: \"sessionId=%7BSESSION_ID%7D&categoryPath=ahapartners-accuradio-smoothjazz&categoryName=Smooth+Jazz\"},{name: \"Soul Classics\",queryString: \"sessionId=%7BSESSION_ID%7D&categoryPath=ahapartners-accuradio-soulclassics&categoryName=Soul+Classics\"},{name: \"Soundtracks (Movies)\",queryString: \"sessionId=%7BSESSION_ID%7D&categoryPath=ahapartners-accuradio-sountracks&categoryName=Soundtracks+%28Movies%29\"},{name: \"World Music\",queryString: \"sessionId=%7BSESSION_ID%7D&categoryPath=ahapartners-accuradio-worldmusic&categoryName=World+Music\"}],pageBaseUrl: \"https://stations.example/stationmanager-api/app/sm/CategoriesPage\",totalCount: 50}}]}");		
		return builder.toString();	
	}
	/**
	 * Returns a single STATION_DETAIL widget; unlike getStationDetails it nests the detail under
	 * data, adds region and priority fields, and uses unquoted keys.
	 */
	private static String getHorizontalStationDetail(){
		StringBuffer builder=new StringBuffer();
		builder.append("{widgets: [{type: \"STATION_DETAIL\",data: {widgetNameId: \"null_19\",stationDetail: {name: \"Alice @ 97.3\",id: \"n-764\",priority: 1000,contentType: \"audio/aacp\",description: \"Alice @ 97.3 is a Hot AC station based in San Francisco, CA.\",region: {country: \"US\",locationName: \"San Francisco, CA\"},publisher: \"CBS\",highlight: \"Featured\",languages: [\"English\"],categoryPath: \"music\",logoSmallUrl: \"http://images.example/iconimages/70119_300_098d9ad459d6a36067c06ce9e78fb122.png\",deletable: true,stationTitleShort: \"Alice @ 97.3\",partnerLogoUrl: \"http://images.example/image/radio/RadioCom_Logo_white.png\",contentUrl: \"http://9313.live.streamtheworld.com:80/KLLCFMAAC_SC\",subHeader: \"Radio Stations\"}}}]}");
		return builder.toString();	
	}
	
	/**
	 * Returns a HEADER widget followed by two STATION widgets with four stations each; their
	 * totalCount values of 205 and 417 exceed the four listed, so those totals are not derived
	 * from the list lengths.
	 */
	private static String getCategoryListData(){
		StringBuffer builder=new StringBuffer();
		// Each STATION widget carries a moreStationPageUrl with {START} and {COUNT} placeholders
		// and a baseStationUrl, next to per-station stationQueryString values; some stations have
		// no shortStationInfo key.
		builder.append("{widgets: [{type: \"HEADER\",data: {headerText: \"Sports\",widgetNameId: \"null_28\"}},{type: \"STATION\",data: {widgetNameId: \"null_12\",stationList: [{name: \"24/7 Sports Hub Radio | Blog Talk Radio Feed\",id: \"n-1349767\",deletable: true,stationQueryString: \"sessionId=%7BSESSION_ID%7D&categoryPath=sports&stationId=n-1349767\",shortStationInfo: \"BlogTalkRadio.com\"},{name: \"606 Football Phone-in\",id: \"n-1181469\",deletable: true,stationQueryString: \"sessionId=%7BSESSION_ID%7D&categoryPath=sports&stationId=n-1181469\",shortStationInfo: \"BBC\"},{name: \"95.7 the GAME Weekend Shows\",id: \"n-1385459\",deletable: true,stationQueryString: \"sessionId=%7BSESSION_ID%7D&categoryPath=sports&stationId=n-1385459\"},{name: \"Acme Packing Company | Blog Talk Radio Feed\",id: \"n-1349816\",deletable: true,stationQueryString: \"sessionId=%7BSESSION_ID%7D&categoryPath=sports&stationId=n-1349816\",shortStationInfo: \"BlogTalkRadio.com\"}],moreStationPageUrl: \"https://stations.example/stationmanager-api/app/sm/StationListPage?sessionId=%7BSESSION_ID%7D&categoryPath=sports&stationGroup=PODCAST&stationListStart=%7BSTART%7D&stationListCount=%7BCOUNT%7D\",subHeader: \"Podcasts\",totalCount: 205,baseStationUrl: \"https://stations.example/stationmanager-api/app/sm/StationPage\"}},{type: \"STATION\",data: {widgetNameId: \"null_16\",stationList: [{name: \"WFAN Sports Radio\",id: \"n-613\",priority: 1000,highlight: \"Featured\",deletable: true,stationQueryString: \"sessionId=%7BSESSION_ID%7D&categoryPath=sports&stationId=n-613\",shortStationInfo: \"New York, NY, US\"},{name: \"10 Minutos 1450 AM\",id: \"n-1224832\",deletable: true,stationQueryString: \"sessionId=%7BSESSION_ID%7D&categoryPath=sports&stationId=n-1224832\",shortStationInfo: \"Salto, UY\"},{name: \"101.1 ESPN - St. Louis\",id: \"n-1333544\",deletable: true,stationQueryString: \"sessionId=%7BSESSION_ID%7D&categoryPath=sports&stationId=n-1333544\",shortStationInfo: \"Saint Louis, MO, US\"},{name: \"1010 XL\",id: \"n-1048781\",deletable: true,stationQueryString: \"sessionId=%7BSESSION_ID%7D&categoryPath=sports&stationId=n-1048781\",shortStationInfo: \"Jacksonville, FL, US\"}],moreStationPageUrl: \"https://stations.example/stationmanager-api/app/sm/StationListPage?sessionId=%7BSESSION_ID%7D&categoryPath=sports&stationGroup=RADIO&stationListStart=%7BSTART%7D&stationListCount=%7BCOUNT%7D\",subHeader: \"Radio Stations\",totalCount: 417,baseStationUrl: \"https://stations.example/stationmanager-api/app/sm/StationPage\"}}]}");
		return builder.toString();
	}
  
	/**
	 * Returns four widgets in order, SEARCH, HEADER, CATEGORY and STATION, which is the same
	 * sequence getSearchResults builds by hand.
	 */
	public static String getSearchDataSet(){
		StringBuffer builder=new StringBuffer();
		// The CATEGORY widget lists three subcategories under totalCount 0, and the STATION widget
		// lists stations under totalCount 20; one station also carries an explicit flag that no
		// other entry has.
		builder.append("{widgets: [{type: \"SEARCH\",data: {widgetNameId: \"null_21\",searchResultsPageUrl: \"https://stations.example/stationmanager-api/app/sm/SearchResultsPage?sessionId=%7BSESSION_ID%7D&categoryPath=sports&searchTerm=%7BSEARCH_TERM%7D\",prefillText: \"yoga\"}},{type: \"HEADER\",data: {headerText: \"Search Results\",widgetNameId: \"null_28\"}},{type: \"CATEGORY\",data: {widgetNameId: \"null_22\",subCategories: [{name: \"#yoga (Aha and Partner Stations->8tracks)\",queryString: \"sessionId=%7BSESSION_ID%7D&categoryPath=ahapartners-eightTrack-personal-Explore-secondLevel-tag-%23yoga&categoryName=%23yoga\"},{name: \"yoga (Aha and Partner Stations->8tracks)\",queryString: \"sessionId=%7BSESSION_ID%7D&categoryPath=ahapartners-eightTrack-personal-Explore-secondLevel-tag-yoga&categoryName=yoga\"},{name: \"yoga chill (Aha and Partner Stations->8tracks)\",queryString: \"sessionId=%7BSESSION_ID%7D&categoryPath=ahapartners-eightTrack-personal-Explore-secondLevel-tag-yoga__chill&categoryName=yoga+chill\"}],pageBaseUrl: \"https://stations.example/stationmanager-api/app/sm/CategoriesPage\",totalCount: 0}},{type: \"STATION\",data: {widgetNameId: \"null_24\",stationList: [{name: \"Vinyasa Yoga with Nathan Johnson\",id: \"n-1208791\",deletable: true,stationQueryString: \"sessionId=%7BSESSION_ID%7D&categoryPath=sports&stationId=n-1208791\",shortStationInfo: \"Nathan Johnson Yoga\"},{name: \"Morning yoga\",id: \"n-p-1343213_SM__6416458\",deletable: true,stationQueryString: \"sessionId=%7BSESSION_ID%7D&categoryPath=sports&stationId=n-p-1343213_SM__6416458\",shortStationInfo: \"8tracks\"},{name: \"Yoga classes - Live Love Teach Yoga School\",id: \"n-1209075\",deletable: true,stationQueryString: \"sessionId=%7BSESSION_ID%7D&categoryPath=sports&stationId=n-1209075\",shortStationInfo: \"Philip Urso\"},{name: \"Power Yoga with Dave Farmar\",id: \"n-1208349\",deletable: true,stationQueryString: \"sessionId=%7BSESSION_ID%7D&categoryPath=sports&stationId=n-1208349\",shortStationInfo: \"Dave Farmar\"},{name: \"20 min. Yoga Sessions from YogaDownload.com\",id: \"n-1062227\",deletable: true,stationQueryString: \"sessionId=%7BSESSION_ID%7D&categoryPath=sports&stationId=n-1062227\",shortStationInfo: \"Jamie Kent\"},{name: \"Elsie's Yoga Class: Live and Unplugged Podcast\",id: \"n-1209180\",deletable: true,stationQueryString: \"sessionId=%7BSESSION_ID%7D&categoryPath=sports&stationId=n-1209180\",shortStationInfo: \"Elsie Escobar\"},{name: \"Deep Energy 2.0 - Music for Sleep, Meditation, Relaxation, Massage and Yoga\",id: \"n-1208544\",deletable: true,stationQueryString: \"sessionId=%7BSESSION_ID%7D&categoryPath=sports&stationId=n-1208544\",shortStationInfo: \"Jim Butler\"},{name: \"Urban Yoga\",id: \"n-1505027\",deletable: true,stationQueryString: \"sessionId=%7BSESSION_ID%7D&categoryPath=sports&stationId=n-1505027\",shortStationInfo: \"Deezer\"},{name: \"Baptiste Power Vinyasa Yoga with Kinndli\",id: \"n-1208996\",deletable: true,stationQueryString: \"sessionId=%7BSESSION_ID%7D&categoryPath=sports&stationId=n-1208996\",shortStationInfo: \"Kinndli McCollum\"},{name: \"The Relaxing Sound of Angel - Yoga, Meditation, Mantra\",id: \"n-1556585\",deletable: true,stationQueryString: \"sessionId=%7BSESSION_ID%7D&categoryPath=sports&stationId=n-1556585\",shortStationInfo: \"Deezer\"},{name: \"101 Healing Sleep Songs: Music for Relaxation, Yoga, Deep Massage, Long Meditation At the Spa and New Age Spirituality\",id: \"n-1451892\",deletable: true,stationQueryString: \"sessionId=%7BSESSION_ID%7D&categoryPath=sports&stationId=n-1451892\",shortStationInfo: \"Deezer\"},{name: \"101 Healing Sleep Songs: Music for Relaxation, Yoga, Deep Massage, Long Meditation At the Spa and New Age Spirituality\",id: \"n-1421522\",deletable: true,stationQueryString: \"sessionId=%7BSESSION_ID%7D&categoryPath=sports&stationId=n-1421522\",shortStationInfo: \"Deezer\"},{name: \"101 Healing Sleep Songs: Music for Relaxation, Yoga, Deep Massage, Long Meditation At the Spa and New Age Spirituality\",id: \"n-1451920\",deletable: true,stationQueryString: \"sessionId=%7BSESSION_ID%7D&categoryPath=sports&stationId=n-1451920\",shortStationInfo: \"Deezer\"},{name: \"Radio Dhyanyoga\",id: \"n-1370918\",deletable: true,stationQueryString: \"sessionId=%7BSESSION_ID%7D&categoryPath=sports&stationId=n-1370918\",shortStationInfo: \"Live365\"},{name: \"MEDITATION MUSIC\",id: \"n-1223827\",deletable: true,stationQueryString: \"sessionId=%7BSESSION_ID%7D&categoryPath=sports&stationId=n-1223827\",shortStationInfo: \"nonUS, United Kingdom\"},{name: \"vibin' deeply~ \",id: \"n-p-1343213_SM__6503802\",deletable: true,stationQueryString: \"sessionId=%7BSESSION_ID%7D&categoryPath=sports&stationId=n-p-1343213_SM__6503802\",shortStationInfo: \"8tracks\"},{name: \"Where Is My Guru | Blog Talk Radio Feed\",id: \"n-1349729\",deletable: true,stationQueryString: \"sessionId=%7BSESSION_ID%7D&categoryPath=sports&stationId=n-1349729\",shortStationInfo: \"BlogTalkRadio.com\"},{name: \"The Wellness Coach:Take Time to Tune In | Blog Talk Radio Feed\",id: \"n-1349907\",deletable: true,stationQueryString: \"sessionId=%7BSESSION_ID%7D&categoryPath=sports&stationId=n-1349907\",shortStationInfo: \"BlogTalkRadio.com\"},{name: \"VividLife Radio | Blog Talk Radio Feed\",id: \"n-1349598\",deletable: true,stationQueryString: \"sessionId=%7BSESSION_ID%7D&categoryPath=sports&stationId=n-1349598\",shortStationInfo: \"BlogTalkRadio.com\"},{name: \"Sex - Tantra and Kama Sutra: Bringing You the Soul of Sex\",id: \"n-1209081\",explicit: true,deletable: true,stationQueryString: \"sessionId=%7BSESSION_ID%7D&categoryPath=sports&stationId=n-1209081\",shortStationInfo: \"Personal Life Media\"}],totalCount: 20,baseStationUrl: \"https://stations.example/stationmanager-api/app/sm/StationPage\"}}]}");
		
		return builder.toString();
	}
}
