// Stand-in for the platform's mapping test base: a JUnit 3 test case whose subclasses name the classes and tables to skip.
package com.talbero.framework.persistence;

import junit.framework.TestCase;

/**
 * Base of a module's mapping check; a subclass says which mapped classes and tables are not its own.
 */
public abstract class HibernateMappingSaCommonTestSuite extends TestCase {

    protected HibernateMappingSaCommonTestSuite(String inName) {
        super(inName);
    }

    /**
     * @return true where the mapped class is not checked
     */
    protected boolean isClassHasToBeSkipped(String inClassName) {
        return false;
    }

    /**
     * @return true where the table is not checked
     */
    protected boolean isTableHasToBeSkipped(String inTableName) {
        return false;
    }
}
