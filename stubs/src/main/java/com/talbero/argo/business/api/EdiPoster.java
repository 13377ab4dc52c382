// Stand-in for the platform's EDI poster contract: what the EDI posting session calls for each message it posts.
package com.talbero.argo.business.api;

import com.talbero.argo.business.model.EdiPostingContext;
import com.talbero.framework.persistence.HibernatingEntity;
import com.talbero.framework.util.BizViolation;
import org.apache.xmlbeans.XmlObject;

/**
 * Posts one EDI message document (built by the posting session from the message) to the domain model.
 */
public interface EdiPoster {

    /**
     * @return the entity the message was posted to, or null
     */
    HibernatingEntity postToDomainModel(EdiPostingContext inEdiPostingContext, XmlObject inXmlObject) throws BizViolation;
}
