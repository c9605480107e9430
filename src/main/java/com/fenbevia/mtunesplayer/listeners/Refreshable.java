/*
 * Lets a host refresh a list and tell it when it is shown or hidden.
 */
package com.fenbevia.mtunesplayer.listeners;

public interface Refreshable {
    void refresh();

    void onShown();

    void onHidden();
}
