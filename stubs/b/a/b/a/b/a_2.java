// Stands in for the result of a failed Play Games connection, handed to the client's failure
// listener while its player is signed out.
package b.a.b.a.b;

public class a_2 {
}
