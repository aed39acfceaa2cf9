/*
 * Looks up server strings in a resource bundle loaded once when the class initialises. A missing
 * key returns the key wrapped in exclamation marks; for example, "foo" gives "!foo!".
 */
package com.ibm.team.apt.internal.service.tools;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {

  private static final String BUNDLE_NAME = "com.ibm.team.apt.internal.service.tools.messages"; //$NON-NLS-1$

  private static final ResourceBundle RESOURCE_BUNDLE =
    ResourceBundle.getBundle( "com.ibm.team.apt.internal.service.tools.messages" );  //$NON-NLS-1$
  
  private Messages() {
  }

  public static String getServerString( String key ) {
    try {
      return RESOURCE_BUNDLE.getString( key );
    } catch( MissingResourceException e ) {
      return '!' + key + '!';
    }
  }
}
