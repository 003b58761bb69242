/*
 * Answers every query with the numbers list as a single Phone.NUMBER column, in list order, once a
 * test registers it under ContactsContract.AUTHORITY. The URI, projection, selection and sort
 * order are ignored, and insert, update and delete change nothing.
 */
package com.torletor.chat;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;

import java.util.ArrayList;
import java.util.List;

/** The device's contacts, as the host's contacts provider gives them: one phone number a row. */
public class PhoneContacts extends ContentProvider {

	/**
	 * Static so that tests fill it before Robolectric creates the provider. It outlives each test,
	 * so tests clear it first.
	 */
	static final List<String> numbers = new ArrayList<String>();

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
		// Only the NUMBER column exists, so any other column the app asks for is absent from the
		// cursor.
		MatrixCursor cursor = new MatrixCursor(new String[] { ContactsContract.CommonDataKinds.Phone.NUMBER });
		for (String number : numbers) {
			cursor.addRow(new Object[] { number });
		}
		return cursor;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		return 0;
	}
}
