// Stand-in for the beauty SDK: a filter entry.
package com.sensetime.stmobile.STEffect;

public class FilterItem {
    public String model;
}
