/*
 * Keeps the manager's buttons and tasks in a "manager" SQL database and restores them at startup.
 * initialize runs three schema migrations in the background, reads every row into record lists and
 * snapshot caches, then hands the records to the manager on the thread pool and sets loaded.
 * Listeners registered on the manager then persist each add, change or removal on a background
 * thread through saveButton, saveTask, deleteButton and deleteTask. The snapshot caches hold what
 * each row last held, so a save whose values match the cached snapshot does no database work.
 */
package io.selrera.services.java;

import com.google.common.base.Strings;
import com.google.common.collect.ImmutableSet;
import com.google.gson.JsonParser;

import io.selrera.core.buttons.Color;
import io.selrera.core.buttons.SPU;
import io.selrera.core.java.services.DB;
import io.selrera.core.java.services.Flyway;
import io.selrera.core.java.services.Manager;
import io.selrera.core.java.services.OldDBMigration;
import java.util.Objects;
import io.selrera.core.service.Service2;
import io.selrera.core.service.Service2.ServiceType;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.sql.DataSource;

import org.flywaydb.core.api.MigrationVersion;
import org.flywaydb.core.api.migration.jdbc.JdbcMigration;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ManagerPersister implements Service2<ManagerPersister> {
	private static final Logger logger = LoggerFactory.getLogger(ManagerPersister.class);
	/**
	 * Service key under which this persister is registered and looked up.
	 */
	public enum Type implements ServiceType {
		MANAGER_PERSISTER
	}

	/**
	 * Set on the background thread in initialize; each save and delete method uses it, so they
	 * must not run before initialize's background job has assigned it.
	 */
	private DataSource dataSource;
	/**
	 * Last values written to or read from the buttons table, keyed by device_id; saveButton
	 * compares against it to skip unchanged writes.
	 */
	private final Map<String, ButtonSnapshot> buttonCache = new HashMap<>();
	/**
	 * Last values written to or read from the tasks table, keyed by the task uuid that is also the
	 * table's key column.
	 */
	private final Map<String, TaskSnapshot> taskCache = new HashMap<>();

	/**
	 * Raw text and flags of one tasks row, held between the database read and the later conversion
	 * to a Manager.Task on the thread pool.
	 */
	public static class TaskRecord {
		public final String uuid;
		public final String name;
		public final String config;
		public final String icon;
		public final String color;
		public final boolean allowRemoteTrigger;
		public final boolean allowLocalTrigger;

		public TaskRecord(String uuid, String name, String config, String icon, String color, boolean allowRemoteTrigger, boolean allowLocalTrigger) {
			this.uuid = uuid;
			this.name = name;
			this.config = config;
			this.icon = icon;
			this.color = color;
			this.allowRemoteTrigger = allowRemoteTrigger;
			this.allowLocalTrigger = allowLocalTrigger;
		}
	}

	/**
	 * Raw columns of one buttons row, kept as text until toButton decodes them after loading
	 * finishes.
	 */
	private static class ButtonRecord {
		public final String deviceId;
		public final String uuid;
		public final String name;
		public final String color;
		public final String spu;
		public final String config;
		public final String serialNumber;

		private ButtonRecord(String deviceId, String uuid, String name, String color, String spu, String config, String serialNumber) {
			this.deviceId = deviceId;
			this.uuid = uuid;
			this.name = name;
			this.color = color;
			this.spu = spu;
			this.config = config;
			this.serialNumber = serialNumber;
		}
	}

	/**
	 * Decodes one stored row into a Manager.Button. Color and SPU names that match no enum
	 * constant are logged and replaced by FLIC_COLOR_UNKNOWN and SPU.UNKNOWN, so one bad value
	 * does not drop the row; config is parsed as JSON and turned into properties by
	 * ButtonConfigJson.
	 */
	private static Manager.Button toButton(String deviceId, String uuid, String name, String color, String spu, String config, String serialNumber) {
		// Only 32-character UUIDs are kept
		if (uuid != null && uuid.length() != 32) {
			// A 36-character value with hyphens ends up null here, and the merge in initialize
			// then keeps whatever UUID the manager already has.
			uuid = null;
		}
		Color colorEnum;
		try {
			colorEnum = Color.valueOf(color);
		} catch (IllegalArgumentException e) {
			logger.error("", e);
			colorEnum = Color.FLIC_COLOR_UNKNOWN;
		}
		SPU spuEnum;
		try {
			spuEnum = SPU.valueOf(spu);
		} catch (IllegalArgumentException e) {
			logger.error("", e);
			spuEnum = SPU.UNKNOWN;
		}
		Manager.Properties properties = ButtonConfigJson.deserializeButtons(new JsonParser().parse(config));
		return new Manager.Button(deviceId, uuid, name, properties, colorEnum, spuEnum, serialNumber);
	}

	/**
	 * Comparable copy of a button in the same text form as the table columns, so a row read from
	 * the database and a live button can be compared field by field.
	 */
	private static class ButtonSnapshot {
		public final String uuid;
		public final String name;
		public final String color;
		public final String spu;
		public final String config;
		public final String serialNumber;

		private ButtonSnapshot(String uuid, String name, String color, String spu, String config, String serialNumber) {
			this.uuid = uuid;
			this.name = name;
			this.color = color;
			this.spu = spu;
			this.config = config;
			this.serialNumber = serialNumber;
		}

		/**
		 * Two snapshots are equal only when all six fields match, with null equal only to null;
		 * saveButton relies on this to decide whether a write is needed.
		 */
		@Override
		public boolean equals(Object o) {
			if (this == o) return true;
			if (o == null || getClass() != o.getClass()) return false;

			ButtonSnapshot that = (ButtonSnapshot) o;

			if (uuid != null ? !uuid.equals(that.uuid) : that.uuid != null) return false;
			if (name != null ? !name.equals(that.name) : that.name != null) return false;
			if (!Objects.equals(color, that.color)) return false;
			if (!Objects.equals(spu, that.spu)) return false;
			if (!Objects.equals(serialNumber, that.serialNumber)) return false;
			return config != null ? config.equals(that.config) : that.config == null;
		}

		/**
		 * Hashes the same six fields that equals compares, keeping the two consistent.
		 */
		@Override
		public int hashCode() {
			int result = uuid != null ? uuid.hashCode() : 0;
			result = 31 * result + (name != null ? name.hashCode() : 0);
			result = 31 * result + (color != null ? color.hashCode() : 0);
			result = 31 * result + (spu != null ? spu.hashCode() : 0);
			result = 31 * result + (config != null ? config.hashCode() : 0);
			result = 31 * result + (serialNumber != null ? serialNumber.hashCode() : 0);
			return result;
		}

		/**
		 * String.valueOf gives the same enum text that saveButton writes with toString, and config
		 * goes through the same serializer, so a snapshot built here equals one built from the row
		 * saveButton stored for this button.
		 */
		public static ButtonSnapshot fromButton(Manager.Button button) {
			return new ButtonSnapshot(button.uuid, button.name, String.valueOf(button.color), String.valueOf(button.spu), ButtonConfigJson.serializeButtons(button.properties).toString(), button.serialNumber);
		}
	}

	/**
	 * Task counterpart of ButtonSnapshot, holding the tasks row in column form for saveTask's
	 * change check.
	 */
	private static class TaskSnapshot {
		public final String uuid;
		public final String name;
		public final String config;
		public final String icon;
		public final String color;
		public final boolean allowRemoteTrigger;
		public final boolean allowLocalTrigger;

		private TaskSnapshot(String uuid, String name, String config, String icon, String color, boolean allowRemoteTrigger, boolean allowLocalTrigger) {
			this.uuid = uuid;
			this.name = name;
			this.config = config;
			this.icon = icon;
			this.color = color;
			this.allowRemoteTrigger = allowRemoteTrigger;
			this.allowLocalTrigger = allowLocalTrigger;
		}

		@Override
		public boolean equals(Object o) {
			if (this == o) return true;
			if (o == null || getClass() != o.getClass()) return false;

			TaskSnapshot that = (TaskSnapshot) o;

			if (uuid != null ? !uuid.equals(that.uuid) : that.uuid != null) return false;
			if (name != null ? !name.equals(that.name) : that.name != null) return false;
			if (config != null ? !config.equals(that.config) : that.config != null) return false;
			if (icon != null ? !icon.equals(that.icon) : that.icon != null) return false;
			if (allowRemoteTrigger != that.allowRemoteTrigger) return false;
			if (allowLocalTrigger != that.allowLocalTrigger) return false;
			return color != null ? color.equals(that.color) : that.color == null;
		}

		/**
		 * The two trigger flags are left out, which still keeps the hash consistent with equals,
		 * because snapshots that are equal always have equal hashes.
		 */
		@Override
		public int hashCode() {
			int result = uuid != null ? uuid.hashCode() : 0;
			result = 31 * result + (name != null ? name.hashCode() : 0);
			result = 31 * result + (config != null ? config.hashCode() : 0);
			result = 31 * result + (icon != null ? icon.hashCode() : 0);
			result = 31 * result + (color != null ? color.hashCode() : 0);
			return result;
		}

		/**
		 * The trigger fields are filled from task.enabled and task.locked, the same fields
		 * saveTask writes to allow_remote_trigger and allow_local_trigger, so this snapshot
		 * matches one read back from that row.
		 */
		public static TaskSnapshot fromTask(Manager.Task task) {
			return new TaskSnapshot(task.identifier, task.name, ButtonConfigJson.serializeButtons(task.properties).toString(), task.icon.toString(), task.color.toString(), task.enabled, task.locked);
		}
	}

	/**
	 * Version 1 schema: creates the buttons and tasks tables, then lets OldDBMigration fill them.
	 */
	private static class InitialVersionMigration extends Flyway.MigrationInfo {
		public InitialVersionMigration() {
			// The checksum is hash(buttons SQL) * 31 + hash(tasks SQL), so any change to either
			// CREATE text changes the checksum handed to Flyway.
			super(MigrationVersion.fromVersion("1"), ("CREATE TABLE buttons (device_id TEXT UNIQUE NOT NULL, uuid TEXT UNIQUE, name TEXT," +
							"color TEXT NOT NULL," +
							"spu TEXT NOT NULL," +
							"config TEXT NOT NULL" +
							");").hashCode() * 31
					+ ("CREATE TABLE tasks (uuid TEXT UNIQUE NOT NULL, name TEXT," +
							"config TEXT NOT NULL," +
							"color TEXT NOT NULL," +
							"icon TEXT NOT NULL" +
							");").hashCode(),
					new Flyway.MigrationAdapter(new JdbcMigration() {
					@Override
					public void migrate(Connection connection) throws Exception {
						try (java.sql.PreparedStatement statement = connection.prepareStatement("CREATE TABLE buttons (device_id TEXT UNIQUE NOT NULL, uuid TEXT UNIQUE, name TEXT," +
									"color TEXT NOT NULL," +
									"spu TEXT NOT NULL," +
									"config TEXT NOT NULL" +
									");")) {
							try (java.sql.PreparedStatement statement1 = connection.prepareStatement("CREATE TABLE tasks (uuid TEXT UNIQUE NOT NULL, name TEXT," +
											"config TEXT NOT NULL," +
											"color TEXT NOT NULL," +
											"icon TEXT NOT NULL" +
											");")) {
								// Both statements are prepared first and then run
								// buttons-then-tasks; if preparing either one fails, neither table
								// is created by this method.
								statement.execute();
								statement1.execute();
							}
						}
						// Runs only after both tables exist, so rows moved over by OldDBMigration
						// have tables to land in.
						OldDBMigration.getInstance().migrate(connection, OldDBMigration.Name.ManagerPersister);
					}
				}
			), "io.selrera.services.java.ManagerPersister$V1__Initial_version",
					"io.selrera.services.java.ManagerPersister$V1__Initial_version");
		}
	}

	/**
	 * Version 2 adds the two trigger columns with default 0, so tasks stored before this migration
	 * read back as false from getBoolean.
	 */
	private static class AllowTriggerMigration extends Flyway.MigrationInfo {
		public AllowTriggerMigration() {
			// Same checksum scheme as version 1: hash of the first ALTER times 31 plus hash of the
			// second.
			super(MigrationVersion.fromVersion("2"), "ALTER TABLE tasks ADD COLUMN allow_remote_trigger INTEGER NOT NULL DEFAULT 0;".hashCode() * 31
					+ "ALTER TABLE tasks ADD COLUMN allow_local_trigger INTEGER NOT NULL DEFAULT 0;".hashCode(),
					new Flyway.MigrationAdapter(new JdbcMigration() {
					@Override
					public void migrate(Connection connection) throws Exception {
						try (java.sql.PreparedStatement statement = connection.prepareStatement("ALTER TABLE tasks ADD COLUMN allow_remote_trigger INTEGER NOT NULL DEFAULT 0;")) {
							try (java.sql.PreparedStatement statement1 = connection.prepareStatement("ALTER TABLE tasks ADD COLUMN allow_local_trigger INTEGER NOT NULL DEFAULT 0;")) {
								statement.execute();
								statement1.execute();
							}
						}
					}
				}
			), "io.selrera.services.java.ManagerPersister$V2__Allow_remote_trigger",
					"io.selrera.services.java.ManagerPersister$V2__Allow_remote_trigger");
		}
	}

	/**
	 * Version 3 adds serial_number with default NULL, so older buttons load with no serial number
	 * and take the manager's value during the merge.
	 */
	private static class SerialNumberMigration extends Flyway.MigrationInfo {
		public SerialNumberMigration() {
			super(MigrationVersion.fromVersion("3"), "ALTER TABLE buttons ADD COLUMN serial_number TEXT DEFAULT NULL".hashCode(),
					new Flyway.MigrationAdapter(new JdbcMigration() {
						@Override
						public void migrate(Connection connection) throws Exception {
							try (java.sql.PreparedStatement statement = connection.prepareStatement("ALTER TABLE buttons ADD COLUMN serial_number TEXT DEFAULT NULL")) {
								statement.execute();
							}
						}
					}), "io.selrera.services.java.ManagerPersister$V3__Serial_number",
					"io.selrera.services.java.ManagerPersister$V3__Serial_number");
		}
	}

	/**
	 * Becomes true only inside the pool job that hands stored data to the manager; until then
	 * every listener callback is ignored, so changes made before loading are not written.
	 */
	private boolean loaded = false;

	/**
	 * Static holder that stays null until setInstance is called.
	 */
	private static ManagerPersister instance;

	public static ManagerPersister getInstance() {
		return instance;
	}

	public static void setInstance(ManagerPersister instance) {
		ManagerPersister.instance = instance;
	}

	@Override
	public ServiceType getServiceType() {
		return Type.MANAGER_PERSISTER;
	}

	/**
	 * Declares the DB, old-database migration, Flyway and Manager services as dependencies;
	 * initialize uses their instances.
	 */
	@Override
	public Set<? extends ServiceType> getDependencies() {
		return ImmutableSet.of(DB.Type.DB, OldDBMigration.Type.OLD_DB_MIGRATION, Flyway.Type.FLYWAY, Manager.Type.MANAGER);
	}

	/**
	 * Posts the load to the background and registers the listeners right away on the calling
	 * thread; the listeners stay inactive until loaded is set.
	 */
	@Override
	public void initialize(Map<? extends ServiceType, ? extends Service2<?>> map) {
		ThreadPools.getInstance().postToBackground(new Runnable() {
			@Override
			public void run() {
				dataSource = DB.getInstance().getDataSource("manager");
				// The migrations are listed in version order 1, 2, 3, and the SELECTs below read
				// columns added by versions 2 and 3, so they must run first.
				Flyway.getInstance().migrate(dataSource, Arrays.asList(
						new InitialVersionMigration(),
						new AllowTriggerMigration(),
						new SerialNumberMigration()
				));
				try (Connection connection = dataSource.getConnection()) {
					try (Statement statement = connection.createStatement()) {
						final List<ButtonRecord> buttonRows = new ArrayList<>();
						try (ResultSet resultSet = statement.executeQuery("SELECT device_id, uuid, name, color, spu, config, serial_number FROM buttons")) {
							while (resultSet.next()) {
								String deviceId = resultSet.getString("device_id");
								String uuid = resultSet.getString("uuid");
								String name = resultSet.getString("name");
								String color = resultSet.getString("color");
								String spu = resultSet.getString("spu");
								String config = resultSet.getString("config");
								String serialNumber = resultSet.getString("serial_number");
								buttonRows.add(new ButtonRecord(deviceId, uuid, name, color, spu, config, serialNumber));
								// The cache is filled at read time, so a later saveButton with
								// identical values finds a matching snapshot and skips the write.
								buttonCache.put(deviceId, new ButtonSnapshot(uuid, name, color, spu, config, serialNumber));
							}
						}
						final List<TaskRecord> taskRows = new ArrayList<>();
						try (ResultSet resultSet = statement.executeQuery("SELECT uuid, name, config, icon, color, allow_remote_trigger, allow_local_trigger FROM tasks")) {
							while (resultSet.next()) {
								String uuid = resultSet.getString("uuid");
								String name = resultSet.getString("name");
								String config = resultSet.getString("config");
								String icon = resultSet.getString("icon");
								String color = resultSet.getString("color");
								// Integer columns read as booleans: 0 gives false and any other
								// value gives true.
								boolean allowRemoteTrigger = resultSet.getBoolean("allow_remote_trigger");
								boolean allowLocalTrigger = resultSet.getBoolean("allow_local_trigger");
								taskRows.add(new TaskRecord(uuid, name, config, icon, color, allowRemoteTrigger, allowLocalTrigger));
								taskCache.put(uuid, new TaskSnapshot(uuid, name, config, icon, color, allowRemoteTrigger, allowLocalTrigger));
							}
						}
						// Merging into the manager happens as a separate job on the pool, after
						// the connection is closed, using the record lists collected above.
						ThreadPools.getInstance().submit(new Runnable() {
							@Override
							public void run() {
								// Set before merging, so listener events raised by the merge pass
								// their guard; saveButton and saveTask then write only where a
								// merged value differs from the cached row snapshot.
								loaded = true;
								for (ButtonRecord br : buttonRows) {
									// Inside this loop, loaded names the button decoded from the
									// row, not the loaded field.
									Manager.Button loaded = toButton(br.deviceId, br.uuid, br.name, br.color, br.spu, br.config, br.serialNumber);
									Manager.Button inManager = Manager.getInstance().findButton(br.deviceId);
									// A stored button the manager does not know yet is handed to
									// the manager as read from the database.
									if (inManager == null) {
										Manager.getInstance().dropButton(loaded);
									} else {
										// Merge the stored data into the button the manager already knows
										Manager.Button updated = inManager;
										// For a button the manager already has, the stored name
										// and properties always win; UUID, color, SPU and serial
										// number come from storage only when the manager's value
										// is missing or unknown. Example: manager color
										// FLIC_COLOR_UNKNOWN and stored color a known name gives
										// the stored color.
										if (inManager.uuid == null && loaded.uuid != null) {
											updated = updated.withUuid(loaded.uuid);
										}
										updated = updated.withName(loaded.name);
										if (inManager.color == Color.FLIC_COLOR_UNKNOWN) {
											updated = updated.withColor(loaded.color);
										}
										if (inManager.spu == SPU.UNKNOWN) {
											updated = updated.withSpu(loaded.spu);
										}
										if (inManager.serialNumber == null) {
											updated = updated.withSerialNumber(loaded.serialNumber);
										}
										updated = updated.withProperties(loaded.properties);
										Manager.getInstance().dropButton(updated);
									}
								}
								// Every stored task is converted and added; tasks are not merged
								// with any the manager may already hold.
								for (TaskRecord tr : taskRows) {
									Manager.Task task = toTask(tr.uuid, tr.name, tr.config, tr.icon, tr.color, tr.allowRemoteTrigger, tr.allowLocalTrigger);
									Manager.getInstance().addTask(task);
								}
							}
						});
					}
				} catch (SQLException e) {
					logger.error("", e);
				}
			}
		});
		// Each callback defers its database work to a background thread and does nothing while
		// loaded is false; all three callbacks capture the button passed in.
		Manager.getInstance().addButtonListener(new Manager.ButtonListener() {
			@Override
			public void onButtonAdded(final Manager.Button button) {
				if (loaded) {
					ThreadPools.getInstance().postToBackground(new Runnable() {
						@Override
						public void run() {
							saveButton(button);
						}
					});
				}
			}

			@Override
			public void onButtonChanged(final Manager.Button button) {
				if (loaded) {
					ThreadPools.getInstance().postToBackground(new Runnable() {
						@Override
						public void run() {
							saveButton(button);
						}
					});
				}
			}

			@Override
			public void onButtonRemoved(final Manager.Button button) {
				if (loaded) {
					ThreadPools.getInstance().postToBackground(new Runnable() {
						@Override
						public void run() {
							// Deletion is keyed by button.identifier, the value saveButton stores
							// in device_id.
							deleteButton(button.identifier);
						}
					});
				}
			}

			@Override
			public String getIdentifier() {
				return "ManagerPersister";
			}
		});
		// Mirrors the button listener for tasks: saves on add and change, deletes on remove, only
		// after loading.
		Manager.getInstance().addTaskListener(new Manager.TaskListener() {
			@Override
			public void onTaskAdded(final Manager.Task task) {
				if (loaded) {
					ThreadPools.getInstance().postToBackground(new Runnable() {
						@Override
						public void run() {
							saveTask(task);
						}
					});
				}
			}

			@Override
			public void onTaskChanged(final Manager.Task task) {
				if (loaded) {
					ThreadPools.getInstance().postToBackground(new Runnable() {
						@Override
						public void run() {
							saveTask(task);
						}
					});
				}
			}

			@Override
			public void onTaskRemoved(final Manager.Task task) {
				if (loaded) {
					ThreadPools.getInstance().postToBackground(new Runnable() {
						@Override
						public void run() {
							deleteTask(task.identifier);
						}
					});
				}
			}

			@Override
			public String getIdentifier() {
				return "ManagerPersister";
			}
		});
	}

	/**
	 * Decodes one tasks row into a Manager.Task; icon and color names that match no enum constant
	 * are logged and replaced by UNKNOWN rather than failing.
	 */
	private static Manager.Task toTask(String uuid, String name, String config, String iconString, String colorString, boolean allowRemoteTrigger, boolean allowLocalTrigger) {
		Manager.Task.Icon icon;
		try {
			icon = Manager.Task.Icon.valueOf(iconString);
		} catch (IllegalArgumentException e) {
			logger.error("", e);
			icon = Manager.Task.Icon.UNKNOWN;
		}
		Manager.Task.Color color;
		try {
			color = Manager.Task.Color.valueOf(colorString);
		} catch (IllegalArgumentException e) {
			logger.error("", e);
			color = Manager.Task.Color.UNKNOWN;
		}
		Manager.Properties properties = ButtonConfigJson.deserializeButtons(new JsonParser().parse(config));
		return new Manager.Task(uuid, name, properties, icon, color, allowRemoteTrigger, allowLocalTrigger);
	}

	/**
	 * Writes a button only when its snapshot differs from the cached one or none is cached.
	 * Example: the first call for a new device stores the snapshot, finds no row and INSERTs; a
	 * repeat call with identical values does nothing; a later call with a new name UPDATEs.
	 */
	public void saveButton(final Manager.Button button) {
		if (!buttonCache.containsKey(button.identifier) || !buttonCache.get(button.identifier).equals(ButtonSnapshot.fromButton(button))) {
			// The cache is updated before the write. If the write fails, the entry is dropped so
			// the same values are written again.
			buttonCache.put(button.identifier, ButtonSnapshot.fromButton(button));
			logger.debug("saveButton: " + button.identifier);
			try (Connection connection = dataSource.getConnection()) {
				// A SELECT on device_id decides between INSERT and UPDATE, because the table's
				// UNIQUE device_id would reject a second INSERT.
				try (PreparedStatement statement = connection.prepareStatement("SELECT device_id FROM buttons WHERE device_id = ?")) {
					statement.setString(1, button.identifier);
					try (ResultSet resultSet = statement.executeQuery()) {
						if (!resultSet.next()) {
							// No such button in DB, add it
							try (PreparedStatement s = connection.prepareStatement("INSERT INTO buttons (device_id, uuid, name, color, spu, config, serial_number) VALUES (?, ?, ?, ?, ?, ?, ?)")) {
								s.setString(1, button.identifier);
								// An empty UUID is stored as NULL like a missing one, since the
								// uuid column is UNIQUE and several buttons may have none.
								if (!Strings.isNullOrEmpty(button.uuid)) {
									s.setString(2, button.uuid);
								} else {
									s.setNull(2, Types.VARCHAR);
								}
								// Only a null name becomes NULL; an empty name is stored as empty
								// text.
								if (button.name != null) {
									s.setString(3, button.name);
								} else {
									s.setNull(3, Types.VARCHAR);
								}
								s.setString(4, button.color.toString());
								s.setString(5, button.spu.toString());
								s.setString(6, ButtonConfigJson.serializeButtons(button.properties).toString());
								// setString with a null serial number stores NULL.
								s.setString(7, button.serialNumber);
								s.executeUpdate();
							}
						} else {
							// Update the existing button
							try (PreparedStatement s = connection.prepareStatement("UPDATE buttons SET uuid = ?, name = ?, color = ?, spu = ?, config = ?, serial_number = ? WHERE device_id = ?")) {
								if (!Strings.isNullOrEmpty(button.uuid)) {
									s.setString(1, button.uuid);
								} else {
									s.setNull(1, Types.VARCHAR);
								}
								if (button.name != null) {
									s.setString(2, button.name);
								} else {
									s.setNull(2, Types.VARCHAR);
								}
								s.setString(3, button.color.toString());
								s.setString(4, button.spu.toString());
								s.setString(5, ButtonConfigJson.serializeButtons(button.properties).toString());
								s.setString(6, button.serialNumber);
								s.setString(7, button.identifier);
								s.executeUpdate();
							}
						}
					}
				} catch (Exception e) {
					// This catch also covers runtime errors, such as from serializing properties;
					// the cache entry is removed so the next save for this button tries the write
					// again.
					buttonCache.remove(button.identifier);
					logger.error("saveButton", e);
				}
			} catch (SQLException e) {
				// Reached when getting or closing the connection fails; removing the entry again
				// makes the next save retry.
				buttonCache.remove(button.identifier);
				logger.error("", e);
			}
		}
	}

	/**
	 * Removes the row and the cache entry; the entry goes first, so a later save with the same id
	 * always writes rather than matching a stale snapshot.
	 */
	public void deleteButton(String deviceId) {
		logger.debug("deleteButton: " + deviceId);
		buttonCache.remove(deviceId);
		try (Connection connection = dataSource.getConnection()) {
			try (PreparedStatement statement = connection.prepareStatement("DELETE FROM buttons WHERE device_id = ?")) {
				statement.setString(1, deviceId);
				statement.executeUpdate();
			} catch (Exception e) {
				logger.error("deleteButton", e);
			}
		} catch (SQLException e) {
			logger.error("", e);
		}
	}

	public void saveTask(Manager.Task task) {
		// Same change check as saveButton: no cached snapshot, or one that differs from the
		// current task, leads to a write; an equal one skips it.
		if (!taskCache.containsKey(task.identifier) || !taskCache.get(task.identifier).equals(TaskSnapshot.fromTask(task))) {
			taskCache.put(task.identifier, TaskSnapshot.fromTask(task));
			logger.debug("saveTask: " + task.identifier);
			try (Connection connection = dataSource.getConnection()) {
				// The task's identifier is its uuid key; a SELECT on it decides between INSERT and
				// UPDATE.
				try (PreparedStatement statement = connection.prepareStatement("SELECT uuid FROM tasks WHERE uuid = ?")) {
					statement.setString(1, task.identifier);
					try (ResultSet resultSet = statement.executeQuery()) {
						if (!resultSet.next()) {
							try (PreparedStatement s = connection.prepareStatement("INSERT INTO tasks (uuid, name, config, icon, color, allow_remote_trigger, allow_local_trigger) VALUES (?, ?, ?, ?, ?, ?, ?)")) {
								s.setString(1, task.identifier);
								// Unlike buttons, an empty task name is stored as NULL as well as
								// a null one.
								if (!Strings.isNullOrEmpty(task.name)) {
									s.setString(2, task.name);
								} else {
									s.setNull(2, Types.VARCHAR);
								}
								s.setString(3, ButtonConfigJson.serializeButtons(task.properties).toString());
								s.setString(4, task.icon.toString());
								s.setString(5, task.color.toString());
								// enabled fills allow_remote_trigger and locked fills
								// allow_local_trigger, in both the INSERT and the UPDATE.
								s.setBoolean(6, task.enabled);
								s.setBoolean(7, task.locked);
								s.executeUpdate();
							}
						} else {
							try (PreparedStatement s = connection.prepareStatement("UPDATE tasks SET name = ?, config = ?, icon = ?, color = ?, allow_remote_trigger = ?, allow_local_trigger = ? WHERE uuid = ?")) {
								if (!Strings.isNullOrEmpty(task.name)) {
									s.setString(1, task.name);
								} else {
									s.setNull(1, Types.VARCHAR);
								}
								s.setString(2, ButtonConfigJson.serializeButtons(task.properties).toString());
								s.setString(3, task.icon.toString());
								s.setString(4, task.color.toString());
								s.setBoolean(5, task.enabled);
								s.setBoolean(6, task.locked);
								s.setString(7, task.identifier);
								s.executeUpdate();
							}
						}
					}
				}
			} catch (SQLException e) {
				// The snapshot stored before the write is removed so the next save for this task
				// writes again.
				taskCache.remove(task.identifier);
				logger.error("", e);
			}
		}
	}

	/**
	 * Deletes a task row by uuid and its cache entry, so a later save with the same uuid goes to
	 * the database.
	 */
	public void deleteTask(String uuid) {
		logger.debug("deleteTask: " + uuid);
		taskCache.remove(uuid);
		try (Connection connection = dataSource.getConnection()) {
			try (PreparedStatement statement = connection.prepareStatement("DELETE FROM tasks WHERE uuid = ?")) {
				statement.setString(1, uuid);
				statement.executeUpdate();
			}
		} catch (SQLException e) {
			logger.error("", e);
		}
	}
}
