package com.ralvalor.agreement.config;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

import org.apache.commons.configuration.ConfigurationException;
import org.apache.commons.configuration.FileConfiguration;
import org.apache.commons.configuration.PropertiesConfiguration;
import org.apache.commons.configuration.reloading.FileChangedReloadingStrategy;

/**
 * Wraps a single PropertiesConfiguration loaded from the file named by the "system.properties" JVM
 * property, which must be set before first use.
 */
public class SystemConfig {

	private PropertiesConfiguration system;
	
	/**
	 * False when the file failed to load; updates are then refused so that the keys not read are not
	 * lost from the file.
	 */
	private boolean loaded;
	
	private SystemConfig(){
		init();
	}
	
	/**
	 * @Description: 系统配置文件加载
	 */
	private void init(){
		String systemProperties = System.getProperty("system.properties");
		system = new PropertiesConfiguration();
		system.setEncoding("UTF-8");
		// Commas stay literal, so a value like "a,b" comes back whole from getString instead of
		// being split into a list.
		system.setDelimiterParsingDisabled(true);
		try {
			// A load failure is only printed; the instance still exists but holds no keys, so
			// every getter then falls back to its default or fails, and every update fails.
			system.load(new File(systemProperties));
			loaded = true;
		} catch (ConfigurationException e) {
			e.printStackTrace();
		}
		// Set after load, so changes made to the file on disk are picked up by later reads.
		system.setReloadingStrategy(new FileChangedReloadingStrategy());
	}
	
	/**
	 * The enum holder creates the SystemConfig once, lazily and thread-safely, on first
	 * getInstance call.
	 */
	private static enum SystemProperties{
		INSTANCE;
		private SystemConfig config;
		private SystemProperties(){
			config = new SystemConfig();
		}
		public SystemConfig getInstance(){
			return config;
		}
	}

	public static SystemConfig getInstance(){
		return SystemProperties.INSTANCE.getInstance();
	}
	
	/**
	 * @param key 属性key
	 * @Description: 获取配置文件字符串值
	 * @return String 字符串对应的值
	 */
	public String getString(String key){
		return this.system.getString(key);
	}
	
	/**
	 * @param key 属性key
	 * @param defaultValue 默认返回值
	 * @Description: 获取配置文件字符串值，不存在就返回默认值
	 * @return String 字符串对应的值
	 */
	public String getString(String key, String defaultValue){
		return this.system.getString(key, defaultValue);
	}
	
	/**
	 * @Description: 获取配置文件整数值
	 * @param key 属性key
	 * @return int 整数对应值
	 */
	public int getInt(String key){
		return this.system.getInt(key);
	}
	
	/**
	 * @param key 属性key
	 * @param defaultValue 默认返回值
	 * @Description: 获取配置文件整数值，不存在就返回默认值
	 * @return int 整数对应的值
	 */
	public int getInt(String key, int defaultValue){
		return this.system.getInt(key, defaultValue);
	}
	
	/**
	 * @param key 属性key
	 * @Description: 获取系统属性Long值
	 * @return long 对应的Long值
	 */
	public long getLong(String key){
		return this.system.getLong(key);
	}
	
	/**
	 * @param key 属性key
	 * @param defaultValue 默认返回值
	 * @Description: 获取系统属性Long值，不存在就返回默认值
	 * @return long 对应的Long值
	 */
	public long getLong(String key, long defaultValue){
		return this.system.getLong(key, defaultValue);
	}
	
	/**
	 * @param key 属性key
	 * @Description: 获取系统属性boolean值
	 * @return boolean 对应的boolean值
	 */
	public boolean getBoolean(String key){
		return this.system.getBoolean(key);
	}
	
	/**
	 * @param key 属性key
	 * @param defaultValue 默认返回值
	 * @Description: 获取系统属性boolean值，不存在就返回默认值
	 * @return boolean 对应的boolean值
	 */
	public boolean getBoolean(String key, boolean defaultValue){
		return this.system.getBoolean(key, defaultValue);
	}
	
	/**
	 * @param propertiesMap 属性Map集合
	 * @Description: 批量更新配置文件中系统属性值
	 */
	public void batchUpdateValue(Map<String, String> propertiesMap){
		for(Map.Entry<String, String> propertyEntry : propertiesMap.entrySet()){
			updateValueByKey(propertyEntry.getKey(), propertyEntry.getValue());
		}
	}
	
	/**
	 * @param key 属性key
	 * @param value 属性值
	 * @Description: 更新系统属性
	 */
	public void updateValueByKey(String key, String value){
		try {
			if (!loaded) {
				throw new ConfigurationException("system.properties was not loaded");
			}
			this.system.setProperty(key, value);
			// Each update writes the whole configuration back to the file, so a batch of n keys
			// saves the file n times.
			this.system.save(System.getProperty("system.properties"));
		} catch (Exception e) {
			// Any failure, including a save error after setProperty succeeded, surfaces as
			// IllegalArgumentException; the in-memory value may already be changed.
			throw new IllegalArgumentException(String.format("update properties fail.key:%s, %s:value.", key, value) + e.getMessage(), e);
		}
	}
	
	public String[] getPropertyNoteByKey(String key) {
		String value = system.getString(key);
		String propertyLine = key + "=" + value;
		String note = findNote(propertyLine);
		return new String[]{key, value, note};
	}
	
	@SuppressWarnings("unchecked")
	public List<String[]> getPropertyNoteListByPrefix(String prefix) {
		List<String[]> results = new ArrayList<String[]>();
		for (Iterator<String> keyIterator = system.getKeys(); keyIterator.hasNext();) {
			String key = keyIterator.next();
			if (key.startsWith(prefix)) {
				String value = system.getString(key);
				String propertyLine =  key + "=" + value;
				results.add(new String[]{key, value, findNote(propertyLine)});
			}
		}
		return results;
	}
	
	@SuppressWarnings("unchecked")
	public List<String[]> getAllPropertyNoteList() {
		List<String[]> results = new ArrayList<String[]>();
		for (Iterator<String> keyIterator = system.getKeys(); keyIterator.hasNext();) {
			String key = keyIterator.next();
			String value = system.getString(key);
			String propertyLine =  key + "=" + value;
			results.add(new String[]{key, value, findNote(propertyLine)});
		}
		return results;
	}
	
	/**
	 * Returns the text of the "#" comment on the line directly above the property, or null if that
	 * line is no comment or the property is absent; the file is re-read on every call.
	 */
	private String findNote(String propertyLine) {
		String systemPropertiesPath = System.getProperty("system.properties");
		Scanner scanner; 
		String lastLine = null;
		try {
			scanner = new Scanner(new FileInputStream(systemPropertiesPath), system.getEncoding());
		} catch (FileNotFoundException e) {
			throw new IllegalArgumentException("classpath:system.properties can't find"+e.getMessage(), e);
		}
		
		// All whitespace is ignored when matching, so "key = value" matches "key=value"; the note
		// keeps its own spaces.
		String strippedLine = propertyLine.replaceAll("\\s*", "");
		try {
			while (scanner.hasNextLine()) {
				String line = scanner.nextLine().trim();
				if (strippedLine.equals(line.replaceAll("\\s*", ""))) {
					if (lastLine != null && lastLine.length() > 0 && lastLine.charAt(0) == '#') {
						return lastLine.substring(1).trim();
					}
					
					return null;
				}
				// Blank lines count too, so a blank line between comment and property yields no
				// note.
				lastLine = line;
			}
		}finally {
			scanner.close();
		}
		
		return null;
	}
	
	public FileConfiguration getSystem() {
		return system;
	}
	
}
