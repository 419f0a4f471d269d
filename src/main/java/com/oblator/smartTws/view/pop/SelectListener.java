/*
 * Callback with two onselect overloads, one for a text result and one for an Integer result.
 */
package com.oblator.smartTws.view.pop;

public interface SelectListener {
    void onselect(String content);

    void onselect(Integer value);
}
