/*
 * Drives the child app-use screens end to end against BackendStandIn and checks the durations as
 * the adapters format them. BackendStandIn is launched once per class and reset before each test,
 * so the seeded records of child 20001 are the only data. The Tap helpers open Home, tap a tile,
 * and switch sides, and Phone reads every visible text so the assertions can compare ordered runs
 * of labels.
 */
package com.privenex.parent.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.privenex.parent.Phone;
import com.privenex.parent.R;
import com.privenex.parent.adapter.ActRecordLeftAdapter;
import com.privenex.parent.adapter.AppRecordsAdapter;
import com.privenex.parent.bean.AppRecordsFrag;
import com.privenex.parent.holder.AppRecordsHolder;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.BackendStandIn;

/** J15: the child's app use (VIP Home tile 5): today's apps by use time, the seven days, one day's apps. */
@RunWith(RobolectricTestRunner.class)
public class ActivityRecordsTest {
    @BeforeClass
    public static void standIn() throws IOException {
        BackendStandIn.launch();
    }

    @Before
    public void seedOnly() throws IOException {
        BackendStandIn.reset();
    }

    /**
     * Builds the month-day label the screens show for a day counted back from now, by subtracting
     * whole 86,400,000 ms days. For example, day(0) is today's label and day(6) is the label six
     * days back, so the expected texts follow the test's own clock.
     */
    private static String day(int daysAgo) {
        return new SimpleDateFormat("MM月dd日").format(System.currentTimeMillis() - 86400000L * daysAgo);
    }

    /** Seed 20001: today WeChat 520 s and Honor of Kings 2700 s; yesterday Minecraft 3600 s, WeChat 900 s; 3 and 6 days ago one app. */
    @Test
    public void todaySortsAppsByUseTimeTheWeekLabelsEachDayAndADayOpensItsApps() throws Exception {
        Phone phone = Tap.home(true, "20001");
        Tap.tile(phone, "5", "Honor of Kings");
        List<String> texts = phone.texts();
        // The five texts after "Total use:" are the total, then name and time pairs with the
        // longest first. 520 s + 2700 s = 3220 s reads 53min 40s, 2700 s reads 45m 0s and 520 s
        // reads 8m 40s, so the total is worded differently from the rows.
        assertEquals(texts.toString(), Arrays.asList("53min 40s", "Honor of Kings", "45m 0s", "WeChat", "8m 40s"),
                texts.subList(texts.indexOf("Total use:") + 1, texts.indexOf("Total use:") + 6));
        // The week list has a label for each seeded day, and yesterday's 3600 + 900 = 4500 s reads
        // 1h 15min 0s.
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList(day(0), day(1), day(3), day(6), "1h 15min 0s", "1min 0s")));
        // The one-minute total sits right after its day label, which ties the day six back to that
        // value.
        assertEquals(day(6), texts.get(texts.indexOf("1min 0s") - 1));

        // Switches to the week side so that day rows exist to be tapped.
        Tap.click(phone, R.id.btn_actRecordRight);
        Tap.tapRow(phone, day(1));
        assertTrue(phone.top() instanceof ActRecordDetailsActivity);
        // The detail screen's first text is skipped. The rest are the day label, the total and the
        // day's apps longest first, where an exact 3600 s reads 1h 0s.
        assertEquals(Arrays.asList(day(1), "Total use:", "1h 15m 0s", "Minecraft", "1h 0s", "WeChat", "15m 0s"),
                phone.texts().subList(1, 8));
    }

    /** The rows as the adapters draw them: a day whose apps used no time, and an app used 65 minutes. */
    @Test
    public void aDayWithoutUseDrawsItsRowAndAnHourOrMoreReadsAsHoursAndMinutes() {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        Gson gson = new Gson();
        // Gson reads this lenient, unquoted-key JSON. A zero use time must still give a drawn row
        // that reads 0s.
        AppRecordsFrag.AppInfoBean none = gson.fromJson("{app_name: 'WeChat', use_time: '0', ttt: '0'}", AppRecordsFrag.AppInfoBean.class);
        View row = new ActRecordLeftAdapter(screen, Arrays.asList(none)).getView(0, null, new FrameLayout(screen));
        assertEquals("0s", ((TextView) row.findViewById(R.id.act_record_left_item_time)).getText().toString());

        AppRecordsFrag.AppInfoBean hour = gson.fromJson("{app_name: 'WeChat', use_time: '3900'}", AppRecordsFrag.AppInfoBean.class);
        AppRecordsAdapter adapter = new AppRecordsAdapter(screen, Arrays.asList(hour));
        AppRecordsHolder holder = adapter.onCreateViewHolder(new FrameLayout(screen), 0);
        adapter.onBindViewHolder(holder, 0);
        // 3900 s is 65 minutes, so the row reads 1 hour and 5 minutes, written with a space before
        // min and no seconds.
        assertEquals("1h 5 min", holder.tv_time.getText().toString());
    }
}
