// Stands in for the result of a failed Play Games connection, handed to the client's failure
// listener (the stand-in's sign-in does not fail, so none is made).
package b.a.b.a.b;

public class a_2 {
}
