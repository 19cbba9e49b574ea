/*
 * Holds an int value and a text label, with a flag that starts true.
 */
package com.bravetec.camv.protocol;

public class TaggedValue {
    public int value = 0;
    public String label = "";
    public boolean flag = true;

    public TaggedValue(int value, String label) {
        this.value = value;
        this.label = label;
    }
 
}
