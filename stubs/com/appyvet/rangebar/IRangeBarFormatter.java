// Stand-in for MaterialRangeBar (range slider): turns a pin's value into the label drawn on it
// (DataUsageExamplesActivity passes a method reference).
package com.appyvet.rangebar;

public interface IRangeBarFormatter {
    String format(String value);
}
