/*
 * Marker interface that declares no methods for implementers to provide.
 */
package com.torletor.chat.interfaces;

public interface ParentActivityNotifierInterface {

}
