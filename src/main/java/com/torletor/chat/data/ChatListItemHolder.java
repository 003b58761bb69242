/*
 * Groups the views of one chat list row: the friend's circular image plus text views for date,
 * chat partner, message and unread count.
 */
package com.torletor.chat.data;

import android.widget.TextView;

import com.torletor.chat.roundedimageview.CircularImageView;

public class ChatListItemHolder {
    public CircularImageView friendImage;
    public TextView dateTxt, mychatWithTV, msgTV, unreadCountTxt;
}
