/*
 * Reports whether a link attempt succeeded or failed, or passes text for a dialog.
 */
package com.zalmenia.interfaces;

public interface AutoLinkCallbacks {
    void onLinkSuccess();

    void OnLinkFail();

    void onDialog(String s);
}
