// Stand-in for the platform's persistence test base: binds a user to the thread over the host's in-memory store.
package com.talbero.framework.test;

import com.talbero.framework.persistence.DatabaseHelper;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.internationalization.PropertyKey;
import com.talbero.framework.util.TransactionParms;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.host.Host;

import java.util.Iterator;

/**
 * A test that opens and ends its units of work by hand; the host's store is in memory, so a unit of work is
 * the user context bound to the thread.
 */
public abstract class ManualHibernateTestCase extends BaseTestCase {

    protected ManualHibernateTestCase() {
    }

    protected ManualHibernateTestCase(String inName) {
        super(inName);
    }

    /**
     * Binds the host's site and the given user to the thread.
     */
    protected void startHibernateWithUser(UserContext inUserContext) {
        Host.boot();
        TransactionParms parms = new TransactionParms();
        parms.setUserContext(inUserContext);
        parms.setScope(TransactionParms.getBoundParms().getScope());
        parms.bind();
        _hibernateApi = HibernateApi.getInstance();
    }

    /**
     * Flushes the store within the unit of work.
     */
    protected void flushHibernate() {
        HibernateApi.getInstance().flush();
    }

    /**
     * Ends the unit of work: flushes the store.
     */
    protected void endHibernate() {
        HibernateApi.getInstance().flush();
    }

    /**
     * Deletes the entity of the name and key (where there is one) in a unit of work of the user.
     */
    protected void deleteTestData(UserContext inUserContext, String inEntityName, java.io.Serializable inPrimaryKey) {
        startHibernateWithUser(inUserContext);
        try {
            Object entity = HibernateApi.getInstance().get(HibernateApi.getInstance().getEntityClass(inEntityName), inPrimaryKey);
            if (entity != null) {
                HibernateApi.getInstance().delete(entity, true);
            }
        } finally {
            endHibernate();
        }
    }

    /**
     * Fails unless the violation, or one it chains, has the given key.
     */
    protected void assertException(Exception inException, PropertyKey inKey) {
        assertTrue("expected a violation " + inKey + " but got " + inException, inException instanceof BizViolation);
        for (Iterator it = ((BizViolation) inException).iterator(); it.hasNext(); ) {
            if (inKey.equals(((BizViolation) it.next()).getMessageKey())) {
                return;
            }
        }
        fail("expected " + inKey + " but got " + inException);
    }

    /**
     * Fails the test with the message and the exception.
     */
    protected void failOnException(String inMessage, Throwable inException) {
        fail(inMessage + ": " + inException);
    }

    /**
     * Fails unless the date is the one given (month 1 to 12) in the time zone, to the second.
     */
    protected void assertTimestamp(String inMessage, int inYear, int inMonth, int inDay, int inHour, int inMinute,
                                   int inSecond, java.util.TimeZone inTimeZone, java.util.Date inDate) {
        assertNotNull(inMessage, inDate);
        java.util.Calendar expected = java.util.Calendar.getInstance(inTimeZone);
        expected.clear();
        expected.set(inYear, inMonth - 1, inDay, inHour, inMinute, inSecond);
        assertEquals(inMessage, expected.getTimeInMillis() / 1000, inDate.getTime() / 1000);
    }

    /**
     * Fails unless the two dates are the same to the second.
     */
    protected void assertTimestamp(String inMessage, java.util.Date inExpected, java.util.Date inActual) {
        assertNotNull(inMessage, inActual);
        assertEquals(inMessage, inExpected.getTime() / 1000, inActual.getTime() / 1000);
    }

    /**
     * Fails unless the response holds no error.
     */
    protected void assertTrueResponseSuccess(MessageCollector inResponse) {
        assertTrueResponseSuccess("request failed: " + inResponse, inResponse);
    }

    protected void assertTrueResponseSuccess(String inMessage, MessageCollector inResponse) {
        assertNotNull(inMessage, inResponse);
        assertFalse(inMessage, inResponse.hasError());
    }

    /**
     * Fails unless the response holds an error of the key.
     */
    protected void assertResponseFailed(MessageCollector inResponse, PropertyKey inKey) {
        assertResponseFailed("expected " + inKey + " but got " + inResponse, inResponse, inKey);
    }

    protected void assertResponseFailed(String inMessage, MessageCollector inResponse, PropertyKey inKey) {
        assertTrue(inMessage, inResponse.hasError());
        assertTrue(inMessage, inResponse.containsMessage(inKey));
    }

    /**
     * @return the host's database helper
     */
    protected DatabaseHelper getDatabaseHelper() {
        return (DatabaseHelper) com.talbero.framework.business.Roastery.getBean("databaseHelper");
    }

    protected HibernateApi _hibernateApi = HibernateApi.getInstance();
}
