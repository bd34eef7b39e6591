// Stand-in for the options of an asynchronous WUP call (the in-memory servers need none of them).
package qrom.component.wup.apiv2;

public class AsyncWupOption {
    public AsyncWupOption(WupOption.WupType type, Object handler) {
    }
}
