/*
 * Holds one layout definition and moves it to and from a CsProperties store under keys of the form
 * Layout.<id>.<field>. fromProps fills an instance for one id and toProps writes every field back
 * under that id. makeListFromProps scans all keys for ids and keeps one layout for each id that
 * has a Name.
 */
package com.ellatra.stormTool.stormDesktop;

import com.ellatra.stormTool.stormSDK.CsFormat;
import com.ellatra.stormTool.stormSDK.CsProperties;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

public class CsLayout {
    private String id;
    private String name;
    private String descr;
    /**
     * Starts empty and is replaced only when a Views key exists; getViews returns this list
     * itself, so edits by callers change the layout.
     */
    private List<String> views = new ArrayList<String>();
    /**
     * Stays null unless fromProps finds a NetCheckViews key, so getNetCheck can return null;
     * netCheckIP behaves the same with NetCheckIP.
     */
    private List<String> netCheck;
    private List<String> netCheckIP;
    private String magicMode;
    /**
     * id is kept, and the network-check lists are emptied in place only when they exist.
     */
    public void clear ( ) {
        name = "" ;
        descr = "" ;
        views.clear();
        magicMode = "" ;
        if ( netCheck != null ) {
            netCheck.clear();
        }
        if ( netCheckIP != null ) {
            netCheckIP.clear();
        }
    }
    public String getID ( ) { return id; }
    public String getName ( ) { return name; }
    public String getDescr ( ) { return descr; }
    public List<String> getViews ( ) { return views; }
    public List<String> getNetCheck ( ) { return netCheck; }
    public List<String> getNetCheckIP ( ) { return netCheckIP; }
    public String getMagicMode ( ) { return magicMode; }
    public boolean fromProps ( CsProperties props, String id ) {
        if ( props == null || id == null ) {
            return false ;
        }
        // id is stored before the Name check, so a failed load still changes this object's id.
        this.id = id;
        this.name = props.getValue( "Layout." + id + "." + "Name" , null ) ;
        // The Name key decides whether the layout exists; every other key is optional.
        if ( this.name == null ) {
            return false ;
        }
        this.descr = props.getValue( "Layout." + id + "." + "Descr" , "" ) ;
        String vs = props.getValue( "Layout." + id + "." + "Views" , null ) ;
        if ( vs != null ) {
            views = CsFormat.listFromStr( vs , ";" , false ) ;
        }
        magicMode = props.getValue( "Layout." + id + "." + "MagicMode" , "false" ) ;
        String nc = props.getValue( "Layout." + id + "." + "NetCheckViews" , null ) ;
        if ( nc != null ) {
            netCheck = CsFormat.listFromStr( nc , ";" , false ) ;
        }
        String nci = props.getValue( "Layout." + id + "." + "NetCheckIP" , null ) ;
        if ( nci != null ) {
            netCheckIP = CsFormat.listFromStr( nci , ";" , false ) ;
        }
        return true ;
    }
    public boolean toProps ( CsProperties props ) {
        if ( props == null ) {
            return false ;
        }
        // Null text fields are written as empty strings, so all six keys are always written.
        props.setValue( "Layout." + id + "." + "Name" , CsFormat.ifNull( name , "" ) ) ;
        props.setValue( "Layout." + id + "." + "Descr" , CsFormat.ifNull( descr , "" ) ) ;
        props.setValue( "Layout." + id + "." + "Views" , CsFormat.strFromList( views , ";" ) ) ;
        props.setValue( "Layout." + id + "." + "MagicMode" , CsFormat.ifNull( magicMode , "" ) ) ;
        props.setValue( "Layout." + id + "." + "NetCheckViews" , CsFormat.strFromList( netCheck , ";" ) ) ;
        props.setValue( "Layout." + id + "." + "NetCheckIP" , CsFormat.strFromList( netCheckIP , ";" ) ) ;
        return true ;
    }
    public static CsLayout makeFromPropsByID ( CsProperties props , String id ) {
        CsLayout lo = new CsLayout() ;
        if ( lo.fromProps( props , id ) ) {
            return lo ;
        }
        return null ;
    }
    /**
     * props must be non-null and every key must be a String, because each key is cast and split.
     */
    public static List<CsLayout> makeListFromProps ( CsProperties props ) {
        List<String> idL = new ArrayList<String>() ;
        Enumeration<?> e = props.getKeys() ;
        while ( e.hasMoreElements() ) {
            String k = (String) e.nextElement() ;
            // "Layout.L1.Name" gives [Layout, L1, Name], so L1 is collected; "Layout.L1" has only
            // two parts and is skipped.
            String[] ka = k.split( "\\." ) ;
            if ( ka.length > 2 ) {
                if ( ka[0].equals( "Layout" ) ) {
                    // Each id is kept once, in the order its first key is enumerated.
                    if ( idL.indexOf( ka[1] ) < 0 ) {
                        idL.add( ka[1] ) ;
                    }
                }
            }
        }
        List<CsLayout> loL = new ArrayList<CsLayout>() ;
        for ( String id : idL ) {
            CsLayout lo = makeFromPropsByID( props , id ) ;
            // Ids without a Name key yield null and are left out.
            if ( lo != null ) {
                loL.add( lo ) ;
            }
        }
        return loL ;
    }
}
