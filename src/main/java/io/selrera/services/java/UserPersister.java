/*
 * Keeps the signed-in user's profile in a "user" SQL table so it can be restored on the next
 * start. initialize needs the DB, Flyway and User services. It obtains the "user" data source,
 * applies the schema migration, loads the first stored row into User, and then subscribes to user
 * changes. After that, each change or update rewrites the table as a single row, and logout
 * empties it. SQL errors are logged and swallowed, so the in-memory user and the table can differ.
 */
package io.selrera.services.java;

import com.google.common.collect.ImmutableSet;

import io.selrera.core.java.services.DB;
import io.selrera.core.java.services.Flyway;
import io.selrera.core.java.services.OldDBMigration;
import io.selrera.core.java.services.User;
import io.selrera.core.service.Service2;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Map;
import java.util.Set;

import javax.sql.DataSource;

import org.flywaydb.core.api.MigrationVersion;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UserPersister implements Service2<UserPersister> {
	/**
	 * Static holder assigned from outside through setInstance; getInstance returns null until
	 * then.
	 */
	private static UserPersister instance;

	private static final Logger logger = LoggerFactory.getLogger(UserPersister.class);

	public static UserPersister getInstance() {
		return instance;
	}

	public static void setInstance(UserPersister instance) {
		UserPersister.instance = instance;
	}

	public enum Type implements ServiceType {
		USER_PERSISTER
	}

	@Override
	public ServiceType getServiceType() {
		return Type.USER_PERSISTER;
	}

	@Override
	public Set<? extends ServiceType> getDependencies() {
		return ImmutableSet.of(DB.Type.DB, Flyway.Type.FLYWAY, User.Type.USER);
	}

	@Override
	public void initialize(Map<? extends ServiceType, ? extends Service2<?>> map) {
		dataSource = DB.getInstance().getDataSource("user");
		// The migration runs before the SELECT below, so the table exists when it is read.
		Flyway.getInstance().migrate(dataSource, Arrays.asList(new org.flywaydb.core.api.resolver.ResolvedMigration[]{new InitialSchemaMigration()}));

		// Restore the stored user, if there is one
		try (
				Connection cn = dataSource.getConnection();
				PreparedStatement ps = cn.prepareStatement("SELECT uuid, email, first_name, last_name, cookie FROM user LIMIT 1");
				ResultSet rs = ps.executeQuery()
		) {
			if (rs.next()) {
				// The listener is added only after this call, so if updateProfile notifies
				// listeners, this service does not write the restored row straight back.
				User.getInstance().updateProfile(rs.getString("email"), rs.getString("first_name"), rs.getString("last_name"), rs.getString("uuid"), rs.getString("cookie"));
			}
		} catch (SQLException e) {
			logger.error("", e);
		}
		User.getInstance().addListener(new User.UserListener() {
			@Override
			public void onUserChanged(String email, String firstName, String lastName, String uuid, String cookie) {
				// Deleting first keeps the table at one row; since every column is UNIQUE, leaving
				// an old row could make the insert fail on a shared value.
				clearUsers();
				insertUser(uuid, email, firstName, lastName, cookie);
			}

			@Override
			public void onUserUpdated(String email, String firstName, String lastName, String uuid, String cookie) {
				clearUsers();
				insertUser(uuid, email, firstName, lastName, cookie);
			}

			@Override
			public void onLoggedOut() {
				clearUsers();
			}

			@Override
			public String getIdentifier() {
				return "UserPersister";
			}
		});
	}

	public void clearUsers() {
		try (Connection cn = dataSource.getConnection(); PreparedStatement ps = cn.prepareStatement("DELETE FROM user")) {
			ps.executeUpdate();
		} catch (SQLException e) {
			logger.error("", e);
		}
	}

	public void insertUser(String uuid, String email, String firstName, String lastName, String cookie) {
		try (Connection cn = dataSource.getConnection(); PreparedStatement ps = cn.prepareStatement("INSERT INTO user (uuid, email, first_name, last_name, cookie) VALUES (?, ?, ?, ?, ?)")) {
			ps.setString(1, uuid);
			ps.setString(2, email);
			ps.setString(3, firstName);
			ps.setString(4, lastName);
			ps.setString(5, cookie);
			ps.executeUpdate();
		} catch (SQLException e) {
			logger.error("", e);
		}
	}

	/**
	 * Assigned only in initialize, so clearUsers and insertUser throw a NullPointerException if
	 * called before it.
	 */
	private DataSource dataSource;

	// Creates the user table and moves over data from the old database
	private static class InitialSchemaMigration extends Flyway.MigrationInfo {
		/**
		 * The checksum is the hashCode of the CREATE TABLE text, matching the statement migrate
		 * executes.
		 */
		public InitialSchemaMigration() {
			super(MigrationVersion.fromVersion("1"), "CREATE TABLE user (uuid TEXT UNIQUE NOT NULL, email TEXT UNIQUE NOT NULL, first_name TEXT UNIQUE NOT NULL, last_name TEXT UNIQUE NOT NULL, cookie TEXT UNIQUE NOT NULL );".hashCode(), new Flyway.MigrationAdapter(new org.flywaydb.core.api.migration.jdbc.JdbcMigration() {
				@Override
				public void migrate(Connection cn) throws Exception {
					try (PreparedStatement ps = cn.prepareStatement("CREATE TABLE user (uuid TEXT UNIQUE NOT NULL, email TEXT UNIQUE NOT NULL, first_name TEXT UNIQUE NOT NULL, last_name TEXT UNIQUE NOT NULL, cookie TEXT UNIQUE NOT NULL );")) {
						ps.execute();
					}
					// Old data is copied on the same connection right after the table is created,
					// as part of version 1, so Flyway applies it only once.
					OldDBMigration.getInstance().migrate(cn, OldDBMigration.Name.UserPersister);
				}
			}), "io.selrera.services.java.UserPersister$V1__Initial_version", "io.selrera.services.java.UserPersister$V1__Initial_version");
		}
	}
}
