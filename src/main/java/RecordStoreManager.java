/*
 * Stores three kinds of data in separate MIDP record stores: one credentials record, one settings
 * record, and one record per OAuth account. The credentials and settings saves delete their whole
 * store and write one fresh record, so their loads can read record 1. Those loads copy the parsed
 * values into static fields of Credentials and AppConfig, while loadOAuthAccount returns an
 * AuthToken. Each method that opens a store closes it in a finally block, so no store stays open
 * between calls. Storage exceptions are printed or dropped, so callers get no failure signal.
 */
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;
import javax.microedition.rms.RecordStoreNotOpenException;

public final class RecordStoreManager {
	/**
	 * Created on the first getInstance call and reused after that.
	 */
	private static RecordStoreManager instance = null;
	/**
	 * Each kind of data has its own store, so deleting one store (as the save methods do) leaves
	 * the other two intact.
	 */
	private String dataStoreName;
	private String settingsStoreName;
	private String oauthStoreName;

	private RecordStoreManager() {
		dataStoreName = "TWTIT1";
		settingsStoreName = "TWTITSET";
		oauthStoreName = "TWITOAUTH";
	}

	public static RecordStoreManager getInstance() {
		if (instance == null)
			instance = new RecordStoreManager();
		return instance;
	}

	// Stored as a single "username:password" record
	public final void saveCredentials(String username, String password) {

		try {
			// Deleting first makes the new record the only one in a fresh store, so it gets id 1,
			// which loadCredentials reads. On the first save there is no store yet; the not-found
			// exception is printed and ignored.
			RecordStore.deleteRecordStore(dataStoreName);
		} catch (RecordStoreNotFoundException ex) {
			ex.printStackTrace();
		} catch (RecordStoreException ex) {
			ex.printStackTrace();
		}

		RecordStore r = null;
		try {
			r = RecordStore.openRecordStore(dataStoreName, true);

			// For example, "bob" and "pw" give "bob:pw". loadCredentials splits at the first
			// colon, so a password may contain colons, but anything after a colon in the username
			// is read as part of the password.
			String added = username + ":" + password;
			byte[] addedBytes = added.getBytes();

			// Any failure in this try is dropped by the empty catch, and the finally still closes
			// the store.
			r.addRecord(addedBytes, 0, addedBytes.length);
		} catch (Exception e) {
		} finally {
			// r stays null when the open failed, so there is nothing to close.
			if (r != null) {
				try {
					r.closeRecordStore();
				} catch (RecordStoreNotOpenException ex) {
					ex.printStackTrace();
				} catch (RecordStoreException ex) {
					ex.printStackTrace();
				}
			}
		}
	}

	public final void deleteDataStore() {
		try {
			RecordStore.deleteRecordStore(dataStoreName);
		} catch (RecordStoreNotFoundException ex) {
		} catch (RecordStoreException ex) {
		}
	}

	public final void loadCredentials() {
		RecordStore recordStore = null;

		try {
			// Passing true creates an empty store on first run instead of throwing. The record
			// count is then 0, and the Credentials fields stay unchanged.
			recordStore = RecordStore.openRecordStore(dataStoreName, true);

			if (recordStore.getNumRecords() > 0) {
				byte[] recordData = recordStore.getRecord(1);
				String fileData = new String(recordData);

				// If there is no ':', indexOf returns -1 and substring throws before either
				// Credentials field is assigned. The catch prints the exception and leaves both
				// fields unchanged.
				int commaIndex = fileData.indexOf(":");
				String settingsUsername = fileData.substring(0, commaIndex);
				String settingsPassword = fileData.substring(commaIndex + 1);

				Credentials.username = settingsUsername;
				Credentials.password = settingsPassword;

			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (recordStore != null) {
				try {
					recordStore.closeRecordStore();
				} catch (RecordStoreNotOpenException ex) {
					ex.printStackTrace();
				} catch (RecordStoreException ex) {
					ex.printStackTrace();
				}
			}
		}
	}

	// Settings are stored as one "|"-separated record
	public final void saveSettings(boolean autologin, boolean log,
			boolean rememberMe, String transitionName, int transitionSpeed,
			boolean transitionReverse, boolean notificationsEnabled,
			long refreshIntervalMillis) {
		// AppConfig is updated before anything is written, so the in-memory settings change even
		// if storage fails.
		AppConfig.autoLogin = autologin;
		AppConfig.logEnabled = log;
		AppConfig.rememberMe = rememberMe;
		AppConfig.transitionName = transitionName;
		AppConfig.transitionSpeed = transitionSpeed;
		AppConfig.transitionReverse = transitionReverse;
		AppConfig.notificationsEnabled = notificationsEnabled;
		AppConfig.refreshIntervalMillis = refreshIntervalMillis;

		// The eight fields are joined in a fixed order that loadSettings reads by position, for
		// example "true|false|true|slide|300|false|true|60000".
		String added = "";

		added += autologin ? "true" : "false";

		added += "|";

		added += log ? "true" : "false";

		added += "|";

		added += rememberMe ? "true" : "false";

		added += "|";

		added += transitionName;

		added += "|";

		added += String.valueOf(transitionSpeed);

		added += "|";

		added += transitionReverse ? "true" : "false";

		added += "|";

		added += notificationsEnabled ? "true" : "false";

		added += "|";

		added += String.valueOf(refreshIntervalMillis);

		try {
			// Deleting the store keeps exactly one settings record, with id 1. A missing store on
			// the first save is ignored.
			RecordStore.deleteRecordStore(settingsStoreName);
		} catch (Exception ignore) {
		}

		RecordStore r = null;
		try {
			r = RecordStore.openRecordStore(settingsStoreName, true);

			byte[] addedBytes = added.getBytes();

			r.addRecord(addedBytes, 0, addedBytes.length);

			// The transition is rebuilt only after the record is added. If addRecord throws,
			// AppConfig.transition keeps its old value while the other AppConfig fields already
			// hold the new ones.
			AppConfig.transition = UrlUtil.createEffect(transitionName, transitionSpeed,
					transitionReverse);

		} catch (Exception e) {

		} finally {
			if (r != null) {
				try {
					r.closeRecordStore();
				} catch (RecordStoreNotOpenException ex) {
					ex.printStackTrace();
				} catch (RecordStoreException ex) {
					ex.printStackTrace();
				}
			}
		}
	}

	public final void loadSettings() {
		RecordStore r = null;

		try {
			r = RecordStore.openRecordStore(settingsStoreName, true);

			if (r.getNumRecords() > 0) {
				byte[] recordData = r.getRecord(1);
				String fileData = new String(recordData);

				// Each indexOf starts just past the previous '|'. For "true|false|…",
				// commaIndex0=4 gives "true" and commaIndex1=10 gives "false". If a separator is
				// missing, indexOf returns -1 and substring throws before any AppConfig field is
				// assigned.
				int commaIndex0 = fileData.indexOf("|");
				String autologin = fileData.substring(0, commaIndex0);
				int commaIndex1 = fileData.indexOf("|", commaIndex0 + 1);
				String log = fileData.substring(commaIndex0 + 1, commaIndex1);
				int commaIndex2 = fileData.indexOf("|", commaIndex1 + 1);
				String rememberMe = fileData.substring(commaIndex1 + 1, commaIndex2);
				int commaIndex3 = fileData.indexOf("|", commaIndex2 + 1);
				String transitionName = fileData.substring(commaIndex2 + 1,
						commaIndex3);
				int commaIndex4 = fileData.indexOf("|", commaIndex3 + 1);
				String transitionSpeed = fileData.substring(commaIndex3 + 1,
						commaIndex4);
				int commaIndex5 = fileData.indexOf("|", commaIndex4 + 1);
				String transitionReverse = fileData.substring(commaIndex4 + 1,
						commaIndex5);
				int commaIndex6 = fileData.indexOf("|", commaIndex5 + 1);
				String notificationsEnabled = fileData.substring(
						commaIndex5 + 1, commaIndex6);
				String refreshIntervalMillis = fileData
						.substring(commaIndex6 + 1);

				// Any text other than exactly "true" becomes false.
				AppConfig.autoLogin = autologin.equals("true");
				AppConfig.logEnabled = log.equals("true");
				AppConfig.rememberMe = rememberMe.equals("true");
				AppConfig.transitionName = transitionName;
				// A non-numeric speed or interval throws here or below, after the first four
				// AppConfig fields have already been assigned. The catch is silent.
				AppConfig.transitionSpeed = Integer.parseInt(transitionSpeed);
				AppConfig.transitionReverse = transitionReverse.equals("true");
				AppConfig.notificationsEnabled = notificationsEnabled
						.equals("true");
				AppConfig.refreshIntervalMillis = Long
						.parseLong(refreshIntervalMillis);

				// Rebuilds the transition from the loaded values, the same way saveSettings does.
				AppConfig.transition = UrlUtil.createEffect(AppConfig.transitionName,
						AppConfig.transitionSpeed, AppConfig.transitionReverse);

			}
		} catch (Exception e) {

		} finally {
			if (r != null) {
				try {
					r.closeRecordStore();
				} catch (RecordStoreNotOpenException ex) {
					ex.printStackTrace();
				} catch (RecordStoreException ex) {
					ex.printStackTrace();
				}
			}
		}
	}

	// Each account is one "username&token&secret&timestamp" record
	public final void saveOAuthAccount(AuthToken account) {
		// Updates the record whose username matches the account, or appends a new record if none
		// matches.
		RecordStore r = null;
		try {
			r = RecordStore.openRecordStore(oauthStoreName, true);

			if (r.getNumRecords() > 0) {
				// No filter or comparator is given, so records come in no defined order.
				RecordEnumeration re = r.enumerateRecords(null, null, false);
				boolean found = false;
				while (re.hasNextElement() && !found) {
					// The id is needed here, not only the bytes, because setRecord rewrites the
					// record by id.
					int id = re.nextRecordId();
					byte[] data = r.getRecord(id);
					String fileData = new String(data);
					// The username is the text before the first '&'. A record without '&' makes
					// substring throw, which ends the whole save.
					int commaIndex0 = fileData.indexOf("&");
					String username = fileData.substring(0, commaIndex0);
					if (username.equals(account.username)) {
						String newData = account.username + "&" + account.token + "&"
								+ account.secret + "&" + account.timestamp;
						// Rewrites the record in place under the same id. The loop stops at the
						// first match, so at most one record changes.
						r.setRecord(id, newData.getBytes(), 0,
								newData.getBytes().length);
						found = true;
					}
				}
				if (!found) {
					String newData = account.username + "&" + account.token + "&"
							+ account.secret + "&" + account.timestamp;
					byte[] addedBytes = newData.getBytes();
					r.addRecord(addedBytes, 0, addedBytes.length);
				}
			} else {
				// Builds the same "username&token&secret&timestamp" format as the other branches.
				StringBuffer added = new StringBuffer();
				added.append(account.username);
				added.append("&");
				added.append(account.token);
				added.append("&");
				added.append(account.secret);
				added.append("&");
				added.append(account.timestamp);
				byte[] addedBytes = added.toString().getBytes();
				r.addRecord(addedBytes, 0, addedBytes.length);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (r != null) {
				try {
					r.closeRecordStore();
				} catch (RecordStoreNotOpenException ex) {
					ex.printStackTrace();
				} catch (RecordStoreException ex) {
					ex.printStackTrace();
				}
			}
		}
	}

	/**
	 * Returns null when the store is empty, no username matches, or the store cannot be read.
	 */
	public final AuthToken loadOAuthAccount(String username) {
		RecordStore r = null;
		AuthToken account = null;
		try {
			r = RecordStore.openRecordStore(oauthStoreName, true);
			if (r.getNumRecords() > 0) {
				RecordEnumeration re = r.enumerateRecords(null, null, false);
				boolean found = false;
				while (re.hasNextElement() && !found) {
					// Only the bytes are needed here, so nextRecord replaces the id lookup that
					// the save uses.
					byte[] data = re.nextRecord();
					String fileData = new String(data);
					int commaIndex0 = fileData.indexOf("&");
					String storedUsername = fileData.substring(0, commaIndex0);
					if (storedUsername.equals(username)) {
						found = true;
						account = new AuthToken();
						account.username = username;
						// "bob&t1&s1&1700" gives token "t1", secret "s1" and timestamp 1700.
						int commaIndex1 = fileData.indexOf("&", commaIndex0 + 1);
						String oauthToken = fileData.substring(commaIndex0 + 1,
								commaIndex1);
						account.token = oauthToken;
						int commaIndex2 = fileData.indexOf("&", commaIndex1 + 1);
						String oauthTokenSecret = fileData.substring(
								commaIndex1 + 1, commaIndex2);
						account.secret = oauthTokenSecret;
						String timestamp = fileData.substring(commaIndex2 + 1);
						// If parsing fails here, the catch still lets the method return the
						// AuthToken already created, with token and secret set but the timestamp
						// left unset.
						account.timestamp = Long.parseLong(timestamp);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (r != null) {
				try {
					r.closeRecordStore();
				} catch (RecordStoreNotOpenException ex) {
					ex.printStackTrace();
				} catch (RecordStoreException ex) {
					ex.printStackTrace();
				}
			}
		}
		return account;
	}

}
