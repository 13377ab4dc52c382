/*
 * Flag history table that resolves its base entity name and gkey from the request context. When a
 * value is absent there, it falls back to the command's own source list and then to the parent
 * command's attributes. Nothing resolved here is written back to the request context.
 */
package com.talbero.rail.presentation;

import com.talbero.argo.presentation.view.FlagHistoryUiTableManager;
import com.talbero.framework.presentation.command.VariformUiCommand;
import com.talbero.framework.presentation.context.PresentationContextUtils;

import java.io.Serializable;
import java.util.List;

public class TrainVisitFlagsUiTableManager extends FlagHistoryUiTableManager {

    public String getBaseEntityName() {
        String serializable = (String) PresentationContextUtils.getRequestContext().getAttribute("BASE_ENTITY_NAME");
        if (serializable == null) {
            // Reaching this branch needs a parent command, which supplies the entity name.
            VariformUiCommand parentCmd = (VariformUiCommand) getBaseParentCommand();
            serializable = (String) parentCmd.getAttribute("entityname");
        }
        return serializable;
    }

    public Serializable getBaseEntityGkey() {
        Serializable serializable = (Serializable) PresentationContextUtils.getRequestContext().getAttribute("BASE_ENTITY_GKEY");
        if (serializable == null) {
            List gkeys = (List) getAttribute("source");
            serializable = gkeys != null && !gkeys.isEmpty() ? (Serializable) gkeys.get(0) : null;
            if (serializable == null) {
                VariformUiCommand parentCmd = (VariformUiCommand) getBaseParentCommand();
                gkeys = (List) parentCmd.getAttribute("source");
                serializable = gkeys != null && !gkeys.isEmpty() ? (Serializable) gkeys.get(0) : null;
            }

            // The gkey is the first item of whichever list was read last: the parent's list when
            // the own list gave nothing, else the own list.
            serializable = gkeys == null || gkeys.isEmpty() ? null : (Serializable) gkeys.get(0);
        }
        return serializable;
    }

    private VariformUiCommand getBaseParentCommand() {
        return (VariformUiCommand) getAttribute("parent");
    }
}
