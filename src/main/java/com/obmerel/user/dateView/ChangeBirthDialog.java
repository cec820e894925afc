/*
 * Bottom-sheet dialog for picking a time slot with three non-cycling wheels: a day wheel, plus
 * hour and minute wheels whose labels sethourminitues rebuilds each time a day is chosen. The
 * wheel listeners store the current labels in selday, selhour and selmin, and the hour listener
 * also narrows the minute list when the current hour of 今天 is chosen. When either button is
 * tapped, onClick turns those three strings into 立即, 协商时间 or a "yyyy-MM-dd HH:mm" string and hands
 * it to the listener given to the constructor. The lists and wheels are only created in onCreate,
 * so sethourminitues must not run before it.
 */
package com.obmerel.user.dateView;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.obmerel.user.R;
import com.obmerel.user.util.ILog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class ChangeBirthDialog extends Dialog implements View.OnClickListener {

    private Context context;
    private View view;
    private TextView sure;
    private TextView cancle;
    /**
     * Receives the composed time string for both the confirm and the cancel button; onClick does
     * nothing when it is null.
     */
    private DialogOnClickListener listener;
    private CycleWheelView hours_pv;
    private CycleWheelView minitues_pv;
    private CycleWheelView day_pv;
    /**
     * Label lists behind the wheels; hours and minitues are cleared and refilled in place by
     * sethourminitues and the hour listener, and onClick reads their first entries to fill in "--"
     * choices.
     */
    private List<String> hours;
    private List<String> minitues;
    private List<String> day;

    /**
     * Labels of the latest wheel choices, read by onClick, which keeps their first two characters
     * as digits; the starting "00时" therefore yields "00", and a two-character minute label such
     * as "--" leaves the minute at "00".
     */
    private String selmin = "00分";
    private String selday = "立即";
    private String selhour = "00时";

    public ChangeBirthDialog(Context context,
                             DialogOnClickListener listener) {
        super(context, R.style.bottomdialogstyle);
        this.context = context;
        this.listener = listener;

    }
    /**
     * 按钮回调接口
     *
     */
    public interface DialogOnClickListener {
        void onClick(View v, String content);
    }

    /**
     * Refills the hour and minute lists for the chosen day label and installs new hour and minute
     * listeners each call. "立即" gives a single "--" on both wheels, "协商时间" shows that label on the
     * hour wheel, "今天" starts at the first slot at least 30 minutes away, and every other label
     * offers 06点 to 23点 with minutes 00分 to 50分 in steps of ten.
     */
    private void sethourminitues(final String text) {
        hours.clear();
        minitues.clear();
        if(text.equals("立即")){
            hours.add("--");
            minitues.add("--");
        }else if(text.equals("协商时间")){
            hours.add("协商时间");
            minitues.add("--");
        }else if(text.equals("今天")){
            Calendar c;
            c = Calendar.getInstance();
            int mMinute = c.get(Calendar.MINUTE);
            int mHour = c.get(Calendar.HOUR_OF_DAY);
            // The first time offered is 30 minutes on, rounded up to 10 minutes, e.g. 14:40
            // gives 15:10 and 14:20 gives 14:50.
            mHour = mHour + (mMinute + 39) / 60;
            int a = ((mMinute + 39) % 60) / 10;
            mMinute = a * 10;
            // At 23:21 or later mHour becomes 24 and the hour list stays empty.
            while (mHour <= 23) {
                hours.add(mHour < 10 ? "0" + mHour
                        + "点" : mHour + "点");
                mHour++;
            }
            // This minute list starts at the rounded minute, e.g. 30分, 40分, 50分 at 14:55, and is
            // used for every hour offered until the hour listener rebuilds it.
            while (mMinute < 60) {
                minitues.add(mMinute < 10 ? "0" + mMinute
                        + "分" : mMinute  + "分");
                mMinute += 10;
            }
        }else{
            // Days after today offer a fixed range starting at 6 o'clock.
            int mHour = 6;
            int mMinute = 0;
            while (mHour <= 23) {
                hours.add(mHour < 10 ? "0" + mHour
                        + "点" : mHour + "点");
                mHour++;
            }
            while (mMinute < 60) {
                minitues.add(mMinute < 10 ? "0" + mMinute
                        + "分" : mMinute + "分");
                mMinute += 10;
            }
        }
        // Hour labels here use the "点" suffix with two digits, the same form "%02d点" builds below;
        // the listener's comparisons with the current hour depend on that match.
        hours_pv.setLabels(hours);
        hours_pv
                .setOnWheelItemSelectedListener(new CycleWheelView.WheelItemSelectedListener() {
                    @Override
                    public void onItemSelected(int position, String label) {
                        selhour  = label;
                        // For 今天, any hour other than the current one offers all six minute slots,
                        // 00分 to 50分.
                        if ( selday.equals("今天")&&  !selhour.equals(String.format("%02d点", Calendar.getInstance().get(  Calendar.HOUR_OF_DAY)))) {
                            minitues.clear();
                            for (int i = 0; i < 60; i+=10) {
                                minitues.add(i < 10 ? "0" + i + "分" : i
                                        + "分");
                            }
                            minitues_pv.setLabels(minitues);

                        } else if(selday.equals("今天")&&  selhour.equals(String.format("%02d点", Calendar.getInstance().get(  Calendar.HOUR_OF_DAY)))){
                            minitues.clear();
                            // For the current hour, minutes start 30 after now in steps of ten
                            // without rounding, e.g. at 14:12 the list is 42分 and 52分; from minute
                            // 30 on the start is already 60 or more and the list stays empty.
                            for (int i = Calendar.getInstance().get(  Calendar.MINUTE) + 30; i < 60; i+=10) {
                                minitues.add(i < 10 ? "0" + i + "分" : i
                                        + "分");
                            }
                            minitues_pv.setLabels(minitues);
                        }
                                ILog.e("hour", selhour);
                    }
                });
        minitues_pv.setLabels(minitues);
        minitues_pv
                .setOnWheelItemSelectedListener(new CycleWheelView.WheelItemSelectedListener() {
                    @Override
                    public void onItemSelected(int position, String label) {
                        selmin = label;
                        {
                            ILog.e("min", selmin);
                        };
                    }
                });
        ILog.e("days", selday);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        view = LayoutInflater.from(context).inflate(
                R.layout.datedialod_item, null);
        sure = (TextView) (view.findViewById(R.id.date_dialog_text_sure));
        sure.setOnClickListener(this);
        cancle = (TextView) view.findViewById(R.id.date_dialog_text_cancle);
        cancle.setOnClickListener(this);
        setContentView(view);
        hours_pv = (CycleWheelView) view.findViewById(R.id.minute_pv);
        minitues_pv = (CycleWheelView) view.findViewById(R.id.second_pv);
        // The lists are created here, before the sethourminitues call at the end of onCreate,
        // which clears and fills them.
        hours = new ArrayList<String>();
        minitues = new ArrayList<String>();
        day_pv = (CycleWheelView) view.findViewById(R.id.day_pv);
        hours_pv.setDivider(Color.parseColor("#ffffff"), 30);
        minitues_pv.setDivider(Color.parseColor("#ffffff"), 30);
        day_pv.setDivider(Color.parseColor("#ffffff"), 30);
        hours_pv.setCycleEnable(false);
        minitues_pv.setCycleEnable(false);
        day_pv.setCycleEnable(false);
        day = new ArrayList<String>();
        Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        {
            ILog.e("当前时间", Calendar.getInstance().get(Calendar.HOUR_OF_DAY) + "");
        }
        // During hour 23 the day wheel leaves out 今天, so it has five entries instead of six.
        if ("23".equals(Calendar.getInstance().get(Calendar.HOUR_OF_DAY) + "")) {
            day.add("立即");
            day.add("协商时间");
            day.add("明天");
            day.add("后天");
            day.add("大后天");
            day_pv.setLabels(day);
            day_pv
                    .setOnWheelItemSelectedListener(new CycleWheelView.WheelItemSelectedListener() {
                        @Override
                        public void onItemSelected(int position, String label) {
                            selday = label;
                            {
                                ILog.e("滚动天", selday);
                            };
                            sethourminitues(label);
                        }
                    });
        } else {
            day.clear();
            day.add("立即");
            day.add("协商时间");
            day.add("今天");
            day.add("明天");
            day.add("后天");
            day.add("大后天");
            day_pv.setLabels(day);
            day_pv
                    .setOnWheelItemSelectedListener(new CycleWheelView.WheelItemSelectedListener() {
                        @Override
                        public void onItemSelected(int position, String label) {
                            selday = label;
                            sethourminitues(label);
                        }
                    });
        }
        // The day state is then also set directly, so the hour and minute wheels get their 立即
        // labels here whether or not setSelection reports a selection.
        day_pv.setSelection(0);

        selday = "立即";

        sethourminitues("立即");
    }

    @Override
    public void onClick(View v) {
        String selminnum = "00";
        if (listener != null) {
            Calendar c;
            c = Calendar.getInstance();
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
            String seltime = "";
            // For hour labels such as "15点" this yields the digits; a "--" label yields "--",
            // which the day branches below replace.
            String selhournum = selhour.substring(0, 2);
            if (selmin.length() > 2) {
                selminnum = selmin.substring(0, 2);
            }
            if (selday.equals("立即")) {
                seltime = "立即";
            } else if (selday.equals("协商时间")) {
                    seltime = "协商时间";

            } else if (selday.equals("今天")) {//选中今天
                String nowday = df.format(c.getTime());
                // A "--" hour left over from 立即 falls back to the first hour offered today.
                if (selhournum.equals("--")) {
                    selhournum = hours.get(0).substring(0,2);
                }
                // For today the minute is the one the minute wheel shows if the list offers it,
                // otherwise the first entry in the list.
                selminnum = (minitues.contains(selmin) ? selmin : minitues.get(0)).substring(0,2);
                seltime = nowday + " " + selhournum + ":" + selminnum;
                ILog.e("selhournum", selhournum);
                ILog.e("selminnum", selminnum);

            }

            else if (selday.equals("明天")) {
                // add carries into the year, so late in December the date is in the next year.
                c.add(Calendar.DAY_OF_YEAR, 1);
                // Each later day formats the shifted date and joins it with the stored hour and
                // minute digits, e.g. tomorrow with 08点 and 30分 gives that date followed by "
                // 08:30"; a "--" hour is replaced by the first hour in the list.
                String tomday = df.format(c.getTime());
                if (selhournum.equals("--")) {
                    selhournum = hours.get(0).substring(0, 2);
                }
                if (selminnum.equals("--")) {
                    selminnum = minitues.get(0).substring(0, 2);
                }
                seltime = tomday + " " + selhournum + ":" + selminnum;
                c.roll(Calendar.DAY_OF_YEAR, -1);

            }

            else if (selday.equals("后天")) {
                c.add(Calendar.DAY_OF_YEAR, 2);
                String aftertomday = df.format(c.getTime());
                if (selhournum.equals("--")) {
                    selhournum = hours.get(0).substring(0, 2);
                }
                if (selminnum.equals("--")) {
                    selminnum = minitues.get(0).substring(0, 2);
                }
                seltime = aftertomday + " " + selhournum + ":" + selminnum;
                {
                    ILog.e("后天", seltime);
                }
                c.roll(Calendar.DAY_OF_YEAR, -2);

            }
            else if (selday.equals("大后天")) {
                c.add(Calendar.DAY_OF_YEAR, 3);
                String ddtomday = df.format(c.getTime());
                if (selhournum.equals("--")) {
                    selhournum = hours.get(0).substring(0, 2);
                }
                if (selminnum.equals("--")) {
                    selminnum = minitues.get(0).substring(0, 2);
                }
                seltime = ddtomday + " " + selhournum + ":" + selminnum;
                {
                    ILog.e("大后天", seltime);
                }
                c.roll(Calendar.DAY_OF_YEAR, -3);

            }
            // The result is 立即 or 协商时间 unchanged, otherwise a date and time; the dialog is not
            // dismissed here.
            listener.onClick(v, seltime);

        }
    }

}
