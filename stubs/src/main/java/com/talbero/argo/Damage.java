// Stand-in for the platform's EDI message element Damage: a plain bean holding the values of the message.
package com.talbero.argo;

/**
 * A damage of a container: its type, the damaged area and the severity.
 */
public class Damage {

    public String getDamageType() {
        return _damageType;
    }

    public String getDamageArea() {
        return _damageArea;
    }

    public String getDamageSeverity() {
        return _damageSeverity;
    }

    private String _damageType;
    private String _damageArea;
    private String _damageSeverity;
}
