/*
 * Keeps a log of BLE activity: lines are queued on the scheduler's thread, appended in batches to
 * one text file per day in a private app directory, pruned by age, and packed into a zip on
 * request. Callers use logEntry and its wrappers, which capture the time and thread name and then
 * post the append to the scheduler. The first queued entry of a batch schedules flushTask, which
 * writes the entries and clears the queue. The constructor starts cleanupTask, which keeps
 * re-posting itself. exportZip runs a flush before reading the files.
 */
package io.selrera.poiclib;

import android.content.Context;
import android.util.Pair;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.LinkedList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.joda.time.DateTime;

class BleLogger {
	public interface Scheduler {
		void postDelayed(Runnable runnable, long delay);

		boolean isOnLooper();
	}

	static final ByteUtils.Logger logger = ByteUtils.Logger.forClass(BleLogger.class);

	/**
	 * Left-pads a single digit for file names, so 7 becomes "07" and 12 stays "12".
	 */
	private static String padTwoDigits(int v) {
		String t = "" + v;
		if (t.length() == 1)
			t = "0" + t;
		return t;
	}

	/**
	 * Each entry holds its time from the logging call, not from when it was queued, so written
	 * lines keep the caller's timing even if the scheduler runs late.
	 */
	private LinkedList<Pair<DateTime, String>> pendingEntries = new LinkedList<>();

	private Context context;
	private Scheduler scheduler;

	/**
	 * Cleanup runs once here, then re-posts itself through the scheduler, so the scheduler must be
	 * usable before this constructor runs.
	 */
	public BleLogger(Context context, Scheduler scheduler) {
		this.context = context;
		this.scheduler = scheduler;
		cleanupTask.run();
		logMessage(null, "Logging started");
	}

	public void logMessage(final String tag, final String message) {
		logEntry(tag, message, null);
	}

	public void logBytes(final String tag, final String message, final byte[] bytes) {
		logEntry(tag, message, ByteUtils.bytesToHex(bytes));
	}

	public void logEntry(final String tag, final String message, final String detail) {
		// Echoed at once on the calling thread, while the file line is only written at the next
		// flush.
		logger.debug(Thread.currentThread().getName() + " " + tag + " " + message + " " + detail);
		// Thread name and time are taken before posting, because inside the runnable they would
		// belong to the scheduler thread.
		final String threadName = Thread.currentThread().getName();
		final DateTime time = new DateTime();
		scheduler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// A null tag or detail is left out entirely, so logMessage(null, "Logging
				// started") from thread "main" queues "main Logging started".
				pendingEntries.add(Pair.create(time, threadName + (tag != null ? " " + tag : "") + " " + message + (detail != null ? " " + detail : "")));
				// Schedule a flush when the first entry of a batch is queued
				if (pendingEntries.size() == 1)
					scheduler.postDelayed(flushTask, 10 * 1000);
			}
		}, 0);
	}

	/**
	 * These three persist across flushes, so one stream stays open while entries keep landing on
	 * the same day; -1 forces a file to be opened on the first entry.
	 */
	private File currentFile = null;
	private FileOutputStream currentStream = null;
	private int currentDay = -1;

	// Writes pending entries to one log file per day
	Runnable flushTask = new Runnable() {
		@Override
		public void run() {
			File dir = context.getDir("BLE-log", Context.MODE_PRIVATE);
			dir.mkdirs();
			for (Pair<DateTime, String> e : pendingEntries) {
				// A change of day-of-year closes the old stream and switches files, so a batch
				// that spans midnight is split across two files.
				if (e.first.dayOfYear().get() != currentDay || currentFile == null) {
					if (currentStream != null)
						try {
							currentStream.close();
						} catch (final IOException e1) {
							e1.printStackTrace();
						}
					currentDay = e.first.dayOfYear().get();
					// Name is year-month-day with zero-padded parts, so month 3 appears as "03".
					currentFile = new File(dir, e.first.getYear() + "-" + padTwoDigits(e.first.getMonthOfYear()) + "-" + padTwoDigits(e.first.getDayOfMonth()) + ".txt");
					try {
						// Append mode lets a restart keep adding to the same day's file instead of
						// replacing it.
						currentStream = new FileOutputStream(currentFile, true);
					} catch (final FileNotFoundException e1) {
						throw new RuntimeException(e1);
					}
				}
				try {
					// Each line starts with the entry's time of day and ends in CRLF.
					currentStream.write((e.first.toString("HH:mm:ss.SSS") + " " + e.second + "\r\n").getBytes());
				} catch (final IOException e1) {
					e1.printStackTrace();
				}
			}
			// Emptying the queue makes the next logEntry see size 1 again and schedule the next
			// flush.
			pendingEntries.clear();
		}
	};

	// Deletes log files older than four days and reruns every twelve hours
	Runnable cleanupTask = new Runnable() {
		@Override
		public void run() {
			File dir = context.getDir("BLE-log", Context.MODE_PRIVATE);
			File[] files = dir.listFiles();
			if (files != null) {
				// Four days is 345,600,000 ms; files still being appended get a fresh modification
				// time and survive.
				long keepTime = System.currentTimeMillis() - 4 * 24 * 60 * 60 * 1000;
				for (File f : files)
					if (f.lastModified() < keepTime)
						f.delete();
			}
			scheduler.postDelayed(this, 1000 * 60 * 60 * 12);
		}
	};

	/**
	 * Pending entries are flushed first so the zip includes them; off the scheduler thread, the
	 * flush is posted and waited on for up to 10 seconds. On a timeout or interrupt, the files are
	 * zipped as they stand.
	 */
	public byte[] exportZip(String metaInfo) {
		if (scheduler.isOnLooper()) {
			flushTask.run();
		} else {
			final CountDownLatch latch = new CountDownLatch(1);
			scheduler.postDelayed(new Runnable() {
				@Override
				public void run() {
					flushTask.run();
					latch.countDown();
				}
			}, 0);
			try {
				latch.await(10, TimeUnit.SECONDS);
			} catch (final InterruptedException e1) {
				e1.printStackTrace();
			}
		}
		try {
			ByteArrayOutputStream result = new ByteArrayOutputStream();
			ZipOutputStream zip = new ZipOutputStream(result);

			// metainfo.txt is always the first entry, ahead of the log files.
			ZipEntry e = new ZipEntry("metainfo.txt");
			e.setTime(System.currentTimeMillis());
			zip.putNextEntry(e);
			zip.write(metaInfo.getBytes());
			zip.closeEntry();

			File dir = context.getDir("BLE-log", Context.MODE_PRIVATE);
			File[] files = dir.listFiles();
			if (files != null) {
				for (File f : files) {
					logger.debug("File " + f.getName());
					e = new ZipEntry(f.getName());
					e.setTime(f.lastModified());
					zip.putNextEntry(e);
					FileInputStream fis = new FileInputStream(f);
					// Buffer is sized to the file length; the loop reads until it is full or the
					// stream ends.
					byte[] buf = new byte[(int) f.length()];
					int offset = 0;
					int numRead = 0;
					while (offset < buf.length && (numRead = fis.read(buf, offset, buf.length - offset)) >= 0) {
						offset += numRead;
					}
					fis.close();
					zip.write(buf);
					zip.closeEntry();
				}
			}

			zip.close();
			return result.toByteArray();
		} catch (final IOException e) {
			throw new RuntimeException(e);
		}
	}
}
