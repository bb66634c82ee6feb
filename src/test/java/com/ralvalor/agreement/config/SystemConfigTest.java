/*
 * Checks SystemConfig against a temporary copy of the project's settings file. A class-wide setup
 * copies the file, appends one key with a Chinese note, and points the "system.properties"
 * property at the copy. Each test then calls getInstance. The tests cover typed reads with and
 * without defaults, the errors for a missing key and for a non-numeric value, reloading after the
 * file changes on disk, writing updates back along with their notes, a save that fails, and the
 * key, value and note rows.
 */
package com.ralvalor.agreement.config;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

import org.apache.commons.configuration.ConversionException;
import org.apache.commons.configuration.PropertiesConfiguration;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Works on a copy of config/agreement/system.properties, named by "system.properties" before the
 * first getInstance call. Tests leave the values that other tests read as they are.
 */
public class SystemConfigTest {

	/**
	 * A class rule, so the folder exists before copySettings runs and is deleted only after the
	 * last test.
	 */
	@ClassRule
	public static TemporaryFolder folder = new TemporaryFolder();

	private static File file;

	@BeforeClass
	public static void copySettings() throws Exception {
		file = new File(folder.getRoot(), "system.properties");
		Files.copy(new File("config/agreement/system.properties").toPath(), file.toPath());
		// The appended note is UTF-8 text, which the final test reads back to show that notes are
		// decoded as UTF-8.
		Files.write(file.toPath(), "# 协议编号前缀\nagreement.code.prefix=AG\n".getBytes(StandardCharsets.UTF_8), StandardOpenOption.APPEND);
		// Set here, before any test method runs, so whichever test calls getInstance first finds
		// the copy.
		System.setProperty("system.properties", file.getAbsolutePath());
	}

	@Test
	public void readsTypedValuesAndDefaults() {
		SystemConfig config = SystemConfig.getInstance();
		assertEquals(30, config.getInt("agreement.valid.days"));
		assertEquals(30L, config.getLong("agreement.valid.days"));
		assertTrue(config.getBoolean("agreement.sign.required"));
		assertEquals("legal@example.com,sales@example.com", config.getString("agreement.mail.to"));
		assertEquals("none", config.getString("agreement.missing", "none"));
		assertEquals(7, config.getInt("agreement.missing", 7));
		assertEquals(7L, config.getLong("agreement.missing", 7L));
		assertFalse(config.getBoolean("agreement.missing", false));
	}

	@Test(expected = NoSuchElementException.class)
	public void aMissingKeyWithoutDefaultFails() {
		// With no default, a missing key raises NoSuchElementException rather than returning zero.
		SystemConfig.getInstance().getInt("agreement.missing");
	}

	@Test(expected = ConversionException.class)
	public void aValueThatIsNoNumberFailsAsInt() {
		// agreement.greeting holds text, so reading it as an int raises ConversionException.
		SystemConfig.getInstance().getInt("agreement.greeting");
	}

	@Test
	public void picksUpAChangeMadeToTheFile() throws Exception {
		SystemConfig config = SystemConfig.getInstance();
		// A new key is appended rather than an existing one changed, so values that other tests
		// assert on stay as they were.
		Files.write(file.toPath(), "agreement.reloaded=yes\n".getBytes(StandardCharsets.UTF_8), StandardOpenOption.APPEND);
		// FileChangedReloadingStrategy looks at the file at most every 5 seconds.
		Thread.sleep(5100);
		assertEquals("yes", config.getString("agreement.reloaded"));
	}

	@Test
	public void updatesAreWrittenBackToTheFileWithTheirNotes() throws Exception {
		SystemConfig config = SystemConfig.getInstance();
		Map<String, String> values = new LinkedHashMap<String, String>();
		values.put("agreement.greeting", "hello again");
		values.put("agreement.closed.days", "7");
		config.batchUpdateValue(values);
		// A separate PropertiesConfiguration reads the file from disk, so the asserts check what
		// was saved, not the values held in memory.
		PropertiesConfiguration saved = new PropertiesConfiguration(file);
		assertEquals("hello again", saved.getString("agreement.greeting"));
		assertEquals(7, saved.getInt("agreement.closed.days"));
		assertEquals("greeting shown to users", config.getPropertyNoteByKey("agreement.greeting")[2]);
	}

	@Test(expected = IllegalArgumentException.class)
	public void anUpdateThatCannotBeSavedFails() {
		SystemConfig config = SystemConfig.getInstance();
		// A folder in place of the file cannot be written.
		System.setProperty("system.properties", folder.getRoot().getAbsolutePath());
		try {
			config.updateValueByKey("agreement.unsaved", "1");
		} finally {
			// Restored in finally so tests running after this one still point at the copy, even
			// though the expected exception is thrown.
			System.setProperty("system.properties", file.getAbsolutePath());
		}
	}

	@Test
	public void notesKeepTheirSpacesAndValuesWithSpacesFindTheirs() {
		SystemConfig config = SystemConfig.getInstance();
		// Each row is key, value, note.
		String[] days = {"agreement.valid.days", "30", "how many days an agreement stays open"};
		assertArrayEquals(days, config.getPropertyNoteByKey("agreement.valid.days"));
		List<String[]> prefixed = config.getPropertyNoteListByPrefix("agreement.valid.");
		assertEquals(1, prefixed.size());
		assertArrayEquals(days, prefixed.get(0));
		// If the update test ran first, the greeting's value is now "hello again"; its note must
		// be found either way.
		assertEquals("greeting shown to users", config.getPropertyNoteByKey("agreement.greeting")[2]);
		boolean greetingNoted = false;
		for (String[] row : config.getAllPropertyNoteList()) {
			// Uses |= with no break, so the flag ends true if any row for the greeting carries its
			// note.
			greetingNoted |= row[0].equals("agreement.greeting") && "greeting shown to users".equals(row[2]);
		}
		assertTrue(greetingNoted);
		// The tests run with ISO-8859-1 as the platform charset; notes are read as UTF-8 all the same.
		assertEquals("协议编号前缀", config.getPropertyNoteByKey("agreement.code.prefix")[2]);
	}
}
