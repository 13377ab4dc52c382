// Stand-in for the platform's EDI message element PortCodes: a plain bean holding the values of the message.
package com.talbero.argo;

/**
 * The codes of a port: its routing point id, UN/LOC code, SPLC code and schedule D and K codes.
 */
public class PortCodes {

    public String getId() {
        return _id;
    }

    public void setId(String inId) {
        _id = inId;
    }

    public String getUnLocCode() {
        return _unLocCode;
    }

    public void setUnLocCode(String inUnLocCode) {
        _unLocCode = inUnLocCode;
    }

    public String getSplcCode() {
        return _splcCode;
    }

    public void setSplcCode(String inSplcCode) {
        _splcCode = inSplcCode;
    }

    public String getScheduleDCode() {
        return _scheduleDCode;
    }

    public void setScheduleDCode(String inScheduleDCode) {
        _scheduleDCode = inScheduleDCode;
    }

    public String getScheduleKCode() {
        return _scheduleKCode;
    }

    public void setScheduleKCode(String inScheduleKCode) {
        _scheduleKCode = inScheduleKCode;
    }

    private String _id;
    private String _unLocCode;
    private String _splcCode;
    private String _scheduleDCode;
    private String _scheduleKCode;
}
