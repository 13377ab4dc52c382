// Stand-in for the platform's API mappings: the API names of the mapping files that CrudDelegate reads.
package com.talbero.framework.portal;

/**
 * Looks up API names.
 */
public class ApiMappings {

    /**
     * @return the mapping of the API name
     */
    public static ApiMapping getApiMapping(String inApiName) {
        return new ApiMapping(inApiName, CrudDelegate.getApiHandler(inApiName));
    }
}
