// Stands in for the result of a failed Play Games connection, handed to the client's failure
// listener while its player is signed out.
package com.google.android.gms.common;

public class ConnectionResult {
}
