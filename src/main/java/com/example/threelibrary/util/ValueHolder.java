/*
 * Pairs an arbitrary value with an integer index that starts at 0; both setters return the holder
 * for chaining.
 */
package com.example.threelibrary.util;

public class ValueHolder {
    private Object value;
    private Integer index = 0;

    public Integer getIndex() {
        return index;
    }

    public ValueHolder setValue(Object value) {
        this.value = value;
        return this;
    }

    public ValueHolder setIndex(Integer index) {
        this.index = index;
        return this;
    }
}
