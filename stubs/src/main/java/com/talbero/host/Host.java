// Stand-in for the platform that loads the rail module: boots it, binds a user and offers its entries into the module.
package com.talbero.host;

import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.util.TransactionParms;
import org.springframework.context.support.ClassPathXmlApplicationContext;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The host example: one Spring context from the host's bean file and the module's own registration, the site settings
 * and a user context bound to the calling thread.
 */
public class Host {

    private Host() {
    }

    /**
     * Boots the host once; later calls only bind the user context to the calling thread.
     */
    public static synchronized void boot() {
        if (_context == null) {
            _settings = new Properties();
            try (InputStream in = Host.class.getResourceAsStream("/host.properties")) {
                _settings.load(in);
            } catch (IOException e) {
                throw new IllegalStateException("cannot read host.properties", e);
            }
            _context = new ClassPathXmlApplicationContext(HOST_BEANS, MODULE_BEANS);
            PortalApplicationContext.setContext(_context);
        }
        bindUser();
    }

    /**
     * Binds a fresh transaction with the site's user context to the calling thread.
     */
    public static void bindUser() {
        TransactionParms parms = new TransactionParms();
        parms.setUserContext(new UserContext(setting("user.id")));
        parms.bind();
    }

    public static String setting(String inName) {
        return _settings.getProperty(inName);
    }

    public static Object bean(String inBeanName) {
        return PortalApplicationContext.getBean(inBeanName);
    }

    public static String[] beanNames() {
        return _context.getBeanDefinitionNames();
    }

    private static ClassPathXmlApplicationContext _context;
    private static Properties _settings;
    private static final String HOST_BEANS = "host-beans.xml";
    private static final String MODULE_BEANS = "rail-beans.xml";
}
