/*
 * Builds a scrollable popup menu from a properties store and runs it inside a CsView. fromProps
 * reads the Menu.<id>.* keys, then makeButtons creates a CsMenuButton for each listed MenuItem id
 * that has a Name, plus two scroll buttons. paint lays the panel out as fractions of the view size
 * and records the pixel rectangle and which buttons fit; withinMenu and menuScrollUp read those
 * values, so they reflect the last paint. The mouse handlers run buttonOver for hover, buttonDown
 * to press and buttonUp to act, and buttonUp hands the chosen action back to the view.
 */
package com.ellatra.stormTool.stormDesktop;

import com.ellatra.stormTool.stormSDK.CsFormat;
import com.ellatra.stormTool.stormSDK.CsProperties;

import java.awt.Color;
import java.awt.Graphics2D;
import java.util.ArrayList;
import java.util.List;

public class CsMenu {

    /**
     * Owning view; every visible change here ends in view.repaint(), and buttonUp passes actions
     * to it.
     */
    private CsView view;

    private List<CsMenuButton> buttons;
    /**
     * hotButton is the hovered button and downButton the pressed one; paint flags each button by
     * comparing it with these two.
     */
    private CsMenuButton hotButton;
    private CsMenuButton downButton;
    private CsMenuButton scrollUpB;
    private CsMenuButton scrollDownB;

    private String id;
    private String name;

    private boolean visible;
    private boolean alwaysOn;

    /**
     * Fractions of the panel size given to paint, e.g. X 0.1 on an 800-pixel-wide panel puts the
     * menu at x 80.
     */
    private double menuXPerc;
    private double menuYPerc;
    private double menuWPerc;
    private double menuHPerc;

    private int menuButtonH;
    private int menuButtonSpace;
    private int menuButtonXGap;
    private int menuButtonYGap;
    private double menuFade;

    private String menuItems;

    /**
     * Pixel rectangle set by paint; it stays 0 until the first paint, so withinMenu returns false
     * before then.
     */
    private int menuX;
    private int menuY;
    private int menuW;
    private int menuH;

    /**
     * Scroll offset added to every button's y; it only moves in steps of 10 and never rises above
     * 0.
     */
    private int menuYPos;
    /**
     * Set by paint; menuVisibleLast is the index of the last button that ends at or above the
     * bottom margin, or -1 if there is none.
     */
    private int menuVisibleFirst;
    private int menuVisibleLast;
    private int menuVisibleCount;

    public static final String MENU_ACTION_MENUUP = "MenuUp";
    public static final String MENU_ACTION_MENUDOWN = "MenuDown";

    public static CsMenu makeFromProps ( CsProperties props , String id , CsView view ) {
        CsMenu m = new CsMenu( view ) ;
        if ( m.fromProps( props , id ) ) {
            return m ;
        }
        return null ;
    }

    public CsMenu ( CsView view ) {
        this.view = view;
        visible = false;
        hotButton = null;
        downButton = null;
        buttons = new ArrayList<CsMenuButton>();
        menuButtonXGap = 8;
        menuButtonYGap = 4;
        menuYPos = 0;
        menuVisibleFirst = 0;
        menuVisibleLast = -1;
        menuVisibleCount = 0;
        alwaysOn = false;
        return;
    }

    public String getID ( ) { return id; }
    public String getName ( ) { return name; }
    public boolean getAlwaysOn ( ) { return alwaysOn; }

    /**
     * Turning alwaysOn on also shows the menu and turning it off hides it, so visible matches
     * alwaysOn right after a change.
     */
    public void setAlwaysOn ( boolean v ) {
        if ( alwaysOn != v ) {
            alwaysOn = v;
            if ( alwaysOn ) {
                visible = true;
            } else {
                visible = false;
            }
            view.repaint();
        }
        return;
    }

    public boolean getVisible ( ) { return visible; }

    public void setVisible ( boolean v ) {
        if ( alwaysOn ) return;
        if ( v != visible ) {
            visible = v;
            view.repaint();
        }
        return;
    }

    public int getMenuVisibleFirst ( ) { return menuVisibleFirst; }
    public int getMenuVisibleCount ( ) { return menuVisibleCount; }

    /**
     * Moves the buttons 10 pixels upward to reveal later items, only while the last button did not
     * fit at the last paint; with no buttons both sides are -1 and nothing moves.
     */
    public void menuScrollUp ( ) {
        if ( menuVisibleLast != buttons.size() - 1 ) {
            menuYPos -= 10;
            view.repaint();
        }
        return;
    }

    public void menuScrollDown ( ) {
        // Clamping at 0 keeps the first button from dropping below its unscrolled position.
        menuYPos += 10;
        if ( menuYPos > 0 ) menuYPos = 0;
        view.repaint();
        return;
    }

    public void clear ( ) {
        name = "";
        menuItems = "";
        buttons.clear();
        return;
    }



    /**
     * Only a MenuItems key is required; without position and size keys the menu covers the whole
     * panel (0, 0, 1, 1).
     */
    public boolean fromProps ( CsProperties props , String id ) {
        if ( props == null || id == null ) return false;
        this.id = id;
        String pItems = props.getValue( "Menu." + id + "." + "MenuItems" , null );
        if ( pItems == null ) return false;
        String pName = props.getValue( "Menu." + id + "." + "Name" , "" );
        String pAlwaysOn = props.getValue( "Menu." + id + "." + "AlwaysOn" , "False" );
        String pX = props.getValue( "Menu." + id + "." + "X" , "0" );
        String pY = props.getValue( "Menu." + id + "." + "Y" , "0" );
        String pW = props.getValue( "Menu." + id + "." + "W" , "1" );
        String pH = props.getValue( "Menu." + id + "." + "H" , "1" );
        String pItemHeight = props.getValue( "Menu." + id + "." + "ItemHeight" , "32" );
        String pItemSpace = props.getValue( "Menu." + id + "." + "ItemSpace" , "4" );
        String pFade = props.getValue( "Menu." + id + "." + "Fade" , "0.75" );
        menuItems = pItems;
        name =  pName;
        menuXPerc = CsFormat.doubleFromString( pX , 0.0 );
        menuYPerc = CsFormat.doubleFromString( pY , 0.0 );
        menuWPerc = CsFormat.doubleFromString( pW , 0.0 );
        menuHPerc = CsFormat.doubleFromString( pH , 0.0 );
        menuFade = CsFormat.doubleFromString( pFade , 0.0 );
        menuButtonH = CsFormat.intFromString( pItemHeight , 28 );
        menuButtonSpace = CsFormat.intFromString( pItemSpace , 4 );
        // Boolean.parseBoolean returns true only for "true" in any letter case, so the "False"
        // default and any other text leave alwaysOn off.
        setAlwaysOn( Boolean.parseBoolean( pAlwaysOn ) );
        makeButtons( props );
        return true;
    }



    public boolean toProps ( CsProperties props ) {
        return false;
    }



    private void makeButtons ( CsProperties props ) {
        buttons.clear();
        if ( menuItems == null ) return;
        List<String> bidL = CsFormat.listFromStr( menuItems , ";" , false );
        for ( String bid : bidL ) {
            CsMenuButton b = makeButtonFromProps( props , bid );
            if ( b != null ) {
                buttons.add( b );
            }
        }
        // The scroll buttons are created only here, so buttonOver and buttonDown need fromProps to
        // have run before they test them.
        scrollUpB = new CsMenuButton( "MenuScrollUp" , "Up" , "Scroll menu up" , MENU_ACTION_MENUUP );
        scrollDownB = new CsMenuButton( "MenuScrollDown" , "Down" , "Scroll menu down" , MENU_ACTION_MENUDOWN );
        return;
    }

    private CsMenuButton makeButtonFromProps ( CsProperties props , String id ) {
        if ( props == null || id == null ) return null;
        String pName = props.getValue( "MenuItem." + id + "." + "Name" , null );
        String pDescr = props.getValue( "MenuItem." + id + "." + "Descr" , null );
        String pAction = props.getValue( "MenuItem." + id + "." + "Action" , null );
        String pFontSize = props.getValue( "MenuItem." + id + "." + "FontSize" , null );
        String pFontHPos = props.getValue( "MenuItem." + id + "." + "FontHPos" , null );
        // Name is the one required item key; Descr and Action may stay null.
        if ( pName == null ) return null;
        CsMenuButton b = new CsMenuButton( "MenuButton" , pName , pDescr , pAction );
        if ( pFontSize != null ) b.setFontSize( CsFormat.intFromString( pFontSize , 0 ) );
        if ( pFontHPos != null ) b.setFontHPos( CsFormat.intFromString( pFontHPos , 0 ) );
        return b;
    }

    public boolean withinMenu ( int mx , int my ) {
        if ( mx > menuX && mx < ( menuX + menuW ) && my > menuY && my < ( menuY + menuH ) ) {
            return true;
        } else {
            return false;
        }
    }

    public void paint ( Graphics2D g , int pW , int pH ) {

        if ( ! visible ) return;

        g.setClip( 0 , 0 , pW , pH );

        // Fade becomes alpha, e.g. 0.75 * 255 = 191.25 rounds to 191; the clamps keep it within
        // the 0 to 255 range that Color accepts.
        int av = (int) Math.round( menuFade * 255.0 );
        if ( av > 255 ) av = 255;
        if ( av < 0 ) av = 0;
        g.setColor( new Color( 255 , 255 , 255 , av ) );

        menuX = (int) Math.round( menuXPerc * pW );
        menuY = (int) Math.round( menuYPerc * pH );
        menuW = (int) Math.round( menuWPerc * pW );
        menuH = (int) Math.round( menuHPerc * pH );
        g.fillRect( menuX , menuY , menuW , menuH );

        g.setColor( new Color( 200 , 100 , 0 , 40 ) );
        g.drawRect( menuX + 2 , menuY + 2 , menuW - 4 , menuH - 4 );

        int bx = menuX + menuButtonXGap;
        int by = menuY + menuButtonYGap + menuYPos;
        int bw = menuW - ( menuButtonXGap * 2 );
        int bh = menuButtonH;
        int bmt = menuY + menuButtonYGap;
        int bmb = menuY + menuH - menuButtonYGap;

        // Clipping to the inside of the vertical gaps hides buttons scrolled past the top or
        // bottom margin.
        g.setClip( menuX , menuY + menuButtonYGap , menuW , menuH - ( menuButtonYGap * 2 ) );

        menuVisibleCount = 0;
        menuVisibleFirst = -1;
        menuVisibleLast = -1;
        int n = 0;

        // Every button is painted and the clip hides the rest. With menuY 0, gap 4, menuH 100,
        // height 32 and space 4, buttons start at y 4, 40 and 76; 76 + 32 passes the bottom margin
        // 96, so menuVisibleLast is 1 and menuScrollUp can still scroll.
        for ( CsMenuButton ob : buttons ) {
            ob.paint( g , bx , by , bw , bh , ob == hotButton , ob == downButton , true , 2 );
            if ( by >= bmt && menuVisibleFirst < 0 ) {
                menuVisibleFirst = n;
            }
            if ( by >= bmt && by < bmb ) {
                menuVisibleCount += 1;
            }
            if ( by + bh <= bmb ) {
                menuVisibleLast = n;
            }
            by += bh + menuButtonSpace;
            n += 1;
        }
        // While the list does not fit, the scroll buttons lie over its top and bottom, half a
        // button high: the bottom one moves the buttons up to reveal later items. Otherwise they
        // are not drawn and their bounds are cleared, so nothing hits them.
        if ( menuVisibleLast != buttons.size() - 1 || menuYPos < 0 ) {
            scrollDownB.paint( g , bx , bmt , bw , bh / 2 , scrollDownB == hotButton , scrollDownB == downButton , true , 2 );
            scrollUpB.paint( g , bx , bmb - bh / 2 , bw , bh / 2 , scrollUpB == hotButton , scrollUpB == downButton , true , 2 );
        } else {
            scrollDownB.w = 0;
            scrollUpB.w = 0;
        }
        return;
    }

    public void buttonOver ( int mx , int my ) {
        CsMenuButton obo = null;
        if ( visible ) {
            if ( withinMenu( mx , my ) ) {
                for ( CsMenuButton ob : buttons ) {
                    if ( ob.within( mx , my ) ) {
                        obo = ob;
                        break;
                    }
                }
                // Scroll buttons are tested after the items, so they win where they overlap one.
                if ( scrollUpB.within( mx , my ) ) {
                    obo = scrollUpB;
                }
                if ( scrollDownB.within( mx , my ) ) {
                    obo = scrollDownB;
                }
            }
        }
        // While the menu is hidden or the pointer is outside it, obo stays null and the hover
        // clears; a repaint happens only on a change.
        if ( hotButton != obo ) {
            hotButton = obo;
            view.repaint();
        }
        return;
    }

    public void buttonOut ( ) {
        // Also drops a pending press, so a later buttonUp does nothing.
        if ( hotButton != null || downButton != null ) {
            hotButton = null;
            downButton = null;
            view.repaint();
        }
        return;
    }

    public boolean buttonDown ( int mx , int my ) {
        CsMenuButton obo = null;
        if ( visible ) {
            if ( withinMenu( mx , my ) ) {
                for ( CsMenuButton ob : buttons ) {
                    if ( ob.within( mx , my ) ) {
                        obo = ob;
                        break;
                    }
                }
                if ( scrollUpB.within( mx , my ) ) {
                    obo = scrollUpB;
                }
                if ( scrollDownB.within( mx , my ) ) {
                    obo = scrollDownB;
                }
                // Returns true only when the press hit a button, so the caller can handle any
                // other press itself.
                if ( obo == null ) return false;
                hotButton = obo;
                downButton = obo;
                view.repaint();
                return true;
            }
        }
        return false;
    }

    public void buttonUp ( ) {
        if ( downButton != null ) {
            // The pressed button acts on release wherever the pointer is; clearing downButton
            // first stops a second release from repeating the action.
            CsMenuButton ob = downButton;
            downButton = null;
            // A button without an action only closes the menu
            if ( ob.action == null ) {
                // While alwaysOn, setVisible is ignored and the menu stays open.
                setVisible( false );
                return;
            }
            if ( ob.action.equals( MENU_ACTION_MENUDOWN ) ) {
                menuScrollDown();
            } else if ( ob.action.equals( MENU_ACTION_MENUUP ) ) {
                menuScrollUp();
            } else {
                // The menu is switched off through the view before the action runs, and this
                // menu's id goes along with the action.
                view.setMenuOn( false );
                view.doViewAction( ob.action , id );
            }
        }
    }

}
