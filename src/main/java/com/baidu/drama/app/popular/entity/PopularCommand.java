/*
 * Holds a command string, empty until set, plus an enabled flag that is fixed when the command is
 * constructed.
 */
package com.baidu.drama.app.popular.entity;

public final class PopularCommand {
    private String cmd;
    private boolean enabled;

    public PopularCommand(boolean enabled) {
        this.enabled = enabled;
        this.cmd = "";
    }

    public final String getCmd() {
        return cmd;
    }

    public final void setCmd(String cmd) {
        this.cmd = cmd;
    }
}
