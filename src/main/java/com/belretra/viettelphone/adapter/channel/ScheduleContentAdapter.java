/*
 * Turns a flat list of channel schedules into a date-grouped list for a pinned-section ListView.
 * rebuildList walks the schedules in order and inserts a synthetic section row each time the start
 * day changes, so adapter positions mix section rows and programme rows. getView inflates one
 * shared layout for both kinds of row and picks a binder by row type and, for programmes, by
 * ScheduleStatus. Each binder rewrites the visibility and colours of the recycled views. The mode
 * field, selectedSchedule and catchUpEnabled change how past rows and section headers look, and
 * clicks on the side button reach OnItemClickListener through ItemViewHolder.
 */
package com.belretra.viettelphone.adapter.channel;

import android.content.Context;
import android.graphics.PorterDuff;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.core.common.AppConfig;
import app.datetime.DateUtils2;
import app.datetime.ScheduleStatus;
import app.support.ReservationManager;

import com.belretra.viettelottcommons.resource.Schedule;
import com.belretra.viettelottcommons.widget.FontTextView;
import com.belretra.viettelphone.onme.R;
import com.belretra.viettelphone.ui.customview.PinnedSectionListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class ScheduleContentAdapter extends ArrayAdapter<Schedule>
      implements PinnedSectionListView.PinnedSectionListAdapter {
   /**
    * Wire format of start and end times; every parse here uses it, and getDateKey cuts it down to
    * yyyy-MM-dd to group rows by day.
    */
   public static final String DATE_PATTERN = "yyyy-MM-dd'T'HH:mm:ssZ";

   /**
    * Read only by bindCatchUpItem in MODE_SELECTED, where the past row with the same id
    * (case-insensitive) is drawn as the one being watched.
    */
   public Schedule selectedSchedule;

   /**
    * bindSection and bindCatchUpItem test only MODE_DEFAULT and MODE_SELECTED; with the other two
    * values section headers get no colour change and past rows hide their button.
    */
   public static final int MODE_DEFAULT = 0;
   public static final int MODE_SELECTED = 1;
   public static final int MODE_TWO = 2;
   public static final int MODE_THREE = 3;
   /**
    * Indexed by bindSectionHeader: 0 for days ago, 1 yesterday, 2 tomorrow, 3 for days ahead.
    */
   public static final int[] RELATIVE_DAY_IDS = {R.string.str_day_ago, R.string.str_yesterday, R.string.str_tomorrow, R.string.str_day_after};


   public int mode;
   /**
    * Section rows made by the last rebuildList, in display order; rebuildList replaces this list,
    * so anything passed to setSections lasts only until the next rebuild.
    */
   public ArrayList<Schedule> sections = new ArrayList<>();
   /**
    * Programme rows only, without sections; indexOfSchedule and getCatchUpSchedules work on this
    * list, not on adapter positions. It is the list object passed to the constructor, so
    * setSchedules clears and refills that same object.
    */
   public ArrayList<Schedule> schedules;
   public Context context;
   /**
    * Indexed by Calendar.DAY_OF_WEEK minus one, so Calendar.SUNDAY (1) maps to slot 0 and Saturday
    * (7) to slot 6.
    */
   public int[] weekdayIds = {
         R.string.str_sunday, R.string.str_monday, R.string.str_tuesday, R.string.str_wednesday,
         R.string.str_thursday,
         R.string.str_friday, R.string.str_saturday};
   public OnItemClickListener listener;

   /**
    * When false, past rows hide the catch-up button in every mode.
    */
   public boolean catchUpEnabled;

   public ScheduleContentAdapter(Context context, ArrayList<Schedule> schedules,
                                 boolean catchUpEnabled, int resource,
                                 OnItemClickListener listener) {
      super(context, resource);
      this.context = context;
      this.schedules = schedules;
      // notify is false because a new ArrayAdapter has no rows to clear; no view is bound before
      // the constructor returns, so setting listener afterwards is enough.
      rebuildList(false);
      this.listener = listener;
      this.catchUpEnabled = catchUpEnabled;
      mode = MODE_DEFAULT;
   }

   /**
    * Only stores the value; visible rows change when they are next bound.
    */
   public void setSelectedSchedule(Schedule s){
      selectedSchedule = s;
   }

   private boolean isSameDate(Schedule s, String date) {
      String scheduleDate = getDateKey(s);
      if (scheduleDate.equalsIgnoreCase(date))
         return true;

      return false;
   }

   /**
    * Keeps only the yyyy-MM-dd part of the start time, which is the key rebuildList groups rows
    * by.
    */
   private String getDateKey(Schedule s) {
      String startTime = s.getStart_time();
      String dateKey = DateUtils2.reformatDate(startTime, DATE_PATTERN, "yyyy-MM-dd");
      return dateKey;
   }


   public void setSections(ArrayList<Schedule> sections){
      this.sections = sections;
   }

   public ArrayList<Schedule> getSections(){
      return sections;
   }

   /**
    * One title per entry of sections, in the same order, each as 'dd.MM weekday' from
    * formatDayTitle with the today string added for the current day.
    */
   public ArrayList<String> getSectionTitles(){
      ArrayList<Schedule> sections = getSections();
      ArrayList<String> titles = new ArrayList<String>();
      
      for(Schedule s: sections){
            titles.add(formatDayTitle(s.getHeader()));
      }
      
      return titles;

   }

   /**
    * Copies contents into the held list instead of keeping the reference, then rebuilds rows and
    * redraws. contents must not be the held list itself: that list is cleared before addAll, which
    * would leave nothing to copy.
    */
   public void setSchedules(ArrayList<Schedule> contents) {
      if (schedules == null)
         schedules = new ArrayList<>();
      else
         schedules.clear();

      schedules.addAll(contents);
      // rebuildList(true) empties the ArrayAdapter first so old section and programme rows are not
      // added twice.
      rebuildList(true);
      notifyDataSetChanged();
   }

   public boolean hasSchedules() {
      return !(schedules == null || schedules.isEmpty());
   }

   /**
    * Returns a position in schedules, which differs from the adapter position once section rows
    * are inserted: the first programme sits at adapter position 1 and each new day pushes later
    * rows down by one more. Ids match case-insensitively; -1 when absent or when no list is held.
    */
   public int indexOfSchedule(String id) {
      int index = -1;
      if (schedules == null) {
         return -1;
      }
      for (int i = 0; i < schedules.size(); i++) {
         if (schedules.get(i).getId().equalsIgnoreCase(id)) {
            index = i;
            break;
         }
      }
      return index;
   }

   @Override
   public int getItemViewType(int position) {
      // Types come from rebuildList (SECTION or ITEM); ListView needs each value to be below
      // getViewTypeCount.
      Schedule item = getItem(position);
      return item != null ? item.getType() : 0;
   }

   @Override
   public int getViewTypeCount() {
      return 2;
   }

   /**
    * Starts a new section whenever a schedule's date key differs from the current key, so input
    * should be sorted by start time: keys A, A, B, A give sections A, B, A, with a second header
    * for day A. Each programme is marked ITEM so getView and getItemViewType can tell the rows
    * apart.
    */
   private void rebuildList(boolean notify) {
      if (notify) {
         clear();
      }
      sections = new ArrayList<>();
      // With no schedules the adapter stays empty and sections is an empty list, not null.
      if (schedules == null || schedules.isEmpty()) {
         return;
      }
      // The first section is opened before the loop, so the loop, starting at index 0, adds the
      // first programme as an item under it.
      String currentKey = getDateKey(schedules.get(0));
      Schedule section = new Schedule(currentKey);
      section.setType(Schedule.SECTION);
      sections.add(section);
      add(section);
      int scheduleCount = schedules.size();
      for (char i = 0; i < scheduleCount; i++) {
         Schedule schedule = schedules.get(i);
         if (isSameDate(schedule, currentKey)) {
            schedule.setType(Schedule.ITEM);
            add(schedule);
         } else {
            // Day changed: open a section keyed on this programme's day, then add the programme
            // beneath it.
            currentKey = getDateKey(schedules.get(i));
            section = new Schedule(currentKey);
            section.setType(Schedule.SECTION);
            sections.add(section);
            add(section);
            schedule.setType(Schedule.ITEM);
            add(schedule);
         }
      }
   }

   /**
    * Both row kinds share item_schedule_detaill and one ItemViewHolder stored as the view tag, so
    * a recycled view may last have shown either kind; each binder therefore sets the visibility of
    * the parts it uses.
    */
   @NonNull
   @Override
   public View getView(int position, View convertView, @NonNull ViewGroup parent) {
      ItemViewHolder holder;
      if (convertView == null) {
         convertView = LayoutInflater.from(parent.getContext())
               .inflate(R.layout.item_schedule_detaill, parent, false);
         holder = new ItemViewHolder(convertView);
         convertView.setTag(holder);
      } else {
         holder = (ItemViewHolder) convertView.getTag();
      }
      Schedule schedule = getItem(position);
      if (schedule != null) {
         if (schedule.getType() == Schedule.ITEM) {
            /* Item */
            holder.timeText.setVisibility(View.VISIBLE);
            // bindSection hides the time and the button icon, so a view recycled from a section
            // gets them back before the status binders run.
            holder.alarmImage.setVisibility(View.VISIBLE);
            String time = DateUtils2.reformatDate(schedule.getStart_time(), DATE_PATTERN, "HH:mm");
            holder.timeText.setText(time);
            holder.nameText.setText(schedule.getTitle(AppConfig.language));
            // Status values other than ON_AIR, PAST and FUTURE fall through to the same alarm
            // binding as FUTURE.
            int status = ScheduleStatus.getStatus(schedule);
            if (status == ScheduleStatus.ON_AIR) {
               // Progressing schedule.
               bindProgressItem(holder, schedule, parent, convertView);
            } else if (status == ScheduleStatus.PAST) {
               bindCatchUpItem(holder, schedule, parent, convertView);
            } else if (status == ScheduleStatus.FUTURE) {
               bindAlarmItem(holder, schedule, parent, convertView);
            } else {
               bindAlarmItem(holder, schedule, parent, convertView);
            }
         } else if (schedule.getType() == Schedule.SECTION) {
            /* Section */
            bindSection(holder, schedule, parent, convertView);
         }
      }
      // Must run after the binders: setClickListener attaches the button handler only when
      // alarmImage ended up VISIBLE.
      ItemViewHolder.bind(holder, schedule, listener);
      return convertView;
   }

   /**
    * Turns the shared layout into a 35dp header: hides the programme parts, shows sectionLayout,
    * fills its text through bindSectionHeader and picks colours from mode and whether the header
    * is today.
    */
   private void bindSection(ItemViewHolder holder, Schedule schedule, ViewGroup parent, View convertView) {
      holder.alarmImage.setVisibility(View.GONE);
      holder.buttonLayout.setVisibility(View.GONE);
      holder.timeText.setVisibility(View.GONE);
      holder.titleLayout.setVisibility(View.GONE);
      holder.sectionLayout.setVisibility(View.VISIBLE);
      // getDimension already returns pixels, so COMPLEX_UNIT_PX keeps the size from being scaled a
      // second time.
      holder.nameText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimension(R.dimen.section_textsize));
      holder.suffixText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimension(R.dimen.section_textsize));

      bindSectionHeader(holder, schedule.getHeader());

      holder.dividerLine.setVisibility(View.GONE);
      holder.progressBar.setVisibility(View.GONE);

      parent.getContext().getResources().getDisplayMetrics();
      // 35dp converted to pixels for this screen, e.g. 105 px at density 3.0.
      float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 35,
            getContext().getResources().getDisplayMetrics());
      convertView.getLayoutParams().height = (int) px;
      convertView.requestLayout();

      // Today's header is highlighted only in MODE_DEFAULT; MODE_SELECTED dims every header text
      // to alpha 0x64 and shows the divider, whatever the day.
      if(isToday(schedule) && mode == MODE_DEFAULT) {
         convertView.setBackgroundColor(0xff00f3ed);
         holder.nameText.setTextColor(0xffffffff);
         holder.timeText.setTextColor(0xffffffff);
         holder.suffixText.setTextColor(0xffffffff);
         holder.dividerLine.setVisibility(View.GONE);
      }else if(mode == MODE_SELECTED){
         convertView.setBackgroundColor(parent.getContext().getResources().getColor(R.color.main_header));
         holder.nameText.setTextColor(0x64ffffff);
         holder.timeText.setTextColor(0x64ffffff);
         holder.suffixText.setTextColor(0x64ffffff);
         holder.dividerLine.setVisibility(View.VISIBLE);
      }else if(mode == MODE_DEFAULT){
         convertView.setBackgroundColor(parent.getContext().getResources().getColor(R.color.main_header));
         holder.nameText.setTextColor(0xffffffff);
         holder.timeText.setTextColor(0xffffffff);
         holder.suffixText.setTextColor(0xffffffff);
         holder.dividerLine.setVisibility(View.GONE);
      }

      holder.nowImage.setVisibility(View.GONE);
   }

   private void bindDimmedItem(ItemViewHolder holder, Schedule schedule, ViewGroup parent,
                               View convertView) {
      holder.alarmImage.setVisibility(View.INVISIBLE);
      holder.buttonLayout.setVisibility(View.INVISIBLE);
      holder.sectionLayout.setVisibility(View.GONE);
      holder.nowImage.setVisibility(View.GONE);
      holder.progressBar.setVisibility(View.GONE);
      convertView.setBackgroundColor(0xff121822);
      holder.timeText.setTextColor(0x66ffffff);
      holder.dividerLine.setVisibility(View.VISIBLE);
      holder.suffixText.setVisibility(View.GONE);
      holder.alarmImage.setImageResource(R.mipmap.icon_list_alarm_off);
      holder.reminderText.setVisibility(View.GONE);
      holder.nameText.setTextColor(0xffffffff);
   }

   /**
    * Builds 'dd.MM weekday' and adds the today string when day and month equal today's; the year
    * is not compared. string must be in yyyy-MM-dd form.
    */
   private String formatDayTitle(String string){
      SimpleDateFormat sdf = new SimpleDateFormat("EEEE");
      Date today = new Date();
      Date date = DateUtils2.parseDate(string, "yyyy-MM-dd");
      String toDayStr = DateUtils2.formatDate(today, "dd.MM");
      String scheStr = DateUtils2.formatDate(date, "dd.MM");
      Calendar cal = getCalendar(date);
      int weekDay = cal.get(Calendar.DAY_OF_WEEK) - 1;
      String dayOfWeek = context.getResources().getString(weekdayIds[weekDay]);

      if(toDayStr.equalsIgnoreCase(scheStr)){
         return scheStr + " " + dayOfWeek + " " + context.getResources().getString(R.string.today);
      }else{
         return scheStr + " " + dayOfWeek;
      }

   }

   /**
    * Formats the time until startTime as HH:mm, or returns the marker Over12 from 12 hours on,
    * which bindAlarmItem checks. Example: 95 minutes gives hours 1 and minutes 35, so 01:35; 10 h
    * 5 min gives 10:05, since only hours below 10 are padded.
    */
   private String getRemainingTime(String startTime) {
      Date now = new Date();
      long remaining = DateUtils2.parseMillis(startTime, DATE_PATTERN) - now.getTime();
      long hours = TimeUnit.MILLISECONDS.toHours(remaining);
      String hourText = (hours < 10L ? "0" : "") + hours;
      long minutes = TimeUnit.MILLISECONDS.toMinutes(remaining) % 60L;
      String remainingText = hourText + ":" + (minutes < 10L ? "0" + minutes : "" + minutes);
      return hours >= 12L ? "Over12" : remainingText;
   }

   /**
    * Finds how many days date lies from today, within -7 to 3, by comparing dd.MM strings while
    * stepping a calendar forward from a week ago; the year is not compared. With no match the loop
    * stops at offset 3 and 4 is returned, so bindSectionHeader labels such dates the same as four
    * days ahead.
    */
   private int getDayOffset(Date date) {
      String dateString = DateUtils2.formatDate(date, "dd.MM");
      Calendar day = Calendar.getInstance();
      int offset = -7;
      day.add(Calendar.DAY_OF_YEAR, -7);

      if (dateString.equalsIgnoreCase(DateUtils2.formatDate(day.getTime(), "dd.MM"))) {
         return -7;
      }
      // Compare with each following day up to three days ahead; no match yields 4
      while (offset < 3) {
         offset++;
         day.add(Calendar.DAY_OF_YEAR, 1);
         if (dateString.equalsIgnoreCase(DateUtils2.formatDate(day.getTime(), "dd.MM"))) {
            return offset;
         }
      }
      return offset + 1;
   }

   /**
    * Compares only month and day of the section header with today's.
    */
   private boolean isToday(Schedule schedule) {
      Date today = new Date();
      Date date = DateUtils2.parseDate(schedule.getHeader(), "yyyy-MM-dd");
      String toDayStr = DateUtils2.formatDate(today, "MM-dd");
      String scheStr = DateUtils2.formatDate(date, "MM-dd");
      if (toDayStr.equalsIgnoreCase(scheStr)) {
         return true;
      } else {
         return false;
      }
   }


   /**
    * Used for future rows and for unknown statuses: the icon and reminder depend on whether
    * ReservationManager holds a reservation for this id, and a reserved programme starting in
    * under 12 hours shows its countdown.
    */
   private void bindAlarmItem(ItemViewHolder holder, Schedule schedule, ViewGroup parent, View convertView) {
      if (ReservationManager.getInstance().hasReservation(schedule.getId())) {
         holder.alarmImage.setImageResource(R.drawable.icon_list_alarm_on);
         holder.reminderText.setVisibility(View.VISIBLE);
         String reminder = getRemainingTime(schedule.getStart_time());
         if(reminder.equalsIgnoreCase("Over12")){
            holder.reminderText.setVisibility(View.GONE);
         }else{
            holder.reminderText.setText(reminder);
         }
      } else {
         holder.alarmImage.setImageResource(R.mipmap.icon_list_alarm_off);
         holder.reminderText.setVisibility(View.GONE);
      }

      holder.sectionLayout.setVisibility(View.GONE);
      holder.suffixText.setVisibility(View.GONE);
      holder.alarmImage.setVisibility(View.VISIBLE);
      holder.buttonLayout.setVisibility(View.VISIBLE);
      holder.nowImage.setVisibility(View.GONE);
      holder.progressBar.setVisibility(View.GONE);
      convertView.setBackgroundColor(0xff070b11);
      holder.timeText.setTextColor(0x66ffffff);
      holder.dividerLine.setVisibility(View.VISIBLE);
      holder.nameText.setTextColor(0x64ffffff);
   }


   /**
    * Past rows show the catch-up button only in MODE_DEFAULT with catchUpEnabled; otherwise the
    * button is invisible, so setClickListener attaches no handler. In MODE_SELECTED the row whose
    * id matches selectedSchedule is marked as playing, with the now icon, a tinted progress bar
    * and highlighted time, while other past rows get dimmed names.
    */
   private void bindCatchUpItem(ItemViewHolder holder, Schedule schedule, ViewGroup parent,
                                View convertView) {

      if (catchUpEnabled && mode == MODE_DEFAULT) {
         holder.alarmImage.setImageResource(R.mipmap.icon_list_catchup);
         holder.alarmImage.setVisibility(View.VISIBLE);
         holder.buttonLayout.setVisibility(View.VISIBLE);
      } else {
         holder.alarmImage.setVisibility(View.INVISIBLE);
         holder.buttonLayout.setVisibility(View.INVISIBLE);
      }

      holder.sectionLayout.setVisibility(View.GONE);
      holder.dividerLine.setVisibility(View.VISIBLE);
      holder.nowImage.setVisibility(View.GONE);
      holder.progressBar.setVisibility(View.GONE);
      holder.timeText.setTextColor(0x66ffffff);
      convertView.setBackgroundColor(0xff121822);
      holder.reminderText.setVisibility(View.GONE);
      holder.nameText.setTextColor(0xffffffff);
      holder.suffixText.setVisibility(View.GONE);

      if (selectedSchedule != null && mode == MODE_SELECTED){
         if(schedule.getId().equalsIgnoreCase(selectedSchedule.getId())){
            holder.nowImage.setVisibility(View.VISIBLE);
            holder.nowImage.setImageResource(R.drawable.icon_watch_now);
            holder.progressBar.setVisibility(View.VISIBLE);
            holder.progressBar.getProgressDrawable()
                  .setColorFilter(0xff8e4f30, PorterDuff.Mode.SRC_IN);
            holder.nameText.setTextColor(0xffffffff);
            holder.timeText.setTextColor(0xffff4200);
         }else{
            holder.nameText.setTextColor(0x64ffffff);
         }
      }


   }

   /**
    * Writes 'weekday str_day dd.MM' as the section name and a relative-day suffix in parentheses.
    * Today (matched by dd.MM) gets the today string; any other day takes its suffix from
    * getDayOffset.
    */
   private void bindSectionHeader(ItemViewHolder holder, String sectionName) {
      SimpleDateFormat sdf = new SimpleDateFormat("EEEE");
      Date today = new Date();
      Date date = DateUtils2.parseDate(sectionName, "yyyy-MM-dd");
      String toDayStr = DateUtils2.formatDate(today, "dd.MM");
      String scheStr = DateUtils2.formatDate(date, "dd.MM");
      Calendar cal = getCalendar(date);
      int weekDay = cal.get(Calendar.DAY_OF_WEEK) - 1;
      String dayOfWeek = context.getResources().getString(weekdayIds[weekDay]);

      if(toDayStr.equalsIgnoreCase(scheStr)){
         holder.sectionNameText.setText(dayOfWeek + " " +
               context.getResources().getString(R.string.str_day) + " " + scheStr);
         holder.sectionSuffixText.setText(" (" +
               context.getResources().getString(R.string.today) + ")");
      }else{
         int dayOffset = getDayOffset(date);

         // Offset -1 is yesterday and 1 is tomorrow; 2 to 4 show the count before the days-ahead
         // string; -7 to -2 are negated first, so -3 shows 3 before the days-ago string. Offset 0
         // cannot reach here because today was handled above.
         switch (dayOffset){
            case -1 : {
               holder.sectionNameText.setText(dayOfWeek + " " +
                     context.getResources().getString(R.string.str_day) + " " + scheStr);
               holder.sectionSuffixText.setText(" (" + context.getResources().getString(RELATIVE_DAY_IDS[1])
                     + ")");
               break;
            }
            case 1 : {
               holder.sectionNameText.setText(dayOfWeek + " " +
                     context.getResources().getString(R.string.str_day) + " " + scheStr);
               holder.sectionSuffixText.setText(" (" + context.getResources().getString(RELATIVE_DAY_IDS[2])
                     + ")");
               break;
            }
            case 2 :
            case 3 :
            case 4 :
               holder.sectionNameText.setText(dayOfWeek + " " +
                     context.getResources().getString(R.string.str_day) + " " + scheStr);
               holder.sectionSuffixText.setText(" (" + dayOffset + " " +
                     context.getResources().getString(RELATIVE_DAY_IDS[3])
                     + ")");
               break;
            case -7 :
            case -6 :
            case -5 :
            case -4 :
            case -3 :
            case -2 :
               dayOffset = -dayOffset;
               holder.sectionNameText.setText(dayOfWeek + " " +
                     context.getResources().getString(R.string.str_day) + " " + scheStr);
               holder.sectionSuffixText.setText(" (" + dayOffset + " " +
                     context.getResources().getString(RELATIVE_DAY_IDS[0])
                     + ")");
               break;
         }
      }
   }

   /**
    * Only stores the mode; visible rows change when they are next bound.
    */
   public void setMode(int mode){
      this.mode = mode;
   }

   /**
    * Calendar in the default time zone and locale set to date; used here only for its day of week.
    */
   public static Calendar getCalendar(Date date) {
      Calendar calendar = Calendar.getInstance();
      calendar.setTime(date);
      return calendar;
   }

   private int getRelativeDayIndex(Date date) {
      String dateString = DateUtils2.formatDate(date, "dd.MM");
      Calendar day = Calendar.getInstance();
      day.add(Calendar.DAY_OF_YEAR, -2);
      String twoDaysAgo = DateUtils2.formatDate(day.getTime(), "dd.MM");

      if (dateString.equalsIgnoreCase(twoDaysAgo)) {
         return 0;
      } else {
         day.add(Calendar.DAY_OF_YEAR, 1);
         String dayLabel = DateUtils2.formatDate(day.getTime(), "dd.MM");

         if (dateString.equalsIgnoreCase(dayLabel)) {
            return 1;
         } else {
            day.add(Calendar.DAY_OF_YEAR, 2);
            dayLabel = DateUtils2.formatDate(day.getTime(), "dd.MM");

            if (dateString.equalsIgnoreCase(dayLabel)) {
               return 2;
            } else {
               day.add(Calendar.DAY_OF_YEAR, 1);
               dayLabel = DateUtils2.formatDate(day.getTime(), "dd.MM");

               if (dateString.equalsIgnoreCase(dayLabel)) {
                  return 3;
               } else {
                  return -1;
               }
            }
         }
      }
   }

   /**
    * On-air rows show the now icon and a progress bar filled by getProgressPercent, hide the
    * action button so no click handler is attached, and give the time text the same colour as the
    * bar.
    */
   private void bindProgressItem(ItemViewHolder holder, Schedule schedule, ViewGroup parent,
                                 View convertView) {
      holder.nowImage.setVisibility(View.VISIBLE);
      holder.progressBar.setVisibility(View.VISIBLE);
      holder.progressBar.setProgress(getProgressPercent(schedule.getStart_time(), schedule.getEnd_time()));
      holder.progressBar.getProgressDrawable()
            .setColorFilter(0xffffb422, PorterDuff.Mode.SRC_IN);
      holder.alarmImage.setVisibility(View.INVISIBLE);
      holder.buttonLayout.setVisibility(View.INVISIBLE);
      holder.sectionLayout.setVisibility(View.GONE);
      holder.dividerLine.setVisibility(View.INVISIBLE);
      holder.timeText.setTextColor(0xffffb422);
      convertView.setBackgroundColor(0xff121822);
      holder.suffixText.setVisibility(View.GONE);
      holder.alarmImage.setImageResource(R.mipmap.icon_list_alarm_off);
      holder.reminderText.setVisibility(View.GONE);
      holder.nameText.setTextColor(0xffffffff);
   }

   /**
    * Past programmes from schedules, in their order and without section rows; null when no list is
    * held, empty when none are past.
    */
   public ArrayList<Schedule> getCatchUpSchedules() {
      if (schedules == null) {
         return null;
      }
      ArrayList<Schedule> catchups = new ArrayList<>();
      for (Schedule s : schedules) {
         if (ScheduleStatus.getStatus(s) == ScheduleStatus.PAST) {
            catchups.add(s);
         }
      }
      return catchups;
   }

   /**
    * Percentage of the programme already elapsed, with a floor of 10 so a show that has just
    * started still has a visible bar: for a 60-minute show, 30 minutes in gives 30*100/60 = 50,
    * while 3 minutes in gives 5 and so returns 10. end must be after start, since equal times
    * throw ArithmeticException from the long division.
    */
   private int getProgressPercent(String start, String end) {
      long startTime = DateUtils2.parseMillis(start, DATE_PATTERN);
      long endTime = DateUtils2.parseMillis(end, DATE_PATTERN);
      long now = new Date().getTime();
      int percent = (int) (((now - startTime) * 100) / (endTime - startTime));

      return percent < 10 ? 10 : percent;
   }

   /**
    * Only section rows are reported to PinnedSectionListView as pinnable.
    */
   @Override
   public boolean isPinnedSection(int viewType) {
      return viewType == Schedule.SECTION;
   }

   /**
    * onScheduleAction receives 11 when the row is PAST at click time and 10 otherwise.
    */
   public interface OnItemClickListener {
      void onScheduleClick(Schedule schedule);
      void onScheduleAction(Schedule schedule, int actionType);
   }

   /**
    * Holds the views of item_schedule_detaill; it serves as a ListView view tag, so only its view
    * references and click wiring are used.
    */
   public static class ItemViewHolder extends RecyclerView.ViewHolder {
      public FontTextView timeText;
      public FontTextView nameText;
      public FontTextView sectionNameText;
      public FontTextView sectionSuffixText;
      public ImageView alarmImage;
      public ImageView nowImage;
      public ProgressBar progressBar;
      public FontTextView reminderText;
      public View dividerLine;
      public FontTextView suffixText;
      public RelativeLayout titleLayout;
      public LinearLayout buttonLayout;
      public LinearLayout sectionLayout;

      public static void bind(ItemViewHolder holder, Schedule schedule, OnItemClickListener listener) {
         holder.setClickListener(schedule, listener);
      }

      public ItemViewHolder(View itemView) {
         super(itemView);
         timeText = itemView.findViewById(R.id.txt_detail_time);
         nameText = itemView.findViewById(R.id.txt_detail_name);
         sectionNameText = itemView.findViewById(R.id.txt_detail_name_section);
         sectionSuffixText = itemView.findViewById(R.id.txt_detail_suffix_section);
         alarmImage = itemView.findViewById(R.id.imv_detail);
         nowImage = itemView.findViewById(R.id.imv_schedule_now);
         progressBar = itemView.findViewById(R.id.prb_schedule_loading);
         // Halves the bar's drawn height without changing its layout height.
         progressBar.setScaleY(0.5f);
         reminderText = itemView.findViewById(R.id.txt_remider);
         dividerLine = itemView.findViewById(R.id.v_line);
         suffixText = itemView.findViewById(R.id.txt_detail_suffix);
         titleLayout = itemView.findViewById(R.id.layout_title);
         buttonLayout = itemView.findViewById(R.id.layout_button);
         sectionLayout = itemView.findViewById(R.id.layout_section);
      }

      /**
       * The status is checked again when the button is clicked rather than at bind time, so a row
       * that has passed since it was drawn reports action 11.
       */
      private void setClickListener(Schedule schedule, OnItemClickListener listener) {
         if (alarmImage.getVisibility() != View.VISIBLE) {
            return;
         }
         buttonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               if (ScheduleStatus.getStatus(schedule) == ScheduleStatus.PAST) {
                  listener.onScheduleAction(schedule, 11);
               } else {
                  listener.onScheduleAction(schedule, 10);
               }
            }
         });
      }
   }
}
