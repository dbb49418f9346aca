/*
 * Restores saved providers and buttons from the "executor" database at startup and writes later
 * changes back to it. initialize posts background work that runs the schema migration and reads
 * both tables into plain records. It then submits a second task that rebuilds each provider,
 * caches its state, pushes it to its executer and updates the Executor's buttons; after that it
 * marks the service initialized and runs the queued tasks. Executor listeners call saveProvider
 * and saveButton on a background thread, but only once providersLoaded is set. The two state maps
 * let those save methods skip writes when nothing has changed.
 */
package io.selrera.services.java;

import com.google.common.collect.ImmutableSet;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import io.selrera.core.Schema;
import io.selrera.core.service.Service2;
import io.selrera.core.java.providers.ProviderExecuter;
import io.selrera.core.java.providers.ProviderSerializer;
import io.selrera.core.java.services.DB;
import io.selrera.core.java.services.Executor;
import io.selrera.core.java.services.Flyway;
import io.selrera.core.java.services.Manager;
import io.selrera.core.java.services.OldDBMigration;
import io.selrera.core.java.services.Threads;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.sql.DataSource;

import org.flywaydb.core.api.MigrationVersion;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ExecutorPersister implements Service2<ExecutorPersister> {
	/**
	 * Set through setInstance; getInstance returns null until then.
	 */
	private static ExecutorPersister instance;
	private static final Logger logger = LoggerFactory.getLogger(ExecutorPersister.class);
	/**
	 * Assigned inside the background task started by initialize; saveButton and saveProvider both
	 * use it, so they depend on that task having run.
	 */
	private DataSource dataSource;

	/**
	 * Last known state per device id, filled from the table at startup, so a button that is loaded
	 * unchanged is not written again.
	 */
	private final Map<String, ButtonState> buttonStates = new HashMap<>();

	/**
	 * Every access in this class synchronizes on this map, because it is read and written from
	 * both the restore task and the save tasks.
	 */
	private final Map<Executor.Provider.ProviderType, ProviderState> providerStates = new HashMap<>();

	/**
	 * Set at the start of the restore task, before providers are rebuilt, so the updates fired
	 * during the restore reach saveProvider, which then skips them because their state is already
	 * cached.
	 */
	private boolean providersLoaded = false;

	private boolean initialized = false;

	/**
	 * Filled by whenInitialized before the restore finishes; the tasks run in the order they were
	 * added, on the thread that runs the restore task.
	 */
	private final ArrayList<Runnable> pendingTasks = new ArrayList<>();

	public static ExecutorPersister getInstance() {
		return instance;
	}

	public static void setInstance(ExecutorPersister instance) {
		ExecutorPersister.instance = instance;
	}

	@Override
	public ServiceType getServiceType() {
		return Type.EXECUTOR_PERSISTER;
	}

	@Override
	public Set<? extends ServiceType> getDependencies() {
		// initialize calls getInstance on DB, Flyway and Executor, so those services must be ready
		// before this one starts.
		return ImmutableSet.of(
			DB.Type.DB,
			Flyway.Type.FLYWAY,
			Executor.Type.EXECUTOR
		);
	}

	@Override
	public void initialize(Map<? extends ServiceType, ? extends Service2<?>> dependencies) {
		// All database work runs off the caller's thread, so initialize returns before anything
		// has been restored.
		Threads.getInstance().postToBackground(new Runnable() {
			@Override
			public void run() {
				dataSource = DB.getInstance().getDataSource("executor");
				// The migration runs before the reads, so both tables exist on a first start.
				Flyway.getInstance().migrate(dataSource,
						Arrays.asList(
								new org.flywaydb.core.api.resolver.ResolvedMigration[]{new InitialMigration()}
						)
				);
				// One Statement serves both queries; each ResultSet is closed by its own try block
				// before the next query runs.
				try (
					Connection connection = dataSource.getConnection();
					Statement statement = connection.createStatement();
				) {
					// Rows are copied into records here, so the database work ends in this task
					// and objects are rebuilt in the submitted one.
					final List<ProviderRecord> providerRecords = new ArrayList<>();
					try (ResultSet rows = statement.executeQuery("SELECT type, disabled, settings, data FROM providers")) {
						while (rows.next()) {
							String type = rows.getString("type");
							String settings = rows.getString("settings");
							String data = rows.getString("data");
							boolean disabled = rows.getBoolean("disabled");
							providerRecords.add(new ProviderRecord(type, settings, data, disabled));
						}
					}
					final List<ButtonRecord> buttonRecords = new ArrayList<>();
					try (ResultSet rows = statement.executeQuery("SELECT device_id, paused FROM buttons")) {
						while (rows.next()) {
							String deviceId = rows.getString("device_id");
							boolean paused = rows.getBoolean("paused");
							buttonStates.put(deviceId, new ButtonState(paused));
							buttonRecords.add(new ButtonRecord(deviceId, paused));
						}
					}
					// The records are captured as final locals and handed to the submitted task.
					Threads.getInstance().submit(new Runnable() {
						@Override
						public void run() {
							providersLoaded = true;
							for (ProviderRecord providerRecord : providerRecords) {
								// The try covers each record on its own, so a row with an unknown
								// type or bad JSON is logged and skipped while the rest still
								// load.
								try {
									Executor.Provider provider = createProvider(providerRecord.type, providerRecord.settings, providerRecord.data, providerRecord.disabled);
									synchronized (providerStates) {
										// The state is cached before update is called, so the
										// listener's saveProvider call finds an equal state and
										// does not write the row back.
										providerStates.put(provider.getType(), ProviderState.fromProvider(provider));
									}
									ProviderExecuter providerExecuter = io.selrera.services.java.Executor.getInstance().getProviderExecuter(provider.getType());
									// If no executer exists for the type, the state stays cached
									// but nothing is pushed.
									if (providerExecuter != null) {
										providerExecuter.update(provider);
									}
								} catch (Exception e) {
									logger.error("", e);
								}
							}
							for (ButtonRecord buttonRecord : buttonRecords) {
								Executor.FlicButton button = io.selrera.services.java.Executor.getInstance().getButton(buttonRecord.deviceId);
								// A device id the Executor does not know yet becomes a new button
								// with empty Properties; a known button keeps its other data and
								// only takes the stored flag.
								if (button == null) {
									button = new Executor.FlicButton(buttonRecord.deviceId, new Manager.Properties(), buttonRecord.paused);
								} else {
									button = button.withConnected(buttonRecord.paused);
								}
								io.selrera.services.java.Executor.getInstance().updateButton(button);
							}
							// Set only after every provider and button record has been applied,
							// and before the queued tasks run.
							initialized = true;
							for (Runnable runnable : pendingTasks) {
								runnable.run();
							}
						}
					});
				} catch (SQLException e) {
					logger.error("", e);
				}
			}
		});
		// Registered right after the background work is posted, so it is usually active before the
		// restore; events that arrive earlier are ignored by the providersLoaded check.
		io.selrera.services.java.Executor.getInstance().addProviderListener(new Executor.ProviderListener() {
			@Override
			public void onProviderUpdated(final Executor.Provider<?, ?> provider) {
				if (!providersLoaded) {
					return;
				}
				Threads.getInstance().postToBackground(new Runnable() {
					@Override
					public void run() {
						saveProvider(provider);
					}
				});
			}

			@Override
			public String getId() {
				return "ExecutorPersister";
			}
		});
		io.selrera.services.java.Executor.getInstance().addButtonListener(new Executor.ButtonListener() {
			@Override
			public void onButtonAdded(final Executor.FlicButton button) {
				if (!providersLoaded) {
					return;
				}
				Threads.getInstance().postToBackground(new Runnable() {
					@Override
					public void run() {
						saveButton(button);
					}
				});
			}

			@Override
			public String getId() {
				return "ExecutorPersister";
			}
		});
	}

	/**
	 * After initialization the runnable runs at once on the caller's thread; before that it is
	 * queued and later runs on the restore thread.
	 */
	public void whenInitialized(Runnable runnable) {
		if (!initialized) {
			pendingTasks.add(runnable);
		} else {
			runnable.run();
		}
	}

	/**
	 * Writes only when the cached state differs. The cache is updated before the write; a failed
	 * write drops the entry, so the same state is written again.
	 */
	public void saveButton(Executor.FlicButton button) {
		// Equality uses only the connected flag wrapped in ButtonState, so a change to any other
		// part of the button causes no write.
		if (buttonStates.containsKey(button.name) && buttonStates.get(button.name).equals(ButtonState.fromButton(button))) {
			return;
		}
		buttonStates.put(button.name, ButtonState.fromButton(button));
		logger.debug("saveButton: " + button.name);
		// Looks the row up by device_id, which is UNIQUE in the schema, and then updates it or
		// inserts a new one.
		try (
			Connection connection = dataSource.getConnection();
			PreparedStatement statement = connection.prepareStatement("SELECT device_id FROM buttons WHERE device_id = ?");
		) {
			statement.setString(1, button.name);
			try (ResultSet rows = statement.executeQuery()) {
				if (!rows.next()) {
					try (PreparedStatement statement2 = connection.prepareStatement("INSERT INTO buttons (device_id, paused) VALUES (?, ?)")) {
						statement2.setString(1, button.name);
						// button.connected goes into the paused column; on load, initialize passes
						// that column back through withConnected, which completes the round trip.
						statement2.setBoolean(2, button.connected);
						statement2.executeUpdate();
					}
				} else {
					try (PreparedStatement statement2 = connection.prepareStatement("UPDATE buttons SET paused = ? WHERE device_id = ?")) {
						statement2.setBoolean(1, button.connected);
						statement2.setString(2, button.name);
						statement2.executeUpdate();
					}
				}
			}
		} catch (SQLException e) {
			buttonStates.remove(button.name);
			logger.error("", e);
		}
	}

	/**
	 * The type string selects the serializer, and settings and data are each parsed as JSON before
	 * being deserialized; parse errors propagate to the caller, which logs them for each record.
	 */
	private static <S extends Schema, D> Executor.Provider<S, D> createProvider(String providerType, String settingsJson, String dataJson, boolean disabled) {
		ProviderSerializer serializer = ProviderSerializer.Registry.forType(ProviderSerializer.Registry.parseType(providerType));
		JsonParser parser = new JsonParser();
		JsonElement settingsElement = parser.parse(settingsJson);
		JsonElement dataElement = parser.parse(dataJson);
		return serializer.construct(serializer.deserializeSettings(settingsElement), serializer.deserializeData(dataElement), disabled);
	}

	private void saveProvider(Executor.Provider provider) {
		synchronized (providerStates) {
			// The check and the put share one lock, so two threads saving the same type cannot
			// both see a stale entry; the write itself runs outside the lock.
			if (providerStates.containsKey(provider.getType()) && providerStates.get(provider.getType()).equals(ProviderState.fromProvider(provider))) {
				return;
			}
			providerStates.put(provider.getType(), ProviderState.fromProvider(provider));
		}
		logger.debug("saveProvider: " + provider.getType());
		try (
			Connection connection = dataSource.getConnection();
			PreparedStatement statement = connection.prepareStatement("SELECT type FROM providers WHERE type = ?")
		) {
			statement.setString(1, provider.getType().toString());
			try (ResultSet rows = statement.executeQuery()) {
				if (!rows.next()) {
					try (PreparedStatement statement2 = connection.prepareStatement("INSERT INTO providers (type, disabled, settings, data) VALUES (?, ?, ?, ?)")) {
						statement2.setString(1, provider.getType().toString());
						// disabled is stored as 1 or 0 to match the INTEGER column.
						statement2.setInt(2, provider.isDisabled() ? 1 : 0);
						// Settings and data are saved as JSON text, the same form createProvider
						// parses on load.
						statement2.setString(3, ProviderSerializer.Registry.forType(provider.getType()).serializeSettings(provider.getSettings()).toString());
						statement2.setString(4, ProviderSerializer.Registry.forType(provider.getType()).serializeData(provider.getData()).toString());
						statement2.executeUpdate();
					}
				} else {
					try (PreparedStatement statement2 = connection.prepareStatement("UPDATE providers SET disabled = ?, settings = ?, data = ? WHERE type = ?")) {
						statement2.setInt(1, provider.isDisabled() ? 1 : 0);
						statement2.setString(2, ProviderSerializer.Registry.forType(provider.getType()).serializeSettings(provider.getSettings()).toString());
						statement2.setString(3, ProviderSerializer.Registry.forType(provider.getType()).serializeData(provider.getData()).toString());
						statement2.setString(4, provider.getType().toString());
						statement2.executeUpdate();
					}
				}
			}
		} catch (Exception e) {
			synchronized (providerStates) {
				providerStates.remove(provider.getType());
			}
			logger.error("", e);
		}
	}

	/**
	 * Cached form of a button for change detection, compared on its single flag.
	 */
	private static class ButtonState {
		public final boolean paused;

		public ButtonState(boolean paused) {
			this.paused = paused;
		}

		@Override
		public boolean equals(Object o) {
			if (this == o) return true;
			if (o == null || getClass() != o.getClass()) return false;

			ButtonState that = (ButtonState) o;

			if (paused != that.paused) return false;

			return true;
		}

		@Override
		public int hashCode() {
			return (paused ? 1 : 0);
		}

		public static ButtonState fromButton(Executor.FlicButton button) {
			return new ButtonState(button.connected);
		}
	}

	/**
	 * Snapshot of a provider for change detection; equality relies on the settings' and data's own
	 * equals methods.
	 */
	private static class ProviderState {
		public final boolean disabled;
		public final Schema settings;
		public final Object data;

		public ProviderState(boolean disabled, Schema settings, Object data) {
			this.disabled = disabled;
			this.settings = settings;
			this.data = data;
		}

		@Override
		public boolean equals(Object o) {
			if (this == o) return true;
			if (o == null || getClass() != o.getClass()) return false;

			ProviderState that = (ProviderState) o;

			if (disabled != that.disabled) return false;
			if (!settings.equals(that.settings)) return false;
			// A null data value equals only another null.
			return data != null ? data.equals(that.data) : that.data == null;

		}

		@Override
		public int hashCode() {
			// Combines the same three fields that equals compares, using the 31 multiplier, so
			// equal states hash alike.
			int result = (disabled ? 1 : 0);
			result = 31 * result + settings.hashCode();
			result = 31 * result + (data != null ? data.hashCode() : 0);
			return result;
		}

		public static ProviderState fromProvider(Executor.Provider<?, ?> provider) {
			return new ProviderState(provider.isDisabled(), provider.getSettings(), provider.getData());
		}
	}

	/**
	 * Holds a buttons row between the query and the restore task.
	 */
	private static class ButtonRecord {
		public final String deviceId;
		public final boolean paused;

		public ButtonRecord(String deviceId, boolean paused) {
			this.deviceId = deviceId;
			this.paused = paused;
		}
	}

	/**
	 * Holds a providers row as raw text; settings and data are JSON strings that are parsed later.
	 */
	private static class ProviderRecord {
		public final String type;
		public final String settings;
		public final String data;
		public final boolean disabled;

		private ProviderRecord(String providerType, String settings, String data, boolean disabled) {
			this.type = providerType;
			this.settings = settings;
			this.data = data;
			this.disabled = disabled;
		}
	}

	/**
	 * Key that identifies this service in dependency sets and maps.
	 */
	public enum Type implements ServiceType {
		EXECUTOR_PERSISTER;
	}

	/**
	 * Version 1 migration that creates both tables and then hands the same connection to
	 * OldDBMigration.
	 */
	private static class InitialMigration extends Flyway.MigrationInfo {

		public InitialMigration() {
			// The checksum is derived from the two schema statements
			super(MigrationVersion.fromVersion("1"), "CREATE TABLE buttons (device_id TEXT UNIQUE NOT NULL, paused INTEGER NOT NULL DEFAULT 0);".hashCode() * 31 + "CREATE TABLE providers (type TEXT UNIQUE NOT NULL, settings TEXT DEFAULT NULL, data TEXT DEFAULT NULL, disabled INTEGER NOT NULL DEFAULT 0);".hashCode(), new Flyway.MigrationAdapter(new org.flywaydb.core.api.migration.jdbc.JdbcMigration() {
				@Override
				public void migrate(Connection connection) throws Exception {
					try (
							PreparedStatement statement = connection.prepareStatement("CREATE TABLE buttons (device_id TEXT UNIQUE NOT NULL, paused INTEGER NOT NULL DEFAULT 0);");
							PreparedStatement statement2 = connection.prepareStatement("CREATE TABLE providers (type TEXT UNIQUE NOT NULL, settings TEXT DEFAULT NULL, data TEXT DEFAULT NULL, disabled INTEGER NOT NULL DEFAULT 0);");
					) {
						// buttons is created first, then providers.
						statement.execute();
						statement2.execute();
					}
					// Runs only after both tables exist, on the connection the migration was
					// given.
					OldDBMigration.getInstance().migrate(connection, OldDBMigration.Name.ExecutorPersister);
				}
			}), "io.selrera.services.java.ExecutorPersister$V1__Initial_version", "io.selrera.services.java.ExecutorPersister$V1__Initial_version");
		}
	}
}
