/*
 * Helpers that act on the device through Android system services: reading a picked contact's phone
 * and email, opening the dialer, URLs, other apps or their store page, checking location and
 * runtime permissions, and reading the SIM line number. The saved user name and language are read
 * from and written to the main preference file through PrefHelper. getCurrentUserName falls back
 * to getPhoneNumber, which goes through checkPermission, so the first call on a device without the
 * permission starts a permission request and returns null.
 */
package com.mq.myvtg.util;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.PorterDuff;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.widget.ImageView;

import com.mq.myvtg.dialog.ConfirmDialog;
import com.mylumitel.selfcare.app.R;

public final class DeviceUtils {

    private static final String TAG = "t";

    /**
     * Reads _ID and DISPLAY_NAME from the first row of contactData, then queries that contact's
     * entity rows sorted by raw contact id and scans every row. A later email or phone row
     * overwrites an earlier one, so the last match wins. Returns null if the first query gives no
     * cursor, null id and name if it has no rows, and null phone and email if the entity query
     * gives no cursor.
     */
    public static ContactInfo getContactInfo(Uri contactData, Context context) {

        String id, name, phone = null, email = null;

        ContentResolver cr = context.getContentResolver();
        Cursor cur = cr.query(contactData, null, null, null, null);
        if (cur == null) {
            return null;
        }
        if (cur.moveToFirst()) {
            int idIdx = cur.getColumnIndex(ContactsContract.Contacts._ID);
            int nameIdx = cur.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);

            id = cur.getString(idIdx);
            name = cur.getString(nameIdx);

            int phoneFlagIdx = cur.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER);

            cur.getString(phoneFlagIdx);

            cur.close();
            // The first cursor is closed before this second query reuses the variable, so the
            // close at the end only closes the entity cursor.
            Uri.Builder builder = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, id).buildUpon();
            builder.appendPath(ContactsContract.Contacts.Entity.CONTENT_DIRECTORY);
            cur = cr.query(builder.build(),
                    new String[]{ContactsContract.Contacts.Entity.RAW_CONTACT_ID,
                            ContactsContract.Contacts.Entity.DATA1,
                            ContactsContract.Contacts.Entity.MIMETYPE},
                    null,
                    null,
                    ContactsContract.Contacts.Entity.RAW_CONTACT_ID + " ASC");
            if(cur == null) {
                return new ContactInfo(id, name, null, null);
            }
            int dataIdx = cur.getColumnIndex(ContactsContract.Contacts.Entity.DATA1);
            int mimetypeIdx = cur.getColumnIndex(ContactsContract.Contacts.Entity.MIMETYPE);
            String mimeType;
            if (cur.moveToFirst()) {
                do {
                    mimeType = cur.getString(mimetypeIdx);
                    if(mimeType.equalsIgnoreCase("vnd.android.cursor.item/email_v2")) {
                        email = cur.getString(dataIdx);
                    }
                    if(mimeType.equalsIgnoreCase("vnd.android.cursor.item/phone_v2")) {
                        phone = cur.getString(dataIdx);
                    }
                } while (cur.moveToNext());
            }
        } else {
            id = null;
            name = null;
        }

        cur.close();
        return new ContactInfo(id, name, phone, email);
    }

    public static String extractNumber(String original) {
        // Keeps the text before the first "&": " 123&abc" gives " 123". The split drops trailing
        // empty parts, so "123&" has one part and comes back whole, and input without "&" comes
        // back untrimmed.
        String[] parts = original.trim().split("&");
        if(parts != null && parts.length > 1) {
            return parts[0];
        }
        return original;
    }
    
    public static void dialNumber(Context context, String number) {
        // ACTION_DIAL opens the dialer with the number filled in and does not place the call;
        // Uri.encode escapes characters such as '#' that would otherwise be read as URI syntax.
        Intent dialerIntent = new Intent(Intent.ACTION_DIAL);
        dialerIntent.setData(Uri.parse("tel:" + Uri.encode(number)));
        // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK, or
        // startActivity throws.
        if (!(context instanceof Activity))
            dialerIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // With no app able to handle the dial intent, nothing happens.
        if (dialerIntent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(dialerIntent);
        }
    }

    public static void openUrl(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // With no installed app able to view this URL, startActivity throws
        // ActivityNotFoundException.
        intent.setData(Uri.parse(url));
        context.startActivity(intent);
    }

    public static void openApp(final Context context, final String packageName, String message){
        final PackageManager packageManager = context.getPackageManager();

        // getLaunchIntentForPackage returns null when the package is not installed or has no
        // launcher activity; isAppInstalled uses the same test.
        Intent intent = packageManager.getLaunchIntentForPackage(packageName);
        if (intent != null) {
            // app is installed
            context.startActivity(intent);
        } else {
            // A non-empty message is shown first, and only the positive button leads to the store
            // page; closing the dialog does nothing more.
            if(message != null && message.length() > 0) {
                new ConfirmDialog(context)
                        .setMessage(message)
                        .setNegativeButton(context.getString(R.string.label_btn_close), null)
                        .setPositiveButton(context.getString(R.string.label_ok), null)
                        .setListener(new ConfirmDialog.ConfirmDialogListener() {
                            @Override
                            public void onConfirm(ConfirmDialog dialog) {
                                dialog.dismiss();
                                DeviceUtils.openMarket(context, packageName);
                            }
                        })
                        .show();
            } else {
                DeviceUtils.openMarket(context, packageName);
            }
        }
    }

    public static void tintIcon(Resources resources, ImageView iv) {
        try {
            // The tint is applied only below Lollipop, and any exception, such as a null drawable,
            // is swallowed and leaves the icon unchanged.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                iv.getDrawable().setColorFilter(resources.getColor(R.color.icon_color_n), PorterDuff.Mode.SRC_IN);
            }
        } catch (Exception ex){
        }
    }

    public static boolean isLocationEnabled(Context context) {
        LocationManager lm = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
        // True when either the GPS or the network provider is on.
        return lm.isProviderEnabled(LocationManager.GPS_PROVIDER) ||
                lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    /**
     * Returns true only when the permission is already granted. Otherwise it starts an
     * asynchronous request whose answer comes back to the Activity with requestCode and returns
     * false at once, so context must be an Activity on that path or the cast throws.
     */
    public static boolean checkPermission(final Context context, final String permission,  final int requestCode) {
        if (ContextCompat.checkSelfPermission(context,
                permission)
                != PackageManager.PERMISSION_GRANTED) {
            // No explanation needed, we can request the permission.
            ActivityCompat.requestPermissions((Activity) context, ActivityCompat.shouldShowRequestPermissionRationale((Activity) context, permission)?new String[]{permission} : new String[]{permission},
                    requestCode);
            return false;
        } else {
            return true;
        }
    }

    @SuppressLint("MissingPermission")
    public static String getPhoneNumber(Context context){
        TelephonyManager telephonyManager =(TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        String phoneNumber = null;
        // Without the permission this returns null and starts a request with code 0, so the number
        // can only be read on a later call.
        if(!checkPermission(context,
                Manifest.permission.READ_SMS,
                0)) {
            return null;
        }
        try{
            // getLine1Number can also return null or an empty string when the SIM does not store
            // the number; any exception gives null.
            phoneNumber = telephonyManager.getLine1Number();
            Logger.debug("DevUser: getPhoneNum(): ", phoneNumber);
        }catch (Exception e){
            return null;
        }

        return phoneNumber;
    }

    public static void openMarket(final Context context, String packageName) {
        // Opens the store details page for packageName through the market: scheme.
        context.startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=" + packageName)));
    }

    public static String getCurrentLang(Context context) {
        // Returns "rn" when no language has been saved.
        return PrefHelper.getPref(context, "KEY_CURRENT_LANG", "rn");
    }

    public static boolean isAppInstalled(Context context, String packageName){
        final PackageManager packageManager = context.getPackageManager();
        Intent intent = packageManager.getLaunchIntentForPackage(packageName);
        return intent != null;
    }

    public static String getCurrentUserName(Context context){
        if(context == null){
            return "";
        }
        // The phone number, and possibly a permission request, is read only when no name is saved.
        // "+257 79-123" becomes "25779123", and null stays null.
        String phoneNumber = PrefHelper.getPref(context, "KEY_CURRENT_USER_NAME", null);
        if (phoneNumber == null)
            phoneNumber = DeviceUtils.getPhoneNumber(context);
        return phoneNumber != null ? phoneNumber.replace("+", "").replace(" ", "").replace("-", "") : phoneNumber;
    }

    public static void setCurrentUserName(Context context, String userName){
        // The name is stored as given; getCurrentUserName strips '+', spaces and '-' only when
        // reading it back.
        PrefHelper.putPref(context, "KEY_CURRENT_USER_NAME", userName);
    }
}
