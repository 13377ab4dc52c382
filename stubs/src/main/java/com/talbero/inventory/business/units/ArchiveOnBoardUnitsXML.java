// Stand-in for the platform's writer of the on-board units list kept on archived carrier visits.
package com.talbero.inventory.business.units;

import com.talbero.argo.business.model.LocPosition;

import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

/**
 * Writes unit facility visits as XML: {@code <units><unit id=".." transit-state=".." slot=".."/>...</units>}.
 */
public class ArchiveOnBoardUnitsXML {

    private ArchiveOnBoardUnitsXML() {
    }

    /**
     * @return the XML text listing the units of the visits, with their transit state and the slot of their last
     * known position
     */
    public static String toXml(List<UnitFacilityVisit> inUfvs) {
        Element units = new Element("units");
        for (UnitFacilityVisit ufv : inUfvs) {
            Element unit = new Element("unit");
            setAttribute(unit, "id", ufv.getUfvUnit() == null ? null : ufv.getUfvUnit().getUnitId());
            setAttribute(unit, "transit-state", ufv.getUfvTransitState() == null ? null : ufv.getUfvTransitState().getKey());
            LocPosition position = ufv.getUfvLastKnownPosition();
            setAttribute(unit, "slot", position == null ? null : position.getPosSlot());
            units.addContent(unit);
        }
        return new XMLOutputter(Format.getCompactFormat()).outputString(new Document(units));
    }

    private static void setAttribute(Element inElement, String inName, String inValue) {
        if (inValue != null) {
            inElement.setAttribute(inName, inValue);
        }
    }
}
