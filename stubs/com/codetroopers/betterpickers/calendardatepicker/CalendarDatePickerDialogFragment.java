/*
 * Small replacement for betterpickers' CalendarDatePickerDialogFragment, whose served class extends
 * the support library's DialogFragment and can't be shown from androidx. Own code written from the
 * callers: an androidx DialogFragment holding an android.widget.DatePicker that opens on the date
 * given to newInstance; OK hands the chosen date (month 0-based, as Calendar) to the listener.
 */
package com.codetroopers.betterpickers.calendardatepicker;

import android.app.Dialog;
import android.os.Bundle;
import android.widget.DatePicker;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

public class CalendarDatePickerDialogFragment extends DialogFragment {

    public interface OnDateSetListener {
        void onDateSet(CalendarDatePickerDialogFragment dialog, int year, int monthOfYear, int dayOfMonth);
    }

    private static final String KEY_YEAR = "year";
    private static final String KEY_MONTH = "month";
    private static final String KEY_DAY = "day";

    private OnDateSetListener mListener;

    public static CalendarDatePickerDialogFragment newInstance(OnDateSetListener listener, int year,
                                                               int monthOfYear, int dayOfMonth) {
        CalendarDatePickerDialogFragment fragment = new CalendarDatePickerDialogFragment();
        fragment.mListener = listener;
        Bundle args = new Bundle();
        args.putInt(KEY_YEAR, year);
        args.putInt(KEY_MONTH, monthOfYear);
        args.putInt(KEY_DAY, dayOfMonth);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = requireArguments();
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext(), getTheme());
        final DatePicker picker = new DatePicker(builder.getContext());
        picker.init(args.getInt(KEY_YEAR), args.getInt(KEY_MONTH), args.getInt(KEY_DAY), null);
        builder.setView(picker);
        builder.setPositiveButton(android.R.string.ok, (dialog, which) -> {
            picker.clearFocus();
            // After a re-creation the listener set in newInstance is gone; the host activity is it.
            OnDateSetListener listener = mListener;
            if (listener == null && getActivity() instanceof OnDateSetListener) {
                listener = (OnDateSetListener) getActivity();
            }
            if (listener != null) {
                listener.onDateSet(this, picker.getYear(), picker.getMonth(), picker.getDayOfMonth());
            }
        });
        builder.setNegativeButton(android.R.string.cancel, null);
        return builder.create();
    }
}
