/*
 * Lets the user look up another user by username or phone number and add them as a friend. The
 * screen switches between a search panel and a result panel. A successful asynchronous search
 * stores its result, shows the name and picture, and swaps in the result panel. Add sends that
 * stored result's device id and phone number in an asynchronous request. On success the friend is
 * merged into the local friend list, the list is re-sorted and the search panel returns. Add does
 * nothing until a search has succeeded.
 */
package com.torletor.chat;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.torletor.chat.asynctasks.AddSearchedFriendAsyncTask;
import com.torletor.chat.asynctasks.SearchFriendsByUNameOrPNumAsyncTask;
import com.torletor.chat.infos.CChatFriendInfo;
import com.torletor.chat.interfaces.FrientAddingSuccessInterface;
import com.torletor.chat.interfaces.GetFriendInfoCallback;
import com.torletor.chat.jsonparsers.FriendListParser;
import com.torletor.chat.roundedimageview.CircularImageView;
import com.torletor.chat.utilities.ShowMessagesDialogsUtitly;

import java.util.List;

public class SearchFriendActivity extends Activity implements
		android.view.View.OnClickListener {

	View findFriendLayout, addFriendLayout;
	EditText friendIdNameEdittxt;
	TextView friendNotFoundMsg, friendNameTxt;
	Button searchBtn, addFriendBtn;
	Context mContext;
	CircularImageView userSearchImg;

	/**
	 * Set only by a successful search callback and read by the add button; a later failed search
	 * does not clear it.
	 */
	CChatFriendInfo searchResultFriendInfo;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.searchfriend_layout);
		mContext = this;
		
		initView();	
	}
	
	void initView(){
		findFriendLayout = findViewById(R.id.findFriendLayout);
		addFriendLayout = findViewById(R.id.addFriendLayout);
		friendIdNameEdittxt = (EditText) findViewById(R.id.friendIdNameEdittxt);
		friendNotFoundMsg = (TextView) findViewById(R.id.friendNotFoundMsg);
		friendNameTxt = (TextView) findViewById(R.id.friendNameTxt);
		searchBtn = (Button) findViewById(R.id.searchBtn);
		addFriendBtn = (Button) findViewById(R.id.addFriendBtn);
		userSearchImg = (CircularImageView) findViewById(R.id.userSearchImg);
		
		
		searchBtn.setOnClickListener(this);
		addFriendBtn.setOnClickListener(this);
	}
	
	
	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.addFriendBtn:
			
			// No search result yet means there is no one to add, so the tap is ignored.
			if (searchResultFriendInfo != null) {

				// Passes this activity, the result callback, and the device id and phone number of
				// the searched friend to the add task.
				new AddSearchedFriendAsyncTask(this, new FrientAddingSuccessInterface() {

					@Override
					public void isFriendAddedSuccessfully(boolean isFriendAddedSuccessfully) {
						if (isFriendAddedSuccessfully) {

							// The family phone numbers are fetched and passed with the new friend
							// to addUpdateFriendInfo. The list is sorted only after the insert, so
							// the new entry takes part in the ordering.
							List<String> familyFriendsPhoneNumbers= new FriendListParser().getFamilyPhoneNumbers();
							new FriendListParser().addUpdateFriendInfo(searchResultFriendInfo, mContext, familyFriendsPhoneNumbers);
							new FriendListParser().sortingFriendList(
							mContext);

							// Brings back the search panel and hides any earlier not-found message
							// before confirming the add.
							findFriendLayout.setVisibility(View.VISIBLE);
							addFriendLayout.setVisibility(View.GONE);
							friendNotFoundMsg.setVisibility(View.GONE);
							new ShowMessagesDialogsUtitly().showMessageDialog(
									getResources().getString(R.string.friendAddedSuccessfully),
									mContext);
						} else {
							new ShowMessagesDialogsUtitly().showMessageDialog(
									getResources().getString(R.string.unableToAddFriend),
									mContext);
						}
					}
				}, searchResultFriendInfo.getDevice_id(),
						searchResultFriendInfo.getPhone_num());
			}

			break;
		case R.id.searchBtn:

			final String friendNameOrNum = friendIdNameEdittxt.getText()
					.toString();

			// Input is rejected before any request if it is empty or contains a comma or a space.
			// It is not trimmed, so "john doe" and "john " both fail, while "john_doe" is
			// searched.
			if (friendNameOrNum.equals("") || friendNameOrNum.contains(",")  || friendNameOrNum.contains(" ")) {
				new ShowMessagesDialogsUtitly().showMessageDialog(
						getResources().getString(R.string.friendIDorNumEmpty),
						mContext);
			} else {

				new SearchFriendsByUNameOrPNumAsyncTask(this,
						new GetFriendInfoCallback() {

							@Override
							public void returnCChatFriendInfo(
									CChatFriendInfo friendInfoObject) {
								// A null result means no match: only the not-found message is
								// shown, and the panels stay as they are.
								if (friendInfoObject != null) {
									findFriendLayout.setVisibility(View.GONE);
									addFriendLayout.setVisibility(View.VISIBLE);

									searchResultFriendInfo = friendInfoObject;

									// With both names empty the joined string is " ", which trims
									// to "", so the username is shown instead.
									String friendName = searchResultFriendInfo
											.getFirstname() + " "
											+ searchResultFriendInfo.getLastname();
									if (friendName.trim().equals("")) {
										friendNameTxt
												.setText(searchResultFriendInfo
														.getUsername());
									} else {
										friendNameTxt.setText(friendName);
									}
									// Same image-URL rule as the profile screen: spaces in the
									// stored file name are replaced by %20.
									String url = " http://www.cchat.example/upload/"
											+ searchResultFriendInfo
													.getUser_imageurl()
													.replaceAll(" ", "%20");
									userSearchImg.setImageUrl(url, AppController
											.getInstance().getImageLoader());
								} else {                    
									friendNotFoundMsg.setVisibility(View.VISIBLE);
								}
							}
						}, friendNameOrNum);
			}
			break;
		default:
			break;
		}
	}
}
