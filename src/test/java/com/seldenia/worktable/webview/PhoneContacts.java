package com.seldenia.worktable.webview;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.CallLog;
import android.provider.ContactsContract;

/** The phone's contacts store and call log for tests (Robolectric has none): contacts, their phone rows, calls. */
public class PhoneContacts extends ContentProvider {

	private SQLiteDatabase db;

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		db.execSQL("create table contacts (_id integer primary key, display_name text, has_phone_number integer)");
		db.execSQL("create table phones (_id integer primary key, contact_id integer, display_name text, data1 text, data2 integer, data3 text, lookup text)");
		db.execSQL("create table calls (_id integer primary key, name text, number text, type integer, date integer)");
		return true;
	}

	private static String table(Uri uri) {
		if (CallLog.AUTHORITY.equals(uri.getAuthority())) {
			return "calls";
		}
		return uri.getPath().startsWith(ContactsContract.CommonDataKinds.Phone.CONTENT_URI.getPath()) ? "phones" : "contacts";
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
		return db.query(table(uri), projection, selection, args, null, null, order);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return ContentUris.withAppendedId(uri, db.insert(table(uri), null, values));
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		return db.delete(table(uri), selection, args);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		return db.update(table(uri), values, selection, args);
	}
}
