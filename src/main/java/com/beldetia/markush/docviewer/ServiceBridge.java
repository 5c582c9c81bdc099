package com.beldetia.markush.docviewer;

/**
 * Assigns names to the sides of a link inside document viewers.
 */
public interface ServiceBridge {

    String getServiceName();

}
