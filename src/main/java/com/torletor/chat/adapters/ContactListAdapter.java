/*
 * Shows the user's friends as a searchable list. refreshList points both the full list and the
 * static filtered list at Globals.cchatFriendsList, and getCount, getItem and getView read only
 * from filtered. getFilter lazily creates a FriendsListFilter, which matches a query against full
 * name, phone number and username on a copy of the full list. publishResults then swaps in the
 * filtered list, toggles the fragment's no-friends view and calls notifyDataSetChanged. Row taps
 * start a chat, image taps open the profile, and long presses are passed to the caller's
 * interface.
 */
package com.torletor.chat.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.TextView;

import com.torletor.chat.AppController;
import com.torletor.chat.ContactsListFragment;
import com.torletor.chat.R;
import com.torletor.chat.data.Globals;
import com.torletor.chat.infos.CChatFriendInfo;
import com.torletor.chat.interfaces.ClickLongPressListItemInterface;
import com.torletor.chat.roundedimageview.CircularImageView;
import com.torletor.chat.utilities.ContactsUtil;
import com.torletor.chat.utilities.GetTypeFace;
import com.torletor.chat.utilities.Utilities;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("DefaultLocale")
public class ContactListAdapter extends BaseAdapter {
    Context mContext;
    private List<CChatFriendInfo> items = new ArrayList<CChatFriendInfo>();
    /**
     * Static, so every adapter instance and outside code share one filtered list. After
     * refreshList it is the same object as items and the global list, not a copy.
     */
    public static List<CChatFriendInfo> filtered = new ArrayList<CChatFriendInfo>();
    private Filter mFilter = null;
    ClickLongPressListItemInterface whatItemClickedOrPressed;

    public ContactListAdapter(Context context, ClickLongPressListItemInterface whatItemClickedOrPressed) {
        this.mContext = context;
        this.whatItemClickedOrPressed = whatItemClickedOrPressed;
        refreshList();
    }

    /**
     * When the global list is null or empty, items and filtered are left unchanged, so the rows
     * shown before stay on screen. Otherwise both refer to the global list itself, and later edits
     * to that list show up on the next notifyDataSetChanged.
     */
    public void refreshList() {
        if (Globals.cchatFriendsList != null) {
            if (Globals.cchatFriendsList.size() > 0) {
                items = Globals.cchatFriendsList;
                filtered = Globals.cchatFriendsList;
            }
        }
    }

    @Override
    public int getCount() {
        return filtered.size();
    }

    @Override
    public Object getItem(int position) {
        return filtered.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        ChatListItemHolder holder = new ChatListItemHolder();

        if (view == null) {
            LayoutInflater vi = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = vi.inflate(R.layout.k3dcontact_list_item, parent, false);
            holder.friendNameTxt = (TextView) view.findViewById(R.id.friendNameTxt);
            // Typefaces are applied only when a row is first inflated. Recycled rows keep the
            // typefaces they already have.
            GetTypeFace.set_type_face(1, mContext, holder.friendNameTxt);
            holder.location = (TextView) view.findViewById(R.id.location);
            GetTypeFace.set_type_face(0, mContext, holder.location);
            holder.friendImage = (CircularImageView) view.findViewById(R.id.friendImage);
            view.setTag(holder);
        } else
            holder = (ChatListItemHolder) view.getTag();

        // Both checks guard against filtered having shrunk since getCount was called. If either
        // check fails, the view is returned showing whatever a recycled row last held.
        if (filtered.size() > 0) {
            if (position < filtered.size()) {
                // Spaces in the stored image name are encoded before it is appended to the upload
                // path, so "my pic.jpg" becomes "my%20pic.jpg".
                String imageURL = " http://chat-backend.example/upload/"+filtered.get(position).getUser_imageurl().replaceAll(" ", "%20");

                holder.friendImage.setImageUrl(imageURL, AppController.getInstance().getImageLoader());

                holder.friendImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // position is captured at bind time, so the click reads whichever friend
                        // sits at that index in filtered when the tap happens.
                        new Utilities().openProfile(mContext, filtered.get(position).getUsername());
                    }
                });

                holder.friendNameTxt.setText(ContactsUtil.returnUserName(filtered.get(position).getUsername()));
                holder.location.setText("" + filtered.get(position).getUser_location());
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The context is cast to Activity here, so the adapter must be created
                        // with an Activity context.
                        new Utilities().startChat((Activity) mContext, filtered.get(position).getUsername(), "");

                    }
                });

                view.setOnLongClickListener(new View.OnLongClickListener() {

                    @Override
                    public boolean onLongClick(View v) {

                        whatItemClickedOrPressed.whichItemLongPressed(position,v);

                        // Returning false leaves the long press unconsumed, so the view may still
                        // handle it after the interface has been told.
                        return false;
                    }
                });
            }
        }
        return view;
    }

    /**
     * The filter is created on the first call and then reused, so all searches share one instance.
     */
    public Filter getFilter() {
        if (mFilter == null)
            mFilter = new FriendsListFilter();
        return mFilter;
    }

    class ChatListItemHolder {
        TextView phoneNumText, friendNameTxt, location;
        CircularImageView friendImage;
    }

    private class FriendsListFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            Log.v("Perform Filter", constraint.toString());
            // Lowercasing makes the name and username matches case-insensitive, while phone
            // numbers are compared as typed. For example, the query "Ann" becomes "ann" and
            // matches a friend named Anna Lee through "anna lee".
            constraint = constraint.toString().toLowerCase();

            FilterResults result = new FilterResults();
            if (constraint != null && constraint.toString().length() > 0) {
                ArrayList<CChatFriendInfo> filt = new ArrayList<CChatFriendInfo>();
                ArrayList<CChatFriendInfo> lItems = new ArrayList<CChatFriendInfo>();
                // items is copied under a lock so the loop below works on a snapshot. The lock
                // object is this filter, so it only orders code that also locks on this filter.
                synchronized (this) {
                    lItems.addAll(items);
                }
                for (int i = 0, l = lItems.size(); i < l; i++) {
                    CChatFriendInfo m = lItems.get(i);
                    if ((m.getFirstname()+" "+m.getLastname()).toLowerCase().contains(constraint) || m.getPhone_num().contains(constraint) || m.getUsername().toLowerCase().contains(constraint))
                        filt.add(m);
                }
                result.count = filt.size();
                result.values = filt;
            } else {
                synchronized (this) {
                    result.values = items;
                    result.count = items.size();
                }
            }
            return result;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // The shared filtered list is replaced before notifying, so getCount and getView read
            // the new results.
            filtered = (ArrayList<CChatFriendInfo>) results.values;
            // The empty-state view is a static field on the fragment and is touched only when it
            // exists. Zero matches show it, and one or more matches hide it.
            if(ContactsListFragment.noFriendsAvailable!=null){
                if (filtered.size() > 0) {
                    ContactsListFragment.noFriendsAvailable.setVisibility(View.GONE);
                }
                else{
                    ContactsListFragment.noFriendsAvailable.setVisibility(View.VISIBLE);
                }
            }
            notifyDataSetChanged();
        }
    }
}
