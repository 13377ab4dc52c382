// Stand-in for the platform's table query factory: the query of a table variform.
package com.talbero.framework.presentation.table;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.presentation.variforms.Form;
import com.talbero.framework.presentation.variforms.FormAction;

/**
 * Makes the query of a table: its entity, its columns as the query's fields.
 */
public class TableQueryFactory {

    public DomainQuery createDomainQuery(String inEntityName, Form inTableDefinition) {
        DomainQuery query = new DomainQuery(inEntityName);
        for (MetafieldId column : inTableDefinition.getMetafieldIdList(FormAction.UPDATE)) {
            query.addDqField(column);
        }
        return query;
    }

    /**
     * @return the query of the table: its entity, the definition's columns as the query's fields
     */
    public DomainQuery createDomainQuery(com.talbero.framework.presentation.variforms.api.TableVariform inTable,
                                         ITableDefinition inTableDefinition) {
        DomainQuery query = new DomainQuery(inTable.getEntityName());
        for (MetafieldId column : inTableDefinition.getColumns()) {
            query.addDqField(column);
        }
        return query;
    }
}
