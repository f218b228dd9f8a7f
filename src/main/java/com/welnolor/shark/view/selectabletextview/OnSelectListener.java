/*
 * Callback that receives the text a user has selected as a CharSequence.
 */
package com.welnolor.shark.view.selectabletextview;

public interface OnSelectListener {

    void onTextSelected(CharSequence content);

}
