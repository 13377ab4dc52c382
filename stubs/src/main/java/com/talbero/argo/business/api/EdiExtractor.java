// Stand-in for the platform's EDI extractor contract: what the EDI extract session calls to build an outbound message.
package com.talbero.argo.business.api;

import com.talbero.argo.business.portal.EdiExtractDao;
import com.talbero.framework.util.BizViolation;

import java.io.Serializable;

/**
 * Builds an outbound EDI message: select sets the primary keys to extract on the session's DAO, then
 * extractTransaction is called once for each key.
 */
public interface EdiExtractor {

    void select(EdiExtractDao inEdiExtractDao) throws BizViolation;

    void extractTransaction(EdiExtractDao inEdiExtractDao, Serializable inPrimaryKey) throws BizViolation;

    /**
     * @return the entity class of the primary keys select sets
     */
    Class getExtractorBaseEntityClass();
}
