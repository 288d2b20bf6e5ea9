package common.event;

/**
 * App-wide notice posted on the default EventBus; subscribers switch on {@link #type}, e.g. 10005
 * logout, 10007 login, 10008 network back. The setters return this so a post can be one line.
 */
public class CommonEvent {
    public int type;
    /**
     * Where the change came from, e.g. "webview" for a login made in a web page.
     */
    public String source;

    public CommonEvent() {
    }

    public CommonEvent(int type, String source) {
        this.type = type;
        this.source = source;
    }

    public CommonEvent setType(int type) {
        this.type = type;
        return this;
    }

    public CommonEvent setSource(String source) {
        this.source = source;
        return this;
    }
}
