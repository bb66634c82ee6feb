/*
 * An example of SystemConfig, run from the project's root after the build (see README.md). The
 * listener sets "system.properties" as at the start of the web app; the example then reads
 * config/agreement/system.properties and writes to it the "key value" pairs it is given.
 */
import java.util.LinkedHashMap;
import java.util.Map;

import com.ralvalor.agreement.config.SystemConfig;

public class SystemConfigExample {

	public static void main(String[] args) throws Exception {
		// Loading the listener class runs its static setup, which sets "system.properties"; this
		// has to happen before the first getInstance call.
		Class.forName("com.ralvalor.agreement.listener.ConfigurationSettingListener");
		SystemConfig config = SystemConfig.getInstance();

		System.out.println("All settings:");
		for (String[] row : config.getAllPropertyNoteList()) {
			print(row);
		}
		System.out.println("Settings starting with agreement.valid.:");
		for (String[] row : config.getPropertyNoteListByPrefix("agreement.valid.")) {
			print(row);
		}
		System.out.println("getInt(\"agreement.valid.days\"): " + config.getInt("agreement.valid.days"));
		System.out.println("getBoolean(\"agreement.sign.required\"): " + config.getBoolean("agreement.sign.required"));
		System.out.println("getInt(\"agreement.missing\", 10): " + config.getInt("agreement.missing", 10));

		// Keeps the argument order for the printout; a repeated key keeps its last value.
		Map<String, String> updates = new LinkedHashMap<String, String>();
		// Arguments are read in pairs. A trailing unpaired argument is ignored, and with no
		// arguments nothing is written.
		for (int i = 0; i + 1 < args.length; i += 2) {
			updates.put(args[i], args[i + 1]);
		}
		config.batchUpdateValue(updates);
		for (String key : updates.keySet()) {
			System.out.print("Updated: ");
			print(config.getPropertyNoteByKey(key));
		}
	}

	private static void print(String[] row) {
		// Each row holds the key, the value and the note.
		System.out.println("  " + row[0] + " = " + row[1] + "    # " + row[2]);
	}
}
