// Stand-in for the WUP library's out-parameter holder (the code only creates one).
package qrom.component.wup.apiv2;

public class OutWrapper {
}
