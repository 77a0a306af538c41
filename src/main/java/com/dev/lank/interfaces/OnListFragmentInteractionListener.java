/*
 * Callback for passing a list item's int id to a listener.
 */
package com.dev.lank.interfaces;

public interface OnListFragmentInteractionListener {
    void onListFragmentInteraction(int id);
}
