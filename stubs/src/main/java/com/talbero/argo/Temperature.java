// Stand-in for the platform's EDI message element Temperature: a plain bean holding the values of the message.
package com.talbero.argo;

/**
 * The reefer temperatures of a container (text) and their units.
 */
public class Temperature {

    public String getPreferredTemperature() {
        return _preferredTemperature;
    }

    public void setPreferredTemperature(String inPreferredTemperature) {
        _preferredTemperature = inPreferredTemperature;
    }

    public String getPreferredTemperatureUnit() {
        return _preferredTemperatureUnit;
    }

    public void setPreferredTemperatureUnit(String inPreferredTemperatureUnit) {
        _preferredTemperatureUnit = inPreferredTemperatureUnit;
    }

    public void setMaxTemperature(String inMaxTemperature) {
        _maxTemperature = inMaxTemperature;
    }

    public void setMaxTemperatureUnit(String inMaxTemperatureUnit) {
        _maxTemperatureUnit = inMaxTemperatureUnit;
    }

    public void setMinTemperature(String inMinTemperature) {
        _minTemperature = inMinTemperature;
    }

    public void setMinTemperatureUnit(String inMinTemperatureUnit) {
        _minTemperatureUnit = inMinTemperatureUnit;
    }

    private String _preferredTemperature;
    private String _preferredTemperatureUnit;
    private String _maxTemperature;
    private String _maxTemperatureUnit;
    private String _minTemperature;
    private String _minTemperatureUnit;
}
