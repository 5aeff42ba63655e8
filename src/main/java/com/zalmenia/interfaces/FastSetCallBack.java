/*
 * Reports a mode's value while a seek control moves and when it stops.
 */
package com.zalmenia.interfaces;

public interface FastSetCallBack {
    void onSeekChange(int mode, float value);

    void onSeekStop(int mode, float value);
}
