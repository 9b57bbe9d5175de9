/*
 * Lets the user pick a delivery day and time in a modal dialog, stepping days and hours by one and
 * minutes by TIME_PICKER_INTERVAL. It keeps two calendars: date holds the saved choice, and
 * currentDate is a working copy that the arrow buttons change. init clones date into currentDate
 * and redraws the day, hour and minute labels, and Save makes currentDate the saved value. The
 * constructor sets the layout before init and setListeners, because both look up views in it.
 */
package com.meltatec.tdapp1;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class BasketTimeDialog
{
	/**
	 * Minute step for both the buttons and the initial rounding; init's check for exactly 60 holds
	 * because a rounded minute is at most 45 and 45 plus this step is 60.
	 */
	public static final int TIME_PICKER_INTERVAL = 15;		

	Dialog timeDialog;
	Activity context;
	/**
	 * Saved choice; null until the first init, which seeds it.
	 */
	Calendar date;
	/**
	 * Working copy edited by the buttons; it is replaced by a fresh clone on every show.
	 */
	Calendar currentDate;
	/**
	 * Indexed by Calendar.DAY_OF_WEEK minus one, so Sunday (1) maps to index 0.
	 */
	String[] days = new String[] {"Воскресенье","Понедельник","Вторник","Среда","Четверг","Пятница","Суббота"};
	/**
	 * Indexed directly by Calendar.MONTH, which counts from 0.
	 */
	String[] month = new String[] {"Января","Февраля","Марта","Апреля","Мая","Июня","Июля","Августа","Сентября","Октября","Ноября","Декабря"};
	public BasketTimeDialog(Activity context) {
		this.context = context;
		timeDialog = new Dialog(context);
        timeDialog.setContentView(R.layout.basket_time_dialog);
        timeDialog.setTitle("Введите время и дату доставки:");
        // Back and outside touches do not close it, so the Save or Cancel buttons are the only way
        // out.
        timeDialog.setCancelable(false);
        init();
        setListeners();
	}
	public void show()
	{
		// Re-cloning here makes the dialog open on the last saved value, dropping any edits left
		// after Cancel.
		init();
		timeDialog.show();
	}
	public String getDate()
	{
		// Day and month with no year, 24-hour time, e.g. 05.03 14:30.
		SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM HH:mm");
		return dateFormat.format(date.getTime());
	}
	private void init()
	{
		// Seeds the next step after now: at 10:50 the minute rounds to 45, plus 15 gives 60, so
		// the hour becomes 11 and the minute 00; at 10:46 getRoundedMinute itself carries to 11
		// and returns 0, giving 11:15.
		if (date == null)
		{
			// initiate
			date = Calendar.getInstance();
			//I wan to add the date which will be 15 min ahead from current time.
			int minute = getRoundedMinute(date.get(Calendar.MINUTE));
			minute = minute + TIME_PICKER_INTERVAL; 
			if(minute == 60)
			{
				date.add(Calendar.HOUR_OF_DAY, 1);
				date.set(Calendar.MINUTE, 0);
			}else
			{
				date.set(Calendar.MINUTE, minute);
			}
			date.set(Calendar.SECOND,0);			
		}
		// A clone, so button presses leave date untouched until Save.
		currentDate = (Calendar)date.clone();
		updateDay();
        updateHour();
        updateMinute();
	}
	private void setListeners()
	{
		ImageView dayPlus = (ImageView) timeDialog.findViewById(R.id.day_plus);
		dayPlus.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View view) {
				// add carries into the year, so stepping past the last day gives the next year's
				// first day.
				currentDate.add(Calendar.DAY_OF_YEAR, 1);
				updateDay();
			}
		});
		ImageView dayMinus = (ImageView) timeDialog.findViewById(R.id.day_minus);
		dayMinus.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				currentDate.add(Calendar.DAY_OF_YEAR, -1);
				updateDay();
			}
		});
		ImageView hourPlus = (ImageView) timeDialog.findViewById(R.id.hour_plus);
		hourPlus.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// An hour step can cross midnight, so the day label is redrawn as well.
				currentDate.add(Calendar.HOUR_OF_DAY, 1);
				updateDay();
				updateHour();
			}
		});
		ImageView hourMinus = (ImageView) timeDialog.findViewById(R.id.hour_minus);
		hourMinus.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				currentDate.add(Calendar.HOUR_OF_DAY, -1);
				updateDay();
				updateHour();
			}
		});
		ImageView minutePlus = (ImageView) timeDialog.findViewById(R.id.min_plus);
		minutePlus.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// Minutes carry into hour and day, e.g. 23:45 plus 15 gives 00:00 on the next day,
				// so all three labels are redrawn.
				currentDate.add(Calendar.MINUTE, TIME_PICKER_INTERVAL);
				updateDay();
				updateHour();
				updateMinute();
			}
		});
		ImageView minuteMinus = (ImageView) timeDialog.findViewById(R.id.min_minus);
		minuteMinus.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				currentDate.add(Calendar.MINUTE, -TIME_PICKER_INTERVAL);
				updateDay();
				updateHour();
				updateMinute();
			}
		});

		Button saveButton = (Button) timeDialog.findViewById(R.id.saveButton);
		saveButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// Stores the working calendar itself; the next init clones it before further
				// edits. The cast means the dialog must be built with a BasketActivity as context.
				date = currentDate;
				((BasketActivity)context).orderDialog.refreshDialog();
				timeDialog.hide();
			}
		});
		Button cancelButton = (Button)timeDialog.findViewById(R.id.cancelButton);
		cancelButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				timeDialog.hide();
			}
		});
	}
	private void updateDay() {
        // Only the day of the year is compared with today's; when they match, the label shows the
        // word for today.
        if(currentDate.get(Calendar.DAY_OF_YEAR) == Calendar.getInstance().get(Calendar.DAY_OF_YEAR))
        {
        	((TextView) timeDialog.findViewById(R.id.day_display)).setText("Сегодня");
        }else
        {
        	StringBuilder builder = new StringBuilder();
            // DAY_OF_WEEK runs from 1 (Sunday) to 7.
            int dayOfWeak = currentDate.get(Calendar.DAY_OF_WEEK)-1;
            int months = currentDate.get(Calendar.MONTH);
            int dayInMonth = currentDate.get(Calendar.DAY_OF_MONTH);
            builder.append(days[dayOfWeak]).append(", ").append(dayInMonth).append(" ").append(month[months]);
        	((TextView) timeDialog.findViewById(R.id.day_display)).setText(builder.toString());
        }
	}
	/**
	 * Hour 0 to 23, without padding.
	 */
	private void updateHour() {
		((TextView) timeDialog.findViewById(R.id.hour_display)).setText(String.valueOf(currentDate.get(Calendar.HOUR_OF_DAY)));
	}
	/**
	 * No padding, so minute 0 shows as 0, not 00.
	 */
	private void updateMinute() {
		((TextView) timeDialog.findViewById(R.id.min_display)).setText(String.valueOf(currentDate.get(Calendar.MINUTE)));
	}
	/**
	 * Rounds down to the step, except one minute past a step rounds up to the next one, e.g. 16
	 * gives 30 and 17 gives 15. Minute 46 gives 60, which becomes 0 and carries into date's hour.
	 */
	private int getRoundedMinute(int minute) {
		if(minute%TIME_PICKER_INTERVAL != 0)
		{
			int minuteFloor = minute - (minute%TIME_PICKER_INTERVAL);
			minute = minuteFloor + (minute == minuteFloor + 1 ? TIME_PICKER_INTERVAL : 0);
			if (minute == 60)
			{
				minute = 0;
				// The hour carry is applied to date here, so the caller only sees minute 0.
				date.add(Calendar.HOUR_OF_DAY, 1);
			}
		}
		return minute;
	}
}
