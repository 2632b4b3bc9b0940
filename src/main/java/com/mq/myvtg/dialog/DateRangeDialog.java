/*
 * Shows a dialog where the user picks a date range, either with one of four quick choices (today,
 * this week, this month, last month) or by typing or picking each end date, and hands the range to
 * an OnSearchListener. Quick choices and manual edits both go through setFromDate and setToDate,
 * which store the dates and restyle each field's label, underline and short calendar text. A
 * manual change calls endQuickPeriod, so the period label reaches onSearch only while the quick
 * choice still stands. The OK button reports the range only when both fields hold text and both
 * stored dates are set.
 */
package com.mq.myvtg.dialog;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mq.myvtg.util.AppUtils;
import com.mq.myvtg.util.DateUtils;
import com.mylumitel.selfcare.app.R;

import java.util.Calendar;
import java.util.Date;

public class DateRangeDialog extends Dialog {

    /**
     * onSearch gets the label text of the active quick choice, or null once a date was changed by
     * hand; onCancel follows the close button and the back key.
     */
    public interface OnSearchListener {
        void onSearch(Date fromDate, Date toDate, String period);
        void onCancel();
    }

    private OnSearchListener listener;
    /**
     * The highlighted quick choice, kept so endQuickPeriod can restore its normal icon and colour
     * when another choice or a manual edit replaces it.
     */
    private ImageView selectedButton = null;
    private TextView selectedLabel = null;

    private EditText edFromDate;
    private TextView labelFromDate;
    private EditText edToDate;
    private TextView labelToDate;
    private View line1;
    private View line2;
    private TextView txtCalendarFromDate;
    private TextView txtCalendarToDate;

    private ImageView btnToday;
    private ImageView btnThisWeek;
    private ImageView btnThisMonth;
    private ImageView btnLastMonth;

    private TextView labelToday;
    private TextView labelThisWeek;
    private TextView labelThisMonth;
    private TextView labelLastMonth;

    /**
     * The range handed to onSearch; a typed date that fails to parse sets its side to null, which
     * makes OK show a message instead of searching.
     */
    private Date fromDate;
    private Date toDate;

    /**
     * Written only by the date picker, with a zero-based month; a year of 0 means this field was
     * never picked there, so showDatePicker opens at today.
     */
    private int fromYear;
    private int fromMonth;
    private int fromDay;
    private int toYear;
    private int toMonth;
    private int toDay;

    private String selectedPeriod;

    private RelativeLayout rlMonth;
    private boolean showMonth;

    /**
     * Field initializers, including the three listener fields, run before this body, so setUpViews
     * can attach them.
     */
    public DateRangeDialog(Context context, boolean showMonth, OnSearchListener listener) {
        super(context);

        this.showMonth = showMonth;

        setUpViews(listener);
    }

    private void setUpViews(OnSearchListener listener) {

        // The no-title feature has to be requested before setContentView adds content.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dlg_tracuoc_search);
        setCancelable(false);
        this.listener = listener;

        findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DateRangeDialog.this.dismiss();
                if (DateRangeDialog.this.listener != null) {
                    DateRangeDialog.this.listener.onCancel();
                }
            }
        });

        Resources res = getContext().getResources();

        Calendar c = Calendar.getInstance();
        // Calendar months are zero-based, so one is added for display: March reads 2 and is shown
        // as 3.
        int month = c.get(Calendar.MONTH) + 1;
        int year = c.get(Calendar.YEAR);

        // Placeholder text only; the quick choice clicked below runs setFromDate, which overwrites
        // it and the calendar text with the real start date.
        String initialDate = res.getString(R.string.date_format_01_mm_yyyy, month, year);

        edFromDate = (EditText) findViewById(R.id.ed_from_date);
        edFromDate.setText(initialDate);
        edFromDate.setOnFocusChangeListener(focusListener);
        edFromDate.setOnClickListener(openPickerListener);

        edToDate = (EditText) findViewById(R.id.ed_to_date);
        edToDate.setText("");
        edToDate.setOnFocusChangeListener(focusListener);
        edToDate.setOnClickListener(openPickerListener);

        labelFromDate = (TextView) findViewById(R.id.label_from_date);
        line1 = findViewById(R.id.line1);
        line2 = findViewById(R.id.line2);

        labelToDate = (TextView) findViewById(R.id.label_to_date);
        txtCalendarFromDate = (TextView) findViewById(R.id.txt_ic_calendar_from_date);
        txtCalendarFromDate.setText(res.getString(R.string.date_format_01_mm, month));
        txtCalendarFromDate.setOnClickListener(openPickerListener);
        txtCalendarToDate = (TextView) findViewById(R.id.txt_ic_calendar_to_date);
        txtCalendarToDate.setOnClickListener(openPickerListener);

        btnToday = (ImageView) findViewById(R.id.btn_select_today);
        btnThisWeek = (ImageView) findViewById(R.id.btn_select_this_week);
        btnThisMonth = (ImageView) findViewById(R.id.btn_select_this_month);
        btnLastMonth = (ImageView) findViewById(R.id.btn_select_last_month);

        btnToday.setOnClickListener(quickSelectListener);
        btnThisWeek.setOnClickListener(quickSelectListener);
        btnThisMonth.setOnClickListener(quickSelectListener);
        btnLastMonth.setOnClickListener(quickSelectListener);

        labelToday = (TextView) findViewById(R.id.label_today);
        labelThisWeek = (TextView) findViewById(R.id.label_this_week);
        labelThisMonth = (TextView) findViewById(R.id.label_this_month);
        labelLastMonth = (TextView) findViewById(R.id.label_last_month);

        labelToday.setOnClickListener(quickSelectListener);
        labelThisWeek.setOnClickListener(quickSelectListener);
        labelThisMonth.setOnClickListener(quickSelectListener);
        labelLastMonth.setOnClickListener(quickSelectListener);

        rlMonth = (RelativeLayout)findViewById(R.id.rl_month);
        if(showMonth) {
            rlMonth.setVisibility(View.VISIBLE);
            // performClick runs quickSelectListener right away, so the dialog opens with this
            // month (or, when the month row is hidden, this week) already chosen and both dates
            // set.
            labelThisMonth.performClick();
        } else {
            rlMonth.setVisibility(View.GONE);
            labelThisWeek.performClick();
        }



        findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                String fromDateText = edFromDate.getText().toString();
                String toDateText = edToDate.getText().toString();

                // Empty text, or a date refused on entry, asks for both dates.
                if (fromDateText.length() == 0 || toDateText.length() == 0 || fromDate == null || toDate == null) {
                    String msg = getContext().getString(R.string.msg_tracuoc_search_01);

                    AppUtils.showMessage(getContext(), msg);
                }
                else {
                    // Both dates are known to be non-null here; the dialog closes only after the
                    // listener has run.
                    DateRangeDialog.this.listener.onSearch(fromDate, toDate, selectedPeriod);

                    DateRangeDialog.this.dismiss();
                }
            }
        });

        Window window = this.getWindow();
        if(window !=null) {
            int paddingPx = getContext().getResources().getDimensionPixelSize(R.dimen.dimen16dp);
            window.setBackgroundDrawableResource(R.drawable.transparent);
            WindowManager wm = window.getWindowManager();
            WindowManager.LayoutParams params = window.getAttributes();
            DisplayMetrics displayMetrics = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(displayMetrics);
            // The dialog spans the screen less 16dp on each side: a 1080px-wide screen at 3x
            // density, where 16dp is 48px, gives 1080 − 96 = 984px.
            params.width = displayMetrics.widthPixels - (2 * paddingPx);
        }
    }

    /**
     * Stores the start date and restyles its field: active colours and text for a date, plain
     * colours and an empty calendar text for null, with the typed text left as it is.
     */
    private void setFromDate(Date date) {
        fromDate = date;

        int activeColor = ContextCompat.getColor(getContext(), R.color.text_default_active_color);
        int textColor = ContextCompat.getColor(getContext(), R.color.home_text_color_01);
        int lineColor = ContextCompat.getColor(getContext(), R.color.dlg_line_color_01);

        if (date == null) {
            labelFromDate.setTextColor(textColor);
            line1.setBackgroundColor(lineColor);
            txtCalendarFromDate.setText("");
        } else {
            String dateStr = DateUtils.formatDate(date, "dd/MM/yyyy");

            labelFromDate.setTextColor(activeColor);
            line1.setBackgroundColor(activeColor);
            // The first five characters of the dd/MM/yyyy text are the day and month, "dd/MM",
            // shown beside the calendar icon.
            txtCalendarFromDate.setText(dateStr.substring(0, 5));
            edFromDate.setText(dateStr);
        }

        // With no end date yet, the end takes the start date, so the comparison below never meets
        // a null toDate when a start date exists.
        if (toDate == null) {
            toDate = date;
        }

        // keep the end date from falling before the start date
        if (fromDate != null && toDate.getTime() < fromDate.getTime()) {
            // Moves the end up to the start and restyles the end field, so an end date of the 3rd
            // followed by a start date of the 10th leaves both on the 10th.
            setToDate(fromDate);
        }
    }

    /**
     * Same styling as setFromDate for the end field, but with no check against the start date;
     * callers that set both dates call setFromDate first.
     */
    private void setToDate(Date date) {
        toDate = date;

        int activeColor = ContextCompat.getColor(getContext(), R.color.text_default_active_color);
        int textColor = ContextCompat.getColor(getContext(), R.color.home_text_color_01);
        int lineColor = ContextCompat.getColor(getContext(), R.color.dlg_line_color_01);

        if (date == null) {
            labelToDate.setTextColor(textColor);
            line2.setBackgroundColor(lineColor);
            txtCalendarToDate.setText("");
        } else {
            String dateStr = DateUtils.formatDate(date, "dd/MM/yyyy");

            labelToDate.setTextColor(activeColor);
            line2.setBackgroundColor(activeColor);
            txtCalendarToDate.setText(dateStr.substring(0, 5));
            edToDate.setText(dateStr);
        }

    }

    /**
     * The start side is reached through its text field or its calendar text; every other id,
     * including the end field's, counts as the end side.
     */
    private boolean isFromDateField(int resId) {
        return resId == R.id.ed_from_date || resId == R.id.txt_ic_calendar_from_date;
    }

    /**
     * Opens the system date picker for one field, starting at that field's last picked date or at
     * today, and writes the chosen date back through setFromDate or setToDate.
     */
    private void showDatePicker(final int viewId) {

        int year = 0;
        int month = 0;
        int day = 0;

        String title;

        if (isFromDateField(viewId)) {
            year = fromYear;
            month = fromMonth;
            day = fromDay;

            title = getContext().getString(R.string.label_from_date);
        }
        else {
            year = toYear;
            month = toMonth;
            day = toDay;

            title = getContext().getString(R.string.label_to_date);
        }

        // nothing picked yet for this field: start the picker at today
        if (year == 0) {
            final Calendar c = Calendar.getInstance();
            year = c.get(Calendar.YEAR);
            month = c.get(Calendar.MONTH);
            day = c.get(Calendar.DAY_OF_MONTH);

        }

        DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int day) {

                // The picker gives a zero-based month, so one is added before the date text is
                // built.
                String dateStr = DateUtils.buildDateString(year, month + 1, day);

                // Only year, month and day are set, so the stored Date keeps the current time of
                // day.
                Calendar c = Calendar.getInstance();
                c.set(Calendar.YEAR, year);
                c.set(Calendar.MONTH, month);
                c.set(Calendar.DAY_OF_MONTH, day);

                if (isFromDateField(viewId)) {
                    edFromDate.setText(dateStr);

                    DateRangeDialog.this.fromYear = year;
                    DateRangeDialog.this.fromMonth = month;
                    DateRangeDialog.this.fromDay = day;

                    setFromDate(c.getTime());
                }
                else {
                    edToDate.setText(dateStr);

                    DateRangeDialog.this.toYear = year;
                    DateRangeDialog.this.toMonth = month;
                    DateRangeDialog.this.toDay = day;

                    setToDate(c.getTime());
                }

                // Any date chosen in the picker counts as a manual change, even when it equals the
                // date already shown.
                endQuickPeriod();
            }
        };

        DatePickerDialog dateDlg = new DatePickerDialog(getContext(), dateSetListener, year, month, day);
        // Days after today cannot be picked, and for the end field neither can days before the
        // start date.
        dateDlg.getDatePicker().setMaxDate(new Date().getTime());

        if (!isFromDateField(viewId) && fromDate != null){
            dateDlg.getDatePicker().setMinDate(fromDate.getTime());
        }

        dateDlg.show();
    }

    /**
     * Ends the quick period and clears its highlight: a date picked or typed by hand does this,
     * and so does a new quick choice before it marks itself.
     */
    private void endQuickPeriod() {
        selectedPeriod = null;

        //
        // reset selected
        //
        if (selectedButton != null) {
            selectedButton.setImageResource(R.drawable.ic_select_n);
        }

        if (selectedLabel != null) {
            selectedLabel.setTextColor(ContextCompat.getColor(getContext(), R.color.dlg_text_color_01));
        }
    }

    /**
     * Checks a typed date when its field loses focus: an unreadable entry shows a format message
     * and clears that side's stored date, while a readable one is stored and ends the quick period
     * only if its text differs from the stored date's.
     */
    private View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            if (hasFocus) {
                return;
            }

            EditText editText = (EditText)view;

            String input = editText.getText().toString();

            Date date = DateUtils.parseDate(input, "dd/MM/yyyy");
            // Read before the new value is stored, so the comparison below checks against the date
            // the field held before this edit.
            Date current = (editText == edFromDate) ? fromDate : toDate;
            if (date == null) {
                String msg = getContext().getString(R.string.msg_date_format_invalid);

                AppUtils.showMessage(getContext(), msg);
            } else {
                // For a date parsed at 00:00:00.000, adding 86,400,000 − 1 ms gives 23:59:59.999
                // of that same day.
                if (editText == edToDate) {
                    // A typed end date covers its whole day.
                    date = new Date(date.getTime() + 86400000L - 1);
                }
                // Leaving a field without changing its date keeps the quick period.
                if (current == null || !input.equals(DateUtils.formatDate(current, "dd/MM/yyyy"))) {
                    endQuickPeriod();
                }
            }

            if (editText == edFromDate) {
                setFromDate(date);
            }
            else if (editText == edToDate) {
                setToDate(date);
            }
        }
    };

    /**
     * Applies one of the four quick choices: it clears the old highlight, sets both dates, keeps
     * the label text as the period and then highlights the new choice; icon and label share each
     * case.
     */
    private View.OnClickListener quickSelectListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            // Runs first because it sets selectedPeriod to null; the case below then sets the new
            // period.
            endQuickPeriod();

            switch (view.getId()) {
                case R.id.btn_select_today:
                case R.id.label_today:
                    selectedButton = btnToday;
                    selectedLabel = labelToday;

                    // The start is set before the end, so if setFromDate moves the end to keep it
                    // from falling before the start, setToDate then sets the end the choice needs.
                    setFromDate(new Date());
                    setToDate(new Date());

                    selectedPeriod = labelToday.getText().toString();
                    break;

                case R.id.btn_select_this_week:
                case R.id.label_this_week:
                    selectedButton = btnThisWeek;
                    selectedLabel = labelThisWeek;

                    setFromDate(DateUtils.getStartOfWeek());
                    setToDate(new Date());

                    selectedPeriod = labelThisWeek.getText().toString();
                    break;

                case R.id.btn_select_this_month:
                case R.id.label_this_month:
                    selectedButton = btnThisMonth;
                    selectedLabel = labelThisMonth;

                    setFromDate(DateUtils.getStartOfMonth());
                    setToDate(new Date());

                    selectedPeriod = labelThisMonth.getText().toString();
                    break;

                case R.id.btn_select_last_month:
                case R.id.label_last_month:
                    selectedButton = btnLastMonth;
                    selectedLabel = labelLastMonth;

                    setFromDate(DateUtils.getStartOfLastMonth());
                    setToDate(DateUtils.getEndOfLastMonth());

                    selectedPeriod = labelLastMonth.getText().toString();
                    break;
            }

            // Each view with this listener has one of the eight ids above, so a case has always
            // set selectedButton and selectedLabel by this point.
            selectedButton.setImageResource(R.drawable.ic_select_s);
            selectedLabel.setTextColor(ContextCompat.getColor(getContext(), R.color.text_default_active_color));
        }
    };

    private View.OnClickListener openPickerListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            showDatePicker(view.getId());
        }
    };

    /**
     * Because setCancelable(false) stops the base back handling from closing the dialog, it is
     * dismissed here and the listener told of the cancel.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();

        this.dismiss();

        if (listener != null) {
            listener.onCancel();
        }
    }

}
