/*
 * Shared constants: the fragment selector MainActivity switches on and this app's own package
 * name.
 */
package vic.tools.uninstalltools.config;

public class Config {
    public static final int 	FRAGMENT_MAIN_LISTVIEW 		= 268435457;

    public static final String	MY_APP_PACKAGE_NAME = "vic.tools.uninstalltools";

}
