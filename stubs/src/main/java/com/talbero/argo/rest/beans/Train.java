// Stand-in for the platform's REST train bean: the railcars of a train a rail query returns.
package com.talbero.argo.rest.beans;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;
import java.util.ArrayList;
import java.util.List;

/**
 * A train's railcars, or a message saying why there are none. The list is live: add to it.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {"railcar", "displayMsg"})
@XmlRootElement(name = "train")
public class Train {

    public List<RailcarJAXBType> getRailcar() {
        if (railcar == null) {
            railcar = new ArrayList<>();
        }
        return railcar;
    }

    public DisplayMessageType getDisplayMsg() {
        return displayMsg;
    }

    public void setDisplayMsg(DisplayMessageType inDisplayMsg) {
        displayMsg = inDisplayMsg;
    }

    private List<RailcarJAXBType> railcar;
    private DisplayMessageType displayMsg;
}
