// Stand-in for the platform's list-of-values key.
package com.talbero.framework.presentation.lovs.key;

/**
 * Names a list of values.
 */
public class LovKey {

    protected LovKey(String inKey) {
        _key = inKey;
    }

    /**
     * @return the text the user typed to narrow the list; null where none
     */
    public Object getFilter() {
        return _filter;
    }

    public void setFilter(Object inFilter) {
        _filter = inFilter;
    }

    /**
     * @return the list a key makes itself (a query key its query's); null where a factory makes it
     */
    public com.talbero.framework.presentation.lovs.Lov createLov() {
        return null;
    }

    public String getKey() {
        return _key;
    }

    /**
     * Keys of the same name are equal.
     */
    @Override
    public boolean equals(Object inOther) {
        return inOther instanceof LovKey && inOther.getClass() == getClass() && _key.equals(((LovKey) inOther)._key);
    }

    @Override
    public int hashCode() {
        return _key.hashCode();
    }

    @Override
    public String toString() {
        return _key;
    }

    private final String _key;
    private Object _filter;
}
