/*
 * Base type whose setProperties ignores the element and always reports success.
 */
package com.telrenix.device.model;

import nanoxml.XMLElement;

public abstract class UDNodeDeviceProperties {

    
    public boolean setProperties (XMLElement xi) {
        return true;
    }
    	   
}
