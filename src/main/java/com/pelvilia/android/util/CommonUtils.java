package com.pelvilia.android.util;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Patterns;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;

import com.pelvilia.android.api.ApiClient;
import com.pelvilia.android.auth.LogInActivity;
import com.pelvilia.android.logging.AppLogger;
import com.theartofdev.edmodo.cropper.CropImage;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * Static helpers shared by the screens: text checks, dates, session end, and common intents.
 * Dates travel to and from the server as "dd/MM/yyyy HH:mm" (API_FORMAT; server timestamps in ISO
 * form are read too) and are shown as "dd MMM yyyy" (DISPLAY_FORMAT), as the date pickers write
 * them. Formats use the device's default locale and time zone, like the screens' own formatters.
 */
public class CommonUtils {

    private static final String TAG = "CommonUtils";
    private static final String API_FORMAT = "dd/MM/yyyy HH:mm";
    private static final String DISPLAY_FORMAT = "dd MMM yyyy";
    private static final String ISO_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";

    public static boolean isNullOrEmpty(String text) {
        return text == null || text.isEmpty();
    }

    public static boolean isValidEmail(String email) {
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    // ---------------------------------------------------------------- dates

    private static Date parse(String text, String pattern) {
        if (isNullOrEmpty(text)) return null;
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        if (pattern.endsWith("'Z'")) format.setTimeZone(TimeZone.getTimeZone("UTC"));
        format.setLenient(false);
        try {
            return format.parse(text.trim());
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * Parses the first of the given patterns that fits, or returns null.
     */
    private static Date parseAny(String text, String... patterns) {
        for (String pattern : patterns) {
            Date date = parse(text, pattern);
            if (date != null) return date;
        }
        return null;
    }

    private static String format(Date date, String pattern) {
        return date == null ? "" : new SimpleDateFormat(pattern).format(date);
    }

    /**
     * Server date (API or ISO form) to "dd MMM yyyy"; "" when it cannot be read.
     */
    public static String toDisplayDate(String serverDate) {
        return format(parseDateTime(serverDate), DISPLAY_FORMAT);
    }

    /**
     * Displayed date ("dd MMM yyyy") to the server form "dd/MM/yyyy HH:mm"; "" when it cannot be
     * read.
     */
    public static String toDateTimeFormat(String displayDate) {
        return format(parse(displayDate, DISPLAY_FORMAT), API_FORMAT);
    }

    public static String formatDate(Date date) {
        return format(date, DISPLAY_FORMAT);
    }

    public static String formatDate(String serverDate) {
        return toDisplayDate(serverDate);
    }

    /**
     * "dd/MM/yyyy", the date parameter of the event list requests.
     */
    public static String formatDateSlash(Date date) {
        return format(date, "dd/MM/yyyy");
    }

    /**
     * Date and time of a chat message, e.g. "05 Mar 2024, 04:30 PM".
     */
    public static String formatDateTime(Date date) {
        return format(date, "dd MMM yyyy, hh:mm a");
    }

    /**
     * Server date/time (API or ISO form; a displayed date is read too) to a Date, or null.
     */
    public static Date parseDateTime(String serverDate) {
        return parseAny(serverDate, API_FORMAT, ISO_FORMAT, "yyyy-MM-dd'T'HH:mm:ss'Z'", "yyyy-MM-dd",
                DISPLAY_FORMAT);
    }

    /**
     * Displayed date ("dd MMM yyyy", or a server form) to a Date, or null.
     */
    public static Date parseDate(String date) {
        return parseDateTime(date);
    }

    /**
     * Any date form the app holds, shown as "dd MMM yyyy"; text that is no date comes back as is.
     */
    public static String normalizeDate(String date) {
        Date parsed = parseDate(date);
        return parsed == null ? date : formatDate(parsed);
    }

    /**
     * Today at 00:00.
     */
    public static Date getCurrentDate() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    private static Date add(Date date, int field, int amount) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(field, amount);
        return calendar.getTime();
    }

    public static Date addDays(Date date, int days) {
        return add(date, Calendar.DAY_OF_MONTH, days);
    }

    public static Date addMonths(Date date, int months) {
        return add(date, Calendar.MONTH, months);
    }

    public static Date addYears(Date date, int years) {
        return add(date, Calendar.YEAR, years);
    }

    /**
     * True when date lies between one year before and one year after today.
     */
    public static boolean isWithinOneYear(Date date) {
        Date today = getCurrentDate();
        return !date.before(addYears(today, -1)) && !date.after(addYears(addDays(today, 1), 1));
    }

    /**
     * "yyyy" of a displayed date.
     */
    public static String getYear(String displayDate) {
        return format(parse(displayDate, DISPLAY_FORMAT), "yyyy");
    }

    /**
     * "MMMM yyyy" of a displayed date, e.g. "March 2024".
     */
    public static String getMonthYear(String displayDate) {
        return format(parse(displayDate, DISPLAY_FORMAT), "MMMM yyyy");
    }

    /**
     * The seven days from a displayed date, e.g. "05 Mar - 11 Mar 2024".
     */
    public static String getWeekRange(String displayDate) {
        Date start = parse(displayDate, DISPLAY_FORMAT);
        if (start == null) return "";
        return format(start, "dd MMM") + " - " + format(addDays(start, 6), DISPLAY_FORMAT);
    }

    /**
     * "dd" of a displayed date.
     */
    public static String getDayFromDate(String displayDate) {
        return format(parse(displayDate, DISPLAY_FORMAT), "dd");
    }

    /**
     * "MMM" of a displayed date.
     */
    public static String getMonth(String displayDate) {
        return format(parse(displayDate, DISPLAY_FORMAT), "MMM");
    }

    // ---------------------------------------------------------------- text

    public static String capitalizeFirst(String text) {
        if (isNullOrEmpty(text)) return text;
        return text.substring(0, 1).toUpperCase() + text.substring(1);
    }

    /**
     * "1 Like", "5 Likes"; "" for no likes.
     */
    public static String formatLikes(long count) {
        if (count <= 0) return "";
        return count + (count == 1 ? " Like" : " Likes");
    }

    // ---------------------------------------------------------------- session and intents

    /**
     * Ends the session: tells the server, clears the stored session and token, and opens the
     * sign-in screen as a new task.
     */
    public static void logout(Context context) {
        ApiClient.logOut(UserPrefs.getAuthToken(context));
        UserPrefs.clear(context);
        Intent intent = LogInActivity.newIntent(context, context.getClass().getSimpleName());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    private static void start(Context context, String tag, Intent intent) {
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            AppLogger.logException(tag, "" + e);
        }
    }

    /**
     * Opens url in the browser; a link without a scheme is opened as http.
     */
    public static void openUrl(Context context, String tag, String url) {
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            url = "http://" + url;
        }
        start(context, tag, new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    private static String inviteMessage(Context context) {
        String message = UserPrefs.getUserReferralInviteMessage(context);
        return isNullOrEmpty(message)
                ? "Join me on Pelvilia: https://play.google.com/store/apps/details?id=" + context.getPackageName()
                : message;
    }

    /**
     * Shares the invite message (from the referral info) through the share sheet.
     */
    public static void shareApp(Context context) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, inviteMessage(context));
        start(context, TAG, Intent.createChooser(intent, "Invite via"));
    }

    /**
     * Sends the invite message to a contact: by email to its addresses, or by SMS to phone when it
     * has no address.
     */
    public static void shareViaEmail(Context context, String[] emails, String phone) {
        Intent intent;
        if (emails.length == 0 && !isNullOrEmpty(phone)) {
            intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + phone));
            intent.putExtra("sms_body", inviteMessage(context));
        } else {
            intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
            intent.putExtra(Intent.EXTRA_EMAIL, emails);
            intent.putExtra(Intent.EXTRA_SUBJECT, "Join me on Pelvilia");
            intent.putExtra(Intent.EXTRA_TEXT, inviteMessage(context));
        }
        start(context, TAG, intent);
    }

    /**
     * Explains a permanently denied permission and offers the app's system settings page.
     */
    public static void showAppSettingsDialog(final Context context, String message) {
        new AlertDialog.Builder(context)
                .setTitle("Permissions Required")
                .setMessage(message)
                .setPositiveButton("Go to Settings", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        start(context, TAG, new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", context.getPackageName(), null)));
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * Opens the cropper for uri; the result comes back to activity's onActivityResult with
     * CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE (203).
     */
    public static void startImageCrop(Activity activity, Uri uri) {
        CropImage.activity(uri).start(activity);
    }

    public static void hideActionBarShadow(ActionBar actionBar) {
        actionBar.setElevation(0f);
    }

    /**
     * Email addresses of the device's accounts, for sign-in suggestions.
     */
    public static String[] getEmailAccounts(Context context) {
        List<String> emails = new ArrayList<>();
        for (Account account : AccountManager.get(context).getAccounts()) {
            if (isValidEmail(account.name) && !emails.contains(account.name)) {
                emails.add(account.name);
            }
        }
        return emails.toArray(new String[0]);
    }
}
