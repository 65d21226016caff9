package io.dalnenex.uniplugin_im.playerkit.sdk.model;

/**
 * Why the player left its playing state, e.g. LivePlayer.CAUSE_NETWORK_LOST.
 */
public class StateInfo {
    private final int causeCode;

    public StateInfo(int causeCode) {
        this.causeCode = causeCode;
    }

    public int getCauseCode() {
        return causeCode;
    }
}
