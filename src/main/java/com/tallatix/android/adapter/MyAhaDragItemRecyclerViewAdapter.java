/*
 * Drives a reorderable settings list. The first row is a welcome item with only a switch, and the
 * last row is an "Up Next" item whose title is split into a title and a time. Each row between
 * them has a switch, a drag handle and an optional link to an edit screen. The adapter changes the
 * caller's list in place: swap moves entries during a drag, and each switch change or finished
 * drag copies the whole list into MyAhaConfigInfoImpl objects and hands them to the hosting
 * ConfigureMyAhaActivity. The context must be that activity, since several paths cast it. When
 * every row after the welcome row is off, the welcome row is forced on and its switch is locked.
 */
package com.tallatix.android.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tallatix.android.app.R;
import com.tallatix.android.app.activity.ConfigureMyAhaActivity;
import com.tallatix.android.app.activity.MyAhaConfigEditTilesActivity;
import com.tallatix.android.app.activity.MyAhaConfigUpNextActivity;
import com.tallatix.android.model.ConfigListItemDataHolder;
import com.tallatix.java.sdk.impl.MyAhaConfigInfoImpl;
import com.tallatix.java.sdk.log.ALog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MyAhaDragItemRecyclerViewAdapter extends RecyclerView.Adapter<MyAhaDragItemRecyclerViewAdapter.MyAhaDragItemViewHolder> {
    private static final String TAG = MyAhaDragItemRecyclerViewAdapter.class.getSimpleName();
    final Object lock = new Object();
    Context mContext;
    List<ConfigListItemDataHolder> mConfigListItemDataHolders;
    /**
     * View-type codes returned by getItemViewType. MyAhaTouchHelper repeats the values 0 and 2 for
     * its own checks, so these numbers must stay in step with it.
     */
    private final int WELCOME_CONTENT = 0;
    private final int MAIN_CONTENT = 1;
    private final int UP_NEXT_CONTENT = 2;


    class MyAhaDragItemViewHolder extends RecyclerView.ViewHolder {
        TextView menuItemTitleTextView;
        TextView menuItemTitleTimeTextView;
        ImageView dragImage;
        ImageView navigateArrowImage;
        RelativeLayout configLayout;
        CompoundButton enableDisableSwitch;
        LinearLayout dragMainLayout;


        public MyAhaDragItemViewHolder(View view) {
            super(view);
            menuItemTitleTextView = view.findViewById(R.id.menuItemTitleTextView);
            dragImage = view.findViewById(R.id.dragImage);
            navigateArrowImage = view.findViewById(R.id.configArrowImage);
            enableDisableSwitch = view.findViewById(R.id.toggleSwitch);
            configLayout = view.findViewById(R.id.configLayout);
            menuItemTitleTimeTextView = view.findViewById(R.id.menuItemTimeTextView);
            dragMainLayout = view.findViewById(R.id.dragMainLayout);
        }


    }


    /**
     * Keeps the caller's list reference, so swaps and switch changes made here also show up in the
     * caller's list.
     */
    public MyAhaDragItemRecyclerViewAdapter(Context context, List<ConfigListItemDataHolder> configListItemDataHolders) {
        this.mContext = context;
        mConfigListItemDataHolders = configListItemDataHolders;
    }

    /**
     * Replaces the backing list without notifying the RecyclerView, so visible rows keep their old
     * data until a later notify or rebind.
     */
    public void setLatestList(List<ConfigListItemDataHolder> configListItemDataHolders) {
        this.mConfigListItemDataHolders = configListItemDataHolders;
    }

    @Override
    public MyAhaDragItemViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

        // Welcome and middle rows share one layout and differ only in how onBindViewHolder fills
        // it.
        if (viewType == WELCOME_CONTENT || viewType == MAIN_CONTENT) {
            View view = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.myaha_config_list_item_new, viewGroup, false);
            MyAhaDragItemViewHolder myAhaDragItemViewHolder = new MyAhaDragItemViewHolder(view);
            return myAhaDragItemViewHolder;

        } else if (viewType == UP_NEXT_CONTENT) {
            View view = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.myaha_config_list_upnext_item_new, viewGroup, false);
            MyAhaDragItemViewHolder myAhaDragItemViewHolder = new MyAhaDragItemViewHolder(view);
            return myAhaDragItemViewHolder;
        } else {
            // Unknown view type.
            return null;
        }

    }

    @Override
    public int getItemCount() {
        // A null list makes this throw NullPointerException.
        return mConfigListItemDataHolders.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 is tested first, so a one-item list shows only the welcome row. With two
        // items, the second is the Up Next row and there are no middle rows.
        if (position == 0) {
            return WELCOME_CONTENT;
        } else if (position == getItemCount() - 1) {
            return UP_NEXT_CONTENT;
        } else {
            return MAIN_CONTENT;
        }
    }

    /**
     * Each entry's order is set to the index it is about to move to, and then the entries are
     * exchanged, so order keeps matching the list index if it did before. Example: swap(2, 3)
     * gives the entry at 2 order 3 and the entry at 3 order 2, then exchanges them.
     * notifyItemMoved animates the move without rebinding either row.
     */
    public void swap(int firstPosition, int secondPosition) {
        mConfigListItemDataHolders.get(firstPosition).setOrder(secondPosition);
        mConfigListItemDataHolders.get(secondPosition).setOrder(firstPosition);
        Collections.swap(mConfigListItemDataHolders, firstPosition, secondPosition);
        notifyItemMoved(firstPosition, secondPosition);
    }

    public void reorderedDataToServer() {
        // Runs when a drag ends. Rebinding every row refreshes the row positions captured by the
        // listeners from onBindViewHolder, which go stale after swap. It also clears the
        // long-click highlight. After that, the full list is sent to the activity.
        notifyDataSetChanged();
        ((ConfigureMyAhaActivity) mContext).sendSortingDetailsToServer(getChangedData());
    }

    /**
     * Builds a fresh snapshot in list order, one object per row including the welcome and Up Next
     * rows, copying the enable flags, draggable flag, id, order and title. An empty list yields an
     * empty result.
     */
    public List getChangedData() {
        List myAhaConfigInfoList = new ArrayList();
        for (int i = 0; i < mConfigListItemDataHolders.size(); i++) {
            MyAhaConfigInfoImpl myAhaStationConfigObject = new MyAhaConfigInfoImpl();
            myAhaStationConfigObject.setIsEnableMentioned(mConfigListItemDataHolders.get(i).isEnableMentioned());
            myAhaStationConfigObject.setEnabled(mConfigListItemDataHolders.get(i).isItemEnabled());
            myAhaStationConfigObject.setReorderable(mConfigListItemDataHolders.get(i).isItemDraggable());
            myAhaStationConfigObject.setId(mConfigListItemDataHolders.get(i).getId());
            myAhaStationConfigObject.setOrder(mConfigListItemDataHolders.get(i).getOrder());
            myAhaStationConfigObject.setName(mConfigListItemDataHolders.get(i).getTitle());
            myAhaConfigInfoList.add(myAhaStationConfigObject);
        }
        return myAhaConfigInfoList;
    }


    @Override
    public void onBindViewHolder(final MyAhaDragItemViewHolder myAhaDragItemViewHolder, final int rowPosition) {
        // Every listener below captures rowPosition and reads the list at that index when it
        // fires, rather than using this configListItemDataHolder.
        final ConfigListItemDataHolder configListItemDataHolder = mConfigListItemDataHolders.get(rowPosition);

        if (getItemViewType(rowPosition) == WELCOME_CONTENT) {
            // Position 0 is the welcome item.
            myAhaDragItemViewHolder.menuItemTitleTextView.setText(configListItemDataHolder.getTitle());
            // The welcome row can't be dragged or opened, so its handle and arrow are hidden.
            // INVISIBLE keeps their space in the layout.
            myAhaDragItemViewHolder.dragImage.setVisibility(View.INVISIBLE);
            myAhaDragItemViewHolder.navigateArrowImage.setVisibility(View.INVISIBLE);
            if (configListItemDataHolder.isItemEnabled()) {
                myAhaDragItemViewHolder.enableDisableSwitch.setChecked(true);
            } else {
                myAhaDragItemViewHolder.enableDisableSwitch.setChecked(false);
            }
            myAhaDragItemViewHolder.enableDisableSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    // Updates the model, sends the whole list, then rechecks the welcome lock from
                    // the new state.
                    mConfigListItemDataHolders.get(rowPosition).setItemEnabled(isChecked);
                    ((ConfigureMyAhaActivity) mContext).sendSortingDetailsToServer(getChangedData());
                    if (!isChecked) {
                        initWelcomeButtonStateWhenOthersAreOFF(mContext);
                    } else {
                        initWelcomeButtonStateWhenOthersAreON(mContext);
                    }
                }
            });
        } else if (getItemViewType(rowPosition) == MAIN_CONTENT) {
            myAhaDragItemViewHolder.menuItemTitleTextView.setText(configListItemDataHolder.getTitle());
            // Resets the handle icon and background in case this recycled row still shows the
            // highlight set by a long click.
            myAhaDragItemViewHolder.dragImage.setImageResource(R.drawable.ic_reorder_24dp);
            myAhaDragItemViewHolder.dragMainLayout.setBackgroundResource(R.drawable.transparency);
            // The old listener is cleared before setChecked, so restoring a recycled row's state
            // does not fire a listener bound to another position and send a change to the server.
            myAhaDragItemViewHolder.enableDisableSwitch.setOnCheckedChangeListener(null);
            if (configListItemDataHolder.isItemEnabled()) {
                myAhaDragItemViewHolder.enableDisableSwitch.setChecked(true);
            } else {
                myAhaDragItemViewHolder.enableDisableSwitch.setChecked(false);
            }
            // A long click only swaps in the arrows icon and a border. Returning false leaves the
            // event unconsumed.
            myAhaDragItemViewHolder.configLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    myAhaDragItemViewHolder.dragImage.setImageResource(R.drawable.ic_reorder_arrows_24dp);
                    myAhaDragItemViewHolder.dragMainLayout.setBackgroundResource(R.drawable.myaha_weather_list_item_border);

                    return false;
                }
            });

            myAhaDragItemViewHolder.enableDisableSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    mConfigListItemDataHolders.get(rowPosition).setItemEnabled(isChecked);
                    ((ConfigureMyAhaActivity) mContext).sendSortingDetailsToServer(getChangedData());
                    if (!isChecked) {
                        initWelcomeButtonStateWhenOthersAreOFF(mContext);
                    } else {
                        initWelcomeButtonStateWhenOthersAreON(mContext);
                    }
                }
            });

            // Opens the edit screen with request code 115. Nothing happens when the row has no
            // config URL.
            myAhaDragItemViewHolder.configLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String title = mConfigListItemDataHolders.get(rowPosition).getTitle();
                    String configUrl = mConfigListItemDataHolders.get(rowPosition).getConfigUrl();
                    if (configUrl != null) {
                        Intent intent = new Intent(mContext, MyAhaConfigEditTilesActivity.class);
                        intent.putExtra("com.tallatix.android.app.myAhaConfigureTitle", title);
                        intent.putExtra("com.tallatix.android.app.myAhaConfigURL", configUrl);
                        ((ConfigureMyAhaActivity) mContext).startActivityForResult(intent, 115);
                    }
                }
            });
            // TextUtils.isEmpty treats null and "" alike, so an empty URL both hides the arrow and
            // removes the click listener set just above. The click handler's own check only covers
            // null.
            if (TextUtils.isEmpty(configListItemDataHolder.getConfigUrl())) {
                myAhaDragItemViewHolder.navigateArrowImage.setVisibility(View.INVISIBLE);
                myAhaDragItemViewHolder.configLayout.setOnClickListener(null);
            } else {
                myAhaDragItemViewHolder.navigateArrowImage.setVisibility(View.VISIBLE);
            }
        } else if (getItemViewType(rowPosition) == UP_NEXT_CONTENT) {
            // The title is split at the first colon, skipping one character after it. "Up Next: 5
            // min" gives "Up Next:" and "5 min". With no colon, the first part is empty and the
            // second part is the whole title. A colon as the last character gives an empty
            // second part.
            String finalTitle = configListItemDataHolder.getTitle();
            if (!TextUtils.isEmpty(finalTitle)) {
                int colonIndex = finalTitle.indexOf(":");
                String firstTitleText = finalTitle.substring(0, (colonIndex + 1));
                // Math.min keeps the start index inside the string when the colon is last.
                String secondTitleText = finalTitle.substring(colonIndex < 0 ? 0 : Math.min(colonIndex + 2, finalTitle.length()), finalTitle.length());
                if (firstTitleText != null) {
                    myAhaDragItemViewHolder.menuItemTitleTextView.setText(firstTitleText);
                }
                if (secondTitleText != null) {
                    myAhaDragItemViewHolder.menuItemTitleTimeTextView.setText(secondTitleText);
                }
            }

            // The Up Next screen gets the text before the colon, without the colon. "Up Next: 5
            // min" passes "Up Next", and a title with no colon is passed whole.
            myAhaDragItemViewHolder.configLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String title = mConfigListItemDataHolders.get(rowPosition).getTitle();
                    String configUrl = mConfigListItemDataHolders.get(rowPosition).getConfigUrl();
                    if (configUrl != null) {
                        int colonIndex = title.indexOf(":");
                        Intent intent = new Intent(mContext, MyAhaConfigUpNextActivity.class);
                        intent.putExtra("com.tallatix.android.app.myAhaConfigureTitle", colonIndex < 0 ? title : title.substring(0, (colonIndex)));
                        intent.putExtra("com.tallatix.android.app.myAhaConfigURL", configUrl);
                        ((ConfigureMyAhaActivity) mContext).startActivityForResult(intent, 115);
                    }
                }
            });

        }

    }

    /**
     * Checks the rows after position 0, the Up Next row included. tobeOFF ends true only when at
     * least one such row exists and all of them are disabled, so a one-item list leaves it false.
     * Example: welcome, A off, B off, Up Next off gives true. If B were on, the loop would stop at
     * B with false.
     */
    void initWelcomeButtonStateWhenOthersAreOFF(Context context) {
        if (context != null) {
            boolean tobeOFF = false;
            int sizeConfigItems = mConfigListItemDataHolders.size();
            if (sizeConfigItems > 0) {
                for (int i = 1; i < sizeConfigItems; i++) {
                    if (mConfigListItemDataHolders.get(i).isItemEnabled()) {
                        tobeOFF = false;
                        break;
                    } else {
                        tobeOFF = true;
                    }
                }
            }
            if (tobeOFF) {
                ALog.d(TAG, "TurnOn and Disable Welcome Button::");
                mConfigListItemDataHolders.get(0).setItemEnabled(true);
                // The welcome switch is reached through the view holder at adapter position 0.
                // The model change above happens whether or not that switch is found.
                RecyclerView.ViewHolder welcomeHolder = ((ConfigureMyAhaActivity) mContext).getConfigureRecyclerView().findViewHolderForAdapterPosition(0);
                CompoundButton contentSwitchButton = welcomeHolder != null ? (CompoundButton) welcomeHolder.itemView.findViewById(R.id.toggleSwitch) : null;
                if (contentSwitchButton != null) {
                    // If the switch was unchecked, setChecked fires the welcome listener. That
                    // listener sends the list and calls initWelcomeButtonStateWhenOthersAreON,
                    // which enables the switch. setEnabled(false) must come after it so the switch
                    // ends locked.
                    contentSwitchButton.setChecked(true);
                    contentSwitchButton.setEnabled(false);
                }
            }
        }
    }

    /**
     * Only unlocks the welcome switch and leaves its checked state and model entry unchanged, so
     * the welcome row stays on until the user turns it off. It does nothing when the welcome row
     * has no view holder on screen.
     */
    void initWelcomeButtonStateWhenOthersAreON(Context context) {
        if (context != null) {
            Log.d(TAG, "TurnOff and Enable Welcome Button::");
            RecyclerView.ViewHolder welcomeHolder = ((ConfigureMyAhaActivity) mContext).getConfigureRecyclerView().findViewHolderForAdapterPosition(0);
            CompoundButton contentSwitchButton = welcomeHolder != null ? (CompoundButton) welcomeHolder.itemView.findViewById(R.id.toggleSwitch) : null;
            if (contentSwitchButton != null) {
                if (!contentSwitchButton.isEnabled()) {
                    contentSwitchButton.setEnabled(true);
                }
            }
        }
    }


}
