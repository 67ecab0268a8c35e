/*
 * Reads the device call log and contacts through ContentResolver and returns them as PhoneLog
 * lists. getCallLogs gives the most recent calls as they are. getCallLogss keeps only calls whose
 * number's last 11 characters pass isMobileNO. getContact searches or lists contacts and keeps
 * those whose phone passes the same check. getInstance shares one lazily created instance.
 */
package com.seldenia.worktable.service;

import android.content.Context;
import android.database.Cursor;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.util.Log;

import com.seldenia.worktable.data.PhoneLog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ContactInfoService {
    /** 所對应的列 */
    public static final int COL_ID = 0;
    /**
     * Column indexes into selectCol, used by getContact.
     */
    public static final int COL_NAME = 1;
    public static final int COL_HAS_PHONE = 2;

    final String[] selectCol = new String[] {
            ContactsContract.Contacts._ID,
            ContactsContract.Contacts.DISPLAY_NAME,
            ContactsContract.Contacts.HAS_PHONE_NUMBER };
    /** 电话查询的列 */
    final String[] selPhoneCols = new String[] { ContactsContract.Data._ID,
            ContactsContract.CommonDataKinds.Phone.NUMBER,
            ContactsContract.Contacts.DISPLAY_NAME,
            ContactsContract.CommonDataKinds.Phone.TYPE,
            ContactsContract.CommonDataKinds.Phone.LABEL, "lookup" };
    /**
     * Created by the first getInstance call.
     */
    private static ContactInfoService instance;
    private Context context;

    public ContactInfoService(Context context) {
        this.context = context;
    }

    public ArrayList<PhoneLog> getCallLogs() {
        ArrayList<PhoneLog> lists = null;
        final String[] selCallLogs = new String[] { CallLog.Calls.CACHED_NAME,
                CallLog.Calls.NUMBER, CallLog.Calls.TYPE, CallLog.Calls.DATE };
        // Newest calls come first. A null cursor makes the method return null rather than an empty
        // list.
        Cursor cur = context.getContentResolver().query(CallLog.Calls.
                CONTENT_URI, selCallLogs, null, null, CallLog.Calls.DATE +
                " DESC");
        if (cur != null) {
            lists = new ArrayList<PhoneLog>();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date date = new Date();
            int i = 0;
            while (cur.moveToNext()) {
                i++;
                // i reaches 12 on the twelfth row, so at most 11 entries are returned.
                if (i > 11) {
                    break;
                }
                PhoneLog phoneLog = new PhoneLog();
                // Columns follow selCallLogs: cached name, number, type, date.
                phoneLog.name = cur.getString(0);
                phoneLog.phone = cur.getString(1);
                phoneLog.type = cur.getShort(2);
                date.setTime(cur.getLong(3));
                phoneLog.callData = sdf.format(date);
                lists.add(phoneLog);
            }
            cur.close();
        }
        return lists;
    }

    /**
     * 获取通话记录
     * 
     * @return
     */
    public ArrayList<PhoneLog> getCallLogss() {
        ArrayList<PhoneLog> lists = null;
        final String[] selCallLogs = new String[] { CallLog.Calls.CACHED_NAME,
                CallLog.Calls.NUMBER, CallLog.Calls.TYPE, CallLog.Calls.DATE };
        Cursor cur = context.getContentResolver().query(CallLog.Calls.
                CONTENT_URI, selCallLogs, null, null, CallLog.Calls.DATE +
                " DESC");
        if (cur != null) {
            lists = new ArrayList<PhoneLog>();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
            Date date = new Date();
            while (cur.moveToNext()) {

                PhoneLog phoneLog = new PhoneLog();
                String phones = cur.getString(1);
                // Numbers shorter than 11 characters are skipped, and longer ones keep only their
                // last 11, so a 14-character number with a +86 prefix is stored without it.
                if (phones.length() >= 11) {
                    String strPhone = phones.substring(phones.length() - 11,
                            phones.length());
                    if (isMobileNO(strPhone)) {
                        phoneLog.phone = strPhone;
                        phoneLog.name = cur.getString(0);
                        phoneLog.type = cur.getShort(2);
                        date.setTime(cur.getLong(3));
                        phoneLog.callData = sdf.format(date);
                        lists.add(phoneLog);
                    }
                }

            }
            cur.close();
        }
        return lists;

    }

    /**
     * 通过手机联系人查找返回用户类
     * 
     * @param keyword
     * @return
     */
    public synchronized ArrayList<PhoneLog> getContact(String keyword) {
        String wheres = "";
        String[] whereArgs = null;
        // A non-empty keyword matches any display name that contains it; otherwise only contacts
        // with a phone number and a non-empty name are listed.
        if (keyword != null && !"".equals(keyword)) {
            // 按名字搜索
            wheres = "display_name like ?";
            whereArgs = new String[] { "%" + keyword + "%" };
        } else {
            // 获取所有联系人，通讯录里面有电话号码，且名字非空
            wheres = "((" + ContactsContract.Contacts.DISPLAY_NAME
                    + " NOTNULL) AND (" + ContactsContract.Contacts.
                    HAS_PHONE_NUMBER + "=1) AND ("
                    + ContactsContract.Contacts.DISPLAY_NAME + " != '' ))";
        }
        Cursor cur = context.getContentResolver().query(ContactsContract.
                Contacts.CONTENT_URI, selectCol,
                wheres, whereArgs, ContactsContract.Contacts.
                        DISPLAY_NAME + " COLLATE LOCALIZED ASC");
        // The returned list is never null, unlike those from the call-log methods.
        ArrayList<PhoneLog> peoples = new ArrayList<PhoneLog>();
        Log.e("info", cur + ">>wheres=" + wheres);
        if (cur != null && cur.moveToFirst()) {
            Log.e("info", ">>count=" + cur.getCount());
            do {
                PhoneLog contact = new PhoneLog();

                String contactId = cur.getString(COL_ID);
                String name = cur.getString(COL_NAME);
                int numberCount = cur.getInt(COL_HAS_PHONE);
                // numberCount holds the HAS_PHONE_NUMBER flag, and only contacts with it set get a
                // phone query.
                if (numberCount > 0) {
                    Cursor phone = context.getContentResolver().query(
                            ContactsContract.CommonDataKinds.Phone.
                                    CONTENT_URI, selPhoneCols,
                            ContactsContract.Data.CONTACT_ID + "="
                                    + contactId,
                            null, null);
                    if (phone != null && phone.moveToFirst()) {
                        do {
                            // data1 and data2 are the generic data columns that hold the number
                            // and its type in phone rows.
                            String phoneNumber = phone.getString(phone.
                                    getColumnIndex("data1"));
                            short phoneType = phone.getShort(phone.
                                    getColumnIndex("data2"));
                            // Both branches assign the number, so after the loop the contact holds
                            // the number from the last phone row, whatever its type.
                            switch (phoneType) {
                                case ContactsContract.
                                        CommonDataKinds.Phone.TYPE_HOME:
                                    contact.phone = phoneNumber;
                                    break;
                                default:
                                    contact.phone = phoneNumber;
                                    break;
                            }
                            // The name is kept only when it differs from the number, so a contact
                            // whose name is its own number keeps a null name.
                            if (!name.equals(phoneNumber)) {
                                contact.name = name;
                            }

                        } while (phone.moveToNext());
                    }
                    if (phone != null) {
                        phone.close();
                    }
                }
                String phones = contact.phone;
                // A continue inside a do-while still evaluates moveToNext in the loop condition,
                // so the cursor advances.
                if (phones == null || phones.equals("")) {
                    continue;
                }
                if (phones.length() >= 11) {
                    String strPhone = phones.substring(phones.length() - 11,
                            phones.length());
                    // As in getCallLogss, the last 11 characters are checked, but here the stored
                    // phone is left untrimmed.
                    if (isMobileNO(strPhone)) {
                        peoples.add(contact);
                    }
                }
            } while (cur.moveToNext());
        }
        if (cur != null) {
            cur.close();
        }

        return peoples;
    }

    public static ContactInfoService getInstance(Context context) {
        // The Context from the first call is kept; later calls return that same instance and
        // ignore their argument.
        if (instance == null) {
            instance = new ContactInfoService(context);
        }
        return instance;
    }

    /**
     * <br>
     * 方法說明: 驗證手机号碼 <br>
     * 输入參数: String mobiles 返回类型: boolean
     */
    public static boolean isMobileNO(String mobiles) {
        // Matches 13 then any digit, 15 then any digit except 4, or 18 then a character from
        // [0,5-9], followed by exactly 8 digits. For example, 15012345678 passes and 15412345678
        // fails. The pattern is compiled again on every call.
        Pattern pattern = Pattern.
                compile("^((13[0-9])|(15[^4,\\D])|(18[0,5-9]))\\d{8}$");
        Matcher matcher = pattern.matcher(mobiles);
        return matcher.matches();
    }
}
