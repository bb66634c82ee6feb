/*
 * Builds the application's environment at class-load time. It reads the classpath file
 * app.properties and copies the project name into a JVM system property. It then picks Windows or
 * Linux path templates for the datasource file, the system file, the log directory and the logback
 * file, fills each with the project name, and publishes it as a system property. Finally it
 * reconfigures logback from the chosen file. SystemConfig reads the "system.properties" value set
 * here, so this class must be initialised first.
 */
package com.ralvalor.agreement.listener;

import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.joran.JoranConfigurator;
import ch.qos.logback.core.joran.spi.JoranException;

import java.io.File;
import java.text.MessageFormat;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;
import javax.servlet.annotation.WebListener;

import org.apache.commons.configuration.ConfigurationException;
import org.apache.commons.configuration.FileConfiguration;
import org.apache.commons.configuration.PropertiesConfiguration;
import org.slf4j.LoggerFactory;

/**
 * @Description: 项目加载监听器
 */
@WebListener
public class ConfigurationSettingListener implements ServletContextListener {
	
	private static final String CONFIG_LOAD_PATH = "/app.properties";
	
	static {
		System.out.println("----------------------------------");
		FileConfiguration instance = new PropertiesConfiguration();
		instance.setEncoding("UTF-8");
		// The leading slash resolves the file from the classpath root rather than from this
		// class's package.
		instance.setURL(ConfigurationSettingListener.class.getResource(CONFIG_LOAD_PATH));
		try {
			instance.load();
		} catch (ConfigurationException e1) {
			// An exception thrown here fails class initialisation, so none of the system
			// properties below get set.
			throw new IllegalStateException("app.properties load fail:" + e1.getMessage(), e1);
		}
		
		// Any separator other than "/" selects the windows.* keys.
		boolean ifWindows = !"/".equals(System.getProperty("file.separator"));
		// 获取项目名称
		String projectName = instance.getString("project.name");
		System.setProperty("project.name", projectName);
		System.out.println("-------------------------------系统["+System.getProperty("project.name")+"]初始化-------------------------------");
		
		String datasource = instance.getString(ifWindows?"windows.datasource.properties":"linux.datasource.properties");
		// MessageFormat replaces {0} with the project name, so "/opt/{0}/db.properties" with name
		// "demo" becomes "/opt/demo/db.properties".
		System.setProperty("datasource.properties", MessageFormat.format(datasource, projectName));
		System.out.println(" 加载数据库配置文件["+System.getProperty("datasource.properties")+"]");
		
		String system = instance.getString(ifWindows?"windows.system.properties":"linux.system.properties");
		System.setProperty("system.properties", MessageFormat.format(system, projectName));
		System.out.println(" 加载系统配置信息["+System.getProperty("system.properties")+"]");
		
		String logfile = instance.getString(ifWindows?"windows.logfile.path":"linux.logfile.path");
		System.setProperty("logfile.path", MessageFormat.format(logfile, projectName));
		System.out.println(" 设置日志文件存储路径["+System.getProperty("logfile.path")+"]");

		String logback = instance.getString(ifWindows?"windows.logback.xml":"linux.logback.xml");
		String logbackXML = MessageFormat.format(logback, projectName);
		System.setProperty("logback.xml", logbackXML);
		System.out.println(" 加载logback.xml文件["+System.getProperty("logback.xml")+"]");
		setLogCfg(logbackXML);
		System.out.println("---------------------------------------------------------------------------");
	}
	private static boolean setLogCfg(String path){
		File file = new File(path);
		//路径出现错误时
		if(!file.exists()){
			System.out.println("日志配置文件[ "+path+"]读取失败");
			return false;
		}
		
		LoggerContext lc = (LoggerContext) LoggerFactory.getILoggerFactory();
		JoranConfigurator joranConfigurator = new JoranConfigurator();
		joranConfigurator.setContext(lc);
		// The reset drops existing appenders and loggers first, and a failed doConfigure does not
		// undo it.
		lc.reset();
		// 同步配置logback.xml
		try {
			joranConfigurator.doConfigure(file);
		} catch (JoranException e) {
			System.out.println("日志配置出现异常:"+e.getMessage());
			e.printStackTrace();
			return false;
		}
		return true;
	}
	@Override
	public void contextInitialized(ServletContextEvent sce) {
	}

	@Override
	public void contextDestroyed(ServletContextEvent sce) {
	}
}
