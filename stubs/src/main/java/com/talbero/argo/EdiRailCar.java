// Stand-in for the platform's EDI message element EdiRailCar: a plain bean holding the values of the message.
package com.talbero.argo;

/**
 * A railcar of an EDI message: its id, type, flat car type and owner.
 */
public class EdiRailCar {

    public String getRailCarId() {
        return _railCarId;
    }

    public void setRailCarId(String inRailCarId) {
        _railCarId = inRailCarId;
    }

    public String getRailCarType() {
        return _railCarType;
    }

    public void setRailCarType(String inRailCarType) {
        _railCarType = inRailCarType;
    }

    public void setRailCarFlatType(String inRailCarFlatType) {
        _railCarFlatType = inRailCarFlatType;
    }

    public RailRoad getRailCarOwner() {
        return _railCarOwner;
    }

    public void setRailCarOwner(RailRoad inRailCarOwner) {
        _railCarOwner = inRailCarOwner;
    }

    /**
     * Adds the element (in place of any present) and returns it.
     */
    public RailRoad addNewRailCarOwner() {
        _railCarOwner = new RailRoad();
        return _railCarOwner;
    }

    private String _railCarId;
    private String _railCarType;
    private String _railCarFlatType;
    private RailRoad _railCarOwner;
}
