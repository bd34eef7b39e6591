// Stand-in for the WUP library's error of a request that could not be sent.
package qrom.component.wup.apiv2;

public class WupException extends Exception {
}
