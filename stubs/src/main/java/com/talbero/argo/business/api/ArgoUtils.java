// Stand-in for the platform's general business helpers.
package com.talbero.argo.business.api;

import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.util.TransactionParms;
import org.apache.log4j.Logger;
import org.hibernate.classic.Lifecycle;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Date;

/**
 * Deletion without the obsolete-instead-of-delete rule, the "system internal update" mark of the running transaction,
 * and small value helpers.
 */
public class ArgoUtils {

    private ArgoUtils() {
    }

    /**
     * @return the text (UTF-8) of the class path file; null where there is none
     */
    public static String loadClasspathFileAsString(String inPath) {
        try (java.io.InputStream in = ArgoUtils.class.getClassLoader().getResourceAsStream(inPath)) {
            if (in == null) {
                return null;
            }
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), java.nio.charset.StandardCharsets.UTF_8);
        } catch (java.io.IOException e) {
            throw new IllegalStateException("cannot read " + inPath, e);
        }
    }

    /**
     * Deletes the entity for good, also where it is obsoletable, after its delete callback (which may veto the delete).
     * A null entity is ignored.
     */
    public static void carefulDelete(Object inEntity) {
        if (inEntity == null) {
            return;
        }
        if (inEntity instanceof Lifecycle) {
            try {
                if (((Lifecycle) inEntity).onDelete(null)) {
                    LOGGER.warn("delete of " + inEntity + " vetoed by the entity");
                    return;
                }
            } catch (org.hibernate.CallbackException e) {
                throw new IllegalStateException("delete callback failed for " + inEntity, e);
            }
        }
        HibernateApi api = HibernateApi.getInstance();
        boolean obsoletableDelete = api.getObsoletableDeleteEnabled();
        api.setObsoletableDeleteEnabled(false);
        try {
            api.delete(inEntity);
        } finally {
            api.setObsoletableDeleteEnabled(obsoletableDelete);
        }
    }

    /**
     * Marks the running transaction as an update made by the system itself, not by a user.
     */
    public static void markSystemInternalUpdateInProgress() {
        SYSTEM_INTERNAL_UPDATE.set(currentTransaction());
    }

    /**
     * @return true where the running transaction was marked as a system internal update
     */
    public static boolean isSystemInternalUpdateTransaction() {
        Object marked = SYSTEM_INTERNAL_UPDATE.get();
        return marked != null && marked == currentTransaction();
    }

    public static void clearSystemInternalUpdateInProgress() {
        SYSTEM_INTERNAL_UPDATE.remove();
    }

    /**
     * @return true where the text has a character other than white space
     */
    public static boolean isNotEmpty(String inText) {
        return inText != null && !inText.trim().isEmpty();
    }

    /**
     * @return true where the two values differ; two nulls are equal
     */
    public static boolean isFieldValueChanged(Object inOldValue, Object inNewValue) {
        return inOldValue == null ? inNewValue != null : !inOldValue.equals(inNewValue);
    }

    /**
     * @return the time as the local date and time of the thread user's time zone
     */
    public static String convertDateToLocalTime(Date inDate) {
        return com.talbero.framework.util.DateUtil.convertDateToLocalTime(inDate,
                com.talbero.argo.ContextHelper.getThreadUserTimezone());
    }

    /**
     * @return the value rounded half up to the number of decimal digits, e.g. (12.345, 2) gives 12.35
     */
    public static double roundDecimalDigits(double inValue, int inDecimalDigits) {
        if (Double.isNaN(inValue) || Double.isInfinite(inValue)) {
            return inValue;
        }
        return BigDecimal.valueOf(inValue).setScale(inDecimalDigits, RoundingMode.HALF_UP).doubleValue();
    }

    public static Date timeNow() {
        return new Date();
    }

    /**
     * @return true where the value is one of the set's
     */
    public static boolean isInSet(Object inValue, Object[] inSet) {
        for (Object member : inSet) {
            if (member == null ? inValue == null : member.equals(inValue)) {
                return true;
            }
        }
        return false;
    }

    private static Object currentTransaction() {
        return TransactionParms.isBound() ? TransactionParms.getBoundParms() : NO_TRANSACTION;
    }

    private static final Object NO_TRANSACTION = new Object();
    private static final ThreadLocal<Object> SYSTEM_INTERNAL_UPDATE = new ThreadLocal<>();
    private static final Logger LOGGER = Logger.getLogger(ArgoUtils.class);

}
