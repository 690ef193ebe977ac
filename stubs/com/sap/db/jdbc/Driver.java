/*
 * Stand-in for the HANA JDBC driver and the HANA server behind it, which are the product maker's
 * and cannot be had here: each connection is an in-memory session that answers only the SQL this
 * project and its connection pool send. The MDS engine is not rebuilt: it answers plainly.
 */
package com.sap.db.jdbc;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sap.cloud.security.token.AccessToken;

import java.lang.reflect.Proxy;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DriverPropertyInfo;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A JDBC driver for URLs of the form jdbc:sap://host:port.
 */
public class Driver implements java.sql.Driver {

	private static final String LITERAL = "'((?:[^']|'')*)'";

	private static final Pattern SELECT = Pattern.compile("SELECT\\s+(?:TOP\\s+\\d+\\s+)?(.+?)\\s+FROM\\s+DUMMY", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

	private static final Pattern SELECT_ITEM = Pattern.compile("\\s*(?:(-?\\d+)|" + LITERAL + "|(CURRENT_USER)|SESSION_CONTEXT\\(\\s*" + LITERAL + "\\s*\\))\\s*(?:,(?!\\s*$)|$)", Pattern.CASE_INSENSITIVE);

	private static final Pattern SET = Pattern.compile("SET\\s+" + LITERAL + "\\s*=\\s*" + LITERAL, Pattern.CASE_INSENSITIVE);

	private static final Pattern UNSET = Pattern.compile("UNSET\\s+" + LITERAL, Pattern.CASE_INSENSITIVE);

	private static final Pattern EXECUTE_MDS = Pattern.compile(Pattern.quote("CALL SYS.EXECUTE_MDS(?, '', '', '', '', REQUEST=>?, RESPONSE=>?)") + "( WITH HINT\\(RESULT_LAG\\('hana_sr'\\)\\))?");

	/** The session variable whose JWT value reads back as the token's user. */
	private static final String APPLICATION_USER = "XS_APPLICATIONUSER";

	@Override
	public Connection connect(String url, Properties info) throws SQLException {
		if (!acceptsURL(url)) {
			return null;
		}
		String user = info.getProperty("user", "");
		String password = info.getProperty("password", "");
		if (user.isEmpty() && password.isEmpty()) {
			throw new SQLException("Authentication failed: neither user nor password given.", "28000", 10);
		}
		// An empty user logs on with a JWT as password: the session belongs to the token's user.
		return new Session(user.isEmpty() ? userOf(password) : user, info.getProperty("APPLICATION")).connection;
	}

	@Override
	public boolean acceptsURL(String url) {
		return url != null && url.startsWith("jdbc:sap://");
	}

	@Override
	public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
		return new DriverPropertyInfo[0];
	}

	@Override
	public int getMajorVersion() {
		return 1;
	}

	@Override
	public int getMinorVersion() {
		return 0;
	}

	@Override
	public boolean jdbcCompliant() {
		return false;
	}

	@Override
	public Logger getParentLogger() throws SQLFeatureNotSupportedException {
		throw new SQLFeatureNotSupportedException("No parent logger.");
	}

	private static String userOf(String jwt) throws SQLException {
		try {
			// This stub takes the user from the user_name claim without checking signature or
			// issuer, unlike a HANA server, which accepts a JWT logon only from a configured,
			// trusted provider.
			return new AccessToken(jwt).getClaimAsString("user_name");
		} catch (IllegalArgumentException e) {
			throw new SQLException("Authentication failed: " + e.getMessage(), "28000", 10, e);
		}
	}

	private static String unquote(String literal) {
		return literal.replace("''", "'");
	}

	/** Answers the JDBC methods this project and the pool call; any other fails. */
	private interface Handler {
		Object handle(String method, Object[] args) throws SQLException;
	}

	@SuppressWarnings("unchecked")
	private static <T> T proxy(Class<T> type, Handler handler) {
		return (T) Proxy.newProxyInstance(Driver.class.getClassLoader(), new Class<?>[] { type }, (self, method, args) -> {
			switch (method.getName()) {
			case "toString":
				return type.getSimpleName() + "@HANA stand-in";
			case "hashCode":
				return System.identityHashCode(self);
			case "equals":
				return self == args[0];
			default:
				return handler.handle(method.getName(), args);
			}
		});
	}

	private static SQLException unsupported(String method) {
		return new SQLFeatureNotSupportedException(method + " is not supported by the HANA stand-in.");
	}

	private static ResultSet oneRow(List<String> row) {
		int[] position = { 0 };
		return proxy(ResultSet.class, (method, args) -> {
			switch (method) {
			case "next":
				return ++position[0] == 1;
			case "getString":
				// Columns can be read only by index here: a column label causes a
				// ClassCastException, unlike a JDBC result set, which accepts labels.
				return row.get((Integer) args[0] - 1);
			case "close":
				return null;
			default:
				throw unsupported(method);
			}
		});
	}

	/** One logged-on session: its user and its session variables. */
	private static class Session {
		final String user;

		final Map<String, String> context = new HashMap<>();

		final Connection connection;

		boolean closed = false;

		Session(String user, String application) {
			this.user = user;
			context.put("APPLICATION", application);
			connection = proxy(Connection.class, (method, args) -> {
				switch (method) {
				case "createStatement":
					return statement(Statement.class, null);
				case "prepareCall":
					return statement(CallableStatement.class, (String) args[0]);
				case "close":
					closed = true;
					return null;
				case "isClosed":
					return closed;
				case "getAutoCommit":
					// getAutoCommit is fixed at true, and methods not listed, such as commit or
					// prepareStatement, throw SQLFeatureNotSupportedException, unlike a full JDBC
					// connection.
					return true;
				case "beginRequest":
				case "endRequest":
				case "clearWarnings":
					return null;
				default:
					throw unsupported(method);
				}
			});
		}

		/** A statement; for a call, the EXECUTE_MDS call given. */
		<T extends Statement> T statement(Class<T> type, String call) throws SQLException {
			Matcher mds = call == null ? null : EXECUTE_MDS.matcher(call);
			if (mds != null && !mds.matches()) {
				throw syntaxError(call);
			}
			Map<Integer, String> parameters = new HashMap<>();
			Object[] result = new Object[1];
			return proxy(type, (method, args) -> {
				switch (method) {
				case "execute":
					if (mds != null) {
						// The hint is only recorded in the response's System field, and the call
						// still runs in this session, unlike HANA, which may serve it from the
						// secondary system.
						result[0] = executeMds(parameters.get(1), parameters.get(2), mds.group(1) != null);
						return false;
					}
					result[0] = run((String) args[0]);
					return result[0] != null;
				case "executeUpdate":
					if (run((String) args[0]) != null) {
						throw new SQLException("The statement is a query.");
					}
					return 0;
				case "getResultSet":
					return result[0] instanceof ResultSet ? result[0] : null;
				case "setString":
					parameters.put((Integer) args[0], (String) args[1]);
					return null;
				case "getString":
					return result[0];
				case "registerOutParameter":
				case "close":
					return null;
				default:
					throw unsupported(method);
				}
			});
		}

		/** Runs a statement: a query gives its result set, SET and UNSET give null. */
		private ResultSet run(String sql) throws SQLException {
			String statement = sql.trim();
			Matcher matcher;
			if ((matcher = SELECT.matcher(statement)).matches()) {
				return oneRow(select(matcher.group(1)));
			}
			if ((matcher = SET.matcher(statement)).matches()) {
				String name = unquote(matcher.group(1));
				String value = unquote(matcher.group(2));
				context.put(name, APPLICATION_USER.equals(name) ? userOf(value) : value);
				return null;
			}
			if ((matcher = UNSET.matcher(statement)).matches()) {
				context.remove(unquote(matcher.group(1)));
				return null;
			}
			// Any SQL other than SELECT ... FROM DUMMY, SET and UNSET ends here, unlike HANA,
			// which runs general SQL.
			throw syntaxError(sql);
		}

		private List<String> select(String list) throws SQLException {
			List<String> row = new ArrayList<>();
			Matcher item = SELECT_ITEM.matcher(list);
			int position = 0;
			while (position < list.length()) {
				if (!item.find(position) || item.start() != position) {
					throw syntaxError(list);
				}
				if (item.group(1) != null) {
					row.add(item.group(1));
				} else if (item.group(2) != null) {
					row.add(unquote(item.group(2)));
				} else if (item.group(3) != null) {
					row.add(user);
				} else {
					row.add(context.get(unquote(item.group(4))));
				}
				position = item.end();
			}
			return row;
		}

		/** The MDS engine: server info, or the InA request carried back with the system that served it. */
		private String executeMds(String method, String request, boolean secondary) throws SQLException {
			// This stub's EXECUTE_MDS returns fixed server information or echoes the parsed
			// request, rather than evaluating the InA query.
			JsonObject response = new JsonObject();
			if ("GetServerInfo".equals(method)) {
				JsonObject server = new JsonObject();
				server.addProperty("ServerType", "HANA");
				server.addProperty("Product", "in-memory stand-in");
				JsonObject session = new JsonObject();
				session.addProperty("User", user);
				session.addProperty("Application", context.get("APPLICATION"));
				response.add("ServerInfo", server);
				response.add("Session", session);
			} else if ("Analytics".equals(method)) {
				JsonElement parsed;
				try {
					parsed = JsonParser.parseString(request);
				} catch (JsonParseException e) {
					throw new SQLException("MDS: the InA request is no JSON: " + e.getMessage(), e);
				}
				if (!parsed.isJsonObject()) {
					throw new SQLException("MDS: the InA request is no JSON object.");
				}
				response.addProperty("System", secondary ? "secondary" : "primary");
				response.add("Request", parsed);
			} else {
				throw new SQLException("MDS: unknown method '" + method + "'.");
			}
			return response.toString();
		}
	}

	private static SQLException syntaxError(String sql) {
		return new SQLException("sql syntax error: " + sql, "42000", 257);
	}
}
