// Stand-in for the platform's EDI sessions: posts a message document to a poster bean, runs an extractor bean.
package com.talbero.argo.business.edi;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.api.EdiExtractor;
import com.talbero.argo.business.api.EdiPoster;
import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.argo.business.model.EdiPostingContext;
import com.talbero.argo.business.portal.EdiExtractDao;
import com.talbero.framework.persistence.HibernatingEntity;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.util.BizViolation;
import org.apache.xmlbeans.XmlObject;

import java.io.Serializable;

/**
 * The EDI posting and extract sessions: a posting binds the message's posting context and data source to the
 * transaction for its length and hands the document (as the session builds it from the message) to the poster bean; an
 * extract has the extractor bean select the keys of the session and then extract one transaction for each.
 */
public class EdiSession {

    private EdiSession() {
    }

    /**
     * @param inDataSource the data source of the message kind (EDI_CNST for a rail consist...); null leaves the
     *                     transaction's
     * @return the entity the poster posted to
     */
    public static HibernatingEntity post(String inPosterBean, DataSourceEnum inDataSource, XmlObject inDocument,
                                         EdiPostingContext inContext) throws BizViolation {
        EdiPoster poster = (EdiPoster) PortalApplicationContext.getBean(inPosterBean);
        EdiPostingContext priorContext = ContextHelper.getThreadEdiPostingContext();
        DataSourceEnum priorDataSource = ContextHelper.getThreadDataSource();
        if (inDataSource != null) {
            ContextHelper.setThreadDataSource(inDataSource);
        }
        ContextHelper.setThreadEdiPostingContext(inContext);
        try {
            return poster.postToDomainModel(inContext, inDocument);
        } finally {
            ContextHelper.setThreadEdiPostingContext(priorContext);
            ContextHelper.setThreadDataSource(priorDataSource);
        }
    }

    /**
     * @return the extract's record, with the keys selected and the documents built
     */
    public static EdiExtractDao extract(String inExtractorBean, EdiExtractDao inDao) throws BizViolation {
        EdiExtractor extractor = (EdiExtractor) PortalApplicationContext.getBean(inExtractorBean);
        extractor.select(inDao);
        for (Serializable key : inDao.getPrimaryKeys()) {
            extractor.extractTransaction(inDao, key);
        }
        return inDao;
    }
}
