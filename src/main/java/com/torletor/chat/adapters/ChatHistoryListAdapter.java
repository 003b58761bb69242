/*
 * Backs a list of chat conversations. getCount reports the count field. getView inflates the row
 * layout once, caches its child views in a ChatListItemHolder stored as the row's tag, and reuses
 * that holder when Android passes back a recycled row. Each row click opens ChatActivity through
 * mContext, and only the one-argument constructor sets mContext.
 */
package com.torletor.chat.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torletor.chat.ChatActivity;
import com.torletor.chat.R;
import com.torletor.chat.data.ChatListItemHolder;
import com.torletor.chat.roundedimageview.CircularImageView;

public class ChatHistoryListAdapter extends BaseAdapter {
    Context mContext;
    /**
     * Row count reported to the ListView. It starts at zero and nothing in this class changes it,
     * so rows appear only if code in the same package sets it.
     */
    int count;

    public ChatHistoryListAdapter(Context context) {
        this.mContext = context;
    }

    public ChatHistoryListAdapter() {
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        // The position itself serves as the id, since getItem returns no backing object.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ChatListItemHolder holder = new ChatListItemHolder();

        // A null view means Android has no recycled row to offer, so the row is inflated and its
        // children looked up here. attachToRoot is false so the parent's layout params apply
        // without adding the row to the parent twice.
        if (view == null) {
            LayoutInflater vi = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = vi.inflate(R.layout.k3d_chat_list_item, parent, false);
            holder.mychatWithTV = (TextView) view.findViewById(R.id.mychatWithTV);
            holder.msgTV = (TextView) view.findViewById(R.id.msgTV);
            holder.dateTxt = (TextView) view.findViewById(R.id.dateTxt);
            holder.unreadCountTxt = (TextView) view.findViewById(R.id.unreadCountTxt);
            holder.friendImage = (CircularImageView) view.findViewById(R.id.friendImage);
            view.setTag(holder);
        } else {
            // Recycled rows carry the holder saved by setTag, so findViewById is not repeated for
            // them.
            holder = (ChatListItemHolder) view.getTag();
        }

        // The listener is set again on every bind, replacing whatever listener a recycled row
        // still had.
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent i = new Intent(mContext, ChatActivity.class);
                mContext.startActivity(i);
            }
        });


        return view;
    }
}
