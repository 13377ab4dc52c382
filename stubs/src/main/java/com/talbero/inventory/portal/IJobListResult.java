// Stand-in for the platform's job list result.
package com.talbero.inventory.portal;

import com.talbero.framework.util.ValueObject;

import java.util.List;

/**
 * The jobs of a job list.
 */
public interface IJobListResult {

    /**
     * @return a value object for each job, in work order
     */
    List<ValueObject> getCurrentJobList();
}
