/*
 * Checks what loading ConfigurationSettingListener's class does on its own: the project name and
 * settings paths it puts into system properties, and that the logback.xml it names has been
 * applied and has written a log file.
 */
package com.ralvalor.agreement.listener;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;
import org.slf4j.LoggerFactory;

import ch.qos.logback.classic.Logger;
import ch.qos.logback.classic.LoggerContext;

public class ConfigurationSettingListenerTest {

	/**
	 * @Description: 如容器一样加载监听器：系统属性指向存在的文件，logback.xml已生效
	 */
	@Test
	public void loadingTheListenerSetsThePathsAndAppliesLogback() throws Exception {
		// Class.forName initialises the class, running its static setup without creating a
		// listener.
		Class.forName(ConfigurationSettingListener.class.getName());
		assertEquals("agreement", System.getProperty("project.name"));
		assertTrue(System.getProperty("datasource.properties").endsWith("/config/agreement/datasource.properties"));
		assertTrue(new File(System.getProperty("system.properties")).isFile());
		assertTrue(new File(System.getProperty("logback.xml")).isFile());
		LoggerContext context = (LoggerContext) LoggerFactory.getILoggerFactory();
		// A FILE appender on the root logger shows that the configuration from logback.xml took
		// effect.
		assertNotNull(context.getLogger(Logger.ROOT_LOGGER_NAME).getAppender("FILE"));
		assertTrue(new File(System.getProperty("logfile.path"), "agreement.log").isFile());
	}
}
