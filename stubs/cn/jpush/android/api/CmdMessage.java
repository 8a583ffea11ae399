// Stand-in for the push service's command result (cn.jpush.android.api.CmdMessage), handed to
// JPushMessageReceiver.onCommandResult.
package cn.jpush.android.api;

public class CmdMessage {

    public String msg;

    public CmdMessage(String msg) {
        this.msg = msg;
    }
}
