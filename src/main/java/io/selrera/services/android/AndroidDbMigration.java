/*
 * Copies data from the app's Android SQLite files and SharedPreferences into the JDBC connection
 * handed to migrate, with one block per migration name. Each database block opens a file through
 * openDatabase, walks a table row by row with a Cursor, and inserts each row through a single
 * reused PreparedStatement. The user block instead reads preference values and inserts at most one
 * row. A missing file ends that migration silently, SQL errors are logged rather than rethrown,
 * and each opened database is closed in a finally block before the next one is opened.
 */
package io.selrera.services.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.common.collect.ImmutableSet;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import io.selrera.core.android.services.Android;
import io.selrera.core.service.Service2;
import io.selrera.core.java.services.OldDBMigration;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AndroidDbMigration extends io.selrera.core.java.services.OldDBMigration {

	private static final Logger logger = LoggerFactory.getLogger(AndroidDbMigration.class);

	@Override
	public Set<? extends Service2.ServiceType> getDependencies() {
		// Reports the Android service type as the only dependency, returned as an immutable set.
		return ImmutableSet.copyOf(new Android.Type[]{Android.Type.ANDROID});
	}

	/**
	 * Returns null both when the file does not exist in the application's database directory and
	 * when opening it throws, so callers treat absent and unreadable files the same way and simply
	 * skip them. Flag 0 opens the file read-write.
	 */
	private SQLiteDatabase openDatabase(String name) {
		File file = AndroidApplicationService.getInstance().getApplication().getDatabasePath(name);
		if (!file.exists()) {
			return null;
		}

		try {
			return SQLiteDatabase.openDatabase(file.getPath(), null, 0);
		} catch (Exception e) {
			return null;
		}
	}

	@Override
	public void migrate(Connection conn, Name migrationName) {
		switch (migrationName) {

			// Makes two passes over the same database file, first provider rows and then button
			// pause states. The file is reopened for the second pass because the first finally
			// block closed it. If the file is absent, neither pass runs.
			case ExecutorPersister:
				SQLiteDatabase db = openDatabase("flic");
				if (db == null) {
					return;
				}

				try (Cursor cursor = db.query("providers", null, null, null, null, null, null)) {
					// On an empty table moveToFirst leaves the cursor after the last row, so the
					// statement is never prepared and nothing is inserted.
					cursor.moveToFirst();
					if (!cursor.isAfterLast()) {
						try (PreparedStatement statement = conn.prepareStatement("INSERT INTO providers  (type, disabled, settings, data) VALUES (?, ?, ?, ?)")) {
							do {
								String type = cursor.getString(cursor.getColumnIndex("type"));
								// Any stored value other than 1, including 0 or 2, becomes false.
								boolean disabled = cursor.getInt(cursor.getColumnIndex("disabled")) == 1;
								String settingsStr = cursor.getString(cursor.getColumnIndex("settings"));
								// Rows with a null settings column are skipped without a log
								// entry.
								if (settingsStr != null) {
									try {
										// Expects a JSON object that holds a "provider" object.
										// Any parse or shape failure lands in the catch below, is
										// logged with the raw text, and the loop moves on to the
										// next row.
										JsonObject providerbase = new JsonParser().parse(settingsStr).getAsJsonObject();
										JsonObject provider = providerbase.getAsJsonObject("provider");
										JsonElement settings = provider.get("settings");
										JsonElement data = provider.get("data");
										// Skip providers whose settings and data are both missing or empty
										if ((settings == null || settings.isJsonNull() || (settings.isJsonObject() && settings.getAsJsonObject().entrySet().isEmpty()))
												&&
												(data == null || data.isJsonNull() || (data.isJsonObject() && data.getAsJsonObject().entrySet().isEmpty()))) {
											// A continue in a do-while jumps to the while
											// condition, so the cursor still advances. For
											// example, settings {} with data null is skipped,
											// while settings {} with data {"a":1} is inserted.
											continue;
										}
										// A missing element becomes the text "null" here; for
										// example, settings absent but data {"a":1} stores "null"
										// in the settings column.
										String settingsString = String.valueOf(settings);
										String dataString = String.valueOf(data);
										statement.setString(1, type);
										statement.setBoolean(2, disabled);
										statement.setString(3, settingsString);
										statement.setString(4, dataString);
										statement.executeUpdate();

									} catch (Exception e) {
										logger.error("provider " + type, new Exception("provider migrate " + type + " " + settingsStr, e));
									}
								}
							} while (cursor.moveToNext());
						}
					}
				} catch (SQLException e) {
					// A failure here stops the rest of the provider pass, but the button pass
					// below still runs.
					logger.error("", e);
				} finally {
					db.close();
				}

				db = openDatabase("flic");
				if (db == null) {
					return;
				}

				try (Cursor cursor = db.query("buttons", null, null, null, null, null, null)) {
					cursor.moveToFirst();
					if (!cursor.isAfterLast()) {
						try (PreparedStatement statement = conn.prepareStatement("INSERT INTO buttons (device_id, paused) VALUES (?,?)")) {
							do {
								String deviceId = cursor.getString(cursor.getColumnIndex("device_id"));
								boolean paused = cursor.getInt(cursor.getColumnIndex("paused")) == 1;
								statement.setString(1, deviceId);
								statement.setBoolean(2, paused);
								statement.executeUpdate();
							} while (cursor.moveToNext());
						}
					}
				} catch (SQLException e) {
					logger.error("", e);
				} finally {
					db.close();
				}
				break;

			// Inserts one user row only when the first name, uuid, email and remember-me cookie
			// are all present; otherwise nothing is written and nothing is logged.
			case UserPersister:
				SharedPreferences prefs = AndroidApplicationService.getInstance().getApplication().getSharedPreferences("flic", Context.MODE_PRIVATE);
				String firstName = prefs.getString("flic_user_first_name", null);
				String lastName = prefs.getString("flic_user_last_name", null);
				String uuid = prefs.getString("flic_user_uuid", null);
				String email = prefs.getString("flic_user_email", null);

				SharedPreferences apiPrefs = AndroidApplicationService.getInstance().getApplication().getSharedPreferences("api", Context.MODE_PRIVATE);
				String cookie = apiPrefs.getString("shortcut-remember-me", null);

				if (firstName != null && uuid != null && email != null && cookie != null) {

					try (PreparedStatement statement = conn.prepareStatement("INSERT INTO user (uuid, email, first_name, last_name, cookie) VALUES (?,?,?,?,?)")) {
						statement.setString(1, uuid);
						statement.setString(2, email);
						statement.setString(3, firstName);
						// A missing last name is stored as "unknown" rather than null.
						statement.setString(4, lastName == null ? "unknown" : lastName);
						statement.setString(5, cookie);
						statement.executeUpdate();
					} catch (SQLException e) {
						logger.error("", e);
					}
				}
				break;

			case FlicManagerPersister:
				db = openDatabase("flic");
				if (db == null) {
					return;
				}

				try (Cursor cursor = db.query("buttons", null, null, null, null, null, null)) {
					cursor.moveToFirst();
					if (!cursor.isAfterLast()) {
						try (PreparedStatement statement = conn.prepareStatement(
								"INSERT INTO flic_manager_buttons (device_id, active_disconnect, auto_disconnect_time) VALUES (?,?,?)")
						) {
							do {
								String deviceId = cursor.getString(cursor.getColumnIndex("device_id"));
								boolean active_disconnect = cursor.getInt(cursor.getColumnIndex("active_disconnect")) == 1;
								statement.setString(1, deviceId);
								statement.setBoolean(2, active_disconnect);
								// Every migrated row gets the same fixed value 511, whatever the
								// old row held.
								statement.setInt(3, 511);
								statement.executeUpdate();
							} while (cursor.moveToNext());
						}
					}
				} catch (SQLException e) {
					logger.error("", e);
				} finally {
					db.close();
				}
				break;

			// Copies button rows from the first database, then copies virtual button rows from the
			// second file into tasks. If the first file is absent, the method returns before the
			// second file is tried.
			case ManagerPersister:
				db = openDatabase("flic");
				if (db == null) {
					return;
				}

				try (Cursor cursor = db.query("buttons", null, null, null, null, null, null)) {
					cursor.moveToFirst();
					if (!cursor.isAfterLast()) {
						try (PreparedStatement statement = conn.prepareStatement("INSERT INTO buttons (device_id, uuid, name, color, spu, config) VALUES (?,?,?,?,?,?)")) {
							do {
								String deviceId = cursor.getString(cursor.getColumnIndex("device_id"));
								String buttonId = cursor.getString(cursor.getColumnIndex("uuid"));
								String name = cursor.getString(cursor.getColumnIndex("name"));
								String color = cursor.getString(cursor.getColumnIndex("color"));
								String config = cursor.getString(cursor.getColumnIndex("config"));
								// The spu column may not exist in the table; getColumnIndex then
								// returns -1. Both a missing column and a null value fall back to
								// "FLIC".
								int columnIndex = cursor.getColumnIndex("spu");
								String spu = "FLIC";
								if (columnIndex != -1) {
									spu = cursor.getString(columnIndex);
									if (spu == null) {
										spu = "FLIC";
									}
								}
								statement.setString(1, deviceId);
								statement.setString(2, buttonId);
								statement.setString(3, name);
								statement.setString(4, color);
								statement.setString(5, spu);
								statement.setString(6, config);
								statement.executeUpdate();
							} while (cursor.moveToNext());
						}
					}
				} catch (SQLException e) {
					logger.error("", e);
				} finally {
					db.close();
				}

				// A missing second file ends the method here, after the button rows have already
				// been inserted.
				db = openDatabase("flic2");
				if (db == null) {
					return;
				}
				try (Cursor cursor = db.query("virtual_buttons", null, null, null, null, null, null)) {
					cursor.moveToFirst();
					if (!cursor.isAfterLast()) {
						try (PreparedStatement statement = conn.prepareStatement("INSERT INTO tasks (uuid, name, config, color, icon) VALUES (?,?,?,?,?)")) {
							do {
								// The device_id column of the virtual button supplies the task's
								// uuid.
								String buttonId = cursor.getString(cursor.getColumnIndex("device_id"));
								String name = cursor.getString(cursor.getColumnIndex("name"));
								String config = cursor.getString(cursor.getColumnIndex("config"));
								String color = cursor.getString(cursor.getColumnIndex("color"));
								String icon = cursor.getString(cursor.getColumnIndex("icon"));
								statement.setString(1, buttonId);
								statement.setString(2, name);
								statement.setString(3, config);
								statement.setString(4, color);
								statement.setString(5, icon);
								statement.executeUpdate();
							} while (cursor.moveToNext());
						}
					}

				} catch (SQLException e) {
					logger.error("", e);
				} finally {
					db.close();
				}
				break;
			// Other migration names read nothing from Android storage.
			default:
				break;
		}
	}
}
