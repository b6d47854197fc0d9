/*
 * Shows three WheelViews in a popup and keeps their ranges consistent with today. The year wheel
 * spans FIRST_YEAR to the current year, and the month and day wheels shrink to the months and days
 * that exist for the chosen year and month and have already come. A year change recounts months
 * and then days, and a month change recounts days. Each count change flows through
 * NumberAdapter.setCount to the wheel, which rebinds and clamps its selection. After every change,
 * highlight restyles the adapter's text views by matching their text against the selected item,
 * and both buttons dismiss the popup.
 */
package com.privenex.parent.DateView;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.privenex.parent.R;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

/**
 * Bottom popup for a birthday: year, month and day wheels from 1 January 1950 up to today.
 * Confirming passes the date to OnBirthListener as "2010", "03", "05" (month and day two digits).
 */
public class ChangeDatePopwindow extends PopupWindow implements View.OnClickListener {

    public interface OnBirthListener {
        void onClick(String year, String month, String day);
    }

    private static final int FIRST_YEAR = 1950;
    private static final int MAX_TEXT_SIZE = 20;
    private static final int MIN_TEXT_SIZE = 16;

    private final Context context;
    private final WheelView wvYear;
    private final WheelView wvMonth;
    private final WheelView wvDay;
    private final NumberAdapter yearAdapter;
    private final NumberAdapter monthAdapter;
    private final NumberAdapter dayAdapter;

    /**
     * Read once at construction, so the upper bounds do not move while this popup lives.
     */
    private final int todayYear;
    private final int todayMonth;
    private final int todayDay;

    private OnBirthListener birthListener;

    public ChangeDatePopwindow(Context context) {
        super(context);
        this.context = context;
        View view = LayoutInflater.from(context).inflate(R.layout.popwindow_change_date, null);
        wvYear = (WheelView) view.findViewById(R.id.wv_birth_year);
        wvMonth = (WheelView) view.findViewById(R.id.wv_birth_month);
        wvDay = (WheelView) view.findViewById(R.id.wv_birth_day);
        view.findViewById(R.id.tv_birth_sure).setOnClickListener(this);
        view.findViewById(R.id.tv_birth_cancel).setOnClickListener(this);

        setContentView(view);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        // ColorDrawable(0) is fully transparent, so only the inflated layout is drawn.
        setBackgroundDrawable(new ColorDrawable(0));

        Calendar today = Calendar.getInstance();
        todayYear = today.get(Calendar.YEAR);
        todayMonth = today.get(Calendar.MONTH) + 1;
        todayDay = today.get(Calendar.DAY_OF_MONTH);

        // The year wheel holds todayYear - FIRST_YEAR + 1 items and starts on the last. With
        // todayYear 2000 that is 51 items, 1950 to 2000, with index 50 selected.
        yearAdapter = new NumberAdapter(context, FIRST_YEAR, todayYear - FIRST_YEAR + 1, todayYear - FIRST_YEAR);
        // Month and day wheels start with only the months and days up to today, matching the year
        // preselected above. The listeners later widen them to 12 months and the full month length
        // for past years.
        monthAdapter = new NumberAdapter(context, 1, todayMonth, todayMonth - 1);
        dayAdapter = new NumberAdapter(context, 1, todayDay, todayDay - 1);
        setUpWheel(wvYear, yearAdapter);
        setUpWheel(wvMonth, monthAdapter);
        setUpWheel(wvDay, dayAdapter);
        // setCurrentItem fires the changing listeners, but they are added only below, so these
        // first selections cause no recount. highlightAll at the end covers the styling.
        wvYear.setCurrentItem(todayYear - FIRST_YEAR);
        wvMonth.setCurrentItem(todayMonth - 1);
        wvDay.setCurrentItem(todayDay - 1);

        wvYear.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                // Months are recounted before days because the day count reads the month wheel,
                // whose selection may just have been clamped to fewer months.
                updateMonths();
                updateDays();
                highlight(wvYear, yearAdapter);
            }
        });
        wvMonth.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                updateDays();
                highlight(wvMonth, monthAdapter);
            }
        });
        wvDay.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                highlight(wvDay, dayAdapter);
            }
        });
        OnWheelClickedListener tapToSelect = new OnWheelClickedListener() {
            @Override
            public void onItemClicked(WheelView wheel, int itemIndex) {
                // setCurrentItem notifies the changing listeners above, so a tapped item is
                // recounted and highlighted like a scrolled one.
                wheel.setCurrentItem(itemIndex);
            }
        };
        wvYear.addClickingListener(tapToSelect);
        wvMonth.addClickingListener(tapToSelect);
        wvDay.addClickingListener(tapToSelect);
        highlightAll();
    }

    private void setUpWheel(WheelView wheel, NumberAdapter adapter) {
        wheel.setVisibleItems(5);
        wheel.setViewAdapter(adapter);
    }

    /**
     * Selects the given date, e.g. ("2010", "12", "05"). Parts that are not numbers keep the
     * present choice; dates outside 1950 to today are brought into that range.
     */
    public void setDate(String year, String month, String day) {
        // The fallback is the year now shown, so a non-number leaves the wheel where it is. An
        // out-of-range value such as 1940 gives index -10, which setCurrentItem clamps to 0, that
        // is 1950.
        wvYear.setCurrentItem(parse(year, FIRST_YEAR + wvYear.getCurrentItem()) - FIRST_YEAR);
        // Months must be recounted for the new year before the month is set, or a month beyond the
        // old count would be clamped away.
        updateMonths();
        wvMonth.setCurrentItem(parse(month, 1 + wvMonth.getCurrentItem()) - 1);
        updateDays();
        wvDay.setCurrentItem(parse(day, 1 + wvDay.getCurrentItem()) - 1);
        highlightAll();
    }

    public void setBirthdayListener(OnBirthListener listener) {
        this.birthListener = listener;
    }

    @Override
    public void onClick(View v) {
        // Both buttons land here. Cancel skips the listener but still dismisses.
        if (v.getId() == R.id.tv_birth_sure && birthListener != null) {
            // Text comes from the adapters' "%02d" formatting, so month 3 is sent as "03" and year
            // 1950 as "1950".
            birthListener.onClick(String.valueOf(yearAdapter.getItemText(wvYear.getCurrentItem())),
                    String.valueOf(monthAdapter.getItemText(wvMonth.getCurrentItem())),
                    String.valueOf(dayAdapter.getItemText(wvDay.getCurrentItem())));
        }
        dismiss();
    }

    private static int parse(String value, int fallback) {
        try {
            // Surrounding spaces are trimmed, so " 07 " gives 7. Null raises NullPointerException
            // and, like a non-number, returns the fallback.
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException | NullPointerException e) {
            return fallback;
        }
    }

    /** This year offers only the months up to now. */
    private void updateMonths() {
        int year = FIRST_YEAR + wvYear.getCurrentItem();
        monthAdapter.setCount(year == todayYear ? todayMonth : 12);
        highlight(wvMonth, monthAdapter);
    }

    /** Days of the chosen month; the present month ends today. */
    private void updateDays() {
        int year = FIRST_YEAR + wvYear.getCurrentItem();
        int month = 1 + wvMonth.getCurrentItem();
        // GregorianCalendar months are zero-based, hence month - 1. Year 2000 month 2 gives 29
        // days, and month 4 gives 30.
        int days = new GregorianCalendar(year, month - 1, 1).getActualMaximum(Calendar.DAY_OF_MONTH);
        if (year == todayYear && month == todayMonth) {
            days = todayDay;
        }
        // setCount notifies only when the count differs, and the wheel then clamps its selection.
        // Going from day 31 to a 30-day month therefore lands on day 30.
        dayAdapter.setCount(days);
        highlight(wvDay, dayAdapter);
    }

    private void highlightAll() {
        highlight(wvYear, yearAdapter);
        highlight(wvMonth, monthAdapter);
        highlight(wvDay, dayAdapter);
    }

    /** The selected item in large dark text, the others small and grey. */
    private void highlight(WheelView wheel, NumberAdapter adapter) {
        // Rows are matched by text because the adapter's list holds every row view ever made, each
        // bound to whatever index it last showed. A row whose text equals the selected item's,
        // such as "05", gets the large dark style.
        CharSequence selected = adapter.getItemText(wheel.getCurrentItem());
        for (View v : adapter.getTextViews()) {
            TextView textView = (TextView) v;
            boolean isSelected = selected.toString().contentEquals(textView.getText());
            textView.setTextSize(isSelected ? MAX_TEXT_SIZE : MIN_TEXT_SIZE);
            textView.setTextColor(context.getResources().getColor(isSelected ? R.color.text_10 : R.color.text_11));
        }
        // No new layout is requested because WheelView re-measures each row when drawing, so
        // invalidate is enough.
        wheel.invalidate();
    }

    /** Numbers first, first + 1, ... (count of them), shown with at least two digits. */
    private static class NumberAdapter extends AbstractWheelTextAdapter {
        private final int first;
        /**
         * Not final: setCount changes it as the year or month changes.
         */
        private int count;

        NumberAdapter(Context context, int first, int count, int currentItem) {
            super(context, R.layout.item_birth_year, R.id.tempValue, currentItem, MAX_TEXT_SIZE, MIN_TEXT_SIZE);
            this.first = first;
            this.count = count;
        }

        void setCount(int count) {
            if (this.count != count) {
                this.count = count;
                notifyDataChangedEvent();
            }
        }

        @Override
        public int getItemsCount() {
            return count;
        }

        @Override
        protected CharSequence getItemText(int index) {
            // Pads to at least two digits: 5 becomes "05", while 1950 stays "1950".
            return String.format(Locale.US, "%02d", first + index);
        }
    }
}
