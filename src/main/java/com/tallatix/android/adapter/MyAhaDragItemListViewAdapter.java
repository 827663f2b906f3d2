/*
 * Binds configuration items to rows with a title, an enable switch, a settings arrow and a drag
 * handle, and relies on its Context being a ConfigureMyAhaActivity, which it casts to whenever
 * state changes. Toggling a switch or swapping two rows updates the item, stores it in the
 * activity's updated-items map, and has the activity compose and send the whole configuration.
 * mIdMap gives each item object a stable id for drag handling. mItemTitleMap resolves a row title
 * to its item for the arrow's config URL. The highlighted row is the activity's selected_item,
 * which swaps keep pointing at the same item.
 */
package com.tallatix.android.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.tallatix.android.app.R;
import com.tallatix.android.app.activity.ConfigureMyAhaActivity;
import com.tallatix.android.app.activity.MyAhaConfigEditTilesActivity;
import com.tallatix.android.model.ConfigListItemDataHolder;

import java.util.HashMap;
import java.util.List;

public class MyAhaDragItemListViewAdapter extends ArrayAdapter<ConfigListItemDataHolder> {

    final int INVALID_ID = -1;
    /**
     * Guards the two-element exchange in swapElements.
     */
    final Object lock = new Object();
    private static final String TAG = MyAhaDragItemListViewAdapter.class.getSimpleName();
    List<ConfigListItemDataHolder> objects = null;

    /**
     * Keyed by the item objects themselves, so ids follow an item when it moves position.
     */
    HashMap<ConfigListItemDataHolder, Integer> mIdMap = new HashMap<ConfigListItemDataHolder, Integer>();
    /**
     * Keyed by exact title. With duplicate titles the later item wins.
     */
    HashMap<String, ConfigListItemDataHolder> mItemTitleMap = new HashMap<String, ConfigListItemDataHolder>();

    Context mContext;

    /**
     * Only ever increments, so ids handed out after a reinitialisation or add never repeat earlier
     * ones.
     */
    private int itemId = 0;

    public MyAhaDragItemListViewAdapter(Context context, int textViewResourceId,
                                        List<ConfigListItemDataHolder> objects) {
        super(context, textViewResourceId, objects);
        this.objects = objects;
        this.mContext = context;

        // Gives ids 0 to n-1 in the list's starting order.
        for (ConfigListItemDataHolder object : objects) {
            mIdMap.put(object, itemId++);
        }

        for (ConfigListItemDataHolder object : objects) {
            mItemTitleMap.put(object.getTitle(), object);
        }
    }

    /**
     * Holder for the list items.
     */
    static class ViewHolder {
        RelativeLayout configLayout;
        TextView menuItemTitleTextView;
        TextView menuItemTimeTextView;
        CompoundButton enableDisableSwitch;
        ImageView navigateArrowImage;
        ImageView dragImage;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;

        // Each call inflates a new row rather than reusing convertView, so every row gets fresh
        // listeners and its own holder.
        LayoutInflater inflator = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView = inflator.inflate(R.layout.myaha_config_list_item, parent, false);

        viewHolder = new ViewHolder();
        viewHolder.configLayout = (RelativeLayout) rowView
                .findViewById(R.id.configLayout);
        viewHolder.menuItemTitleTextView = (TextView) rowView
                .findViewById(R.id.menuItemTitleTextView);
        viewHolder.menuItemTimeTextView = (TextView) rowView
                .findViewById(R.id.menuItemTimeTextView);
        viewHolder.dragImage = (ImageView) rowView
                .findViewById(R.id.dragImage);
        viewHolder.navigateArrowImage = (ImageView) rowView
                .findViewById(R.id.configArrowImage);

        viewHolder.enableDisableSwitch = (CompoundButton) rowView
                .findViewById(R.id.toggleSwitch);
        // The tag is required: both listeners below find this holder by climbing from the clicked
        // view to this row.
        rowView.setTag(viewHolder);

        ConfigListItemDataHolder menuitemHolder = objects.get(position);


        viewHolder.menuItemTitleTextView.setText(menuitemHolder.getTitle());

        // Do not show configuration change arrow for the weather
        if(menuitemHolder.getTitle().equalsIgnoreCase("Weather")){
            viewHolder.navigateArrowImage.setVisibility(View.GONE);
        }

        // The initial state is set before the listener is attached, so binding never triggers a
        // toggle or a server send.
        if (menuitemHolder.isItemEnabled()) {
            viewHolder.enableDisableSwitch.setChecked(true);
        } else {

            viewHolder.enableDisableSwitch.setChecked(false);
        }

        viewHolder.enableDisableSwitch
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                        if(buttonView != null) {
                            ViewHolder vHolder = null;

                            // Climbs two parents from the switch to the row view that carries the
                            // ViewHolder. If the row has another nesting, vHolder stays null and
                            // nothing happens.
                            if(buttonView != null && buttonView.getParent() != null && buttonView.getParent() != null) {
                                ViewGroup view = (ViewGroup) buttonView.getParent();
                                if(view != null && view.getParent() != null) {
                                    view = (ViewGroup) view.getParent();
                                    vHolder = (ViewHolder) view
                                            .getTag();
                                }
                            }

                            if (vHolder != null && vHolder.menuItemTitleTextView != null) {
                                String title = null;

                                if(vHolder.menuItemTitleTextView.getText() != null) {
                                    title = vHolder.menuItemTitleTextView
                                            .getText().toString();
                                }

                                if(title != null) {
                                    ConfigListItemDataHolder menuitemHolder = null;
                                    // Every item whose title matches ignoring case and whose
                                    // enable flag is mentioned is updated, so items without that
                                    // flag are left alone.
                                    for (int i = 0; i < objects.size(); i++) {
                                        menuitemHolder = objects.get(i);
                                        if (menuitemHolder.getTitle()
                                                .equalsIgnoreCase(title) && menuitemHolder.isEnableMentioned()) {
                                            menuitemHolder.setItemEnabled(isChecked);
                                            objects.set(i, menuitemHolder);

                                            if(mContext != null) {
                                                // Update the config holder with the enabled state
                                                if(((ConfigureMyAhaActivity) mContext)
                                                        .getConfigMapItemsUpdated() != null) {
                                                    ((ConfigureMyAhaActivity) mContext)
                                                            .getConfigMapItemsUpdated()
                                                            .put(title, menuitemHolder);
                                                }

                                                if (mContext != null) {
                                                    // The full configuration is composed and sent after
                                                    // every single toggle.
                                                    List configString = ((ConfigureMyAhaActivity) mContext).composeConfigChangesSendToServer();
                                                    ((ConfigureMyAhaActivity) mContext).sendSortingDetailsToServer(configString);
                                                }

                                                // Turning an item off checks whether all items are
                                                // now off. Turning one on always asks the activity
                                                // to turn off and enable the welcome button.
                                                if (!isChecked) {
                                                    initWelcomeButtonStateWhenOthersAreOFF(mContext);
                                                } else {
                                                    initWelcomeButtonStateWhenOthersAreON(mContext);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                });

        viewHolder.navigateArrowImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(v != null) {
                    ViewHolder vHolder = null;

                    // Same two-level climb as the switch listener, to read this row's title.
                    if(v != null && v.getParent() != null && v.getParent() != null) {
                        ViewGroup view = (ViewGroup) v.getParent();
                        if(view != null && view.getParent() != null) {
                            view = (ViewGroup) view.getParent();
                            vHolder = (ViewHolder) view.getTag();
                        }
                    }

                    if (vHolder != null && vHolder.menuItemTitleTextView != null) {
                        String title = null;

                        if(vHolder.menuItemTitleTextView.getText() != null) {
                            title = vHolder.menuItemTitleTextView
                                    .getText().toString();
                        }

                        if(title != null) {
                            // Navigate to configuration screen
                            String configURL = null;
                            // The title lookup here is exact, unlike the case-insensitive match
                            // used for toggling. With no stored item or no URL, the click does
                            // nothing.
                            if(mItemTitleMap != null && mItemTitleMap.get(title) != null)
                                configURL = mItemTitleMap.get(title).getConfigUrl();

                            if(configURL != null) {
                                Intent intent = new Intent(mContext, MyAhaConfigEditTilesActivity.class);
                                intent.putExtra("com.tallatix.android.app.myAhaConfigureTitle", title);
                                intent.putExtra("com.tallatix.android.app.myAhaConfigURL", configURL);
                                ((ConfigureMyAhaActivity) mContext).startActivityForResult(intent, 115);
                            }
                        }
                    }
                }
            }
        });

        // Highlighting is applied last, after the listeners are attached.
        bindView(viewHolder, position);

        return rowView;
    }

    void initWelcomeButtonStateWhenOthersAreON(Context context) {
      if(context!= null) {
          Log.d(TAG, "TurnOff and Enable Welcome Button::");
          ((ConfigureMyAhaActivity) context).turnOffAndEnableWelcomeButton();
      }
    }

    /**
     * Checks whether any list item is still enabled. If all are disabled, turns on and disables the welcome button.
     * @param context the hosting ConfigureMyAhaActivity
     */
    void initWelcomeButtonStateWhenOthersAreOFF(Context context) {
        // Scans from the last item and stops at the first enabled one. Flags true, false, false
        // give true at index 0, so nothing is called, while false, false ends false and the
        // welcome button is turned on. An empty list keeps the flag true.
        if (context != null) {

            boolean isAnyotherMenuItemsEnabled = true;
            for (int i = objects.size() - 1; i >= 0; i--) {

                if (objects != null && objects.size() > 0) {
                    isAnyotherMenuItemsEnabled = objects.get(i).isItemEnabled();
                    if (!isAnyotherMenuItemsEnabled) {
                        isAnyotherMenuItemsEnabled = false;
                    } else {
                        break;
                    }
                }
            }

            if (!isAnyotherMenuItemsEnabled) {
                Log.d(TAG, "TurnOn and Disable Welcome Button::");
                ((ConfigureMyAhaActivity) context).turnOnAndDisableWelcomeButton();
            }
        }
    }

    /**
     * The row at the activity's selected_item gets the orange title and border, and every other
     * row is plain, so bindView must rerun for each row after the selection moves.
     */
    public void bindView(ViewHolder holder, int position) {
        if (position == ((ConfigureMyAhaActivity) mContext).selected_item) {

            holder.menuItemTitleTextView.setTextColor(ContextCompat.getColor(mContext, R.color.orange));
            holder.configLayout.setBackgroundResource(R.drawable.myaha_weather_list_item_border);
        } else {

            holder.menuItemTitleTextView.setTextColor(ContextCompat.getColor(mContext, R.color.eightySevenPercentWhite));
            holder.configLayout.setBackgroundResource(R.drawable.transparency);
        }
    }

    @Override
    public long getItemId(int position) {
        // Positions beyond the id map, such as a fresh item added without an id, return
        // INVALID_ID.
        if (position < 0 || position >= mIdMap.size()) {
            return INVALID_ID;
        }
        ConfigListItemDataHolder item = getItem(position);
        return mIdMap.get(item);
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    public void swapElements(int indexOne, int indexTwo) {

        // Only indexTwo is bounds-checked, so callers must pass a valid indexOne.
        if (indexTwo < getCount()) {
            synchronized (lock) {

                ConfigListItemDataHolder configListItemDataHolderOne = objects.get(indexOne);
                ConfigListItemDataHolder configListItemDataHolderTwo = objects.get(indexTwo);

                // Exchanges order values so each item carries the order of its new slot. If slot 1
                // has order 5 and slot 2 order 7, the item moved into slot 1 gets 5.
                int indexOneOrder = configListItemDataHolderOne.getOrder();
                configListItemDataHolderOne.setOrder(configListItemDataHolderTwo.getOrder());
                configListItemDataHolderTwo.setOrder(indexOneOrder);

                objects.set(indexOne, configListItemDataHolderTwo);
                objects.set(indexTwo, configListItemDataHolderOne);
                if (mContext != null) {

                    // Update the config holders with their new order

                    if(((ConfigureMyAhaActivity) mContext)
                            .getConfigMapItemsUpdated() != null) {
                        ((ConfigureMyAhaActivity) mContext)
                                .getConfigMapItemsUpdated().put(configListItemDataHolderOne.getTitle(), configListItemDataHolderOne);
                        ((ConfigureMyAhaActivity) mContext)
                                .getConfigMapItemsUpdated().put(configListItemDataHolderTwo.getTitle(), configListItemDataHolderTwo);
                    }

                    // send message to server
                    List configString = ((ConfigureMyAhaActivity) mContext).composeConfigChangesSendToServer();
                    ((ConfigureMyAhaActivity) mContext).sendSortingDetailsToServer(configString);

                }

                // Moves the selection with the item, so the highlighted item stays highlighted
                // after the swap.
                int selectedItem =((ConfigureMyAhaActivity) mContext).selected_item;
                if(selectedItem == indexTwo){
                    ((ConfigureMyAhaActivity) mContext).selected_item = indexOne;
                }else if(selectedItem == indexOne){
                    ((ConfigureMyAhaActivity) mContext).selected_item = indexTwo;
                }

                // Rows are rebuilt so the swapped titles, switches and highlight are shown.
                notifyDataSetChanged();
            }
        }
    }

    /**
     * Reassigns ids in current list order, continuing from itemId: three items first given 0, 1, 2
     * get 3, 4, 5.
     */
    public void clearAndReinitializeUniqueId() {

        if (mIdMap != null) {
            mIdMap.clear();

            for (ConfigListItemDataHolder object : objects) {
                mIdMap.put(object, itemId++);
            }
        }
    }

    /**
     * Add a custom item to the Array.
     * @param newItem New config items to add to existing list items
     */
    public void addItem( final ConfigListItemDataHolder newItem) {

        objects.add(newItem);
        // The id is the next unused value of itemId.
        // Observers are not notified here.
        int newItemPosition = itemId++;

        mIdMap.put(newItem, newItemPosition);
        // Registers the title so the new item's arrow can find its config URL, replacing any
        // earlier item with that exact title.
        mItemTitleMap.put(newItem.getTitle(), newItem);
    }
}
