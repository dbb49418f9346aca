/*
 * Prepares the app's media folders and holds an update flag and a set of keyed listeners. The
 * constructor first creates the folders, on public external storage when it is mounted or else
 * under the app's internal files directory, and records the music, pictures and videos paths. It
 * then builds the listener map, reads the package's version name and posts an update check with
 * that name to the UI thread.
 */
package io.selrera.ui.services;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;

import com.google.common.collect.ImmutableSet;

import io.selrera.core.android.services.Android;
import io.selrera.core.service.Service2;
import io.selrera.core.java.services.Threads;

import java.io.File;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UpdateAndStorage implements Service2<UpdateAndStorage> {

	private static final Logger logger = LoggerFactory.getLogger(UpdateAndStorage.class);
	/**
	 * Starts false and is read through isUpdateAvailable.
	 */
	private boolean updateAvailable = false;

	/**
	 * Folder paths chosen by createDirectories; they stay null if the base Flic folder cannot be
	 * created.
	 */
	private String musicDirectory;
	private String picturesDirectory;
	private String videosDirectory;

	public enum Type implements ServiceType {
		UPDATE
	}

	@Override
	public ServiceType getServiceType() {
		return getUpdateType();
	}

	public Type getUpdateType() {
		return Type.UPDATE;
	}

	@Override
	public Set<? extends ServiceType> getDependencies() {
		return ImmutableSet.of();
	}

	@Override
	public void initialize(Map<? extends ServiceType, ? extends Service2<?>> resolvedDependencies) {

	}

	private static UpdateAndStorage instance;
	/**
	 * Listeners are keyed by getKey in a concurrent map, so a second listener with the same key
	 * replaces the first, and a null key is rejected by the map with NullPointerException.
	 */
	private final Map<String, Keyed> listeners;

	public static UpdateAndStorage getInstance() {
		return instance;
	}

	public static void setInstance(UpdateAndStorage updateAndStorage) {
		instance = updateAndStorage;
	}
	
	public UpdateAndStorage() {

		// Folders are prepared first in the constructor, so the paths are already set when
		// construction finishes.
		createDirectories();

		listeners = new ConcurrentHashMap<>();

		try {
			final String versionName;
			PackageManager manager = Android.getInstance().getApplication().getPackageManager();
			// Flags 0 requests only the basic package info, which is enough for versionName.
			PackageInfo info = manager.getPackageInfo(Android.getInstance().getApplication().getPackageName(), 0);
			versionName = info.versionName;
			// The check is posted to the UI thread rather than run inline; versionName is final so
			// the runnable can capture it.
			Threads.getInstance().postToUi(new Runnable() {
				@Override
				public void run() {
					checkForUpdates(versionName);
				}
			});
		} catch (PackageManager.NameNotFoundException e) {
			// If the package lookup fails, the error is logged and no update check is posted.
			logger.error("checkForApplicationUpdates", e);
		}
	}

	private void createDirectories(){

		if(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			File folder = new File(Environment.getExternalStorageDirectory() + "/Flic");
			boolean success = true;
			// Subfolders are only attempted when the base folder exists or was just made; their
			// own mkdir results are ignored.
			if(!folder.exists())
				success = folder.mkdir();
			if(success){

				String directory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC) + "/Flic";
				folder = new File(directory);
				this.musicDirectory = directory;
				if(!folder.exists())
					folder.mkdir();


				directory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + "/Flic";
				folder = new File(directory);
				this.picturesDirectory = directory;
				if(!folder.exists())
					folder.mkdir();


				// On external storage, videos resolve to the same DCIM/Flic path as pictures; the
				// internal branch uses a separate Videos subfolder.
				directory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + "/Flic";
				folder = new File(directory);
				this.videosDirectory = directory;
				if(!folder.exists())
					folder.mkdir();


				folder = new File(Environment.getExternalStorageDirectory() + "/Flic/Saved Content");
				folder.exists();
			}
		}else {

			// The internal fallback keeps all media under files/Flic, with Audio, Pictures and
			// Videos subfolders.
			File folder = new File(Android.getInstance().getApplication().getFilesDir().getAbsolutePath() + "/Flic");
			boolean success = true;
			if(!folder.exists())
				success = folder.mkdir();
			if(success){

				String directory = Android.getInstance().getApplication().getFilesDir().getAbsolutePath() + "/Flic/Audio";
				folder = new File(directory);
				this.musicDirectory = directory;
				if(!folder.exists())
					folder.mkdir();


				directory = Android.getInstance().getApplication().getFilesDir().getAbsolutePath() + "/Flic/Pictures";
				folder = new File(directory);
				this.picturesDirectory = directory;
				if(!folder.exists())
					folder.mkdir();


				directory = Android.getInstance().getApplication().getFilesDir().getAbsolutePath() + "/Flic/Videos";
				folder = new File(directory);
				this.videosDirectory = directory;
				if(!folder.exists())
					folder.mkdir();


				folder = new File(Android.getInstance().getApplication().getFilesDir().getAbsolutePath() + "/Flic/Saved Content");
				folder.exists();
			}
		}

	}

	public boolean isUpdateAvailable() {
		return updateAvailable;
	}

	public void addListener(Keyed listener) {
		listeners.put(listener.getKey(), listener);
	}

	/**
	 * Removing a key that is not present does nothing.
	 */
	public void removeListener(String listenerKey) {
		listeners.remove(listenerKey);
	}
	
	private void checkForUpdates(String appVersion) {
	}
	
	/**
	 * Every listener must supply the key it is stored under and later removed by.
	 */
	public interface Keyed {
		public String getKey();
	}
}
