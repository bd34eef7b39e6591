// Stand-in for the WUP call options: the request type the code names.
package qrom.component.wup.apiv2;

public class WupOption {
    public enum WupType { WUP_NORMAL_REQUEST }
}
