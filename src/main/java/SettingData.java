/**
 * One stored setting. A record holds "identifier=value", as written by toString and read back by
 * the (int, String) constructor.
 */
public class SettingData {
	private final static char separator = '=';

	public String identifier;
	public String value;
	public int record_id;

	public SettingData(String identifier, String value) {
		this.identifier = identifier;
		this.value = value;
	}

	public SettingData(int record_id, String record_text) {
		this.record_id = record_id;
		int split = record_text.indexOf(separator);
		identifier = record_text.substring(0, split);
		value = record_text.substring(split + 1);
	}

	public String toString() {
		return identifier + separator + value;
	}
}
