// Stand-in for the Google Play services client settings (ClientSettings), which the registry does
// not serve. signin/ only passes it on, so it holds nothing.
package common;

/**
 * Settings a client is built with.
 */
public class ClientSettings {
}
