/*
 * Keeps one process-wide list of phone numbers. readContacts fills it from the contacts provider,
 * using the context that MyAppContext hands out, and getAllContact returns that same list rather
 * than a copy. Nothing is read until readContacts runs.
 */
package com.apps.just4laughs.helper;

import android.database.Cursor;
import android.provider.ContactsContract;

import com.apps.just4laughs.utils.MyAppContext;

import java.util.ArrayList;
import java.util.List;

/**
 * The phone numbers of the phone's contacts, read once into memory.
 */
public class ContactManager {
    private static ContactManager instance;
    private final List<String> contacts = new ArrayList<>();

    public static ContactManager getInstance() {
        if (instance == null) {
            instance = new ContactManager();
        }
        return instance;
    }

    public List<String> getAllContact() {
        return contacts;
    }

    public void readContacts() {
        // Only the NUMBER column is requested, so column 0 of each row is the number.
        Cursor cursor = MyAppContext.getInstance().getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER}, null, null, null);
        if (cursor == null) {
            return;
        }
        // Each call appends to the list, so a second call adds every number again.
        while (cursor.moveToNext()) {
            contacts.add(cursor.getString(0));
        }
        cursor.close();
    }
}
