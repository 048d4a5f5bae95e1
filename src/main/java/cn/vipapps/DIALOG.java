/*
 * Each dialog shows at once over ACTIVITY.context or the given activity. Only the progress dialog
 * is kept, in a static field, so that loading and done can pair up across calls. answer builds the
 * shared button listener that maps OK to isError false and 取消 to isError true, and it tolerates a
 * null callback. The pickers pass their choice as the result: an index as text, an int index, or a
 * formatted date.
 */
package cn.vipapps;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Toast;

import cn.vipapps.android.ACTIVITY;

import java.util.Calendar;

/**
 * Dialogs over the current activity. Callbacks get isError false for the OK choice and true for
 * cancel.
 */
public class DIALOG {
    /**
     * Holds at most one loading dialog at a time.
     */
    static ProgressDialog progress;

    public static void alert(String message) {
        alert(message, null);
    }

    public static void alert(String message, final CALLBACK callback) {
        // Not cancelable, so the dialog closes only through its 确定 button.
        new AlertDialog.Builder(ACTIVITY.context).setMessage(message).setCancelable(false)
                .setPositiveButton("确定", answer(callback, false)).show();
    }

    public static void confirm(String message, final CALLBACK callback) {
        // Cancelable, so back or an outside touch closes it without running the callback.
        new AlertDialog.Builder(ACTIVITY.context).setMessage(message)
                .setPositiveButton("确定", answer(callback, false))
                .setNegativeButton("取消", answer(callback, true)).show();
    }

    static DialogInterface.OnClickListener answer(final CALLBACK callback, final boolean isError) {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Null is allowed because alert(message) passes none.
                if (callback != null) {
                    callback.run(isError, null);
                }
            }
        };
    }

    public static void toast(String message) {
        Toast.makeText(ACTIVITY.context, message, Toast.LENGTH_SHORT).show();
    }

    public static void loading() {
        loading(ACTIVITY.context);
    }

    public static void loading(Context context) {
        // Two loads in a row show one dialog, and a single done closes it; calls are not counted.
        if (progress == null || !progress.isShowing()) {
            progress = ProgressDialog.show(context, null, "加载中...");
        }
    }

    public static void done() {
        if (progress != null && progress.isShowing()) {
            progress.dismiss();
        }
        // Cleared even when nothing was showing, so the next loading builds a fresh dialog.
        progress = null;
    }

    public static void input(String title, final CALLBACK<String> callback) {
        final EditText editText = new EditText(ACTIVITY.context);
        new AlertDialog.Builder(ACTIVITY.context).setTitle(title).setView(editText)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only OK hands back the typed text; 取消 gives isError true with null.
                        callback.run(false, editText.getText().toString());
                    }
                })
                .setNegativeButton("取消", answer(callback, true)).show();
    }

    /**
     * A list of the titles to pick one from; the callback gets the picked index as text.
     */
    public static void pickerView(Activity activity, int columns, final String[] titles, final CALLBACK callback) {
        new AlertDialog.Builder(activity).setItems(titles, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The index is sent as text, so the third title gives "2"; closing with back runs
                // nothing.
                callback.run(false, String.valueOf(which));
            }
        }).show();
    }

    /**
     * A date to pick; the callback gets it as yyyy-MM-dd.
     */
    public static void datePickerView(Activity activity, int mode, final CALLBACK callback) {
        // The picker opens on today's date.
        Calendar today = Calendar.getInstance();
        new DatePickerDialog(activity, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int day) {
                // DatePicker months start at 0, hence the +1: month 0 with day 5 gives "01" and
                // "05", and the year is padded to four digits.
                callback.run(false, String.format("%04d-%02d-%02d", year, month + 1, day));
            }
        }, today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH)).show();
    }

    /**
     * An action sheet of the titles and 取消; the callback gets the picked index.
     */
    public static void chooseWithTitles(Activity activity, final CALLBACK<Integer> callback, String... titles) {
        new AlertDialog.Builder(activity).setItems(titles, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The index arrives as an Integer; 取消 gives isError true with null.
                callback.run(false, which);
            }
        }).setNegativeButton("取消", answer(callback, true)).show();
    }
}
