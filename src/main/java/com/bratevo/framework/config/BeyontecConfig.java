package com.bratevo.framework.config;

import java.io.InputStream;
import java.util.Properties;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;
import javax.servlet.annotation.WebListener;

/**
* Servlet context listener that loads the available application modules
* into the system properties when the context is initialized.
 **/
@WebListener
public class BeyontecConfig implements ServletContextListener {
   public BeyontecConfig(){
		
	}
	
	/* (non-Javadoc)
 * @see javax.servlet.ServletContextListener#contextInitialized(javax.servlet.ServletContextEvent)
 * Method for context initialized
 */
public void contextInitialized(ServletContextEvent servletContextEvent) {
		System.out.println("Context is being initialized");
		/*Read file to see which modules are available, else populate default to no*/
		Properties modProps=new Properties();
		Properties props=System.getProperties();
		// The relative path resolves against this class's package directory, four levels up. A
		// missing file yields a null stream, which makes load fail and lands in the catch block.
		try(InputStream is=BeyontecConfig.class.getResourceAsStream("../../../../config/application-modules.properties")){
			modProps.load(is);
			System.out.println(modProps);
			// File entries are merged over the existing system properties, replacing any keys with
			// the same name.
			props.putAll(modProps);
			System.setProperties(props);
		}
		catch(Exception ex){
			System.out.println("Error while trying to find modules... setting all as no");
			ex.printStackTrace();
			// On failure only these two module flags are set; no other keys from the file exist.
			System.setProperty("bratevo.scheduling.available", "no");
			System.setProperty("bratevo.messaging.available", "no");
		}
		
		
	}
	
	
	/* (non-Javadoc)
	 * Method for context Destroyed
	 */
	public void contextDestroyed(ServletContextEvent servletContextEvent) {
		
	}

}
