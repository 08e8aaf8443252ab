/*
 * Holds a node's location, description and load flag, and converts them to and from a small XML
 * text with a NodeProperties root. load reads the fields from that text and getDIML writes them
 * back, so the two form a round trip.
 */
package com.telrenix.device.model;

import nanoxml.XMLElement;

import java.util.Enumeration;
import java.util.Vector;

public class UDNodeProperties {

    
    private String location=null;
    private String description=null;
    private boolean isLoad=false;
    
    /**
     * A null text leaves every field at its default.
     */
    public UDNodeProperties(String diml) { 
        load(diml);
    }
    
    public UDNodeProperties(String location, String description, boolean isLoad) {
        this.location = location;
        this.description = description;
        this.isLoad = isLoad;
    }
    
       
    /**
     * Tag names match without regard to case and unknown tags are skipped; a parse failure is
     * swallowed and the fields keep their earlier values.
     */
    public void load(String diml) {

        if (diml == null) return ;
        
        XMLElement xe = new XMLElement();
        try {
            xe.parseString(diml);
            Vector children = xe.getChildren();
            Enumeration x = children.elements();
            while (x.hasMoreElements()) {
                XMLElement child = (XMLElement) x.nextElement();
                if (child.getTagName().equalsIgnoreCase("location")) {
                    location = child.getContents();
                } else if (child.getTagName().equalsIgnoreCase("description")) {
                    description = child.getContents();
                } else if (child.getTagName().equalsIgnoreCase("isLoad")) {
                    // An empty isLoad element reads as false; only the text true, in any case,
                    // sets the flag.
                    if (child.getContents() != null) {
                        isLoad = child.getContents().equalsIgnoreCase("true");
                    } else {
                        isLoad = false;
                    }
                }
            }            
        } catch (Exception e) {}
    }

    /**
     * All three children are always written in fixed order; a null location or description leaves
     * that element empty.
     */
    public StringBuffer getDIML () {

        XMLElement diml = new XMLElement();
        diml.setTagName("NodeProperties");
        
        XMLElement child = new XMLElement();
        child.setTagName("location");
        if (location != null) {
            child.setContent(location);
        }
        diml.addChild(child);

        child = new XMLElement();
        child.setTagName("description");
        if (description != null) {
            child.setContent(description);
        }
        diml.addChild(child);

        child = new XMLElement();
        child.setTagName("isLoad");
        child.setContent(isLoad?"true":"false");
        diml.addChild(child);
        
        return new StringBuffer(diml.toString());
    }
    
    public String getDescription() {
        return description;
    }
    
    public void setDescription(String description) {
        this.description = description;
    }
    
    public boolean isLoad () {
        return this.isLoad;
    }
    
    public void setLoad (boolean isLoad){
        this.isLoad = isLoad;
    }
    
    public String getLocation() {
        return this.location;
    }
    
    public void setLocation(String location) {
        this.location = location;
    }
    
}
