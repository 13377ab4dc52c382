// Stand-in for the platform's EDI message element EdiActivityContainer: a plain bean holding the values of the message.
package com.talbero.argo;

/**
 * A container of an EDI activity: an EDI container with the yard position it goes to.
 */
public class EdiActivityContainer extends EdiContainer {

    public String getToYardPosition() {
        return _toYardPosition;
    }

    public void setToYardPosition(String inToYardPosition) {
        _toYardPosition = inToYardPosition;
    }

    private String _toYardPosition;
}
