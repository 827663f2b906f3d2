/*
 * Shows the user's weather stations as rows, each with a city name and a checkbox, and keeps two
 * kinds of shared selection state: checked row positions and the city codes pending deletion.
 * Ticking or unticking a row updates both, then reports the checked count and a comma-joined code
 * list through IWeatherConfigUpdate. onDrop moves a station inside the WeatherConfigImpl list and
 * passes the reordered content to IReorderCitiesList. onRemove deletes a station. Because
 * positions go stale whenever the list changes, remapCheckedPositions rebuilds the checked
 * positions from the pending city codes after every remove or drop.
 */
package com.tallatix.android.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.tallatix.android.app.activity.DropListener;
import com.tallatix.android.app.activity.RemoveListener;
import com.tallatix.android.fragment.WeatherConfigFragment;
import com.tallatix.java.sdk.impl.WeatherConfigImpl;

import java.util.ArrayList;
import java.util.HashMap;

public final class DragNDropAdapter extends BaseAdapter implements RemoveListener,
        DropListener {
    private final String TAG = getClass().getSimpleName();

    private LayoutInflater mInflater;

    /**
     * mLayouts[0] is the row layout. mIds[0] is the checkbox id and mIds[1] the name text id, as
     * read in getView.
     */
    private int[] mLayouts;
    private int[] mIds;
    ArrayList<Integer> mCitiesSelectedList;

    private WeatherConfigImpl mContent;

    /**
     * Holds only checked row positions, always mapped to true, so containsKey and size give the
     * checked state and count.
     */
    HashMap<Integer, Boolean> listItemCheckedUnchecked;

    /**
     * City codes pending deletion, in the order they were checked. This list, not the position
     * map, is what survives reordering.
     */
    final ArrayList<String> citiesForDletion = new ArrayList<String>();

    WeatherConfigFragment.IReorderCitiesList iReorderCities;
    WeatherConfigFragment.IWeatherConfigUpdate mIWeatherConfigUpdate;
    Context context;


    public DragNDropAdapter(WeatherConfigFragment.IReorderCitiesList iReorderCities,
                            Context context, int[] layouts, int[] ids, WeatherConfigImpl content, WeatherConfigFragment.IWeatherConfigUpdate iWeatherConfigUpdate) {
        mIWeatherConfigUpdate = iWeatherConfigUpdate;
        this.iReorderCities = iReorderCities;
        this.context = context;
        init(context, layouts, ids, content);
    }


    private void init(Context context, int[] layouts, int[] ids, WeatherConfigImpl content) {

        mCitiesSelectedList = new ArrayList<Integer>();
        mInflater = LayoutInflater.from(context);
        mIds = ids;
        mLayouts = layouts;
        mContent = content;
        listItemCheckedUnchecked = new HashMap<Integer, Boolean>();
        initializeListItems(mCitiesSelectedList.size());
    }

    private void initializeListItems(int size) {
        for (int i = 0; i < size; i++)
            listItemCheckedUnchecked.put(i, false);

    }


    /**
     * The number of items in the list is the number of user weather stations.
     *
     * @see android.widget.ListAdapter#getCount()
     */
    public int getCount() {
        return mContent.getUserWeatherStations().size();
    }

    /**
     * Returns the user weather station at the given position.
     *
     * @see android.widget.ListAdapter#getItem(int)
     */
    public WeatherConfigImpl.UserWeatherStationsBean getItem(int position) {
        return mContent.getUserWeatherStations().get(position);
    }

    /**
     * Use the array index as a unique id.
     *
     * @see android.widget.ListAdapter#getItemId(int)
     */
    public long getItemId(int position) {

        return position;
    }


    /**
     * Make a view to hold each row.
     *
     * @see android.widget.ListAdapter#getView(int, android.view.View,
     * android.view.ViewGroup)
     */
    public View getView(final int position, View convertView, ViewGroup parent) {

        final ViewHolder holder;
        // Rows are recycled, so a reused convertView already carries its ViewHolder in its tag and
        // skips inflation and lookups.
        if (convertView == null) {
            convertView = mInflater.inflate(mLayouts[0], null);
            holder = new ViewHolder();
            holder.textViewWeatherCityName = (TextView) convertView.findViewById(mIds[1]);
            holder.radioButtonWeather = (CheckBox) convertView.findViewById(mIds[0]);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        if (mContent.getUserWeatherStations().size() > 0)
            holder.textViewWeatherCityName.setText(mContent.getUserWeatherStations().get(position).getName());
        // A recycled row still has the listener bound to its old position. Clearing it first stops
        // the setChecked below from editing the selection for the wrong row.
        holder.radioButtonWeather.setOnCheckedChangeListener(null);
        holder.radioButtonWeather.setChecked(listItemCheckedUnchecked.containsKey(position));
        holder.radioButtonWeather.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                try {
                    // Unchecking drops both the position and the city code, and checking adds
                    // both, so the two structures stay in step before the count is reported.
                    if (!isChecked) {
                        listItemCheckedUnchecked.remove(position);
                        citiesForDletion.remove(mContent.getUserWeatherStations().get(position).getCityCode());
                        holder.radioButtonWeather.setChecked(false);
                        mIWeatherConfigUpdate.updateDeleteButtonText(listItemCheckedUnchecked.size() + "");
                    } else {
                        citiesForDletion.add(mContent.getUserWeatherStations().get(position).getCityCode());
                        listItemCheckedUnchecked.put(position, true);
                        holder.radioButtonWeather.setChecked(true);
                        mIWeatherConfigUpdate.updateDeleteButtonText(listItemCheckedUnchecked.size() + "");
                    }
                   // Joins the pending codes with commas, for example codes A and B give "A,B",
                   // which is passed on as the deletion list.
                   StringBuilder cities = new StringBuilder();
                    for (String str : citiesForDletion) {
                        if ("".equals(cities.toString())) {
                            cities = new StringBuilder(str.toString());
                        } else {
                            cities.append(",").append(str.toString());
                        }
                    }
                    Log.i(TAG, "cities = " + cities);
                    mIWeatherConfigUpdate.citiesListForDeletion(cities.toString());
                    Log.i("items selected = ", listItemCheckedUnchecked.size() + " >> " + listItemCheckedUnchecked.toString());


                } catch (NullPointerException e) {
                    Log.i("DragNDropAdapter", ""+e);
                }
            }
        });
        return convertView;
    }

    static class ViewHolder {
        TextView textViewWeatherCityName;
        CheckBox radioButtonWeather;
    }

    public void onRemove(int which) {
        if (which < 0 || which >= mContent.getUserWeatherStations().size())
            return;
        // The removed station's code is dropped from the pending list before remapping, so a
        // deleted row cannot stay checked under a shifted position.
        WeatherConfigImpl.UserWeatherStationsBean removed = mContent.getUserWeatherStations().remove(which);
        boolean wasPending = citiesForDletion.remove(removed.getCityCode());
        remapCheckedPositions();
        // The count and the deletion list are only re-sent when the removed station was pending,
        // because otherwise neither changed.
        if (wasPending) {
            mIWeatherConfigUpdate.updateDeleteButtonText(listItemCheckedUnchecked.size() + "");
            mIWeatherConfigUpdate.citiesListForDeletion(TextUtils.join(",", citiesForDletion));
        }
    }

    /**
     * Rebuilds positions from codes. For example, with stations X, Y, Z and Y, Z checked at 1 and
     * 2, removing X leaves Y, Z checked at 0 and 1.
     */
    private void remapCheckedPositions() {
        listItemCheckedUnchecked.clear();
        for (int i = 0; i < mContent.getUserWeatherStations().size(); i++) {
            if (citiesForDletion.contains(mContent.getUserWeatherStations().get(i).getCityCode()))
                listItemCheckedUnchecked.put(i, true);
        }
    }

    public void onDrop(int from, int to) {

        // Remove then insert moves one station. Dropping 0 onto 2 in A, B, C gives B, C first,
        // then B, C, A, and the remap moves A's check mark to 2.
        WeatherConfigImpl.UserWeatherStationsBean temp = mContent.getUserWeatherStations().get(from);
        mContent.getUserWeatherStations().remove(from);
        mContent.getUserWeatherStations().add(to, temp);
        remapCheckedPositions();
        iReorderCities.reOrderList(mContent);
    }
}
