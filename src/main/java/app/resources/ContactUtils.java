/*
 * Static helpers for phone-contact work: mapping letters to keypad digits, building name initials
 * and day labels, opening the dialer, briefly locking a view, and assembling a ContactInfo from
 * the system contacts provider. The letter-to-digit table is filled once in the static initializer
 * and is only read after that, by toKeypadDigits. lookupContact resolves a number to a contact id
 * with one lookup query. It then runs follow-up queries keyed by that id and copies each result
 * into the same ContactInfo.
 */
package app.resources;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public abstract class ContactUtils {
    /**
     * A fixed key string exposed for other code; nothing in this class reads it.
     */
    public static String callerReminderShowKey = "CALLER_REMINDER_NOTIFICATION_SHOW";
    /**
     * Raw map from uppercase Character letters to Integer keypad digits; filled once by the static
     * block, then only read by toKeypadDigits.
     */
    static Map letterToDigitMap = new HashMap();

    // Maps the letters A-Z to their phone keypad digits
    static {
        // Entry i belongs to the letter 'A' + i, so the two four-letter groups (P-S and W-Z) land
        // right: index 18 ('S') is 7 and index 25 ('Z') is 9.
        int[] keypadDigits = {2, 2, 2, 3, 3, 3, 4, 4, 4, 5, 5, 5, 6, 6, 6, 7, 7, 7, 7, 8, 8, 8, 9, 9, 9, 9};
        for (int i = 0; i < 26; i++) {
            // Adding 65 turns 0..25 into the char codes of 'A'..'Z'.
            letterToDigitMap.put(Character.valueOf((char) (i + 65)), Integer.valueOf(keypadDigits[i]));
        }
    }

    /**
     * Leaves the view disabled whatever its prior state, then re-enables it one second later
     * through a Handler bound to the calling thread's Looper, so it must be called on a Looper
     * thread such as the main thread. The delayed enable runs even if other code disabled the view
     * in the meantime.
     */
    public static void disableViewBriefly(final View view) {
        view.setEnabled(true);
        view.setEnabled(false);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                view.setEnabled(true);
            }
        }, 1000L);
    }

    /**
     * Opens the dialer with the number filled in via ACTION_DIAL, which places no call;
     * Uri.fromParts encodes the number. Failures such as no activity able to handle the intent are
     * printed and swallowed.
     */
    public static void dialNumber(Context context, String number) {
        try {
            context.startActivity(new Intent("android.intent.action.DIAL", Uri.fromParts("tel", number, null)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Compares year and day-of-year with the current local time, first for today, then for
     * tomorrow after moving the current calendar forward one day. Calendar.add carries over year
     * ends, so the first day of the next year still reads Tomorrow on the last day of a year. Any
     * other day, past ones included, goes through DateUtils with a fixed flags value.
     */
    public static String formatDayLabel(Context context, long dateInMillis) {
        Calendar calendar = Calendar.getInstance();
        Calendar dateCalendar = Calendar.getInstance();
        dateCalendar.setTimeInMillis(dateInMillis);
        if (dateCalendar.get(Calendar.YEAR) == calendar.get(Calendar.YEAR) && dateCalendar.get(Calendar.DAY_OF_YEAR) == calendar.get(Calendar.DAY_OF_YEAR)) {
            return "Today";
        }
        calendar.add(Calendar.DAY_OF_YEAR, 1);
        return dateCalendar.get(Calendar.YEAR) == calendar.get(Calendar.YEAR) && dateCalendar.get(Calendar.DAY_OF_YEAR) == calendar.get(Calendar.DAY_OF_YEAR) ? "Tomorrow" : DateUtils.formatDateTime(context, dateInMillis, 98458);
    }

    /**
     * Name must be non-null. With no space, returns the uppercased first character, or empty for
     * empty input. Otherwise takes the first letters of at most the first two space-separated
     * pieces, skipping empty pieces: 'ab  cd ef' splits into ab, empty, cd, ef, and only ab and
     * the empty piece are read, giving 'A'.
     */
    public static String getInitials(String name) {
        if (!name.contains(" ")) {
            return name.isEmpty() ? "" : String.valueOf(name.charAt(0)).toUpperCase();
        }
        String[] split = name.split(" ");
        // Caps the piece count at 2; the guard below catches input made only of spaces, which
        // split turns into an empty array.
        int length = split.length > 0 ? split.length <= 2 ? split.length : 2 : split.length;
        if (split.length <= 0) {
            return "";
        }
        String initials = "";
        for (int i = 0; i < length; i++) {
            if (split[i].length() > 0) {
                initials = initials + split[i].charAt(0);
            }
        }
        return initials.toUpperCase();
    }

    /**
     * True for null, whitespace-only text, or text that trims to the exact lowercase word null;
     * 'NULL' counts as present.
     */
    public static boolean isBlankOrNull(String str) {
        return str == null || str.trim().equals("null") || str.trim().length() <= 0;
    }

    /**
     * Returns null when the lookup query throws, yields no cursor or finds no row. Otherwise
     * returns a ContactInfo built from the first matching row plus follow-up queries by its
     * contact id, in order: structured name, phones, organization, emails, website, note and
     * finally the starred flag.
     */
    public static z4.ContactInfo lookupContact(Context context, String number) {
        z4.ContactInfo contact = null;
        Cursor cursor;
        boolean hasRow;
        try {
            String[] projection = {ContactsContract.PhoneLookup._ID, "display_name", "photo_uri", "has_phone_number", "starred"};
            // Uri.encode keeps characters such as + or # in the number from being read as URI
            // syntax.
            cursor = context.getContentResolver().query(Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number)), projection, null, null, null);
            if (cursor == null) {
                return null;
            }
            hasRow = cursor.moveToFirst();
        } catch (Exception e) {
            e.printStackTrace();
            return contact;
        }
        if (hasRow) {
            // A failure while reading details keeps whatever was filled in so far
            try {
                // Created before any read, so fields set before a failure survive in the returned
                // object.
                contact = new z4.ContactInfo();
                String contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.PhoneLookup._ID));
                // A non-numeric id throws here and leaves the contact with no fields set.
                contact.setId(Long.parseLong(contactId));
                contact.setPhotoUri(cursor.getString(cursor.getColumnIndex("photo_uri")));
                String givenName = null;
                String[] nameArgs = {"vnd.android.cursor.item/name", String.valueOf(contact.getId())};
                // Rows come sorted by data2 and each one overwrites the name fields, so the last
                // row wins.
                Cursor nameCursor = context.getContentResolver().query(ContactsContract.Data.CONTENT_URI, null, "mimetype = ? AND contact_id = ?", nameArgs, "data2");
                while (nameCursor.moveToNext()) {
                    contact.setDisplayName(nameCursor.getString(nameCursor.getColumnIndex("data1")));
                    givenName = nameCursor.getString(nameCursor.getColumnIndex("data2"));
                    contact.setGivenName(givenName);
                    contact.setMiddleName(nameCursor.getString(nameCursor.getColumnIndex("data5")));
                    contact.setFamilyName(nameCursor.getString(nameCursor.getColumnIndex("data3")));
                }
                nameCursor.close();
                String displayName = cursor.getString(cursor.getColumnIndex("display_name"));
                // Given and display names fall back to the lookup row's display_name when the name
                // rows supplied none.
                if (TextUtils.isEmpty(givenName)) {
                    contact.setGivenName(displayName);
                }
                if (TextUtils.isEmpty(contact.getDisplayName())) {
                    contact.setDisplayName(displayName);
                }
                contact.setHasPhoneNumber(cursor.getInt(cursor.getColumnIndex("has_phone_number")));
                // Phone rows are only queried when the lookup row reports at least one number.
                if (contact.getHasPhoneNumber() > 0) {
                    Cursor phoneCursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, "contact_id = ?", new String[]{String.valueOf(contact.getId())}, null);
                    while (phoneCursor.moveToNext()) {
                        int type = phoneCursor.getInt(phoneCursor.getColumnIndex("data2"));
                        String label = phoneCursor.getString(phoneCursor.getColumnIndex("data3"));
                        String phoneNumber = phoneCursor.getString(phoneCursor.getColumnIndex("data1"));
                        String phoneId = phoneCursor.getString(phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone._ID));
                        // Only exactly empty numbers are skipped; each kept row becomes a phone
                        // whose type code is mapped below.
                        if (!"".equalsIgnoreCase(phoneNumber)) {
                            z4.ContactPhone phone;
                            // Codes follow the provider's phone types (1 home, 2 mobile, 3 work, 4
                            // work fax, 5 home fax, 6 pager, 7 other, 8 callback, 12 main).
                            // Unlisted codes such as 0 fall back to HOME, and the label column is
                            // kept in every case.
                            switch (type) {
                                case 1:
                                    phone = new z4.ContactPhone(Long.parseLong(phoneId), z4.PhoneType.HOME.getValue(), label, phoneNumber);
                                    break;
                                case 2:
                                    phone = new z4.ContactPhone(Long.parseLong(phoneId), z4.PhoneType.MOBILE.getValue(), label, phoneNumber);
                                    break;
                                case 3:
                                    phone = new z4.ContactPhone(Long.parseLong(phoneId), z4.PhoneType.WORK.getValue(), label, phoneNumber);
                                    break;
                                case 4:
                                    phone = new z4.ContactPhone(Long.parseLong(phoneId), z4.PhoneType.WORK_FAX.getValue(), label, phoneNumber);
                                    break;
                                case 5:
                                    phone = new z4.ContactPhone(Long.parseLong(phoneId), z4.PhoneType.HOME_FOX.getValue(), label, phoneNumber);
                                    break;
                                case 6:
                                    phone = new z4.ContactPhone(Long.parseLong(phoneId), z4.PhoneType.PAGER.getValue(), label, phoneNumber);
                                    break;
                                case 7:
                                    phone = new z4.ContactPhone(Long.parseLong(phoneId), z4.PhoneType.OTHER.getValue(), label, phoneNumber);
                                    break;
                                case 8:
                                    phone = new z4.ContactPhone(Long.parseLong(phoneId), z4.PhoneType.CALLBACK.getValue(), label, phoneNumber);
                                    break;
                                case 12:
                                    phone = new z4.ContactPhone(Long.parseLong(phoneId), z4.PhoneType.MAIN.getValue(), label, phoneNumber);
                                    break;
                                default:
                                    phone = new z4.ContactPhone(Long.parseLong(phoneId), z4.PhoneType.HOME.getValue(), label, phoneNumber);
                                    break;
                            }
                            contact.addPhone(phone);
                        }
                    }
                    phoneCursor.moveToFirst();
                    phoneCursor.close();
                }
                String[] organizationArgs = {"vnd.android.cursor.item/organization", String.valueOf(contact.getId())};
                // Ordered by data1, so with several rows the company and department come from the
                // last row in that order.
                Cursor organizationCursor = context.getContentResolver().query(ContactsContract.Data.CONTENT_URI, null, "mimetype = ? AND contact_id = ?", organizationArgs, "data1");
                while (organizationCursor.moveToNext()) {
                    contact.setCompany(organizationCursor.getString(organizationCursor.getColumnIndex("data1")));
                    contact.setDepartment(organizationCursor.getString(organizationCursor.getColumnIndex("data5")));
                }
                organizationCursor.close();
                // Queried with the raw id string, the same value as getId. Unlike the other
                // follow-up cursors, this one is null-checked and is closed even when empty.
                Cursor emailCursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, null, "contact_id = ?", new String[]{contactId}, null);
                if (emailCursor != null && emailCursor.getCount() > 0) {
                    while (emailCursor.moveToNext()) {
                        int type = emailCursor.getInt(emailCursor.getColumnIndex("data2"));
                        String label = emailCursor.getString(emailCursor.getColumnIndex("data3"));
                        String address = emailCursor.getString(emailCursor.getColumnIndex("data1"));
                        String emailId = emailCursor.getString(emailCursor.getColumnIndex(ContactsContract.CommonDataKinds.Email._ID));
                        z4.ContactEmail email;
                        // Provider email types 1 home, 2 work, 3 other and 4 mobile map directly;
                        // anything else becomes HOME.
                        switch (type) {
                            case 1:
                                email = new z4.ContactEmail(Long.parseLong(emailId), z4.EmailType.HOME.getValue(), label, address);
                                break;
                            case 2:
                                email = new z4.ContactEmail(Long.parseLong(emailId), z4.EmailType.WORK.getValue(), label, address);
                                break;
                            case 3:
                                email = new z4.ContactEmail(Long.parseLong(emailId), z4.EmailType.OTHER.getValue(), label, address);
                                break;
                            case 4:
                                email = new z4.ContactEmail(Long.parseLong(emailId), z4.EmailType.MOBILE.getValue(), label, address);
                                break;
                            default:
                                email = new z4.ContactEmail(Long.parseLong(emailId), z4.EmailType.HOME.getValue(), label, address);
                                break;
                        }
                        contact.addEmail(email);
                    }
                    emailCursor.moveToFirst();
                    emailCursor.close();
                } else if (emailCursor != null) {
                    emailCursor.close();
                }
                String[] websiteArgs = {"vnd.android.cursor.item/website", String.valueOf(contact.getId())};
                // As with organization, the last row in data1 order supplies the single website;
                // the note query below works the same way.
                Cursor websiteCursor = context.getContentResolver().query(ContactsContract.Data.CONTENT_URI, null, "mimetype = ? AND contact_id = ?", websiteArgs, "data1");
                while (websiteCursor.moveToNext()) {
                    contact.setWebsite(websiteCursor.getString(websiteCursor.getColumnIndex("data1")));
                }
                websiteCursor.close();
                String[] noteArgs = {"vnd.android.cursor.item/note", String.valueOf(contact.getId())};
                Cursor noteCursor = context.getContentResolver().query(ContactsContract.Data.CONTENT_URI, null, "mimetype = ? AND contact_id = ?", noteArgs, "data1");
                while (noteCursor.moveToNext()) {
                    contact.setNote(noteCursor.getString(noteCursor.getColumnIndex("data1")));
                }
                noteCursor.close();
                // Read last, so any earlier failure leaves starred unset.
                contact.setStarred(cursor.getInt(cursor.getColumnIndex("starred")));
            } catch (Exception ignored) {
            }
        }
        // Runs whether or not a row was found and whether or not the detail reads failed, so the
        // lookup cursor is closed on every path that obtained it.
        try {
            if (!cursor.isClosed()) {
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return contact;
    }

    /**
     * Keeps spaces (Unicode space separators, not tabs) and maps letters case-insensitively to
     * keypad digits. Everything else, digits included, is dropped: 'Ab 1c' gives '22 2'.
     */
    public static String toKeypadDigits(String digits) {
        StringBuffer stringBuffer = new StringBuffer();
        for (char c : digits.toCharArray()) {
            if (Character.isSpaceChar(c)) {
                stringBuffer.append(" ");
            } else if (letterToDigitMap.get(Character.valueOf(Character.toUpperCase(c))) != null) {
                stringBuffer.append((Integer) letterToDigitMap.get(Character.valueOf(Character.toUpperCase(c))));
            } else {
                stringBuffer.append("");
            }
        }
        return stringBuffer.toString();
    }
}
