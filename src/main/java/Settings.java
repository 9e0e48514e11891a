/*
 * Stores string settings as records in a record store and caches them in a Vector of SettingData
 * once they are first loaded. getSetting and setSetting both load the cache on first use.
 * getSetting searches the cache and falls back to the caller's default when nothing matches.
 * setSetting updates the cached entry and rewrites its record, or adds a new record and cache
 * entry when the identifier is new.
 */
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class Settings {
	private final static String db_name = "solitaire_settings";
	/**
	 * Starting size of the read buffer; it grows for any larger record.
	 */
	private final static int buffersize = 32;
	
	/**
	 * Once true, load_settings returns without rereading the store.
	 */
	private static boolean settings_loaded = false;
	
	private static Vector settings;

	public static String getSetting(String identifier, String default_value) {
		if (!settings_loaded) {
			load_settings();
		}
		// Linear search in which the first entry with a matching identifier wins.
		Enumeration en = settings.elements();
		SettingData set = null;
		while (en.hasMoreElements()) {
			SettingData temp = (SettingData) en.nextElement();
			if (identifier.equals(temp.identifier)) {
				set = temp;
				break;
			}
		}
		if (set == null) {
			return default_value;
		}
		return set.value;
	}
	
	public static void setSetting(String identifier, String value) {
		if (!settings_loaded) {
			load_settings();
		}
		RecordStore rs = null;
		try {
			rs = RecordStore.openRecordStore(db_name, true);
			
			SettingData set = null;
			Enumeration en = settings.elements();
			while (en.hasMoreElements()) {
				SettingData temp = (SettingData) en.nextElement();
				if (identifier.equals(temp.identifier)) {
					set = temp;
				}
			}
			
			if (set == null) {
				set = new SettingData(identifier, value);
				// Writes the toString form of the entry; load_settings rebuilds it with the
				// SettingData(int, String) constructor.
				byte[] data = set.toString().getBytes();
				// The new record id is kept so later writes overwrite this same record.
				set.record_id = rs.addRecord(data, 0, data.length);
				settings.addElement(set);
			}
			else {
				set.value = value;
				byte[] data = set.toString().getBytes();
				rs.setRecord(set.record_id, data, 0, data.length);
			}
		} catch (RecordStoreException e) {
			e.printStackTrace();
		} finally {
			close(rs);
		}
	}
	
	/**
	 * Closes a store that was opened, also after a failed read or write, so it is not left open.
	 */
	private static void close(RecordStore rs) {
		try {
			if (rs != null)
				rs.closeRecordStore();
		} catch (RecordStoreException e) {
			e.printStackTrace();
		}
	}

	public static void load_settings() {
		if (settings_loaded)
			return;
		settings = new Vector();
		
		RecordStore rs = null;
		
		try {
			rs = RecordStore.openRecordStore(db_name, true);
			int numbersettings = rs.getNumRecords();
			byte[] data = new byte[buffersize];
			int len;
			// Reads record ids 1 through getNumRecords in order.
			for (int i = 1; i <= numbersettings; i++) {
				if (rs.getRecordSize(i) > data.length) {
					System.out.println("Default buffer too small, data was " + rs.getRecordSize(i) + " bytes.");
					data = new byte[rs.getRecordSize(i)];
				}

				// The buffer may be larger than the record, so only len bytes become the string.
				len = rs.getRecord(i, data, 0);
				settings.addElement(new SettingData(i, new String(data, 0, len)));
			}
		} catch (RecordStoreException e) {
			e.printStackTrace();
		} finally {
			close(rs);
		}
		// Set even if reading failed, so later calls use whatever was loaded and do not reopen the
		// store.
		settings_loaded = true;
	}

	public static void list_settings() {
		if (!settings_loaded)
			load_settings();
		System.out.println("Listing settings:");
		Enumeration en = settings.elements();
		while (en.hasMoreElements()) {
			SettingData set = (SettingData) en.nextElement();
			System.out.println("\t" + set.identifier + "\t" + set.value);
		}
	}
}
