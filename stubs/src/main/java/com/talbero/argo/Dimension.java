// Stand-in for the platform's EDI message element Dimension: a plain bean holding the values of the message.
package com.talbero.argo;

/**
 * The out-of-gauge extents of a container in cm (text).
 */
public class Dimension {

    public String getFront() {
        return _front;
    }

    public void setFront(String inFront) {
        _front = inFront;
    }

    public String getBack() {
        return _back;
    }

    public void setBack(String inBack) {
        _back = inBack;
    }

    public String getLeft() {
        return _left;
    }

    public void setLeft(String inLeft) {
        _left = inLeft;
    }

    public String getRight() {
        return _right;
    }

    public void setRight(String inRight) {
        _right = inRight;
    }

    public String getTop() {
        return _top;
    }

    public void setTop(String inTop) {
        _top = inTop;
    }

    private String _front;
    private String _back;
    private String _left;
    private String _right;
    private String _top;
}
