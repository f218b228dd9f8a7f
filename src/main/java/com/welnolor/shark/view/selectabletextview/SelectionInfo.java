/*
 * Plain data holder for a text selection's start, end and selected content.
 */
package com.welnolor.shark.view.selectabletextview;

public class SelectionInfo {
    public int mStart;
    public int mEnd;
    public String mSelectionContent;
}
