/*
 * Keeps the app's log files in one folder under the DCIM path. A switch turns logging on or off,
 * and the OK button lists the stored logs so that one can be shared. Whether the empty "DeBugFlag"
 * marker file exists in that folder is the switch state, and it is read again on every resume.
 * Listing stops log writing, renames or parses the file names into RecordFile2 entries sorted
 * newest first, and shows them in a LogPopup. The row the user picks is renamed to .txt and
 * shared.
 */
package com.bravetec.camv.ui.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Switch;

import androidx.annotation.Nullable;

import com.bravetec.camv.R;
import com.bravetec.camv.accountmnt.AccountHelper;
import com.bravetec.camv.base.ActivityStack;
import com.bravetec.camv.base.BaseActivity;
import com.bravetec.camv.download.LogPopup;
import com.bravetec.camv.model.RecordFile2;
import com.bravetec.camv.utils.AppConstants;
import com.bravetec.camv.utils.MediaScanUtil;
import com.bravetec.camv.utils.ToastUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FeedbackActivity extends BaseActivity implements View.OnClickListener {

	private RelativeLayout rlBtnLeft = null;
	private Button okButton;
	/**
	 * Static, so the last value outlives this activity instance; bindViews overwrites it from disk
	 * and the switch click from the user's choice.
	 */
	public static boolean debugFlagSet = false;

	private LogPopup downloadPopWin;
	private ImageButton barLeftButton;
	private Switch crawlLogSwitch;

	/**
	 * Filled by firstScanThumbnailDir; popup row indices are positions in this list after its
	 * newest-first sort.
	 */
	public List<RecordFile2> recordList = new ArrayList<>();

	//显示日志文件选择弹窗
	private void showDownloadPopWin() {
		// The tapped row index goes straight to convertFileToTxt.
		downloadPopWin = new LogPopup.LogPopupBuilder(this, new LogPopup.OnLogSelectListener() {
			@Override
			public void onItemSelected(int i) {
				convertFileToTxt(i);

			}
		}).setBgColor(Color.parseColor("#1da6b2"))
		.setTextColor(Color.parseColor("#1da6b2"))
		.build();


		System.out.println("mylog: "+ recordList.size());
		// With no records no popup appears; the only trace is console output.
		if (recordList.size() > 0) {

			downloadPopWin.setItems(recordList);  // 将数据设置给PopWin

			downloadPopWin.show(FeedbackActivity.this); //显示PopWin

		}  else {
			System.out.println("downloadPopWin mDownData null");
		}

	}
	/**
	 * Replaces the last four characters of the chosen path with ".txt", renames the file on disk
	 * and shares it. For a record whose path already ends in .txt, the new name is the old one. An
	 * index past the end of recordList does nothing, and the result is always 0.
	 */
	private int convertFileToTxt(int number)
	{
		if( number <= (recordList.size() - 1) )
		{
			String path = recordList.get(number).path.substring(0, (recordList.get(number).path.length()-4) )+".txt";
			File file = new File(recordList.get(number).path);
			file.renameTo(new File(path));
			System.out.println("files.length f.getName():" + path);
			MediaScanUtil.shareFile(getApplicationContext(),new File(path));
		}
		return 0;
	}
	/**
	 * Names of exactly 17 characters are read as 13 digits of epoch milliseconds plus a
	 * four-character extension, and renamed to a yyyyMMddHHmmss.txt name. Names of exactly 18
	 * characters are read as 14 digits in that date form plus an extension, and are listed
	 * unrenamed. Other names, including the 9-character marker, are skipped.
	 */
	private void firstScanThumbnailDir()
	{

		// Writing is stopped before the folder is read, and nothing here restarts it, even while
		// the switch stays on.
		AccountHelper.stopLogWriting(this);
		recordList.clear();
		RecordFile2 recordFile;
		String path=getThumbnailDir();
		File fileDir = new File(path);
		if (fileDir.isDirectory()) { 
			File[] files = fileDir.listFiles();
			for (int i = 0; i <= (files.length-1); i++) { 

				System.out.println("getName1:"+files[i].getName());

				if (files[i].getName().length() == (17))
				{
					System.out.println("getName2:"+files[i].getName());
					// A 17-character name with non-digits before its extension throws
					// NumberFormatException, which this method does not catch.
					long time=Long.parseLong(files[i].getAbsolutePath().substring((files[i].getAbsolutePath().length())-17, (files[i].getAbsolutePath().length())-4 ));
					Calendar calendar =Calendar.getInstance();
					calendar.setTimeInMillis(time);

					// Calendar.MONTH counts from 0, hence the +1. The fields are zero-padded to 14
					// digits, plus ".txt" makes 18 characters, so a later scan takes the
					// 18-character branch for this file.
					String filename =String.format("%4d%02d%02d%02d%02d%02d.txt", calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH),
							calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), calendar.get(Calendar.SECOND));
					String path2 = files[i].getAbsolutePath().substring( 0, (files[i].getAbsolutePath().length()-17) ) +filename;
					System.out.println("getName3:"+path2);
					files[i].renameTo(new File(path2));
					recordFile = new RecordFile2(path2, time, filename);
					recordList.add(recordFile);

				} else if (files[i].getName().length() == (18))
				{
					String picName = files[i].getAbsolutePath();
					System.out.println("getName3:"+picName);

					// The 14 characters are split at fixed offsets into year (4 digits) and month,
					// day, hour, minute and second (2 each). The rebuilt time is what the sort
					// below compares.
					String num = files[i].getAbsolutePath().substring( (files[i].getAbsolutePath().length()-18), (files[i].getAbsolutePath().length()-4) );
					int year = Integer.parseInt(num.substring(0, 4));
					int month = Integer.parseInt(num.substring(4, 6));
					int day = Integer.parseInt(num.substring(6, 8));
					int hour = Integer.parseInt(num.substring(8, 10));
					int minute = Integer.parseInt(num.substring(10, 12));
					int second = Integer.parseInt(num.substring(12, 14));
					Calendar cld = Calendar.getInstance();
					cld.set(Calendar.YEAR, year);
					cld.set(Calendar.MONTH, month-1);
					cld.set(Calendar.DAY_OF_MONTH, day);
					cld.set(Calendar.HOUR_OF_DAY, hour);
					cld.set(Calendar.MINUTE, minute);
					cld.set(Calendar.SECOND, second);
					String filename =String.format("%4d%02d%02d%02d%02d%02d.txt",year,month,day,hour,minute,second);
					System.out.println("getName4:"+filename);
					long createTime =cld.getTimeInMillis();
					recordFile = new RecordFile2(picName, createTime, filename);
					recordList.add(recordFile);

				}
			}
		}

		if (recordList.size() > 0)
		{
			if (recordList != null && recordList.size() > 0) {
				// 对文件进行按日期进行从大到小的排序
				Collections.sort(recordList, new Comparator<RecordFile2>() {
					@Override
					public int compare(RecordFile2 o1, RecordFile2 o2) {
						// Sorts by time in descending order, so the newest log becomes row 0;
						// equal times compare as 0.
						if (o1.time > o2.time) {
							return -1;
						}
						return o1.time < o2.time ? 1 : 0;
					}
				});
			}
		}

	}

	/**
	 * Any entry with "DeBugFlag" anywhere in its name counts. An exception while listing is
	 * printed and yields false.
	 */
	private boolean detectDebugFlag()
	{
		try {
			String path=getThumbnailDir();
			File fileDir = new File(path);
			if (fileDir.isDirectory()) { 
				File[] files = fileDir.listFiles();
				for (int i = 0; i <= (files.length-1); i++) { 

					int index = files[i].getName().indexOf("DeBugFlag");
					if(index>=0)
					{
						return true;
					}
				}
			}
		}catch (Exception e)
		{
			e.printStackTrace();
		}
		return false;
	}


	/**
	 * The toast appears only when File.delete returns true; an absent marker shows nothing.
	 */
	private void deleteDebugFlag()
	{
		String path = getThumbnailDir()+"/"+"DeBugFlag";
		File file = new File(path);
		if(file.delete())
		{
			ToastUtils.show(this, R.string.Set_successfully);
		}

	}

	/**
	 * Creates DCIM_PATH/Sample/Thumbnail and the Thumbnail folder inside it when absent, and
	 * returns the inner path. A SecurityException from mkdirs is swallowed, so the returned folder
	 * may not exist; callers check isDirectory.
	 */
	private String getThumbnailDir()
	{
		String path = AppConstants.DCIM_PATH + "/Sample/Thumbnail";
		File dir = new File(path); 
		// The log folder itself is created too, so the debug flag can be written before the first log.
		File file = new File(dir, "Thumbnail");
		//创建目录
		if (!dir.exists()){//若此目录不存在，则创建之 
			try {
				dir.mkdirs();
			} catch (SecurityException se) {
			}
		}
		if (!file.exists()){//若此目录不存在，则创建之 
			try {
				file.mkdirs();
			} catch (SecurityException se) {
			}
		}
		return file.getAbsolutePath();
	}

	private void createDebugFlag()
	{
		String path = getThumbnailDir();
		path =path +"/"+"DeBugFlag";
		FileOutputStream fos;
		fos = null; 
		try{
			// Opening the stream creates the marker as an empty file, or truncates it if it
			// exists.
			fos = new FileOutputStream(path);  
		}catch (Exception e)
		{
			e.printStackTrace();
		}
		System.out.println("SetDeBugFlag:"+path);
		// Only the file's existence matters, so the stream is closed at once; the toast shows only
		// if it opened.
		if(fos != null)
		{
			try {
				fos.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			ToastUtils.show(this, R.string.Set_successfully);
		}
	}

	/**
	 * Acts on the first entry, in listFiles order, whose name contains ".txt" or ".mp4". A ".txt"
	 * name must start with epoch milliseconds; that file is renamed to a yyyyMMddHHmmss.mp4 name
	 * and opened. A ".mp4" file opens as is. If neither is found, a No_logFile toast shows.
	 */
	private int openFirstLogFile()
	{
		String path=getThumbnailDir();
		File fileDir = new File(path);
		if (fileDir.isDirectory()) { 
			File[] files = fileDir.listFiles();
			for (int i = 0; i <= (files.length-1); i++) { 
				int index = files[i].getName().indexOf(".txt");
				if(index>=0)
				{
					long time=Long.parseLong(files[i].getName().substring(0,(index)));
					Calendar calendar =Calendar.getInstance();
					calendar.setTimeInMillis(time);
					String logName ;
					logName =String.format("%4d%02d%02d%02d%02d%02d.mp4", calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH),
							calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), calendar.get(Calendar.SECOND));
					System.out.println("files.length f.getName():"+files[i].getName()+",time: "+time+",year: "+calendar.get(Calendar.YEAR)+",month: "+(calendar.get(Calendar.MONTH) + 1)+",day: "+calendar.get(Calendar.DAY_OF_MONTH)
									+",hour: "+calendar.get(Calendar.HOUR_OF_DAY)+",mintue: "+calendar.get(Calendar.MINUTE)+",sec: "+calendar.get(Calendar.SECOND) );
					new File(path+"/"+files[i].getName()).renameTo(new File(path+"/"+logName));
					System.out.println("files.length f.getName():"+ path+"/"+files[i].getName()+",time: "+ path+"/"+logName );
					MediaScanUtil.openFile(getApplicationContext(),new File(path+"/"+logName));
					return 0;
				}else if(files[i].getName().indexOf(".mp4") >=0)
				{
					System.out.println("files.length f.getName():"+ path+"/"+files[i].getName()+",time: "+ path+"/"+null );
					MediaScanUtil.openFile(getApplicationContext(),new File(path+"/"+files[i].getName()));
					return 0;
				}
			}
		}
		ToastUtils.show(this, R.string.No_logFile);
		return 0;
	}


	/**
	 * Old regular files, any old marker among them, are deleted first so that the marker written
	 * next survives. Writing then starts in the same folder. An exception skips the remaining
	 * steps.
	 */
	private void enableCrawlLogs()
	{
		try {
			String thumDir =getThumbnailDir();
			File fileDir = new File(thumDir);
			if (fileDir.isDirectory()) { 
				File[] files = fileDir.listFiles();
				for (int i = 0; i <= (files.length-1); i++) { 
					if(files[i].isFile() == true)
					{
						files[i].delete();
					}
				}
			}
			createDebugFlag();
			AccountHelper.startLogWriting(this, thumDir);
		}catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	private void disableCrawlLogs()
	{
		deleteDebugFlag();
		AccountHelper.stopLogWriting(this);
	}


	/**
	 * Runs on every resume, so the switch is synced again with the marker file. Only a click
	 * listener is set, so setChecked here triggers neither enable nor disable.
	 */
	private void bindViews() {
		barLeftButton = (ImageButton) findViewById(R.id.bar_left_imgBtn);
		barLeftButton.setOnClickListener(this);

		rlBtnLeft = (RelativeLayout) findViewById(R.id.rlBtnLeft);
		rlBtnLeft.setOnClickListener(this);

		crawlLogSwitch = (Switch)findViewById(R.id.sw_CrawlLogs);
		debugFlagSet =detectDebugFlag();
		crawlLogSwitch.setChecked(debugFlagSet);
		crawlLogSwitch.setOnClickListener(this);

		okButton = (Button) findViewById(R.id.btn_ok);
		okButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.bar_left_imgBtn:
		case R.id.rlBtnLeft:
			finish();
			break;
		case R.id.btn_ok:
			firstScanThumbnailDir();
			showDownloadPopWin();
			break;
		case R.id.sw_CrawlLogs:
			// A Switch toggles before its click listener runs, so isChecked already gives the new
			// state.
			debugFlagSet= crawlLogSwitch.isChecked();
			if(debugFlagSet == true)
			{
				enableCrawlLogs();
			}else
			{
				disableCrawlLogs();
			}
			break;

		default:
			break;
		}
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback_activity_lpcam);

		setBarTitle(R.string.feedBack);
		// 将当前Activity存放到Activity栈里面
		ActivityStack.getInstance().addActivity(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		bindViews();

	}

}
